/*
 * Serializes one JSON message and writes it as a text frame through the shared H264Codec onto a
 * stream, packaged as a Runnable so the send can run on another thread. Both branches of the mode
 * switch do the same work. Any exception from serializing or writing is swallowed, so a failed
 * send is dropped without notice.
 */
package app.camera;

import java.io.DataOutputStream;

import org.json.JSONObject;

import app.audio.H264Codec;

public final class JsonSender implements Runnable {
    public final int mode;
    public final JSONObject message;
    public final DataOutputStream stream;

    public JsonSender(DataOutputStream stream, JSONObject message, int i) {
        this.mode = i;
        this.stream = stream;
        this.message = message;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The mode value only selects a branch; every value produces the same send.
        switch (this.mode) {
            case 0:
                DataOutputStream output = this.stream;
                JSONObject json = this.message;
                try {
                    H264Codec codec = H264Codec.instance;
                    String text = json.toString();
                    codec.sendText(output, text);
                    return;
                } catch (Exception ignored) {
                    return;
                }
            default:
                DataOutputStream output2 = this.stream;
                JSONObject json2 = this.message;
                try {
                    H264Codec codec2 = H264Codec.instance;
                    String text2 = json2.toString();
                    codec2.sendText(output2, text2);
                    return;
                } catch (Exception ignored) {
                    return;
                }
        }
    }
}

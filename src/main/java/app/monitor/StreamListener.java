/*
 * Callbacks through which a stream source reports video size, codec header bytes, encoded frames,
 * activity and mode changes, and text or JSON messages.
 */
package app.monitor;

import org.json.JSONObject;

public interface StreamListener {
    void onSizeChanged(String format, int width, int height);

    void onHeaderData(byte[] sps);

    void onConfigData(byte[] pps);

    void onFrame(long timestampUs, boolean isKeyframe, byte[] data, int length);

    void onActiveChanged(boolean active);

    void onModeChanged(String format, boolean animated);

    void onMessage(String message);

    void onJsonReceived(JSONObject json);
}

/*
 * Holds one object whose type depends on the constructor. For the activity, codec callbacks hand
 * encoded audio frames to a running recorder. The JSON constructor keeps a JSON object. For a
 * device, it holds a started AudioTrack playing 48 kHz stereo 16-bit PCM on that device. Each
 * method casts to the type it needs.
 */
package app.director.ui;

import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaFormat;

import com.fenviria.switcher.director.DirectorActivity;

import org.json.JSONObject;


public final class AudioOutput
implements CodecCallback {
    public final Object accessToken;

    public AudioOutput(DirectorActivity directorActivity) {
        this.accessToken = directorActivity;
    }

    /**
     * Clamps the volume to 0..1, so 1.4 becomes 1.0. Any exception is swallowed, including a
     * failed cast when accessToken is not an AudioTrack.
     */
    public void setVolume2(float f) {
        try {
            ((AudioTrack)this.accessToken).setVolume(kotlin.ranges.RangesKt.coerceIn(f, 0.0f, 1.0f));
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    @Override
    public final void onFormatConfig(byte[] byArray, MediaFormat mediaFormat) {
        // the codec config is not needed here
    }

    @Override
    public final void onFormatUpdate(byte[] byArray, MediaFormat mediaFormat) {
        // A null format is ignored, so the activity keeps the last one reported.
        if (mediaFormat != null) {
            ((DirectorActivity)this.accessToken).outputFormat = mediaFormat;
        }
    }

    @Override
    public final void onFrameData(long l, boolean bl, byte[] byArray) {
        EncoderSink encoderSink = ((DirectorActivity)this.accessToken).getOutputs();
        // Frames that arrive while not recording, or before a recorder exists, are dropped.
        if (!encoderSink.recording) return;
        VideoRecorder recorder = encoderSink.recorder;
        if (recorder == null) return;
        recorder.enqueue(new FrameHeader(true, l, bl, byArray));
    }

    @Override
    public final void onTimedData(long l, byte[] byArray) {
    }

    public AudioOutput(JSONObject jSONObject, JSONObject jSONObject2) {
        this.accessToken = jSONObject2;
    }

    public AudioOutput(AudioDeviceInfo audioDeviceInfo) {
        int n = AudioTrack.getMinBufferSize(48000, 12, 2);
        // The buffer is twice the platform minimum but at least 16384 bytes. A minimum of 7680
        // gives 16384, and a minimum of 10000 gives 20000.
        AudioTrack.Builder builder = new AudioTrack.Builder().setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(2).build()).setAudioFormat(new AudioFormat.Builder().setSampleRate(48000).setEncoding(2).setChannelMask(12).build()).setBufferSizeInBytes(Math.max(2 * n, 16384)).setTransferMode(1);
        builder.setPerformanceMode(1);
        AudioTrack audioTrack = builder.build();
        this.accessToken = audioTrack;
        audioTrack.setPreferredDevice(audioDeviceInfo);
        ((AudioTrack)this.accessToken).play();
    }
}

/*
 * Wraps a platform H.264 encoder that takes frames from a Surface rather than from buffers. The
 * constructor configures and starts the codec, then hands the encoder to an AudioTask on a daemon
 * thread named "gc-venc". That task sees the public fields, including the volatile running flag
 * that release clears. setBitrate and requestKeyFrame change the live codec through parameter
 * bundles and ignore any failure.
 */
package app.director.ui;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;

import app.audio.AudioTask;

import java.io.IOException;

/**
 * Hardware H.264 encoder whose input is a Surface.
 */
public final class AvcEncoder {

    /**
     * Fixed frame size and rate, which buildFormat reads from the instance.
     */
    public final int w, h, frameRate;
    public final CodecCallback sink;
    public final MediaCodec codec;
    public final Surface inputSurface;
    /**
     * Volatile so another thread sees the change made by release.
     */
    public volatile boolean running;
    /**
     * Holds the last requested rate, even when the codec refused it.
     */
    public volatile int bitrate;

    public AvcEncoder(int width, int height, int fps, int bitrateBps,
            CodecCallback sink) throws IOException {
        // These must be set before buildFormat(this, ...) runs, since it reads w, h and frameRate
        // from the instance.
        w = width; h = height; frameRate = fps; this.sink = sink;
        codec = MediaCodec.createEncoderByType("video/avc");
        // An IOException from createEncoderByType leaves the constructor before any codec exists,
        // so there is nothing to release.
        bitrate = bitrateBps; running = true;
        // Try with the High profile first; if the encoder rejects that, configure again without it.
        MediaCodecInfo.CodecCapabilities caps =
                codec.getCodecInfo().getCapabilitiesForType("video/avc");
        try {
            try {
                codec.configure(buildFormat(this, bitrateBps, caps, true), null, null,
                        MediaCodec.CONFIGURE_FLAG_ENCODE);
            } catch (Exception e) {
                // reset returns a codec whose configure threw to the uninitialized state, so it
                // can be configured a second time.
                codec.reset();
                codec.configure(buildFormat(this, bitrateBps, caps, false), null, null,
                        MediaCodec.CONFIGURE_FLAG_ENCODE);
            }
            inputSurface = codec.createInputSurface();
            codec.start();
        } catch (RuntimeException e) {
            // Any runtime failure in the second configure, createInputSurface or start frees the
            // codec before it leaves the constructor.
            codec.release();
            throw e;
        }
        Thread t = new Thread(new AudioTask(9, this), "gc-venc");
        t.setDaemon(true); t.start();
    }

    /**
     * Builds the encoder format from the instance's size and frame rate, plus the given bitrate
     * and capabilities.
     */
    public static final MediaFormat buildFormat(AvcEncoder encoder, int bitrateBps, MediaCodecInfo.CodecCapabilities caps, boolean withProfile) {
        MediaFormat f = MediaFormat.createVideoFormat("video/avc", encoder.w, encoder.h);
        f.setInteger("color-format",
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        f.setInteger("bitrate", bitrateBps);
        f.setInteger("frame-rate", encoder.frameRate);
        // With frame-rate set, a value of 2 asks for a sync frame every 2 seconds, so 60 frames
        // apart at 30 fps.
        f.setInteger("i-frame-interval", 2);
        // Realtime priority (0).
        f.setInteger("priority", 0);
        // CBR when the encoder supports it.
        MediaCodecInfo.EncoderCapabilities ec = caps.getEncoderCapabilities();
        if (ec != null && ec.isBitrateModeSupported(
                MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR)) {
            f.setInteger("bitrate-mode",
                    MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        }
        if (withProfile) {
            // If no listed profile level is High, the format has no profile or level even when
            // withProfile is true.
            int h264High = 8; // MediaCodecInfo.CodecProfileLevel.AVCProfileHigh
            for (MediaCodecInfo.CodecProfileLevel pl : caps.profileLevels) {
                if (pl.profile == h264High) {
                    f.setInteger("profile", h264High);
                    f.setInteger("level",
                            MediaCodecInfo.CodecProfileLevel.AVCLevel41);
                    break;
                }
            }
        }
        return f;
    }

    public final void setBitrate(int bps) {
        bitrate = bps;
        try {
            Bundle b = new Bundle();
            // Takes effect on the running codec; the bitrate field above is stored whether or not
            // this call succeeds.
            b.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bps);
            codec.setParameters(b);
        } catch (Exception e) { }
    }

    public final void requestKeyFrame() {
        try {
            Bundle b = new Bundle();
            // The value itself is not used; the key alone asks for a sync frame soon.
            b.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            codec.setParameters(b);
        } catch (Exception e) { }
    }

    public final void release() {
        // Cleared first so readers of running see the encoder as stopped before the codec goes
        // away.
        running = false;
        // Each step has its own try, so a failed stop still lets release and the surface release
        // run.
        try { codec.stop(); } catch (Exception e) { }
        try { codec.release(); } catch (Exception e) { }
        try { inputSurface.release(); } catch (Exception e) { }
    }
}

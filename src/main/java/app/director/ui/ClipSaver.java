/*
 * Writes a short clip from frames already held by a replay buffer. It opens a VideoRecorder with
 * the given video format and the buffer's current audio format, and queues every frame from
 * startIndex to the end of the list. It then stops the recorder to get the output path and reports
 * the clip length and path through the notifier. Any exception along the way is caught and shown
 * through the notifier with its message instead of propagating out of run.
 */
package app.director.ui;

import android.media.MediaFormat;
import android.util.Log;

import java.util.ArrayList;

import app.account.LicenseKt;

public final class ClipSaver implements Runnable {
    public final ReplayBuffer buffer;
    public final MediaFormat videoFormat;
    public final int startIndex;
    public final ArrayList frames;
    public final long nowUs;
    public final Notifier notifier;

    public ClipSaver(ReplayBuffer buffer, MediaFormat videoFormat, int startIndex, ArrayList frames, long nowUs, Notifier notifier) {
        this.buffer = buffer;
        this.videoFormat = videoFormat;
        this.startIndex = startIndex;
        this.frames = frames;
        this.nowUs = nowUs;
        this.notifier = notifier;
    }

    @Override
    public final void run() {
        try {
            VideoRecorder r = new VideoRecorder(buffer.activity, videoFormat, buffer.audioFormat, new ConstantSupplier(5), "GC_SHORT");
            r.start();
            int size = frames.size();
            try {
                // startIndex must be a valid index into frames, because the same frame is read
                // again below to work out the duration.
                for (int i = startIndex; i < size; i++) {
                    r.enqueue((FrameHeader) frames.get(i));
                }
            } catch (Exception e) {
                // If queuing fails, the recorder is still stopped so it is not left open. Errors
                // from that stop are swallowed, and the original exception goes to the outer
                // handler.
                try {
                    r.stop();
                } catch (Exception ignored) {
                }
                throw e;
            }
            String path = r.stop();
            // Whole seconds from the first saved frame to nowUs, with both treated as
            // microseconds. A gap of 45,700,000 gives 45, because the integer division drops the
            // fraction.
            int secs = (int) ((nowUs - ((FrameHeader) frames.get(startIndex)).startMs) / 1000000L);
            Log.i("Switcher", "CI: short saved " + secs + "s " + r.fileName);
            notifier.show("\u2702 " + secs + " " + LicenseKt.localized("s short \u2014 ", "\u0c38\u0c46\u0c15\u0c28\u0c4d\u0c32 \u0c37\u0c3e\u0c30\u0c4d\u0c1f\u0c4d \u2014 ") + path);
        } catch (Exception e) {
            notifier.show(LicenseKt.localized("Could not save the short: ", "\u0c37\u0c3e\u0c30\u0c4d\u0c1f\u0c4d \u0c38\u0c47\u0c35\u0c4d \u0c15\u0c3e\u0c32\u0c47\u0c26\u0c41: ") + e.getMessage());
        }
    }
}

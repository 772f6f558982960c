/*
 * Keeps a rolling window of recent encoded frames in memory and relays encoder callbacks to
 * registered sinks. Video frames from onFrameData go through addFrame, and so does timed data
 * while an encoder is set. addFrame also queues the frame to an attached recorder and trims frames
 * more than 120 seconds older than the newest. The format callbacks store the latest audio and
 * video formats for recorders created later, then pass them on. The frames deque is only accessed
 * while holding its own monitor.
 */
package app.director.ui;

import android.media.MediaFormat;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ReplayBuffer implements CodecCallback {
    public final DirectorActivity activity;
    /**
     * Oldest first by arrival order; every read and write happens inside synchronized(frames).
     */
    public final ArrayDeque frames;
    public AvcEncoder encoder;
    /**
     * The window in seconds, compared against frame start times multiplied by 1,000,000.
     */
    public final int windowSeconds;
    public final CopyOnWriteArrayList listeners;
    public volatile MediaFormat audioFormat;
    public volatile MediaFormat videoFormat;
    public volatile byte[] audioConfig;
    public volatile kotlin.Pair lastConfig;
    /**
     * While set, every added frame is also queued to this recorder.
     */
    public volatile VideoRecorder recorder;

    public ReplayBuffer(DirectorActivity activity) {
        this.activity = activity;
        this.frames = new ArrayDeque<>();
        this.windowSeconds = 120;
        this.listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * True as soon as an encoder exists, whether or not a recorder is attached.
     */
    public final boolean isRecording() {
        return encoder != null;
    }

    /** Whether the 9:16 output is switched on (the activity's setting), even before its encoder runs. */
    public final boolean isEnabled() {
        return activity.verticalOn;
    }

    public final void reset() {
        // The field is cleared before stop is called, so frames added after this point are no
        // longer queued to this recorder.
        VideoRecorder r = recorder;
        if (r != null) {
            recorder = null;
            r.stop();
        }
        AvcEncoder enc = encoder;
        if (enc != null) {
            enc.release();
        }
        encoder = null;
        synchronized (frames) {
            frames.clear();
        }
    }

    public final long latestKeyframeTime() {
        long l;
        synchronized (frames) {
            Object found = null;
            for (Object item : frames) {
                // The loop keeps overwriting found, so the result is the newest frame with isLive
                // set, or -1 when there is none.
                if (((FrameHeader) item).isLive) {
                    found = item;
                }
            }
            FrameHeader frameHeader = (FrameHeader) found;
            l = frameHeader != null ? frameHeader.startMs : -1L;
        }
        return l;
    }

    public final void addFrame(FrameHeader header) {
        VideoRecorder r = recorder;
        if (r != null) {
            // The recorder receives the frame before it is buffered, outside the frames lock.
            r.enqueue(header);
        }
        synchronized (frames) {
            frames.addLast(header);
            long latest = header.startMs;
            // Drop the oldest frames once they fall outside the replay window, keeping at least two
            while (frames.size() > 2) {
                Object oldest = frames.peekFirst();
                kotlin.jvm.internal.Intrinsics.checkNotNull(oldest);
                // With the newest frame at 200,000,000 and the oldest at 70,000,000, the gap of
                // 130,000,000 exceeds 120,000,000, so the oldest is dropped. A frame at 80,000,000
                // has a gap of exactly 120,000,000 and is kept.
                if (latest - ((FrameHeader) oldest).startMs <= windowSeconds * 1000000L) {
                    break;
                }
                frames.removeFirst();
            }
        }
    }

    @Override
    public final void onFormatConfig(byte[] streamCsd0, MediaFormat format) {
        audioFormat = format;
        audioConfig = streamCsd0;
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            // listeners is a CopyOnWriteArrayList, so this loop walks a snapshot and is not
            // disturbed by sinks being added or removed at the same time.
            Object listener = iterator.next();
            ((EncoderSink) listener).onFormatConfig(streamCsd0, format);
        }
    }

    @Override
    public final void onFormatUpdate(byte[] codecConfig, MediaFormat format) {
        // A null format keeps the previously stored video format, but lastConfig still records the
        // null next to the new codec config.
        if (format != null) {
            videoFormat = format;
        }
        lastConfig = new kotlin.Pair(codecConfig, format);
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            Object listener = iterator.next();
            ((EncoderSink) listener).onFormatUpdate(codecConfig, format);
        }
    }

    @Override
    public final void onFrameData(long timeStampMs, boolean isKeyframe, byte[] data) {
        addFrame(new FrameHeader(true, timeStampMs, isKeyframe, data));
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            Object listener = iterator.next();
            ((EncoderSink) listener).onFrameData(timeStampMs, isKeyframe, data);
        }
    }

    @Override
    public final void onTimedData(long time, byte[] timedData) {
        // While no encoder is set, timed data is dropped completely: it is neither buffered nor
        // relayed.
        if (encoder != null) {
            addFrame(new FrameHeader(false, time, false, timedData));
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                Object listener = iterator.next();
                ((EncoderSink) listener).onTimedData(time, timedData);
            }
        }
    }
}

/*
 * Holds the state of one RTMP sender: status flags, counters and the queue of frames waiting to go
 * out. EncoderSink.connect creates it with its threads, and EncoderSink.disconnect clears its
 * flags. onFrame accepts frames only while connected. After connecting or after a backlog drop, it
 * discards live frames until a live key frame arrives. It also caps the backlog at 3 seconds or
 * 8,000,000 bytes.
 */
package app.director.ui;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import app.audio.RtmpConnection;
import app.audio.RtmpTarget;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

public final class RtmpSender {
    public final Function0 stats;
    public Thread senderThread;
    public volatile boolean running = true;
    public volatile RtmpConnection connection;
    public volatile long lastFrameAt;
    public volatile String statusText = "Connecting…";
    public volatile long droppedFrames;
    public volatile long lastSentAt;
    public final long startedAtMs = System.currentTimeMillis();
    public final LinkedBlockingQueue<FrameHeader> frameQueue = new LinkedBlockingQueue<>();
    public volatile long latestTimestamp;
    public final AtomicLong queuedBytes = new AtomicLong(0);
    public volatile boolean connected;
    public volatile int sequence;
    public volatile String streamName;
    public volatile boolean sending = true;
    public volatile boolean waitingKeyFrame = true;
    public final EncoderSink owner;
    public final RtmpTarget target;
    public final Function1 clock;

    public RtmpSender(EncoderSink encoderSink, RtmpTarget target, Function0 stats, Function1 clock) {
        Intrinsics.checkNotNullParameter(encoderSink, "o");
        this.owner = encoderSink;
        this.target = target;
        this.stats = stats;
        this.clock = clock;
    }

    /**
     * Frame timestamps are in microseconds, hence the division by 1000. Example: head 1,000,000
     * and latest 4,500,000 give 3500 ms. An empty queue or a negative span gives 0.
     */
    public final long getBufferedMillis() {
        FrameHeader frameHeader = (FrameHeader) this.frameQueue.peek();
        if (frameHeader == null) {
            return 0L;
        }
        return RangesKt.coerceAtLeast((this.latestTimestamp - frameHeader.startMs) / 1000, 0L);
    }

    /**
     * Frames arriving before connected is set are dropped without being counted.
     */
    public final void onFrame(FrameHeader frameIn) {
        if (!this.connected) {
            return;
        }
        if (frameIn.isLive) {
            this.latestTimestamp = frameIn.startMs;
            if (this.waitingKeyFrame) {
                // repeat carries the key-frame flag, so the first frame that passes here is a key
                // frame.
                if (!frameIn.repeat) {
                    this.droppedFrames++;
                    return;
                }
                this.waitingKeyFrame = false;
            }
            // Too far behind: drop the backlog and wait for the next key frame
            if (getBufferedMillis() > 3000 || this.queuedBytes.get() > 8000000) {
                // Prunes the queue with the LabelFormatter(8) predicate. Then queuedBytes is
                // recounted from what is left, so the byte cap matches the queue again.
                this.frameQueue.removeIf(f -> (Boolean) new LabelFormatter(8).invoke(f));
                long total = 0L;
                for (FrameHeader queued : this.frameQueue) {
                    total += (long) queued.data.length;
                }
                this.queuedBytes.set(total);
                this.waitingKeyFrame = true;
                this.droppedFrames++;
                this.stats.invoke();
                return;
            }
        }
        // Timed frames skip the checks above and are always queued while connected.
        this.queuedBytes.addAndGet(frameIn.data.length);
        this.frameQueue.offer(frameIn);
    }
}

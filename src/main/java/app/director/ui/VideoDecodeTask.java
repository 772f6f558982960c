/*
 * Decodes the video track of a feed's URI onto a Surface on a worker thread, either rendering only
 * the first frame at or after startUs, or playing frames paced against a start instant in
 * nanoseconds. The loop runs while the feed is not released and its generation still equals the
 * one captured at creation, so a newer generation stops an older task. It writes status,
 * startPosition and stalled back into the feed, and at the end of a non-looping play calls the
 * feed's frameSource callback.
 */
package app.director.ui;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.Surface;


import java.nio.ByteBuffer;

public final class VideoDecodeTask implements Runnable {
    public final VideoFeed player;
    public final Surface surface;
    public final long startUs;
    public final boolean renderImmediately;
    public final long baseNanos;
    public final int generation;

    public VideoDecodeTask(VideoFeed player, Surface surface, long startUs, boolean renderImmediately, long baseNanos,
            int generation) {
        this.player = player;
        this.surface = surface;
        this.startUs = startUs;
        this.renderImmediately = renderImmediately;
        this.baseNanos = baseNanos;
        this.generation = generation;
    }

    @Override
    public final void run() {
        VideoFeed videoFeed = this.player;
        Surface surface = this.surface;
        long fromUs = this.startUs;
        boolean singleFrame = this.renderImmediately;
        long startNanos = this.baseNanos;
        int gen = this.generation;
        videoFeed.getClass();
        MediaCodec dec = null;
        MediaExtractor ex = null;
        try {
            ex = SlideRenderer.openVideoExtractor(videoFeed.context, Uri.parse(videoFeed.uri));
            int ti = VideoFeed.findTrackIndex(ex, "video/");
            // Without a video track the status is set and the task ends; the finally block still
            // releases the extractor.
            if (ti < 0) { videoFeed.status = "no picture"; return; }
            ex.selectTrack(ti);
            MediaFormat format = ex.getTrackFormat(ti);
            dec = MediaCodec.createDecoderByType(format.getString("mime"));
            dec.configure(format, surface, null, 0);
            dec.start();
            videoFeed.status = "";
            // Seeking to the previous sync sample starts decoding at a key frame at or before
            // fromUs; frames before fromUs are decoded but not shown.
            ex.seekTo(fromUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean eos = false, logged = false;
            while (!videoFeed.released && gen == videoFeed.generation) {
                if (!eos) {
                    int idx = dec.dequeueInputBuffer(5000L);
                    if (idx >= 0) {
                        ByteBuffer buf = dec.getInputBuffer(idx);
                        kotlin.jvm.internal.Intrinsics.checkNotNull(buf);
                        int size = ex.readSampleData(buf, 0);
                        // A negative sample size means the extractor has no more data, so an
                        // end-of-stream buffer is queued once and eos stops further input.
                        if (size < 0) {
                            dec.queueInputBuffer(idx, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            eos = true;
                        } else {
                            dec.queueInputBuffer(idx, 0, size, ex.getSampleTime(), 0);
                            ex.advance();
                        }
                    }
                }
                int out = dec.dequeueOutputBuffer(info, 5000L);
                // Negative results, such as a timeout or a format or buffer change notice, carry
                // no frame and are skipped.
                if (out < 0) continue;
                long pts = info.presentationTimeUs;
                boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                if (info.size > 0 && pts >= fromUs) {
                    if (singleFrame) {
                        // In single-frame mode the first frame at or after fromUs is rendered and
                        // the task ends, leaving startPosition at that frame's time.
                        dec.releaseOutputBuffer(out, true);
                        videoFeed.startPosition = pts;
                        return;
                    } else {
                        // Each frame is due at startNanos plus its offset from fromUs; e.g. pts
                        // 1,500,000 us with fromUs 1,000,000 us is due 500 ms after startNanos. A
                        // wait of 2 ms or less renders at once.
                        long wait = startNanos + (pts - fromUs) * 1000 - System.nanoTime();
                        if (wait > 2000000L) Thread.sleep(wait / 1000000L);
                        dec.releaseOutputBuffer(out, true);
                        videoFeed.startPosition = pts;
                        if (!logged) {
                            android.util.Log.i("FenviRia", "CI: video playing '" + videoFeed.title + "'");
                            logged = true;
                        }
                    }
                } else {
                    // Empty buffers and frames before fromUs are released without rendering.
                    dec.releaseOutputBuffer(out, false);
                }
                if (end) {
                    if (singleFrame) return;
                    // Looping restarts from time 0 with the codec flushed and the new start 40 ms
                    // ahead, so the first looped frame is due 40 ms after now.
                    if (videoFeed.looping && !videoFeed.released && gen == videoFeed.generation) {
                        fromUs = 0L;
                        ex.seekTo(0L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        dec.flush();
                        startNanos = System.nanoTime() + 40000000L;
                        eos = false;
                        continue;
                    }
                    videoFeed.stalled = false;
                    videoFeed.startPosition = videoFeed.seedTime;
                    android.util.Log.i("FenviRia", "CI: video ended '" + videoFeed.title + "'");
                    // The finish callback runs only if no newer generation has taken over
                    // meanwhile.
                    if (gen == videoFeed.generation) {
                        kotlin.jvm.functions.Function0 onFinished = videoFeed.frameSource;
                        if (onFinished != null) onFinished.invoke();
                    }
                    return;
                }
            }
        } catch (Exception e) {
            String message = e.getMessage();
            videoFeed.status = message == null ? e.toString() : message;
            android.util.Log.w("FenviRia", "video '" + videoFeed.title + "': " + videoFeed.status);
            videoFeed.stalled = false;
        } finally {
            if (dec != null) {
                try { dec.stop(); } catch (Exception ignored) {}
            }
            if (dec != null) try { dec.release(); } catch (Exception ignored) {}
            if (ex != null) try { ex.release(); } catch (Exception ignored) {}
        }
    }
}

/*
 * Plays the audio track of a feed's video file into the feed's AudioCapture. It decodes from
 * startTimeUs and waits until 120 ms before endTimeNs before feeding. The decoded 16-bit samples
 * are resampled and written out, and output is paced to keep about 200 ms buffered. The loop ends
 * when the feed stops, when its generation changes, or at end of stream unless the feed loops.
 * Codec and extractor are released in finally.
 */
package app.director.ui;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import kotlin.jvm.internal.Intrinsics;

public final class VideoAudioExtractor implements Runnable {
    public final VideoFeed feed;
    public final long startTimeUs;
    public final long endTimeNs;
    public final int generation;

    public VideoAudioExtractor(VideoFeed feed, long startTimeUs, long endTimeNs, int generation) {
        this.feed = feed;
        this.startTimeUs = startTimeUs;
        this.endTimeNs = endTimeNs;
        this.generation = generation;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AudioCapture audioCapture = this.feed.soundSource;
        // A feed without a sound output is not decoded at all.
        if (audioCapture == null) {
            return;
        }
        long startTimeUs = this.startTimeUs;
        MediaCodec mediaCodec = null;
        MediaExtractor mediaExtractor = null;
        try {
            Context context = this.feed.context;
            Uri parse = Uri.parse(this.feed.uri);
            Intrinsics.checkNotNullExpressionValue(parse, "parse(...)");
            mediaExtractor = SlideRenderer.openVideoExtractor(context, parse);
            int trackIndex = VideoFeed.findTrackIndex(mediaExtractor, "audio/");
            // Returning here still runs finally, which releases the extractor.
            if (trackIndex < 0) {
                return;
            }
            mediaExtractor.selectTrack(trackIndex);
            MediaFormat trackFormat = mediaExtractor.getTrackFormat(trackIndex);
            Intrinsics.checkNotNullExpressionValue(trackFormat, "getTrackFormat(...)");
            String mime = trackFormat.getString("mime");
            Intrinsics.checkNotNull(mime);
            mediaCodec = MediaCodec.createDecoderByType(mime);
            mediaCodec.configure(trackFormat, null, null, 0);
            mediaCodec.start();
            // Mode 2 is SEEK_TO_CLOSEST_SYNC, which may land before startTimeUs. Earlier decoded
            // buffers are skipped below.
            mediaExtractor.seekTo(startTimeUs, 2);
            int sampleRate = trackFormat.getInteger("sample-rate");
            int channelCount = trackFormat.getInteger("channel-count");
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            AudioResampler audioResampler = new AudioResampler();
            // Start feeding sound shortly before the requested moment
            long waitNs = this.endTimeNs - 120000000L - System.nanoTime();
            if (waitNs > 0) {
                Thread.sleep(waitNs / 1000000L);
            }
            boolean inputDone = false;
            // A new generation on the feed makes this run quit, so a restarted playback never
            // overlaps an old one.
            while (!this.feed.stopping && this.generation == this.feed.generation) {
                if (!inputDone) {
                    int dequeueInputBuffer = mediaCodec.dequeueInputBuffer(5000L);
                    if (dequeueInputBuffer >= 0) {
                        ByteBuffer inputBuffer = mediaCodec.getInputBuffer(dequeueInputBuffer);
                        Intrinsics.checkNotNull(inputBuffer);
                        int readSampleData = mediaExtractor.readSampleData(inputBuffer, 0);
                        if (readSampleData < 0) {
                            // Flag 4 is BUFFER_FLAG_END_OF_STREAM. After it, no more input is
                            // queued.
                            mediaCodec.queueInputBuffer(dequeueInputBuffer, 0, 0, 0L, 4);
                            inputDone = true;
                        } else {
                            mediaCodec.queueInputBuffer(dequeueInputBuffer, 0, readSampleData, mediaExtractor.getSampleTime(), 0);
                            mediaExtractor.advance();
                        }
                    }
                }
                int dequeueOutputBuffer = mediaCodec.dequeueOutputBuffer(bufferInfo, 5000L);
                // -2 is INFO_OUTPUT_FORMAT_CHANGED. The decoder's real rate and channel count
                // replace the container's values.
                if (dequeueOutputBuffer == -2) {
                    MediaFormat outputFormat = mediaCodec.getOutputFormat();
                    Intrinsics.checkNotNullExpressionValue(outputFormat, "getOutputFormat(...)");
                    sampleRate = outputFormat.getInteger("sample-rate");
                    channelCount = outputFormat.getInteger("channel-count");
                    continue;
                }
                if (dequeueOutputBuffer >= 0) {
                    boolean endOfStream = (bufferInfo.flags & 4) != 0;
                    if (bufferInfo.size > 0 && bufferInfo.presentationTimeUs >= startTimeUs) {
                        ByteBuffer outputBuffer = mediaCodec.getOutputBuffer(dequeueOutputBuffer);
                        Intrinsics.checkNotNull(outputBuffer);
                        outputBuffer.position(bufferInfo.offset);
                        outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                        // The output is read as 16-bit little-endian PCM.
                        ShortBuffer asShortBuffer = outputBuffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                        short[] samples = new short[asShortBuffer.remaining()];
                        asShortBuffer.get(samples);
                        short[] resample = audioResampler.resample(samples, channelCount, sampleRate);
                        // Back-pressure: this waits while more than 200 ms is already buffered,
                        // but still quits at once on stop or on a generation change.
                        while (!this.feed.stopping && this.generation == this.feed.generation && audioCapture.bufferedMillis() > 200) {
                            Thread.sleep(10L);
                        }
                        // With sound off, decoding and pacing go on and only the write is skipped,
                        // so the position keeps moving.
                        if (this.feed.soundEnabled) {
                            audioCapture.writeStereo(resample, resample.length);
                        }
                    }
                    mediaCodec.releaseOutputBuffer(dequeueOutputBuffer, false);
                    if (endOfStream) {
                        if (!this.feed.looping || this.feed.stopping || this.generation != this.feed.generation) {
                            break;
                        }
                        // Loop the clip from its beginning
                        mediaExtractor.seekTo(0L, 2);
                        mediaCodec.flush();
                        inputDone = false;
                        startTimeUs = 0L;
                    }
                }
            }
        } catch (Exception e) {
            // Failures end playback with a log line and are not thrown to the thread.
            Log.w("FenviRia", "video sound '" + this.feed.title + "': " + e.getMessage());
        } finally {
            // Each release has its own try, so a failure in one still lets the others run.
            if (mediaCodec != null) {
                try {
                    mediaCodec.stop();
                } catch (Exception e) {
                }
            }
            if (mediaCodec != null) {
                try {
                    mediaCodec.release();
                } catch (Exception e) {
                }
            }
            if (mediaExtractor != null) {
                try {
                    mediaExtractor.release();
                } catch (Exception e) {
                }
            }
        }
    }
}

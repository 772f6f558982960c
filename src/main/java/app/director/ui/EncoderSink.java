/*
 * Receives encoder output through CodecCallback and hands each piece to up to three sinks: an
 * RtmpSender, a VideoRecorder and a ReplayBuffer, each used only when its field is non-null.
 * onFormatUpdate and onFormatConfig cache the H.264 parameter sets, the video format and the audio
 * config. startRecording later uses these cached values to build a recorder. connect builds an
 * RtmpSender and starts its two threads, and disconnect takes the same sender down. Most fields
 * are volatile, so a value written by one thread is seen by the others.
 */
package app.director.ui;

import android.media.MediaFormat;

import com.fenviria.switcher.director.DirectorActivity;

import java.nio.ByteBuffer;

import app.account.LicenseKt;
import app.account.TextHelpers;
import app.audio.H264Codec;
import app.audio.MonitorListener;
import app.audio.RtmpConnection;
import app.audio.RtmpTarget;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class EncoderSink implements CodecCallback {
    /**
     * Passed to every VideoRecorder and, as its stats callback, to every RtmpSender this sink
     * creates.
     */
    public final Function0 uploadFactory;
    public final DirectorActivity activity;
    /**
     * Passed to each RtmpSender as its clock argument.
     */
    public final Function1 sessionFactory;

    /**
     * Latest parameter sets found by onFormatUpdate. A scan that finds none keeps the previous
     * value.
     */
    public volatile MonitorListener sps;
    public volatile MediaFormat videoFormat;
    public volatile VideoRecorder recorder;
    /** The recorder stopRecording() stopped last; lastRecordingPath() reads where it wrote. */
    public volatile VideoRecorder lastRecorder;
    public volatile byte[] audioAsc;
    public volatile MediaFormat audioFormat;
    /**
     * Replay buffer that gets the audio config and the timed data. It gets nothing from
     * onFrameData.
     */
    public volatile ReplayBuffer director;

    /**
     * True only while a recording that was started with an explicit format runs. onFrameData
     * enqueues video frames only when this is false.
     */
    public volatile boolean recording;
    public volatile RtmpSender rtmpSender;
    /**
     * width and height are used only when startRecording has to build a format from the parameter
     * sets.
     */
    public int width = 1920;
    public int height = 1080;
    public int fps = 30;
    public int bitrateKbps = 4500;

    public EncoderSink(DirectorActivity directorActivity, Function0 action, Function1 callback) {
        this.activity = directorActivity;
        this.uploadFactory = action;
        this.sessionFactory = callback;
    }

    /**
     * Returns null on success or a message for the user. The format is chosen in this order: the
     * argument, then the last reported videoFormat, then one built from sps. With no argument, no
     * reported format and no parameter sets, it returns the not-ready text without creating a
     * recorder.
     */
    public final String startRecording(MediaFormat mediaFormat) {
        // Stops any earlier recorder first so that at most one receives frames. Its result is
        // discarded here.
        stopRecording();
        this.recording = mediaFormat != null;
        MediaFormat format = mediaFormat;
        if (format == null) {
            format = this.videoFormat;
        }
        MediaFormat chosenFormat = format;
        if (format == null) {
            // Build a format from the last parameter sets when the encoder has not reported one
            MonitorListener parameterSets = this.sps;
            if (parameterSets != null) {
                chosenFormat = MediaFormat.createVideoFormat("video/avc", this.width, this.height);
                // For video/avc, csd-0 and csd-1 hold the two parameter sets, each prefixed with
                // the Annex-B start code 00 00 00 01. session (the SPS) goes to csd-0 and counters (the PPS) goes to csd-1.
                chosenFormat.setByteBuffer("csd-0", ByteBuffer.wrap(ArraysKt.plus(new byte[]{0, 0, 0, 1}, (byte[]) parameterSets.session)));
                chosenFormat.setByteBuffer("csd-1", ByteBuffer.wrap(ArraysKt.plus(new byte[]{0, 0, 0, 1}, (byte[]) parameterSets.counters)));
            } else {
                chosenFormat = null;
            }
            if (chosenFormat == null) {
                return LicenseKt.localized("The video encoder is not ready yet — try again in a second", "వీడియో ఎన్\u200cకోడర్ ఇంకా సిద్ధం కాలేదు — ఒక్క సెకను తర్వాత ప్రయత్నించండి");
            }
        }
        // audioFormat stays null until onFormatConfig has run.
        try {
            VideoRecorder videoRecorder = new VideoRecorder(this.activity, chosenFormat, this.audioFormat, this.uploadFactory, "FENVIRIA");
            videoRecorder.start();
            this.recorder = videoRecorder;
            return null;
        } catch (Exception e) {
            // Any exception from building or starting the recorder comes back as text. recorder
            // then stays null.
            return TextHelpers.concatStrings("Could not record: ", e.getMessage());
        }
    }

    /**
     * Returns the result of VideoRecorder.stop(), or null when nothing was recording.
     */
    public final String stopRecording() {
        VideoRecorder videoRecorder = this.recorder;
        if (videoRecorder == null) {
            return null;
        }
        // recorder is cleared before stop() so that the callbacks stop enqueueing into the
        // recorder being closed.
        this.recorder = null;
        this.recording = false;
        this.lastRecorder = videoRecorder;
        return videoRecorder.stop();
    }

    /**
     * Where the last stopped recording was written: the file's absolute path, or on API 29+ its
     * MediaStore content URI. Null when nothing has been recorded yet or the recording failed
     * (the recording thread then set savedPath).
     */
    public final String lastRecordingPath() {
        VideoRecorder last = this.lastRecorder;
        if (last == null || last.savedPath != null) {
            return null;
        }
        if (last.outputFile != null) {
            return last.outputFile.getAbsolutePath();
        }
        return last.outputUri != null ? last.outputUri.toString() : null;
    }

    /**
     * Returns null once the threads are started, before any connection exists, or a message if the
     * address does not parse. The call to disconnect first keeps at most one sender alive.
     */
    public final String connect(String url, String key) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(key, "key");
        disconnect();
        RtmpTarget target;
        try {
            target = LicenseKt.parseRtmpUrl(url, key);
        } catch (Exception e) {
            String message = e.getMessage();
            // Falls back to a fixed text when the parse exception carries no message.
            return message == null ? "Bad stream address" : message;
        }
        RtmpSender rtmpSender = new RtmpSender(this, target, this.uploadFactory, this.sessionFactory);
        Thread thread = new Thread(new RtmpReconnectTask(rtmpSender, 0), "gc-rtmp");
        thread.start();
        // Only the gc-rtmp thread is kept, so that disconnect can interrupt it. The watchdog is a
        // daemon and does not keep the process alive.
        rtmpSender.senderThread = thread;
        Thread thread2 = new Thread(new RtmpReconnectTask(rtmpSender, 1), "gc-rtmp-dog");
        thread2.setDaemon(true);
        thread2.start();
        this.rtmpSender = rtmpSender;
        return null;
    }

    /**
     * The flags are cleared before the connection closes, so onFrame, which checks connected,
     * stops queueing. Then the sender thread is interrupted and the backlog is emptied.
     */
    public final void disconnect() {
        RtmpSender rtmpSender = this.rtmpSender;
        if (rtmpSender != null) {
            rtmpSender.sending = false;
            rtmpSender.running = false;
            rtmpSender.connected = false;
            RtmpConnection connection = rtmpSender.connection;
            if (connection != null) {
                connection.close();
            }
            Thread thread = rtmpSender.senderThread;
            if (thread != null) {
                thread.interrupt();
            }
            rtmpSender.frameQueue.clear();
        }
        this.rtmpSender = null;
    }

    @Override // app.director.ui.CodecCallback
    public final void onFormatConfig(byte[] asc, MediaFormat format) {
        Intrinsics.checkNotNullParameter(asc, "asc");
        Intrinsics.checkNotNullParameter(format, "format");
        this.audioAsc = asc;
        this.audioFormat = format;
        ReplayBuffer replayBuffer = this.director;
        if (replayBuffer != null) {
            replayBuffer.onFormatConfig(asc, format);
        }
    }

    @Override // app.director.ui.CodecCallback
    public final void onFormatUpdate(byte[] annexB, MediaFormat format) {
        Intrinsics.checkNotNullParameter(annexB, "annexB");
        MonitorListener parameterSets = H264Codec.extractConfig(annexB, 0, annexB.length);
        if (parameterSets != null) {
            this.sps = parameterSets;
        }
        if (format != null) {
            this.videoFormat = format;
        }
    }

    @Override // app.director.ui.CodecCallback
    public final void onFrameData(long timestamp, boolean keyFrame, byte[] data) {
        FrameHeader frameHeader = new FrameHeader(true, timestamp, keyFrame, data);
        RtmpSender rtmpSender = this.rtmpSender;
        if (rtmpSender != null) {
            rtmpSender.onFrame(frameHeader);
        }
        if (!this.recording) {
            VideoRecorder videoRecorder = this.recorder;
            if (videoRecorder != null) {
                videoRecorder.enqueue(frameHeader);
            }
        }
    }

    @Override // app.director.ui.CodecCallback
    public final void onTimedData(long timestamp, byte[] data) {
        FrameHeader frameHeader = new FrameHeader(false, timestamp, false, data);
        RtmpSender rtmpSender = this.rtmpSender;
        if (rtmpSender != null) {
            rtmpSender.onFrame(frameHeader);
        }
        VideoRecorder videoRecorder = this.recorder;
        if (videoRecorder != null) {
            videoRecorder.enqueue(frameHeader);
        }
        ReplayBuffer replayBuffer = this.director;
        if (replayBuffer != null) {
            replayBuffer.onTimedData(timestamp, data);
        }
    }
}

/*
 * Runs one background job on a worker thread. The job is chosen by the integer type given at
 * construction and acts on the object held in target, which each branch casts to the class it
 * needs. Types 0 to 12 read RTMP chunks, encode mixed audio to AAC, resend PTZ velocity, reconnect
 * an IP camera with backoff, mute the headphone monitor, mux a recording, stream the talk
 * microphone, stop an HDMI source, tear down the studio overlay, drain the AVC encoder, start a
 * slide script, send monitor frames and release a monitor encoder. Any other type invokes target
 * as a Function0. Any throwable escaping a branch is rethrown unchecked through run.
 */
package app.audio;

import app.account.LicenseKt;
import app.account.TextHelpers;
import app.camera.CallbackAdapter;
import app.director.ui.AudioCapture;
import app.director.ui.AudioOutput;
import app.director.ui.AvcEncoder;
import app.director.ui.CameraFrameHandler;
import app.director.ui.CameraStream;
import app.director.ui.CodecCallback;
import app.director.ui.FrameHeader;
import app.director.ui.HdmiCardSource;
import app.director.ui.HeadphoneMonitor;
import app.director.ui.LiveControlPanel;
import app.director.ui.MonitorFeed;
import app.director.ui.MonitorServer;
import app.director.ui.MonitorSession;
import app.director.ui.PtzCamera;
import app.director.ui.ServiceMode;
import app.director.ui.SlideView;
import app.director.ui.StudioOverlay;
import app.director.ui.TalkMicStarter;
import app.director.ui.VideoRecorder;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Surface;

import java.io.DataInputStream;
import java.io.EOFException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/** Background job; {@link #type} selects what runs on {@link #target}. */
public final class AudioTask implements Runnable {
    /**
     * Selects the branch in run. It must match the class of target, or the cast in that branch
     * throws ClassCastException.
     */
    public final int type;
    /**
     * The object the job acts on. Its class depends on type: for example a PtzCamera for type 3,
     * and a Function0 for any type outside 0 to 12.
     */
    public final Object target;

    /**
     * General form, in which the caller pairs the type with a matching target.
     */
    public AudioTask(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    /**
     * Fixed to type 11, so run drains this session's send queue. Only the session is stored.
     */
    public AudioTask(MonitorServer server, MonitorSession session) {
        this.type = 11;
        this.target = session;
    }

    /** Captures audio, mixes and processes it, feeds the monitor and the AAC encoder. */
    private void encodeAudio() throws Exception {
        // Runs until audioCapture.running is false. Each pass turns one frame of 1024 samples per
        // channel into AAC: read or synthesize input, hand mono copies to the listeners, build
        // stereo floats, process, gate, mix in music and the secondary input, limit, update
        // meters, write to the monitor track, then queue the PCM with a sample-clock timestamp and
        // drain every ready encoder output.
        AudioCapture audioCapture = (AudioCapture) this.target;
        AudioRecord audioRecord = null;
        // Cleared so a message from a previous run does not persist. It is set again below if the
        // microphone fails.
        audioCapture.deviceLabelOverride = null;
        String usbName = audioCapture.usbName;
        AudioRecord openedRecord;
        // A USB source name skips AudioRecord entirely. openedRecord stays null, so every frame
        // takes the paced branch and reads through readShorts.
        if (usbName != null) {
            audioCapture.inputName = usbName;
            openedRecord = null;
        } else {
            openedRecord = audioCapture.openRecord();
            // When openRecord returns null the job still runs and encodes silence, so the audio
            // track keeps receiving frames.
            if (openedRecord == null) {
                audioCapture.deviceLabelOverride = LicenseKt.localized("Microphone not available \u2014 sending silence",
                        "\u0c2e\u0c48\u0c15\u0c4d \u0c05\u0c02\u0c26\u0c41\u0c2c\u0c3e\u0c1f\u0c41\u0c32\u0c4b \u0c32\u0c47\u0c26\u0c41 \u2014 \u0c28\u0c3f\u0c36\u0c4d\u0c36\u0c2c\u0c4d\u0c26\u0c02 \u0c2a\u0c02\u0c2a\u0c41\u0c24\u0c4b\u0c02\u0c26\u0c3f");
                audioCapture.inputName = "Silence";
            }
        }
        // AAC encoder at 48 kHz stereo. Profile 2 is AAC-LC at 128 kbps, and max-input-size 8192
        // covers the 4096-byte PCM frames queued below.
        MediaFormat createAudioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2);
        Intrinsics.checkNotNullExpressionValue(createAudioFormat, "createAudioFormat(...)");
        createAudioFormat.setInteger("aac-profile", 2);
        createAudioFormat.setInteger("bitrate", 128000);
        createAudioFormat.setInteger("max-input-size", 8192);
        MediaCodec createEncoderByType = MediaCodec.createEncoderByType("audio/mp4a-latm");
        try {
            // Flag 1 is CONFIGURE_FLAG_ENCODE. On failure both the codec and the opened record are
            // released before rethrowing, because the cleanup finally block further down does not
            // cover this point.
            createEncoderByType.configure(createAudioFormat, null, null, 1);
            createEncoderByType.start();
        } catch (Exception e) {
            createEncoderByType.release();
            if (openedRecord != null) {
                openedRecord.release();
            }
            throw e;
        }
        if (openedRecord != null) {
            // audioRecord is assigned only once recording has started. A start failure therefore
            // leaves it null, the loop falls back to paced silence, and the error is shown in
            // deviceLabelOverride.
            try {
                openedRecord.startRecording();
                audioRecord = openedRecord;
            } catch (Exception e) {
                audioCapture.deviceLabelOverride = TextHelpers.concatStrings("Microphone: ", e.getMessage());
                openedRecord.release();
            }
        }
        // Buffers sized for one frame and reused across frames. captured and mixed hold 1024
        // interleaved stereo pairs (2048 shorts). pcm holds mixed as 16-bit bytes, 4096 in all.
        short[] captured = new short[2048];
        short[] mono = new short[1024];
        float[] left = new float[1024];
        float[] right = new float[1024];
        float[] musicLeft = new float[1024];
        float[] musicRight = new float[1024];
        float[] secondary = new float[1024];
        short[] mixed = new short[2048];
        byte[] pcm = new byte[4096];
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // One AAC frame is 1024 samples, so frameDurationUs = 1,024,000,000 / 48,000 = 21,333
        // microseconds after integer division.
        long sampleRate = 48000;
        long frameDurationUs = 1024000000L / sampleRate;
        // limiter gain climbs back to 1 within 150 ms
        float limiterRelease = 1.0F / (48000 * 0.15F);
        // Smoothed per-channel levels in dB, used for the stereo decision. Both start at -90, so
        // the channels begin equal.
        double leftDb = -90.0;
        // A clockStartUs of -1 means the sample clock is not yet anchored. samplesSent counts
        // samples sent since the anchor, 1024 per frame.
        long clockStartUs = -1L;
        long samplesSent = 0L;
        double rightDb = -90.0;
        try {
            while (audioCapture.running) {
                if (audioRecord != null) {
                    // wanted is 2048 for a stereo record and 1024 for mono. A read may return
                    // fewer samples, so the loop keeps reading until the frame is full or the job
                    // stops.
                    int wanted = audioCapture.channelCount * 1024;
                    int filled;
                    int read;
                    for (filled = 0; filled < wanted && audioCapture.running; filled += read) {
                        read = audioRecord.read(captured, filled, wanted - filled);
                        // A negative read is an error code. The partial frame is kept and padded
                        // with zeros below, and later frames are silence paced by the sample clock.
                        if (read < 0) {
                            audioCapture.deviceLabelOverride = "Microphone stopped (" + read + ")";
                            audioRecord.release();
                            audioRecord = null;
                            break;
                        }
                    }
                    // Zero-fill covers a stop request or error mid-frame, so samples left from the
                    // previous frame are not reused.
                    if (filled < wanted) {
                        Arrays.fill(captured, filled, wanted, (short) 0);
                    }
                    // Stereo input is averaged into mono; for example L=1000 and R=-200 give 400.
                    // The sum is computed in int, so it cannot overflow before the division.
                    if (audioCapture.channelCount == 2) {
                        for (int i = 0; i < 1024; i++) {
                            int j = i * 2;
                            mono[i] = (short) ((captured[j] + captured[j + 1]) / 2);
                        }
                    } else {
                        System.arraycopy(captured, 0, mono, 0, 1024);
                    }
                    // Counts samples at or beyond ±32700 across the whole interleaved frame. Three
                    // or more mark a clip and stamp lastClipMs.
                    int clipped = 0;
                    for (int i = 0; i < wanted; i++) {
                        short s = captured[i];
                        if (s >= 32700 || s <= -32700) {
                            clipped++;
                        }
                    }
                    if (clipped >= 3) {
                        audioCapture.lastClipMs = System.currentTimeMillis();
                    }
                } else {
                    // without a microphone the frames are paced by the sample clock
                    long waitUs;
                    // Before the clock is anchored there is no wait. After that, the wait is the
                    // gap between the time the sample clock says this frame is due and now.
                    if (clockStartUs < 0L) {
                        waitUs = 0L;
                    } else {
                        waitUs = clockStartUs + samplesSent * 1000000L / sampleRate - System.nanoTime() / 1000;
                    }
                    if (waitUs > 0L) {
                        // Splits microseconds into sleep's millisecond and nanosecond arguments;
                        // waitUs 21,500 becomes sleep(21, 500000).
                        Thread.sleep(waitUs / 1000, (int) (waitUs % 1000 * 1000));
                    }
                    // With a USB source, mono is filled through readShorts. Otherwise the frame is
                    // silence.
                    if (usbName != null) {
                        audioCapture.readShorts(mono);
                    } else {
                        Arrays.fill(mono, (short) 0);
                    }
                }
                // Every listener receives the same mono array, which is overwritten on the next
                // frame. A listener that keeps the samples past the call needs its own copy.
                kotlin.jvm.functions.Function1 pcmListener = audioCapture.audioSink;
                if (pcmListener != null) {
                    pcmListener.invoke(mono);
                }
                kotlin.jvm.functions.Function1 talkClient = audioCapture.talkClient;
                if (talkClient != null) {
                    talkClient.invoke(mono);
                }
                kotlin.jvm.functions.Function1 pcmTap = audioCapture.pcmTap;
                if (pcmTap != null) {
                    pcmTap.invoke(mono);
                }
                float micGain;
                // Either mute flag zeroes the microphone gain. The listeners above have already
                // received the unscaled mono samples.
                if (!audioCapture.muted && !audioCapture.micMuted) {
                    micGain = audioCapture.gain;
                } else {
                    micGain = 0.0F;
                }
                boolean stereo;
                // Real stereo is considered only with a live two-channel record in WORSHIP mode.
                // USB, silence and mono inputs are always duplicated to both sides.
                if (audioRecord != null && (audioCapture.channelCount == 2 && audioCapture.sound.mode == ServiceMode.WORSHIP)) {
                    double leftPower = 0.0;
                    double rightPower = 0.0;
                    for (int i = 0; i < 1024; i++) {
                        int j = i * 2;
                        double l = captured[j];
                        leftPower += l * l;
                        double r = captured[j + 1];
                        rightPower += r * r;
                    }
                    // Mean power is converted to dB and shifted by -90.3, which is
                    // 20·log10(32768), toward dBFS. The result is blended 5% new to 95% old, so a
                    // change settles over roughly 20 frames. The 1e-9 keeps log10 finite on
                    // silence.
                    leftDb = (Math.log10(leftPower / 1024 + 1e-09) * 10 - 90.3) * 0.05 + leftDb * 0.95;
                    rightDb = (Math.log10(rightPower / 1024 + 1e-09) * 10 - 90.3) * 0.05 + rightDb * 0.95;
                    // channels of similar loudness are kept as real stereo
                    stereo = Math.abs(leftDb - rightDb) < 20.0;
                } else {
                    stereo = false;
                }
                // Samples become floats in [-1, 1) with micGain folded in; for example 16384 at
                // gain 1 gives 0.5.
                if (stereo) {
                    for (int i = 0; i < 1024; i++) {
                        int j = i * 2;
                        left[i] = captured[j] * micGain / 32768.0F;
                        right[i] = captured[j + 1] * micGain / 32768.0F;
                    }
                } else {
                    for (int i = 0; i < 1024; i++) {
                        right[i] = left[i] = mono[i] * micGain / 32768.0F;
                    }
                }
                // The gate level below is measured on left and right after this call.
                audioCapture.sound.process(left, right);
                // The level is taken from L+R scaled by 16384, which is their average in 16-bit
                // units. A constant average of 0.5 gives an rms of 16384 and a levelDb of about
                // -6.02. An all-zero frame would take the log of zero, so it is pinned to -120.
                double power = 0.0;
                for (int i = 0; i < 1024; i++) {
                    float sum = (left[i] + right[i]) * 16384.0F;
                    power += (double) (sum * sum);
                }
                double levelDb;
                if (power <= 0.0) {
                    levelDb = -120.0;
                } else {
                    levelDb = 20 * Math.log10(Math.sqrt(power / 1024) / 32768.0);
                }
                float gateTarget;
                // With the gate enabled, a level at or below thresholdDb sets the target to
                // closed. With gating off, the target is always open.
                if (audioCapture.gate && !(levelDb > audioCapture.thresholdDb)) {
                    gateTarget = 0.0F;
                } else {
                    gateTarget = 1.0F;
                }
                float previousGain = audioCapture.gateGain;
                // One-pole smoothing per frame: opening closes 60% of the remaining gap and
                // closing 8%. From 1.0 with a closed target, the gain goes to 0.92, then about
                // 0.846.
                audioCapture.gateGain = (gateTarget - previousGain) * (gateTarget > previousGain ? 0.6F : 0.08F) + previousGain;
                audioCapture.gateOpen = gateTarget > 0.5F;
                // readStereo's result decides whether the music buffers are mixed at all this
                // frame. Muting only zeroes their level.
                boolean hasMusic = audioCapture.readStereo(musicLeft, musicRight);
                float musicLevel;
                if (audioCapture.muted) {
                    musicLevel = 0.0F;
                } else {
                    musicLevel = audioCapture.musicLevel;
                }
                float secondaryLevel;
                // The secondary input is mixed only when there is no USB source and neither mute
                // flag is set. readFloats is not called when the level is zero.
                if (!audioCapture.muted && (!audioCapture.micMuted && usbName == null)) {
                    secondaryLevel = audioCapture.inputGain;
                } else {
                    secondaryLevel = 0.0F;
                }
                boolean hasSecondary = secondaryLevel > 0.0F && audioCapture.readFloats(secondary);
                float framePeak = 0.0F;
                float leftPeak = 0.0F;
                float rightPeak = 0.0F;
                // Per sample, in order: ramped gate gain, music and secondary mixing, limiter,
                // hard clip, meters. A gate moving from 1.0 to 0.92 gives sample 512 a gain of
                // 0.96.
                for (int i = 0; i < 1024; i++) {
                    // gate gain ramps across the frame
                    float gain = (audioCapture.gateGain - previousGain) * i / 1024.0F + previousGain;
                    float outLeft = left[i] * gain;
                    float outRight = right[i] * gain;
                    if (hasMusic) {
                        outLeft += musicLeft[i] * musicLevel;
                        outRight = musicRight[i] * musicLevel + outRight;
                    }
                    if (hasSecondary) {
                        float extra = secondary[i] * secondaryLevel;
                        outLeft += extra;
                        outRight += extra;
                    }
                    if (audioCapture.limiter) {
                        // A sample-by-sample peak follower. If the peak after gain would exceed
                        // 0.89, the gain drops at once so the peak lands on 0.89; a peak of 1.78
                        // sets the gain to 0.5. Otherwise the gain recovers by limiterRelease on
                        // each sample.
                        float peak = Math.max(Math.abs(outLeft), Math.abs(outRight));
                        float limiterGain = audioCapture.limiterGain;
                        if (peak * limiterGain > 0.89F) {
                            audioCapture.limiterGain = 0.89F / peak;
                        } else {
                            // limiterRelease is 1/7200 per sample, so recovering from 0.5 to 1.0
                            // takes 3,600 samples, 75 ms at 48 kHz.
                            float next = limiterGain + limiterRelease;
                            if (next > 1.0F) {
                                next = 1.0F;
                            }
                            audioCapture.limiterGain = next;
                        }
                        float appliedGain = audioCapture.limiterGain;
                        outLeft *= appliedGain;
                        outRight *= appliedGain;
                    }
                    // The hard clip to [-1, 1] keeps the short conversion in range when the
                    // limiter is off or mixing pushes past full scale.
                    if (outLeft > 1.0F) {
                        outLeft = 1.0F;
                    } else if (outLeft < -1.0F) {
                        outLeft = -1.0F;
                    }
                    if (outRight > 1.0F) {
                        outRight = 1.0F;
                    } else if (outRight < -1.0F) {
                        outRight = -1.0F;
                    }
                    float samplePeak = Math.max(Math.abs(outLeft), Math.abs(outRight));
                    if (samplePeak > framePeak) {
                        framePeak = samplePeak;
                    }
                    leftPeak = Math.max(leftPeak, Math.abs(outLeft));
                    rightPeak = Math.max(rightPeak, Math.abs(outRight));
                    int j = i * 2;
                    // Scaling by 32767 maps a clipped 1.0 to 32767, inside the short range.
                    mixed[j] = (short) (int) (outLeft * 32767.0F);
                    mixed[j + 1] = (short) (int) (32767.0F * outRight);
                }
                // The meters get this frame's peaks, taken after clipping.
                audioCapture.peakLevel = framePeak;
                audioCapture.leftLevel = leftPeak;
                audioCapture.rightLevel = rightPeak;
                // peakIndex wraps through 0..7 via & 7, so peakHistory and peakTimes keep the last
                // eight frame peaks with their nanoTime stamps. Both arrays need at least eight
                // slots.
                audioCapture.peakIndex = audioCapture.peakIndex + 1 & 7;
                audioCapture.peakHistory[audioCapture.peakIndex] = framePeak;
                audioCapture.peakTimes[audioCapture.peakIndex] = System.nanoTime();
                // Each short is split low byte first into pcm.
                for (int i = 0; i < 2048; i++) {
                    short s = mixed[i];
                    int j = i * 2;
                    pcm[j] = (byte) (s & 0xff);
                    pcm[j + 1] = (byte) (s >> 8 & 0xff);
                }
                AudioOutput meter = audioCapture.meter;
                // Mode 1 is AudioTrack.WRITE_NON_BLOCKING, so a full monitor track cannot hold up
                // encoding. Write errors are ignored, so the monitor cannot end the loop.
                if (meter != null) {
                    try {
                        ((AudioTrack) meter.accessToken).write(pcm, 0, 4096, 1);
                    } catch (Exception e) {
                    }
                }
                // The frame's first sample was captured about one frame earlier, so its timestamp
                // is now minus 21,333 microseconds.
                long ptsUs = System.nanoTime() / 1000 - frameDurationUs;
                if (clockStartUs < 0L) {
                    clockStartUs = ptsUs;
                    samplesSent = 0L;
                }
                // Timestamps follow the sample count rather than the wall clock, so they advance
                // exactly 21,333 µs per frame. After 100 frames (102,400 samples), expected is
                // clockStartUs + 2,133,333.
                long expectedUs = clockStartUs + 1000000L * samplesSent / sampleRate;
                // resync when the sample clock drifts more than 60 ms from real time
                if (Math.abs(expectedUs - ptsUs) > 60000L) {
                    // Re-anchoring restarts samplesSent, so the timestamps jump to wall time once
                    // rather than staying off by more than 60 ms.
                    clockStartUs = ptsUs;
                    samplesSent = 0L;
                } else {
                    ptsUs = expectedUs;
                }
                // Advanced even when no input buffer is free below. A dropped frame then leaves a
                // gap in the timestamps instead of shifting later frames.
                samplesSent += 1024;
                // Waits up to 10 ms for an input buffer. If none is free, this frame's PCM is
                // dropped.
                int inputIndex = createEncoderByType.dequeueInputBuffer(10000L);
                if (inputIndex >= 0) {
                    ByteBuffer inputBuffer = createEncoderByType.getInputBuffer(inputIndex);
                    Intrinsics.checkNotNull(inputBuffer);
                    ((Buffer) inputBuffer).clear();
                    // min guards against an input buffer smaller than the 4096-byte frame;
                    // anything beyond it is cut off. audioDelay is multiplied by 1000 before being
                    // added, so it is in milliseconds, and it shifts the timestamp later.
                    int min = Math.min(4096, inputBuffer.remaining());
                    inputBuffer.put(pcm, 0, min);
                    createEncoderByType.queueInputBuffer(inputIndex, 0, min, audioCapture.audioDelay * 1000L + ptsUs, 0);
                }
                // Drains every ready output without waiting (timeout 0) until dequeue returns a
                // negative code other than -2.
                while (true) {
                    int outputIndex = createEncoderByType.dequeueOutputBuffer(bufferInfo, 0L);
                    // -2 is INFO_OUTPUT_FORMAT_CHANGED. Its csd-0 holds the AAC codec config,
                    // which is copied through a duplicate so the format's own buffer position is
                    // not moved.
                    if (outputIndex == -2) {
                        MediaFormat outputFormat = createEncoderByType.getOutputFormat();
                        Intrinsics.checkNotNullExpressionValue(outputFormat, "getOutputFormat(...)");
                        ByteBuffer csd = outputFormat.getByteBuffer("csd-0");
                        if (csd != null) {
                            ByteBuffer duplicate = csd.duplicate();
                            if (duplicate != null) {
                                byte[] config = new byte[duplicate.remaining()];
                                duplicate.get(config);
                                audioCapture.config.onFormatConfig(config, outputFormat);
                            }
                        }
                        continue;
                    }
                    if (outputIndex < 0) {
                        break;
                    }
                    ByteBuffer outputBuffer = createEncoderByType.getOutputBuffer(outputIndex);
                    // Flag 2 is BUFFER_FLAG_CODEC_CONFIG. Config and empty buffers are not
                    // forwarded; the config reaches the sink through onFormatConfig above.
                    if (outputBuffer != null && (bufferInfo.size > 0 && (bufferInfo.flags & 2) == 0)) {
                        ((Buffer) outputBuffer).position(bufferInfo.offset);
                        ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
                        // The copy gives the sink its own array, because the output buffer goes
                        // back to the codec right after.
                        byte[] frame = new byte[bufferInfo.size];
                        outputBuffer.get(frame);
                        audioCapture.config.onTimedData(bufferInfo.presentationTimeUs, frame);
                    }
                    // Every dequeued output index is released, whether or not it was forwarded.
                    createEncoderByType.releaseOutputBuffer(outputIndex, false);
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop, and its message is shown through deviceLabelOverride.
            audioCapture.deviceLabelOverride = "Audio: " + e.getMessage();
            Log.e("FenviRia", "audio", e);
        } finally {
            // Cleanup runs on every exit. Each step has its own try, so one failure does not skip
            // the rest.
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (Exception e) {
                }
            }
            if (audioRecord != null) {
                try {
                    audioRecord.release();
                } catch (Exception e) {
                }
            }
            try {
                createEncoderByType.stop();
            } catch (Exception e) {
            }
            try {
                createEncoderByType.release();
            } catch (Exception e) {
            }
            // Zeroing peakLevel keeps the meter from holding the last frame's value.
            audioCapture.peakLevel = 0.0F;
        }
    }

    @Override
    public final void run() {
        try {
            // Each branch casts target to the class its type requires. Checked exceptions from any
            // branch reach the outer catch and are rethrown through sneakyThrow.
            switch (this.type) {
                case 0:
                    // Reads RTMP chunks until closed is set or a read fails, reassembling each
                    // message per chunk stream id in the map. The Frame fields are used as
                    // follows: width holds the message length, height the message type id,
                    // timestamp the bytes received so far, and keyFrame whether the header used an
                    // extended timestamp.
                    RtmpConnection rtmpConnection = (RtmpConnection) this.target;
                    HashMap hashMap = new HashMap();
                    while (true) {
                        try {
                            if (rtmpConnection.closed) {
                                return;
                            }
                            int uInt8 = rtmpConnection.readUInt8();
                            // Basic header: the top two bits are the header format 0-3, and the
                            // low six bits the chunk stream id. An id of 0 or 1 means the id
                            // continues in one or two more bytes, offset by 64; bytes 1, 0x10,
                            // 0x02 give 16 + 2·256 + 64 = 592.
                            int i = uInt8 >>> 6;
                            int i2 = uInt8 & 63;
                            if (i2 != 0) {
                                if (i2 == 1) {
                                    i2 = rtmpConnection.readUInt8() + (rtmpConnection.readUInt8() * 256) + 64;
                                }
                            } else {
                                i2 = rtmpConnection.readUInt8() + 64;
                            }
                            Integer valueOf = Integer.valueOf(i2);
                            Object obj = hashMap.get(valueOf);
                            if (obj == null) {
                                obj = new Frame();
                                hashMap.put(valueOf, obj);
                            }
                            Frame frame = (Frame) obj;
                            // Format 0 reads the full header, format 1 the same without the
                            // message stream id, format 2 only the timestamp field, and format 3
                            // nothing. A timestamp field of 0xFFFFFF announces a four-byte
                            // extended timestamp, which format 3 repeats when this stream's last
                            // header had one. Timestamps are read but not kept.
                            if (i != 0) {
                                if (i != 1) {
                                    if (i != 2) {
                                        if (frame.keyFrame) {
                                            rtmpConnection.readUInt32();
                                        }
                                    } else {
                                        boolean z = rtmpConnection.readUInt24() == 16777215;
                                        frame.keyFrame = z;
                                        if (z) {
                                            rtmpConnection.readUInt32();
                                        }
                                    }
                                } else {
                                    long readUInt24 = rtmpConnection.readUInt24();
                                    frame.width = rtmpConnection.readUInt24();
                                    frame.height = rtmpConnection.readUInt8();
                                    boolean z2 = readUInt24 == 16777215;
                                    frame.keyFrame = z2;
                                    if (z2) {
                                        rtmpConnection.readUInt32();
                                    }
                                }
                            } else {
                                long readUInt24 = rtmpConnection.readUInt24();
                                frame.width = rtmpConnection.readUInt24();
                                frame.height = rtmpConnection.readUInt8();
                                DataInputStream dataInputStream = rtmpConnection.inp;
                                if (dataInputStream == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("inp");
                                    throw null;
                                }
                                // The four-byte message stream id is little-endian; it is read and
                                // discarded.
                                Integer.reverseBytes(dataInputStream.readInt());
                                boolean z3 = readUInt24 == 16777215;
                                frame.keyFrame = z3;
                                if (z3) {
                                    rtmpConnection.readUInt32();
                                }
                            }
                            // A new buffer starts at each message boundary (timestamp 0), sized to
                            // one chunk or to the whole message if smaller. Because the buffer is
                            // fresh, an array passed to handleMessage is not reused for the next
                            // message.
                            if (frame.data == null || frame.timestamp == 0) {
                                frame.data = new byte[Math.max(0, Math.min(frame.width, rtmpConnection.chunkSize))];
                            }
                            byte[] bArr = frame.data;
                            Intrinsics.checkNotNull(bArr);
                            // The buffer doubles as needed, capped at the message length, so on
                            // completion its length equals the message length. A 10,000-byte
                            // message with chunkSize 4096 allocates 4096, grows to 8192, then to
                            // 10,000 for the last 1,808 bytes.
                            int min = Math.min(rtmpConnection.chunkSize, frame.width - frame.timestamp);
                            int needed = frame.timestamp + min;
                            if (needed > bArr.length) {
                                bArr = Arrays.copyOf(bArr, Math.min(frame.width, Math.max(needed, bArr.length * 2)));
                                frame.data = bArr;
                            }
                            DataInputStream dataInputStream2 = rtmpConnection.inp;
                            if (dataInputStream2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("inp");
                                throw null;
                            }
                            dataInputStream2.readFully(bArr, frame.timestamp, min);
                            int i3 = frame.timestamp + min;
                            frame.timestamp = i3;
                            // Once the received count reaches the length, the whole message goes
                            // to handleMessage with its type id and the count resets. A
                            // zero-length message completes at once with an empty array.
                            if (i3 >= frame.width) {
                                frame.timestamp = 0;
                                rtmpConnection.handleMessage(bArr, frame.height);
                            }
                            CountingInputStream countingInputStream = rtmpConnection.countingInput;
                            if (countingInputStream != null) {
                                long j = countingInputStream.count;
                                long j2 = rtmpConnection.windowAckSize;
                                // Acknowledges once the bytes read since the last acknowledgement
                                // reach half the window size, sending the running count cut to an
                                // int. A send failure is ignored, so receiving continues.
                                if (j2 > 0 && j - rtmpConnection.lastAckPosition >= j2 / 2) {
                                    rtmpConnection.lastAckPosition = j;
                                    try {
                                        rtmpConnection.sendPacket(2, 3, 0, 0L, RtmpConnection.int32ToBytes((int) j), null);
                                    } catch (Exception unused) {
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // An EOF is reported as the server closing. Any error after closed was
                            // set ends the loop without a report.
                            if (!rtmpConnection.closed) {
                                rtmpConnection.fail(e instanceof EOFException ? "server closed the connection" : TextHelpers.concatStrings("receive: ", e.getMessage()));
                                return;
                            }
                            return;
                        }
                    }
                case 1:
                    encodeAudio();
                    return;
                case 2:
                    // Resends the current velocity only while a zoom or pan is in progress. A
                    // stopped control sends nothing.
                    LiveControlPanel liveControlPanel = (LiveControlPanel) this.target;
                    if (liveControlPanel.zoomVel != 0.0f || liveControlPanel.panX != 0.0f || liveControlPanel.panY != 0.0f) {
                        liveControlPanel.sendVelocity(false);
                        return;
                    }
                    return;
                case 3:
                    // Reconnects while running. The wait starts at 1 s and doubles after each
                    // attempt up to a 10 s cap: 1, 2, 4, 8, 10, 10 seconds. backoff is a LongRef
                    // also passed to CameraFrameHandler.
                    PtzCamera ptzCamera = (PtzCamera) this.target;
                    final Ref.LongRef backoff = new Ref.LongRef();
                    backoff.element = 1000L;
                    while (ptzCamera.running) {
                        CameraStream cameraStream = ptzCamera.button;
                        // A missing stream ends the job rather than connecting with nothing to
                        // feed.
                        if (cameraStream == null) {
                            return;
                        }
                        ptzCamera.status = LicenseKt.localized("Connecting\u2026",
                                "\u0c15\u0c28\u0c46\u0c15\u0c4d\u0c1f\u0c4d \u0c05\u0c35\u0c41\u0c24\u0c4b\u0c02\u0c26\u0c3f\u2026");
                        ConnectionHolder connectionHolder = new ConnectionHolder(ptzCamera.url, new CameraFrameHandler(cameraStream, ptzCamera, backoff), new CallbackAdapter(3, ptzCamera));
                        ptzCamera.connection = connectionHolder;
                        try {
                            // Whether connect returns or throws, the stream is then marked
                            // inactive and the loop waits before retrying. A thrown message, or
                            // the exception itself if it has none, becomes the status.
                            connectionHolder.connect();
                        } catch (Exception e3) {
                            String message = e3.getMessage();
                            if (message == null) {
                                message = e3.toString();
                            }
                            ptzCamera.status = TextHelpers.concatStrings("\u26a0 ", message);
                            Log.w("FenviRia", "IP camera " + ptzCamera.label + ": " + e3.getMessage());
                        }
                        CameraStream.setActive(cameraStream, false);
                        // Checked again after the attempt, so a stop during connect does not wait
                        // out the backoff.
                        if (!ptzCamera.running) {
                            return;
                        }
                        try {
                            // An interrupt during the wait ends the job.
                            Thread.sleep(backoff.element);
                        } catch (InterruptedException unused4) {
                            return;
                        }
                        final long j11 = 10000;
                        long j12 = backoff.element * 2;
                        backoff.element = j12 > j11 ? j11 : j12;
                    }
                    return;
                case 4:
                    // Silences the monitor output first, then stops monitoring with a message to
                    // reconnect the headphones.
                    HeadphoneMonitor headphoneMonitor = (HeadphoneMonitor) this.target;
                    AudioOutput audioOutput = headphoneMonitor.activity.getAudioEngine().meter;
                    if (audioOutput != null) {
                        audioOutput.setVolume2(0.0f);
                    }
                    headphoneMonitor.stopMonitor(LicenseKt.localized("\ud83c\udfa7 Headphones disconnected \u2014 monitor muted. Connect again and tap \ud83c\udfa7.",
                            "\ud83c\udfa7 \u0c39\u0c46\u0c21\u0c4d\u200c\u0c2b\u0c4b\u0c28\u0c4d\u0c38\u0c4d \u0c15\u0c1f\u0c4d \u0c05\u0c2f\u0c4d\u0c2f\u0c3e\u0c2f\u0c3f \u2014 \u0c2e\u0c3e\u0c28\u0c3f\u0c1f\u0c30\u0c4d \u0c2e\u0c4d\u0c2f\u0c42\u0c1f\u0c4d. \u0c2e\u0c33\u0c4d\u0c33\u0c40 \u0c15\u0c28\u0c46\u0c15\u0c4d\u0c1f\u0c4d \u0c1a\u0c47\u0c38\u0c3f \ud83c\udfa7 \u0c28\u0c4a\u0c15\u0c4d\u0c15\u0c02\u0c21\u0c3f."));
                    return;
                case 5:
                    // Writes queued encoded frames into the muxer until recording stops and the
                    // queue is empty. The video track is added first, and the audio track only if
                    // audioFormat is set.
                    VideoRecorder videoRecorder = (VideoRecorder) this.target;
                    MediaMuxer mediaMuxer = videoRecorder.muxer;
                    if (mediaMuxer != null) {
                        MediaCodec.BufferInfo bufferInfo2 = new MediaCodec.BufferInfo();
                        boolean muxerStarted = false;
                        try {
                            int addTrack = mediaMuxer.addTrack(videoRecorder.videoFormat);
                            MediaFormat mediaFormat = videoRecorder.audioFormat;
                            int i16 = mediaFormat != null ? mediaMuxer.addTrack(mediaFormat) : -1;
                            mediaMuxer.start();
                            muxerStarted = true;
                            // j13 is the start time, taken from the first video frame with repeat
                            // set. j14 and j15 are the last written video and audio times, so
                            // samples that are not strictly later are dropped and each track keeps
                            // increasing.
                            long j13 = -1;
                            long j14 = -1;
                            long j15 = -1;
                            while (videoRecorder.recording || !videoRecorder.frameQueue.isEmpty()) {
                                // The 300 ms poll lets the loop recheck recording even when no
                                // frames arrive.
                                FrameHeader frameHeader = (FrameHeader) videoRecorder.frameQueue.poll(300L, TimeUnit.MILLISECONDS);
                                if (frameHeader != null) {
                                    if (frameHeader.isLive) {
                                        // the recording starts at the first key frame
                                        if (j13 < 0) {
                                            if (!frameHeader.repeat) {
                                                continue;
                                            } else {
                                                j13 = frameHeader.startMs;
                                            }
                                        }
                                        long j16 = frameHeader.startMs;
                                        if (j16 > j14) {
                                            // Times are written relative to the start, so the file
                                            // begins at 0. repeat maps to flag 1,
                                            // BUFFER_FLAG_KEY_FRAME.
                                            bufferInfo2.set(0, frameHeader.data.length, j16 - j13, frameHeader.repeat ? 1 : 0);
                                            mediaMuxer.writeSampleData(addTrack, ByteBuffer.wrap(frameHeader.data), bufferInfo2);
                                            j14 = j16;
                                        }
                                    } else if (i16 >= 0 && j13 >= 0) {
                                        long j17 = frameHeader.startMs;
                                        if (j17 >= j13 && j17 > j15) {
                                            bufferInfo2.set(0, frameHeader.data.length, j17 - j13, 0);
                                            mediaMuxer.writeSampleData(i16, ByteBuffer.wrap(frameHeader.data), bufferInfo2);
                                            j15 = j17;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e4) {
                            // An error stops writing, and its message goes to savedPath. The
                            // stop-failure branch below does not overwrite it.
                            videoRecorder.savedPath = LicenseKt.localized("Recording failed: ",
                                    "\u0c30\u0c3f\u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c3f\u0c02\u0c17\u0c4d \u0c35\u0c3f\u0c2b\u0c32\u0c2e\u0c48\u0c02\u0c26\u0c3f: ")
                                    + e4.getMessage();
                            Log.e("FenviRia", "rec", e4);
                        } finally {
                            // stop is only called on a started muxer. If stop fails, savedPath
                            // gets a failure message unless one is already set.
                            if (muxerStarted) {
                                try {
                                    mediaMuxer.stop();
                                } catch (Exception unused8) {
                                    if (videoRecorder.savedPath == null) {
                                        videoRecorder.savedPath = LicenseKt.localized("Recording too short or failed",
                                                "\u0c30\u0c3f\u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c3f\u0c02\u0c17\u0c4d \u0c1a\u0c3e\u0c32\u0c3e \u0c1a\u0c3f\u0c28\u0c4d\u0c28\u0c26\u0c3f \u0c32\u0c47\u0c26\u0c3e \u0c35\u0c3f\u0c2b\u0c32\u0c2e\u0c48\u0c02\u0c26\u0c3f");
                                    }
                                }
                            }
                            try {
                                mediaMuxer.release();
                            } catch (Exception unused9) {
                            }
                            try {
                                ParcelFileDescriptor parcelFileDescriptor = videoRecorder.outputDescriptor;
                                if (parcelFileDescriptor != null) {
                                    parcelFileDescriptor.close();
                                }
                            } catch (Exception unused10) {
                            }
                            Uri outputUri = videoRecorder.outputUri;
                            // On API 29 and later, clearing is_pending publishes the MediaStore
                            // entry. Failures are ignored.
                            if (outputUri != null && Build.VERSION.SDK_INT >= 29) {
                                try {
                                    ContentResolver contentResolver = videoRecorder.context.getContentResolver();
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("is_pending", (Integer) 0);
                                    contentResolver.update(outputUri, contentValues, null, null);
                                } catch (Exception unused11) {
                                }
                            }
                        }
                    }
                    return;
                case 6:
                    TalkMicStarter talkMicStarter = (TalkMicStarter) this.target;
                    // 16 kHz mono 16-bit capture (16 is CHANNEL_IN_MONO, 2 is ENCODING_PCM_16BIT)
                    // from source 7, VOICE_COMMUNICATION. The buffer holds at least five 640-byte
                    // frames.
                    int minBufferSize = AudioRecord.getMinBufferSize(16000, 16, 2);
                    AudioRecord audioRecord;
                    try {
                        audioRecord = new AudioRecord(7, 16000, 16, 2, Math.max(minBufferSize, 640 * 5));
                    } catch (Exception e5) {
                        TextHelpers.logWarning("talk mic: ", e5.getMessage(), "FenviRia");
                        talkMicStarter.started = false;
                        return;
                    }
                    // 320 samples are 20 ms at 16 kHz; bArr4 holds them as 640 bytes.
                    short[] sArr4 = new short[320];
                    byte[] bArr4 = new byte[640];
                    // State 1 is STATE_INITIALIZED. A record that failed to initialize is released
                    // and started is cleared.
                    if (audioRecord.getState() != 1) {
                        audioRecord.release();
                        talkMicStarter.started = false;
                        return;
                    }
                    try {
                        audioRecord.startRecording();
                        while (talkMicStarter.started) {
                            int i18 = 0;
                            while (true) {
                                // Fills a whole frame unless stopped; a negative read ends the
                                // fill early and stops the talk mic.
                                if (i18 >= 320 || !talkMicStarter.started) {
                                    break;
                                }
                                int read = audioRecord.read(sArr4, i18, 320 - i18);
                                if (read >= 0) {
                                    i18 += read;
                                } else {
                                    talkMicStarter.started = false;
                                    break;
                                }
                            }
                            // Packs each sample low byte first while tracking the frame's largest
                            // magnitude in i19.
                            int i19 = 0;
                            for (int i20 = 0; i20 < 320; i20++) {
                                short s = sArr4[i20];
                                int abs = Math.abs((int) s);
                                if (abs > i19) {
                                    i19 = abs;
                                }
                                bArr4[i20 * 2] = (byte) (s & 255);
                                bArr4[(i20 * 2) + 1] = (byte) ((s >> 8) & 255);
                            }
                            // The callback gets a copy because bArr4 is rewritten on the next
                            // frame. A frame cut short by a failed read is still sent once before
                            // the loop ends.
                            Function1 callback = talkMicStarter.client;
                            byte[] copyOf = Arrays.copyOf(bArr4, 640);
                            Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(...)");
                            callback.invoke(copyOf);
                        }
                    } catch (Exception e6) {
                        Log.w("FenviRia", "talk mic: " + e6.getMessage());
                    } finally {
                        // stop failures are ignored, and release runs regardless.
                        try {
                            audioRecord.stop();
                        } catch (Exception unused14) {
                        }
                        audioRecord.release();
                    }
                    return;
                case 7:
                    // Capture is stopped first, then the surface is released; a release failure is
                    // ignored.
                    HdmiCardSource hdmiCardSource = (HdmiCardSource) this.target;
                    hdmiCardSource.capture.stop();
                    try {
                        Surface surface = hdmiCardSource.surface;
                        if (surface != null) {
                            surface.release();
                        }
                    } catch (Exception unused15) {
                    }
                    return;
                case 8:
                    StudioOverlay studioOverlay = (StudioOverlay) this.target;
                    // Tears down only while the overlay is closed; if it was reopened before this
                    // ran, nothing is removed. lastSignature is reset along with the views and
                    // tiles.
                    if (!studioOverlay.open) {
                        studioOverlay.root.setVisibility(8);
                        studioOverlay.previewSlot.removeAllViews();
                        studioOverlay.pgmSlot.removeAllViews();
                        studioOverlay.cameraGrid.removeAllViews();
                        studioOverlay.cameraTiles.clear();
                        studioOverlay.lastSignature = "";
                        return;
                    }
                    return;
                case 9:
                    // Drains the AVC encoder with a 20 ms wait per dequeue, so running is
                    // rechecked. The latest output format is remembered for codec config buffers.
                    AvcEncoder avcEncoder = (AvcEncoder) this.target;
                    MediaCodec.BufferInfo bufferInfo3 = new MediaCodec.BufferInfo();
                    MediaFormat mediaFormat2 = null;
                    while (avcEncoder.running) {
                        try {
                            int dequeueOutputBuffer2 = avcEncoder.codec.dequeueOutputBuffer(bufferInfo3, 20000L);
                            // -2 is INFO_OUTPUT_FORMAT_CHANGED.
                            if (dequeueOutputBuffer2 == -2) {
                                mediaFormat2 = avcEncoder.codec.getOutputFormat();
                            }
                            if (dequeueOutputBuffer2 >= 0) {
                                ByteBuffer outputBuffer2 = avcEncoder.codec.getOutputBuffer(dequeueOutputBuffer2);
                                if (outputBuffer2 != null && bufferInfo3.size > 0) {
                                    outputBuffer2.position(bufferInfo3.offset);
                                    outputBuffer2.limit(bufferInfo3.offset + bufferInfo3.size);
                                    byte[] bArr5 = new byte[bufferInfo3.size];
                                    outputBuffer2.get(bArr5);
                                    // Flag 2 marks codec config, which is sent with the remembered
                                    // format, or with one fetched now if no format change was
                                    // seen. Other buffers go to onFrameData, with flag 1 as the
                                    // key-frame bit.
                                    if ((bufferInfo3.flags & 2) != 0) {
                                        CodecCallback codecCallback = avcEncoder.sink;
                                        MediaFormat outputFormat;
                                        if (mediaFormat2 == null) {
                                            try {
                                                outputFormat = avcEncoder.codec.getOutputFormat();
                                            } catch (Exception unused16) {
                                                outputFormat = null;
                                            }
                                        } else {
                                            outputFormat = mediaFormat2;
                                        }
                                        codecCallback.onFormatUpdate(bArr5, outputFormat);
                                    } else {
                                        avcEncoder.sink.onFrameData(bufferInfo3.presentationTimeUs, (bufferInfo3.flags & 1) != 0, bArr5);
                                    }
                                }
                                // Released whether or not data was forwarded.
                                avcEncoder.codec.releaseOutputBuffer(dequeueOutputBuffer2, false);
                            }
                        } catch (Exception e7) {
                            // An error while still running is logged. Any error ends draining.
                            if (avcEncoder.running) {
                                TextHelpers.logWarning("venc: ", e7.getMessage(), "FenviRia");
                            }
                            break;
                        }
                    }
                    return;
                case 10:
                    SlideView slideView = (SlideView) this.target;
                    // The guard makes the call do nothing on pages without a gcStart function.
                    slideView.webView.evaluateJavascript("window.gcStart && gcStart(" + slideView.reloadMs + ")", null);
                    return;
                case 11:
                    MonitorSession monitorSession = (MonitorSession) this.target;
                    try {
                        // The 1 s poll lets the loop notice a closed session. Each queued pair is
                        // an int and a byte array, passed to H264Codec.send for the session's
                        // output.
                        while (monitorSession.open) {
                            Pair pair = (Pair) monitorSession.queue.poll(1L, TimeUnit.SECONDS);
                            if (pair != null) {
                                int intValue = ((Number) pair.getFirst()).intValue();
                                byte[] bArr6 = (byte[]) pair.getSecond();
                                H264Codec h264Codec = H264Codec.instance;
                                H264Codec.send(h264Codec, monitorSession.output, intValue, bArr6);
                            }
                        }
                    } catch (Exception e8) {
                        StringBuilder sb2 = new StringBuilder("monitor send: ");
                        sb2.append(e8.getMessage());
                        Log.i("FenviRia", sb2.toString());
                    }
                    // Reached after a normal end or a send error, so the session is closed either
                    // way.
                    monitorSession.close();
                    return;
                case 12:
                    ((MonitorFeed) this.target).encoder.release();
                    return;
                // Any type outside 0 to 12 runs target as a Function0.
                default:
                    ((Function0) this.target).invoke();
                    return;
            }
        } catch (Throwable th) {
            // Lets checked exceptions from the branches leave run, which cannot declare them.
            throw sneakyThrow(th);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the compiler treats the throw as
        // unchecked. The cast is erased, so the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw; the method never returns.
        throw (T) thrown;
    }
}

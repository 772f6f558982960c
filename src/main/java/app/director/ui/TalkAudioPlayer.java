/*
 * Plays talk-back audio chunks through one lazily built AudioTrack: 16 kHz mono 16-bit PCM in
 * streaming mode, with voice-communication usage and speech content. write and release share the
 * object's lock, so a chunk is never written to a track while it is being torn down.
 */
package app.director.ui;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

public final class TalkAudioPlayer {
    public volatile long lastWriteTime;
    public AudioTrack track;

    public final synchronized void write(byte[] pcmLE) {
        Intrinsics.checkNotNullParameter(pcmLE, "pcmLE");
        // The timestamp is updated before any playback attempt, even for chunks that end up
        // dropped; because it is volatile, it can be read without the lock.
        this.lastWriteTime = System.currentTimeMillis();
        AudioTrack audioTrack = this.track;
        if (audioTrack == null) {
            try {
                // At 16000 two-byte samples per second, the 6400-byte floor holds 200 ms of audio;
                // a larger platform minimum takes its place.
                int minSize = AudioTrack.getMinBufferSize(16000, 4, 2);
                AudioTrack.Builder builder = new AudioTrack.Builder();
                AudioAttributes attributes = new AudioAttributes.Builder().setUsage(2).setContentType(1).build();
                AudioTrack.Builder audioAttributes = builder.setAudioAttributes(attributes);
                AudioFormat format = new AudioFormat.Builder().setSampleRate(16000).setChannelMask(4).setEncoding(2).build();
                AudioTrack.Builder track = audioAttributes.setAudioFormat(format);
                AudioTrack.Builder transferMode = track.setBufferSizeInBytes(Math.max(minSize, 6400)).setTransferMode(1);
                AudioTrack audio = transferMode.build();
                audio.play();
                audioTrack = this.track = audio;
            } catch (Exception e) {
                Log.w("FenviRia", "talk play: " + e.getMessage());
                // If building the track fails, the chunk is dropped and track stays null, so the
                // next write tries again.
                return;
            }
        }
        try {
            // Non-blocking write: bytes that do not fit in the buffer are not played, and errors
            // are ignored, so the caller does not wait.
            audioTrack.write(pcmLE, 0, pcmLE.length, AudioTrack.WRITE_NON_BLOCKING);
        } catch (Exception e2) {
        }
    }

    public final synchronized void release() {
        try {
            AudioTrack audio = this.track;
            if (audio != null) {
                audio.stop();
            }
        } catch (Exception e) {
        }
        // stop and release are tried separately so that a failing stop still lets release run;
        // clearing track makes a later write build a fresh one.
        try {
            AudioTrack audio = this.track;
            if (audio != null) {
                audio.release();
            }
        } catch (Exception e2) {
        }
        this.track = null;
    }
}

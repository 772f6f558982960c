package app.director.ui

import android.app.Activity
import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log
import app.audio.AudioTask

/**
 * Microphone capture: picks and opens the input device, and holds the ring buffers
 * that the capture thread fills and the other threads drain.
 */
class AudioCapture(@JvmField val activity: Activity, @JvmField val config: CodecCallback) {

    @Volatile
    @JvmField var running = false

    @JvmField var captureThread: Thread? = null

    // Read state of [pcmRing], drained by [readShorts]; primes at 2048 samples.
    @JvmField var ringReadPos = 0
    @JvmField var ringCount = 0
    @JvmField var ringPrimed = false

    // Read state of [monoRing], drained by [readFloats]; primes at 2048 samples.
    @JvmField var pcmReadPos = 0
    @JvmField var pcmCount = 0
    @JvmField var pcmPrimed = false

    @Volatile
    @JvmField var inputGain = 0f

    /**
     * Interleaved stereo (L,R) ring written by [writeStereo] and drained by [readStereo].
     * When it is full the oldest samples are overwritten.
     */
    @JvmField val stereoRing = ShortArray(96000)
    @JvmField var stereoReadPos = 0
    @JvmField var stereoCount = 0

    @Volatile
    @JvmField var recording = false

    @Volatile
    @JvmField var stopped = false

    @Volatile
    @JvmField var sampleRate = 0

    @Volatile
    @JvmField var levelScale = 0f

    @Volatile
    @JvmField var bufferSize = 0

    /** AudioDeviceInfo type of the opened input. */
    @Volatile
    @JvmField var deviceType = AudioDeviceInfo.TYPE_UNKNOWN

    @Volatile
    @JvmField var deviceLabelOverride: String? = null

    @Volatile
    @JvmField var usbSource = false

    @Volatile
    @JvmField var usbName: String? = null

    @Volatile
    @JvmField var talkClient: ((ShortArray) -> Unit)? = null

    @Volatile
    @JvmField var audioSink: ((ShortArray) -> Unit)? = null

    @Volatile
    @JvmField var pcmTap: ((ShortArray) -> Unit)? = null

    @Volatile
    @JvmField var meter: AudioOutput? = null

    @Volatile
    @JvmField var startTime = 0L

    /** Lets [openRecord] try the unprocessed audio source first. */
    @Volatile
    @JvmField var allowUnprocessed = false

    @Volatile
    @JvmField var btCapture = false

    @Volatile
    @JvmField var gain = 1.0f

    /** Recent peak levels, read by [peakLevel]. */
    @JvmField val peakHistory = FloatArray(8)

    /** System.nanoTime() at which each [peakHistory] slot was last written. */
    @JvmField val peakTimes = LongArray(8)

    /** Slot of [peakHistory] written last. */
    @JvmField var peakIndex = 0

    /** Peak of the last frame; [leftLevel] and [rightLevel] per channel (0..1). */
    @Volatile
    @JvmField var peakLevel = 0f

    @Volatile
    @JvmField var leftLevel = 0f

    @Volatile
    @JvmField var rightLevel = 0f

    @Volatile
    @JvmField var micMuted = false

    @Volatile
    @JvmField var gate = false

    @Volatile
    @JvmField var limiter = false

    @JvmField var gateGain = 1.0f

    @Volatile
    @JvmField var gateOpen = true

    @JvmField var limiterGain = 1.0f

    /** Time of the last frame with clipped samples. */
    @Volatile
    @JvmField var lastClipMs = 0L

    /** Audio delay in milliseconds added to every timestamp. */
    @Volatile
    @JvmField var audioDelay = 0

    @Volatile
    @JvmField var enabled = true

    /** Display name of the opened input. */
    @Volatile
    @JvmField var inputName = "—"

    @Volatile
    @JvmField var muted = true

    @Volatile
    @JvmField var thresholdDb = -50.0f

    @JvmField val sound = AudioProcessor()
    @JvmField val pcmRing = ShortArray(48000)
    @JvmField val monoRing = ShortArray(48000)

    @Volatile
    @JvmField var musicLevel = 1.0f

    /** Channel count of the opened input. */
    @JvmField var channelCount = 1

    @JvmField var leftGain = 1.0f

    @JvmField var rightGain = 1.0f

    /**
     * Returns the first source and channel layout that opens at 48 kHz 16-bit, or null when none
     * does. On success it also sets inputName, deviceType and channelCount.
     */
    fun openRecord(): AudioRecord? {
        val am = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // The unprocessed source is tried first when it is allowed and the device reports support for it.
        val sources = buildList {
            if (allowUnprocessed &&
                am.getProperty(AudioManager.PROPERTY_SUPPORT_AUDIO_SOURCE_UNPROCESSED) == "true"
            ) add(MediaRecorder.AudioSource.UNPROCESSED)
            add(MediaRecorder.AudioSource.MIC)
        }
        // Stereo first, mono as fallback.
        for (src in sources) for (layout in intArrayOf(2, 1)) {
            val channelConfig = if (layout == 2) AudioFormat.CHANNEL_IN_STEREO else AudioFormat.CHANNEL_IN_MONO
            try {
                val minBuf = AudioRecord.getMinBufferSize(48000, channelConfig, AudioFormat.ENCODING_PCM_16BIT)
                if (minBuf <= 0) continue
                // At least layout × 16384 bytes. For stereo that is 32768 bytes = 8192 frames,
                // about 170 ms at 48 kHz. Mono gets the same duration.
                val bufSize = minBuf.coerceAtLeast(layout * 16384)
                val rec = AudioRecord(src, 48000, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufSize)
                // A constructed recorder can be uninitialized without throwing. It is released
                // here so it does not hold the input.
                if (rec.state != AudioRecord.STATE_INITIALIZED) {
                    rec.release()
                    continue
                }

                val pref = findPreferredDeviceCap()
                if (pref != null) rec.setPreferredDevice(pref)
                // Only non-built-in devices contribute a product name. A blank name falls back to
                // "Phone microphone", the literal that isPhoneMic() compares against.
                val name = pref?.let { d ->
                    if (d.type != AudioDeviceInfo.TYPE_BUILTIN_MIC) d.productName?.toString()?.ifBlank { null } else null
                }
                inputName = name ?: "Phone microphone"
                deviceType = pref?.type ?: AudioDeviceInfo.TYPE_BUILTIN_MIC
                channelCount = layout
                Log.i("FenviRia", "audio in: $inputName, ${if (src == MediaRecorder.AudioSource.UNPROCESSED) "unprocessed" else "mic"}, $layout ch")
                return rec
            } catch (t: Exception) {
                Log.w("FenviRia", "AudioRecord $src/$layout: ${t.message}")
            }
        }
        return null
    }

    fun findPreferredDeviceCap(): AudioDeviceInfo? {
        val am = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Null when no input matches. btCapture excludes USB headsets and wired headsets,
        // leaving USB devices and the built-in mic.
        val ins = am.getDevices(AudioManager.GET_DEVICES_INPUTS)
        // USB input first, then the wired headset, then the built-in mic.
        return ins.firstOrNull { it.type == AudioDeviceInfo.TYPE_USB_DEVICE || (it.type == AudioDeviceInfo.TYPE_USB_HEADSET && !btCapture) }
            ?: ins.firstOrNull { it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET && !btCapture }
            ?: ins.firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_MIC }
    }

    /** Fills [out] from [monoRing] as floats; false (and nothing read) until enough is buffered. */
    fun readFloats(out: FloatArray): Boolean {
        synchronized(monoRing) {
            // Priming has hysteresis. Reads start once 2048 samples are buffered and pause without
            // consuming when fewer than out.size remain. The ring unprimes only after it is fully
            // drained.
            if (!pcmPrimed && pcmCount >= 2048) pcmPrimed = true
            if (!pcmPrimed || pcmCount < out.size) { if (pcmCount == 0) pcmPrimed = false; return false }
            // Dividing by 32768 maps samples into [-1, 1). For example, -32768 becomes -1.0.
            for (i in out.indices) { out[i] = monoRing[pcmReadPos] / 32768f; pcmReadPos = (pcmReadPos + 1) % monoRing.size }
            pcmCount -= out.size
        }
        return true
    }

    /** Fills [out] from [pcmRing], or with silence until enough is buffered. */
    fun readShorts(out: ShortArray) {
        synchronized(pcmRing) {
            if (!ringPrimed && ringCount >= 2048) ringPrimed = true
            // Same priming rule as readFloats, but a short read yields silence instead of false.
            if (!ringPrimed || ringCount < out.size) { out.fill(0); if (ringCount == 0) ringPrimed = false; return }
            for (i in out.indices) { out[i] = pcmRing[ringReadPos]; ringReadPos = (ringReadPos + 1) % pcmRing.size }
            ringCount -= out.size
        }
    }

    /**
     * Splits buffered interleaved samples into [left] and [right], padding with silence
     * once the ring runs dry. False when nothing was buffered.
     */
    fun readStereo(left: FloatArray, right: FloatArray): Boolean {
        synchronized(stereoRing) {
            if (stereoCount == 0) return false
            // left.size sets the frame count, so right must be at least as long. A single leftover
            // sample stays buffered.
            for (i in left.indices) {
                if (stereoCount >= 2) {
                    left[i] = stereoRing[stereoReadPos] / 32768f
                    right[i] = stereoRing[(stereoReadPos + 1) % stereoRing.size] / 32768f
                    stereoReadPos = (stereoReadPos + 2) % stereoRing.size
                    stereoCount -= 2
                } else { left[i] = 0f; right[i] = 0f }
            }
        }
        return true
    }

    /** Appends the first [n] samples to [stereoRing], overwriting the oldest when it is full. */
    fun writeStereo(mono: ShortArray, n: Int) {
        synchronized(stereoRing) {
            for (i in 0 until n) {
                // Capacity is 96000 shorts, which is 1 s of stereo at 48 kHz. When full, the
                // oldest single sample is dropped by advancing the read position.
                if (stereoCount == stereoRing.size) { stereoReadPos = (stereoReadPos + 1) % stereoRing.size; stereoCount -= 1 }
                stereoRing[(stereoReadPos + stereoCount) % stereoRing.size] = mono[i]; stereoCount += 1
            }
        }
    }

    /** Starts the capture thread once. */
    fun start() {
        // A second call while running does nothing.
        if (running) return
        running = true
        captureThread = Thread(AudioTask(1, this), "gc-audio").apply { priority = Thread.MAX_PRIORITY }.also { it.start() }
    }

    /** Highest level written within the last 60 ms. */
    fun peakLevel(): Float {
        val now = System.nanoTime()
        var p = 0f
        for (i in peakHistory.indices) {
            // Slots older than 60 ms are ignored, so 0 is returned when nothing is recent.
            if (now - peakTimes[i] < 60_000_000L) {
                if (peakHistory[i] > p) p = peakHistory[i]
            }
        }
        return p
    }

    /** True while the capture thread runs: the microphone is the mixer's, so a speech recognizer is fed through [audioSink]. */
    fun isEnabled(): Boolean = running

    fun isPhoneMic(): Boolean = usbName == null && inputName == "Phone microphone"

    /** Milliseconds of stereo audio buffered in [stereoRing]. */
    fun bufferedMillis(): Int = synchronized(stereoRing) { stereoCount / 2 * 1000 / 48000 }
}

/*
 * Plays the live sound to a headphone or allowed speaker output as a monitor, and shows a dialog
 * to control it. toggle() picks the output through findOutputDevice, or falls back to the speaker,
 * and stores an AudioOutput in activity.lt.meter. Whether that field is null is the only playing
 * state. stopMonitor() clears it and releases the track. registerListeners attaches the noisy-audio
 * receiver and device callback at start and detaches them at stop. Monitor volume and speaker
 * permission persist in activity.prefs under "monitorVol" and "monitorSpeaker".
 */
package app.director.ui

import android.app.AlertDialog
import android.content.IntentFilter
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Build
import android.widget.SeekBar
import app.account.UiKit
import app.account.localized
import com.fenviria.switcher.director.DirectorActivity

/** Headphone monitor for the live sound: picks an output device, plays the monitor there and
 *  follows route changes while it runs. */
class HeadphoneMonitor(@JvmField val activity: DirectorActivity) {
    val audioManager = activity.getSystemService(android.content.Context.AUDIO_SERVICE) as AudioManager
    /**
     * Records whether the listeners are registered, so registerListeners can skip calls that would
     * not change anything.
     */
    var monitoring = false
    /**
     * Set in toggle() from describeDevice and shown by the dialog while playing.
     */
    @JvmField var routeLabel = ""   // the active monitor output
    val noisyReceiver = DeviceEventReceiver(1, this)     // audio becoming noisy
    val deviceCallback = HeadphoneMonitorCallback(this)    // output device changes

    /** Label for an output device: the product name for Bluetooth and USB headsets, plus a
     *  latency note for Bluetooth. */
    fun describeDevice(d: AudioDeviceInfo): String = when (d.type) {
        AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> localized("tablet speaker", "టాబ్లెట్ స్పీకర్")
        AudioDeviceInfo.TYPE_USB_HEADSET -> "USB: " + d.productName
        AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> "Bluetooth: " + d.productName
        else -> localized("headphones", "హెడ్\u200cఫోన్స్")
    } + if (d.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
        (Build.VERSION.SDK_INT >= 31 && d.type == AudioDeviceInfo.TYPE_BLE_HEADSET))
        /**
         * This suffix is appended to the whole when-result. An A2DP device named "Buds" gives
         * "Bluetooth: Buds (~0.3 s late)". BLE headsets on API 31+ get the note but fall into the
         * generic headphones label.
         */
        localized(" (~0.3 s late)", " (~0.3 సె ఆలస్యం)") else ""

    /** The 🎧 panel: current route, a monitor-only volume slider, Listen / Turn off, and the
     *  speaker allowance. */
    fun showDialog() {
        val pad = UiKit.dpToPx(activity, 20)
        val box = UiKit.createVerticalLayout(activity, 0).apply { setPadding(pad, UiKit.dpToPx(activity, 8), pad, 0) }
        // When playing, this shows the route chosen at start. When stopped, it shows "Off · " plus
        // the device toggle() would try first, which ignores the speaker fallback.
        val autoNow = if (isPlaying()) "🔊 $routeLabel" else localized("Off", "ఆఫ్") + " · " +
            (findOutputDevice()?.let { describeDevice(it) }
                ?: localized("no headphones connected", "హెడ్\u200cఫోన్స్ కనెక్ట్ కాలేదు"))
        box.addView(UiKit.createTextViewDefaults(activity, autoNow, 13f, UiKit.textPrimary, 16))
        box.addView(UiKit.createTextViewDefaults(activity,
                localized("Monitor volume (the live sound does not change)", "మానిటర్ వాల్యూమ్ (లైవ్ సౌండ్ మారదు)"),
                12f, UiKit.textMuted, 16).apply { setPadding(0, UiKit.dpToPx(activity, 12), 0, 0) })
        box.addView(SeekBar(activity).apply {
            // The stored value is a 0–1 float scaled to the 0–100 slider, so the default 0.8 shows
            // as 80.
            max = 100; progress = (activity.prefs.getFloat("monitorVol", 0.8f) * 100).toInt()
            setOnSeekBarChangeListener(MonitorVolumeListener(this@HeadphoneMonitor))
        })
        box.addView(UiKit.createTextViewDefaults(activity, localized(
            "Bluetooth is ~0.3 s late (fine for checking the sound; for lip-sync use wired / USB-C earphones).",
            "Bluetooth ~0.3 సె ఆలస్యం (సౌండ్ చెక్ చేయడానికి సరిపోతుంది; లిప్-సింక్ చూడటానికి వైర్ / USB-C ఇయర్\u200cఫోన్స్)."),
            11f, UiKit.textMuted, 16).apply { setPadding(0, UiKit.dpToPx(activity, 8), 0, 0) })
        // Read once per dialog. The neutral button turns the speaker off, or asks first (the howl
        // warning) before it allows it.
        val speakerOk = activity.prefs.getBoolean("monitorSpeaker", false)
        AlertDialog.Builder(activity)
            .setTitle(localized("🎧 Headphone monitor", "🎧 హెడ్\u200cఫోన్ మానిటర్"))
            .setView(box)
            .setPositiveButton(localized(if (isPlaying()) "Turn off" else "Listen", if (isPlaying()) "ఆఫ్ చేయి" else "వినండి")
            ) { _, _ -> toggle() }
            .setNeutralButton(localized(if (speakerOk) "Speaker: allowed" else "Allow the speaker",
                if (speakerOk) "స్పీకర్: అనుమతి ఉంది" else "స్పీకర్ అనుమతించు"), MonitorSpeakerToggleListener(speakerOk, this, activity))
            .setNegativeButton(localized("Close", "మూసివేయి"), null)
            .show()
    }

    /**
     * The only playing flag. stopMonitor() and toggle() keep it in step by clearing or setting meter.
     */
    fun isPlaying() = activity.lt.meter != null

    /** The best headphone output in priority order, or null if none is connected. */
    fun findOutputDevice(): AudioDeviceInfo? {
        val outs = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        // List order is priority: the first type that any connected output matches wins. With
        // wired headphones and Bluetooth both present, wired is chosen. The BLE headset type is
        // appended last, and only on API 31+.
        return listOf(
            AudioDeviceInfo.TYPE_WIRED_HEADPHONES, AudioDeviceInfo.TYPE_WIRED_HEADSET,
            AudioDeviceInfo.TYPE_USB_HEADSET, AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
            AudioDeviceInfo.TYPE_HEARING_AID
        ).plus(if (Build.VERSION.SDK_INT >= 31) listOf(AudioDeviceInfo.TYPE_BLE_HEADSET) else emptyList())
            .firstNotNullOfOrNull { t -> outs.firstOrNull { it.type == t } }
    }

    /** Stops the monitor, releases its track and shows [message] if one is given. */
    fun stopMonitor(message: String?) {
        // When not playing this returns at once, so no toast or refresh happens on a second call.
        val m = activity.lt.meter ?: return
        // Cleared before the track is torn down, so isPlaying() is already false during cleanup.
        activity.lt.meter = null
        val track = m.accessToken as AudioTrack
        // Exceptions are swallowed so the remaining reset, listener removal and UI refresh still
        // run.
        try {
            track.pause()
            track.flush()
            track.release()
        } catch (_: Exception) { }
        // Resetting this lets the next toggle() consider the capture restart again.
        activity.lt.btCapture = false
        registerListeners(false)
        message?.let { activity.toast(it) }
        activity.refreshItemViews()
        activity.dockCtl?.refresh()
    }

    /** Turns the monitor off, or starts it on the best available output. */
    fun toggle() {
        if (isPlaying()) {
            stopMonitor(localized("🎧 Monitor off", "🎧 మానిటర్ ఆఫ్"))
            return
        }
        // The speaker is used only if "monitorSpeaker" is set and the live sound is not the phone
        // mic. Otherwise dev stays null.
        val dev = findOutputDevice() ?: run {
            // The tablet's own speaker — only when the director allowed it and the live sound
            // is not the tablet's microphone.
            audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).firstOrNull {
                it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
                ?.takeIf { activity.prefs.getBoolean("monitorSpeaker", false) && !activity.lt.isPhoneMic() }
        }
        if (dev == null) {
            // The hint depends on why the speaker was refused: a phone-mic source never allows it,
            // while another source only needs the permission.
            activity.toast(
                if (activity.lt.isPhoneMic())
                    localized("🎧 Connect headphones / Bluetooth first. (The tablet's speaker would howl: the live sound is its microphone.)", "🎧 ముందు హెడ్\u200cఫోన్స్ / Bluetooth కనెక్ట్ చేయండి. (లైవ్ సౌండ్ టాబ్లెట్ మైక్ నుంచి — స్పీకర్\u200cలో హౌలింగ్ వస్తుంది.)")
                else
                    localized("🎧 Connect headphones / Bluetooth — or allow the speaker (hold 🎧)", "🎧 హెడ్\u200cఫోన్స్ / Bluetooth కనెక్ట్ చేయండి — లేదా స్పీకర్ అనుమతించండి (🎧 పట్టుకోండి)"))
            return
        }
        // On the first monitor start, restart the capture when it runs on device type 3 or 22
        // without a USB source.
        if (!activity.lt.btCapture) {
            // Set before the restart, so the restart runs at most once until stopMonitor() clears it.
            activity.lt.btCapture = true
            if (activity.lt.usbName == null && (activity.lt.deviceType == 3 || activity.lt.deviceType == 22)) {
                // Capture is stopped by clearing running, then awaited for up to 1500 ms before
                // start() launches a fresh one.
                activity.lt.running = false
                activity.lt.captureThread?.join(1500)
                activity.lt.captureThread = null
                activity.lt.start()
            }
        }
        // The new output gets the saved monitor volume, defaulting to 0.8, before it becomes the
        // active meter.
        activity.lt.meter = AudioOutput(dev).apply {
            setVolume2(activity.prefs.getFloat("monitorVol", 0.8f))
        }
        routeLabel = describeDevice(dev)
        registerListeners(true)
        activity.toast("🎧 $routeLabel")
        activity.refreshItemViews()
        activity.dockCtl?.refresh()
    }

    /** Registers the noisy-audio receiver and the device callback while monitoring, and
     *  unregisters them when it stops. */
    fun registerListeners(on: Boolean) {
        // Calls that match the current state return early, so the receiver and callback are never
        // registered or unregistered twice.
        if (on == monitoring) return
        monitoring = on
        try {
            if (on) {
                activity.registerReceiver(noisyReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
                // Device callbacks are delivered on activity.mainHandler.
                audioManager.registerAudioDeviceCallback(deviceCallback, activity.mainHandler)
            } else {
                activity.unregisterReceiver(noisyReceiver)
                audioManager.unregisterAudioDeviceCallback(deviceCallback)
            }
        } catch (_: Exception) { } // failures are ignored
    }
}

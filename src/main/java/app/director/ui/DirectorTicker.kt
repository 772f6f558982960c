/*
 * Runs the director screen's repeating work from one Runnable that reposts itself on the
 * activity's main handler, with the delay set by the loop it serves. The status loop reads the
 * stream, recorder, battery, network and mixer state once per tick and adjusts encoder bitrates.
 * It also drives automatic camera switching, the 9:16 layout choices and the service timeline,
 * then writes the joined labels into the status views. State that must outlive a tick is kept in
 * activity fields, such as timestamps where 0 means "not started", and each tick compares against
 * it. Each loop lives only as long as it keeps reposting, and the lower-third loop and the video
 * loop stop by themselves once their condition no longer holds.
 */
package app.director.ui

import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.PowerManager
import android.util.Log
import android.widget.TextView
import app.account.TaskRunner
import app.account.TextHelpers
import app.account.UiKit
import app.account.ValueFormatter
import app.account.licenseLoaded
import app.account.localized
import com.fenviria.switcher.director.DirectorActivity

/**
 * Runnable behind the director screen's repeating loops; [mode] picks the loop:
 * 0 refreshes the live picture export, 1 polls the lower-third page, 2 repaints web scenes,
 * 3 refreshes the status bar and health checks, anything else tracks video clips on air.
 */
@Suppress("UNCHECKED_CAST")
class DirectorTicker(
    private val activity: DirectorActivity, private val mode: Int,
) : Runnable {

    /**
     * Builds the status bar once per tick and does the tick's side work along the way. Counters on
     * the activity carry state from one tick to the next. The repost after 500 ms is the last
     * statement, so an exception thrown anywhere before it ends the loop.
     */
    private fun updateStatus() {
        val now = System.currentTimeMillis()
        // The license block is considered at most once per 600,000 ms (10 min); lastUpdateTime is
        // stamped first, so the ticks of the next ten minutes skip it whatever the outcome.
        if (now - this.activity.lastUpdateTime > 600_000L) {
            this.activity.lastUpdateTime = now
            val prefs = this.activity.getSharedPreferences("gc_license", 0)
            // A background check starts only when the stored last_check is more than 86,400,000 ms
            // (24 h) old, licenseLoaded is still false and a church_id is stored; with no
            // last_check the default 0 makes the age huge, so the check runs.
            if (System.currentTimeMillis() - prefs.getLong("last_check", 0L) > 86400000L
                && !licenseLoaded
                && this.activity.getSharedPreferences(
                    "gc_license",
                    0
                ).getString("church_id", null as String?) != null
            ) {
                // The flag is set before the thread starts, so later ticks in the same process
                // never launch a second thread.
                licenseLoaded = true
                val applicationContext = this.activity.applicationContext
                val thread = Thread(TaskRunner(applicationContext, null, 28), "gc-license")
                // Daemon, so this thread alone does not keep the process alive.
                thread.isDaemon = true
                thread.start()
            }
        }
        // refreshLabels runs at most once every 3 s, not on every 500 ms tick.
        if (now - this.activity.lastChangeTime > 3000L) {
            this.activity.lastChangeTime = now
            this.activity.refreshLabels()
        }
        // Both outputs are read once here; the whole tick works on these locals, so an output that
        // starts or stops meanwhile shows up on the next tick.
        var rtmpSender = this.activity.getOutputs().rtmpSender
        var videoRecorder = this.activity.getOutputs().recorder
        val labels = ArrayList<String?>()
        if (rtmpSender != null) {
            var elapsedSeconds: Long
            if (rtmpSender.running) {
                // Seconds since lastFrameAt, e.g. 125,400 ms → 125 s, passed to formatDuration
                // after the live marker; while not running it is 0, which also keeps the
                // lastUpMbps clean-up below from firing.
                elapsedSeconds = (now - rtmpSender.lastFrameAt) / 1000
            } else {
                elapsedSeconds = 0L
            }
            val liveLabel: String?
            val slowNetworkTe: String?
            val slowNetworkEn: String?
            if (rtmpSender.running) {
                liveLabel = localized("\uD83D\uDD34 LIVE ", "\uD83D\uDD34 \u0c32\u0c48\u0c35\u0c4d ")
                labels.add(liveLabel + DirectorActivity.formatDuration(elapsedSeconds))
            } else {
                // While the sender is not running, the label shows the reconnecting text, with the
                // stream name in parentheses when there is one, if statusText contains
                // "Reconnecting", and the connecting text otherwise.
                labels.add(
                    (
                        "⏳ " + (
                            if (rtmpSender.statusText.contains("Reconnecting")) {
                                var reconnectingText = localized(
                                    "Reconnecting\u2026",
                                    "\u0c2e\u0c33\u0c4d\u0c33\u0c40 \u0c15\u0c28\u0c46\u0c15\u0c4d\u0c1f\u0c4d \u0c05\u0c35\u0c41\u0c24\u0c4b\u0c02\u0c26\u0c3f\u2026"
                                )
                                val target = rtmpSender.streamName
                                reconnectingText += if (target != null) TextHelpers.joinStrings(
                                    " (",
                                    target,
                                    ")"
                                ) else ""
                                reconnectingText
                            } else {
                                localized(
                                    "Connecting\u2026",
                                    "\u0c15\u0c28\u0c46\u0c15\u0c4d\u0c1f\u0c4d \u0c05\u0c35\u0c41\u0c24\u0c4b\u0c02\u0c26\u0c3f\u2026"
                                )
                            }
                            )
                        )
                )
            }
            if (rtmpSender.running) {
                // bufferedMillis drives a hysteresis throughout this block: above 1500 ms counts
                // as slow, below 300 ms as healthy, and the band from 300 to 1500 leaves most
                // timers as they are.
                val slowSince = rtmpSender.bufferedMillis
                val statsStream = this.activity.bandwidthStats
                val slowNetworkEmoji: Int
                slowNetworkEmoji = statsStream?.bitrate ?: 0
                // The bandwidthStats bitrate (0 when absent) is printed in megabits with one
                // decimal, e.g. 2,480,000 → "2.5 Mbps".
                labels.add(String.format("%.1f", slowNetworkEmoji / 1E06) + " Mbps")
                val latched: Long
                if (slowSince > 1500L) {
                    slowNetworkEn = "⚠ slow internet"
                    slowNetworkTe = "⚠ నెట్ నెమ్మది"
                } else {
                    slowNetworkEn = "net OK"
                    slowNetworkTe = "నెట్ OK"
                }
                labels.add(localized(slowNetworkEn, slowNetworkTe))
                val videoEncoder = this.activity.bandwidthStats
                val preferences = this.activity.getPrefs()
                // Target bitrate from the kbps preference (default 4500): 4500 → 4,500,000 bps, or
                // with HDMI on and autoQuality on (the default) 4500 × 6000 / 10 = 2,700,000, i.e.
                // 60 %.
                val kbps = preferences.getInt("kbps", 4500)
                val defaultBitrate = kbps * 1000
                var bitrate = defaultBitrate
                if (this.activity.hdmiEnabled && this.activity.getPrefs().getBoolean("autoQuality", true)) {
                    bitrate = (kbps * 6000) / 10
                }
                // Capping the encoder at the target on every tick makes a lower kbps or a newly
                // enabled HDMI cut in at once, rather than through the gradual 20 % steps below.
                if (videoEncoder != null && videoEncoder.bitrate > bitrate) {
                    videoEncoder.setBitrate(bitrate)
                }
                // lastUpdateMs latches the time slowness began: it is kept from the first slow
                // tick and cleared on any tick at or under 1500 ms.
                if (slowSince > 1500L) {
                    latched = this.activity.lastUpdateMs
                    this.activity.lastUpdateMs = if (latched == 0L) now else latched
                } else {
                    this.activity.lastUpdateMs = 0L
                }
                // Upload sampling: deadlineMs keeps the previous lastSentAt value and bytesSent
                // the time of the previous sample, so each tick measures the change since the last
                // one. A sample time of 0 (the first tick, or after the reset when the stream
                // stops) skips the measurement and only stores the baseline.
                val anyEncoderOverdue = rtmpSender.lastSentAt
                val sourceSerial = this.activity.deadlineMs
                val gamepadConnected = this.activity.bytesSent
                if (gamepadConnected > 0L && now > gamepadConnected) {
                    val sampleMs = gamepadConnected
                    // The sample is skipped if lastSentAt went backwards. Example: 500,000 more
                    // over 1000 ms gives 500,000 × 8 × 1000 / 1000 = 4,000,000 bps; with a
                    // previous peakLevel of 3,000,000 the result is 0.2 × 4,000,000 + 0.8 ×
                    // 3,000,000 = 3,200,000. A peakLevel of 0 takes the sample unchanged.
                    if (anyEncoderOverdue >= sourceSerial) {
                        // Upload rate in bits per second, smoothed against the previous sample
                        val doubleValue = (anyEncoderOverdue - sourceSerial) * 8.0 * 1000 / (now - sampleMs)
                        val peak = this.activity.peakLevel
                        val animPlay = if (peak == 0.0) doubleValue else doubleValue * 0.2 + peak * 0.8
                        this.activity.peakLevel = animPlay
                    }
                }
                this.activity.deadlineMs = anyEncoderOverdue
                this.activity.bytesSent = now
                // Throttled out means the buffer is slow and the encoder already sits at or under
                // 40 % of the target plus 1000; with a 4,500,000 target that is at or under
                // 1,801,000.
                val throttledOut = slowSince > 1500L && videoEncoder != null &&
                    videoEncoder.bitrate <= ((bitrate * 4) / 10) + 1000
                if (throttledOut) {
                    // lastTapTime records when throttling began; it holds while throttled or in
                    // the 300–1500 band and is cleared only once the buffer falls under 300 ms.
                    if (this.activity.lastTapTime == 0L) {
                        this.activity.lastTapTime = now
                    }
                } else if (slowSince < 300L) {
                    this.activity.lastTapTime = 0L
                }
                val slowSinceLatencyTime = this.activity.lastTapTime
                // After more than 10 s throttled, the smoothed rate is stored in megabits as
                // lastUpMbps on every such tick. The key is removed once the buffer is healthy,
                // the stream has run over 60 s and a positive value is stored.
                if (slowSinceLatencyTime > 0L && now - slowSinceLatencyTime > 10000L) {
                    this.activity.getPrefs().edit()
                        .putFloat("lastUpMbps", (this.activity.peakLevel / 1E06).toFloat())
                        .apply()
                } else if (slowSince < 300L && elapsedSeconds > 60 && this.activity.getPrefs()
                        .getFloat("lastUpMbps", 0.0f) > 0.0f
                ) {
                    this.activity.getPrefs().edit().remove("lastUpMbps").apply()
                }
                if (throttledOut) {
                    // lastActionMillis starts and clears exactly like lastTapTime, but it feeds
                    // the step-down floor rather than the stored rate.
                    if (this.activity.lastActionMillis == 0L) {
                        this.activity.lastActionMillis = now
                    }
                } else if (slowSince < 300L) {
                    this.activity.lastActionMillis = 0L
                }
                val erodedMaxBitrate = this.activity.lastActionMillis
                // Floor for step-downs: 40 % of the target, lowered to at most 400,000 once
                // throttling has lasted over 15 s. Examples: a 4,500,000 target gives 1,800,000,
                // then 400,000; an 800,000 target gives 320,000 either way.
                var minBitrate = if (erodedMaxBitrate > 0L && now - erodedMaxBitrate > 15000L) {
                    Math.min((bitrate * 4) / 10, 400000)
                } else {
                    (bitrate * 4) / 10
                }
                if (videoEncoder != null) {
                    // When slow, the bitrate drops 20 % per tick but never under the floor, e.g.
                    // 4,500,000 → 3,600,000 → 2,880,000. Stamping lastUpdate on each cut restarts
                    // the 10 s wait before any rise.
                    if (slowSince > 1500L && videoEncoder.bitrate > minBitrate) {
                        var videoBitrate = (videoEncoder.bitrate * 8) / 10
                        if (videoBitrate < minBitrate) {
                            videoBitrate = minBitrate
                        }
                        videoEncoder.setBitrate(videoBitrate)
                        this.activity.lastUpdate = now
                    } else if (slowSince < 300L) {
                        if (this.activity.lastUpdate == 0L) {
                            this.activity.lastUpdate = now
                        }
                        if (now - this.activity.lastUpdate > 10000L && videoEncoder.bitrate < bitrate) {
                            var videoBitrate2 = (videoEncoder.bitrate * 11) / 10
                            if (videoBitrate2 > bitrate) {
                                videoBitrate2 = bitrate
                            }
                            videoEncoder.setBitrate(videoBitrate2)
                            this.activity.lastUpdate = now
                        }
                    } else {
                        this.activity.lastUpdate = now
                    }
                }
            }
        }
        // Clearing the sample time, the smoothed rate and the throttle start means a new stream
        // measures from scratch instead of averaging against an old session.
        if (rtmpSender == null || !rtmpSender.running) {
            this.activity.bytesSent = 0L
            this.activity.peakLevel = 0.0
            this.activity.lastTapTime = 0L
        }
        if (videoRecorder != null) {
            labels.add(
                localized("⏺ REC ", "⏺ రికార్డింగ్ ") + DirectorActivity.formatDuration(
                    (now - videoRecorder.startTime) / 1000
                )
            )
        }
        // All phone outputs in frameQueue share one label; the person mark is added when the
        // mixer's bgPosition is 0 or more.
        if (!this.activity.frameQueue.isEmpty()) {
            labels.add(
                "\uD83D\uDCF1 " + this.activity.frameQueue.joinToString(" ", transform = ValueFormatter(28) as (Pair<String, EncoderSink>) -> CharSequence) + (if (this.activity.getMixer().bgPosition >= 0.0f) " \uD83D\uDC64" else "")
            )
        }
        this.activity.refreshSources()
        // The 9:16 handling runs only while the video output is recording. The duo layer is picked
        // again on every tick, and the transition layer is set in "trans" layout mode and cleared
        // in every other mode.
        if (this.activity.getVideoOutput().isRecording()) {
            this.activity.getMixer().duoLayer = this.activity.pickDuoLayer()
            this.activity.getMixer().transLayer =
                if ("trans" == this.activity.getMixer().layoutMode) this.activity.pickCameraScene() else null
            // In "auto" mode the background design goes by priority: a Bible verse showing →
            // "split", else an active song → "lyrics", else music heard → "blur", else a
            // camera-type layer on air → "full", else empty. It is logged only when the choice
            // changes.
            if ("auto" == this.activity.getMixer().layoutMode) {
                val autoMode = this.activity.isBibleShowingVerse()
                val autoQuality = this.activity.isSongActive()
                val bufferedMillis =
                    (this.activity.animator.currentAudioKind() == AudioClass.MUSIC)
                val activeLayer = this.activity.activeCameraLayer()
                val autoAuthor =
                    activeLayer is CameraStream || activeLayer is LocalCameraSource || activeLayer is HdmiCardSource
                val autoFormat = if (autoMode) "split" else if (autoQuality) "lyrics" else if (bufferedMillis) "blur" else if (autoAuthor) "full" else ""
                if (autoFormat != this.activity.getMixer().autoBackground) {
                    this.activity.getMixer().autoBackground = autoFormat
                    Log.i("FenviRia", "CI: 9:16 auto design " + autoFormat.ifEmpty {
                        "-"
                    })
                }
            }
            // vCountTo holds the target time in ms, and topLyricHeight is the whole seconds left.
            // A stored 0 shows "--:--", 3725 s shows "1:02:05" and 125 s shows "02:05"; zero or
            // less gives null, which the next statement turns into the starting-now text.
            if ("count" == this.activity.getMixer().layoutMode) {
                val slowSinceLatencyTime = this.activity.getPrefs().getLong("vCountTo", 0L)
                val topLyricHeight = (slowSinceLatencyTime - now) / 1000
                val query =
                    if (this.activity.getPrefs().getLong("vCountTo", 0L) == 0L) "--:--" else if (topLyricHeight <= 0) null else if (topLyricHeight >= 3600) String.format(
                        "%d:%02d:%02d",
                        topLyricHeight / 3600,
                        (topLyricHeight / 60) % 60,
                        topLyricHeight % 60
                    ) else String.format(
                        "%02d:%02d",
                        topLyricHeight / 60,
                        (topLyricHeight % 60)
                    )
                val countdown = query ?: localized(
                    "Starting now",
                    "\u0c07\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c47 \u0c2e\u0c4a\u0c26\u0c32\u0c35\u0c41\u0c24\u0c4b\u0c02\u0c26\u0c3f"
                )
                // currentQuery holds the last rendered countdown, so a background render is queued
                // only when the shown text changes, about once per second. Leaving count mode
                // clears it, drops the lyric bitmap and marks the lyric layer dirty.
                if (countdown != this.activity.currentQuery) {
                    this.activity.currentQuery = countdown
                    val primaryOneTime = localized(
                        "The service starts soon \u00B7 ",
                        "\u0c06\u0c30\u0c3e\u0c27\u0c28 \u0c24\u0c4d\u0c35\u0c30\u0c32\u0c4b \u0c2e\u0c4a\u0c26\u0c32\u0c35\u0c41\u0c24\u0c41\u0c02\u0c26\u0c3f \u00B7 "
                    ) + this.activity.nextLabel()
                    this.activity.backgroundExecutor.execute(
                        BackgroundTask(
                            this.activity,
                            this.activity.defaultStyle.copy(),
                            countdown,
                            primaryOneTime
                        )
                    )
                }
            } else if (this.activity.currentQuery.isNotEmpty()) {
                this.activity.currentQuery = ""
                this.activity.getMixer().lyricBitmap = null
                this.activity.getMixer().lyricDirty = true
            }
            // With vFollow on (the default), follow is forced on and the position is advanced here
            // as well as in the 100 ms loop.
            if (this.activity.getPrefs().getBoolean("vFollow", true)) {
                this.activity.setFollowEnabled(true)
                this.activity.followVideoPosition(now)
            }
            // The shared video encoder follows the worst phone output: the largest bufferedMillis
            // among the frameQueue sinks, counting a sink without a sender as 0.
            if (!this.activity.frameQueue.isEmpty()) {
                val maxRtmpBuffer = this.activity.frameQueue.maxOf {
                    (it.second as EncoderSink).rtmpSender?.bufferedMillis ?: 0L
                }
                val startBitrate = this.activity.getVideoOutput().encoder?.bitrate ?: 0
                var newBitrate = 0
                // Above 1500 ms the encoder drops 20 % per tick down to 800,000, e.g. 1,000,000 →
                // 800,000, and it is left alone when already at or under 800,000.
                if (maxRtmpBuffer > 1500) {
                    if (startBitrate > 800000) {
                        val videoEncoder = this.activity.getVideoOutput()
                        newBitrate = (startBitrate * 8) / 10
                        if (newBitrate < 800000) {
                            newBitrate = 800000
                        }
                        videoEncoder.encoder?.setBitrate(newBitrate)
                    }
                } else if (maxRtmpBuffer < 300L && startBitrate < 2800000 && now % 10000 < 600) {
                    val obj6 = this.activity.getVideoOutput()
                    newBitrate = (startBitrate * 11) / 10
                    if (newBitrate > 2800000) {
                        newBitrate = 2800000
                    }
                    obj6.encoder?.setBitrate(newBitrate)
                }
            }
        }
        // Auto camera logic runs at most once per second, and the heard audio kind is logged only
        // when it changes.
        if (this.activity.autoCameraOn && now - this.activity.lastAutoCameraCheck >= 1000L) {
            this.activity.lastAutoCameraCheck = now
            val audioKind = this.activity.animator.currentAudioKind()
            if (audioKind != this.activity.heardAudioKind) {
                this.activity.heardAudioKind = audioKind
                Log.i("FenviRia", "CI: auto camera hears $audioKind")
            }
            val speakerItem = this.activity.findItemByPref("acSpeaker")
            val wideItem = this.activity.findItemByPref("acWide")
            val onAir = this.activity.getMixer().currentLayer
            // canTrack is false only when isInitialized is false and at least one of the acSpeaker
            // and acWide items exists. In that case the hand-switch check below runs, and
            // automatic switching is allowed only while nothing, the speaker item or the wide item
            // is on air.
            val canTrack = if (!this.activity.isInitialized && (speakerItem != null || wideItem != null)) false else true
            // wideCamera is never reassigned, so every audio kind other than speech asks for the
            // wide item.
            var wideCamera = LayoutMode.WIDE
            if (!canTrack) {
                // A shot picked by hand pauses the automatic switching for a while
                if (onAir !== this.activity.autoCameraLayer) {
                    // A change on air counts as made by hand only when an automatic layer was
                    // recorded and more than 3 s have passed since the last automatic switch.
                    // Switching then pauses for acPauseSec seconds (default 20 → 20,000 ms), and
                    // the timer adopts the hand-picked mode with lastSwitchMs set to now.
                    val switchedByHand =
                        (this.activity.autoCameraLayer != null && now - this.activity.lastAutoSwitch > 3000)
                    if (switchedByHand) {
                        this.activity.autoCameraPausedUntil =
                            (this.activity.getPrefs().getInt("acPauseSec", 20) * 1000L) + now
                        this.activity.autoCameraTimer.mode =
                            when {
                                onAir == null -> null
                                onAir === this.activity.findItemByPref("acSpeaker") -> LayoutMode.SPEAKER
                                onAir === this.activity.findItemByPref("acWide") -> LayoutMode.WIDE
                                else -> null
                            }
                        this.activity.autoCameraTimer.lastSwitchMs = now
                        Log.i("FenviRia", "CI: auto camera paused (switched by hand)")
                    }
                    // The on-air layer is remembered whether or not it counted as a hand switch,
                    // so the same change is never detected twice.
                    this.activity.autoCameraLayer = onAir
                }
            }
            if (now >= this.activity.autoCameraPausedUntil && (canTrack || (onAir == null || onAir === speakerItem || onAir === wideItem))) {
                val timer = this.activity.autoCameraTimer
                // QUIET and UNSURE never ask for a switch and leave timer.kind untouched. Example:
                // speech begins while timer.mode is WIDE; once it has lasted minKindMs and
                // minShotMs has passed since the last switch, the target becomes SPEAKER.
                var targetCamera = if (audioKind == AudioClass.QUIET || audioKind == AudioClass.UNSURE) {
                    null
                } else {
                    // kindSinceMs marks when the current audio kind began; it is reset only
                    // when the kind changes.
                    if (audioKind != timer.kind) {
                        timer.kind = audioKind
                        timer.kindSinceMs = now
                    }
                    val preferredCamera =
                        if (audioKind == AudioClass.SPEECH) LayoutMode.SPEAKER else wideCamera
                    // A switch needs the audio kind held for minKindMs and minShotMs passed since
                    // the last switch, both compared against the same millisecond clock. It also
                    // needs the wanted mode to differ from the current one.
                    if (preferredCamera != timer.mode && (now - timer.kindSinceMs >= timer.minKindMs && now - timer.lastSwitchMs >= timer.minShotMs)) {
                        timer.mode = preferredCamera
                        timer.lastSwitchMs = now
                        preferredCamera
                    } else {
                        null
                    }
                }
                if (targetCamera != null) {
                    Log.i("FenviRia", "CI: auto camera wants $targetCamera")
                    val dst =
                        if (targetCamera == LayoutMode.SPEAKER) speakerItem else wideItem
                    // The target must exist, must not already be on air and must be ready.
                    // lastAutoSwitch is stamped here, which starts the 3 s window that hides this
                    // switch from the hand-switch check.
                    if (dst != null && dst !== onAir && dst.ready) {
                        this.activity.lastAutoSwitch = now
                        this.activity.getMixer().setPreview(dst)
                        this.activity.getMixer()
                            .setTargetFps(this.activity.getPrefs().getInt("fadeMs", 500))
                        this.activity.autoCameraLayer = dst
                        // The preview, the fadeMs value (default 500) and autoCameraLayer are set
                        // on every accepted switch; the log line is added only when
                        // activityLog().hasPending() is true.
                        if (this.activity.activityLog().hasPending()) {
                            val activityLog = this.activity.activityLog()
                            val talkingStatusText: String? =
                                if (targetCamera == LayoutMode.SPEAKER) localized(
                                    "talking \u2192 ",
                                    "\u0c2e\u0c3e\u0c1f \u2192 "
                                ) else localized(
                                    "song \u2192 ",
                                    "\u0c2a\u0c3e\u0c1f \u2192 "
                                )
                            activityLog.append(
                                "\uD83C\uDF99\uD83C\uDFAC " + talkingStatusText + dst.getName()
                            )
                        }
                    }
                }
            }
        }
        if (this.activity.autoCameraOn) {
            // The auto camera label shows a pause mark while autoCameraPausedUntil lies ahead,
            // plus a mark for speech or music last heard.
            val pausedLabel = if (now < this.activity.autoCameraPausedUntil) "\u23F8" else ""
            labels.add(
                "\uD83C\uDF99\uD83C\uDFAC" + pausedLabel + when (this.activity.heardAudioKind) {
                    AudioClass.SPEECH -> "\uD83D\uDDE3"
                    AudioClass.MUSIC -> "\uD83C\uDFB5"
                    else -> ""
                }
            )
        }
        // The ready label is added only when nothing above produced one; it is checked before the
        // PIN, lens, cue, page and warning labels, so those never suppress it.
        if (labels.isEmpty()) {
            val readyLabel = localized("Ready \u00B7 ", "\u0c38\u0c3f\u0c26\u0c4d\u0c27\u0c02 \u00B7 ")
            val activeCameras = this.activity.getCameraSet().listeners.count { it.active }
            labels.add(
                readyLabel + activeCameras + localized(" camera(s)", " \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e(\u0c32\u0c41)")
            )
        }
        if (this.activity.getCameraSet().pin != null) {
            labels.add("\uD83D\uDD12 PIN " + this.activity.getCameraSet().pin)
        }
        // The lens label shows for 400 ms after audioConfig.lastWriteTime. The cue label is
        // inserted at index 0 after it, so when both show the cue label comes first.
        if (System.currentTimeMillis() - this.activity.audioConfig.lastWriteTime < 400) {
            labels.add(0, "\uD83D\uDD0A " + this.activity.currentLens)
        }
        if (this.activity.cueStore.enabled) {
            val currentSource = this.activity.currentSource
            val debugInfo = currentSource?.getName() ?: localized(
                "all",
                "\u0c05\u0c02\u0c26\u0c30\u0c3f\u0c15\u0c40"
            )
            labels.add(0, "\uD83C\uDF99 $debugInfo")
        }
        // The page is polled only when an output address exists. If the page is not ready, paused
        // is cleared and no script runs. Otherwise the helper functions are installed once per
        // page load, guarded by window.gcStep, and gcInfo() sends its JSON state to
        // StatusCallback. The label shows primaryText, or a dash when it is empty, while paused is
        // true, and the offline text otherwise.
        if (this.activity.findOutputAddress().isNotEmpty()) {
            val remoteControlPage = this.activity.gc
            var status = ""
            if (!remoteControlPage.pageReady) {
                remoteControlPage.paused = false
            } else {
                remoteControlPage.webView.evaluateJavascript(
                    "\n(function(){ if (window.gcStep) return;\nwindow.gcStep=function(d){ try{\n  var live=state&&state.channels&&state.channels[channel]&&state.channels[channel].live;\n  if(live&&live.type==='bible'&&bibleFlat.length){ var i=bibleFlat.findIndex(function(x){return x.id===live.id}); if(i>=0) bibleIndex=i; if(d>0) bibleNext(); else biblePrev(); return 'bible'; }\n  if(live&&live.type==='song'){ var m=String(live.id||'').match(/^(.*)#(\\d+)\$/); if(m){ var arr=songs(); var si=arr.findIndex(function(s){return String(s.id)===m[1]}); if(si>=0){ currentSongIndex=si; currentSong=arr[si]; currentSectionIndex=+m[2]; } } }\n  if(currentSong){ var ss=songSections(currentSong); var ni=currentSectionIndex+d; if(ni>=0&&ni<ss.length){ selectSongSection(ni); return 'song'; } return 'end'; }\n  return 'none'; }catch(e){ return 'err:'+e } };\nwindow.gcBlank=function(){ send({type:'action',channel:channel,action:'blank'}); return 'ok' };\nwindow.gcSetChannel=function(c){ channel=c; try{renderChannels()}catch(e){} return channel };\nwindow.gcInfo=function(){ var live=state&&state.channels&&state.channels[channel]&&state.channels[channel].live;\n  var ch=state&&state.channels&&state.channels[channel];\n  return JSON.stringify({ok:!!(socket&&socket.readyState===1), label: live&&live.label?String(live.label):'', blank: !!(ch&&ch.blank), logo: !!(ch&&ch.logo),\n    id: live&&live.id!=null?String(live.id):'', primary: live&&live.primary?String(live.primary):'', secondary: live&&live.secondary?String(live.secondary):''}) };\n})();",
                    null
                )
                remoteControlPage.webView.evaluateJavascript(
                    "gcInfo()",
                    StatusCallback(remoteControlPage, null)
                )
            }
            if (remoteControlPage.paused) {
                status = remoteControlPage.primaryText
                if (status.isEmpty()) {
                    status = "—"
                }
            } else {
                status = localized("offline", "\u0c06\u0c2b\u0c4d\u200C\u0c32\u0c48\u0c28\u0c4d")
            }
            labels.add("\uD83D\uDCD6 $status")
        }
        val currentSource2 = this.activity.getMixer().currentLayer as? SlideView
        if (currentSource2 != null) {
            // reloadMs in 1..now means a reload time is set (0 means none) and has come. When meta
            // allows autoSwitch (default true), it is cleared so this fires once, and
            // setTargetFps(1000) is called only when a different preview layer is waiting.
            if (currentSource2.reloadMs in 1L..now) {
                val reloadMs = currentSource2.meta
                if (reloadMs != null && reloadMs.optBoolean("autoSwitch", true)) {
                    currentSource2.reloadMs = 0L
                    if (this.activity.getMixer().previewLayer != null && this.activity.getMixer().previewLayer !== currentSource2) {
                        this.activity.getMixer().setTargetFps(1000)
                    }
                }
            }
        }
        // Error and warning labels are appended last; all labels are then joined with a spaced
        // middle dot.
        if (this.activity.getMixer().lastError != null) {
            labels.add("\u26A0 " + this.activity.getMixer().lastError)
        }
        if (this.activity.getLowerThirdStyle().deviceLabelOverride != null) {
            labels.add("\u26A0 " + this.activity.getLowerThirdStyle().deviceLabelOverride)
        }
        if (this.activity.getCameraSet().lastAddress != null) {
            labels.add("\u26A0 " + this.activity.getCameraSet().lastAddress)
        }
        val joinedLabels = labels.joinToString("  \u00B7  ")
        this.activity.status.setText(joinedLabels)
        var textColor =
            if (rtmpSender != null && rtmpSender.running) Color.rgb(255, 120, 120) else UiKit.textPrimary
        this.activity.status.setTextColor(textColor)
        // registerReceiver with a null receiver returns the current sticky battery broadcast
        // without subscribing, so battery data is read fresh each tick with nothing to unregister.
        val batteryIntent = this.activity.registerReceiver(
            null,
            IntentFilter("android.intent.action.BATTERY_CHANGED")
        )
        var batteryPercent = -1
        if (batteryIntent != null) {
            // Percent is level × 100 / scale, with a scale under 1 treated as 1: level 57 of scale
            // 100 → 57. A missing intent leaves −1.
            val level = batteryIntent.getIntExtra("level", -1) * 100
            val batteryScale = batteryIntent.getIntExtra("scale", 100)
            batteryPercent = level / (if (batteryScale < 1) 1 else batteryScale)
        }
        // The temperature extra is in tenths of a degree: 312 → 31.2, printed as "31°C"; a missing
        // intent gives 0.
        val temperature = (batteryIntent?.getIntExtra("temperature", 0) ?: 0) / 10.0f
        val gamepadDeviceName: Int
        // gamepadDeviceName holds the PowerManager thermal status on API 29 and later, and 0 on
        // older versions.
        if (Build.VERSION.SDK_INT >= 29) {
            gamepadDeviceName =
                (this.activity.getSystemService("power") as PowerManager).currentThermalStatus
        } else {
            gamepadDeviceName = 0
        }
        this.activity.getCameraSet()
        // The first IPv4 address is shown. An empty list shows the no-network text, and the hint
        // then asks for the hotspot instead of giving an address.
        var localNetworkAddresses = DirectorNetwork.ipv4Addresses()
        var statusLine = "\uD83D\uDCF6 " + (
            localNetworkAddresses.firstOrNull()
                ?: localized("no Wi-Fi/hotspot", "Wi-Fi/hotspot \u0c32\u0c47\u0c26\u0c41")
            )
        statusLine += " \u00B7 \uD83D\uDD0B" + batteryPercent + "% \u00B7 "
        statusLine += String.format("%.0f", temperature) + "\u00B0C"
        this.activity.info.setText(statusLine)
        val cameraLayout = this.activity.tiles
        // The hint is updated only while tiles holds a view tagged "hint"; the PIN line is
        // appended only when a PIN is set.
        val hintView = cameraLayout.findViewWithTag<TextView>("hint")
        if (hintView != null) {
            var hintText = ""
            if (localNetworkAddresses.isEmpty()) {
                hintText = localized(
                    "\u26A0 This phone is not on Wi-Fi and its hotspot is off.\nTurn on the hotspot (or join the Wi-Fi), then open CAMERA on the other phones.",
                    "\u26A0 \u0c08 \u0c2b\u0c4b\u0c28\u0c4d Wi-Fi \u0c32\u0c4b \u0c32\u0c47\u0c26\u0c41, hotspot \u0c15\u0c42\u0c21\u0c3e \u0c06\u0c2b\u0c4d\u200c\u0c32\u0c4b \u0c09\u0c02\u0c26\u0c3f.\nHotspot \u0c06\u0c28\u0c4d \u0c1a\u0c47\u0c2f\u0c02\u0c21\u0c3f (\u0c32\u0c47\u0c26\u0c3e Wi-Fi \u0c15\u0c3f \u0c15\u0c28\u0c46\u0c15\u0c4d\u0c1f\u0c4d \u0c1a\u0c47\u0c2f\u0c02\u0c21\u0c3f), \u0c24\u0c30\u0c4d\u0c35\u0c3e\u0c24 \u0c07\u0c24\u0c30 \u0c2b\u0c4b\u0c28\u0c4d\u0c32\u0c32\u0c4b \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e \u0c24\u0c46\u0c30\u0c35\u0c02\u0c21\u0c3f."
                )
            } else {
                hintText = localized(
                    "Waiting for cameras\u2026\nCamera phones: join this hotspot / Wi-Fi \u2192 GC Switcher \u2192 CAMERA\nNot showing in 10 s? On the camera: Director \u2192 type " + localNetworkAddresses.first(),
                    "\u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e\u0c32 \u0c15\u0c4b\u0c38\u0c02 \u0c35\u0c47\u0c1a\u0c3f \u0c09\u0c02\u0c26\u0c3f\u2026\n\u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e \u0c2b\u0c4b\u0c28\u0c4d\u0c32\u0c41: \u0c08 hotspot / Wi-Fi \u0c15\u0c3f \u0c15\u0c28\u0c46\u0c15\u0c4d\u0c1f\u0c4d \u2192 GC Switcher \u2192 \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e\n10 \u0c38\u0c46\u0c15\u0c28\u0c4d\u0c32\u0c32\u0c4b \u0c30\u0c3e\u0c15\u0c2a\u0c4b\u0c24\u0c47: \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e\u0c32\u0c4b \u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d \u0c2c\u0c1f\u0c28\u0c4d \u2192 " + localNetworkAddresses.first() + " \u0c1f\u0c48\u0c2a\u0c4d \u0c1a\u0c47\u0c2f\u0c02\u0c21\u0c3f"
                )
                val lookupUrl = this.activity.getCameraSet().pin
                if (lookupUrl != null) {
                    hintText += localized(
                        "\nCamera PIN: $lookupUrl",
                        "\n\u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e PIN: $lookupUrl"
                    )
                }
            }
            hintView.text = hintText
        }
        // The plugged extra is 0 both when the device is unplugged and when the intent is missing.
        this.activity.updateAlerts(
            now,
            batteryPercent,
            gamepadDeviceName,
            batteryIntent?.getIntExtra("plugged", 0) ?: 0,
            rtmpSender
        )
        // A Timeline is created when either output exists. When both are gone it is cleared, and
        // only if it has items is it kept in cachedService, written by writeServiceLog and passed
        // to a TaskRunner posted 600 ms later. startMs is set once, from lastFrameAt while
        // streaming or from the recorder's startTime when only recording.
        val live = rtmpSender != null || videoRecorder != null
        if (live && this.activity.currentService == null) {
            this.activity.currentService = Timeline()
        }
        val service = this.activity.currentService
        if (service != null) {
            if (!live) {
                // Output stopped: keep the finished timeline and write it out shortly after
                this.activity.currentService = null
                val items = service.items
                if (!items.isEmpty()) {
                    this.activity.cachedService = service
                    this.activity.writeServiceLog(service)
                    this.activity.mainHandler.postDelayed(
                        TaskRunner(this.activity, service, 11),
                        600L
                    )
                }
            } else if (rtmpSender != null && rtmpSender.running) {
                val streamStart = rtmpSender.lastFrameAt
                if (service.startMs == 0L) {
                    service.startMs = streamStart
                }
            } else if (rtmpSender == null && videoRecorder != null) {
                val recordingStart = videoRecorder.startTime
                if (service.startMs == 0L) {
                    service.startMs = recordingStart
                }
            }
        }
        this.activity.onStatusChanged(
            now,
            batteryPercent,
            temperature,
            gamepadDeviceName,
            (batteryIntent?.getIntExtra("plugged", 0) ?: 0) != 0,
            rtmpSender,
            videoRecorder
        )
        // The info line stays muted unless the thermal status is 3 or higher or the battery is at
        // 0–15 %; an unknown battery (−1) stays muted.
        var statusTextColor =
            if (gamepadDeviceName < 3 && batteryPercent !in 0..15) UiKit.textMuted else UiKit.warning
        this.activity.info.setTextColor(statusTextColor)
        // Both buttons follow whether an output object exists, not whether it is running, so a
        // connecting stream already offers stop.
        this.activity.liveBtn.setText(
            localized(
                if (rtmpSender != null) "STOP LIVE" else "GO LIVE",
                if (rtmpSender != null) "\u0c32\u0c48\u0c35\u0c4d \u0c06\u0c2a\u0c41" else "\u0c32\u0c48\u0c35\u0c4d \u0c2a\u0c4d\u0c30\u0c3e\u0c30\u0c02\u0c2d\u0c02"
            )
        )
        this.activity.liveBtn.setBackground(
            UiKit.roundedBackground(
                if (rtmpSender != null) UiKit.danger else UiKit.success,
                10.0f,
                this.activity,
                0,
                0.0f
            )
        )
        this.activity.recBtn.setText(
            localized(
                if (videoRecorder != null) "\u25a0 STOP REC" else "\u25cf REC",
                if (videoRecorder != null) "\u25a0 \u0c30\u0c3f\u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c4d \u0c06\u0c2a\u0c41" else "\u25cf \u0c30\u0c3f\u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c4d"
            )
        )
        this.activity.recBtn.setBackground(
            UiKit.roundedBackground(
                if (videoRecorder != null) UiKit.danger else UiKit.bgCard,
                10.0f,
                this.activity,
                0,
                0.0f
            )
        )
        val videoFeed = this.activity.getMixer().currentLayer
        // lastTick marks when the on-air camera was first seen inactive. After more than 2 s it
        // switches to the preview if that is an active CameraStream, otherwise to the first other
        // active listener. lastTick is reset after each attempt, so when no camera is found it
        // tries again 2 s later.
        if (videoFeed is CameraStream && !videoFeed.active) {
            // The camera on air dropped out: after 2 s fall back to another active camera
            if (this.activity.lastTick == 0L) {
                this.activity.lastTick = now
            }
            if (now - this.activity.lastTick > 2000L) {
                val strongestMicEntry: CameraStream? =
                    (this.activity.getMixer().previewLayer as? CameraStream)?.takeIf { it.active }
                        ?: this.activity.getCameraSet().listeners.firstOrNull { camera ->
                            camera.active && camera !== videoFeed
                        }
                if (strongestMicEntry != null) {
                    this.activity.getMixer().showLayer(strongestMicEntry)
                    val localizedMessage = localized(
                        TextHelpers.concatThreeStrings(
                            videoFeed.getName(),
                            " lost \u2014 switched to ",
                            strongestMicEntry.getName()
                        ),
                        videoFeed.getName() + " \u0c2a\u0c4b\u0c2f\u0c3f\u0c02\u0c26\u0c3f \u2014 " + strongestMicEntry.getName() + " \u0c15\u0c3f \u0c2e\u0c3e\u0c30\u0c4d\u0c1a\u0c3e\u0c2e\u0c41"
                    )
                    this.activity.toast(localizedMessage)
                }
                this.activity.lastTick = 0L
            }
        } else {
            this.activity.lastTick = 0L
        }
        this.activity.refreshItemViews()
        this.activity.fs.refresh()
        this.activity.getStudio().refresh()
        this.activity.getHdmi().refresh()
        // The wifi monitor is polled only while an audioProcessor exists; the auto backup is
        // checked with false on every tick.
        if (this.activity.audioProcessor != null) {
            this.activity.getWifiMonitor().poll()
        }
        this.activity.maybeAutoBackup(false)
        this.activity.mainHandler.postDelayed(this, 500L)
    }

    /**
     * Each mode reposts itself with its own delay: 100 ms, 300 ms, 33 ms, 500 ms (inside
     * updateStatus) or 250 ms. Posting the same instance twice would run that loop twice as often.
     */
    override fun run() {
        when (mode) {
            0 -> {
                val now = System.currentTimeMillis()
                this.activity.followVideoPosition(now)
                val liveOverlay = this.activity.activePicture
                // Every 100 ms, an export starts only when activePicture is set, dirty is true and
                // that picture is the overlay of the on-air SceneConfig, or failing that of the
                // preview one.
                if (liveOverlay != null && (this.activity.dirty)) {
                    val currentLayer = this.activity.getMixer().currentLayer as? SceneConfig
                    if (currentLayer?.overlay === liveOverlay) {
                        this.activity.startExport(liveOverlay)
                    } else {
                        val outgoingLayer =
                            this.activity.getMixer().previewLayer as? SceneConfig
                        if (outgoingLayer?.overlay === liveOverlay) {
                            this.activity.startExport(liveOverlay)
                        }
                    }
                }
                this.activity.mainHandler.postDelayed(this, 100L)
            }

            1 -> {
                // The lower-third poll reposts only while ltMode is "auto"; after any other value
                // the loop stops until this runnable is posted again.
                if ("auto" == this.activity.ltMode) {
                    val finalPictures = this.activity.gc
                    val statusAction =
                        DirectorAction(this.activity, 11)
                    if (!finalPictures.pageReady) {
                        // When the page is not ready, paused is cleared and nothing is evaluated
                        // this tick. Otherwise the helpers are installed once per page load, and
                        // the gcInfo() reply goes to StatusCallback together with statusAction.
                        finalPictures.paused = false
                    } else {
                        finalPictures.webView.evaluateJavascript(
                            "\n(function(){ if (window.gcStep) return;\nwindow.gcStep=function(d){ try{\n  var live=state&&state.channels&&state.channels[channel]&&state.channels[channel].live;\n  if(live&&live.type==='bible'&&bibleFlat.length){ var i=bibleFlat.findIndex(function(x){return x.id===live.id}); if(i>=0) bibleIndex=i; if(d>0) bibleNext(); else biblePrev(); return 'bible'; }\n  if(live&&live.type==='song'){ var m=String(live.id||'').match(/^(.*)#(\\d+)\$/); if(m){ var arr=songs(); var si=arr.findIndex(function(s){return String(s.id)===m[1]}); if(si>=0){ currentSongIndex=si; currentSong=arr[si]; currentSectionIndex=+m[2]; } } }\n  if(currentSong){ var ss=songSections(currentSong); var ni=currentSectionIndex+d; if(ni>=0&&ni<ss.length){ selectSongSection(ni); return 'song'; } return 'end'; }\n  return 'none'; }catch(e){ return 'err:'+e } };\nwindow.gcBlank=function(){ send({type:'action',channel:channel,action:'blank'}); return 'ok' };\nwindow.gcSetChannel=function(c){ channel=c; try{renderChannels()}catch(e){} return channel };\nwindow.gcInfo=function(){ var live=state&&state.channels&&state.channels[channel]&&state.channels[channel].live;\n  var ch=state&&state.channels&&state.channels[channel];\n  return JSON.stringify({ok:!!(socket&&socket.readyState===1), label: live&&live.label?String(live.label):'', blank: !!(ch&&ch.blank), logo: !!(ch&&ch.logo),\n    id: live&&live.id!=null?String(live.id):'', primary: live&&live.primary?String(live.primary):'', secondary: live&&live.secondary?String(live.secondary):''}) };\n})();",
                            null
                        )
                        finalPictures.webView.evaluateJavascript(
                            "gcInfo()",
                            StatusCallback(finalPictures, statusAction)
                        )
                    }
                    this.activity.mainHandler.postDelayed(
                        this,
                        300L
                    )
                }
            }

            2 -> {
                // webPaintTick counts 33 ms ticks, about 30 per second, and drives the repaint
                // spacing below.
                this.activity.webPaintTick = this.activity.webPaintTick + 1
                for (slideView in this.activity.activeSessions) {
                    val onScreen = slideView === this.activity.getMixer().currentLayer ||
                        slideView === this.activity.getMixer().overlayLayer ||
                        this.activity.getMixer().transitioning
                    val inPreview = slideView === this.activity.getMixer().previewLayer ||
                        slideView === this.activity.getMixer().splitLayer ||
                        this.activity.activeShots.any { shot ->
                            shot.overlay === slideView && (shot === this.activity.getMixer().currentLayer ||
                                shot === this.activity.getMixer().previewLayer ||
                                shot === this.activity.getMixer().splitLayer)
                        }
                    // Scenes off air are repainted less often: previewed ones every 2nd tick, the rest every 15th
                    if (!onScreen && (!inPreview || this.activity.webPaintTick % 2L != 0L) && this.activity.webPaintTick % 15L != 0L) {
                        continue
                    }
                    // Scenes without a surface are skipped without error.
                    val capture = slideView.surface ?: continue
                    try {
                        // visible picks the hardware canvas; after a GPU failure it is false, so
                        // the software lockCanvas path is used from then on.
                        val canvas = if (slideView.visible) {
                            capture.lockHardwareCanvas()
                        } else {
                            capture.lockCanvas(null)
                        }
                        try {
                            // The canvas is cleared to transparent first, so the previous frame
                            // never shows through the transparent parts of the page.
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                            slideView.webView.draw(canvas)
                        } finally {
                            // The canvas is unlocked and posted even when drawing throws; the
                            // exception then reaches the catch below.
                            capture.unlockCanvasAndPost(canvas)
                        }
                    } catch (e: Exception) {
                        // Only the first failure on the hardware path is logged. It then switches
                        // the scene to software drawing, since layer type 1 is
                        // View.LAYER_TYPE_SOFTWARE. Later failures on the software path are
                        // swallowed.
                        if (slideView.visible) {
                            Log.w(
                                "FenviRia",
                                "web scene " + slideView.title + ": GPU paint failed (" + e.message + "), using software"
                            )
                            slideView.visible = false
                            slideView.webView.setLayerType(1, null)
                        }
                    }
                }
                this.activity.mainHandler.postDelayed(this, 33L)
            }

            3 -> this.updateStatus()
            else -> {
                // The video loop reposts only while assignedCams is non-empty; once it empties,
                // the loop ends.
                if (!this.activity.assignedCams.isEmpty()) {
                    // pendingScene remembers the last layer on air that is not a VideoFeed.
                    if ((this.activity.getMixer().currentLayer != null) && this.activity.getMixer().currentLayer as? VideoFeed == null) {
                        this.activity.pendingScene = this.activity.getMixer().currentLayer
                    }
                    for (j in this.activity.assignedCams) {
                        val videoFeed = j
                        val onAirLayer = this.activity.getMixer().currentLayer
                        var onAir: Boolean
                        // A feed counts as on air when it is the current layer itself, or the
                        // renderer or overlay of the current SceneConfig.
                        onAir = if (onAirLayer !== videoFeed) {
                            val scene = onAirLayer as? SceneConfig
                            scene != null && (scene.renderer === videoFeed || scene.overlay === videoFeed)
                        } else {
                            true
                        }
                        // prefsCache holds each feed's on-air state from the previous tick, and a
                        // missing entry counts as false. Going on air runs StreamActionRunnable
                        // with 3 and copies pendingScene to pendingSource; going off air runs it
                        // with 4.
                        val sceneGraphChanged = (this.activity.prefsCache.get(videoFeed) == true)
                        if (onAir && !sceneGraphChanged) {
                            this.activity.pendingSource = this.activity.pendingScene
                            this.activity.workerPool.execute(
                                StreamActionRunnable(
                                    videoFeed, 3
                                )
                            )
                            Log.i("FenviRia", "CI: video on air '" + videoFeed.title + "'")
                        }
                        if (!onAir && sceneGraphChanged) {
                            this.activity.workerPool.execute(
                                StreamActionRunnable(
                                    videoFeed, 4
                                )
                            )
                        }
                        this.activity.prefsCache.put(videoFeed, onAir)
                        val shot = this.activity.cameraMap.get(videoFeed)
                        if (shot != null) {
                            val subtitleView = shot.subtitleView
                            var disableEmitted = ""
                            // Any non-empty status shows the missing-file text first; a stalled
                            // feed on air shows the time left, and every other case shows the
                            // elapsed time with loop and mute marks.
                            if (videoFeed.status.length > 0) {
                                disableEmitted =
                                    "⚠ " + localized("file missing", "ఫైల్ లేదు")
                            } else if (onAir && videoFeed.stalled) {
                                // Computed as seedTime minus startPosition, clamped at 0 and
                                // divided by 1,000,000 into whole seconds: 95,000,000 → 95 →
                                // "1:35" followed by the left text.
                                val remainingTime =
                                    (maxOf(
                                        videoFeed.seedTime - videoFeed.startPosition,
                                        0L
                                    ) / 1000000L).toInt()
                                val minutes = remainingTime / 60
                                disableEmitted = TextHelpers.joinStrings(
                                    "▶ ",
                                    String.format("%d:%02d", minutes, remainingTime % 60),
                                    localized(" left", " \u0c2e\u0c3f\u0c17\u0c3f\u0c32\u0c3f\u0c02\u0c26\u0c3f")
                                )
                            } else {
                                // seedTime divided by 1,000,000 gives whole seconds: 125,000,000 →
                                // 125 → "2:05".
                                val time = (videoFeed.seedTime / 1000000L).toInt()
                                val timeString =
                                    String.format("%d:%02d", time / 60, time % 60)
                                val loopIndicator = if (videoFeed.looping) " 🔁" else ""
                                val muteIndicator = if (videoFeed.soundEnabled) "" else " 🔇"
                                disableEmitted =
                                    "⏱ " + timeString + loopIndicator + muteIndicator
                            }
                            subtitleView.text = disableEmitted
                        }
                    }
                    this.activity.mainHandler.postDelayed(
                        this,
                        250L
                    )
                }
            }
        }
    }
}

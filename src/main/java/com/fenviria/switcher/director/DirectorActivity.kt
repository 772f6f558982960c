package com.fenviria.switcher.director

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.media.MediaFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import app.account.UiKit
import app.account.getPlan as planOf
import app.account.localized
import app.account.showLockedDialog
import app.api.Plan
import app.director.ui.ActivityLog
import app.director.ui.AudioCapture
import app.director.ui.AudioProcessor
import app.director.ui.AutoLyricsController
import app.director.ui.AvcEncoder
import app.director.ui.BackupDirtyListener
import app.director.ui.CameraStream
import app.director.ui.ControlPanel2
import app.director.ui.CrashHandler
import app.director.ui.DeviceEventReceiver
import app.director.ui.DirectorActionHandler2
import app.director.ui.DirectorCommand
import app.director.ui.DirectorNetwork
import app.director.ui.DirectorTicker
import app.director.ui.EncoderSink
import app.director.ui.HdmiCardSource
import app.director.ui.HeadphoneMonitor
import app.director.ui.LiveControlPanel
import app.director.ui.LocalCameraSource
import app.director.ui.MixerCallback
import app.director.ui.MonitorServer
import app.director.ui.OutputEntry
import app.director.ui.PositionedText
import app.director.ui.PresentationController
import app.director.ui.PtzCamera
import app.director.ui.RemoteController
import app.director.ui.ReplayBuffer
import app.director.ui.RowViews
import app.director.ui.SceneConfig
import app.director.ui.DirectorChoiceHandler
import app.director.ui.ServiceMode
import app.director.ui.SlideRenderer
import app.director.ui.SlideView
import app.director.ui.Song
import app.director.ui.SongParser
import app.director.ui.SoundClassifier
import app.director.ui.StreamIssue
import app.director.ui.StudioOverlay
import app.director.ui.SurfaceSource
import app.director.ui.SurfaceSource2
import app.director.ui.TalkAudioPlayer
import app.director.ui.ThemeSettings
import app.director.ui.Timeline
import app.director.ui.TitleStyle
import app.director.ui.TransitionType
import app.director.ui.VerseCardController
import app.director.ui.VideoFeed
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref

/**
 * The Director's screen. It owns the mixer (ControlPanel2) and every part around it: the camera
 * server for phones, the audio capture, the outputs (RTMP, recording, replay buffer), the
 * full-screen overlay, the 9:16 studio, the monitors and HDMI out. Views are built in code.
 *
 * Many fields keep the names the helpers around this class read and write; the repeating loops
 * of [DirectorTicker] own most of the timing fields.
 */
class DirectorActivity : Activity() {

    companion object {
        /** Read by the lambda classes of every screen (a dummy read that forces class init). */
        @JvmField @Volatile var isForeground = false
        @JvmField @Volatile var foregroundActivity = false
        /** True while a Director screen exists (HomeActivity does not start a second role). */
        @JvmField @Volatile var isActive = false
        /** True between onResume and onPause. */
        @JvmField @Volatile var isOpen = false
        /** Set once the operator confirmed the network check before going live. */
        @JvmField @Volatile var ready = false

        @JvmStatic fun createSessionId(): String = UUID.randomUUID().toString().replace("-", "").substring(0, 12)

        /** 75 → "1:15", 3725 → "1:02:05". */
        @JvmStatic fun formatDuration(sec: Long): String {
            val s = if (sec < 0) 0 else sec
            return if (s >= 3600) String.format(Locale.US, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60)
            else String.format(Locale.US, "%d:%02d", s / 60, s % 60)
        }

        @JvmStatic fun describeStatus(issue: StreamIssue): String = when (issue) {
            StreamIssue.STREAM_DOWN -> localized("Live stream down", "లైవ్ ఆగిపోయింది")
            StreamIssue.LIVE_MISSING -> localized("Not live", "లైవ్ లేదు")
            else -> issue.name.lowercase(Locale.US).replace('_', ' ')
        }

        @JvmStatic fun transitionLabel(type: TransitionType?): String = "✨ " + when (type) {
            null, TransitionType.FADE -> localized("Fade", "ఫేడ్")
            TransitionType.DIP -> localized("Dip", "డిప్")
            TransitionType.WIPE -> localized("Wipe", "వైప్")
            TransitionType.SLIDE -> localized("Slide", "స్లైడ్")
            TransitionType.ZOOM -> localized("Zoom", "జూమ్")
            else -> type.name
        }

        @JvmStatic fun languageLabel(lang: String): String = when (lang) {
            "te" -> "తెలుగు"
            "en" -> "English"
            else -> localized("Telugu + English", "తెలుగు + ఇంగ్లీష్")
        }

        @JvmStatic fun lensName(cam: CameraStream?): String {
            val info = cam?.helloInfo ?: return "1×"
            val lenses = info.optJSONArray("lenses") ?: return "1×"
            val lens = info.optString("lens", "")
            for (i in 0 until lenses.length()) lenses.optJSONArray(i)?.let { if (it.optString(0) == lens) return it.optString(1) }
            return "1×"
        }

        @JvmStatic fun aspectLabel(source: Any?): String = when (source) {
            null -> localized("auto", "ఆటో")
            is Number -> when (source.toInt()) {
                90, 270 -> localized("portrait", "నిలువు")
                else -> localized("landscape", "అడ్డం")
            }
            else -> source.toString()
        }

        /** Four shot slots, named from the phone's hello ("shots") or numbered. */
        @JvmStatic fun getShotNames(cam: CameraStream?): ArrayList<String> {
            val out = ArrayList<String>()
            val shots = cam?.helloInfo?.optJSONArray("shots")
            for (i in 0 until 4) {
                // The phone sends null for a free slot; its callers show "" as free (save there).
                out.add(if (shots == null || shots.isNull(i)) "" else shots.optString(i))
            }
            return out
        }

        /** A glide time in ms as a menu label: 3000 → "3 s". */
        @JvmStatic fun labelForId(ms: Int): String =
            if (ms % 1000 == 0) "${ms / 1000} s" else String.format(Locale.US, "%.1f s", ms / 1000f)

        /** What each 9:16 layout of [layoutKeys] does, in its order (the long press on its Design button, LongPressItemListener). */
        @JvmStatic fun getLayoutDescriptions(): List<String> = listOf(
            localized("Picks the design by itself: the camera full, or with the words below", "డిజైన్ తనే ఎంచుకుంటుంది: కెమెరా ఫుల్, లేదా కింద మాటలతో"),
            localized("The camera fills the 9:16 · the words low on it", "కెమెరా 9:16 నిండా · మాటలు కింద"),
            localized("Pastor above · the verse below", "పైన పాస్టర్ · కింద వాక్యం"),
            localized("Pastor above · the hall below", "పైన పాస్టర్ · కింద సభ"),
            localized("The wide picture on a blurred copy of itself", "బ్లర్ నేపథ్యంపై వైడ్ చిత్రం"),
            localized("The camera in a circle · the verse under it", "వృత్తంలో కెమెరా · కింద వాక్యం"),
            localized("Big words on a blurred background", "బ్లర్ నేపథ్యంపై పెద్ద మాటలు"),
            localized("Pastor above · the translator below", "పైన పాస్టర్ · కింద అనువాదకుడు"),
            localized("The camera full · a banner at the top", "కెమెరా ఫుల్ · పైన బ్యానర్"),
            localized("The picture above · the offering QR code below", "పైన చిత్రం · కింద కానుక QR"),
            localized("The countdown to the start of the service", "ఆరాధన మొదలయ్యే వరకు కౌంట్‌డౌన్"),
            localized("The program at 16:9 on the background picture", "నేపథ్య చిత్రంపై 16:9 లో ప్రోగ్రామ్"))

        @JvmStatic fun soundModeLabel(mode: ServiceMode, withHint: Boolean): String =
            if (withHint) mode.name.lowercase(Locale.US).replaceFirstChar { it.uppercase() } else mode.name

        @JvmStatic fun isProfessionalSoundEnabled(activity: DirectorActivity): Boolean = planOf(activity).soundPro

        @JvmStatic fun postTextToView(activity: DirectorActivity, view: TextView, text: String?) {
            activity.mainHandler.post { view.text = text }
        }

        @JvmStatic fun savePng(dir: File, bitmap: Bitmap, name: String): File {
            dir.mkdirs()
            val f = File(dir, name)
            FileOutputStream(f).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return f
        }

        /** Deletes the offered crash reports and the live / recording snapshot shown with them; the context is unused. */
        @JvmStatic fun cleanupFiles(files: List<*>, dir: File?, ctx: Context?) {
            for (f in files) (f as? File)?.delete()
            dir?.delete()
        }

        @JvmStatic fun clearSearch(activity: DirectorActivity) {
            activity.currentQuery = ""
            activity.hasSelection = false
            activity.refreshWordsPanel()
        }

        @JvmStatic fun findDeviceByIds(activity: DirectorActivity, device: UsbDevice): HdmiCardSource? =
            activity.cameraScenes.firstOrNull { it.vendorProductId() == String.format("%04x:%04x", device.vendorId, device.productId) }

        /** Shows typed words as a lower third ("notify"); the kind defaults to "text". */
        @JvmStatic fun notifyWithDefaultKind(activity: DirectorActivity, main: String, sub: String, kind: String?, mask: Int) {
            activity.ltMode = "manual"
            activity.manualTitle = main
            activity.manualSubtitle = sub
            activity.lastScreenKind = if ((mask and 4) != 0 || kind == null) "text" else kind
            activity.getPrefs().edit().putString("ltMain", main).putString("ltSub", sub).apply()
            activity.startLowerThird()
        }

        // ---- small UI builders shared by the style dialogs ----

        @JvmStatic fun addLabel(col: LinearLayout, ctx: Context, text: String): TextView {
            val tv = UiKit.createTextView(ctx, text, 13f, UiKit.textMuted, false)
            tv.setPadding(0, UiKit.dpToPx(ctx, 10), 0, UiKit.dpToPx(ctx, 4))
            col.addView(tv)
            return tv
        }

        @JvmStatic fun addCaptionLabel2(col: LinearLayout, ctx: Context, text: String): TextView = addLabel(col, ctx, text)

        @JvmStatic fun addIconRow(ctx: DirectorActivity, col: LinearLayout, vararg views: View) {
            val row = UiKit.createHorizontalLayout(ctx, 0)
            row.gravity = Gravity.CENTER
            for (v in views) row.addView(v, LinearLayout.LayoutParams(0, UiKit.dpToPx(ctx, 52), 1f))
            col.addView(row)
        }

        /** A PTZ button: held down it moves the camera at speed × (x, y, z); released it stops. */
        @JvmStatic fun createTouchButton(activity: DirectorActivity, camera: PtzCamera, host: DirectorActivity, status: TextView,
                                         speed: Ref.FloatRef, label: String, x: Float, y: Float, z: Float): Button {
            val b = Button(activity)
            b.text = label
            b.textSize = 20f
            b.setOnTouchListener(app.director.ui.PressTouchListener(camera, host, status, x, speed, y, z))
            return b
        }

        /** A horizontal row of radio buttons, one a label, the one at [selected] checked. */
        private fun radioGroup(activity: DirectorActivity, labels: List<*>, selected: Int): RadioGroup {
            val group = RadioGroup(activity)
            group.orientation = RadioGroup.HORIZONTAL
            labels.forEachIndexed { i, l ->
                val rb = RadioButton(activity)
                rb.id = View.generateViewId()
                rb.text = l.toString()
                rb.setTextColor(UiKit.textPrimary)
                group.addView(rb)
                if (i == selected) rb.isChecked = true
            }
            return group
        }

        @JvmStatic fun addRadioGroup(activity: DirectorActivity, col: LinearLayout, host: DirectorActivity, kindRef: Ref.ObjectRef<*>,
                                     style: TitleStyle, preview: ImageView, labels: List<*>, selected: Int, refresh: Boolean,
                                     onPick: Function1<Any?, Any?>) {
            val group = radioGroup(activity, labels, selected)
            val ids = ArrayList((0 until group.childCount).map { group.getChildAt(it).id })
            if (refresh) group.setOnCheckedChangeListener(app.director.ui.RadioSelectionListener(onPick, ids, host, kindRef, style, preview))
            else group.setOnCheckedChangeListener { g, id ->
                val index = g.indexOfChild(g.findViewById(id))
                if (index >= 0) {
                    onPick.invoke(index)
                    host.saveLtStyle()
                }
            }
            val scroll = HorizontalScrollView(activity)
            scroll.addView(group)
            col.addView(scroll)
        }

        @JvmStatic fun addChoiceGroup(activity: DirectorActivity, col: LinearLayout, theme: ThemeSettings, host: DirectorActivity,
                                      preview: ImageView, labels: List<*>, selected: Int, onPick: Function1<Any?, Any?>) {
            val group = radioGroup(activity, labels, selected)
            group.setOnCheckedChangeListener(app.director.ui.RadioSelectionListener(onPick, ArrayList((0 until group.childCount).map { group.getChildAt(it).id }), theme, host, host, preview))
            val scroll = HorizontalScrollView(activity)
            scroll.addView(group)
            col.addView(scroll)
        }

        /** A button picking which kind of words (verse, song, text) the style dialog edits. */
        @JvmStatic fun addStyleButton(activity: DirectorActivity, col: LinearLayout, style: TitleStyle, kindRef: Ref.ObjectRef<Any?>,
                                      professional: Boolean, host: DirectorActivity, preview: ImageView, kind: String, label: String): Button {
            val b = Button(activity)
            b.text = if (professional) label else "$label 🔒"
            b.setOnClickListener(app.director.ui.DesignClickListener(kindRef, kind, professional, host, activity, style, preview, b, label))
            col.addView(b)
            return b
        }

        /** Renders a sample lower third in [style] for the kind held by [kindRef] into [preview]: the kind's design card, else the plain style (BitmapLoaderTask). */
        @JvmStatic fun startBibleTask(activity: DirectorActivity, kindRef: Ref.ObjectRef<*>, style: TitleStyle, preview: ImageView) {
            val kind = kindRef.element as? String ?: "verse"
            val snapshot = style.copy()
            val sample = when (kind) {
                "song" -> Pair(snapshot.titleTe ?: "", snapshot.titleEn ?: "")
                "text" -> Pair(activity.manualTitle, activity.manualSubtitle)
                else -> Pair("John 3:16", "")
            }
            val design = when (kind) { "verse" -> snapshot.videoDesign; "song" -> snapshot.soundDesign; else -> snapshot.nameDesign }
            activity.backgroundExecutor.execute(app.director.ui.BitmapLoaderTask(app.director.ui.CardRenderer.findTheme(design), activity, snapshot, sample.first, sample.second, activity, preview))
        }

        /** Renders a sample full-screen slide in [theme] into [preview]. */
        @JvmStatic fun updateThemePreview(theme: ThemeSettings, ctx: DirectorActivity, activity: DirectorActivity, preview: ImageView) {
            activity.backgroundExecutor.execute(app.director.ui.BitmapLoaderTask(ctx, theme, activity.defaultStyle.copy(), "John 3:16", "", activity, preview))
        }

        @JvmStatic fun startVerseTask(theme: ThemeSettings, ctx: DirectorActivity, activity: DirectorActivity, preview: ImageView) =
            updateThemePreview(theme, ctx, activity, preview)

        @JvmStatic fun renderFsPreview(theme: ThemeSettings, ctx: DirectorActivity, activity: DirectorActivity, preview: ImageView) =
            updateThemePreview(theme, ctx, activity, preview)

        /** Labels the two font buttons with the fonts of [style]. */
        @JvmStatic fun applyFontLabels(teButton: Button, activity: DirectorActivity, style: TitleStyle, enButton: Button) {
            fontButtonText(teButton, "te", style.titleTe ?: "")
            fontButtonText(enButton, "en", style.titleEn ?: "")
        }

        /** A kind's design button of the style dialog after a pick (ValueUpdateCallback): its label and the kind's design in [style]. */
        @JvmStatic fun styleButtonText(button: Button, label: String, kind: String, style: TitleStyle) {
            val theme = app.director.ui.CardRenderer.findTheme(when (kind) { "verse" -> style.videoDesign; "song" -> style.soundDesign; else -> style.nameDesign })
            button.text = "$label · ✨ " + (theme?.let { localized(it.subtitle, it.key) } ?: localized("Plain style", "సాదా స్టైల్"))
        }

        private fun fontButtonText(button: Button, lang: String, font: String) {
            val name = font.substringAfterLast('/').substringBeforeLast('.')
            button.text = (if (lang == "en") "EN · " else "తె · ") + name.ifEmpty { localized("default", "డిఫాల్ట్") }
        }

        @JvmStatic fun updateFontButtons(theme: ThemeSettings, teButton: Button, activity: DirectorActivity, enButton: Button, host: DirectorActivity) {
            applyFontLabels(teButton, activity, activity.defaultStyle, enButton)
        }

        @JvmStatic fun styleFontPreview(theme: ThemeSettings, teButton: Button, activity: DirectorActivity, enButton: Button, host: DirectorActivity) =
            updateFontButtons(theme, teButton, activity, enButton, host)

        /** The song editor's "Parts: N": the slides the two lyrics make at the checked lines per slide (as SaveDialogListener saves the style). */
        @JvmStatic fun updatePartCount(lyrics: EditText, english: EditText, ids: ArrayList<*>, group: RadioGroup, label: TextView) {
            label.text = localized("Parts: ", "భాగాలు: ") + SongParser.buildSlides(ids.indexOf(group.checkedRadioButtonId) + 1, lyrics.text.toString(), english.text.toString()).size
        }

        /** The ⌨ dialog's rows: one per HotkeyCatalog action with its key; a tap waits for the next key, which ActionHandler2 teaches (DirectorKeyListener brings it). */
        @JvmStatic fun buildOptionRows(col: LinearLayout, activity: DirectorActivity, host: DirectorActivity) {
            col.removeAllViews()
            for (entry in app.director.ui.HotkeyCatalog.entries as List<app.director.ui.LocalizedString>) {
                val b = Button(activity)
                b.isAllCaps = false
                b.text = localized(entry.english, entry.telugu) + "   " + app.director.ui.HotkeyCatalog.describeKey(app.director.ui.HotkeyCatalog.loadBinding(host.getPrefs(), entry))
                b.setOnClickListener {
                    host.cameraState = app.account.ActionHandler2(host, entry, col, activity, 3)
                    b.text = localized(entry.english, entry.telugu) + "   " + localized("press a key… (Del: none)", "ఒక కీ నొక్కండి… (Del: ఏదీ లేదు)")
                }
                col.addView(b)
            }
        }
    }

    // ---------------------------------------------------------------- infrastructure

    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    @JvmField val handler: Handler = mainHandler
    @JvmField val workerPool: ExecutorService = Executors.newCachedThreadPool()
    @JvmField val backgroundExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    @JvmField val bgExecutor: ExecutorService = backgroundExecutor

    private var sharedPrefs: SharedPreferences? = null
    fun getPrefs(): SharedPreferences {
        var p = sharedPrefs
        if (p == null) {
            p = getSharedPreferences("gc", 0)
            sharedPrefs = p
        }
        return p!!
    }
    /** The same preferences as a Kotlin property; Java calls prefs(). */
    @get:JvmName("prefs")
    val prefs: SharedPreferences get() = getPrefs()

    /** RTMP and output status lines: logcat, and the activity log while it records. */
    private fun logLine(line: String) {
        Log.i("FenviRia", line)
        val log = activityLog()
        if (log.hasPending()) log.append(line)
    }

    fun toast(text: String) {
        if (Looper.myLooper() == Looper.getMainLooper()) Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
        else mainHandler.post { Toast.makeText(this, text, Toast.LENGTH_SHORT).show() }
    }
    fun showToast(text: String) = toast(text)
    fun showMessage(text: String) = toast(text)

    private var activityLogInstance: ActivityLog? = null
    fun activityLog(): ActivityLog {
        var log = activityLogInstance
        if (log == null) {
            log = ActivityLog(this)
            activityLogInstance = log
        }
        return log
    }

    fun getPlan(): Plan = planOf(this)

    // ---------------------------------------------------------------- parts

    private lateinit var mixerPanel: ControlPanel2
    fun getMixer(): ControlPanel2 = mixerPanel
    fun mixer(): ControlPanel2 = mixerPanel

    private lateinit var network: DirectorNetwork
    fun getCameraSet(): DirectorNetwork = network

    /** The audio engine (mic capture, gain, gate, meters); `lt` to the Kotlin helpers. */
    lateinit var lt: AudioCapture
    fun getLowerThirdStyle(): AudioCapture = lt
    fun getAudioEngine(): AudioCapture = lt
    fun getAudioMixer(): AudioProcessor = lt.sound

    private lateinit var outputs: EncoderSink
    fun getOutputs(): EncoderSink = outputs
    fun getOutputSink(): EncoderSink = outputs

    private lateinit var replay: ReplayBuffer
    fun getVideoOutput(): ReplayBuffer = replay
    fun getVerticalOutput(): ReplayBuffer = replay

    private lateinit var verseCards: VerseCardController
    fun getVoiceRecognizer(): VerseCardController = verseCards

    private lateinit var autoLyrics: AutoLyricsController
    fun getOnAir(): AutoLyricsController = autoLyrics
    fun getAutoLyrics(): AutoLyricsController = autoLyrics

    private lateinit var studio: StudioOverlay
    fun getStudio(): StudioOverlay = studio

    private lateinit var wifiMonitor: MonitorServer
    fun getWifiMonitor(): MonitorServer = wifiMonitor

    private lateinit var hdmi: PresentationController
    fun getHdmi(): PresentationController = hdmi

    private lateinit var headphones: HeadphoneMonitor
    fun getMonitor(): HeadphoneMonitor = headphones
    /** The headphone monitor again: the 🎧 button's long-press open(), the sound menu's clear(), its isEnabled() tick. */
    fun getVerseStore(): HeadphoneMonitor = headphones
    fun getVideoEncoder(): AudioCapture = lt

    /** The external lyrics/Bible controller page (`gc` to the Kotlin helpers). */
    lateinit var gc: RemoteController
    lateinit var camera: RemoteController

    /** The full-screen operator overlay (`fs` to the Kotlin helpers). */
    lateinit var fs: LiveControlPanel
    lateinit var audioController: LiveControlPanel
    @JvmField var dockCtl: LiveControlPanel? = null

    @JvmField val animator = SoundClassifier()
    @JvmField val audioClassifier: SoundClassifier = animator
    /** The Wi-Fi monitor server once onCreate has made it (DirectorTicker polls it under this name; nothing set the AudioProcessor that stood here). */
    val audioProcessor: MonitorServer? get() = if (::wifiMonitor.isInitialized) wifiMonitor else null
    @JvmField val audioConfig = TalkAudioPlayer()
    @JvmField val cueStore = Talkback()
    @JvmField val autoCameraTimer = app.director.ui.TimingRecord().apply { minKindMs = 2500L }
    @JvmField var bandwidthStats: AvcEncoder? = null
    @JvmField var cameraState: app.account.ActionHandler2? = null
    @JvmField var prefsListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    /** Told by RecorderPoller once the Director's own recording has started: only then do the phones start theirs (ISO with REC). */
    @JvmField var recordingListener: app.director.ui.RecordingListener? = app.director.ui.RecordingListener { isoRecord(true) }

    // ---------------------------------------------------------------- views

    lateinit var status: TextView
    lateinit var info: TextView
    lateinit var transBtn: TextView
    lateinit var fadeBtn: TextView
    lateinit var backButton2: TextView
    lateinit var liveBtn: Button
    lateinit var recBtn: Button
    @JvmField var settingsButton: Button? = null
    lateinit var tiles: LinearLayout
    lateinit var wordsPanel: LinearLayout
    lateinit var gcDrawer: View
    lateinit var webHost: FrameLayout
    lateinit var previewContainer: FrameLayout
    lateinit var imgRow: LinearLayout
    lateinit var localRow: LinearLayout
    lateinit var controlsRow: View
    lateinit var controlsLayout: View
    lateinit var labelView: TextView
    @JvmField var bottomFrame: FrameLayout? = null
    @JvmField var openDialog: Dialog? = null
    @JvmField var dialogShowing = false

    // ---------------------------------------------------------------- sources and lists

    /** Web scenes and session slides. */
    @JvmField val activeSessions = ArrayList<SlideView>()
    @JvmField val webScenes: ArrayList<SlideView> = activeSessions
    /** Scene templates and sermon layouts. */
    @JvmField val activeShots = ArrayList<SceneConfig>()
    /** Tablet cameras. */
    @JvmField val activeTasks = ArrayList<LocalCameraSource>()
    /** USB/HDMI capture cards. */
    @JvmField val cameraScenes = ArrayList<HdmiCardSource>()
    /** Pictures. */
    @JvmField val audioBuffers = ArrayList<SurfaceSource>()
    /** Video files. */
    @JvmField val assignedCams = ArrayList<VideoFeed>()
    /** IP / PTZ cameras. */
    @JvmField val cameras = ArrayList<PtzCamera>()
    @JvmField val auxSessions: ArrayList<PtzCamera> = cameras
    /** Tile rows of pictures, videos and other sources. */
    @JvmField val cache = HashMap<SurfaceSource, RowViews>()
    @JvmField val cameraMap = HashMap<VideoFeed, RowViews>()
    @JvmField val bindingMap = HashMap<HdmiCardSource, RowViews>()
    /** Tiles of camera phones by source index, of tablet cameras, of layouts and web slides. */
    @JvmField val itemViews = HashMap<Int, RowViews>()
    @JvmField val settingsCache = HashMap<LocalCameraSource, RowViews>()
    private val sceneRows = HashMap<SurfaceSource2, RowViews>()
    /** Whether each video was on air at the last pass of the video loop. */
    @JvmField val prefsCache = HashMap<VideoFeed, Boolean>()
    /** 9:16 live destinations: (name, sink). */
    @JvmField val frameQueue = ArrayList<Pair<String, EncoderSink>>()
    @JvmField val grantedDevices = HashSet<String>()
    /** The 9:16 layouts of ControlPanel2's switch ("center" takes its default, Background), in the order of StudioOverlay.layoutNames(). */
    @JvmField val layoutKeys = arrayListOf("auto", "full", "split", "duo", "blur", "circle", "lyrics", "trans", "banner", "qr", "count", "center")
    @JvmField val layoutNames = layoutKeys
    /** Notices shown under the alerts. */
    @JvmField val lock = CopyOnWriteArrayList<String>()
    /** Order of service (null until loaded). */
    @JvmField var clientSessions: ArrayList<*>? = null
    /** Song cache (null until loaded). */
    @JvmField var cameraItems: ArrayList<Song>? = null

    // ---------------------------------------------------------------- state

    @JvmField var selectedIndex = 1
    @JvmField var currentIndex = -1
    @JvmField var currentSong: Song? = null
    @JvmField var songIndex = 0
    @JvmField var currentSongPart = 0
    @JvmField var activeShotIndex = -1
    @JvmField var ltMode = "off"
    @JvmField var mode = "verse"
    @JvmField var manualTitle = ""
    @JvmField var manualSubtitle = ""
    @JvmField var lastScreenKind = ""
    @JvmField var lastKey = ""
    @JvmField var currentQuery = ""
    @JvmField var bookOverride = ""
    @JvmField var activeBibleText = ""
    @JvmField var statusText = ""
    @JvmField var deviceName = ""
    @JvmField var pickerSource = "gallery"
    @JvmField var currentSource: CameraStream? = null
    @JvmField var liveLabel: String? = null
    @JvmField var currentText: String? = null
    @JvmField var currentLens = ""
    @JvmField var hdmiEnabled = false
    @JvmField var autoCueEnabled = false
    @JvmField var autoCameraOn = false
    @JvmField var autoCamRunning = false
    @JvmField var autoCut = false
    @JvmField var isInitialized = false
    @JvmField var paused = false
    @JvmField var isPaused = false
    @JvmField var backupDisabled = false
    @JvmField var backupDirtySince = 0L
    @JvmField var hasSelection = false
    @JvmField var dirty = false
    @JvmField var isLive = false
    @JvmField var hdStarting = false
    @JvmField var retryCount = 0
    @JvmField var aspectScale = 1.12f
    @JvmField var activeScene: SurfaceSource2? = null
    @JvmField var pendingScene: SurfaceSource2? = null
    @JvmField var pendingSource: SurfaceSource2? = null
    @JvmField var autoCameraLayer: SurfaceSource2? = null
    @JvmField var activePicture: SurfaceSource2? = null
    @JvmField var currentSlide: SurfaceSource? = null
    @JvmField var selectedTarget: Any? = null
    @JvmField var pendingFile: File? = null
    @JvmField var pendingFileExtra: Any? = null
    @JvmField var pendingCleanup: File? = null
    @JvmField var lastSnapshotFile: File? = null
    @JvmField var overlayPicker: Function1<Any?, Any?>? = null
    @JvmField var outputFormat: MediaFormat? = null
    @JvmField var defaultStyle = TitleStyle()
    @JvmField var currentService: Timeline? = null
    @JvmField var cachedService: Timeline? = null
    @JvmField var heardAudioKind: app.director.ui.AudioClass? = null
    @JvmField var lastTapId = -1
    @JvmField var lastTapAt = 0L

    // timing fields of the status loop (DirectorTicker)
    @JvmField var lastUpdateTime = 0L
    @JvmField var lastChangeTime = 0L
    @JvmField var lastUpdateMs = 0L
    @JvmField var deadlineMs = 0L
    @JvmField var bytesSent = 0L
    @JvmField var peakLevel = 0.0
    @JvmField var lastTapTime = 0L
    @JvmField var lastActionMillis = 0L
    @JvmField var lastUpdate = 0L
    @JvmField var lastAutoCameraCheck = 0L
    @JvmField var autoCameraPausedUntil = 0L
    @JvmField var lastAutoSwitch = 0L
    @JvmField var lastTick = 0L
    @JvmField var lastPresetMs = 0L
    @JvmField var webPaintTick = 0L

    // request codes
    @JvmField val pickerRequestCode = 41
    @JvmField val logoPickRequestCode = 42
    @JvmField val fileRequestCode = 43
    @JvmField val maxItems = 44
    private val imageRequestCode = 45
    private val qrPickRequestCode = 46

    private var deviceReceiver: DeviceEventReceiver? = null

    // ================================================================= lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isActive = true
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(applicationContext, Thread.getDefaultUncaughtExceptionHandler()))
        UiKit.enableFullscreen(this)

        mixerPanel = ControlPanel2(object : MixerCallback {
            override fun onTransitionComplete() { mainHandler.post { refreshItemViews() } }
            override fun requestRender() { mixerPanel.handler.post { mixerPanel.renderFrame() } }
            override fun invoke() { mainHandler.post { refreshItemViews() } }
        })
        mixerPanel.transitionType = try { TransitionType.valueOf(getPrefs().getString("transition", "FADE") ?: "FADE") } catch (e: Exception) { TransitionType.FADE }
        mixerPanel.fallbackBackground = getPrefs().getString("vBg", "gen:purple") ?: "gen:purple"
        mixerPanel.qrKey = getPrefs().getString("vQr", "") ?: "" // the QR chosen last (DirectorHandler 0 saves it)
        loadTexture(mixerPanel.fallbackBackground); loadTexture(mixerPanel.qrKey)
        mixerPanel.dragOffset = getPrefs().getFloat("vPan", 0f)

        defaultStyle = SlideRenderer.parseTextStyle(try { JSONObject(getPrefs().getString("ltStyle", "{}") ?: "{}") } catch (e: Exception) { null })
        manualTitle = getPrefs().getString("ltMain", "") ?: ""
        manualSubtitle = getPrefs().getString("ltSub", "") ?: ""

        outputs = EncoderSink(this, DirectorCommand(this, 1)) { line: String -> logLine(line) }
        replay = ReplayBuffer(this)
        outputs.director = replay
        lt = AudioCapture(this, outputs)
        lt.pcmTap = DirectorActionHandler2(this, 9) // each captured buffer into the sound classifier's level window (speech or music for the auto camera)
        // The saved sound settings (mic gain, limiter, gate and its level, the sound menu's) apply from the start.
        lt.gain = getPrefs().getFloat("gain", lt.gain); lt.limiter = getPrefs().getBoolean("limiter", lt.limiter)
        lt.gate = getPrefs().getBoolean("gate", lt.gate); lt.thresholdDb = getPrefs().getFloat("gateDb", lt.thresholdDb); updateSoundMode(false)
        autoCameraTimer.minShotMs = getPrefs().getInt("acMinSec", 12) * 1000L // the auto camera's shortest shot (DirectorCallback2 kind 5 saves it)
        gc = RemoteController(this)
        camera = gc
        buildScreen()

        studio = StudioOverlay(this)
        findViewById<ViewGroup>(android.R.id.content)?.let { content ->
            content.addView(studio.root, FrameLayout.LayoutParams(-1, -1))
            content.addView(studio.peekView, FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM or Gravity.END))
        }
        verseCards = VerseCardController(this)
        autoLyrics = AutoLyricsController(this)
        wifiMonitor = MonitorServer(this)
        hdmi = PresentationController(this, mixerPanel, DirectorCommand(this, 10))
        hdmi.mode = getPrefs().getString("hdmiMode", "program") ?: "program"; hdmi.displayManager?.registerDisplayListener(hdmi, mainHandler) // a screen plugged in later shows the output
        headphones = HeadphoneMonitor(this)

        val name = getPrefs().getString("churchName", "") ?: ""
        network = DirectorNetwork(this, name.ifEmpty { Build.MODEL ?: "Director" }, DirectorCommand(this, 2), DirectorActionHandler2(this, 7))
        // Wi-Fi monitors are answered through DirectorActionHandler2.handleMonitorConnect; the plan's camera limit and its message are DirectorCommand 20 and 26.
        network.client = DirectorActionHandler2(this, 0)
        @Suppress("UNCHECKED_CAST")
        network.acceptExecutor = DirectorCommand(this, 20) as () -> Boolean
        @Suppress("UNCHECKED_CAST")
        network.announceExecutor = DirectorCommand(this, 26) as () -> String
        if (getPrefs().getBoolean("pinOn", false)) network.pin = getPrefs().getString("pin", null)
        getPrefs().getString("country", null)?.let { setCountry(it, false) }
        fs = LiveControlPanel(this)
        audioController = fs
        findViewById<ViewGroup>(android.R.id.content)?.addView(fs.root, 1, FrameLayout.LayoutParams(-1, -1))
        network.start()
        lt.start()

        prefsListener = BackupDirtyListener(this)
        getPrefs().registerOnSharedPreferenceChangeListener(prefsListener)
        deviceReceiver = DeviceEventReceiver(0, this)
        val filter = IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        registerReceiver(deviceReceiver, filter)

        loadSources()
        loadLogoSettings()
        refreshItemViews()
        for (m in 0..3) mainHandler.post(DirectorTicker(this, m))
        if (assignedCams.isNotEmpty()) mainHandler.post(DirectorTicker(this, 4))

        // Start-up offers: a crash report, a restore (once: the backend's backup, then BackupOrImageTask), auto-lyrics, auto camera.
        mainHandler.postDelayed(app.director.ui.DirectorAction(this, 15), 800L)
        if (!getPrefs().getBoolean("backupChecked", false) && app.director.ui.BackupUtil.isBackupAvailable(this)) {
            val churchId = getSharedPreferences("gc_license", 0).getString("church_id", null)
            Thread(app.account.DispatchTask(applicationContext, churchId, app.director.ui.JsBridgeCallback(this, false), 6), "gc-restore-check").start()
        }
        mainHandler.postDelayed(app.director.ui.DirectorAction(this, 27), 1200L)
        if (getPrefs().getBoolean("acOn", false)) mainHandler.postDelayed(app.director.ui.DirectorAction(this, 16), 1500L)
        isInitialized = true
        handleTestExtras(intent)
    }

    override fun onResume() {
        super.onResume()
        isOpen = true
        isForeground = true
        foregroundActivity = true
    }

    override fun onPause() {
        isOpen = false
        isForeground = false
        foregroundActivity = false
        super.onPause()
    }

    override fun onDestroy() {
        isActive = false
        try { unregisterReceiver(deviceReceiver) } catch (e: Exception) { }
        getPrefs().unregisterOnSharedPreferenceChangeListener(prefsListener)
        outputs.disconnect() // as STOP LIVE: the main output first
        stopLiveStreams()
        outputs.stopRecording()
        stopHdrRecording()
        bandwidthStats?.let { mixerPanel.addSurface("encoder", null, 0, -1); it.release() }
        bandwidthStats = null
        replay.reset() // the 9:16 encoder
        for (c in cameras) c.disconnect()
        network.started = false // ends the accept, beacon and probe threads: frees 48700/48701
        try { network.serverSocket?.close() } catch (e: Exception) { }
        lt.running = false // the capture thread ends and lets the microphone go
        for (s in activeSessions) s.release()
        for (c in cameraScenes) Thread(app.audio.AudioTask(7, c)).start() // each capture card stops and closes its USB connection
        mixerPanel.handler.post(app.director.ui.GlWorker(mixerPanel, 2))
        workerPool.shutdown()
        hdmi.displayManager?.unregisterDisplayListener(hdmi); hdmi.dismissPresentation()
        super.onDestroy()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK || data == null) {
            if (requestCode == maxItems) overlayPicker = null
            return
        }
        val uris = ArrayList<Uri>()
        data.data?.let { uris.add(it) }
        data.clipData?.let { c -> for (i in 0 until c.itemCount) uris.add(c.getItemAt(i).uri) }
        for (u in uris) try { contentResolver.takePersistableUriPermission(u, Intent.FLAG_GRANT_READ_URI_PERMISSION) } catch (e: Exception) { }
        when (requestCode) {
            pickerRequestCode -> Thread(app.account.TaskRunner(uris, this, 18), "gc-videos").start()
            imageRequestCode -> addPictures(uris)
            qrPickRequestCode -> if (uris.isNotEmpty()) workerPool.execute(app.director.ui.BackupOrImageTask(this, uris[0], true, app.director.ui.DirectorHandler(this, 0)))
            logoPickRequestCode -> if (uris.isNotEmpty()) workerPool.execute(app.director.ui.FileLoadTask(this, uris[0], 0))
            fileRequestCode -> if (uris.isNotEmpty()) workerPool.execute(app.director.ui.FileLoadTask(this, uris[0], 1))
            maxItems -> { val cb = overlayPicker; overlayPicker = null; if (cb != null && uris.isNotEmpty()) workerPool.execute(app.director.ui.BackupOrImageTask(this, uris[0], false, cb)) }
        }
    }

    // ================================================================= screen

    private fun dp(v: Int) = UiKit.dpToPx(this, v)

    private fun smallButton(text: String, onClick: () -> Unit): Button {
        val b = Button(this)
        b.text = text
        b.isAllCaps = false
        b.setTextColor(UiKit.textPrimary)
        b.background = UiKit.roundedBackground(UiKit.bgCard, 10f, this, UiKit.bgCard, 0f)
        b.setOnClickListener { onClick() }
        return b
    }

    /** Builds the Director screen: status bar, program/preview, controls, tiles and words panel. */
    private fun buildScreen() {
        val root = FrameLayout(this)
        root.setBackgroundColor(Color.BLACK)
        val column = UiKit.createVerticalLayout(this, 0)
        root.addView(column, FrameLayout.LayoutParams(-1, -1))

        status = UiKit.createTextView(this, "", 12f, UiKit.textMuted, false)
        info = UiKit.createTextView(this, "", 11f, UiKit.textMuted, false)
        labelView = info
        column.addView(status)
        column.addView(info)

        val monitors = UiKit.createHorizontalLayout(this, 0)
        monitors.addView(createRenderView("program", 1, -1), LinearLayout.LayoutParams(0, dp(180), 1f))
        // The T-bar: DirectorAction3 0 says whether a drag may start, DirectorHandler 15 moves the transition.
        monitors.addView(app.director.ui.FaderView(this, app.director.ui.DirectorAction3(this, 0), app.director.ui.DirectorHandler(this, 15)), LinearLayout.LayoutParams(dp(40), dp(180)))
        monitors.addView(createRenderView("preview", 2, -1), LinearLayout.LayoutParams(0, dp(180), 1f))
        column.addView(monitors)

        val row = UiKit.createHorizontalLayout(this, 0)
        controlsRow = row
        controlsLayout = row
        val cut = smallButton("CUT") { cutToProgram() }
        val auto = smallButton("AUTO") { autoTransition() }
        transBtn = smallButton(transitionLabel(mixerPanel.transitionType)) { showTransitionMenu() }
        // The fade length cycles 300 → 500 → 1000 → 1500 ms (DirectorHandler 13).
        fadeBtn = smallButton(getFadeLabel()) { app.director.ui.DirectorHandler(this, 13).invoke(fadeBtn) }
        backButton2 = fadeBtn
        liveBtn = smallButton(localized("GO LIVE", "లైవ్")) { if (outputs.rtmpSender != null) app.director.ui.DirectorDialogAction(this, 3).onClick(null, 0) else checkNetworkAndGoLive() }
        recBtn = smallButton("⏺ REC") { toggleRecording() }
        val settings = smallButton("⚙") { showSettingsDialog() }
        settingsButton = settings
        val full = smallButton("⛶") { toggleFullScreen() }
        for (v in listOf(cut, auto, transBtn, fadeBtn, liveBtn, recBtn, settings, full)) row.addView(v, LinearLayout.LayoutParams(-2, dp(44)))
        val rowScroll = HorizontalScrollView(this)
        rowScroll.addView(row)
        column.addView(rowScroll)

        tiles = UiKit.createHorizontalLayout(this, 0)
        val hint = UiKit.createTextView(this, localized("Long-press to add a source", "సోర్స్ జోడించడానికి నొక్కి పట్టుకోండి"), 12f, UiKit.textMuted, false)
        hint.tag = "hint"
        tiles.addView(hint)
        tiles.setOnLongClickListener { showCameraAddMenu(); true }
        val tileScroll = HorizontalScrollView(this)
        tileScroll.addView(tiles)
        column.addView(tileScroll, LinearLayout.LayoutParams(-1, dp(110)))

        localRow = UiKit.createHorizontalLayout(this, 0)
        val localScroll = HorizontalScrollView(this)
        localScroll.addView(localRow)
        column.addView(localScroll)

        imgRow = UiKit.createHorizontalLayout(this, 0)
        val imgScroll = HorizontalScrollView(this)
        imgScroll.addView(imgRow)
        column.addView(imgScroll)

        wordsPanel = UiKit.createVerticalLayout(this, 0)
        val searchRow = UiKit.createHorizontalLayout(this, 0)
        searchInput = EditText(this)
        searchInput.setSingleLine(true)
        searchInput.hint = localized("John 3:16 · or a song", "యోహాను 3:16 · లేదా పాట")
        searchInput.setOnEditorActionListener { v, _, _ -> runSearch(v.text.toString().trim()); true }
        modeBtn = smallButton(modeLabel()) { mode = if (mode == "song") "verse" else "song"; modeBtn.text = modeLabel(); refreshWordsPanel() }
        searchRow.addView(searchInput, LinearLayout.LayoutParams(0, -2, 1f))
        searchRow.addView(modeBtn, LinearLayout.LayoutParams(-2, -2))
        searchRow.addView(smallButton("✕") { searchInput.setText(""); clearSearch(this) }, LinearLayout.LayoutParams(-2, -2))
        searchRow.addView(smallButton("☰") { DirectorActionHandler2(this, 13).invoke(null) }, LinearLayout.LayoutParams(-2, -2))
        wordsPanel.addView(searchRow)
        wordsList = UiKit.createVerticalLayout(this, 0)
        wordsPanel.addView(wordsList)
        column.addView(wordsPanel)
        refreshWordsPanel()

        // The lyrics controller's drawer (🌐 NOVA STREAM): its page, the output ◀ ▶ drive (DirectorHandler 5), reload (6) and close (9).
        val drawer = UiKit.createVerticalLayout(this, 0)
        val gcRow = UiKit.createHorizontalLayout(this, 0)
        for ((label, kind) in listOf("◀ ▶ " + localized("Output", "అవుట్‌పుట్") to 5, "⟳" to 6, "✕" to 9))
            gcRow.addView(UiKit.createButton(this, label, UiKit.bgCard, UiKit.textPrimary, 12f, app.director.ui.DirectorHandler(this, kind)), LinearLayout.LayoutParams(-2, -2))
        drawer.addView(gcRow)
        drawer.addView(gc.webView, LinearLayout.LayoutParams(-1, dp(320)))
        gcDrawer = drawer
        gcDrawer.visibility = View.GONE
        column.addView(gcDrawer)

        // Web scenes render into WebViews held here, off screen.
        webHost = FrameLayout(this)
        previewContainer = webHost
        root.addView(webHost, FrameLayout.LayoutParams(1280, 720).apply { leftMargin = -4000 })
        setContentView(root)
    }

    /** A view whose surface the mixer draws into: kinds 1 program, 2 preview, 3 source, 4 9:16, 5 multiview.
     *  PreviewSurfaceListener binds, rebinds and unbinds it under [key] (its "width, height" are the mixer's kind and source id). */
    fun createRenderView(key: String, kind: Int, sourceId: Int): View =
        TextureView(this).apply { surfaceTextureListener = app.director.ui.PreviewSurfaceListener(kind, sourceId, this@DirectorActivity, key) }
    fun createVideoView(key: String, kind: Int, sourceId: Int): View = createRenderView(key, kind, sourceId)
    fun createThumbnail(key: String, kind: Int, sourceId: Int): View = createRenderView(key, kind, sourceId)

    /** All sources in tile order: phones, tablet cameras, capture cards, IP cameras' streams, layouts, web, pictures, videos. */
    fun collectLayers(): List<SurfaceSource2> {
        val out = ArrayList<SurfaceSource2>()
        out.addAll(network.listeners)
        out.addAll(activeTasks)
        out.addAll(cameraScenes)
        out.addAll(activeShots)
        out.addAll(activeSessions)
        out.addAll(audioBuffers)
        out.addAll(assignedCams)
        return out
    }
    fun layers(): List<SurfaceSource2> = collectLayers()

    /** The row of one source: a live thumbnail, its name and a status line; tap and long-press by kind. */
    private fun addTile(row: LinearLayout, source: SurfaceSource2, clickKind: Int, longKind: Int): RowViews {
        val item = UiKit.createVerticalLayout(this, 0)
        item.setPadding(dp(3), dp(3), dp(3), dp(3))
        val thumb = createThumbnail("thumb_" + source.textureId, 3, source.textureId)
        item.addView(thumb, UiKit.layoutParams(dp(104), dp(58)))
        val title = UiKit.createTextView(this, source.getName(), 11f, UiKit.textPrimary, true)
        title.maxLines = 1
        val sub = UiKit.createTextView(this, "", 9f, UiKit.textMuted, false)
        sub.maxLines = 1
        item.addView(title, UiKit.layoutParams(dp(104), -2))
        item.addView(sub, UiKit.layoutParams(dp(104), -2))
        item.isClickable = true
        if (clickKind >= 0) item.setOnClickListener(app.account.ActionClickListener2(this, source, clickKind))
        else item.setOnClickListener { selectSource(source) }
        item.setOnLongClickListener(app.director.ui.ItemLongClickListener(this, source, longKind))
        val lp = UiKit.layoutParams(-2, -2)
        lp.rightMargin = dp(6)
        row.addView(item, lp)
        return RowViews(item, title, sub)
    }

    private fun dropTile(rows: MutableMap<*, RowViews>, key: Any?) {
        val r = rows.remove(key) ?: return
        (r.root.parent as? ViewGroup)?.removeView(r.root)
    }

    private fun previewSource(): SurfaceSource2? = mixerPanel.previewLayer
    /** The tally each phone's link was last sent. */
    private val tallySent = java.util.WeakHashMap<Any, String>()

    /** Updates every tile's tally: red on program, green on preview, with the status line. */
    fun refreshItemViews() {
        if (!::tiles.isInitialized) return
        for (s in activeShots) { s.renderer = boxSource(s.camera, true); s.overlay = boxSource(s.content, false) }
        val program = mixerPanel.currentLayer
        val preview = previewSource()
        fun tally(source: SurfaceSource2?, row: RowViews) {
            val onAir = source != null && source === program
            val cued = source != null && source === preview
            row.root.background = UiKit.roundedBackground(when {
                onAir -> Color.rgb(150, 20, 30)
                cued -> Color.rgb(20, 110, 50)
                else -> UiKit.bgCard
            }, 8f, this, if (onAir) UiKit.danger else if (cued) UiKit.success else UiKit.bgCard, 2f)
            if (source != null) row.titleView.text = source.getName()
            row.subtitleView.text = when {
                onAir -> localized("LIVE", "లైవ్")
                cued -> localized("PREVIEW", "ప్రివ్యూ")
                source is CameraStream && !source.active -> localized("offline", "ఆఫ్‌లైన్")
                else -> ""
            }
        }
        val phones = collectLayers().filterIsInstance<CameraStream>()
        for ((index, row) in itemViews) tally(phones.firstOrNull { it.textureId == index }, row)
        for ((s, row) in settingsCache) tally(s, row)
        for ((s, row) in bindingMap) tally(s, row)
        for ((s, row) in cache) tally(s, row)
        for ((s, row) in cameraMap) tally(s, row)
        for ((s, row) in sceneRows) tally(s, row)
        // Each camera phone lights its ON AIR / PREVIEW from its tally, sent when it changes or the phone's link is new.
        for (c in phones) {
            val t = JSONObject().put("t", "tally").put("live", c === program).put("preview", c === preview)
            val out = c.outputStream ?: continue
            if (tallySent.put(out, t.toString()) != t.toString()) c.sendJson(t)
        }
        val hint = tiles.findViewWithTag<View>("hint")
        hint?.visibility = if (collectLayers().isEmpty()) View.VISIBLE else View.GONE
        studioRefresh()
        if (::fs.isInitialized) fs.refresh()
    }
    fun refreshUi() = refreshItemViews()
    fun refreshSources() = refreshItemViews()
    fun reloadViews() = refreshItemViews()
    fun refreshLabels() {
        if (::transBtn.isInitialized) transBtn.text = transitionLabel(mixerPanel.transitionType)
        if (::fadeBtn.isInitialized) fadeBtn.text = getFadeLabel()
        applyHallFeel()
    }
    /** Hall feel (prefs hallCam, hallPct): that camera's microphone is asked for and its audio (DirectorHandler 19, currentText)
     *  is mixed under the live sound at hallPct. */
    private fun applyHallFeel() {
        if (!::network.isInitialized) return
        val cam = network.listeners.find { it.active && it.getName() == getCurrentCameraName() }
        lt.inputGain = if (cam == null) 0f else getPrefs().getInt("hallPct", 25) / 100f
        if (cam?.cameraId == currentText) return
        network.listeners.find { it.cameraId == currentText && it.cameraId != liveLabel }?.sendJson(JSONObject().put("t", "audio").put("on", false))
        currentText = cam?.cameraId
        cam?.sendJson(JSONObject().put("t", "audio").put("on", true))
    }
    fun refreshTransition() = refreshLabels()
    fun refreshState() = refreshLabels()
    private fun studioRefresh() { if (::studio.isInitialized) studio.refresh() }

    // ================================================================= switching

    /** A tap on a tile: a source already in preview goes to program, else it goes to preview. */
    fun selectSource(s: SurfaceSource2) {
        // A countdown slide starts counting its minutes when tapped (the page reads the end time through TargetBridge).
        if (s is SlideView && s.meta?.optString("kind") == "countdown" && s.reloadMs < System.currentTimeMillis()) s.reloadMs = System.currentTimeMillis() + s.meta!!.optInt("minutes", 5) * 60_000L
        if (s === previewSource()) mixerPanel.showLayer(s) else mixerPanel.setPreview(s)
        refreshItemViews()
    }
    fun onSourceTap(s: SurfaceSource2) = selectSource(s)
    fun onSceneTap(s: SurfaceSource2) = selectSource(s)
    fun onSceneTapped(s: SurfaceSource2) = selectSource(s)
    fun selectStream(s: CameraStream) = selectSource(s)

    fun selectCamera(scene: SceneConfig) {
        activeScene = scene
        mixerPanel.showLayer(scene)
        refreshItemViews()
    }
    fun selectCamera(stream: CameraStream, shot: Int) {
        if (shot > 0) stream.sendJson(JSONObject().put("t", "shot").put("n", shot).put("ms", getPrefs().getInt("glideMs", 3000)))
        mixerPanel.setPreview(stream)
        refreshItemViews()
    }
    /** Picks by tile position: the index-th source into preview (slot 0 program, 1 preview). */
    fun selectCamera(index: Int, slot: Int) {
        val layers = collectLayers()
        if (index !in layers.indices) return
        if (slot == 0) mixerPanel.showLayer(layers[index]) else mixerPanel.setPreview(layers[index])
        refreshItemViews()
    }

    private fun cutToProgram() {
        val p = mixerPanel.previewLayer ?: return
        activeScene = p
        mixerPanel.handler.post(app.director.ui.GlWorker(mixerPanel, 3))
        refreshItemViews()
    }

    private fun autoTransition() {
        if (mixerPanel.previewLayer == null) return
        mixerPanel.setTargetFps(getPrefs().getInt("fadeMs", 500))
        refreshItemViews()
    }

    /** Keyboard shortcuts (pref "hkOn"): a key taught in the ⌨ dialog (HotkeyCatalog) runs its action once per press; typing in a text field stays typing. */
    override fun dispatchKeyEvent(event: android.view.KeyEvent): Boolean {
        val code = app.director.ui.HotkeyCatalog.encodeKey(event.keyCode, event.metaState)
        val entries = app.director.ui.HotkeyCatalog.entries as List<app.director.ui.LocalizedString>
        val entry = entries.firstOrNull { app.director.ui.HotkeyCatalog.loadBinding(getPrefs(), it) == code }
            ?: entries.firstOrNull { (it.id == "live" || it.id == "rec") && "ctrl+" + app.director.ui.HotkeyCatalog.loadBinding(getPrefs(), it) == code }
        val typing = currentFocus is EditText && !event.isCtrlPressed && !event.isAltPressed
        if (entry == null || typing || !getPrefs().getBoolean("hkOn", true)) return super.dispatchKeyEvent(event)
        if (event.action == android.view.KeyEvent.ACTION_DOWN && event.repeatCount == 0) runHotkey(entry.id, event.isCtrlPressed)
        return true
    }

    /** One HotkeyCatalog action; stopping the live or the recording needs Ctrl held (the ⌨ dialog says so). */
    private fun runHotkey(id: String, ctrl: Boolean) {
        Log.i("FenviRia", "CI: hotkey $id")
        val stopping = (id == "live" && outputs.rtmpSender != null) || (id == "rec" && outputs.recorder != null)
        if (stopping && !ctrl) { toast(localized("Hold Ctrl to stop", "ఆపడానికి Ctrl పట్టుకోండి")); return }
        when (id) {
            "cut" -> cutToProgram()
            "auto" -> autoTransition()
            "cam1", "cam2", "cam3", "cam4" -> selectCamera(id.last() - '1', 1)
            "next" -> app.director.ui.ActionClick.step(this, 1)
            "prev" -> app.director.ui.ActionClick.step(this, -1)
            "lt" -> if (mixerPanel.cornerLogoBitmap != null || mixerPanel.pendingTemplate != null) clearLowerThird() else startLowerThird()
            "clear" -> clearAllGraphics()
            "logo" -> toggleLogo()
            "live" -> if (stopping) app.director.ui.DirectorDialogAction(this, 3).onClick(null, 0) else checkNetworkAndGoLive()
            "rec" -> toggleRecording()
        }
    }

    fun resetPreview() {
        mixerPanel.previewLayer = null
        refreshItemViews()
    }


    fun moveLayer(item: SurfaceSource2, index: Int) {
        val order = ArrayList(mixerPanel.templateList as List<*>)
        order.remove(item.textureId)
        order.add(index.coerceIn(0, order.size), item.textureId)
        mixerPanel.templateList = order
        refreshItemViews()
    }

    /** Next / previous: the next item of the order of service goes on (the CI order steps log what is on); without an order, the next source to preview. */
    fun moveSelection(step: Int) {
        val order = getOrderList()
        if (order.isNotEmpty()) { goToOrderItem((currentIndex + step).coerceIn(0, order.size - 1), 0); return }
        val layers = collectLayers()
        if (layers.isEmpty()) return
        val at = layers.indexOf(mixerPanel.previewLayer)
        val next = ((if (at < 0) 0 else at + step) % layers.size + layers.size) % layers.size
        mixerPanel.setPreview(layers[next])
        refreshItemViews()
    }

    /** Lower third in "auto": the words follow the remote controller page (DirectorTicker loop 1). */
    fun startAutoMode() {
        ltMode = "auto"
        lastScreenKind = ""
        refreshWordsPanel()
    }

    /** The key a camera is saved under for the auto camera ("acSpeaker", "acWide"): a phone's id, else the source name. */
    private fun sourceKey(s: SurfaceSource2): String = (s as? CameraStream)?.cameraId?.takeIf { it.isNotEmpty() } ?: s.getName()

    fun findItemByPref(key: String): SurfaceSource2? {
        val id = getPrefs().getString(key, "") ?: ""
        if (id.isEmpty()) return null
        return collectLayers().firstOrNull { sourceKey(it) == id }
    }

    /** Asks which camera the setting [key] ("acSpeaker" or "acWide") is; with both set the auto-camera menu comes back. */
    fun highlightSetting(key: String) {
        val cams = collectLayers().filter { it is CameraStream || it is LocalCameraSource || it is HdmiCardSource }
        if (cams.isEmpty()) { toast(localized("No camera yet", "ఇంకా కెమెరా లేదు")); return }
        val title = if (key == "acSpeaker") localized("🗣 Camera on the speaker", "🗣 ప్రసంగీకుని కెమెరా") else localized("🎵 Wide camera", "🎵 వైడ్ కెమెరా")
        val picks = ArrayList(cams.map { sourceKey(it) to it.getName() })
        choose(title, cams.map { it.getName() + if (getPrefs().getString(key, "") == sourceKey(it)) "  ✓" else "" }) { app.account.ActionDispatcher(this, key, picks, 6).invoke(it) }
    }
    fun selectAutoCamera(key: String) = highlightSetting(key)
    fun setAutoCamera(on: Boolean) {
        autoCameraOn = on
        autoCut = on
        getPrefs().edit().putBoolean("acOn", on).apply()
    }
    fun setAutoCam(on: Boolean) = setAutoCamera(on)
    fun setAutoCut(on: Boolean) = setAutoCamera(on)

    fun requireTransitionsFeature(showDialog: Boolean): Boolean {
        val ok = getPlan().transitionsPro
        if (!ok && showDialog) toast(localized("✨ Transitions — Professional plan", "✨ ట్రాన్సిషన్లు — Professional ప్లాన్"))
        return ok
    }

    private fun showTransitionMenu() {
        val types = TransitionType.values().toList()
        AlertDialog.Builder(this).setItems(types.map { transitionLabel(it) }.toTypedArray()) { _, i ->
            val t = types[i]
            if (t == TransitionType.FADE || requireTransitionsFeature(true)) {
                mixerPanel.transitionType = t
                getPrefs().edit().putString("transition", t.name).apply()
                refreshLabels()
            }
        }.show()
    }

    fun getFadeLabel(): String = String.format(Locale.US, "%.1f s", getPrefs().getInt("fadeMs", 500) / 1000f)
    /** The hall feel's camera. */
    fun getCurrentCameraName(): String = getPrefs().getString("hallCam", "") ?: ""
    /** The live sound's source: a camera phone's microphone (asked for with "audio"; its type-6 audio fills the capture's ring,
     *  DirectorHandler 19, read while usbName is set) or, with null, the tablet's own. The capture restarts on the new source. */
    fun setActiveCamera(stream: CameraStream?) {
        val before = network.listeners.find { it.cameraId == liveLabel }
        liveLabel = stream?.cameraId
        if (before != null && before !== stream && before.cameraId != currentText) before.sendJson(JSONObject().put("t", "audio").put("on", false))
        stream?.sendJson(JSONObject().put("t", "audio").put("on", true))
        lt.usbName = stream?.getName()
        lt.running = false
        lt.captureThread?.join(1500)
        lt.captureThread = null
        lt.start()
    }
    /** The camera menu's "Use this camera's microphone for the live sound"; again, back to the tablet's. */
    fun toggleSelection(stream: CameraStream) = setActiveCamera(if (liveLabel == stream.cameraId) null else stream)

    // ================================================================= sources

    private fun nextId(): Int = selectedIndex++

    fun addLocalCamera(entry: OutputEntry, select: Boolean) {
        val cam = LocalCameraSource(nextId(), this, entry.url, entry.name, entry.enabled, entry.position, entry.visible)
        activeTasks.add(cam)
        mixerPanel.addSource(cam)
        settingsCache[cam] = addTile(localRow, cam, 6, 6)
        if (select) mixerPanel.setPreview(cam)
        getPrefs().edit().putString("localCams", activeTasks.joinToString(",") { it.cameraId }).apply()
        refreshItemViews()
    }

    fun addWebTile(slide: SlideView) {
        activeSessions.add(slide)
        mixerPanel.addSource(slide)
        sceneRows[slide] = addTile(tiles, slide, 1, 0)
        refreshItemViews()
    }

    fun addVideoTile(feed: VideoFeed) {
        assignedCams.add(feed)
        mixerPanel.addSource(feed)
        cameraMap[feed] = addTile(imgRow, feed, 5, 5)
        if (assignedCams.size == 1 && isInitialized) mainHandler.post(DirectorTicker(this, 4))
        refreshItemViews()
    }

    /** A picture: its bitmap goes to the mixer's texture, its tile to the picture row. */
    fun addThumbnail(picture: SurfaceSource, bitmap: Bitmap) {
        audioBuffers.add(picture)
        mixerPanel.addSource(picture)
        mixerPanel.handler.post(app.director.ui.TextureUploadTask(mixerPanel, picture, bitmap, 0))
        cache[picture] = addTile(imgRow, picture, -1, 4)
        refreshItemViews()
    }

    fun addPictures(uris: List<Uri>) {
        workerPool.execute(app.director.ui.ImportTask(uris, this))
    }

    fun addScene(scene: SceneConfig) {
        activeShots.add(scene)
        mixerPanel.addSource(scene)
        sceneRows[scene] = addTile(tiles, scene, 3, 2)
        loadTexture(scene.background)
        refreshItemViews()
    }

    fun addCamera(camera: PtzCamera) {
        cameras.add(camera)
        startIpCamera(camera)
        saveIpCams()
        refreshItemViews()
    }

    /** An IP camera's picture is a quiet camera source (no control messages) fed by its RTSP loop (AudioTask kind 3). */
    fun startIpCamera(camera: PtzCamera) {
        val stream = CameraStream(network.listeners.size, network.settings)
        stream.quiet = true
        stream.cameraId = camera.id
        stream.cameraName = camera.label
        camera.button = stream
        network.listeners.add(stream)
        network.handler(stream)
        camera.running = true
        camera.worker = Thread(app.audio.AudioTask(3, camera), "gc-ipcam").apply { isDaemon = true; start() }
    }

    /** Removes a web slide, picture or video with its tile. */
    fun removeSlide(s: SurfaceSource2) {
        activeSessions.remove(s)
        audioBuffers.remove(s)
        assignedCams.remove(s)
        dropTile(sceneRows, s)
        dropTile(cache, s)
        dropTile(cameraMap, s)
        mixerPanel.removeSource(s)
        if (s is SlideView) s.release()
        saveWebScenes()
        saveImages()
        saveVideos()
        refreshItemViews()
    }

    fun removeLayout(scene: SceneConfig) {
        activeShots.remove(scene)
        dropTile(sceneRows, scene)
        mixerPanel.removeSource(scene)
        saveTemplates()
        refreshItemViews()
    }

    fun openImagePicker() = pickDocument("image/*", imageRequestCode, true)
    /** The 9:16 studio's 🔳 QR choose (DirectorAction4 11): the picture becomes the QR layout's "img:" key (BackupOrImageTask -> DirectorHandler 0). */
    fun pickLogoImage() = pickDocument("image/*", qrPickRequestCode, false)
    /** Videos from the gallery or from documents; TaskRunner probes and adds them. */
    fun openVideoPicker(gallery: Boolean) {
        if (gallery) {
            try {
                startActivityForResult(Intent(Intent.ACTION_PICK).setType("video/*"), pickerRequestCode)
                return
            } catch (e: Exception) { }
        }
        pickDocument("video/*", pickerRequestCode, true)
    }

    private fun pickDocument(type: String, code: Int, multiple: Boolean) {
        try {
            startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType(type)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple), code)
        } catch (e: Exception) {
            toast(localized("No file picker", "ఫైల్ పికర్ లేదు"))
        }
    }

    /** A USB/HDMI capture card once permission is granted: one source per card. */
    fun openUsbDevice(device: UsbDevice) {
        if (findDeviceByIds(this, device) != null) return
        val card = HdmiCardSource(nextId(), device, this)
        cameraScenes.add(card)
        mixerPanel.addSource(card)
        bindingMap[card] = addTile(localRow, card, 4, 3)
        grantedDevices.add(device.deviceName)
        getPrefs().edit().putString("uvc", cameraScenes.joinToString(",") { it.vendorProductId() }).apply()
        refreshItemViews()
    }

    fun requestUsbPermission(device: UsbDevice, onGranted: Function0<*>) {
        val usb = getSystemService(Context.USB_SERVICE) as UsbManager
        if (usb.hasPermission(device)) { onGranted.invoke(); return }
        val receiver = app.camera.UsbPermissionReceiver(this, usb, device, onGranted, 1)
        registerReceiver(receiver, IntentFilter("$packageName.USB_PERMISSION"))
        usb.requestPermission(device, android.app.PendingIntent.getBroadcast(this, 0, Intent("$packageName.USB_PERMISSION").setPackage(packageName),
            android.app.PendingIntent.FLAG_MUTABLE))
    }

    fun attachSource(source: SurfaceSource2, width: Int, callback: Any?) {
        mixerPanel.addSource(source)
        refreshItemViews()
    }

    fun findPrimaryCamera(): SurfaceSource2? = network.listeners.firstOrNull { it.active } ?: activeTasks.firstOrNull()

    // ================================================================= saving

    fun saveWebScenes() {
        val arr = JSONArray()
        for (s in activeSessions) arr.put(JSONObject().put("name", s.title).put("url", s.url).put("audio", s.enabled).put("meta", s.meta))
        getPrefs().edit().putString("webScenes", arr.toString()).apply()
    }
    fun saveVideos() {
        val arr = JSONArray()
        for (v in assignedCams) arr.put(JSONObject().put("name", v.title).put("uri", v.uri))
        getPrefs().edit().putString("videos", arr.toString()).apply()
    }
    fun saveImages() {
        val arr = JSONArray()
        for (p in audioBuffers) arr.put(JSONObject().put("name", p.name).put("path", p.label).put("w", p.width).put("h", p.height))
        getPrefs().edit().putString("pictures", arr.toString()).apply()
    }
    fun saveTemplates() {
        val arr = JSONArray()
        for (s in activeShots) { arr.put(s.toJson()); loadTexture(s.background) }
        getPrefs().edit().putString("templates", arr.toString()).apply()
    }
    fun saveIpCams() {
        val arr = JSONArray()
        for (c in cameras) arr.put(JSONObject().put("id", c.id).put("label", c.label).put("url", c.url).put("ptzKind", c.ptzKind)
            .put("host", c.host).put("port", c.port).put("user", c.user).put("pass", c.pass))
        getPrefs().edit().putString("ipCams", arr.toString()).apply()
    }
    fun saveLtStyle() { getPrefs().edit().putString("ltStyle", defaultStyle.toJson().toString()).apply() }
    /** The order of service (SceneLabel items) under "order". */
    fun saveOrder() {
        val arr = JSONArray()
        for (o in getOrderList()) arr.put(JSONObject().put("type", o.kind).put("title", o.title).put("detail", o.detail))
        getPrefs().edit().putString("order", arr.toString()).apply()
    }

    fun loadTemplates() {
        val saved = prefArray("templates")
        for (i in 0 until saved.length()) {
            val o = saved.optJSONObject(i) ?: continue
            addScene(SceneConfig(nextId(), o.optString("name"), o.optInt("design", 1), o.optString("cam"), o.optString("content"), o.optString("bg", "auto")))
        }
        // Until "tplSeeded" is set (a fresh Director, or Reset), the six start layouts come: auto boxes, each with its preset background.
        if (!getPrefs().getBoolean("tplSeeded", false)) {
            for ((i, design) in SceneConfig.designIds.withIndex())
                addScene(SceneConfig(nextId(), SlideRenderer.layoutName(design as Int), design, "auto", "auto", SceneConfig.PRESETS[i] as String))
            saveTemplates()
            getPrefs().edit().putBoolean("tplSeeded", true).apply()
        }
    }

    private fun prefArray(key: String): JSONArray = try { JSONArray(getPrefs().getString(key, "[]") ?: "[]") } catch (e: Exception) { JSONArray() }

    /** Brings back the saved sources: layouts, web slides, pictures, videos, tablet cameras, capture cards. */
    private fun loadSources() {
        loadTemplates()
        val web = prefArray("webScenes")
        for (i in 0 until web.length()) {
            val o = web.optJSONObject(i) ?: continue
            addWebTile(SlideView(nextId(), o.optString("name"), o.optString("url"), o.optBoolean("audio"), this, webHost, o.optJSONObject("meta")))
        }
        val pics = prefArray("pictures")
        for (i in 0 until pics.length()) {
            val o = pics.optJSONObject(i) ?: continue
            workerPool.execute(app.account.TaskRunner(SurfaceSource(nextId(), o.optString("name"), o.optString("path"), o.optInt("w"), o.optInt("h")), this, 17))
        }
        val vids = prefArray("videos")
        for (i in 0 until vids.length()) {
            val o = vids.optJSONObject(i) ?: continue
            addVideoTile(VideoFeed(nextId(), o.optString("name"), o.optString("uri"), 1920, 1080, 0L, this))
        }
        val savedCams = (getPrefs().getString("localCams", "") ?: "").split(',').filter { it.isNotEmpty() }
        if (savedCams.isNotEmpty()) {
            for (entry in SlideRenderer.listCameras(this).filterIsInstance<OutputEntry>()) {
                if (entry.url in savedCams) addLocalCamera(entry, false)
            }
        }
        val ipCams = prefArray("ipCams")
        for (i in 0 until ipCams.length()) {
            val o = ipCams.optJSONObject(i) ?: continue
            addCamera(PtzCamera(o.optString("id"), o.optString("label"), o.optString("url"), o.optString("ptzKind", "none"), o.optString("host"), o.optInt("port"), o.optString("user"), o.optString("pass")))
        }
        val savedCards = (getPrefs().getString("uvc", "") ?: "").split(',').filter { it.isNotEmpty() }
        if (savedCards.isNotEmpty()) {
            val usb = getSystemService(Context.USB_SERVICE) as? UsbManager
            for (dev in usb?.deviceList?.values ?: emptyList<UsbDevice>()) {
                if (String.format("%04x:%04x", dev.vendorId, dev.productId) in savedCards) requestUsbPermission(dev) { openUsbDevice(dev) }
            }
        }
    }

    /** The song library, loaded once from songs.json. */
    fun loadSongs(): ArrayList<Song> {
        var songs = cameraItems
        if (songs == null) {
            val f = File(filesDir, "songs.json")
            songs = try { SongParser.parseSongs(if (f.exists()) f.readText() else "[]") as ArrayList<Song> } catch (e: Exception) { ArrayList() }
            cameraItems = songs
        }
        return songs
    }
    fun saveBackup() {
        File(filesDir, "songs.json").writeText(SongParser.songsToJson(loadSongs()))
        backupDirtySince = System.currentTimeMillis()
    }
    fun removeJunkSongs() {
        val songs = loadSongs()
        val n = songs.count { SongParser.isCorrupt(it) }
        if (songs.removeAll { SongParser.isCorrupt(it) }) { saveBackup(); mainHandler.post(app.director.ui.DirectorTask2(this, n, 1)) }
    }
    fun searchSongs(query: String) {
        currentQuery = query
        mode = "song"
        refreshWordsPanel()
    }
    fun selectSong(song: Song) {
        currentSong = song
        songIndex = 0
        refreshWordsPanel()
    }

    fun loadLtItems(): JSONArray = try { JSONArray(getPrefs().getString("ltItems", "[]")) } catch (e: Exception) { JSONArray() }
    fun loadFsLook(): ThemeSettings = SlideRenderer.parseLook(try { JSONObject(getPrefs().getString("fsLook", "{}") ?: "{}") } catch (e: Exception) { null })
    /** The corner logo: the picture in filesDir ("logoFile"), shown while "logoOn", with corner, size and opacity. */
    fun loadLogoSettings() {
        val prefs = getPrefs()
        mixerPanel.captionCorner = prefs.getInt("logoCorner", 1)
        mixerPanel.captionSizePercent = prefs.getInt("logoSize", 12)
        mixerPanel.captionAlpha = prefs.getFloat("logoOpacity", 0.85f)
        val file = prefs.getString("logoFile", "") ?: ""
        val on = prefs.getBoolean("logoOn", false) && file.isNotEmpty()
        backgroundExecutor.execute {
            val bmp = if (on) android.graphics.BitmapFactory.decodeFile(File(filesDir, file).path) else null
            mixerPanel.captionBitmap = bmp
            mixerPanel.showCaption = bmp != null
            mixerPanel.captionDirty = true
        }
    }

    fun getChurchName(): String = getPrefs().getString("churchName", "") ?: ""
    fun getBibleLang(): String = getPrefs().getString("bibleLang", "te") ?: "te"
    /** The country gives the mains Hz of the cameras' anti-flicker: CameraStream.targetHz, sent to each phone as "hz". */
    fun setCountry(code: String, save: Boolean) {
        getPrefs().edit().putString("country", code).apply()
        CameraStream.targetHz = app.audio.CountryUtils.flickerHz(code)
        for (c in network.listeners) if (c.active && !c.quiet) c.sendJson(JSONObject().put("t", "hz").put("v", CameraStream.targetHz))
    }
    /** The country picker: a search box (SearchFilterWatcher) over the countries, the current one first; a tap picks (ItemPickListener). */
    fun showCountryPicker(onClosed: () -> Unit) {
        val shown = Ref.ObjectRef<List<String>>()
        val adapter = android.widget.ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ArrayList())
        val search = EditText(this).apply { hint = "🔍" }
        val list = android.widget.ListView(this).apply { this.adapter = adapter }
        val col = UiKit.createVerticalLayout(this, 1).apply { addView(search); addView(list) }
        val dialog = AlertDialog.Builder(this).setTitle(localized("Country", "దేశం")).setView(col).setNegativeButton(localized("Cancel", "రద్దు"), null).create()
        val watcher = app.director.ui.SearchFilterWatcher(shown, getPrefs().getString("country", null) ?: app.audio.CountryUtils.detectCountry(this),
            Locale.getISOCountries().sortedWith(app.audio.CountryComparator()), adapter)
        search.addTextChangedListener(watcher)
        watcher.afterTextChanged(search.text)
        list.onItemClickListener = app.director.ui.ItemPickListener(shown, dialog, this)
        dialog.setOnDismissListener { onClosed() }
        dialog.show()
    }
    fun currentServiceId(): String {
        var id = getPrefs().getString("serviceId", "") ?: ""
        if (id.isEmpty()) { id = createSessionId(); getPrefs().edit().putString("serviceId", id).apply() }
        return id
    }
    fun findOutputAddress(): String = getPrefs().getString("gcAddress", "") ?: ""
    /** ◀ ▶ on the LAN lyrics controller's output; its answer (song, bible, end, none, err:…) or offline is told by StatusMessenger. */
    fun stepGcScene(step: Int) {
        val say = app.director.ui.StatusMessenger(this, step)
        if (!gc.pageReady) say.invoke("offline") else gc.webView.evaluateJavascript("window.gcStep && window.gcStep($step)", app.director.ui.JsValueCallback(say) as android.webkit.ValueCallback<String>)
    }

    // ================================================================= words (Bible, songs, lower thirds)

    /** Puts a Bible verse on the program: "full" as a slide, else as a lower third (null: the saved choice). */
    fun showVerse(text: PositionedText, target: String?) {
        val lang = getBibleLang()
        val ref = app.director.ui.BibleLookup.formatReference(text, lang)
        val lookup = app.director.ui.BibleLookup.instance
        // The verse in the Bible language as BilingualLine.pick gives it: "te", "en", or "both" (Telugu · English).
        val words = app.director.ui.BilingualLine(0, "", lookup.getVerseText(this, "te", text) ?: "", lookup.getVerseText(this, "en", text) ?: "", 0, 0, 0, 0, ArrayList<Any>()).pick(lang)
        lastVerse = text
        lastScreenKind = "verse"
        lastKey = "verse"
        bookOverride = ref
        activeBibleText = words
        getPrefs().edit().putBoolean("bibleShowing", true).apply()
        val how = target?.takeIf { it.isNotEmpty() } ?: getPrefs().getString("bibleShowAs", "full") ?: "full"
        if (how == "full") showVerse(ref, words, "") else {
            ltMode = "manual"
            manualTitle = words
            manualSubtitle = ref
            startLowerThird()
        }
    }

    private var lastVerse: PositionedText? = null

    /**
     * Words full screen: [text] with [book] under it in the full-screen look, rendered by RenderTask mode 1, which posts
     * DispatchTask 10 (the "📖 Verse" slide of the pictures row, put on the program; [target], if any, is logged).
     * A lower third on air leaves it, as clearLowerThird takes it off.
     */
    fun showVerse(book: String, text: String, target: String) {
        bookOverride = book
        activeBibleText = text
        ltMode = "full"
        takeCardOff()
        val style = defaultStyle.copy()
        boxWords(style, text, book)
        backgroundExecutor.execute(app.director.ui.RenderTask(this, loadFsLook(), style, text, book, target))
        refreshWordsPanel()
    }
    fun showVerseText(book: String, text: String, target: String) = showVerse(book, text, target)
    fun showText(text: PositionedText, target: String?) = showVerse(text, target)
    fun showVerseCard(text: PositionedText, target: String?) = showVerse(text, target)
    fun currentBibleVerse(): PositionedText? = lastVerse
    fun isBibleShowingVerse(): Boolean = lastScreenKind == "verse" && ltMode != "off"
    fun isVerseOnAir(): Boolean = isBibleShowingVerse()
    fun isSongActive(): Boolean = currentSong != null && lastScreenKind == "song"
    fun isSongOnAir(): Boolean = isSongActive() && ltMode != "off"
    /** True when the words now shown go full screen (songShowAs / bibleShowAs = "full"), not as a lower third. */
    fun isCameraPhone(): Boolean = if (lastKey == "song") getPrefs().getString("songShowAs", "lt") == "full" else getPrefs().getString("bibleShowAs", "full") == "full"

    /** Puts one part of a song on the program: "full" as a slide, else as a lower third (null: the saved choice). */
    fun showSongLyric(song: Song, part: Int, target: String?) {
        currentSong = song
        songIndex = part
        currentSongPart = part
        lastScreenKind = "song"
        lastKey = "song"
        val slides = song.slides
        val slide = slides.getOrNull(part) as? app.director.ui.TextPair
        val main = slide?.firstLine ?: ""
        val second = slide?.secondLine ?: ""
        val how = target?.takeIf { it.isNotEmpty() } ?: getPrefs().getString("songShowAs", "lt") ?: "lt"
        manualTitle = main
        manualSubtitle = second
        if (how == "full") showVerse(second, main, "") else {
            ltMode = "manual"
            startLowerThird()
        }
    }

    /** The lower third's card (RenderTask mode 0) and its plain style (bottom left) leave the program. */
    private fun takeCardOff() {
        mixerPanel.cornerLogoBitmap = null
        mixerPanel.cornerLogoDirty = true
        mixerPanel.pendingTemplate = null
        mixerPanel.templateChanged = true
    }
    /**
     * Takes the words off: the lower third, and the full-screen slide back to the program it replaced (DispatchTask 10 kept it in activeScene);
     * with no bookOverride, a full-screen look saved or reset later draws nothing again.
     */
    fun clearLowerThird() {
        ltMode = "off"
        lastScreenKind = ""
        bookOverride = ""
        takeCardOff()
        if (currentSlide != null && mixerPanel.currentLayer === currentSlide) mixerPanel.showLayer(activeScene)
        mixerPanel.lyricBitmap = null
        mixerPanel.lyricDirty = true
        refreshWordsPanel()
    }
    fun clearAllGraphics() {
        clearLowerThird()
        mixerPanel.setTicker(null, null, null)
        verseCards.removeCard()
    }
    fun stopOutput() = clearLowerThird()

    /** Renders the current words with the default style and puts them on the program. */
    fun startLowerThird() {
        val style = defaultStyle.copy()
        val main = manualTitle
        val sub = manualSubtitle
        val kind = lastScreenKind
        boxWords(style, main, sub)
        backgroundExecutor.execute {
            // The kind's design (if any) goes to the mixer as a card (RenderTask mode 0); the plain style bottom left (cornerLogoBitmap).
            app.director.ui.RenderTask(this, style, main, sub, kind, "", 0).run()
            val bmp = if (mixerPanel.pendingTemplate != null) null else try { SlideRenderer.renderLowerThird(this, style, main, sub) } catch (e: Exception) { null }
            mixerPanel.cornerLogoBitmap = bmp
            mixerPanel.cornerLogoDirty = true
        }
        refreshWordsPanel()
    }

    fun startTicker() {
        val text = getPrefs().getString("tickerText", "") ?: ""
        autoCueEnabled = text.isNotEmpty()
        if (text.isEmpty()) { mixerPanel.setTicker(null, null, null); return }
        // Pages of text as bitmaps, the label colour's swatch as background and the label badge (DispatchTask 7).
        backgroundExecutor.execute(app.account.DispatchTask(this, defaultStyle.copy(), text, 7))
    }

    fun buildStatusLine(): Pair<String, String> {
        val now = when (lastScreenKind) {
            "verse" -> currentBibleVerse()?.let { app.director.ui.BibleLookup.formatReference(it, getBibleLang()) } ?: ""
            "song" -> currentSong?.title ?: ""
            else -> manualTitle
        }
        val next = if (currentIndex >= 0) getOrderList().getOrNull(currentIndex + 1)?.label() ?: ""
            else currentSong?.let { localized("next part ", "తర్వాతి భాగం ") + (songIndex + 2) } ?: ""
        return Pair(now, next)
    }
    fun nextLabel(): String = buildStatusLine().second
    fun getActiveSelection(): Pair<String, String>? = if (ltMode == "off") null else Pair(lastScreenKind, if (lastScreenKind == "verse") bookOverride else manualTitle)
    /** The TV's words screen (PresentationController): the words on screen as the full-screen slide, handed to [callback] by RenderTask mode 2. */
    fun lookupVerse(kind: String, key: String, callback: Function1<Any?, Any?>) {
        val verse = kind == "verse"
        backgroundExecutor.execute(app.director.ui.RenderTask(this, loadFsLook(), defaultStyle.copy(), if (verse) activeBibleText else manualTitle, if (verse) key else manualSubtitle, callback))
    }

    /** The words panel under the tiles: current words, search and the order of service. */
    private lateinit var searchInput: EditText
    private lateinit var modeBtn: Button
    private lateinit var wordsList: LinearLayout

    private fun modeLabel() = if (mode == "song") "🎵" else "📖"

    /** The search box: a Bible reference (DirectorActionHandler2 kind 19) or a song search (kind 27). */
    private fun runSearch(q: String) {
        if (q.isEmpty()) return
        if (mode == "song") DirectorActionHandler2(this, 27).invoke(q) else { currentIndex = -1; DirectorActionHandler2(this, 19).invoke(q) }
    }

    /** The words panel: what is on now and next, song results or the parts of the chosen song; hidden while hasSelection. */
    fun refreshWordsPanel() {
        if (!::wordsList.isInitialized) return
        wordsPanel.visibility = if (hasSelection) View.GONE else View.VISIBLE
        modeBtn.text = modeLabel()
        wordsList.removeAllViews()
        val line = buildStatusLine()
        if (line.first.isNotEmpty()) wordsList.addView(UiKit.createTextView(this, line.first, 14f, UiKit.textPrimary, true))
        if (line.second.isNotEmpty()) wordsList.addView(UiKit.createTextView(this, "→ " + line.second, 12f, UiKit.textMuted, false))
        val row = UiKit.createHorizontalLayout(this, 0)
        if (mode == "song" && currentQuery.isNotEmpty()) {
            for (s in SongParser.searchSongs(currentQuery, loadSongs()).take(20)) {
                val song = s as Song
                row.addView(smallButton(song.title ?: "") { selectSong(song) })
            }
        } else {
            val song = currentSong
            if (mode == "song") for ((label, kind) in listOf("＋" to 12, "📂" to 13)) row.addView(smallButton(label) { app.director.ui.DirectorCommand(this, kind).invoke() })
            if (song != null && mode == "song") {
                row.addView(smallButton("✎") { showSongEditor(song) })
                row.addView(smallButton("🎙") { autoLyrics.toggle() })
                val parts = song.slides
                for (i in parts.indices) row.addView(smallButton((if (i == currentSongPart && lastScreenKind == "song") "▶ " else "") + (i + 1)) { currentIndex = -1; showSongLyric(song, i, null) })
            } else if (mode != "song") {
                row.addView(smallButton(languageLabel(getBibleLang())) { currentBibleVerse().let { app.director.ui.LanguageToggleAction(this, getBibleLang(), it != null && isVerseOnAir(), it).invoke() } })
                row.addView(smallButton("🎙") { app.director.ui.DirectorTask5(this, 11).invoke() })
            }
        }
        if (ltMode != "off") for (n in listOf(-1, 1)) row.addView(smallButton(if (n < 0) "◀" else "▶") { if (ltMode == "auto") stepGcScene(n) else app.director.ui.ActionClick.step(this, n) })
        if (ltMode != "off") row.addView(smallButton(localized("Clear", "తీసేయి")) { clearLowerThird() })
        if (row.childCount > 0) {
            val scroll = HorizontalScrollView(this)
            scroll.addView(row)
            wordsList.addView(scroll)
        }
        if (::fs.isInitialized) fs.refresh()
    }
    private var wordsHome: ViewGroup? = null
    private var wordsHomeIndex = 0

    /** Moves the words panel onto the full-screen overlay (bottomFrame); setOverlay(null, …) brings it back. */
    fun attachWordsPanel() {
        val frame = bottomFrame ?: return
        val parent = wordsPanel.parent as? ViewGroup
        if (parent != null && parent !== frame) {
            wordsHome = parent
            wordsHomeIndex = parent.indexOfChild(wordsPanel)
            parent.removeView(wordsPanel)
        }
        if (wordsPanel.parent == null) frame.addView(wordsPanel, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))
        dockCtl = fs
    }
    fun showModePanel(kind: String) { mode = kind; refreshWordsPanel() }

    /**
     * The designed card for words of one kind ("verse", "song", else typed text) in [style]'s design for that kind;
     * null when that kind uses the plain style (RenderTask stores either in the mixer's pendingTemplate).
     */
    fun buildSlide(style: TitleStyle, main: String, sub: String, kind: String, variant: String): app.director.ui.CardData? {
        val design = when (kind) { "verse" -> style.videoDesign; "song" -> style.soundDesign; else -> style.nameDesign } ?: ""
        val theme = app.director.ui.CardRenderer.findTheme(design) ?: return null
        return app.director.ui.CardRenderer.render(this, style, theme, main, sub, variant)
    }

    /** The order of service itself (the list DirectorActionHandler3 and QueueAction edit in place). */
    @Suppress("UNCHECKED_CAST")
    fun getOrderList(): MutableList<app.director.ui.SceneLabel> {
        var list = clientSessions
        if (list == null) {
            list = SlideRenderer.parseItems(getPrefs().getString("order", null))
            clientSessions = list
        }
        return list as MutableList<app.director.ui.SceneLabel>
    }

    /** Goes to one item of the order of service and puts it on: a verse, a song (from [part]), typed words or a camera. */
    fun goToOrderItem(index: Int, part: Int) {
        val item = getOrderList().getOrNull(index) ?: return
        currentIndex = index
        when (item.kind) {
            "verse" -> app.director.ui.BibleLookup.instance.parseReference(this, item.title)?.let { showVerse(it, null) }
                ?: toast(localized("Not found: ", "దొరకలేదు: ") + item.title)
            "song" -> loadSongs().firstOrNull { it.id == item.title }?.let { showSongLyric(it, part, null) }
                ?: toast(localized("Not found: ", "దొరకలేదు: ") + item.title)
            "text" -> notifyWithDefaultKind(this, item.title, item.detail, "text", 0)
            else -> collectLayers().firstOrNull { it.getName() == item.title }?.let { selectSource(it) }
        }
        refreshWordsPanel()
    }

    // ================================================================= outputs

    /** GO LIVE after an upload speed test (once per run); ActionDispatcher kind 8 judges the result, then the RTMP sender connects to the saved address and key. */
    fun checkNetworkAndGoLive() {
        if (ready) {
            if (outputs.rtmpSender != null) return
            val url = getPrefs().getString("url", "") ?: ""
            val key = getPrefs().getString("key", "") ?: ""
            if (url.isEmpty()) { toast(localized("Set the live address in Settings", "సెట్టింగ్స్‌లో లైవ్ అడ్రస్ పెట్టండి")); showSettingsDialog(); return }
            startEncoder()
            val err = outputs.connect(url, key)
            if (err != null) { toast(err); return }
            isLive = true
            startActivityLog()
            if (getPrefs().getBoolean("recWithLive", true) && outputs.recorder == null) toggleRecording()
            if (verticalOn && getPrefs().getBoolean("vLive", false)) start916Live()
            refreshItemViews()
            return
        }
        val cancelled = Ref.BooleanRef()
        val dialog = AlertDialog.Builder(this)
            .setMessage(localized("📶 Checking the upload speed…", "📶 అప్‌లోడ్ స్పీడ్ చూస్తున్నాం…"))
            .setPositiveButton(localized("Go live anyway", "అయినా లైవ్ ప్రారంభించు"), app.account.DialogClickHandler(cancelled, this, 6))
            .setNegativeButton(localized("Cancel", "రద్దు")) { _, _ -> cancelled.element = true }
            .show()
        applyFormatter(app.account.ActionDispatcher(cancelled, dialog, this, 8))
    }

    /** The 9:16 studio's "📡 With GO LIVE": whether GO LIVE starts the 9:16 outputs too (pref "vLive"). */
    fun toggleLive() = getPrefs().edit().putBoolean("vLive", !getPrefs().getBoolean("vLive", false)).apply()

    /** Stops the 9:16 streams; once STOP LIVE has disconnected the main output, the live is over. */
    fun stopLiveStreams() {
        for (p in frameQueue) { p.second.disconnect(); replay.listeners.remove(p.second) }
        frameQueue.clear()
        if (outputs.rtmpSender == null) isLive = false
        finishActivityLogIfIdle()
        refreshItemViews()
    }

    /** The HD copy encoder (pref "hdCopy"): records at full quality while the live stream adapts. */
    @JvmField var hdEncoder: AvcEncoder? = null

    /**
     * REC: with "hdCopy" a separate HD encoder starts and RecorderPoller waits for its format;
     * otherwise the recording takes the live encoder's frames. A recording still starting stops as a running one does.
     */
    fun toggleRecording() {
        if (outputs.recorder != null || hdStarting) {
            hdStarting = false
            outputs.stopRecording()
            stopHdrRecording()
            isoRecord(false)
            finishActivityLogIfIdle()
            refreshItemViews()
            return
        }
        startActivityLog()
        if (getPrefs().getBoolean("hdCopy", false)) {
            outputFormat = null
            try {
                val enc = AvcEncoder(1920, 1080, getPrefs().getInt("fps", 30), 12_000_000, app.director.ui.AudioOutput(this))
                hdEncoder = enc
                mixerPanel.addSurface("hd", enc.inputSurface, 0, -1)
            } catch (e: Exception) {
                toast("⚠ " + e.message)
            }
            hdStarting = true
            mainHandler.post(app.director.ui.RecorderPoller(this, Ref.IntRef(), 1))
        } else {
            prepareLiveRecording()
            val err = outputs.startRecording(null)
            // GO LIVE's recording finds the encoder only just started: RecorderPoller waits for its format and records from it.
            if (err == null) isoRecord(true) else if (!isLive) toast(err) else { outputFormat = null; hdStarting = true; mainHandler.post(app.director.ui.RecorderPoller(this, Ref.IntRef(), 1)) }
        }
        refreshItemViews()
    }
    /** ISO-with-REC (the settings' "Each camera on its own file"): each camera phone records its own file while REC runs. */
    private fun isoRecord(on: Boolean) {
        if (!getPrefs().getBoolean("isoWithRec", false)) return
        val tag = java.text.SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(java.util.Date())
        for (c in network.listeners) if (c.active) c.sendJson(JSONObject().put("t", "iso").put("on", on).put("tag", tag))
    }
    fun stopHdrRecording() {
        val enc = hdEncoder ?: return
        hdEncoder = null
        mixerPanel.addSurface("hd", null, 0, -1)
        enc.release()
    }
    /** Recording from the live encoder needs it running. */
    fun prepareLiveRecording() = startEncoder()
    /** The report of a finished live / recording (its activity log), with a note when it ended badly. */
    fun finishRecording(file: File?, note: String) {
        if (file != null) showReportFile(file, note) else if (note.isNotEmpty()) toast(note)
    }

    /** The activity log records while live or recording (pref "actOn"): lines go to filesDir/activity/act_<time>.csv. */
    private fun startActivityLog() {
        val log = activityLog()
        if (log.hasPending() || !getPrefs().getBoolean("actOn", true)) return
        val dir = File(filesDir, "activity")
        dir.mkdirs()
        val f = File(dir, "act_" + java.text.SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(java.util.Date()) + ".csv")
        log.startedAt = System.currentTimeMillis()
        log.pendingFile = f
        try { File(dir, "running").writeText(f.name); f.writeText("time,sec,battery,plugged,tempC,thermal,kbps,upMbps,queueMs,live,reconnects,dropped,fps,renderMs,cams,event\n") } catch (e: Exception) { }
    }

    /** Once neither live nor recording, the log is closed and its report offered. */
    private fun finishActivityLogIfIdle() {
        if (outputs.rtmpSender != null || outputs.recorder != null) return
        val f = activityLog().stop() ?: return
        mainHandler.post(app.director.ui.DirectorTask3(this, f, 1))
    }

    /** Starts the program encoder with the quality from Settings, once. */
    fun startEncoder() {
        if (bandwidthStats != null) return
        val height = getPrefs().getInt("height", 1080)
        val width = height * 16 / 9
        val fps = getPrefs().getInt("fps", 30)
        val kbps = getPrefs().getInt("kbps", 4500)
        try {
            val enc = AvcEncoder(width, height, fps, kbps * 1000, outputs)
            bandwidthStats = enc
            outputs.width = width; outputs.height = height; outputs.fps = fps; outputs.bitrateKbps = kbps // the stream's metadata, the recording's format
            mixerPanel.addSurface("encoder", enc.inputSurface, 0, -1)
        } catch (e: Exception) {
            toast("⚠ " + e.message)
        }
    }
    fun requiredMbps(): Int = (getPrefs().getInt("kbps", 4500) + 999) / 1000 + 1

    /** 9:16 output wanted (the replay buffer encodes it while on). */
    @JvmField var verticalOn = false

    fun setVerticalEnabled(on: Boolean) {
        verticalOn = on
        mixerPanel.portrait = on
        if (on && replay.encoder == null) {
            // The 9:16 picture (the mixer's "vertical" output) is encoded into the replay buffer, which hands it to the 9:16 destinations.
            val height = getPrefs().getInt("height", 1080)
            try {
                val enc = AvcEncoder(height, height * 16 / 9, getPrefs().getInt("fps", 30), getPrefs().getInt("kbps", 4500) * 1000, replay)
                replay.encoder = enc
                mixerPanel.addSurface("vertical", enc.inputSurface, 4, -1)
            } catch (e: Exception) {
                toast("⚠ " + e.message)
            }
        } else if (!on && replay.encoder != null) {
            mixerPanel.addSurface("vertical", null, 4, -1)
            replay.reset()
        }
        getPrefs().edit().putBoolean("vOn", on).apply()
        studioRefresh()
    }

    /** The 9:16 live destinations from the saved keys: (name, url, key). */
    fun buildStreamTargets(): ArrayList<Triple<String, String, String>> {
        val out = ArrayList<Triple<String, String, String>>()
        val yt = getPrefs().getString("vYtKey", "") ?: ""
        val fb = getPrefs().getString("vFbKey", "") ?: ""
        if (yt.isNotEmpty()) out.add(Triple("YouTube", "rtmp://a.rtmp.youtube.com/live2", yt))
        if (fb.isNotEmpty()) out.add(Triple("Facebook", "rtmps://live-api-s.facebook.com:443/rtmp/", fb))
        if (getPrefs().getBoolean("vIgOn", false)) {
            val ig = getPrefs().getString("vIgUrl", "") ?: ""
            if (ig.isNotEmpty()) out.add(Triple("Instagram", ig, getPrefs().getString("vIgKey", "") ?: ""))
        }
        return out
    }

    fun start916Live() {
        for (t in buildStreamTargets()) {
            if (frameQueue.any { it.first == t.first }) continue
            val sink = EncoderSink(this, DirectorCommand(this, 1)) { line: String -> logLine(line) }
            val err = sink.connect(t.second, t.third)
            if (err == null) { frameQueue.add(Pair(t.first, sink)); replay.listeners.add(sink) } else toast(t.first + ": " + err)
        }
        studioRefresh()
    }
    fun updateTargets() { studioRefresh(); if (::fs.isInitialized) fs.refresh() }

    fun saveLastClip() { workerPool.execute(app.director.ui.SnapshotTask(this, 0L, getPrefs().getInt("vShortSec", 60), 0, 0)) }
    private var highlightCount = 0
    /** Marks a moment; once hlAfter seconds have passed, the 9:16 replay from hlBefore s before it to hlAfter s after it is saved as a short. */
    fun markHighlight() {
        activityLog().append("⭐ " + formatDuration((System.currentTimeMillis() - (outputs.recorder?.startTime ?: System.currentTimeMillis())) / 1000))
        toast("⭐")
        val at = replay.latestKeyframeTime()
        if (!replay.isRecording() || at < 0) return
        val before = getPrefs().getInt("hlBefore", 5)
        val after = getPrefs().getInt("hlAfter", 5)
        val task = app.director.ui.SnapshotTask(this, at, after, before, ++highlightCount)
        mainHandler.postDelayed({ if (isActive) workerPool.execute(task) }, after * 1000L)
    }

    fun buildAlerts(now: Long): List<StreamIssue> {
        val out = ArrayList<StreamIssue>()
        val sender = outputs.rtmpSender
        if (isLive && sender == null) out.add(StreamIssue.LIVE_MISSING)
        if (sender != null && !sender.running && now - sender.lastFrameAt > 5000) out.add(StreamIssue.STREAM_DOWN)
        return out
    }
    /** The notices under the alerts: low battery, heat, a slow upload. */
    fun updateAlerts(now: Long, batteryPercent: Int, thermalStatus: Int, plugged: Int, sender: app.director.ui.RtmpSender?) {
        val notes = ArrayList<String>()
        if (batteryPercent in 0..15 && plugged == 0) notes.add(localized("🔋 Battery low: ", "🔋 బ్యాటరీ తక్కువ: ") + batteryPercent + "%")
        if (thermalStatus >= 3) notes.add(localized("🌡 The tablet is hot", "🌡 టాబ్లెట్ వేడిగా ఉంది"))
        if (sender != null && sender.running && sender.getBufferedMillis() > 3000L) notes.add(localized("📶 The upload is too slow", "📶 అప్‌లోడ్ చాలా నెమ్మది"))
        if (notes != lock.toList()) {
            lock.clear()
            lock.addAll(notes)
        }
    }
    fun buildStatusLabel(): String = status.text.toString()

    private var lastHealthLogAt = 0L

    /** Writes one row of the activity log (while it records) every 10 s: the columns SlideRenderer.summarizeLog reads, the lines logged since as its event. */
    fun onStatusChanged(now: Long, batteryPercent: Int, temperature: Float, thermalStatus: Int, charging: Boolean,
                        sender: app.director.ui.RtmpSender?, recorder: app.director.ui.VideoRecorder?) {
        if (now - lastHealthLogAt < 10_000L) return
        val log = activityLog()
        val f = log.pendingFile ?: return
        lastHealthLogAt = now
        val events = synchronized(log.lines) { log.lines.joinToString(" | ").also { log.lines.clear() } }
        val time = java.text.SimpleDateFormat("HH:mm:ss", Locale.US).format(java.util.Date(now))
        val row = listOf(time, (now - log.startedAt) / 1000, batteryPercent, if (charging) 1 else 0, String.format(Locale.US, "%.1f", temperature), thermalStatus,
            "", "", "", if (sender != null) 1 else 0, "", "", "", "", "", events)
        try { f.appendText(row.joinToString(",") + "\n") } catch (e: Exception) { }
    }
    fun writeServiceLog(service: Timeline) { activityLog().append("📝 " + service.items.size) }

    fun setHdmiMode(mode: String) { getPrefs().edit().putString("hdmiMode", mode).apply(); hdmiEnabled = true; hdmi.enabled = true; hdmi.mode = mode; hdmi.dismissPresentation(); hdmi.showPresentation() }
    fun toggleHdmiOutput() {
        hdmiEnabled = !hdmiEnabled
        hdmi.enabled = hdmiEnabled
        if (hdmiEnabled) hdmi.showPresentation() else hdmi.dismissPresentation()
    }
    fun refreshOutput() = hdmi.refresh()

    fun setGain(gain: Float) {
        lt.gain = gain.coerceIn(0.1f, 8f)
        getPrefs().edit().putFloat("gain", lt.gain).apply()
        if (::fs.isInitialized) fs.refresh()
    }
    fun gainLabel(): String = localized("Mic", "మైక్")
    fun gainValueText(): String = String.format(Locale.US, "%+.0f dB", 20 * Math.log10(lt.gain.toDouble()))
    /** The sound menu's saved settings ("soundMode", "autoLevel", "hum") reach the processor; [save] keeps the mode saved. */
    fun updateSoundMode(save: Boolean) {
        lt.sound.mode = ServiceMode.values().firstOrNull { it.name == getPrefs().getString("soundMode", null) } ?: lt.sound.mode
        lt.sound.limiterEnabled = getPrefs().getBoolean("autoLevel", lt.sound.limiterEnabled)
        lt.sound.filtersEnabled = getPrefs().getBoolean("hum", lt.sound.filtersEnabled)
        if (save) getPrefs().edit().putString("soundMode", lt.sound.mode.name).apply()
    }

    fun startTalking() { cueStore.enabled = true; cueStore.start(this) }
    fun onTalkReleased() { cueStore.enabled = false; cueStore.stop() }
    /** Long-press 🎙: whom the talk reaches, all the cameras or one (DirectorChoiceHandler 0 sets currentSource). */
    fun showTalkTargets() {
        val cams = ArrayList(getCameraSet().listeners)
        UiKit.showChoiceDialog(this, "🎙 " + localized("Talk to", "ఎవరితో మాట్లాడాలి"), listOf(localized("all", "అందరికీ") + (if (currentSource == null) "  ✓" else "")) +
            cams.map { it.getName() + (if (it === currentSource) "  ✓" else "") }, app.director.ui.DirectorChoiceHandler(this, cams, 0))
    }
    /** Cameras in use against the plan's limit: connected phones, tablet cameras and capture cards. */
    fun totalConnections(): Int = network.listeners.count { it.active } + activeTasks.size + cameraScenes.size

    // ================================================================= cameras

    fun sendMessage(camera: CameraStream, text: String) = camera.sendJson(JSONObject().put("t", "msg").put("text", text))
    /** The shot's name (DirectorActionHandler3 1 saves it, cut to 20 characters). */
    fun promptSaveShot(camera: CameraStream, slot: Int) = UiKit.showTextInputDialog(this, localized("Save shot ", "షాట్ సేవ్ ") + slot,
        getShotNames(camera)[(slot - 1).coerceIn(0, 3)], null, app.director.ui.DirectorActionHandler3(camera, slot, this, 1), 24)
    fun isShotAllowed(camera: CameraStream): Boolean =
        getPlan().cameraPro || run { showLockedDialog(localized("🎬 Shot presets", "🎬 షాట్ ప్రీసెట్లు")); false }
    fun warnIfOlderPhone(camera: CameraStream, feature: String, icon: String): Boolean {
        val info = camera.helloInfo
        if (info != null && info.has(feature)) return false
        toast("$icon " + localized("Update the app on this phone", "ఈ ఫోన్‌లో యాప్ అప్‌డేట్ చేయండి"))
        return true
    }
    fun startFollow(camera: CameraStream, mode: Int): Boolean {
        // The phone reads "on"; -1 keeps the AI follow it already has (the person picker opens).
        if (mode >= 0) camera.sendJson(JSONObject().put("t", "follow").put("on", true).put("mode", mode))
        return true
    }
    /** A slot of the shot presets menu: the phone glides to that shot at the set glide speed; a free slot saves the picture there. */
    fun assignCameraSlot(camera: CameraStream, slot: Int) {
        if (getShotNames(camera)[slot - 1].isEmpty()) promptSaveShot(camera, slot)
        else camera.sendJson(JSONObject().put("t", "shot").put("n", slot).put("ms", getPrefs().getInt("glideMs", 3000)))
    }
    fun setFollowEnabled(on: Boolean) { getPrefs().edit().putBoolean("vFollow", on).apply() }
    fun isVideoFollowEnabled(): Boolean = getPrefs().getBoolean("vFollow", true)
    fun toggleVideoFollow() { setFollowEnabled(!isVideoFollowEnabled()); studioRefresh() }
    fun followVideoPosition(now: Long) { lastPresetMs = now }

    // ================================================================= menus and dialogs

    private fun choose(title: String, items: List<String>, onPick: (Int) -> Unit) {
        val d = AlertDialog.Builder(this).setTitle(title).setItems(items.toTypedArray()) { _, i -> onPick(i) }.create()
        openDialog = d
        dialogShowing = true
        d.setOnDismissListener { dialogShowing = false; openDialog = null }
        d.show()
    }

    /** The font pickers: each font's name and a sample in its own typeface (CameraListAdapter). */
    fun showChooser(title: String, items: List<*>, callback: Function1<Any?, Any?>) {
        AlertDialog.Builder(this).setTitle(title).setAdapter(app.director.ui.CameraListAdapter(items, this)) { _, i -> callback.invoke(items[i]) }.show()
    }

    /** The "Add" menu: web link, slide, IP camera, sermon layout, pictures, this tablet's camera / USB capture card, videos. */
    fun showCameraAddMenu() = app.director.ui.DirectorHandler(this, 10).invoke(tiles)
    /** The 📺 TV button's long press (LongPressAction 2): what the TV (HDMI out) shows, TV on / off, the Wi-Fi monitor's help (DirectorActionHandler2 kind 1). */
    fun showSourceMenu() = UiKit.showChoiceDialog(this, "📺 TV", listOf("📺 16:9 Program", localized("📱 9:16 Reels picture", "📱 9:16 రీల్స్ చిత్రం"),
        localized("🖥 Operator multiview", "🖥 ఆపరేటర్ మల్టీవ్యూ"), localized("📖 Words only (hall TV / projector)", "📖 మాటలు మాత్రమే (హాల్ TV / ప్రొజెక్టర్)"),
        localized("📺 TV on / off", "📺 TV ఆన్ / ఆఫ్"), localized("📡 Wi-Fi monitor (second screen)", "📡 Wi-Fi మానిటర్ (రెండో స్క్రీన్)")), DirectorActionHandler2(this, 1))

    fun showAddVideosDialog() = openVideoPicker(true)
    /** A web link slide (Add → Web link, a link slide's Edit). */
    fun setPanelListener(scene: SlideView?) {
        val col = UiKit.createVerticalLayout(this, 1)
        val name = EditText(this).apply { hint = localized("Name", "పేరు"); setText(scene?.title ?: "") }
        val input = EditText(this).apply { hint = "https://"; setText(scene?.url ?: "") }
        // A GLOW CAST output on this tablet (PresetUrlClickListener 3), then its next letter A → J (4).
        val outputs = UiKit.createHorizontalLayout(this, 0).apply { listOf("GLOW CAST output", localized("Next output ▶", "తదుపరి అవుట్‌పుట్ ▶")).forEachIndexed { i, l ->
            addView(Button(this@DirectorActivity).apply { text = l; isAllCaps = false; setOnClickListener(app.director.ui.PresetUrlClickListener(input, 3 + i)) }) } }
        val group = radioGroup(this, listOf(localized("🌐 Full page", "🌐 పూర్తి పేజీ"), localized("🔤 Overlay on the program", "🔤 ప్రోగ్రామ్ పైన ఓవర్‌లే")), if (scene?.enabled == true) 1 else 0)
        for (v in listOf(name, input, outputs, group)) col.addView(v)
        val dialog = AlertDialog.Builder(this).setTitle(localized("Web slide", "వెబ్ స్లైడ్")).setView(ScrollView(this).apply { addView(col) })
            .setPositiveButton("OK", null).setNegativeButton(localized("Cancel", "రద్దు"), null).show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(app.director.ui.DialogClickListener(input, name, group, group.getChildAt(1) as RadioButton, scene, this, dialog))
    }
    /** Adds or edits a slide of our own (countdown, be right back, thank you, text): kind, name, title, subtitle, minutes, theme; ItemSaveListener saves it. */
    fun showWebSceneDialog(scene: SlideView?) {
        val m = scene?.meta
        val kinds = listOf("countdown", "brb", "thanks", "custom")
        val labels = listOf(localized("Starting soon", "త్వరలో ప్రారంభం"), localized("Be right back", "తిరిగి వస్తాం"), localized("Thank you", "ధన్యవాదాలు"), localized("Text", "టెక్స్ట్"))
        val themes = listOf("blue", "purple", "red", "black", "light")
        val kind = radioGroup(this, labels, maxOf(0, kinds.indexOf(m?.optString("kind") ?: "countdown")))
        val theme = radioGroup(this, themes, maxOf(0, themes.indexOf(m?.optString("theme") ?: "blue")))
        val keys = listOf("name", "title", "subtitle", "minutes")
        val hints = listOf(localized("Name", "పేరు"), localized("Title", "శీర్షిక"), localized("Subtitle", "ఉప శీర్షిక"), localized("Minutes", "నిమిషాలు"))
        val f = keys.indices.map { i -> EditText(this).apply { hint = hints[i]; setText(m?.opt(keys[i])?.toString() ?: "") } }
        val auto = CheckBox(this).apply { text = localized("Switch to preview when the countdown ends", "కౌంట్‌డౌన్ ముగిసాక ప్రివ్యూకి మారు"); isChecked = m?.optBoolean("autoSwitch", true) ?: true }
        val col = UiKit.createVerticalLayout(this, 1)
        for (v in listOf(kind) + f + listOf(theme, auto)) col.addView(v)
        val dialog = AlertDialog.Builder(this).setTitle(localized("Slide", "స్లైడ్")).setView(ScrollView(this).apply { addView(col) })
            .setPositiveButton("OK", null).setNegativeButton(localized("Cancel", "రద్దు"), null).show()
        val ids = { g: RadioGroup -> ArrayList((0 until g.childCount).map { g.getChildAt(it).id }) }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(app.director.ui.ItemSaveListener(kinds, ids(kind), kind, f[0], f[1], f[2], this, f[3], themes, ids(theme), theme, auto, scene, dialog, labels))
    }
    /** Adds or edits an IP camera: name, rtsp:// link, PTZ kind and its address, port and login; StreamSaveListener saves it. */
    fun showCameraDialog(camera: PtzCamera?) {
        val col = UiKit.createVerticalLayout(this, 1)
        val name = EditText(this).apply { hint = localized("Name", "పేరు"); setText(camera?.label ?: "") }
        val input = EditText(this)
        input.setText(camera?.url ?: "rtsp://")
        val kinds = listOf("none", "onvif", "visca", "visca-sony")
        val group = radioGroup(this, listOf(localized("No PTZ", "PTZ లేదు"), "ONVIF", "VISCA", "VISCA Sony"), maxOf(0, kinds.indexOf(camera?.ptzKind ?: "none")))
        val ids = ArrayList((0 until group.childCount).map { group.getChildAt(it).id })
        val ip = EditText(this).apply { hint = localized("PTZ address (blank: from the link)", "PTZ అడ్రస్"); setText(camera?.host ?: "") }
        val port = EditText(this).apply { hint = "Port"; setText(if ((camera?.port ?: 0) > 0) camera!!.port.toString() else "") }
        val user = EditText(this).apply { hint = localized("User", "యూజర్"); setText(camera?.user ?: "") }
        val pass = EditText(this).apply { hint = localized("Password", "పాస్‌వర్డ్"); setText(camera?.pass ?: "") }
        for (v in listOf(name, input, group, ip, port, user, pass)) col.addView(v)
        val dialog = AlertDialog.Builder(this).setTitle(localized("IP camera", "IP కెమెరా")).setView(ScrollView(this).apply { addView(col) })
            .setPositiveButton("OK", null).setNegativeButton(localized("Cancel", "రద్దు"), null).show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(app.director.ui.StreamSaveListener(input, kinds, ids, group, camera, this, name, ip, port, user, pass, dialog))
    }
    fun showCameraSettings(camera: CameraStream) = showCameraMenu(camera)
    /** "Use as second picture (PiP / Split)": full screen, this source as picture-in-picture or split beside the program,
     *  the PiP's corner and size, the sermon layouts (CaseLambda 7). */
    fun showCameraMenu(camera: SurfaceSource2) = choose(camera.getName(), listOf(localized("🖥 Full screen", "🖥 ఫుల్ స్క్రీన్"), "PiP", "Split",
        localized("PiP corner", "PiP మూల"), localized("PiP size", "PiP సైజు"), localized("📐 Sermon layouts", "📐 ప్రసంగం లేఅవుట్‌లు"))) {
        app.account.CaseLambda(this, camera, 7).invoke(it)
    }
    /** Follow: off, face follow of the speaker or of everyone (FollowCommand modes 0/1), AI follow of one person or the group (DirectorCallback4: modes 2/3). */
    fun showFollowOptions(camera: CameraStream) {
        // As the tile's menu marks it: starting to follow needs the plan (a following phone can still be changed or stopped).
        if (!getPlan().autoFraming && camera.helloInfo?.optBoolean("follow") != true) return showLockedDialog(localized("👤 Follow the speaker", "👤 మాట్లాడేవారిని ఫాలో"))
        val rows = arrayListOf<Pair<String, () -> Any?>>(localized("Off", "ఆఫ్") to app.account.BackgroundTask(camera, camera.helloInfo, 5),
            localized("👤 Face follow: the speaker", "👤 ముఖం ఫాలో: మాట్లాడేవారు") to app.director.ui.FollowCommand(camera, this, localized("👤 Following the speaker", "👤 మాట్లాడేవారిని ఫాలో చేస్తోంది"), 0),
            localized("👤 Face follow: everyone", "👤 ముఖం ఫాలో: అందరూ") to app.director.ui.FollowCommand(camera, this, localized("👤 Following everyone", "👤 అందరినీ ఫాలో చేస్తోంది"), 1),
            localized("🏃 AI follow: one person", "🏃 AI ఫాలో: ఒక వ్యక్తి") to app.director.ui.DirectorCallback4(this, camera, 0),
            localized("🏃 AI follow: the group", "🏃 AI ఫాలో: గుంపు") to app.director.ui.DirectorCallback4(this, camera, 1))
        choose(localized("Follow", "ఫాలో"), rows.map { it.first }) { app.director.ui.ItemInvoker(rows, 0).invoke(it) }
    }
    /** The phone's own lenses (its status "lenses": id and label each); ActionDispatcher 13 sends the pick and tells the lens or follow hint. */
    fun showLensPicker(camera: CameraStream) {
        if (!getPlan().cameraPro) return showLockedDialog(localized("🔭 Lens", "🔭 లెన్స్"))
        val lenses = camera.helloInfo?.optJSONArray("lenses") ?: JSONArray()
        val options = (0 until lenses.length()).map { lenses.getJSONArray(it).let { l -> l.getString(0) to l.getString(1) } }
        choose(localized("Lens", "లెన్స్"), options.map { it.second }) { app.account.ActionDispatcher(options, camera, this, 13).invoke(it) }
    }

    /** The layout editor: name, design, box 1, box 2 and background (ApplyClickListener each); SessionSaveListener saves it. */
    fun showLayoutEditor(scene: SceneConfig?) {
        val col = UiKit.createVerticalLayout(this, 1)
        val input = EditText(this).apply { hint = localized("Name", "పేరు"); setText(scene?.name ?: "") }
        val group = radioGroup(this, SceneConfig.designIds.map { SlideRenderer.layoutName(it as Int) }, maxOf(0, SceneConfig.designIds.indexOf(scene?.design ?: 1)))
        col.addView(input)
        col.addView(HorizontalScrollView(this).apply { addView(group) })
        val sources = collectLayers().filter { it !is SceneConfig }
        val boxKeys = listOf("auto") + sources.map { sourceKey(it) }
        val boxLabels = listOf(localized("auto", "ఆటో")) + sources.map { it.getName() }
        val refs = listOf(scene?.camera ?: "auto", scene?.content ?: "auto", scene?.background ?: "auto").map { Ref.ObjectRef<Any?>().apply { element = it } }
        for (i in 0..2) {
            val caption = addLabel(col, this, if (i < 2) SlideRenderer.boxLabel(scene?.design ?: 1, i + 1) else localized("Background", "బ్యాక్‌గ్రౌండ్"))
            val b = Button(this).apply { isAllCaps = false; text = if (i < 2) "▣ " + (boxLabels.getOrNull(boxKeys.indexOf(refs[i].element)) ?: refs[i].element) else "🎨 " + SlideRenderer.backgroundLabel(refs[2].element as String) }
            b.setOnClickListener(if (i < 2) app.director.ui.ApplyClickListener(this, caption, boxLabels, refs[i], boxKeys, b, i) else app.account.ButtonClickListener(this, refs[2], b, 1))
            col.addView(b)
        }
        val dialog = AlertDialog.Builder(this).setTitle(localized("Layout", "లేఅవుట్")).setView(ScrollView(this).apply { addView(col) })
            .setPositiveButton("OK", null).setNegativeButton(localized("Cancel", "రద్దు"), null).show()
        val ids = ArrayList((0 until group.childCount).map { group.getChildAt(it).id })
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(app.director.ui.SessionSaveListener(refs[2], input, scene, this, refs[0], refs[1], dialog, ids, group))
    }
    fun showLayoutMenu() = choose(localized("Layouts", "లేఅవుట్లు"), activeShots.map { it.name } + localized("➕ New", "➕ కొత్తది")) {
        if (it < activeShots.size) selectCamera(activeShots[it]) else showLayoutEditor(null)
    }
    fun resetLayout() {
        mixerPanel.layoutMode = "auto"
        getPrefs().edit().remove("vMode").apply()
        studioRefresh()
    }
    fun applyLayout(layout: Int, box: Int) { if (layout in activeShots.indices) selectCamera(activeShots[layout]) }
    /** Box 1 (kind 1, the camera) or box 2 (the content) of a layout: "auto" or a source's key; ChoiceSelector saves it. */
    fun showItemMenu(scene: SceneConfig, kind: Int, after: Function0<*>) {
        val sources = collectLayers().filter { it !is SceneConfig }
        val keys = listOf("auto") + sources.map { sourceKey(it) }
        choose(SlideRenderer.boxLabel(scene.design, kind), listOf(localized("auto", "ఆటో")) + sources.map { it.getName() }) {
            app.director.ui.ChoiceSelector(kind, scene, keys, this, after).invoke(it)
        }
    }
    /** The words on air for a layout's "auto" content box: BoxWordsTask renders them into the words picture (activePicture). */
    private fun boxWords(style: TitleStyle, main: String, sub: String) {
        if (activeShots.none { it.content == "auto" }) return
        val picture = activePicture as? SurfaceSource ?: SurfaceSource(nextId(), localized("auto", "ఆటో"), "", 1920, 1080).also { activePicture = it }
        backgroundExecutor.execute(app.director.ui.BoxWordsTask(this, loadFsLook(), style, main, sub, ++retryCount, picture))
    }
    /** The source a layout box's key names; "auto" is the main camera (box 1) or the words picture (box 2). */
    private fun boxSource(key: String?, camera: Boolean): SurfaceSource2? =
        if (key == "auto") (if (camera) findPrimaryCamera() else activePicture) else collectLayers().firstOrNull { it !is SceneConfig && sourceKey(it) == key }

    /** The design gallery for one kind of words (verse, song, text); null: the kind now on air, else typed text. */
    fun showLowerThirdDesigns(kind: String?) {
        val k = kind ?: lastScreenKind.ifEmpty { "text" }
        showDesignPicker(defaultStyle.copy(), k, app.account.CaseLambda(this, k, 13))
    }
    /** Lists the card designs; the callback gets the chosen design's id ("" = plain style). */
    fun showDesignPicker(style: TitleStyle, lang: String, callback: Function1<Any?, Any?>) {
        val themes = app.director.ui.CardRenderer.themes.sortedWith(app.director.ui.TargetFirstComparator(when (lang) { "verse" -> 0; "song" -> 1; else -> 2 }))
        val labels = listOf(localized("Plain style", "సాదా స్టైల్")) + themes.map { localized(it.subtitle, it.key) }
        choose(localized("✨ Designs", "✨ డిజైన్లు"), labels) { callback.invoke(if (it == 0) "" else themes[it - 1].title) }
    }
    fun showMoreLowerThirdOptions() = choose(localized("More", "మరిన్ని"),
        listOf(localized("Ticker text…", "టిక్కర్ టెక్స్ట్…"), localized("Logo", "లోగో"))) { if (it == 0) editTicker() else showLogoMenu() }

    /** The ticker's text, its label, speed and colour; StyleDialogListener saves them and starts the ticker. */
    private fun editTicker() {
        val col = UiKit.createVerticalLayout(this, 1)
        val input = EditText(this).apply { hint = localized("Ticker text…", "టిక్కర్ టెక్స్ట్…"); setText(getPrefs().getString("tickerText", "")) }
        val label = EditText(this).apply { hint = localized("Label", "లేబుల్"); setText(defaultStyle.labelText) }
        val speed = radioGroup(this, listOf(localized("Fast", "వేగంగా"), localized("Normal", "సాధారణం"), localized("Slow", "నెమ్మదిగా")), defaultStyle.labelSpeed - 1)
        val colors = listOf(Color.BLACK, Color.rgb(8, 18, 37), Color.rgb(40, 16, 68), Color.rgb(90, 12, 20))
        val color = radioGroup(this, listOf(localized("Black", "నలుపు"), localized("Navy", "నేవీ"), localized("Purple", "ఊదా"), localized("Maroon", "మెరూన్")), maxOf(0, colors.indexOf(defaultStyle.labelColor)))
        for (v in listOf(input, label, speed, color)) col.addView(v)
        val ids = { g: RadioGroup -> ArrayList((0 until g.childCount).map { g.getChildAt(it).id }) }
        AlertDialog.Builder(this).setTitle(localized("Ticker", "టిక్కర్")).setView(col)
            .setPositiveButton("OK", app.director.ui.StyleDialogListener(this, input, label, ids(speed), speed, colors, ids(color), color))
            .setNegativeButton(localized("Cancel", "రద్దు"), null).show()
    }
    /** Designs, auto, typed text, more; the saved words; then clear, style and remove (DirectorActionHandler3 kind 2). */
    fun showLowerThirdMenu() {
        val saved = loadLtItems()
        val labels = ArrayList<String>()
        labels.add(localized("✨ Designs", "✨ డిజైన్లు"))
        labels.add(localized("Auto (from the words on screen)", "ఆటో (స్క్రీన్ మీది మాటల నుంచి)") + if (ltMode == "auto") "  ✓" else "")
        labels.add(localized("✏ Type text…", "✏ టెక్స్ట్ టైప్…"))
        labels.add(localized("More…", "మరిన్ని…"))
        for (i in 0 until saved.length()) labels.add(saved.optJSONObject(i)?.optString("main") ?: "")
        labels.add(localized("Clear", "తీసేయి"))
        labels.add(localized("Style…", "స్టైల్…"))
        labels.add(localized("Remove a saved one…", "సేవ్ చేసినది తీసేయి…"))
        val handler = app.director.ui.DirectorActionHandler3(this, 3 + saved.length(), saved, 2)
        choose(localized("Lower third", "లోయర్ థర్డ్"), labels) { handler.invoke(it) }
    }
    /** The logo's picture, corner, size, opacity and removal (DirectorActionHandler2 kind 16). */
    fun showLogoMenu() = choose(localized("Logo", "లోగో"), listOf(localized("Choose picture", "బొమ్మ ఎంచుకో"), localized("Corner", "మూల"),
        localized("Size", "సైజు"), localized("Opacity", "పారదర్శకత"), localized("Remove", "తీసేయి"))) { DirectorActionHandler2(this, 16).invoke(it) }
    fun toggleLogo() {
        val on = !getPrefs().getBoolean("logoOn", false)
        getPrefs().edit().putBoolean("logoOn", on).apply()
        loadLogoSettings()
    }
    /** The 9:16 studio's ⋯ More (DirectorAction4 4) and a long press on 📱 9:16 (LongPressAction 1): ⭐ a highlight (DirectorTask5 25), its window, the short length (DirectorCommand 25). */
    fun showMoreMenu() {
        val rows = arrayListOf<Pair<String, () -> Any?>>(localized("⭐ Highlight", "⭐ హైలైట్") to app.director.ui.DirectorTask5(this, 25),
            localized("⭐ Highlight window", "⭐ హైలైట్ నిడివి") to { showHighlightWindows() }, localized("Short length", "షార్ట్ నిడివి") to DirectorCommand(this, 25))
        UiKit.showChoiceDialog(this, "⋯ " + localized("More", "మరిన్ని"), rows.map { it.first }, app.director.ui.ItemInvoker(rows, 0))
    }
    /** The highlight window (DirectorCallback2 0 saves hlBefore / hlAfter): the seconds a ⭐ highlight keeps before and after its mark, within the 120 s replay. */
    private fun showHighlightWindows() {
        val windows = listOf(5 to 5, 10 to 5, 20 to 10, 30 to 15)
        UiKit.showChoiceDialog(this, localized("⭐ Highlight window", "⭐ హైలైట్ నిడివి"),
            windows.map { (before, after) -> "$before s " + localized("before", "ముందు") + " · $after s " + localized("after", "తర్వాత") }, app.director.ui.DirectorCallback2(this, windows, 0))
    }
    /** The Director's menu: settings and the order of service, then the menu buttons of DirectorMenuClickListener (its action numbers); 🛠 Tools (1) holds the rest. */
    fun showMenu() {
        val buttons = listOf(9 to localized("Sound", "సౌండ్"), 3 to localized("Auto camera", "ఆటో కెమెరా"), 4 to localized("Web scenes", "వెబ్ సీన్స్"),
            1 to localized("🛠 Tools", "🛠 టూల్స్"), 0 to localized("❓ Help", "❓ సహాయం"), -1 to localized("Add a camera", "కెమెరా జోడించు"), 8 to localized("⤡ Exit", "⤡ బయటకు"))
        choose(localized("Menu", "మెను"), listOf(localized("Settings", "సెట్టింగ్స్"), localized("Order of service", "కార్యక్రమ క్రమం")) + buttons.map { it.second }) {
            when (it) { 0 -> showSettingsDialog(); 1 -> showOrderOfService(); else -> app.director.ui.DirectorMenuClickListener(this, buttons[it - 2].first).onClick(null) }
        }
    }
    /** The Menu's 🛠 Tools (DirectorMenuClickListener 1): reports, keyboard shortcuts, the church-account backup (checked first, 6, or at once, 7) and the sound options (10). */
    fun showToolsMenu() {
        val buttons = listOf(2 to localized("Reports", "రిపోర్టులు"), 5 to localized("⌨ Keyboard shortcuts", "⌨ కీబోర్డ్ షార్ట్‌కట్‌లు"),
            6 to localized("☁ Settings backup in the church account", "☁ చర్చి అకౌంట్‌లో సెట్టింగ్స్ బ్యాకప్"), 7 to localized("☁ Back up now", "☁ ఇప్పుడే బ్యాకప్"),
            10 to localized("🎛️ Sound options", "🎛️ సౌండ్ ఆప్షన్స్"))
        choose(localized("🛠 Tools", "🛠 టూల్స్"), buttons.map { it.second }) { app.director.ui.DirectorMenuClickListener(this, buttons[it].first).onClick(null) }
    }
    /** The 📶 Speed buttons (ButtonAction 7, DirectorAction4 3): the upload speed test, its result in DirectorHandler 1's dialog. */
    fun showQuickMenu() = applyFormatter(app.director.ui.DirectorHandler(this, 1))
    fun showQuickSettings() = showSettingsDialog()
    /** The 9:16 studio's AUTO (DirectorAction4 20): the timed transition, as the main AUTO. */
    fun showExtras() = autoTransition()
    /** The 9:16 studio's 👥 Hall (DirectorChoiceHandler 2, "vCam2") and 🗣 Translator (3, "vCamT") buttons: auto, or a camera. */
    fun showSceneMenu() = chooseStudioCamera("👥 " + localized("Hall", "సభ"), 2)
    fun showOutputMenu() = chooseStudioCamera("🗣 " + localized("Translator", "అనువాదకుడు"), 3)
    private fun chooseStudioCamera(title: String, kind: Int) {
        val cams = ArrayList(collectLayers().filter { it is CameraStream || it is LocalCameraSource || it is HdmiCardSource })
        UiKit.showChoiceDialog(this, title, listOf(localized("auto", "ఆటో")) + cams.map { it.getName() }, DirectorChoiceHandler(this, cams, kind))
    }
    fun openSettings() = showSettingsDialog()
    fun openPanel(open: Boolean) { if (open) fs.show() else fs.hide() }
    fun toggleFullScreen() { if (fs.root.visibility == View.VISIBLE) fs.hide() else fs.show() }
    fun setOverlay(view: View?, tag: String?) {
        if (view != null) return
        controlsRow.visibility = View.VISIBLE
        bottomFrame = null
        dockCtl = null
        val home = wordsHome ?: return
        (wordsPanel.parent as? ViewGroup)?.removeView(wordsPanel)
        home.addView(wordsPanel, wordsHomeIndex.coerceIn(0, home.childCount))
    }

    /** The settings dialog: its OK button is SettingsSaveListener (PIN, church, controller address, outputs, quality, live address, audio delay);
     *  the country (mains Hz) is picked at once, a resolution or fps change suggests the kbps (ModeChangeListener), the live address has presets. */
    fun showSettingsDialog() {
        val col = UiKit.createVerticalLayout(this, 1)
        val p = getPrefs()
        fun field(hint: String, value: String?) = EditText(this).apply { this.hint = hint; setText(value ?: ""); col.addView(this) }
        fun check(label: String, on: Boolean) = android.widget.CheckBox(this).apply { text = label; isChecked = on; col.addView(this) }
        fun radios(labels: List<String>) = RadioGroup(this).apply { orientation = LinearLayout.HORIZONTAL; for (l in labels) addView(RadioButton(this@DirectorActivity).apply { text = l; id = View.generateViewId() }); col.addView(this) }
        val pinCheck = check(localized("Camera PIN", "కెమెరా PIN"), p.getBoolean("pinOn", false))
        val pin = field("PIN", p.getString("pin", ""))
        val church = field(localized("Church name", "చర్చి పేరు"), getChurchName())
        val address = field(localized("Lyrics / Bible controller address", "పాటలు / బైబిల్ కంట్రోలర్ అడ్రస్"), findOutputAddress())
        val iso = check(localized("Each camera on its own file", "ప్రతి కెమెరా వేరే ఫైల్‌లో"), p.getBoolean("isoWithRec", false))
        val duck = check(localized("Lower music while talking", "మాట్లాడేటప్పుడు సంగీతం తగ్గించు"), p.getBoolean("duckTalk", true))
        val auto = check(localized("Automatic quality", "ఆటో క్వాలిటీ"), p.getBoolean("autoQuality", true))
        val hd = check(localized("HD copy while live", "లైవ్‌లో HD కాపీ"), p.getBoolean("hdCopy", false))
        val act = check(localized("Activity log", "యాక్టివిటీ లాగ్"), p.getBoolean("actOn", true))
        fun flicker() = app.audio.CountryUtils.describeFlicker(p.getString("country", null) ?: app.audio.CountryUtils.detectCountry(this))
        Button(this).apply { text = flicker(); isAllCaps = false; setOnClickListener { showCountryPicker { text = flicker() } }; col.addView(this) }
        val quality = radios(listOf("720p", "1080p"))
        val q720 = quality.getChildAt(0) as RadioButton
        quality.check(quality.getChildAt(if (p.getInt("height", 1080) == 720) 0 else 1).id)
        val fpsValues = listOf(25, 30, 50, 60)
        val fpsGroup = radios(fpsValues.map { "$it fps" })
        val fpsIds = ArrayList((0 until fpsGroup.childCount).map { fpsGroup.getChildAt(it).id })
        fpsGroup.check(fpsIds[fpsValues.indexOf(p.getInt("fps", 30)).coerceAtLeast(0)])
        val kbps = field("kbps", p.getInt("kbps", 4500).toString())
        val applier = app.director.ui.ResolutionApplier(quality, q720, fpsValues, fpsIds, fpsGroup, kbps,
            Ref.IntRef().apply { element = app.audio.CountryUtils.bitrateFor(p.getInt("height", 1080), p.getInt("fps", 30)) })
        quality.setOnCheckedChangeListener(app.director.ui.ModeChangeListener(applier, 0))
        fpsGroup.setOnCheckedChangeListener(app.director.ui.ModeChangeListener(applier, 1))
        val url = field("rtmp://", p.getString("url", ""))
        col.addView(UiKit.createHorizontalLayout(this, 0).apply { listOf("YouTube", "Facebook", "RTMP").forEachIndexed { i, l ->
            addView(Button(this@DirectorActivity).apply { text = l; isAllCaps = false; setOnClickListener(app.director.ui.PresetUrlClickListener(url, i)) }) } })
        val key = field(localized("Stream key", "స్ట్రీమ్ కీ"), p.getString("key", ""))
        val delay = field(localized("Audio delay (ms)", "ఆడియో ఆలస్యం (ms)"), p.getInt("audioDelay", 0).toString())
        val rec = check(localized("Record with GO LIVE", "GO LIVE తో రికార్డింగ్"), p.getBoolean("recWithLive", true))
        val scroll = ScrollView(this)
        scroll.addView(col)
        AlertDialog.Builder(this).setTitle(localized("Settings", "సెట్టింగ్స్")).setView(scroll)
            .setPositiveButton("OK", app.director.ui.SettingsSaveListener(pin, pinCheck, this, auto, hd, act, church, address, iso, duck,
                quality, q720, fpsValues, fpsIds, fpsGroup, kbps, url, key, delay, rec))
            .setNegativeButton(localized("Cancel", "రద్దు"), null).show()
    }
    fun showLiveKeysDialog() {
        val col = UiKit.createVerticalLayout(this, 1)
        val yt = EditText(this).apply { hint = "YouTube"; setText(getPrefs().getString("vYtKey", "")) }
        val fb = EditText(this).apply { hint = "Facebook"; setText(getPrefs().getString("vFbKey", "")) }
        col.addView(yt); col.addView(fb)
        AlertDialog.Builder(this).setTitle(localized("9:16 live keys", "9:16 లైవ్ కీలు")).setView(col)
            .setPositiveButton("OK") { _, _ ->
                getPrefs().edit().putString("vYtKey", yt.text.toString().trim()).putString("vFbKey", fb.text.toString().trim()).apply()
                studioRefresh()
            }.setNegativeButton(localized("Cancel", "రద్దు"), null).show()
    }
    fun showInstagramKeyDialog(onSaved: Function0<*>) {
        val col = UiKit.createVerticalLayout(this, 1)
        val url = EditText(this).apply { hint = "rtmps://"; setText(getPrefs().getString("vIgUrl", "")) }
        val key = EditText(this).apply { hint = localized("Stream key", "స్ట్రీమ్ కీ"); setText(getPrefs().getString("vIgKey", "")) }
        col.addView(url); col.addView(key)
        AlertDialog.Builder(this).setTitle("Instagram").setView(col)
            .setPositiveButton("OK") { _, _ ->
                getPrefs().edit().putString("vIgUrl", url.text.toString().trim()).putString("vIgKey", key.text.toString().trim()).putBoolean("vIgOn", true).apply()
                onSaved.invoke()
            }.setNeutralButton(localized("Turn off", "ఆపివేయి"), app.account.DialogClickHandler(this, onSaved, 5))
            .setNegativeButton(localized("Cancel", "రద్దు"), null).show()
    }
    /** The countdown's preset minutes, and a time of day (ReminderTimeListener) in the last row (DirectorCallback2 kind 4). */
    fun showStartDelayDialog() = UiKit.showChoiceDialog(this, localized("Start in", "ప్రారంభం"), listOf(5, 10, 15, 30).map { "$it min" } + localized("At a time…", "ఒక సమయానికి…"),
        app.director.ui.DirectorCallback2(this, listOf(5L, 10L, 15L, 30L), 4))
    fun countdownLabel(): String {
        val to = getPrefs().getLong("vCountTo", 0L)
        return if (to == 0L) "--:--" else formatDuration(((to - System.currentTimeMillis()) / 1000).coerceAtLeast(0))
    }
    /** The studio's ↔ No face button (DirectorAction4 16): where the 9:16 picture looks while no face is seen (DirectorHandler 2: -0.7, 0, 0.7 to "vPan"). */
    fun showPositionDialog() = UiKit.showChoiceDialog(this, "↔ " + localized("No face", "ముఖం లేదు"), noFacePans(), app.director.ui.DirectorHandler(this, 2))
    private fun noFacePans() = listOf(localized("left", "ఎడమ"), localized("centre", "మధ్య"), localized("right", "కుడి"))
    /** Auto camera: on/off (both cameras needed), the speaker and wide cameras, the shortest shot, the pause after a hand switch. */
    fun showAutoCameraMenu() = choose(localized("Auto camera", "ఆటో కెమెరా"),
        listOf((if (autoCameraOn) "✓ " else "○ ") + localized("Auto camera on", "ఆటో కెమెరా ఆన్"),
            localized("🗣 Camera on the speaker", "🗣 ప్రసంగీకుని కెమెరా") + " · " + (findItemByPref("acSpeaker")?.getName() ?: "—"),
            localized("🎵 Wide camera", "🎵 వైడ్ కెమెరా") + " · " + (findItemByPref("acWide")?.getName() ?: "—"),
            localized("Shortest shot: ", "కనీస షాట్: ") + getPrefs().getInt("acMinSec", 12) + " s",
            localized("After a switch by hand: ", "చేతితో మార్చిన తర్వాత: ") + getPrefs().getInt("acPauseSec", 20) + " s")) {
        when (it) {
            0 -> app.account.DeferredAction(this, findItemByPref("acSpeaker"), findItemByPref("acWide"), 1).invoke()
            1 -> highlightSetting("acSpeaker")
            2 -> highlightSetting("acWide")
            3 -> DirectorCommand(this, 5).invoke()
            else -> DirectorCommand(this, 6).invoke()
        }
    }
    fun clearHallCamera() { getPrefs().edit().remove("hallCam").apply(); applyHallFeel() }
    /** The sound menu (DirectorChoiceHandler kind 4): the sound source (tablet mic or a camera's), limiter, gate, gate level,
     *  sound mode, auto level, hum filter, headphones, hall feel. */
    fun showSoundOptions() {
        val cams = ArrayList(network.listeners.filter { it.active })
        fun on(b: Boolean) = if (b) "✓ " else "○ "
        val rows = listOf(on(liveLabel == null) + localized("🎙 Tablet mic", "🎙 టాబ్లెట్ మైక్")) +
            cams.map { on(liveLabel == it.cameraId) + "🎥 " + it.getName() } + listOf(
            on(lt.limiter) + localized("Limiter", "లిమిటర్"), on(lt.gate) + localized("Noise gate", "నాయిస్ గేట్"),
            localized("Noise gate level", "నాయిస్ గేట్ స్థాయి") + String.format(Locale.US, " · %.0f dB", lt.thresholdDb),
            localized("🎛️ Sound mode", "🎛️ సౌండ్ మోడ్") + " · " + soundModeLabel(lt.sound.mode, true),
            on(lt.sound.limiterEnabled) + localized("Auto level", "ఆటో లెవెల్"), on(lt.sound.filtersEnabled) + localized("Hum filter", "హమ్ ఫిల్టర్"),
            on(headphones.isPlaying()) + localized("🎧 Headphones", "🎧 హెడ్‌ఫోన్స్"), localized("🙌 Hall feel", "🙌 హాల్ ఫీల్"))
        UiKit.showChoiceDialog(this, localized("Sound", "సౌండ్"), rows, DirectorChoiceHandler(cams, this))
    }
    /** The order of service: tap an item for show / up / down / remove (QueueAction kind 0), add a song, verse, words, camera (DialogAction 0-3), clear it, or stop it (DirectorCommand 18). */
    fun showOrderOfService() {
        val list = getOrderList()
        val labels = list.mapIndexed { i, it -> (if (i == currentIndex) "▶ " else "") + it.label() } + listOf(localized("＋ Song", "＋ పాట"),
            localized("＋ Bible verse", "＋ బైబిల్ వచనం"), localized("＋ Words", "＋ పదాలు"), localized("＋ Camera / scene", "＋ కెమెరా / దృశ్యం"), localized("🗑 Clear", "🗑 తీసేయి"),
            localized("⏹ Stop the order", "⏹ క్రమం ఆపు"))
        choose(localized("📋 Order of service", "📋 కార్యక్రమ క్రమం"), labels) { index ->
            if (index < list.size) app.director.ui.QueueAction(this, index, 0).invoke() else if (index == labels.size - 1) app.director.ui.DirectorCommand(this, 18).invoke()
            else app.director.ui.DialogAction(this, list, index - list.size).invoke()
        }
    }
    /** The review of a finished live / recording: what was on air and when. */
    fun showServiceSummary(service: Timeline?) {
        val s = service ?: cachedService ?: return
        val lines = s.items.map { formatDuration((it.id - s.startMs).coerceAtLeast(0) / 1000) + "  " + (it.te ?: it.key) }
        AlertDialog.Builder(this).setTitle(localized("Service", "కార్యక్రమం")).setMessage(lines.joinToString("\n")).setPositiveButton("OK", null).show()
    }

    /** Shows a layout on the program for [seconds], then runs [after] (the highlight's layout). */
    fun openShot(scene: SceneConfig, seconds: Int, after: Function0<*>) {
        mixerPanel.showLayer(scene)
        refreshItemViews()
        mainHandler.postDelayed({ after.invoke(); Unit }, seconds * 1000L)
    }

    /** Sample words for a style preview: the first song's opening lines, or the typed words. */
    fun sampleText(kind: String): Pair<String, String> = when (kind) {
        "song" -> loadSongs().firstOrNull()?.let { Pair((it.lyricsTe ?: "").lineSequence().firstOrNull() ?: "", it.title ?: "") }
            ?: Pair(manualTitle, manualSubtitle)
        else -> Pair(manualTitle.ifEmpty { getChurchName() }, manualSubtitle)
    }

    /** Adds (song null) or edits a song: number, titles, lyrics and lines per slide, with "Parts: N" as they change (SaveDialogListener); Delete asks first. */
    fun showSongEditor(song: Song?) {
        val col = UiKit.createVerticalLayout(this, 0)
        val (number, title, titleEn, te, en) = listOf(localized("Number", "నంబర్") to song?.number, localized("Title", "పేరు") to song?.title, localized("English title", "ఇంగ్లీష్ పేరు") to song?.titleEn,
            localized("Lyrics", "పాట") to song?.lyricsTe, localized("English lyrics", "ఇంగ్లీష్ పాట") to song?.lyricsEn)
            .map { (hint, text) -> EditText(this).apply { this.hint = hint; setText(text ?: "") }.also { col.addView(it) } }
        val group = radioGroup(this, listOf("1", "2", "3", "4"), (song?.style ?: 2) - 1)
        val ids = ArrayList((0 until group.childCount).map { group.getChildAt(it).id })
        val parts = UiKit.createTextView(this, "", 12f, UiKit.textMuted, false)
        col.addView(UiKit.createTextView(this, localized("Lines per slide", "స్లైడ్‌కు లైన్లు"), 12f, UiKit.textMuted, false))
        for (v in listOf(group, parts)) col.addView(v)
        group.setOnCheckedChangeListener(app.director.ui.RadioRefreshListener(te, en, ids, group, parts))
        for (f in listOf(te, en)) f.addTextChangedListener(app.director.ui.SettingsTextWatcher(te, en, ids, group, parts))
        updatePartCount(te, en, ids, group, parts)
        val b = AlertDialog.Builder(this).setTitle(song?.title ?: localized("New song", "కొత్త పాట")).setView(ScrollView(this).apply { addView(col) })
            .setPositiveButton("OK", app.director.ui.SaveDialogListener(title, te, en, song, this, number, titleEn, ids, group))
            .setNegativeButton(localized("Cancel", "రద్దు"), null)
        if (song != null) b.setNeutralButton(localized("Delete", "తొలగించు"), app.director.ui.ConfirmDeleteListener(this, song, 0))
        b.show()
    }
    /** Reports: the activity monitor on/off, then the activity logs (act_*.csv) and crash reports, newest first (SelectionDialogAction kind 1). */
    fun showReports() {
        val on = getPrefs().getBoolean("actOn", true)
        val files = listOf("activity", "crash").flatMap { File(filesDir, it).listFiles()?.filter { f -> f.name != "running" } ?: emptyList() }.sortedByDescending { it.lastModified() }
        val labels = listOf(if (on) localized("📊 Activity monitor on · tap to turn off", "📊 యాక్టివిటీ మానిటర్ ఆన్ · ఆపడానికి నొక్కండి")
            else localized("📊 Activity monitor off · tap to turn on", "📊 యాక్టివిటీ మానిటర్ ఆఫ్ · ఆన్ చేయడానికి నొక్కండి")) + files.map { it.name }
        UiKit.showChoiceDialog(this, localized("Reports", "రిపోర్టులు"), labels, app.director.ui.SelectionDialogAction(this, on, files))
    }
    /** A report: an activity log (act_*.csv) as its summary (SlideRenderer.summarizeLog), any other file as it is. */
    fun showReportFile(file: File?, note: String) {
        if (file == null) return
        var text = try { file.readText() } catch (e: Exception) { "" }
        if (file.name.endsWith(".csv")) text = try { reportText(SlideRenderer.summarizeLog(ArrayList(text.lines()), note)) } catch (e: Exception) { text }
        AlertDialog.Builder(this).setTitle(file.name).setMessage(if (note.isEmpty()) text else note + "\n\n" + text).setPositiveButton("OK", null).show()
    }
    /** The text of an activity log summary: time, battery, heat, live figures, cameras and the logged events. */
    private fun reportText(s: app.director.ui.LogSummary): String {
        val out = ArrayList<String>()
        out.add(String.format(Locale.US, "🕒 %s – %s · %.0f min", s.firstTime ?: "-", s.lastTime ?: "-", s.minutes))
        if (s.batteryStart >= 0) out.add(String.format(Locale.US, "🔋 %d%% → %d%%", s.batteryStart, s.batteryEnd) + (if (s.charged) localized(" · charging", " · ఛార్జింగ్") else "") +
            (if (s.drainPerHour > 0) String.format(Locale.US, localized(" · %.0f%% an hour", " · గంటకు %.0f%%"), s.drainPerHour) else ""))
        if (s.maxTempC > 0) out.add(String.format(Locale.US, "🌡 %.1f°C max · %.1f°C avg", s.maxTempC, s.avgTempC) + (if (s.hotSamples > 0) localized(" · hot ×", " · వేడి ×") + s.hotSamples else ""))
        if (s.liveMinutes > 0) out.add(String.format(Locale.US, localized("📡 live %.0f min · average %.0f (lowest %.0f) · range %d–%d · queue spikes %d", "📡 లైవ్ %.0f ని · సగటు %.0f (కనిష్ఠం %.0f) · పరిధి %d–%d · క్యూ ఆలస్యాలు %d"),
            s.liveMinutes, s.liveAverage, s.liveMinimum, s.liveLow, s.liveHigh, s.queueSpikes))
        if (s.reconnects > 0) out.add(localized("🔁 reconnects ", "🔁 మళ్ళీ కనెక్ట్ ") + s.reconnects)
        if (s.maxRenderMs > 0) out.add(String.format(Locale.US, localized("⏱ slowest frame %.0f ms", "⏱ నెమ్మదైన ఫ్రేమ్ %.0f ms"), s.maxRenderMs))
        for ((name, c) in s.cameras as Map<*, *>) (c as app.director.ui.CameraStats).let { out.add(String.format(Locale.US, "🎥 %s: %d → %d · %.1f", name, it.firstCount, it.lastCount, it.peak)) }
        out.addAll(s.events as List<String>)
        return out.joinToString("\n")
    }
    fun showCameraLinkSetup() = toast(localized("PIN ", "PIN ") + (network.pin ?: "—"))
    fun getCameraLink(): DirectorNetwork = network
    fun getCamImport(): DirectorActivity = this
    fun importSceneFile(dir: File, menu: Any?) { loadTemplates(); refreshItemViews() }

    /** Runs [action] with the chosen background key of the mixer's backgrounds (a layout's, the 9:16 fallback's), or "🖼 My picture" picked (ActionDispatcher 10). */
    fun runAction(action: Function1<Any?, Any?>) {
        val keys = ArrayList(SceneConfig.PRESETS.map { it.toString() })
        choose(localized("Background", "బ్యాక్‌గ్రౌండ్"), keys.map { SlideRenderer.backgroundLabel(it) } + SlideRenderer.backgroundLabel("img:")) { app.account.ActionDispatcher(keys, action, this, 10).invoke(it) }
    }
    fun runChecked(action: Function1<Any?, Any?>) { if (getPlan().vertical) runAction(action) else toast(localized("Professional plan", "Professional ప్లాన్")) }
    /** The layout editor's background (ButtonClickListener 1 -> CaseLambda 9). */
    fun requestValue(callback: Function1<Any?, Any?>) = runAction(callback)
    /** Runs the upload speed test on its own thread; [onResult] gets the Mbit/s, or null on failure. */
    fun applyFormatter(onResult: Function1<Any?, Any?>) {
        Thread(app.account.TaskRunner(this, onResult, 13), "gc-speed").start()
    }
    fun applySelectedTarget() { (selectedTarget as? PositionedText)?.let { showVerse(it, null) } }
    fun applyTally() = refreshItemViews()
    fun setLocked(locked: Boolean) { tiles.isEnabled = !locked }
    fun updateSceneLabels(status: String, device: String) { statusText = status; deviceName = device; refreshLabels() }
    fun scheduleFeed(feed: VideoFeed, fps: Int, supplier: Function0<*>) { workerPool.execute { supplier.invoke() } }
    /** The Mbps the speed test's result is measured against (DirectorHandler 1). */
    fun computeSlotCount(): Int = requiredMbps()

    // ================================================================= 9:16 studio and auto camera

    fun setVideoMode(mode: String) { mixerPanel.layoutMode = mode; getPrefs().edit().putString("vMode", mode).apply(); studioRefresh() }
    fun getScene(): ControlPanel2 = mixerPanel
    fun activeCameraLayer(): SurfaceSource2? = mixerPanel.currentLayer as? CameraStream ?: findPrimaryCamera()
    fun pickDuoLayer(): SurfaceSource2? = getHallCamera() ?: collectLayers().firstOrNull { it is CameraStream && it !== mixerPanel.currentLayer }
    fun pickCameraScene(): SurfaceSource2? = getTranslatorCamera() ?: findItemByPref("acWide") ?: findPrimaryCamera()
    fun getVerticalSource(): SurfaceSource2? = activeCameraLayer()
    /** The studio's chosen hall and translator cameras, saved by name; null is auto. */
    fun getHallCamera(): SurfaceSource2? = findItemByName("vCam2")
    fun getTranslatorCamera(): SurfaceSource2? = findItemByName("vCamT")
    private fun findItemByName(key: String): SurfaceSource2? = getPrefs().getString(key, "").let { n -> collectLayers().firstOrNull { !n.isNullOrEmpty() && it.getName() == n } }
    fun describeNoFacePan(): String = noFacePans()[(Math.round(mixerPanel.dragOffset / 0.7f) + 1).coerceIn(0, 2)]
    fun refreshBackground() { mixerPanel.autoBackground = ""; loadTexture(mixerPanel.fallbackBackground); studioRefresh() }
    fun refreshOverlay() { loadTexture(mixerPanel.qrKey); studioRefresh() }
    /** A key the mixer draws ("gen:" or "img:") into its textures once: CiCommand 14 on the worker pool (17/18 drop a failed key to be tried again). */
    fun loadTexture(key: String) { if ((key.startsWith("gen:") || key.startsWith("img:")) && grantedDevices.add(key)) workerPool.execute(app.director.ui.CiCommand(this, key, 14)) }
    fun refreshSlide() = refreshItemViews()
    fun createDualCamPIP() { mixerPanel.layoutMode = "duo"; studioRefresh() }
    fun startExport(scene: SurfaceSource2) { dirty = false; mixerPanel.handler.post { mixerPanel.renderFrame() } }

    // ================================================================= backup

    /** A backup to the church account; the result is told to the operator (CiCommand 19) or, for an automatic one, only noted (CiCommand 20). */
    fun startBackup(manual: Boolean) { app.director.ui.BackupUtil.startBackup(applicationContext, getPrefs(), if (manual) app.director.ui.DirectorHandler(this, 3) else DirectorActionHandler2(this, 29)) }
    /** Backs up at most once an hour after a change, when the operator has not turned it off. */
    fun maybeAutoBackup(force: Boolean) {
        if (backupDisabled || isLive) return
        val since = backupDirtySince
        if (since == 0L) return
        if (force || System.currentTimeMillis() - since > 3_600_000L) {
            backupDirtySince = 0L
            startBackup(false)
        }
    }

    // ================================================================= test extras

    /**
     * Automation: the extra "ci" holds CiCommand steps, one per line as "mode:argument" (mode 0
     * verse, 1 order of service, 2 transition, 3 and 10 lower third, 4 song, 5 heard words, 6
     * HDMI mode, 7 key, 8 overlay URL, 9 scene URL, 11 ticker, 12 video file, 13 controller
     * page, 14 background, 15 songs file), and a line that is only a number is a DirectorTask step
     * (0 next, 5 speed test, 24 multiview monitor...), run 1.5 s apart once the screen is up. The extra
     * "testVideo" adds that file of the app's external files as if it were picked
     * (DirectorAction2's picker stand-in).
     */
    private fun handleTestExtras(intent: Intent?) {
        val i = intent ?: return
        var delay = 1500L
        for (line in (i.getStringExtra("ci") ?: "").split('\n')) {
            val step = line.trim().toIntOrNull()
            if (step != null) { mainHandler.postDelayed(app.director.ui.DirectorTask(this, step), delay); delay += 1500L; continue }
            val mode = line.substringBefore(':', "").trim().toIntOrNull() ?: continue
            if (mode !in 0..15) continue
            mainHandler.postDelayed(app.director.ui.CiCommand(this, line.substringAfter(':'), mode), delay)
            delay += 1500L
        }
        if (i.hasExtra("testVideo")) mainHandler.postDelayed(app.director.ui.DirectorAction2(this, 10), delay)
    }
}

/** The talkback button: while held, the Director's mic goes to the phones (DirectorHandler's packet mode). */
class Talkback {
    @JvmField @Volatile var enabled = false
    private var mic: app.director.ui.TalkMicStarter? = null

    fun start(activity: DirectorActivity) {
        val m = mic ?: app.director.ui.TalkMicStarter(app.director.ui.DirectorHandler(activity, 20)).also { mic = it }
        m.start()
    }

    fun stop() { mic?.started = false }
}

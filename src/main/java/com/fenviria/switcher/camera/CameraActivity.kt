/*
 * Runs the camera side of a Director link: it builds an overlay UI over a TextureView preview,
 * sets up a CameraController from the private "app" preferences, and keeps a SwitcherLink whose
 * LinkListener callbacks are re-posted to the main-thread handler or the engine's cameraHandler.
 * Commands arriving as JSON in onMessage either go straight to the camera thread or to main-thread
 * tasks, and many are also written back to preferences so onCreate can restore them next launch.
 * Bitrate adapts to link congestion, a second link can publish a wide feed, and a blank cover can
 * hide the preview while streaming continues. onCreate must fill the lateinit fields before any
 * other method runs; onDestroy stops timers, recording, audio, links, tracker and engine in that
 * order.
 */
package com.fenviria.switcher.camera

import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.graphics.drawable.GradientDrawable
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.usb.UsbManager
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.InputType
import android.util.Log
import android.util.Size
import android.view.Gravity
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import app.camera.CameraAction
import app.camera.CameraCallback
import app.camera.ActivityTask
import app.camera.ButtonTouchListener
import app.camera.CameraController
import app.camera.CameraSurfaceListener
import app.camera.CameraTask
import app.camera.CameraTask2
import app.camera.CameraTouchListener
import app.camera.DeferredStateTask
import app.camera.EngineSettingTask
import app.camera.EngineTask
import app.camera.ExposureTask
import app.camera.JsonCommandTask
import app.camera.SwitcherLink
import app.camera.LinkListener
import app.camera.MeteringTask
import app.camera.ViewUpdateTask
import app.camera.PeriodicTask
import app.camera.RecorderCallbacks
import app.camera.StatusRunnable
import app.camera.UsbPermissionReceiver
import app.camera.ValueTask
import app.camera.ViewClickHandler
import app.camera.ZoomTask
import com.fenviria.switcher.GcService
import app.audio.H264Codec
import java.util.UUID
import app.director.ui.AudioCapture
import app.director.ui.DismissHandler
import app.director.ui.TalkAudioPlayer
import app.director.ui.TalkMicStarter
import app.director.ui.UsbVideoHelper
import app.director.ui.VideoRecorder
import org.json.JSONObject
import app.account.AspectRatioFrameLayout
import app.account.DialogClickHandler
import app.account.DispatchTask
import app.account.TaskRunner
import app.account.UiKit
import app.account.BackgroundTask
import app.account.localized
import app.account.startGcService
import app.account.useTelugu

/** The camera screen: runs the camera engine, streams to the Director over the link and obeys its commands. */
class CameraActivity : Activity(), LinkListener {
    @JvmField var lastAudioCheck = 0L
    @JvmField var heartbeatAt = 0L
    /**
     * Set by showPinDialog so only one PIN dialog is open at a time; while true, further calls
     * return at once, and showPinDialog never clears it itself.
     */
    @JvmField var pinDialogShowing = false

    /** Second link that publishes the wide feed as its own camera; null unless wide Shot 2 is active. */
    @JvmField var wideStreamer: SwitcherLink? = null
    lateinit var directorTalkingView: TextView

    /** Codec config of the live encoder, needed before a recording can start. */
    @Volatile @JvmField var codecConfig: ByteArray? = null
    /**
     * Non-null only while a recording runs. startRecording refuses to start when it is set,
     * stopRecording clears it before finishing the old instance, and updateAudioCapture keeps the
     * microphone on while it is set. Volatile so writes are seen by other threads.
     */
    @Volatile @JvmField var recorder: VideoRecorder? = null
    @Volatile @JvmField var videoFormat: MediaFormat? = null
    /**
     * Set by startRecording to elapsedRealtimeNanos minus nanoTime in microseconds, or 0 when the
     * engine does not stamp frames with the realtime clock.
     */
    @Volatile @JvmField var clockOffsetUs = 0L
    /**
     * Together with recorder, decides in updateAudioCapture whether the microphone must run.
     */
    @Volatile @JvmField var talking = false

    /** Microphone capture; only runs while recording or talking. */
    @JvmField var audioCapture: AudioCapture? = null
    /**
     * Makes openCamera ask for USB permission at most once per activity instance; later calls fall
     * back to the built-in camera without asking again.
     */
    @JvmField var usbPermissionAsked = false
    @JvmField var lastRetryTime = 0L
    /**
     * Guard for startAi, set before the loader thread starts so a second call cannot start another
     * one.
     */
    @Volatile @JvmField var aiStarting = false
    lateinit var engine: CameraController
    lateinit var client: SwitcherLink
    lateinit var texture: TextureView
    lateinit var tally: View
    lateinit var onAir: TextView
    lateinit var previewLabel: TextView
    lateinit var stats: TextView
    lateinit var bannerLabel: TextView
    /**
     * The preview surface handed to openCamera by setResolution and setWide; it may still be null.
     */
    @JvmField var surfaceTexture: SurfaceTexture? = null
    /**
     * Tally state: live takes precedence over previewing in updateTally and fillSaver, so a camera
     * that is both shows the on-air colour.
     */
    @JvmField var live = false
    @JvmField var previewing = false
    @JvmField var lastFrameTime = 0L
    @JvmField var lastTouchTime = 0L
    @JvmField var lastSleepTime = 0L
    @JvmField var restarting = false
    /**
     * True while the blank cover hides the preview; sleep and wake use it to make repeated calls
     * do nothing.
     */
    @JvmField var sleeping = false
    lateinit var saver: FrameLayout
    lateinit var saverText: TextView
    lateinit var saverDot: View
    @JvmField val handler = Handler(Looper.getMainLooper())
    /**
     * Last list from showDirectors; stored only, with no UI refresh.
     */
    @JvmField var peers: List<*> = emptyList<Any>()
    /**
     * Base bitrate from bitrateFor for the current height and frame rate; setSearching never
     * raises the engine bitrate above this times maxBitrateScale.
     */
    @JvmField var bitrate: Int = 6_000_000

    /**
     * Lazy so getSharedPreferences runs only once the activity has a context. It opens the same
     * private "app" file that onCreate also reads directly.
     */
    @get:JvmName("prefs") val prefs: SharedPreferences by lazy { getSharedPreferences("app", Context.MODE_PRIVATE) }

    @JvmField var backCamera = true
    @JvmField var coolMode = true
    @JvmField var lastInteraction = System.currentTimeMillis()
    /**
     * Multiplier on bitrate for the upper bound in setSearching; 1.0 lets the link recover exactly
     * to the base bitrate.
     */
    @JvmField var maxBitrateScale = 1.0f
    /**
     * Persisted random UUID set in onCreate; the wide link reuses it as "<id>-w" and in "wideOf".
     */
    @JvmField var deviceId = ""
    @JvmField val talkPlayer = TalkAudioPlayer()
    @JvmField val talkMic = TalkMicStarter(CameraCallback(this, 5))
    @JvmField val audioBuffer = ByteArray(2048)
    /**
     * heartbeatTick and linkCheck are both posted one second after onCreate and removed first
     * thing in onDestroy.
     */
    @JvmField val heartbeatTick = PeriodicTask(this, 1)
    @JvmField val tick = CameraTask2(this, 7)
    @JvmField val linkCheck = PeriodicTask(this, 0)
    /**
     * Listener handed to each wide SwitcherLink built by updateWideStream.
     */
    @JvmField val wideListener = RecorderCallbacks(this)

    /** Describes the current network: ethernet, or WiFi with signal, band and link speed. */
    fun networkInfo(): Map<String, Any> = try {
        val manager = getSystemService(ConnectivityManager::class.java)!!
        val caps = manager.allNetworks.mapNotNull { manager.getNetworkCapabilities(it) }
        when {
            // Ethernet is checked first over all networks, so a device with both ethernet and WiFi
            // reports "eth" and no WiFi details.
            caps.any { it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) } -> mapOf("net" to "eth")
            caps.any { it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) } -> {
                val info = (applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo
                // WiFi frequency in MHz, bucketed into a band: 5180 gives 5.0, 2437 gives 2.4,
                // 6115 gives 6.0, and a missing or zero frequency gives 0.0.
                val frequency = info?.frequency ?: 0
                mapOf(
                    "net" to "wifi",
                    "rssi" to (info?.rssi ?: -127),
                    "ghz" to (if (frequency >= 5925) 6.0 else if (frequency >= 4900) 5.0 else if (frequency > 0) 2.4 else 0.0),
                    "link" to (info?.linkSpeed ?: 0)
                )
            }
            else -> mapOf("net" to "")
        }
    } catch (e: Exception) {
        // Any failure, such as a missing service or a thrown exception, yields an empty map, so
        // callers then find no "net" key at all.
        emptyMap()
    }

    /**
     * Reads the JSON saved under "shot<index>", for example "shot2"; returns null both when the
     * key is absent and when the stored text does not parse.
     */
    fun savedShot(index: Int): JSONObject? {
        val raw = prefs.getString("shot$index", null) ?: return null
        return try { JSONObject(raw) } catch (e: Exception) { null }
    }

    /** Blank the screen (the camera keeps streaming) and dim the backlight. */
    fun sleep() {
        // The early return stops a repeated call from re-posting the engine setting and
        // re-applying the brightness.
        if (sleeping) return
        sleeping = true
        saver.visibility = View.VISIBLE
        texture.visibility = View.INVISIBLE
        // Engine setting 0 is switched off on the camera thread; wake posts the same setting with
        // true.
        engine.cameraHandler.post(EngineSettingTask(0, engine, false))
        // Dims only this window's backlight; wake restores -1, which hands brightness back to the
        // system setting.
        window.attributes = window.attributes.apply { screenBrightness = 0.01f }
        // Must come after sleeping is set, because fillSaver returns at once while sleeping is
        // false.
        fillSaver()
    }

    /** Opens a UVC camera when enabled and permitted, otherwise the phone's own camera. */
    fun openCamera(texture: SurfaceTexture?) {
        if (prefs.getBoolean("useUvc", false)) {
            // Only the first USB camera found is considered.
            val device = UsbVideoHelper.findUsbCameras(this).firstOrNull()
            val usb = getSystemService(Context.USB_SERVICE) as UsbManager
            // With permission already granted, the USB camera is opened on the camera thread and
            // the built-in camera is skipped.
            if (device != null && usb.hasPermission(device)) {
                engine.cameraHandler.post(DispatchTask(engine, device, texture, 3))
                return
            }
            // A USB camera without permission: the request is sent once, and control falls through
            // to open the built-in camera in the meantime.
            if (device != null) {
                val onGranted = BackgroundTask(this, device, 1)
                if (!usbPermissionAsked) {
                    usbPermissionAsked = true
                    val manager = getSystemService(Context.USB_SERVICE) as UsbManager
                    // The action is prefixed with the package name and used for both the filter
                    // and the broadcast, so this receiver matches only this request.
                    val action = "$packageName.USB_PERMISSION_CAM"
                    val receiver = UsbPermissionReceiver(this, manager, device, onGranted, 0)
                    val filter = IntentFilter(action)
                    // Android 13 and later take an explicit export flag; not-exported keeps the
                    // receiver to broadcasts from this app.
                    if (Build.VERSION.SDK_INT >= 33) {
                        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
                    } else {
                        registerReceiver(receiver, filter)
                    }
                    // From API 31 a PendingIntent must declare its mutability, and it must be
                    // mutable so the system can add the device and grant result to the broadcast.
                    val flags = if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0
                    manager.requestPermission(device,
                        PendingIntent.getBroadcast(this, 1, Intent(action).setPackage(packageName), flags))
                }
            }
        }
        // Reached when UVC is off, no USB camera is found, or permission is missing; it opens the
        // built-in camera facing backCamera.
        engine.cameraHandler.post(ViewUpdateTask(engine, texture, backCamera, 0))
    }

    fun startRecording(name: String) {
        // Only one recording at a time.
        if (recorder != null) return
        updateAudioCapture()
        val config = codecConfig
        // The codec config is null until the live encoder has produced one, so recording cannot
        // start yet; the user sees a toast instead.
        if (config == null) {
            Toast.makeText(this,
                localized("Camera not ready yet",
                    "\u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e \u0c07\u0c02\u0c15\u0c3e \u0c38\u0c3f\u0c26\u0c4d\u0c27\u0c02 \u0c15\u0c3e\u0c32\u0c47\u0c26\u0c41"),
                Toast.LENGTH_SHORT).show()
            return
        }
        // If no config can be extracted, the method returns silently.
        val sps = H264Codec.extractConfig(config, 0, config.size) ?: return
        // Offset between the realtime clock and nanoTime, when the camera stamps frames with realtime.
        clockOffsetUs = if (engine.realtimeTimestamps) (SystemClock.elapsedRealtimeNanos() - System.nanoTime()) / 1000 else 0L
        // The actual start runs 700 ms later on the main handler, with the file name and the
        // extracted config.
        handler.postDelayed(DispatchTask(this, name, sps, 2), 700L)
    }

    fun stopRecording() {
        // Does nothing when not recording.
        val current = recorder ?: return
        // Cleared before the old recorder is finished, so startRecording and updateAudioCapture
        // see "not recording" at once; the finishing work runs on a new thread off the main
        // thread.
        recorder = null
        Thread(TaskRunner(current, this, 3)).start()
    }

    /** Rotation the stream needs: 180 when the device is held upside down relative to the sensor. */
    fun streamTurn(): Int {
        // A UVC camera needs no turn.
        if (engine.usingUvc) return 0
        val sensor = engine.sensorOrientation
        val screen = screenRotation()
        // The back camera subtracts the screen rotation and the front camera adds it; the +360
        // keeps the back case non-negative. Examples: back with sensor 90 and screen 270 gives
        // (90-270+360)%360 = 180, so 180; back with sensor 90 and screen 90 gives 0; front with
        // sensor 270 and screen 270 gives 540%360 = 180.
        return if ((if (engine.useBackCamera) sensor - screen + 360 else sensor + screen) % 360 == 180) 180 else 0
    }

    /** Starts the microphone while recording or talking, and stops it otherwise. */
    fun updateAudioCapture() {
        val needed = recorder != null || talking
        // A capture is created only when none exists, so repeated calls while recording do not
        // start a second microphone.
        if (needed && audioCapture == null) {
            val capture = AudioCapture(this, RecorderCallbacks(this))
            // Wraps the mode-4 callback in a lambda that returns Unit, which matches pcmTap's
            // function type.
            capture.pcmTap = CameraCallback(this, 4).let { tap -> { mono: ShortArray -> tap.invoke(mono); Unit } }
            capture.start()
            audioCapture = capture
        } else if (!needed) {
            val capture = audioCapture
            if (capture != null) {
                // Shutdown order: clear the running flag, wait at most 1.5 s for the capture
                // thread, then drop the references. The timeout bounds how long the caller,
                // including onDestroy, can be held.
                capture.running = false
                capture.captureThread?.join(1500L)
                capture.captureThread = null
                audioCapture = null
            }
        }
    }

    fun updateWideStream() {
        // The wide feed is published only when wide Shot 2 is on, the back camera is in use and no
        // UVC camera is active.
        val wanted = engine.wideShot2 && engine.useBackCamera && !engine.usingUvc
        val streamer = wideStreamer
        if (!wanted) {
            if (streamer != null) {
                streamer.stop()
                wideStreamer = null
            }
            return
        }
        // Created only once; an existing streamer is left unchanged, even if the camera name or
        // fps have changed since.
        if (streamer == null) {
            val link = SwitcherLink(this, wideListener)
            link.pinCode = client.pinCode
            // Hello message for the second link: the id is suffixed "-w", the name gets " · wide",
            // the size is fixed at 1280×720, and "wideOf" carries the main device id.
            link.lastMessage = JSONObject().put("id", "$deviceId-w").put("name", cameraName() + " \u00b7 wide")
                .put("model", "${Build.MANUFACTURER} ${Build.MODEL}").put("w", 1280).put("h", 720)
                .put("fps", engine.appliedFps).put("wideOf", deviceId)
            // Connects to the endpoint the main client currently reports; if that is null, the
            // link is started without a connect call.
            val endpoint = client.status
            if (endpoint != null) link.connect(endpoint.port, endpoint.ip, endpoint.name)
            wideStreamer = link
            link.start()
        }
    }

    fun wake() {
        // Counts as an interaction even when the screen is already awake.
        lastInteraction = System.currentTimeMillis()
        if (!sleeping) return
        sleeping = false
        saver.visibility = View.GONE
        texture.visibility = View.VISIBLE
        engine.cameraHandler.post(EngineSettingTask(0, engine, true))
        // -1 returns backlight control to the system after sleep's near-zero override.
        window.attributes = window.attributes.apply { screenBrightness = -1f }
        // Posts mode 3 of CameraTask2 200 ms after waking.
        handler.postDelayed(CameraTask2(this, 3), 200L)
    }

    override fun setBusy(connected: Boolean) {
        // Link callbacks are re-posted to the main handler before any views are touched.
        handler.post(ActivityTask(this, connected, 0))
    }

    override fun showStatus(text: String) {
        handler.post(StatusRunnable(this, text, 1))
    }

    override fun onData(data: ByteArray) {
        // Talk audio from the Director goes straight to the player without posting.
        talkPlayer.write(data)
    }

    override fun onConnected() {
        // Engine work on connect runs on the camera thread.
        engine.cameraHandler.post(EngineTask(engine, 1))
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        lastInteraction = System.currentTimeMillis()
        // While sleeping, every touch is consumed so nothing under the cover reacts. Only
        // ACTION_DOWN wakes the screen, so the rest of that gesture is swallowed too.
        if (sleeping) {
            if (ev.actionMasked == MotionEvent.ACTION_DOWN) wake()
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun showDirectors(list: List<*>) {
        peers = list
    }

    fun showPinDialog(wrong: Boolean) {
        if (pinDialogShowing) return
        pinDialogShowing = true
        val title = if (wrong) {
            localized("Wrong PIN \u2014 try again",
                "PIN \u0c24\u0c2a\u0c4d\u0c2a\u0c41 \u2014 \u0c2e\u0c33\u0c4d\u0c33\u0c40 \u0c1f\u0c48\u0c2a\u0c4d \u0c1a\u0c47\u0c2f\u0c02\u0c21\u0c3f")
        } else {
            localized("Director PIN", "\u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d PIN")
        }
        val input = EditText(this)
        // Prefilled with the current link PIN so a retry only needs editing.
        input.setText(client.pinCode)
        input.hint = localized("4-digit PIN shown on the Director",
            "\u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d screen \u0c2e\u0c40\u0c26 \u0c09\u0c28\u0c4d\u0c28 4 \u0c05\u0c02\u0c15\u0c46\u0c32 PIN")
        // Numeric keypad, single line.
        input.inputType = InputType.TYPE_CLASS_NUMBER
        input.setSingleLine(true)
        // Connect passes the EditText to DialogClickHandler; Cancel only dismisses. Every
        // dismissal runs DismissHandler mode 2.
        AlertDialog.Builder(this).setTitle(title).setView(input)
            .setPositiveButton(localized("Connect", "\u0c15\u0c28\u0c46\u0c15\u0c4d\u0c1f\u0c4d"), DialogClickHandler(input, this))
            .setNegativeButton(localized("Cancel", "\u0c30\u0c26\u0c4d\u0c26\u0c41"), null)
            .setOnDismissListener(DismissHandler(this, 2)).show()
    }

    override fun onMessage(msg: JSONObject) {
        // Dispatches on the "t" field; unknown types are ignored and missing fields fall back to
        // the defaults given. Camera controls go to the engine's cameraHandler, and the rest go to
        // main-thread JsonCommandTask instances, whose integer picks the command.
        when (msg.optString("t")) {
            "aiPick" -> {
                // -1 marks "no point given".
                val x = msg.optDouble("x", -1.0).toFloat()
                val y = msg.optDouble("y", -1.0).toFloat()
                // MeteringTask is built with different argument orders for aiPick, panVel and
                // focus, and that order selects the constructor, so keep each order as written.
                engine.cameraHandler.post(MeteringTask(x, engine, y))
            }
            "follow" -> handler.post(JsonCommandTask(msg, this, 0))
            "panVel" -> {
                val x = msg.optDouble("x", 0.0).toFloat()
                val y = msg.optDouble("y", 0.0).toFloat()
                engine.cameraHandler.post(MeteringTask(x, y, engine))
            }
            "zoomVel" -> {
                // A missing velocity becomes 0.
                val velocity = msg.optDouble("v", 0.0).toFloat()
                engine.cameraHandler.post(ValueTask(velocity, engine, 0))
            }
            "ev" -> {
                val step = msg.optInt("v", 0)
                engine.cameraHandler.post(CameraTask(engine, step, 1))
            }
            "hz" -> {
                val hz = msg.optInt("v", 0)
                // Only 50 or 60 are stored and applied; anything else, including the 0 default, is
                // ignored here, though onCreate reads 0 when nothing is stored.
                if (hz == 50 || hz == 60) {
                    prefs.edit().putInt("hz", hz).apply()
                    engine.cameraHandler.post(CameraTask(engine, hz, 0))
                }
            }
            "mf" -> {
                val distance = msg.optDouble("d", -1.0).toFloat()
                engine.cameraHandler.post(ValueTask(engine, distance))
            }
            "wb" -> {
                // Persisted as given; on the next launch onCreate turns a stored "lock" back into
                // "auto".
                val mode = msg.optString("m", "auto")
                prefs.edit().putString("wb", mode).apply()
                engine.cameraHandler.post(ZoomTask(engine, mode, 0))
            }
            "ael" -> {
                val on = msg.optBoolean("on")
                engine.cameraHandler.post(EngineSettingTask(2, engine, on))
            }
            "exp" -> {
                val iso = msg.optInt("iso", 0)
                val shutter = msg.optLong("sh", 0L)
                prefs.edit().putInt("isoV", iso).putLong("shutterNs", shutter).apply()
                // ISO, shutter and the request update run as one camera-thread task, so
                // applyRequest sees both new values together.
                engine.cameraHandler.post { engine.isoValue = iso; engine.shutterNs = shutter; engine.applyRequest() }
            }
            "fps" -> handler.post(JsonCommandTask(msg, this, 4))
            "iso" -> handler.post(JsonCommandTask(msg, this, 5))
            "msg" -> handler.post(JsonCommandTask(msg, this, 7))
            "lens" -> setLens(msg.optString("k", "auto"))
            "shot" -> handler.post(JsonCommandTask(msg, this, 3))
            "wide" -> handler.post(JsonCommandTask(this, msg, 1))
            "zoom" -> {
                val zoom = msg.optDouble("z", 1.0).toFloat()
                val ms = msg.optInt("ms", 400)
                // Duration is clamped to at least 150 ms: 100 becomes 150, and a missing value
                // gives 400.
                engine.postZoom(zoom, maxOf(150, ms))
            }
            "audio" -> handler.post(JsonCommandTask(this, msg, 6))
            "focus" -> {
                var x = msg.optDouble("x", -1.0).toFloat()
                var y = msg.optDouble("y", -1.0).toFloat()
                // The tap arrives in the Director's frame; undo the 180° stream turn before focusing.
                if (x >= 0f && streamTurn() == 180) {
                    x = 1f - x
                    y = 1f - y
                }
                engine.cameraHandler.post(MeteringTask(engine, x, y))
            }
            "shot2" -> handler.post(JsonCommandTask(msg, this, 2))
            "vface" -> {
                val on = msg.optBoolean("on")
                // The (Boolean, engine) constructor of EngineSettingTask is a different overload
                // from the (Int, engine, Boolean) one used for "ael".
                engine.cameraHandler.post(EngineSettingTask(on, engine))
            }
        }
    }

    /** Lowers the bitrate on a congested link (not below 1.5 Mbps) and raises it again up to the set maximum. */
    override fun setSearching(congested: Boolean) {
        // Integer steps: congestion cuts by a quarter, with a floor of 1.5 Mbps, and a clear link
        // raises by a tenth, up to bitrate × maxBitrateScale. Examples: 4_000_000 congested gives
        // 3_000_000; 1_800_000 congested gives 1_350_000, lifted to 1_500_000; with bitrate
        // 6_000_000 and scale 1, 5_800_000 clear gives 6_380_000, capped to 6_000_000.
        val current = engine.bitrate
        val target = if (congested) {
            maxOf(current * 3 / 4, 1_500_000)
        } else {
            minOf(current * 11 / 10, (bitrate * maxBitrateScale).toInt())
        }
        engine.setBitrate(target)
    }

    fun bitrateFor(height: Int): Int {
        // Reads engine.fps, so the frame rate must be set before calling this. Examples: 1080 at
        // 30 fps gives 6_000_000; 720 at 60 fps gives 3_500_000 × 3 / 2 = 5_250_000.
        val base = if (height >= 1080) 6_000_000 else 3_500_000
        return if (engine.fps > 30) base * 3 / 2 else base
    }

    /**
     * Without a saved name, this falls back to "CAM " plus the device model.
     */
    fun cameraName(): String = prefs.getString("name", null) ?: "CAM ${Build.MODEL}"

    override fun setLinkState(live: Boolean, preview: Boolean) {
        // Both flags are applied on the main thread.
        handler.post(DeferredStateTask(this, live, preview, 0))
    }

    fun screenRotation(): Int {
        val rotation = if (Build.VERSION.SDK_INT >= 30) {
            // From API 30 the activity's own display is used; if it is null, the rotation is taken
            // as 90.
            display?.rotation ?: Surface.ROTATION_90
        } else {
            windowManager.defaultDisplay.rotation
        }
        // Converts the Surface rotation constant to degrees; ROTATION_0 and anything unknown give
        // 0.
        return when (rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
    }

    /** Fits and turns the preview so it shows upright and in the camera's true aspect ratio. */
    fun applyPreviewTransform() {
        val width = texture.width.toFloat()
        val height = texture.height.toFloat()
        // Before layout the view has no size, so no transform is applied.
        if (width <= 0f || height <= 0f) return
        val size = engine.videoSize
        val matrix = Matrix()
        val cx = width / 2f
        val cy = height / 2f
        // Built-in camera, non-wide: the matrix does the whole rotation. Example: previewTurn 0 on
        // screen 90 gives (0 + 270) % 360 = 270.
        if (!engine.usingUvc && !engine.isWidePreview()) {
            val turn = (prefs.getInt("previewTurn", 0) + (360 - screenRotation())) % 360
            if (turn == 90 || turn == 270) {
                val view = RectF(0f, 0f, width, height)
                // For a quarter turn, the buffer rectangle is the camera size with width and
                // height swapped, centred on the view. The view is mapped into it, scaled up to
                // cover the view, then rotated about the centre.
                val buffer = RectF(0f, 0f, size.height.toFloat(), size.width.toFloat())
                buffer.offset(cx - buffer.centerX(), cy - buffer.centerY())
                matrix.setRectToRect(view, buffer, Matrix.ScaleToFit.FILL)
                // Example: 1920×1080 video in a 1600×900 view gives max(900/1080, 1600/1920) =
                // 0.833.
                val scale = maxOf(height / size.height, width / size.width)
                matrix.postScale(scale, scale, cx, cy)
                matrix.postRotate(turn.toFloat(), cx, cy)
            } else if (turn == 180) {
                matrix.postRotate(180f, cx, cy)
            }
            texture.setTransform(matrix)
            // The log line recomputes screenRotation and streamTurn, so it shows the values at
            // logging time.
            Log.i("FenviRia",
                "camera " + (if (engine.useBackCamera) "back" else "front") + " sensor " + engine.sensorOrientation +
                    "\u00b0, screen " + screenRotation() + "\u00b0, preview turn " + turn +
                    "\u00b0, stream turn " + streamTurn() + "\u00b0")
            return
        }
        // UVC or wide preview: fit by letterboxing to the video's aspect ratio. Example: a
        // 2000×900 view with 16:9 video is wider than the ratio, so x is scaled to 900 × 1.778 /
        // 2000 = 0.8, a centred 1600-pixel-wide image.
        val ratio = size.width.toFloat() / size.height
        if (width / height > ratio) {
            matrix.setScale(height * ratio / width, 1f, cx, cy)
        } else {
            matrix.setScale(1f, width / ratio / height, cx, cy)
        }
        if (engine.isWidePreview()) {
            // The wide preview adds the stream turn rather than the screen rotation.
            val turn = (prefs.getInt("previewTurn", 0) + streamTurn()) % 360
            if (turn != 0) matrix.postRotate(turn.toFloat(), cx, cy)
            Log.i("FenviRia", "CI: wide preview turn $turn")
        }
        texture.setTransform(matrix)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Reads the same "app" file directly rather than through the lazy prefs.
        useTelugu = getSharedPreferences("app", Context.MODE_PRIVATE).getBoolean("telugu", true)
        UiKit.enableFullscreen(this)
        backCamera = prefs.getBoolean("back", true)
        engine = CameraController(this, this)
        // Engine fields must be set before bitrateFor runs, since it reads engine.fps.
        engine.height = prefs.getInt("height", 1080)
        engine.fps = prefs.getInt("fps", 30)
        engine.antibandingHz = prefs.getInt("hz", 0)
        engine.stabilization = prefs.getBoolean("stab", true)
        engine.fastFocus = prefs.getBoolean("fastFocus", true)
        engine.lensId = prefs.getString("lens", "auto") ?: "auto"
        // A saved "lock" white balance starts as "auto".
        engine.whiteBalanceName = (prefs.getString("wb", "auto") ?: "auto").let { if (it == "lock") "auto" else it }
        engine.isoValue = prefs.getInt("isoV", 0)
        engine.shutterNs = prefs.getLong("shutterNs", 0L)
        // Test hooks: the launch intent can seed wide mode, wide Shot 2 and the follow mode.
        if (intent.hasExtra("testWide")) prefs.edit().putBoolean("wide", intent.getBooleanExtra("testWide", false)).apply()
        if (intent.hasExtra("testShot2")) prefs.edit().putBoolean("wideShot2", intent.getBooleanExtra("testShot2", false)).apply()
        if (intent.hasExtra("testFollow")) intent.getIntExtra("testFollow", 0).let { m ->
            prefs.edit().putBoolean("follow", true).putInt("followMode", m).apply()
            // Follow modes 2 and up also force wide on, matching setWide, which turns follow off
            // when wide is switched off.
            if (m >= 2) prefs.edit().putBoolean("wide", true).apply()
        }
        engine.wideEnabled = prefs.getBoolean("wide", false)
        // Wide Shot 2 can only be on while wide is on.
        engine.wideShot2 = engine.wideEnabled && prefs.getBoolean("wideShot2", false)
        bitrate = bitrateFor(engine.height)
        engine.setBitrate(bitrate)
        // The orientation is locked before the views are built.
        lockOrientation(backCamera)
        client = SwitcherLink(this, this)
        client.pinCode = prefs.getString("pin", "") ?: ""
        // The UUID is generated and saved only on first launch and reused after that.
        deviceId = prefs.getString("id", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("id", it).apply() }
        // Initial hello; onCameraStarted adds w, h and fps once the camera runs.
        client.lastMessage = JSONObject().put("id", deviceId).put("name", cameraName()).put("model", "${Build.MANUFACTURER} ${Build.MODEL}")

        val root = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        // The preview sits in a 16:9 container centred in the black root.
        val previewFrame = AspectRatioFrameLayout(this, 16f / 9f)
        texture = TextureView(this)
        previewFrame.addView(texture, FrameLayout.LayoutParams(-1, -1))
        root.addView(previewFrame, FrameLayout.LayoutParams(-1, -1, Gravity.CENTER))

        tally = View(this) // Tally border, drawn over the preview.
        root.addView(tally, FrameLayout.LayoutParams(-1, -1))

        // Top overlay: on-air badge + status + stats.
        val top = UiKit.createVerticalLayout(this, 0)
        top.setPadding(UiKit.dpToPx(this, 14), UiKit.dpToPx(this, 10), UiKit.dpToPx(this, 14), 0)
        val row = UiKit.createHorizontalLayout(this, Gravity.CENTER_VERTICAL)
        // The badge stays hidden until updateTally shows it.
        onAir = UiKit.createTextView(this, "", 15f, Color.WHITE, true).apply { setPadding(UiKit.dpToPx(this@CameraActivity, 10), UiKit.dpToPx(this@CameraActivity, 3), UiKit.dpToPx(this@CameraActivity, 10), UiKit.dpToPx(this@CameraActivity, 3)); visibility = View.GONE }
        row.addView(onAir)
        previewLabel = UiKit.createTextView(this, localized("Starting…", "మొదలవుతోంది…"), 14f, UiKit.textPrimary, true).apply { setShadowLayer(4f, 0f, 0f, Color.BLACK); setPadding(UiKit.dpToPx(this@CameraActivity, 8), 0, 0, 0) }
        row.addView(previewLabel)
        top.addView(row)
        stats = UiKit.createTextView(this, "", 12f, UiKit.textPrimary, false).apply { setShadowLayer(4f, 0f, 0f, Color.BLACK) }
        top.addView(stats)
        root.addView(top, FrameLayout.LayoutParams(-1, -2, Gravity.TOP))

        bannerLabel = UiKit.createTextView(this, "", 18f, Color.BLACK, true).apply { setBackgroundColor(UiKit.accent); setPadding(UiKit.dpToPx(this@CameraActivity, 14), UiKit.dpToPx(this@CameraActivity, 6), UiKit.dpToPx(this@CameraActivity, 14), UiKit.dpToPx(this@CameraActivity, 6)); visibility = View.GONE }
        root.addView(bannerLabel, FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply { bottomMargin = UiKit.dpToPx(this@CameraActivity, 16) })

        // Camera controls panel on the right edge: zoom, light, 1×/flip, Director and more.
        val panel = UiKit.createVerticalLayout(this, Gravity.CENTER).apply {
            background = UiKit.roundedBackground(Color.argb(150, 8, 18, 37), 12f, this@CameraActivity, 0, 0f)
            setPadding(UiKit.dpToPx(this@CameraActivity, 6), UiKit.dpToPx(this@CameraActivity, 6), UiKit.dpToPx(this@CameraActivity, 6), UiKit.dpToPx(this@CameraActivity, 6))
        }
        // Each row holds two 70×38 dp buttons with 5 dp gaps to the right and below.
        fun addRow(a: Button, b: Button) {
            panel.addView(UiKit.createHorizontalLayout(this, Gravity.CENTER_VERTICAL).apply {
                addView(a, UiKit.layoutParams(UiKit.dpToPx(this@CameraActivity, 70), UiKit.dpToPx(this@CameraActivity, 38)).apply { rightMargin = UiKit.dpToPx(this@CameraActivity, 5) })
                addView(b, UiKit.layoutParams(UiKit.dpToPx(this@CameraActivity, 70), UiKit.dpToPx(this@CameraActivity, 38)))
            }, UiKit.layoutParams(-2, -2).apply { bottomMargin = UiKit.dpToPx(this@CameraActivity, 5) })
        }
        // The action is wrapped in ViewClickHandler mode 0.
        fun makeButton(label: String, action: Function0<*>) = UiKit.createButton(this, label, UiKit.bgCard, UiKit.textPrimary, 12f, ViewClickHandler(action, 0)).apply { setPadding(UiKit.dpToPx(this@CameraActivity, 3), 0, UiKit.dpToPx(this@CameraActivity, 3), 0) }
        // Each button carries its own CameraAction mode number; keep label and number paired when
        // reordering.
        addRow(makeButton(localized("Zoom +", "జూమ్ +"), CameraAction(this, 9)), makeButton(localized("Zoom −", "జూమ్ −"), CameraAction(this, 0)))
        addRow(makeButton(localized("Light +", "వెలుతురు +"), CameraAction(this, 1)), makeButton(localized("Light −", "వెలుతురు −"), CameraAction(this, 2)))
        addRow(makeButton("1×", CameraAction(this, 3)), makeButton(localized("🔄 Flip", "🔄 మార్చు"), CameraAction(this, 4)))
        addRow(makeButton(localized("Director", "డైరెక్టర్"), CameraAction(this, 5)), makeButton(localized("⚙ More", "⚙ మరిన్ని"), CameraAction(this, 6)))
        root.addView(panel, FrameLayout.LayoutParams(-2, -2, Gravity.END or Gravity.CENTER_VERTICAL).apply { rightMargin = UiKit.dpToPx(this@CameraActivity, 10) })

        // Talk button: hold to speak to the Director.
        val talk = UiKit.createButton(
            this, "🎙\n" + localized("Talk", "మాట్లాడు"), Color.argb(190, 28, 45, 78), UiKit.textPrimary, 13f, { _: Any? -> }
        ).apply {
            background = UiKit.roundedBackground(Color.argb(190, 28, 45, 78), 40f, this@CameraActivity, UiKit.accent, 1.5f)
            setOnTouchListener(ButtonTouchListener(this@CameraActivity, this, this@CameraActivity))
        }
        root.addView(talk, FrameLayout.LayoutParams(UiKit.dpToPx(this, 76), UiKit.dpToPx(this, 76),
            Gravity.START or Gravity.BOTTOM).apply { leftMargin = UiKit.dpToPx(this@CameraActivity, 14); bottomMargin = UiKit.dpToPx(this@CameraActivity, 14) })

        directorTalkingView = UiKit.createTextView(this, "🔊 " + localized("Director is talking", "డైరెక్టర్ మాట్లాడుతున్నారు"), 15f, Color.BLACK, true).apply {
            setBackgroundColor(UiKit.accent)
            setPadding(UiKit.dpToPx(this@CameraActivity, 12), UiKit.dpToPx(this@CameraActivity, 4), UiKit.dpToPx(this@CameraActivity, 12), UiKit.dpToPx(this@CameraActivity, 4))
            visibility = View.GONE
        }
        root.addView(directorTalkingView, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER_HORIZONTAL or Gravity.TOP).apply {
            topMargin = UiKit.dpToPx(this@CameraActivity, 56)
        })

        // Blank "cool mode" screen: an opaque black cover with a small status block. The camera keeps going.
        saver = FrameLayout(this).apply { setBackgroundColor(Color.BLACK); visibility = View.GONE; isClickable = true }
        val saverColumn = UiKit.createVerticalLayout(this, Gravity.CENTER_HORIZONTAL)
        saverDot = View(this)
        // An 18 dp dot; fillSaver's 9 dp corner radius makes it a circle.
        saverColumn.addView(saverDot, UiKit.layoutParams(UiKit.dpToPx(this, 18), UiKit.dpToPx(this, 18)).apply { bottomMargin = UiKit.dpToPx(this@CameraActivity, 8) })
        saverText = UiKit.createTextView(this, "", 13f, Color.rgb(90, 100, 110), false)
        saverText.gravity = Gravity.CENTER
        saverColumn.addView(saverText)
        saver.addView(saverColumn, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
        root.addView(saver, FrameLayout.LayoutParams(-1, -1))

        coolMode = prefs.getBoolean("cool", true)

        UiKit.applyInsetPadding(root)
        setContentView(root)

        // Listeners are attached after setContentView; openCamera is given the surface kept in
        // surfaceTexture.
        texture.setOnTouchListener(CameraTouchListener(0, this))
        texture.surfaceTextureListener = CameraSurfaceListener(this)
        startGcService(this, "camera", "")
        client.start()
        // The tracker loads at start when follow is on with mode 2 or higher, or when the test
        // image extra is present.
        if ((prefs.getBoolean("follow", false) && prefs.getInt("followMode", 0) >= 2) || intent.hasExtra("testAiImage")) startAi()
        updateWideStream()
        updateTally()
        // Both periodic tasks first run one second after creation.
        handler.postDelayed(heartbeatTick, 1000)
        handler.postDelayed(linkCheck, 1000)
    }

    override fun onDestroy() {
        // Timers are removed first so they cannot fire during teardown.
        handler.removeCallbacks(heartbeatTick)
        handler.removeCallbacks(linkCheck)
        stopRecording()
        // talking is cleared after stopRecording has nulled recorder, so updateAudioCapture then
        // stops the microphone.
        talking = false
        updateAudioCapture()
        talkMic.started = false
        talkPlayer.release()
        client.stop()
        wideStreamer?.stop()
        wideStreamer = null
        val tracker = engine.focusTracker
        if (tracker != null) {
            // The tracker's executor is stopped before its interpreter is closed; a failing close
            // is ignored.
            tracker.executor.shutdownNow()
            try {
                tracker.interpreter?.close()
            } catch (e: Exception) {
            }
            tracker.interpreter = null
        }
        // Engine teardown runs on the camera thread as EngineTask mode 5.
        engine.cameraHandler.post(EngineTask(engine, 5))
        try {
            stopService(Intent(this, GcService::class.java))
        } catch (e: Exception) {
        }
        // The shared flag is cleared before super.onDestroy.
        running = false
        super.onDestroy()
    }

    /**
     * Sets the shared running flag and re-applies fullscreen, which the system may have cleared
     * while paused.
     */
    override fun onResume() { super.onResume(); UiKit.enableFullscreen(this); running = true }
    override fun onWindowFocusChanged(hasFocus: Boolean) { super.onWindowFocusChanged(hasFocus); if (hasFocus) UiKit.enableFullscreen(this) }

    /** Loads the AI tracker on a background thread, once. */
    fun startAi() {
        // Loads at most once: skipped when a tracker exists or a load is already under way.
        if (engine.focusTracker == null && !aiStarting) {
            aiStarting = true
            val thread = Thread(CameraTask2(this, 1))
            // A daemon thread, so the loader does not keep the JVM alive.
            thread.isDaemon = true
            thread.start()
        }
    }

    fun postStatus(msg: String) {
        // Same path as showStatus but with StatusRunnable mode 2.
        handler.post(StatusRunnable(this, msg, 2))
    }

    /** Called once the camera runs: publishes the real size and frame rate and applies the follow mode. */
    fun onCameraStarted(size: Size, fps: Int) {
        // Adds the real size and fps to the hello message in place.
        client.lastMessage.put("w", size.width).put("h", size.height).put("fps", fps)
        val mode = prefs.getInt("followMode", 0)
        // Follow modes 2 and up go through postAutoMode, with a flag for mode 3; lower modes post
        // ExposureTask with the mode and the follow flag.
        if (mode >= 2) {
            engine.postAutoMode(prefs.getBoolean("follow", false), mode == 3)
        } else {
            val follow = prefs.getBoolean("follow", false)
            engine.cameraHandler.post(ExposureTask(mode, engine, follow))
        }
        handler.post(CameraTask2(this, 6))
    }

    /** Locks to the landscape side that matches the chosen camera's sensor orientation. */
    fun lockOrientation(back: Boolean) {
        val sensor = try {
            val manager = getSystemService(CameraManager::class.java)!!
            // Takes the first camera facing the requested way; if none is found or the lookup
            // throws, it uses 90 for back and 270 for front.
            val id = manager.cameraIdList.firstOrNull {
                manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) ==
                    if (back) CameraCharacteristics.LENS_FACING_BACK else CameraCharacteristics.LENS_FACING_FRONT
            }
            id?.let { manager.getCameraCharacteristics(it).get(CameraCharacteristics.SENSOR_ORIENTATION) } ?: if (back) 90 else 270
        } catch (e: Exception) {
            if (back) 90 else 270
        }
        // Back with sensor 270, or front with sensor 90, locks to reverse landscape; the usual 90
        // back and 270 front lock to landscape.
        requestedOrientation = if (if (back) sensor == 270 else sensor == 90) {
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    /** Fills the blank screen: a coloured dot, the cool-mode note and the stats line, slowly moved around. */
    fun fillSaver() {
        // Does nothing unless the cover is showing.
        if (!sleeping) return
        // Dot colour: on-air when live, success when previewing, dark grey otherwise.
        saverDot.background = UiKit.roundedBackground(when {
            live -> UiKit.danger
            previewing -> UiKit.success
            else -> Color.rgb(40, 44, 52)
        }, 9f, this, Color.TRANSPARENT, 0F)
        // The on-air line appears only when live.
        val tally = if (live) localized("● ON AIR", "● లైవ్\u200cలో ఉన్నారు") + "\n" else ""
        saverText.text = tally + localized("🌿 Cool mode — the camera is still sending. Touch to see the picture.", "🌿 కూల్ మోడ్ — కెమెరా పంపుతూనే ఉంది. చిత్రం చూడాలంటే టచ్ చేయండి.") + "\n" + stats.text
        // Move the block every 30 s so no spot of the panel shows the same content for long.
        val content = saver.getChildAt(0)
        // Picks one of five positions from the wall clock in 30 s slots. Example: 95_000 ms gives
        // 95000 / 30000 = 3, and 3 % 5 = 3, so (-40, 40) dp. Offsets are in dp times density, and
        // the block moves only when fillSaver is called.
        val burnPhase = (System.currentTimeMillis() / 30000 % 5).toInt()
        val dpd = resources.displayMetrics.density
        content.translationX = listOf(0f, -80f, 80f, -40f, 40f)[burnPhase] * dpd
        content.translationY = listOf(0f, -40f, 30f, 40f, -30f)[burnPhase] * dpd
    }

    /** Tally border and badge: on-air colour when live, preview colour when previewed, none otherwise. */
    fun updateTally() {
        // 0 serves as "no tally", which removes the border entirely.
        val color = when { live -> UiKit.danger; previewing -> UiKit.success; else -> 0 }
        tally.background = if (color == 0) null else GradientDrawable().apply {
            setColor(Color.TRANSPARENT)
            setStroke(UiKit.dpToPx(this@CameraActivity, 8), color)
        }
        onAir.visibility = if (live || previewing) View.VISIBLE else View.GONE
        onAir.text = if (live) localized("● ON AIR", "● లైవ్\u200cలో ఉన్నారు") else localized("PREVIEW", "ప్రివ్యూ")
        onAir.setBackgroundColor(if (live) UiKit.danger else UiKit.success)
        // The guard allows calls before onCreate has built the cover.
        if (::saver.isInitialized) fillSaver()
    }

    /** Link state on the status line: the success colour while connected to the Director. */
    fun setPreviewLabel(connected: Boolean) {
        previewLabel.setTextColor(if (connected) UiKit.success else UiKit.textPrimary)
    }

    fun setResolution(height: Int) {
        // Height is not saved here; the bitrate is recomputed for the new height, and the camera
        // is reopened on the stored surface.
        engine.height = height
        bitrate = bitrateFor(height)
        engine.setBitrate(bitrate)
        openCamera(surfaceTexture)
    }

    fun setLens(lens: String) {
        val editor = prefs.edit().putString("lens", lens)
        // Choosing a lens the engine has turns follow off in the saved settings.
        if (engine.hasLens(lens)) editor.putBoolean("follow", false)
        editor.apply()
        engine.cameraHandler.post(ZoomTask(engine, lens, 1))
    }

    fun setWide(on: Boolean) {
        val editor = prefs.edit().putBoolean("wide", on)
        // AI follow modes need the wide lens; turning it off also turns follow off.
        if (!on && prefs.getInt("followMode", 0) >= 2) {
            editor.putBoolean("follow", false)
            engine.postAutoMode(false, false)
        }
        editor.apply()
        // Engine flags are set before openCamera so the reopen uses them. wideShot2 again depends
        // on wide being on. updateWideStream runs last so the second link follows the new state.
        engine.wideEnabled = on
        engine.wideShot2 = on && prefs.getBoolean("wideShot2", false)
        engine.wideChanged = true
        openCamera(surfaceTexture)
        updateWideStream()
    }

    /**
     * running is true between onResume and onDestroy. It is static and volatile, so other threads
     * and components see the current value.
     */
    companion object {
        @Volatile
        @JvmField
        var running = false
    }
}

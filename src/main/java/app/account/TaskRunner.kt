/*
 * Runs one of many small jobs picked by taskType, each casting the untyped payload and target
 * fields to the types its branch expects, so the constructor arguments must match the chosen
 * branch or run throws ClassCastException. Some branches chain into others: the update check in
 * branch 0 posts a new TaskRunner, built by the secondary constructor, to the main looper, where
 * branch 1 shows the dialog. Branches 13 and 17 return their results by posting a DispatchTask to
 * the activity's handler. Longer branches are moved into private helpers that read the same two
 * fields. Several branches loop until a flag or field on their payload changes, so they hold the
 * thread that runs them, while others change views and belong on the main thread.
 */
package app.account

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.camera.CallbackAdapter
import app.camera.CameraController
import app.camera.PersonDetector
import app.camera.StatusRunnable
import app.camera.SwitcherLink
import app.camera.WideRenderer
import app.audio.AudioTask
import app.audio.H264Codec
import app.api.SessionManager
import com.fenviria.switcher.HomeActivity
import com.fenviria.switcher.camera.CameraActivity
import com.fenviria.switcher.director.DirectorActivity
import com.fenviria.switcher.director.UvcNative
import com.fenviria.switcher.monitor.MonitorActivity
import app.director.ui.AudioPipe
import app.director.ui.AutoLyricsController
import app.director.ui.BibleLookup
import app.director.ui.CameraStream
import app.director.ui.CardRenderer
import app.director.ui.TitleStyle
import app.director.ui.DirectorActionHandler2
import app.director.ui.DirectorNetwork
import app.director.ui.DisconnectTask
import app.director.ui.ControlPanel2
import app.director.ui.ItemLongClickListener
import app.director.ui.LiveControlPanel
import app.director.ui.SceneConfig
import app.director.ui.RowViews
import app.director.ui.SlideRenderer
import app.director.ui.HdmiCardSource
import app.director.ui.SurfaceSource
import app.director.ui.SurfaceSource2
import app.director.ui.ThemeSettings
import app.director.ui.Timeline
import app.director.ui.UsbVideoHelper
import app.director.ui.UvcCapture
import app.director.ui.VideoRecorder
import app.monitor.WifiLinkClient
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL
import java.util.ArrayList
import java.util.Random
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * payload and target carry the inputs for the branch that taskType selects in run; any taskType
 * outside 0 to 28, negatives included, runs the final else branch.
 */
class TaskRunner(
    val payload: Any?,
    val target: Any?,
    val taskType: Int
) : Runnable {
    /**
     * Builds the branch-1 job that shows the update dialog. The arguments come in the opposite
     * order to the primary constructor: the UpdateInfo becomes payload and the activity becomes
     * target.
     */
    constructor(target: HomeActivity, payload: UpdateInfo) : this(payload, target, 1)

    override fun run() {
        when (taskType) {
            0 -> {
                var body: String? = null
                try {
                    // Fetches a small JSON description of the latest version; any network error
                    // leaves body null, and the check then ends without a message.
                    val url = URL(SessionManager.localUrl("https://updates.example/app/version.json"))
                    val conn = url.openConnection() as HttpURLConnection

                    conn.connectTimeout = 5000
                    conn.readTimeout = 5000
                    // Redirects are not followed, so a 3xx answer fails the 200 check below and no
                    // update is offered.
                    conn.instanceFollowRedirects = false
                    conn.setRequestProperty("Cache-Control", "no-cache")

                    if (conn.responseCode == 200) {
                        val maxLength = 20000
                        // A declared length over 20000 skips the body. A body with no declared
                        // length is read in full and then cut to 20000 characters.
                        val length = conn.contentLength

                        // -1 means the server sent no length
                        if (length in -1..maxLength) {
                            body = conn.inputStream.bufferedReader().use { reader ->
                                reader.readText().take(maxLength)
                            }
                        }
                    }
                } catch (e: Exception) {
                }

                if (body != null) {
                    var version: UpdateInfo? = null
                    try {
                        val json = JSONObject(body)
                        val versionCode = json.optInt("versionCode", 0)
                        val downloadUrl = json.optString("url")

                        // A missing versionCode reads as 0 and is rejected. Only a code above 179
                        // with a download link under one of the two accepted https prefixes
                        // becomes an UpdateInfo, and when versionName is absent the code itself is
                        // used as the name, e.g. "183".
                        if (versionCode > 179 &&
                            (downloadUrl.startsWith("https://updates.example/") ||
                             downloadUrl.startsWith("https://www.updates.example/"))
                        ) {
                            version = UpdateInfo(
                                versionCode,
                                json.optString("versionName", versionCode.toString()),
                                downloadUrl,
                                json.optString("notes"),
                                json.optString("notes_te"),
                                json.optBoolean("required")
                            )
                        }
                    } catch (e: Exception) {
                    }

                    if (version != null) {
                        // For this branch payload must be the SharedPreferences. A required update
                        // is shown even when updSkip equals its code; an optional one is shown
                        // only when updSkip holds a different code.
                        val prefs = payload as SharedPreferences
                        val required = version.required

                        if (required || prefs.getInt("updSkip", 0) != version.code) {
                            // The dialog has to be built on the main thread, so a branch-1
                            // TaskRunner is posted to the main looper instead of touching the
                            // activity here.
                            Handler(Looper.getMainLooper()).post(
                                TaskRunner(
                                    target as HomeActivity,
                                    version
                                )
                            )
                        }
                    }
                }
            }

            1 -> {
                val activity = target as HomeActivity
                val version = payload as UpdateInfo
                // The posted job may run after the activity has closed, and showing a dialog on a
                // finished activity would fail, so it is skipped.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    // Telugu notes are used only when useTelugu is set and the translated notes
                    // are not blank; otherwise the English notes are shown.
                    val notesTe = useTelugu && !version.notesTranslated.isBlank()
                    val notes = if (notesTe) version.notesTranslated else version.notes

                    val builder = AlertDialog.Builder(activity)
                        .setTitle(localized(
                            "\uD83D\uDD04 New version ${version.name} is ready",
                            "\uD83D\uDD04 కొత్త వెర్షన్ ${version.name} వచ్చింది"
                        ))
                        .setMessage(
                            buildString {
                                if (!notes.isBlank()) {
                                    // Notes are cut to 600 characters, and blank notes add no text
                                    // and no spacing before the fixed install message.
                                    append(notes.take(600))
                                    append("\n\n")
                                }

                                append(
                                    localized(
                                        "You have 0.2.79. Download the new one from updates.example and install it over this one — your settings stay. Update the camera phones too.",
                                        "మీ దగ్గర 0.2.79 ఉంది. updates.example నుంచి కొత్తది డౌన్\u200Cలోడ్ చేసి దీని మీదే ఇన్\u200Cస్టాల్ చేయండి — సెట్టింగ్స్ పోవు. కెమెరా ఫోన్లలో కూడా అప్\u200Cడేట్ చేయండి."
                                    )
                                )
                            }
                        )
                        .setPositiveButton(
                            localized("Download", "డౌన్\u200Cలోడ్"),
                            UpdateDialogListener(activity, version, 0)
                        )
                        .setNegativeButton(
                            localized("Later", "తర్వాత"),
                            null
                        )

                    // A required update gets no Skip button. This matches branch 0, which shows
                    // required updates whatever updSkip holds.
                    if (!version.required) {
                        builder.setNeutralButton(
                            localized("Skip this version", "ఈ వెర్షన్ వద్దు"),
                            UpdateDialogListener(activity, version, 1)
                        )
                    }

                    builder.show()
                }
            }

            2 -> {
                val onResult = payload as CallbackAdapter
                val detector = target as PersonDetector

                try {
                    onResult.invoke(
                        detector.detect(
                            detector.rawInput,
                            true
                        )
                    )
                } catch (e: Throwable) {
                    Log.w("FenviRia", "ai: " + e.message)
                }
                // busy is cleared after the try, so it is reset whether detection returns or
                // throws, and the detector can take the next input.
                detector.busy = false
            }

            3 -> {
                val recorder = payload as VideoRecorder
                // stop() runs on this thread; the path it returns goes into a StatusRunnable in
                // mode 0, which is posted to the camera activity's handler.
                val path = recorder.stop()

                val activity = target as CameraActivity
                activity.handler.post(
                    StatusRunnable(
                        activity,
                        path,
                        0
                    )
                )
            }

            4 -> {
                val controller = payload as CameraController
                val items = target as List<Any?>

                // ticks counts processed detection batches; the log line at the end fires on
                // exactly the fifth batch.
                controller.ticks = controller.ticks + 1L

                val now = System.currentTimeMillis()

                // The same timestamp goes to both update and recentTracks, so the displayed tracks
                // are judged at the instant the batch was merged.
                controller.exposureState.update(items, now)

                val displayed = controller.exposureState.recentTracks(now)

                val renderer = controller.wideRenderer
                if (renderer != null) {
                    renderer.boxes = displayed.map { it.box }
                    // selected stays -1 when the target track is not among the displayed tracks.
                    // For example, target 7 with displayed tracks 3 and 5 gives -1, while target 5
                    // gives 1, its index in boxes.
                    var selected = -1

                    for ((index, tracked) in displayed.withIndex()) {
                        if (tracked.trackId == controller.exposureState.targetId) {
                            selected = index
                            break
                        }
                    }

                    renderer.selectedIndex = selected
                }

                // Each person box, paired with whether it is the current target
                val detections = displayed.map { tracked ->
                    val box = tracked.box
                    val isSelected = tracked.trackId == controller.exposureState.targetId
                    Pair(box, isSelected)
                }

                // lensDetections is replaced with a new list on each batch rather than edited in
                // place.
                controller.lensDetections = detections
                if (controller.ticks == 5L) Log.i(
                    "FenviRia",
                    "CI: ai ticks 5 people " + items.size + " target " + controller.exposureState.targetId
                )
            }

            5 -> {
                val link = payload as SwitcherLink
                val output = target as DataOutputStream

                // Sends a packet with code 4 every two seconds while the link runs and still uses
                // this same stream. A reconnect that replaces link.output ends the loop at the
                // next check, and a send error ends it at once.
                while (link.running && link.output == output) {
                    try {
                        H264Codec.send(
                            H264Codec.instance,
                            output,
                            4,
                            H264Codec.newTimestamp()
                        )
                    } catch (e: Exception) {
                        break
                    }
                    // The sleep is not inside the try, so an interrupt during the pause throws
                    // InterruptedException out of run.
                    Thread.sleep(2000L)
                }
            }

            6 -> {
                val renderer = payload as WideRenderer
                val surfaceTexture = target as SurfaceTexture?

                if (renderer.ready) {
                    // The buffer size is set before the surface is recreated, so the new overlay
                    // surface gets 1280x720. A null texture skips the resize but is still passed
                    // on, and nothing happens while the renderer is not ready.
                    surfaceTexture?.setDefaultBufferSize(1280, 720)
                    renderer.overlaySurface = renderer.recreateSurface(
                        renderer.overlaySurface,
                        surfaceTexture
                    )
                }
            }

            7 -> {
                (payload as AutoLyricsController).activity.toast("\uD83C\uDFB5 " + target as String)
            }

            8 -> {
                val client = payload as WifiLinkClient
                val activity = target as DirectorActivity

                val rawPin = activity.getCameraSet().pin
                // A camera set with no PIN gives the client an empty string before it starts.
                client.pin = rawPin ?: String()
                client.start()
            }

            9 -> {
                val client = payload as WifiLinkClient
                val kind = target as String

                client.kind = kind

                val outputStream = client.output
                if (outputStream != null) {
                    // kind is stored even when no stream exists yet. When one exists, the stream
                    // and kind go to a BackgroundTask in mode 3 that runs on its own thread.
                    Thread(app.monitor.BackgroundTask(outputStream, kind, 3)).start()
                }
            }

            10 -> {
                val activity = payload as DirectorActivity
                val filterValue = target as Int?
                var matched: SceneConfig? = null

                // Takes the first active shot whose design equals the target value. A null target
                // matches nothing, and the branch then does nothing.
                for (item in activity.activeShots) {
                    if (filterValue != null && item.design == filterValue) {
                        matched = item
                        break
                    }
                }

                if (matched != null) {
                    // The last clip is saved before the matched shot opens; 20 and a
                    // BackgroundTask in mode 3 built on the shot are passed to openShot.
                    activity.saveLastClip()
                    activity.openShot(
                        matched,
                        20,
                        BackgroundTask(matched, activity, 3)
                    )
                }
            }

            11 -> {
                (payload as DirectorActivity).showServiceSummary(target as Timeline)
            }

            12 -> {
                val activity = payload as DirectorActivity
                // Priority 10 is the Android background priority, which places this rendering job
                // behind the UI thread.
                android.os.Process.setThreadPriority(10)

                try {
                    // Renders sample lower-third cards and full-screen slides as PNG files in the
                    // ci-lt folder under the app's external files directory. Any Throwable is
                    // logged, and the remaining images are skipped.
                    val dir = File(activity.getExternalFilesDir(null), "ci-lt")
                    dir.mkdirs()

                    // Sample verse text in Telugu and English
                    val verseID = BibleLookup.instance.parseReference(activity, "John 3:16")
                    var teluguText = ""
                    var englishText = ""
                    // When the reference cannot be parsed, both texts stay empty and the cards are
                    // still rendered.
                    if (verseID != null) {
                        teluguText = BibleLookup.instance.getVerseText(activity, "te", verseID) ?: ""
                        englishText = BibleLookup.instance.getVerseText(activity, "en", verseID) ?: englishText
                    }

                    val bitmaps = ArrayList<Bitmap>()

                    for (theme in CardRenderer.themes) {
                        // Theme index 0 gets the verse with its two-language reference, 1 gets the
                        // song sample, and every other index gets the text sample. Each card is
                        // composited, saved as lt-<key>.png and kept for the gallery.
                        val content = when (theme.index) {
                            0 -> Pair(
                                "$teluguText\n$englishText",
                                "యోహాను 3:16 · John 3:16"
                            )

                            1 -> activity.sampleText("song") as Pair<String, String>
                            else -> activity.sampleText("text") as Pair<String, String>
                        }

                        val cardBitmap = CardRenderer.render(
                            activity,
                            target as TitleStyle,
                            theme,
                            content.first,
                            content.second,
                            ""
                        )
                        val composite = CardRenderer.composite(cardBitmap)
                        DirectorActivity.savePng(
                            dir,
                            composite,
                            "lt-" + theme.key + ".png"
                        )
                        bitmaps.add(composite)
                    }

                    // Composite gallery
                    val totalHeight = bitmaps.sumOf { it.height / 2 + 16 } + 16
                    // Each image takes half its height plus a 16 px gap, with another 16 px at the
                    // top. For example, three composites 540 px high need 3*(270+16)+16 = 874 px.
                    val gallery = Bitmap.createBitmap(960, totalHeight, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(gallery)
                    canvas.drawColor(Color.rgb(46, 58, 74))

                    val paint = Paint(Paint.FILTER_BITMAP_FLAG)
                    var yPos = 16

                    for (bmp in bitmaps) {
                        // Each bitmap is scaled into a 960 px wide band half its height. yPos
                        // advances by the same step used in the height sum, so the last band ends
                        // 16 px above the bottom edge.
                        val dstRect = Rect(0, yPos, 960, yPos + bmp.height / 2)
                        canvas.drawBitmap(bmp, null, dstRect, paint)
                        yPos += bmp.height / 2 + 16
                    }

                    DirectorActivity.savePng(dir, gallery, "all.png")

                    // Full-screen slides test
                    val customColors = listOf(
                        "auto",
                        "gen:purple",
                        "col:" + Color.rgb(250, 247, 240),
                        "col:" + Color.rgb(95, 12, 24)
                    )

                    // counter names the slides fs-0 to fs-3 in the order of customColors.
                    var counter = 0

                    for (colorKey in customColors) {
                        // Every slide uses ThemeSettings 254 with one colour key. The last two
                        // keys carry a packed colour int written in decimal after col:.
                        val slide = SlideRenderer.renderSlide(
                            activity,
                            ThemeSettings(254, colorKey),
                            target as TitleStyle,
                            "$teluguText\n$englishText",
                            "యోహాను 3:16 · John 3:16"
                        )

                        DirectorActivity.savePng(dir, slide, "fs-${counter++}.png")
                    }

                    // A final slide with ThemeSettings 255 and no colour key renders only the
                    // Telugu text.
                    val teluguSlide = SlideRenderer.renderSlide(
                        activity,
                        ThemeSettings(255, null),
                        target as TitleStyle,
                        teluguText,
                        "యోహాను 3:16"
                    )

                    DirectorActivity.savePng(dir, teluguSlide, "fs-telugu.png")

                    Log.i(
                        "FenviRia",
                        "CI: lt gallery " + bitmaps.size + " in " + dir.path
                    )
                } catch (e: Throwable) {
                    Log.w("FenviRia", "CI: lt gallery failed: $e")
                }
            }

            13 -> {
                // Upload speed test; the result is in Mbit/s, or null when it fails
                val rand = Random(7L)
                // The fixed seed 7 fills the 64 KiB chunk with the same bytes on every run. That
                // one chunk is written repeatedly as the upload body.
                val chunk = ByteArray(65536).also(rand::nextBytes)
                var download: Double? = null
                var connection: HttpURLConnection? = null

                try {
                    val url = URL(SessionManager.localUrl("https://speed.cloudflare.com/__up"))
                    val conn = url.openConnection() as HttpURLConnection

                    conn.requestMethod = "POST"
                    conn.doOutput = true
                    conn.connectTimeout = 4000
                    conn.readTimeout = 4000
                    conn.setRequestProperty("Content-Type", "application/octet-stream")
                    // Chunked streaming sends the body as it is written instead of buffering it
                    // all, so the timing below follows the writes.
                    conn.setChunkedStreamingMode(65536)
                    // The connection is kept outside the try so that finally can disconnect it
                    // even when a later step throws.
                    connection = conn

                    // The DisconnectTask gets 5000 ms and the connection, and runs on a daemon
                    // thread that does not keep the process alive. The thread is interrupted once
                    // the upload ends.
                    val watchdog = DisconnectTask(5000L, conn)

                    val watchdogThread = Thread(watchdog)
                    watchdogThread.isDaemon = true
                    watchdogThread.start()

                    val outputStream = conn.outputStream
                    val startTime = System.currentTimeMillis()
                    var rampBytes = -1L
                    var uploadedBytes = 0L
                    var rampTime = 0L
                    var elapsed = 0L

                    try {
                        while (true) {
                            outputStream.write(chunk)
                            uploadedBytes += 65536L

                            val currentElapsed = System.currentTimeMillis() - startTime

                            // Remember how much was sent during the first second
                            if (rampBytes < 0L && currentElapsed >= 1000L) {
                                rampTime = currentElapsed
                                rampBytes = uploadedBytes
                            }

                            // Upload stops after 5 seconds or 40 MiB (40960*1024 = 41943040 bytes,
                            // i.e. 640 chunks), whichever comes first.
                            if (currentElapsed >= 5000L || uploadedBytes >= 40960L * 1024L) {
                                elapsed = System.currentTimeMillis() - startTime
                                outputStream.close()
                                break
                            }
                        }

                        try {
                            // Reading responseCode waits for the server to answer the request; its
                            // value and any error are ignored.
                            conn.responseCode
                        } catch (ignored: Exception) {
                        }
                    } catch (ex: IOException) {
                        // A write that fails after two seconds still counts as a measurement
                        if (System.currentTimeMillis() - startTime < 2000L) {
                            throw ex
                        }
                        // elapsed is still 0 when the write failed before the loop's own stop, so
                        // it is measured now.
                        if (elapsed == 0L) {
                            elapsed = System.currentTimeMillis() - startTime
                        }
                    }

                    watchdogThread.interrupt()

                    // Leave out the first second when at least 500 ms followed it
                    val measuredBytes = if (rampBytes >= 0L && elapsed - rampTime >= 500L) {
                        uploadedBytes - rampBytes
                    } else {
                        uploadedBytes
                    }

                    // Uses the same rule as the byte choice above: the time is cut to the span
                    // after the first second only when that span is at least 500 ms. This keeps
                    // bytes and time over the same window.
                    if (rampBytes >= 0L) {
                        val measuredTime = elapsed - rampTime
                        if (measuredTime >= 500L) {
                            elapsed = measuredTime
                        }
                    }

                    // Mbit/s = bits / 1e6 / seconds. For example, 25165824 bytes over 4000 ms
                    // after the first second gives 201326592/1e6/4 ≈ 50.3. elapsed is kept at 1 ms
                    // or more to avoid dividing by zero.
                    download = (measuredBytes * 8.0) / 1000000.0 / (elapsed.coerceAtLeast(1L) / 1000.0)
                } catch (e: Exception) {
                    Log.w("FenviRia", "net check: " + e.message)
                } finally {
                    try {
                        connection?.disconnect()
                    } catch (ignored: Exception) {
                    }
                }

                val activity = payload as DirectorActivity
                // The result, which is null when the test threw, is posted to the activity's
                // handler with the callback from target as a DispatchTask in mode 12.
                activity.handler.post(DispatchTask(download, activity, target as Function1<*, *>, 12))
            }

            // payload is the callback and target its bitmap; the call runs on whatever thread runs
            // this task.
            14 -> {
                (payload as (Bitmap) -> Unit)(target as Bitmap)
            }

            15 -> {
                val activity = payload as DirectorActivity

                AlertDialog.Builder(activity)
                    .setTitle(localized("USB details", "USB వివరాలు"))
                    .setMessage((target as HdmiCardSource).capture.diagnostics())
                    .setPositiveButton("OK", null)
                    .show()
            }

            16 -> {
                val title = target as String?

                val display = if (title == null) "" else "⚠ $title"
                (payload as TextView).text = display
            }

            17 -> {
                val source = payload as SurfaceSource
                // label is used as a file path. A file that does not decode gives null, and then
                // nothing is posted.
                val bmp = BitmapFactory.decodeFile(source.label)

                if (bmp != null) {
                    val activity = target as DirectorActivity
                    activity.handler.post(
                        DispatchTask(
                            activity,
                            source,
                            bmp,
                            9
                        )
                    )
                }
            }

            18 -> {
                addVideos()
            }

            19 -> {
                addCameraTile()
            }

            20 -> {
                val activity = payload as DirectorActivity
                val source = target as SurfaceSource2

                activity.getMixer().setPreview(source)
            }

            21 -> {
                showZoomWarning()
            }

            22 -> {
                queuePendingSource()
            }

            23 -> {
                val renderer = payload as ControlPanel2
                val tex = target as app.director.ui.SlideView?

                renderer.overlayLayer = tex
                // overlayLayer is set before requestRender, so the next frame draws the new slide
                // view, or none when target is null.
                renderer.callback.requestRender()
            }

            24 -> {
                drainCodecOutput()
            }

            25 -> {
                handleHello()
            }

            26 -> {
                decodeFrames()
            }

            27 -> {
                pumpAudioPipe()
            }

            28 -> {
                checkNetwork()
            }

            else -> {
                // Every taskType not matched above ends here and expects a MonitorActivity payload
                // and a String target.
                val activity = payload as MonitorActivity
                activity.statusLabel().text = "\uD83D\uDDA5 " + target as String
                activity.statusLabel().visibility = View.VISIBLE
            }
        }
    }

    /**
     * Handles each picked video in turn. It resolves a title, keeps lasting read access to the uri
     * or makes a private copy, probes the video, and then posts either an error task or a
     * BackgroundTask that carries the usable video to director.handler.
     */
    private fun addVideos() {
        val director = target as DirectorActivity

        for (uri0 in payload as ArrayList<Uri>) {
            var uri: Uri = uri0

            var name: String? = null

            try {
                // The display name comes from the content provider. A failed query is ignored, and
                // the uri's last path segment is used instead.
                director.contentResolver.query(
                    uri,
                    arrayOf("_display_name"),
                    null,
                    null,
                    null
                )?.use {
                    if (it.moveToFirst()) name = it.getString(0)
                }
            } catch (ignored: Exception) {
            }

            val displayName = name ?: uri.lastPathSegment

            val title = if (displayName == null) {
                localized("Video", "వీడియో")
            } else {
                // Only the text after the last dot is removed, then the title is cut to 24
                // characters, e.g. "clip.final.mp4" becomes "clip.final". A name with no dot is
                // kept whole.
                displayName.substringBeforeLast('.').take(24)
            }

            var localUri: Uri? = null

            if (uri.scheme != "file") {
                try {
                    // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION. A provider that does not
                    // offer persistable grants throws here, which leads to the fallback below.
                    director.contentResolver.takePersistableUriPermission(
                        uri,
                        1
                    )
                } catch (e: Exception) {

                    // An existing persisted read grant for the same uri means no copy is needed.
                    val hasPermission = director.contentResolver.persistedUriPermissions.any {
                        it.uri == uri && it.isReadPermission
                    }

                    // Without a lasting read permission, keep a private copy of the video
                    if (!hasPermission) {
                        try {
                            val dir = File(director.filesDir, "videos")
                            dir.mkdirs()

                            val timestamp = System.currentTimeMillis()
                            val safeName =
                                Pattern.compile("[^A-Za-z0-9_-]").matcher(title).replaceAll("_")
                            val file = File(dir, "v${timestamp}_${safeName.take(20)}.mp4")

                            director.contentResolver.openInputStream(uri)!!.use { input ->
                                file.outputStream().use { output ->
                                    input.copyTo(output, 65536)
                                }
                            }

                            Log.i(
                                "FenviRia",
                                "CI: video copied into the app " + file.length() / 1024 + " KB"
                            )
                            // After a successful copy, the rest of the loop uses the copied file.
                            // If copying throws, the original uri is used.
                            localUri = Uri.fromFile(file)
                        } catch (e2: Exception) {
                            Log.w("FenviRia", "video copy: $e2")
                        }
                    }
                }
            }

            if (localUri != null) uri = localUri

            // probeVideo gives a session, which is null when the video can't be used, and a reason
            // code that chooses the message below.
            val result = SlideRenderer.probeVideo(director, uri)
            val info = result.session
            val reason = result.counters

            Log.i("FenviRia", "CI: video add '$title' $info $reason")

            // Unknown reason codes get the generic unsupported-format message. A DispatchTask in
            // mode 8 carries the title and the message, and a BackgroundTask in mode 1 carries the
            // usable video.
            director.handler.post(when {
                info == null -> DispatchTask(
                    director,
                    title,
                    when (reason) {
                        "nopic" -> localized(
                            "it has no picture (sound only?)",
                            "అందులో బొమ్మ లేదు (సౌండ్ మాత్రమేనా?)"
                        )
                        "open" -> localized(
                            "the file could not be opened (try it from Files / Downloads)",
                            "ఫైల్ తెరవలేకపోయాం (Files / Downloads నుంచి ప్రయత్నించండి)"
                        )
                        "big" -> localized(
                            "this tablet can't play a video this big (4K): use a 1080p copy",
                            "ఇంత పెద్ద వీడియో (4K) ఈ టాబ్లెట్\u200Cలో ప్లే కాదు: 1080p కాపీ వాడండి"
                        )
                        else -> localized(
                            "this kind of video can't be played here (MP4 works best)",
                            "ఈ రకం వీడియో ఇక్కడ ప్లే కాదు (MP4 బాగా పనిచేస్తుంది)"
                        )
                    },
                    8
                )
                else -> app.director.ui.BackgroundTask(director, title, uri, info, 1)
            })
        }
    }

    /**
     * Adds one tile per camera textureId and then decides whether the camera goes live, becomes
     * the preview, or only gets a tile.
     */
    private fun addCameraTile() {
        val director = payload as DirectorActivity
        val source = target as CameraStream

        // A textureId that already has views returns at once, so repeated calls add no duplicate
        // tiles.
        if (director.itemViews.containsKey(source.textureId)) return

        // Adding a tile hides the placeholder view tagged "hint".
        director.tiles.findViewWithTag<View>("hint")?.visibility = View.GONE

        val item = UiKit.createVerticalLayout(director, 0).apply {
            val dp = UiKit.dpToPx(director, 3)
            setPadding(dp, dp, dp, dp)
        }

        // 1.7777778 is 16/9, so the thumbnail frame keeps a 16:9 shape around the thumbnail view.
        val thumbnailView = AspectRatioFrameLayout(director, 1.7777778f).apply {
            addView(
                director.createThumbnail(
                    TextHelpers.concatIntString(source.textureId, "thumb_"),
                    3,
                    source.textureId
                ),
                FrameLayout.LayoutParams(-1, -1)
            )
        }

        item.addView(
            thumbnailView,
            UiKit.layoutParams(UiKit.dpToPx(director, 104), UiKit.dpToPx(director, 58))
        )

        // Tiles are numbered from 1, so textureId 0 shows as "1  " followed by the name.
        val titleView = UiKit.createTextView(
            director,
            (source.textureId + 1).toString() + "  " + source.name,
            11f,
            UiKit.textPrimary,
            true
        ).apply {
            maxLines = 1
        }

        val statusView = UiKit.createTextViewDefaults(director, "", 9f, UiKit.textMuted, 16).apply {
            maxLines = 1
        }

        item.addView(titleView, UiKit.layoutParams(UiKit.dpToPx(director, 104), -2 /* WRAP_CONTENT */))
        item.addView(statusView, UiKit.layoutParams(UiKit.dpToPx(director, 104), -2 /* WRAP_CONTENT */))

        item.isClickable = true
        item.setOnClickListener(ActionClickListener2(director, source, 2))

        item.setOnLongClickListener(ItemLongClickListener(director, source, 1))

        val margin = UiKit.layoutParams(-2 /* WRAP_CONTENT */, -2 /* WRAP_CONTENT */).apply {
            rightMargin = UiKit.dpToPx(director, 6)
        }

        director.tiles.addView(item, margin)
        // itemViews is keyed by textureId, the same key the early return checks.
        director.itemViews[source.textureId] = RowViews(item, titleView, statusView)

        // A quiet camera never goes live here. It becomes the preview only when no overlay layer
        // is set.
        if (source.quiet) {
            if (director.getMixer().overlayLayer == null) {
                director.getMixer().setPreview(source)
            }

            director.refreshItemViews()
            return
        }

        val mixer = director.getMixer()
        val layer = mixer.currentLayer

        // The new camera replaces the main layer only when it is empty or holds a quiet camera
        if (layer != null) {
            val current = layer as? CameraStream
            // A non-camera source, a camera that is not quiet, or an active overlay keeps the live
            // layer. The new camera then only becomes the preview, and only when there is no
            // overlay.
            if (current == null || !current.quiet || mixer.overlayLayer != null) {
                if (mixer.overlayLayer == null) {
                    mixer.setPreview(source)
                }
                director.refreshItemViews()
                return
            }
        }

        // Reaching here means the live layer is either empty or a quiet camera with no overlay. A
        // quiet camera moves to preview before the new source is shown.
        if (mixer.currentLayer != null) {
            mixer.setPreview(mixer.currentLayer!!)
        }

        mixer.showLayer(source)
        director.refreshItemViews()
    }

    private fun showZoomWarning() {
        (payload as LiveControlPanel).zoomInfo.text = "⚠ " + target as String
    }

    private fun queuePendingSource() {
        val engine = payload as ControlPanel2
        val source = target as SurfaceSource2

        // Without an eglCore the source is neither marked ready nor added, so nothing is queued.
        if (engine.eglCore != null) {
            source.ready = true
            engine.layers.add(source)
        }
    }

    private fun drainCodecOutput() {
        val stream = payload as CameraStream
        val codec = target as MediaCodec
        val info = MediaCodec.BufferInfo()

        // Loops while this codec is still the stream's decoder. Replacing stream.decoder, or any
        // codec exception, ends the loop.
        while (stream.decoder == codec) {
            try {
                // Waits up to 20000 µs (20 ms) for output. A timeout returns -1, which matches
                // neither case, and the loop waits again.
                val outputIndex = codec.dequeueOutputBuffer(info, 20000L)

                if (outputIndex >= 0) {
                    // Passing true renders the released buffer to the codec's output surface.
                    codec.releaseOutputBuffer(outputIndex, true)
                } else if (outputIndex == -2) {
                    // -2 is INFO_OUTPUT_FORMAT_CHANGED. The crop rectangle is preferred over width
                    // and height because the buffer can be padded, e.g. crop 0..1919 by 0..1079
                    // gives 1920x1080 from a 1920x1088 buffer.
                    val format = codec.outputFormat

                    val width = if (format.containsKey("crop-right")) {
                        format.getInteger("crop-right") - format.getInteger("crop-left") + 1
                    } else {
                        format.getInteger("width")
                    }

                    val height = if (format.containsKey("crop-bottom")) {
                        format.getInteger("crop-bottom") - format.getInteger("crop-top") + 1
                    } else {
                        format.getInteger("height")
                    }

                    // Sizes that are zero or negative are ignored, so the stream keeps its last
                    // good width and height.
                    if (width > 0 && height > 0) {
                        stream.width = width
                        stream.height = height
                    }
                }
            } catch (ignored: Exception) {
                break
            }
        }
    }

    /**
     * Handles a new socket's first packet. It checks for a hello, checks the PIN, and then hands
     * the socket to the monitor client or to a camera slot. Most rejections send a short JSON
     * reply before closing.
     */
    private fun handleHello() {
        val network = payload as DirectorNetwork
        val socket = target as Socket

        try {
            socket.tcpNoDelay = true
            socket.receiveBufferSize = 1048576
            // The 5 s read timeout covers only the handshake; once the PIN passes it is set to 0,
            // which means no timeout.
            socket.soTimeout = 5000

            val inputStream = DataInputStream(BufferedInputStream(socket.getInputStream(), 262144))
            val outputStream = DataOutputStream(BufferedOutputStream(socket.getOutputStream(), 16384))

            val codec = H264Codec.instance
            val packet = H264Codec.readPacket(inputStream)

            // A first packet whose position is not 1 is closed without a reply.
            if (packet.position != 1) {
                socket.close()
                return
            }

            // This local payload hides the class field of the same name for the rest of the
            // method.
            val payload = JSONObject(String(packet.data, Charsets.UTF_8))
            if (payload.optString("t") != "hello") {
                socket.close()
                return
            }

            val requiredPin = network.pin
            // A null network.pin turns the check off. Otherwise a missing pin field reads as an
            // empty string and fails unless the required PIN is also empty.
            if (requiredPin != null) {
                val suppliedPin = payload.optString("pin")

                if (suppliedPin != requiredPin) {
                    val rejectPayload = JSONObject()
                        .put("t", "pin")
                        .put("ok", false)
                        .toString()

                    codec.sendText(outputStream, rejectPayload)
                    // The 300 ms pause lets the buffered reply be sent before the socket is
                    // closed.
                    Thread.sleep(300L)
                    socket.close()
                    return
                }
            }

            socket.soTimeout = 0

            if (payload.optString("role") == "monitor") {
                val client = network.client

                if (client == null) {
                    val msg = JSONObject()
                        .put("t", "msg")
                        .put("text", "This Director has no monitor output")
                        .toString()

                    codec.sendText(outputStream, msg)
                    Thread.sleep(300L)
                    socket.close()
                    return
                }

                client.handleMonitorConnect(socket, outputStream, inputStream, payload)
                return
            }

            // A missing id reads as an empty string, and an empty id never counts as a returning
            // camera.
            val cameraId = payload.optString("id")

            // A camera that comes back with a known id skips the acceptance check
            val candidate = cameraId.isNotEmpty() && synchronized(network.listeners) {
                network.listeners.any { it.cameraId == cameraId && !it.quiet }
            }

            // Only new cameras must pass acceptExecutor. A refused camera receives
            // announceExecutor's text as the message.
            if (!candidate && !network.acceptExecutor()) {
                val msg = JSONObject()
                    .put("t", "msg")
                    .put("text", network.announceExecutor())
                    .toString()

                codec.sendText(outputStream, msg)
                Thread.sleep(300L)
                socket.close()
                return
            }

            // The slot is chosen under the listeners lock: first the stream with this camera id,
            // then an idle stream with no id, then a new stream while fewer than 10 exist. Quiet
            // streams are never picked.
            val listener = synchronized(network.listeners) {
                var existing = network.listeners.find {
                    cameraId.isNotEmpty() && it.cameraId == cameraId && !it.quiet
                }

                if (existing == null) {
                    existing = network.listeners.find {
                        !it.active && it.cameraId.isEmpty() && !it.quiet
                    }

                    if (existing == null && network.listeners.size < 10) {
                        // A new stream's index is the list size before adding, e.g. three existing
                        // streams give index 3. network.handler is called with it before the lock
                        // is released.
                        existing = CameraStream(network.listeners.size, network.settings)
                        network.listeners.add(existing)
                        network.handler(existing)
                    }
                }

                existing
            }

            if (listener == null) {
                val busyMsg = JSONObject()
                    .put("t", "msg")
                    .put("text", "Director is full (10 cameras)")
                    .toString()

                codec.sendText(outputStream, busyMsg)
                socket.close()
                return
            }

            listener.attach(socket, outputStream, inputStream, payload)
        } catch (e: Exception) {
            // Any exception, including a handshake read timeout, closes the socket; an error while
            // closing is ignored.
            TextHelpers.logWarning("hello: ", e.message, "FenviRia")
            try {
                socket.close()
            } catch (closeErr: Exception) {
            }
        }
    }

    /**
     * Decodes USB capture frames until capture.running turns false. Each (seq, bytes) pair becomes
     * a bitmap, by JPEG decoding for format 0 or native YUV conversion otherwise. The bitmap is
     * drawn to every output surface, and timing and fps text are kept on the capture.
     */
    private fun decodeFrames() {
        val capture = payload as UvcCapture
        val frameCount = target as Ref.IntRef

        // Decode directly into this reusable bitmap
        val options = BitmapFactory.Options()
        options.inMutable = true
        options.inPreferredConfig = Bitmap.Config.ARGB_8888

        val dstRect = Rect()
        var reuseBmp: Bitmap? = null

        while (capture.running) {
            val frame = try {
                // The 200 ms poll lets the loop notice when running turns false. A timeout or an
                // interrupt gives null, and the loop polls again.
                capture.frameQueue.poll(200L, TimeUnit.MILLISECONDS) as Pair<*, *>?
            } catch (ignored: InterruptedException) {
                null
            } ?: continue

            val seq = (frame.first as Number).toLong()
            val data = frame.second as ByteArray

            try {
                val t0 = System.nanoTime()
                val bmp: Bitmap? = when (capture.format) {
                    // Format 0: JPEG frames
                    0 -> {
                        val jpeg = UsbVideoHelper.insertHuffmanTable(data, data.size)
                        // Decoding into the previous bitmap avoids a new allocation. When that
                        // bitmap can't be reused, e.g. after a size change, BitmapFactory throws
                        // IllegalArgumentException, and the frame is decoded again into a fresh
                        // bitmap.
                        options.inBitmap = reuseBmp
                        try {
                            BitmapFactory.decodeByteArray(
                                jpeg,
                                0,
                                jpeg.size,
                                options
                            )
                        } catch (e: IllegalArgumentException) {
                            options.inBitmap = null
                            BitmapFactory.decodeByteArray(
                                jpeg,
                                0,
                                jpeg.size,
                                options
                            )
                        }
                    }
                    else -> {
                        // Reuse our bitmap unless the card switched resolution.
                        val target = reuseBmp?.takeIf {
                            it.width == capture.width && it.height == capture.height
                        } ?: Bitmap.createBitmap(
                            capture.width,
                            capture.height,
                            Bitmap.Config.ARGB_8888
                        )
                        // When the native conversion fails, its bitmap is kept for the next frame
                        // and null is returned, which counts as a decode error.
                        if (UvcNative.yuvToBitmap(
                                data,
                                data.size,
                                capture.format,
                                capture.width,
                                capture.height,
                                target
                            )
                        ) {
                            target
                        } else {
                            reuseBmp = target
                            null
                        }
                    }
                }

                if (bmp == null) {
                    // The warning is set only after more than 15 failures and before any frame has
                    // been shown; failures after the first shown frame never set it.
                    capture.decodeErrors++
                    if (capture.decodeErrors > 15 && capture.framesShown == 0L) {
                        capture.status = localized(
                            "⚠ pictures from the card can't be read (📋 USB details)",
                            "⚠ కార్డ్ చిత్రాలు చదవలేకపోతున్నాం (📋 USB వివరాలు)"
                        )
                    }

                    continue
                }

                // The shown bitmap becomes the decode target for the next frame.
                reuseBmp = bmp

                val tDecoded = System.nanoTime()
                // Moving average with weight 0.1, e.g. a previous 10 ms and a 20 ms decode give
                // 10*0.9+20*0.1 = 11 ms. drawMs below is averaged the same way.
                capture.decodeMs = capture.decodeMs * 0.9f + ((tDecoded - t0) / 1e6f) * 0.1f
                // Draw to every attached preview surface, skipping frames older than the last one shown.
                synchronized(capture.lock) {
                    // A frame whose seq is not above the last shown one is dropped, duplicates
                    // included, so a late frame never replaces a newer one.
                    if (seq > capture.expectedSeq) {
                        capture.expectedSeq = seq
                        capture.framesShown++
                        dstRect.set(0, 0, capture.width, capture.height)
                        for (surface in capture.outputSurfaces) {
                            try {
                                // A surface that throws while locking, drawing or posting is
                                // skipped, and the remaining surfaces still get the frame.
                                val canvas = surface.lockHardwareCanvas()
                                canvas.drawBitmap(bmp, null, dstRect, null)
                                surface.unlockCanvasAndPost(canvas)
                            } catch (ignored: Exception) {
                            }
                        }

                        val tDrawn = System.nanoTime()
                        capture.drawMs = capture.drawMs * 0.9f + ((tDrawn - tDecoded) / 1e6f) * 0.1f
                        frameCount.element++
                        // Rate status, refreshed every 2 seconds.
                        val now = System.currentTimeMillis()
                        if (now - capture.startTime >= 2000L) {
                            val elapsed = (now - capture.startTime)
                                .toInt()
                                .let { if (it < 1) 1 else it }

                            // fps = frames * 1000 / elapsed ms with integer division, e.g. 59
                            // frames in 2003 ms gives 29. Elapsed is kept at 1 ms or more.
                            capture.status = capture.width
                                .toString() + "×" +
                                    capture.height +
                                    " · " +
                                    (frameCount.element * 1000 / elapsed) + " fps"
                            frameCount.element = 0
                            capture.startTime = now
                        }
                    }
                }
            } catch (e: Exception) {
                TextHelpers.logWarning("uvc decode: ", e.message, "FenviRia")
            }
        }
    }

    /**
     * Copies PCM blocks from pcmQueue to the pipe as 16-bit little-endian bytes until the thread
     * is interrupted or a write throws.
     */
    private fun pumpAudioPipe() {
        val audioPipe = payload as AudioPipe
        val output = target as ParcelFileDescriptor.AutoCloseOutputStream
        val byteBuffer = ByteArray(2048)

        try {
            while (!Thread.currentThread().isInterrupted) {
                // take() blocks until a block arrives. An interrupt while waiting throws
                // InterruptedException and ends the method quietly.
                val pcm = audioPipe.pcmQueue.take() as ShortArray

                // 16-bit samples, little-endian
                for (i in pcm.indices) {
                    val sample = pcm[i]
                    // Low byte first: sample -2 (0xFFFE) is written as FE and then FF.
                    byteBuffer[i * 2] = (sample.toInt() and 255).toByte()
                    byteBuffer[i * 2 + 1] = (sample.toInt() shr 8).toByte()
                }

                // Only pcm.size*2 bytes are written, so a short block never sends leftover bytes
                // from an earlier, longer one.
                output.write(byteBuffer, 0, pcm.size * 2)
            }
        } catch (ignored: InterruptedException) {
            // Stop requested
        } catch (e: Exception) {
            Log.i("FenviRia", "verse listener pipe: " + e.message)
        }
    }

    /**
     * Calls checkLicense with a 4000 value and ignores any failure. It then clears licenseLoaded
     * and, if a callback was given, posts it to the main looper inside an AudioTask in mode 13.
     */
    private fun checkNetwork() {
        val context = payload as Context?
        val onComplete = target as (() -> Unit)?

        try {
            // A null context makes !! throw, and the empty catch absorbs it, so the callback is
            // still posted.
            checkLicense(context!!, 4000)
        } catch (ignored: Exception) {
        } finally {
            // This sits in finally, so licenseLoaded is false after every call, whether
            // checkLicense returned or threw.
            licenseLoaded = false
        }

        if (onComplete != null) {
            Handler(Looper.getMainLooper()).post(AudioTask(13, onComplete))
        }
    }
}

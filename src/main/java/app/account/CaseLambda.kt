/*
 * Gathers many small callbacks in one function object that picks its behaviour from caseId. Each
 * instance holds two captured values, owner and arg, that the chosen branch casts to the types it
 * needs, plus the single runtime argument o1. The branches cover the account plan refresh, the
 * phone hardware report and help dialogs, person-detector frame hand-off, director menus for
 * scenes, cameras, layouts and capture cards, lower-third style edits, haptic buttons and monitor
 * screenshots. No branch keeps state between calls. All state lives in the captured objects, so an
 * instance is only valid for the caseId it was built with.
 */
package app.account

import android.app.AlertDialog
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.display.DisplayManager
import android.hardware.usb.UsbManager
import android.media.MediaCodec
import android.util.Log
import android.util.Size
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.Button
import java.nio.ByteBuffer
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import app.account.TextHelpers.showNegativeDialog
import app.account.UiKit.showChoiceDialog
import app.api.ApiResponse
import app.api.Plan
import app.audio.AudioTask
import app.camera.CallbackAdapter
import app.camera.CameraController
import app.camera.PersonDetector
import app.director.ui.CameraReleaser
import app.director.ui.SurfaceSource2
import app.director.ui.CardRenderer
import app.director.ui.DialogClickHandler
import app.director.ui.DirectorActionHandler2
import app.director.ui.HdmiCardSource
import app.director.ui.LiveControlPanel
import app.director.ui.LocalCameraSource
import app.director.ui.MonitorServer
import app.director.ui.PositionedText
import app.director.ui.SceneConfig
import app.director.ui.SlideRenderer
import app.director.ui.SlideView
import app.director.ui.Song
import app.director.ui.StudioOverlay
import app.director.ui.ThemeSettings
import app.director.ui.TitleStyle
import app.director.ui.UsbPermissionListener
import app.director.ui.UsbVideoHelper
import app.director.ui.VerseCardController
import app.director.ui.ViewMode
import com.fenviria.switcher.AccountActivity
import com.fenviria.switcher.director.DirectorActivity

/**
 * The caseId chooses the branch, and owner and arg must match the types that branch casts them to.
 * A mismatch throws ClassCastException when the callback is invoked, not when it is built.
 */
class CaseLambda(@JvmField val owner: Any?, @JvmField val arg: Any?, @JvmField val caseId: Int) : (Any?) -> Any? {

    /**
     * Dispatches on caseId and returns Unit for every branch, so callers get no result. o1 is an
     * Int menu index, an ApiResponse, a ByteBuffer, a String, a View or a Bitmap, depending on the
     * branch.
     */
    override fun invoke(o1: Any?): Any? {
        when (caseId) {
            0 -> {
                val b1 = this.owner as AccountActivity
                val c1 = this.arg as AccountActivity
                // Response to the request that makes this tablet the Director. The toast says
                // "moved" only when the success body has a device object whose moved flag is true.
                // Otherwise a success gives the plain message, and a failure shows the localized
                // error code.
                val d = o1 as ApiResponse
                b1.showToast(
                    if (d.isSuccess()) {
                        val dev = d.body.optJSONObject("device")
                        if (dev != null && dev.optBoolean("moved"))
                            localized("Director moved to this tablet", "డైరెక్టర్ ఈ టాబ్లెట్\u200cకి మారింది")
                        else
                            localized("This tablet is now the Director", "ఈ టాబ్లెట్ ఇప్పుడు డైరెక్టర్")
                    } else AccountActivity.localizeError(d.getErrorCode())
                )
                // The plan is read from c1 only when logEnabled is set. Otherwise it is
                // Plan.UNLIMITED. Either way it is stored in cachedPlan before the screen
                // refreshes, so the refresh sees the new plan.
                val plan = if (logEnabled) loadPlan(c1) else Plan.UNLIMITED
                cachedPlan = plan
                if (logEnabled) Log.i("FenviRia", "CI: plan ${plan.code} enforced")
                b1.refreshOrShowSignIn()
            }
            1 -> {
                // o1 is the index of the chosen help item. Index 0 builds a live hardware report,
                // and indexes 1 to 3 show fixed text titled by the matching entry of the arg list.
                val i1 = o1 as Int
                val b1 = this.owner as Activity
                when (i1) {
                    0 -> {
                        val title = localized("This phone", "ఈ ఫోన్")
                        val info = buildString {
                            append("${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL} · Android ${android.os.Build.VERSION.RELEASE} (API ${android.os.Build.VERSION.SDK_INT})\n")
                            val am = b1.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                            val mi = ActivityManager.MemoryInfo()
                            am.getMemoryInfo(mi)
                            // Converts bytes to GiB (2^30). For example, 6,442,450,944 bytes gives
                            // 6.0, and this same value later picks the capacity line.
                            val ramGb = mi.totalMem / 1_073_741_824.0
                            append("RAM ${"%.1f".format(ramGb)} GB · ${Runtime.getRuntime().availableProcessors()} CPU cores")
                            // SOC_MODEL exists only from API 31, so older phones skip it.
                            if (android.os.Build.VERSION.SDK_INT >= 31) append(" · ${android.os.Build.SOC_MODEL}")
                            append("\n\n")
                            // Only presentation-category displays other than display 0 count as
                            // HDMI output. An empty list gives the "nothing connected" hint
                            // instead of the names.
                            val xtra = (b1.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).filter { it.displayId != 0 }
                            append("📺 " + (if (xtra.isNotEmpty())
                                localized("HDMI output: connected (${xtra.joinToString { it.name }}) ✓", "HDMI అవుట్\u200cపుట్: కనెక్ట్ అయింది (${xtra.joinToString { it.name }}) ✓")
                            else
                                localized("HDMI output: nothing connected now. Plug a USB-C → HDMI adapter and check again (see 📺 HDMI OUT).", "HDMI అవుట్\u200cపుట్: ఇప్పుడు ఏదీ కనెక్ట్ కాలేదు. USB-C → HDMI అడాప్టర్ పెట్టి మళ్ళీ చెక్ చేయండి (📺 HDMI అవుట్ చూడండి).")))
                            append("\n")
                            // Without USB host support no device listing is tried, because capture
                            // cards cannot be attached.
                            val hasHost = b1.packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST)
                            append("🎥 USB OTG (host): ${localized(if (hasHost) "yes ✓ — capture cards can work" else "no ✗ — capture cards can't work on this phone", if (hasHost) "ఉంది ✓ — క్యాప్చర్ కార్డ్\u200cలు పనిచేస్తాయి" else "లేదు ✗ — ఈ ఫోన్\u200cలో క్యాప్చర్ కార్డ్\u200cలు పనిచేయవు")}")
                            append("\n")
                            if (hasHost) {
                                val usbm = b1.getSystemService(Context.USB_SERVICE) as UsbManager
                                val devs = usbm.deviceList.values
                                if (devs.isEmpty()) appendLine(localized("   USB devices: none plugged in", "   USB పరికరాలు: ఏదీ పెట్టలేదు"))
                                devs.forEach { d ->
                                    val cls = (0 until d.interfaceCount).map { d.getInterface(it).interfaceClass }.toSet()
                                    val role = listOfNotNull(
                                        if (UsbVideoHelper.isUvcDevice(d)) "UVC video" else null,
                                        if (1 in cls) "audio" else null,
                                        if (9 in cls) "hub" else null
                                    ).joinToString(", ").ifEmpty { "other" }
                                    // A version starting with "3" shows as "USB 3". Any other
                                    // non-empty version is shown as is, and an empty one adds
                                    // nothing.
                                    val usb = d.version!!.let { if (it.startsWith("3")) " · USB 3" else if (it.isNotEmpty()) " · USB $it" else "" }
                                    // Vendor and product ids are printed as four-digit lowercase
                                    // hex, so vendor 4660 and product 22136 give "1234:5678". The
                                    // capture-card branch uses this same format to find a card.
                                    appendLine("   • ${UsbVideoHelper.deviceLabel(d)} (${"%04x:%04x".format(d.vendorId, d.productId)}) — $role$usb")
                                }
                            }
                            append("\n")
                            // Cameras: best encoder size and whether 1080p can run at 60 fps
                            try {
                                val cm = b1.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                                // Any camera-service exception ends the camera list silently, and
                                // the rest of the report still gets built.
                                for (id in cm.cameraIdList) {
                                    val ch = cm.getCameraCharacteristics(id)
                                    // Lens directions other than back and front, including a
                                    // missing value, are reported as "USB".
                                    val facing = when (ch.get(CameraCharacteristics.LENS_FACING)) {
                                        CameraCharacteristics.LENS_FACING_BACK -> localized("back", "వెనుక")
                                        CameraCharacteristics.LENS_FACING_FRONT -> localized("front", "ముందు")
                                        else -> "USB"
                                    }
                                    val map = ch.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                                    val enc = (map?.getOutputSizes(MediaCodec::class.java) ?: emptyArray()).toList()
                                    // 1080p counts as supported when any encoder output size is at
                                    // least 1920×1080. Otherwise the line says 720p.
                                    val is1080 = enc.any { it.width >= 1920 && it.height >= 1080 }
                                    val fps60 = run {
                                        val has60 = (ch.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES) ?: emptyArray()).any { it.upper >= 60 }
                                        // 60 fps needs both an auto-exposure range whose upper
                                        // bound is at least 60 and a 1080p minimum frame duration
                                        // between 1 ns and 16.7 ms, which is one frame at 60 fps.
                                        // For example, 16,666,667 ns passes and 33,333,333 ns
                                        // gives "30 fps". A null map (0) or a throwing query also
                                        // gives "30 fps".
                                        has60 && try { (map?.getOutputMinFrameDuration(MediaCodec::class.java, Size(1920, 1080)) ?: 0L) in 1..16_700_000L } catch (_: Exception) { false }
                                    }
                                    append("📷 ${localized("Camera", "కెమెరా")} $id ($facing): ${if (is1080) "1080p ✓" else "720p"}${if (fps60) " · 60 fps ✓" else " · 30 fps"}\n")
                                }
                            } catch (_: Exception) {}
                            // Hardware codec support (H.264) — decoders for receiving, encoder for sending out
                            val decK = findHardwareAvcCodec(false); val encK = findHardwareAvcCodec(true)
                            // decK holds the decoder name and how many streams it can run at once.
                            // When no hardware decoder is found, the line says "not found".
                            append("\n🎞 H.264 ${localized("hardware decoder", "హార్డ్\u200cవేర్ డీకోడర్")}: ${decK?.let { "${it.first}${localized(" — up to ${it.second} streams at once", " — ఒకేసారి ${it.second} స్ట్రీమ్\u200cలు")}" } ?: localized("not found", "లేదు")}\n")
                            append("🎞 H.264 ${localized("hardware encoder", "హార్డ్\u200cవేర్ ఎన్\u200cకోడర్")}: ${encK?.first ?: localized("not found", "లేదు")}\n")
                            // Rough Director capacity from RAM and how many streams the decoder runs at once
                            val decN = decK?.second ?: 1
                            // The first matching rule wins. For example, 5.6 GB with 8 decoder
                            // streams fails the first rule (RAM below 6) and meets the second.
                            // With no decoder, decN defaults to 1, so the estimate always falls to
                            // the lowest tier.
                            val egress = when {
                                ramGb >= 6 && decN >= 6 -> localized("4+ cameras at 1080p", "1080p లో 4+ కెమెరాలు")
                                ramGb >= 4 && decN >= 4 -> localized("2–3 cameras at 1080p (more at 720p)", "1080p లో 2–3 కెమెరాలు (720p లో ఎక్కువ)")
                                else -> localized("1–2 cameras at 720p", "720p లో 1–2 కెమెరాలు")
                            }
                            append("\n🎬 ${localized("As Director: about ", "డైరెక్టర్\u200cగా: సుమారు ")}$egress\n")
                            // The camera role is always reported as possible, with no check behind
                            // it.
                            append("📱 ${localized("As Camera: ", "కెమెరాగా: ")}${localized("yes", "అవును")}\n")
                        }
                        showTextDialog(b1, title, info)
                    }
                    1 -> {
                        // The arg list is read by index: entry 1 titles this text, entry 2 the
                        // next one and entry 3 the last. The list needs at least four entries.
                        val a3 = this.arg as List<String>
                        showTextDialog(b1, a3[1],
                            localized(
                                "The option is called \"DisplayPort Alt Mode\" (also \"DP Alt Mode\", \"USB-C video output\", \"Display output\"). Samsung calls it DeX, Motorola \"Ready For\", Pixel \"Desktop mode / external display\".\n\nPhones that usually have it: Samsung Galaxy S and Note (S8 and newer), Galaxy Tab S, Google Pixel 8 and newer, many Xiaomi/OnePlus/ASUS flagships and tablets (e.g. Xiaomi Pad 6). Most budget phones do NOT have it (their USB-C port is USB 2.0: charging + data only).\n\nHow to check:\n1. Search \"<your model> specs\" (e.g. GSMArena): the USB line should say \"USB Type-C 3.x, DisplayPort\" or \"video output\".\n2. In Settings look for \"DeX\", \"Desktop mode\", \"Connected devices → Connect to display\".\n3. Real test: plug a USB-C → HDMI adapter into a TV. If the phone screen appears, it works. Then open the Director: the TV shows the Program by itself (Settings → HDMI out).\n4. Then tap \"🔍 Check this phone\": it shows \"HDMI output: connected\".\n\nTip: use an adapter with charging (PD) input, so the phone charges during a long service.",
                                "ఈ ఆప్షన్ పేరు \"DisplayPort Alt Mode\" (ఇంకా \"DP Alt Mode\", \"USB-C video output\", \"Display output\" అని కూడా). Samsung లో DeX, Motorola లో \"Ready For\", Pixel లో \"Desktop mode / external display\".\n\nసాధారణంగా ఉండే ఫోన్లు: Samsung Galaxy S, Note (S8 నుంచి), Galaxy Tab S, Google Pixel 8 నుంచి, చాలా Xiaomi/OnePlus/ASUS ఫ్లాగ్\u200cషిప్\u200cలు, ట్యాబ్\u200cలు (ఉదా: Xiaomi Pad 6). చాలా బడ్జెట్ ఫోన్లలో ఉండదు (వాటి USB-C పోర్ట్ USB 2.0: చార్జింగ్ + డేటా మాత్రమే).\n\nఎలా చెక్ చేయాలి:\n1. \"<మీ మోడల్> specs\" అని వెతకండి (ఉదా: GSMArena): USB లైన్\u200cలో \"USB Type-C 3.x, DisplayPort\" లేదా \"video output\" ఉండాలి.\n2. సెట్టింగ్స్\u200cలో \"DeX\", \"Desktop mode\", \"Connected devices → Connect to display\" ఉన్నాయేమో చూడండి.\n3. నిజమైన టెస్ట్: USB-C → HDMI అడాప్టర్\u200cని TV కి పెట్టండి. ఫోన్ స్క్రీన్ TV లో వస్తే పనిచేస్తుంది. తర్వాత Director ఓపెన్ చేస్తే TV లో Program తనంతట తానే వస్తుంది (సెట్టింగ్స్ → HDMI out).\n4. తర్వాత \"🔍 ఈ ఫోన్\u200cని చెక్ చేయి\" నొక్కండి: \"HDMI output: connected\" అని చూపిస్తుంది.\n\nచిట్కా: చార్జింగ్ (PD) పోర్ట్ ఉన్న అడాప్టర్ వాడండి, పెద్ద సర్వీస్ మొత్తం ఫోన్ చార్జ్ అవుతుంది."
                            )
                        )
                    }
                    2 -> {
                        val a3 = this.arg as List<String>
                        showTextDialog(b1, a3[2],
                            localized(
                                "A phone has no HDMI input. You need a USB HDMI capture card (UVC) and a phone with \"USB OTG\" (USB host). Almost every Android 8+ phone has OTG.\n\nWhich card:\n• USB 2.0 card (MS2109 chip, the cheap ones): 1080p at 30 fps — fine for most churches.\n• USB 3.0 card (MS2130 and similar): 1080p at 60 fps — needs a USB 3 port on the phone/tablet.\n\nHow to connect: camera HDMI out → card → USB-C OTG adapter (or a powered hub) → phone. In the Director: + Add → \"HDMI capture card\". Set the camera's HDMI output to 1080p 30 (or 60 with a USB 3 card).\n\nHow to check: plug the card in and tap \"🔍 Check this phone\": it lists the card (\"UVC video\") and says if the port is USB 3. If there is no picture, long-press the card's tile → 📋 USB details and send a photo to support.\n\nAvoid long cables (over 1 m) and unpowered hubs; cheap USB-C AV adapters are often USB 2 only.",
                                "ఫోన్\u200cలో HDMI ఇన్\u200cపుట్ ఉండదు. USB HDMI క్యాప్చర్ కార్డ్ (UVC), \"USB OTG\" (USB host) ఉన్న ఫోన్ కావాలి. దాదాపు ప్రతి Android 8+ ఫోన్\u200cలో OTG ఉంటుంది.\n\nఏ కార్డ్:\n• USB 2.0 కార్డ్ (MS2109 చిప్, తక్కువ ధరవి): 1080p 30 fps — చాలా చర్చిలకు సరిపోతుంది.\n• USB 3.0 కార్డ్ (MS2130 లాంటివి): 1080p 60 fps — ఫోన్/ట్యాబ్\u200cలో USB 3 పోర్ట్ కావాలి.\n\nఎలా కనెక్ట్ చేయాలి: కెమెరా HDMI అవుట్ → కార్డ్ → USB-C OTG అడాప్టర్ (లేదా పవర్ ఉన్న హబ్) → ఫోన్. Director లో: + Add → \"HDMI capture card\". కెమెరా HDMI అవుట్\u200cపుట్ 1080p 30 (USB 3 కార్డ్ అయితే 60) పెట్టండి.\n\nఎలా చెక్ చేయాలి: కార్డ్ పెట్టి \"🔍 ఈ ఫోన్\u200cని చెక్ చేయి\" నొక్కండి: కార్డ్ (\"UVC video\") లిస్ట్\u200cలో వస్తుంది, పోర్ట్ USB 3 అవునో కాదో చెబుతుంది. బొమ్మ రాకపోతే కార్డ్ టైల్ లాంగ్-ప్రెస్ → 📋 USB వివరాలు ఫోటో సపోర్ట్\u200cకి పంపండి.\n\n1 మీటర్ కంటే పొడవైన కేబుళ్ళు, పవర్ లేని హబ్\u200cలు వద్దు; చౌక USB-C AV అడాప్టర్లు చాలాసార్లు USB 2 మాత్రమే."
                            )
                        )
                    }
                    else -> showTextDialog(b1,
                        (this.arg as List<String>)[3],
                        localized(
                            "CAMERA phones: almost any Android 8+ phone with a good back camera. Older or small phones: use 720p. The camera phone only films and encodes one picture.\n\nDIRECTOR: this phone/tablet decodes every camera at the same time, mixes them on the graphics chip and encodes the live stream — it does the heavy work.\n• Best: a tablet or phone with a Snapdragon 7/8-series (or similar), 6 GB RAM or more → 4+ cameras at 1080p.\n• Mid-range (4–6 GB RAM): 2–3 cameras at 1080p, or more at 720p.\n• Small/budget phones (3 GB or less): 1–2 cameras at 720p.\n\"🔍 Check this phone\" estimates this from the phone's own video chips.\n\nKeep the Director on charge, and in a cool place.",
                            "కెమెరా ఫోన్లు: మంచి వెనుక కెమెరా ఉన్న దాదాపు ఏ Android 8+ ఫోన్ అయినా. పాత లేదా చిన్న ఫోన్లు: 720p వాడండి. కెమెరా ఫోన్ ఒక్క చిత్రాన్ని తీసి ఎన్\u200cకోడ్ చేస్తుంది, అంతే.\n\nడైరెక్టర్: ఈ ఫోన్/ట్యాబ్ అన్ని కెమెరాలను ఒకేసారి డీకోడ్ చేసి, గ్రాఫిక్స్ చిప్\u200cలో కలిపి, లైవ్ స్ట్రీమ్\u200cని ఎన్\u200cకోడ్ చేస్తుంది — బరువైన పని ఇదే.\n• బెస్ట్: Snapdragon 7/8-సిరీస్ (లేదా అలాంటిది), 6 GB RAM లేదా ఎక్కువ ఉన్న ట్యాబ్/ఫోన్ → 1080p లో 4+ కెమెరాలు.\n• మధ్య రకం (4–6 GB RAM): 1080p లో 2–3 కెమెరాలు, 720p లో ఎక్కువ.\n• చిన్న/బడ్జెట్ ఫోన్లు (3 GB లేదా తక్కువ): 720p లో 1–2 కెమెరాలు.\n\"🔍 ఈ ఫోన్\u200cని చెక్ చేయి\" ఫోన్ వీడియో చిప్\u200cల నుంచే దీన్ని అంచనా వేస్తుంది.\n\nడైరెక్టర్\u200cని చార్జింగ్\u200cలో, చల్లని చోట ఉంచండి."
                        )
                    )
                }
            }
            2 -> {
                // Hand-off of a camera frame to the person detector. The frame is processed only
                // when no inference is running and a model interpreter is loaded.
                val b1 = this.owner as PersonDetector
                val c1 = this.arg as CameraController
                val buf = o1 as ByteBuffer
                val cb = CallbackAdapter(0, c1)
                // Newest frame wins: while the model is busy, the frame is dropped instead of queued.
                if (!b1.busy && b1.interpreter != null) {
                    // busy is set before the task is queued. A frame that arrives while the task
                    // is still queued or running is dropped, not stacked up.
                    b1.busy = true
                    b1.rawInput.clear()
                    // Rewinding the source copies the whole frame no matter where its position
                    // was. Rewinding rawInput afterwards lets the task read it from the start.
                    buf.rewind()
                    b1.rawInput.put(buf)
                    b1.rawInput.rewind()
                    // The copied input and the result callback cb, which wraps the camera
                    // controller, go to the detector's executor. Inference runs off the camera
                    // callback thread.
                    b1.executor.execute(TaskRunner(cb, b1, 2))
                }
            }
            3 -> {
                val b1 = this.owner as VerseCardController
                // The current card is removed before the verse in arg is shown, so two cards never
                // stack.
                b1.removeCard()
                b1.activity.showVerse(this.arg as PositionedText, null)
            }
            4 -> {
                val i1 = o1 as Int
                val b1 = this.owner as DirectorActivity
                val sv = this.arg as SlideView
                // Scene tile menu: 0 acts like a tap, 1 puts the scene on Preview, 2 reloads it,
                // and 3 opens the web-scene dialog when the scene has meta data, otherwise the
                // panel settings. 4 asks for confirmation, and DialogClickHandler does the delete
                // only after the positive button.
                when (i1) {
                    0 -> b1.onSceneTapped(sv)
                    1 -> b1.getMixer().setPreview(sv)
                    2 -> sv.reload()
                    3 -> if (sv.hasMeta()) b1.showWebSceneDialog(sv) else b1.setPanelListener(sv)
                    4 -> showNegativeDialog("Cancel", "రద్దు", AlertDialog.Builder(b1)
                        .setTitle(localized("Delete “${sv.title}”?", "“${sv.title}” తొలగించాలా?"))
                        .setPositiveButton(localized("Delete", "తొలగించు"), DialogClickHandler(b1, sv, 2)), null)
                }
            }
            5 -> {
                val i1 = o1 as Int
                val b1 = this.owner as DirectorActivity
                val ls = this.arg as LocalCameraSource
                when (i1) {
                    0 -> b1.getMixer().showLayer(ls)
                    // Steps the rotation a quarter turn, wrapping 270 back to 0.
                    1 -> ls.rotation = (ls.rotation + 90) % 360
                    2 -> ls.flipped = !ls.flipped
                    // Removal order for a local camera: its settings view, its task entry and its
                    // mixer source are dropped first, so nothing draws it any more.
                    3 -> {
                        b1.settingsCache.remove(ls)?.let { b1.localRow.removeView(it.root) }
                        b1.activeTasks.remove(ls)
                        b1.getMixer().removeSource(ls)
                        // The release is posted to the camera's own thread before quitSafely.
                        // quitSafely still runs messages that are already due, so the release
                        // happens on that thread before it ends.
                        ls.handler.post(CameraReleaser(ls, 1))
                        ls.thread.quitSafely()
                        // Saves the remaining camera ids as a comma list, so the removed camera is
                        // not restored on the next start. An empty list saves "".
                        b1.getPrefs().edit().putString("localCams", b1.activeTasks.joinToString(",") { it.cameraId }).apply()
                        b1.refreshItemViews()
                    }
                }
            }
            6 -> (this.owner as DirectorActivity).showSongEditor(this.arg as Song)
            7 -> {
                val i1 = o1 as Int
                val b1 = this.owner as DirectorActivity
                val cam = this.arg as SurfaceSource2?
                when (i1) {
                    0 -> b1.getMixer().setMode(ViewMode.FULL, null)
                    1 -> if (cam != null && cam != b1.getMixer().previewLayer) {
                        b1.getMixer().setMode(ViewMode.PIP, cam)
                    } else b1.toast(localized("Put another camera / scene on Preview first", "ముందు వేరే కెమెరా / సీన్\u200cను ప్రివ్యూలో పెట్టండి"))
                    2 -> if (cam != null && cam != b1.getMixer().previewLayer) {
                        b1.getMixer().setMode(ViewMode.SPLIT, cam)
                    } else b1.toast(localized("Put another camera / scene on Preview first", "ముందు వేరే కెమెరా / సీన్\u200cను ప్రివ్యూలో పెట్టండి"))
                    3 -> showChoiceDialog(b1, localized("PiP corner", "PiP మూల"),
                        listOf(localized("Top left", "పైన ఎడమ"), localized("Top right", "పైన కుడి"), localized("Bottom left", "కింద ఎడమ"), localized("Bottom right", "కింద కుడి")),
                        DirectorActionHandler2(b1, 21))
                    4 -> showChoiceDialog(b1, localized("PiP size", "PiP సైజు"),
                        listOf("20%", "25%", "30%", "35%", "40%"),
                        DirectorActionHandler2(b1, 22))
                    // The list is one entry per active shot, then "new layout" and then "reset".
                    // The handler therefore sees indexes 0 to n−1 as shots, n as new and n+1 as
                    // reset.
                    5 -> showChoiceDialog(b1, localized("Sermon layouts — tap: LIVE", "ప్రసంగం లేఅవుట్\u200cలు — tap: లైవ్"),
                        (b1.activeShots.map { s -> "📐 ${s.name}" } + localized("＋ New layout…", "＋ కొత్త లేఅవుట్…") + localized("↺ Reset all layouts to the start (auto boxes)", "↺ అన్ని లేఅవుట్\u200cలు మొదటి సెట్టింగ్స్\u200cకి (ఆటో బాక్స్\u200cలు)")),
                        DirectorActionHandler2(b1, 20))
                }
            }
            8 -> {
                val i1 = o1 as Int
                val b1 = this.owner as DirectorActivity
                val uvc = this.arg as HdmiCardSource
                when (i1) {
                    0 -> b1.getMixer().showLayer(uvc)
                    // Finds the plugged card whose formatted ids equal the stored vendor:product
                    // id, then asks for USB permission on it. If no match is found, the user is
                    // told the card is not plugged in.
                    1 -> {
                        val device = UsbVideoHelper.findUsbCameras(b1)
                            .firstOrNull { String.format("%04x:%04x", it.vendorId, it.productId).equals(uvc.vendorProductId()) }
                        if (device != null) b1.requestUsbPermission(device, UsbPermissionListener(uvc, device, 0))
                        else b1.toast(localized("The card is not plugged in", "కార్డ్ కనెక్ట్ అవ్వలేదు"))
                    }
                    2 -> {
                        // Removal mirrors the local-camera case. The tile, the scene entry and the
                        // mixer source are dropped first, then AudioTask runs on a new thread, and
                        // the remaining ids are saved under "uvc".
                        b1.bindingMap.remove(uvc)?.let { b1.localRow.removeView(it.root) }
                        b1.cameraScenes.remove(uvc)
                        b1.getMixer().removeSource(uvc)
                        Thread(AudioTask(7, uvc)).start()
                        b1.getPrefs().edit().putString("uvc", b1.cameraScenes.joinToString(",") { it.vendorProductId() }).apply()
                        b1.refreshItemViews()
                    }
                    // Shows the capture object's own diagnostics text. This is the "USB details"
                    // view that the help text points users to.
                    3 -> AlertDialog.Builder(b1)
                        .setTitle(localized("USB details", "USB వివరాలు"))
                        .setMessage(uvc.capture.diagnostics())
                        .setPositiveButton("OK", null)
                        .show()
                }
            }
            9 -> {
                val a3 = o1 as String
                (this.owner as Ref.ObjectRef<String>).element = a3
                (this.arg as Button).text = "🎨 " + SlideRenderer.backgroundLabel(a3)
            }
            10 -> {
                val i1 = o1 as Int
                (this.owner as JSONArray).remove(i1)
                (this.arg as DirectorActivity).getPrefs().edit().putString("ltItems", this.owner.toString()).apply()
            }
            11 -> {
                val i1 = o1 as Int
                (this.owner as ThemeSettings).background = (this.arg as ArrayList<String>)[i1]
            }
            12 -> {
                val i1 = o1 as Int
                (this.owner as TitleStyle).kind = TitleStyle.styleKinds[i1]
                val kindRef = this.arg as Ref.ObjectRef<String>
                if (kindRef.element != "text") kindRef.element = "text"
            }
            13 -> {
                val a3 = o1 as String
                val b1 = this.owner as DirectorActivity
                // Edits a copy and then assigns it back, so defaultStyle is replaced as a whole
                // rather than changed in place. arg picks the field: "verse" sets videoDesign,
                // "song" sets soundDesign, and anything else sets nameDesign.
                val newDefault = b1.defaultStyle.copy()
                when (this.arg as String) { "verse" -> newDefault.videoDesign = a3; "song" -> newDefault.soundDesign = a3; else -> newDefault.nameDesign = a3 }
                b1.defaultStyle = newDefault
                b1.saveLtStyle()
                // An unknown theme key, for which findTheme returns null, gives the "Plain style"
                // toast.
                b1.toast("✨ " + (CardRenderer.findTheme(a3)?.let { localized(it.subtitle, it.key) } ?: localized("Plain style", "సాదా స్టైల్")))
            }
            14 -> {
                (o1 as View).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                (this.arg as () -> Any?)()
            }
            // The callback runs only when the panel's selected source is a SceneConfig. Any other
            // selection, or none, does nothing.
            15 -> (this.owner as LiveControlPanel).selectedSource.let { if (it is SceneConfig) (this.arg as (Any?) -> Any?)(it) }
            16 -> {
                StudioOverlay.hapticTap(o1 as View)
                (this.arg as () -> Any?)()
            }
            else -> {
                // A null screenshot is ignored. A screenshot is sent only if lastKey still equals
                // the key it was taken for, so a capture that finishes after a newer request is
                // dropped.
                val screenshot = o1 as Bitmap?
                if (screenshot != null) {
                    val b1 = this.owner as MonitorServer
                    if (b1.lastKey == this.arg as String)
                        // Hands the bitmap, server and key to the activity's background executor,
                        // so sending does not block the thread that delivered the screenshot.
                        b1.activity.backgroundExecutor.execute(DispatchTask(screenshot, b1, this.arg as String, 18))
                }
            }
        }
        return Unit
    }
}

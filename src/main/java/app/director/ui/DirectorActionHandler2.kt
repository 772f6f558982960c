/*
 * Routes the director screen's button taps, choice-dialog picks and stream callbacks to
 * DirectorActivity and its mixer, preferences and dialogs. A single invoke method switches on
 * _kind, so the number given at construction fixes what each handler instance does. Most branches
 * treat arg as an index into a fixed list, a String or a stream, and cast it without checking.
 * Choice values are written to the mixer and also saved to SharedPreferences. handleMonitorConnect
 * runs apart from invoke: it decides whether an incoming Wi-Fi monitor socket is accepted and, if
 * so, starts that monitor's threads.
 */
package app.director.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbManager
import android.util.Log
import android.view.View
import app.account.ActionDispatcher
import app.account.BackgroundTask
import app.account.DialogOptionListener
import app.account.TaskRunner
import app.account.TextHelpers
import app.account.UiKit
import app.account.getPlan
import app.account.localized
import app.account.showLockedDialog
import app.audio.AudioTask
import com.fenviria.switcher.director.DirectorActivity
import org.json.JSONObject
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.net.Socket
import kotlin.math.sqrt

// Callbacks for DirectorActivity's buttons, choice dialogs and listeners; _kind selects which one runs.
@Suppress("UNCHECKED_CAST")
class DirectorActionHandler2(val activity: DirectorActivity, val _kind: Int) : (Any?) -> Unit {
    /**
     * Kind 1 splits the index into three ranges around PresentationController.MODES. With 3 modes,
     * picks 0 to 2 set that HDMI mode, 3 toggles HDMI output, and 4 or more show the Wi-Fi monitor
     * help. The help shows the first IPv4 address or a localized hint to turn on Wi-Fi, adds a PIN
     * line only when the camera set has a pin, and shows the current clients.
     */
    override operator fun invoke(arg: Any?) { when (this@DirectorActionHandler2._kind) { 1 -> { val v = arg as Int; val modes = PresentationController.MODES as List<String>; if (v < modes.size) activity.setHdmiMode(modes[v])
                    else if (v == modes.size) activity.toggleHdmiOutput()
                    else { activity.getCameraSet(); val ip = DirectorNetwork.ipv4Addresses().firstOrNull() ?: localized("(turn on Wi-Fi / hotspot)", "(Wi-Fi / hotspot ఆన్ చేయండి)")
                        AlertDialog.Builder(activity).setTitle("📡 " + localized("Wi-Fi monitor (second screen)", "Wi-Fi మానిటర్ (రెండో స్క్రీన్)"))
                            .setMessage(localized(
                                "1. On another phone / tablet / Android TV, open GLOW CAST Switcher → 🖥 MONITOR.\n" +
                                "2. Same Wi-Fi or this tablet's hotspot (like the cameras). It finds this Director by itself, or type $ip.\n" +
                                "3. On the monitor tap ⚙ → choose: Program · 9:16 · multiview · words.\n" +
                                (activity.getCameraSet().pin?.let { "4. PIN: $it\n" } ?: "") +
                                "\nNow: ${activity.getWifiMonitor().describeClients()}\n" +
                                "Up to 3 monitors. Each picture watched adds a little work for this tablet.",
                                "1. వేరే ఫోన్ / టాబ్లెట్ / Android TV లో GLOW CAST Switcher తెరిచి → 🖥 మానిటర్.\n" +
                                "2. అదే Wi-Fi లేదా ఈ టాబ్లెట్ hotspot (కెమెరాల లాగే). డైరెక్టర్‌ని తానే కనుక్కుంటుంది, లేదా $ip టైప్ చేయండి.\n" +
                                "3. మానిటర్‌లో ⚙ నొక్కి → ఎంచుకోండి: Program · 9:16 · మల్టీవ్యూ · మాటలు.\n" +
                                (activity.getCameraSet().pin?.let { "4. PIN: $it\n" } ?: "") +
                                "\nఇప్పుడు: ${activity.getWifiMonitor().describeClients()}\n" +
                                "గరిష్ఠం 3 మానిటర్లు. చూసే ప్రతి చిత్రానికి టాబ్లెట్‌కి కొంచెం అదనపు పని."
                            )).setPositiveButton("OK", null).show() } }
            // Kinds 2 and 3 divide or multiply the lower-third gain by aspectScale; with gain 1.0
            // and aspectScale 1.25, kind 2 sets 0.8 and kind 3 sets 1.25, so each undoes the
            // other.
            2 -> { activity.setGain(activity.getLowerThirdStyle().gain / activity.aspectScale) }
            3 -> { activity.setGain(activity.getLowerThirdStyle().gain * activity.aspectScale) }
            4 -> { activity.getVerseStore().toggle() }
            5 -> { activity.toggleFullScreen() }
            // The command string is posted to the main handler instead of run on the caller's
            // thread.
            6 -> { val cmd = arg as String; activity.mainHandler.post(CiCommand(activity, cmd, 16)) }
            // Both state callbacks are set on the stream before it is added to the mixer and
            // before the TaskRunner is posted.
            7 -> { val u = arg as CameraStream; u.pendingState = DirectorHandler(activity, 18); u.lastState = DirectorHandler(activity, 19); activity.getMixer().addSource(u); activity.mainHandler.post(TaskRunner(activity, u, 19)) }
            // Blank addresses are ignored. Otherwise the address is saved, then used to connect on
            // the saved channel, which defaults to "A" when no channel is stored.
            8 -> { val addr = arg as String; if (!addr.isBlank()) { activity.getPrefs().edit().putString("gcAddress", addr).apply(); activity.gc.connect(addr, activity.getPrefs().getString("gcChannel", "A") ?: "A"); activity.gcDrawer.visibility = View.VISIBLE; activity.refreshItemViews() } }
            // Stores the RMS level of one sample block in the animator's ring buffer. Dividing by
            // 32768 scales 16-bit samples to about -1..1, and maxOf(n, 1) makes an empty block
            // give 0 instead of dividing by zero. Example: samples 16384 and -16384 give 0.25
            // each, a mean of 0.25 and an RMS of 0.5. writeIndex wraps modulo size, and count
            // stops growing at size.
            9 -> { val s = arg as ShortArray; val a = activity.animator; val n = s.size; var sum = 0.0; for (v in s) { val d = v / 32768.0; sum += d * d }; val rms = sqrt(sum / maxOf(n, 1)).toFloat(); a.window[a.writeIndex] = rms; a.writeIndex = (a.writeIndex + 1) % a.size; if (a.count < a.size) a.count++ }
            10 -> { val searchAll = activity.mode != "song"; activity.showLowerThirdDesigns(if (searchAll) "verse" else "song") }
            11 -> { activity.wordsPanel.visibility = View.GONE; activity.hasSelection = true }
            12 -> { DirectorActivity.clearSearch(activity) }
            13 -> { activity.showMenu() }
            // Index 0 to 2 map to menu, clear search and order of service; every other index opens
            // settings.
            14 -> { val item = arg as Int; when (item) { 0 -> activity.showMenu(); 1 -> DirectorActivity.clearSearch(activity); 2 -> activity.showOrderOfService(); else -> activity.openSettings() } }
            // In the add-source menu, item 3 depends on the layoutsAll plan flag. Item 5 takes one
            // of two paths depending on whether any USB video devices are found.
            15 -> { val item = arg as Int; when (item) { 0 -> activity.setPanelListener(null); 1 -> activity.showWebSceneDialog(null); 2 -> activity.showCameraDialog(null); 3 -> if (activity.getPlan().layoutsAll) activity.showLayoutEditor(null) else activity.showLockedDialog(localized("📐 Sermon layouts", "📐 ప్రసంగం లేఅవుట్లు")); 4 -> activity.openImagePicker(); 5 -> { val usb = UsbVideoHelper.findUsbCameras(activity); val sessions = activity.activeTasks; if (usb.isNotEmpty()) {
                        // Cameras whose url already matches an active task's cameraId are left
                        // out. The dialog lists the USB devices first, then the remaining cameras,
                        // and ActionDispatcher receives both lists.
                        val options = (SlideRenderer.listCameras(activity) as List<OutputEntry>).filter { c -> sessions.none { it.cameraId == c.url } }
                        val items = usb.map { d -> if (DirectorActivity.findDeviceByIds(activity, d) == null) "🔌 " + localized("HDMI capture card: ", "HDMI క్యాప్చర్ కార్డ్: ") + UsbVideoHelper.deviceLabel(d) else
                            "🔌 " + localized("HDMI card (already added) — reconnect + 📋 USB details", "HDMI కార్డ్ (ఇప్పటికే ఉంది) — మళ్ళీ కనెక్ట్ + 📋 USB వివరాలు") } +
                            options.map { "📷 " + it.name }
                        UiKit.showChoiceDialog(activity, localized("Add a camera", "కెమెరా జోడించు"), items, ActionDispatcher(usb, activity, options, 7))
                    } else {
                        val options = (SlideRenderer.listCameras(activity) as List<OutputEntry>).filter { c -> sessions.none { it.cameraId == c.url } }
                        // When no USB camera is found, every attached USB device is listed to
                        // explain why. Each entry shows its name, an optional manufacturer and
                        // vendor:product in 4-digit hex (vendor 0x1, product 0x2a gives
                        // "0001:002a"). " · UVC video" is added when any interface has the video
                        // class. If the lookup throws, the list is empty and the message reads as
                        // if nothing is plugged in.
                        val devices = try { (activity.getSystemService(Context.USB_SERVICE) as UsbManager).deviceList.values.map { d ->
                            val pname = d.productName ?: d.deviceName; val vendor = d.manufacturerName?.let { " · $it" } ?: ""
                            val vps = "%04x:%04x".format(d.vendorId, d.productId); val uvc = if ((0 until d.interfaceCount).any { d.getInterface(it).interfaceClass == UsbConstants.USB_CLASS_VIDEO }) " · UVC video" else ""
                            "$pname$vendor ($vps)$uvc" } } catch (e: Exception) { listOf() }
                        // ip is true when any listed camera is enabled; then the fallback opens at
                        // once and the diagnostic dialog is skipped.
                        val ip = (SlideRenderer.listCameras(activity) as List<OutputEntry>).any { it.enabled }
                        val detail = (if (!ip) localized("No USB camera is offered by this tablet. ", "ఈ టాబ్లెట్ USB కెమెరాను చూపించడం లేదు. ") else "") +
                            if (devices.isEmpty()) localized(
                                "Nothing is plugged into USB either — check the cable / hub (plug the card straight into the tablet).",
                                "USBలో కూడా ఏదీ కనిపించడం లేదు — కేబుల్ / హబ్ చెక్ చేయండి (కార్డ్‌ని నేరుగా టాబ్లెట్‌కి పెట్టండి).")
                            else localized("Plugged in: ", "కనెక్ట్ అయినవి: ") + devices.joinToString("; ") + localized(
                                " — no video card among them. Plug the capture card straight in (or into a hub with its charger connected).",
                                " — వీటిలో వీడియో కార్డ్ లేదు. క్యాప్చర్ కార్డ్‌ని నేరుగా పెట్టండి (లేదా ఛార్జర్ పెట్టిన హబ్‌లో).")
                        val fallback = BackgroundTask(options, activity, 4)
                        // The dialog's positive button runs the same fallback through
                        // DialogOptionListener, so the user can still reach the tablet cameras.
                        if (ip) fallback.invoke() else TextHelpers.showNegativeDialog("Close", "మూసివేయి", AlertDialog.Builder(activity).setTitle(localized("USB capture card", "USB క్యాప్చర్ కార్డ్")).setMessage(detail).setPositiveButton(localized("Tablet cameras…", "టాబ్లెట్ కెమెరాలు…"), DialogOptionListener(5, fallback)), null)
                    } } 6 -> { if (activity.getPlan().graphicsPro) activity.showAddVideosDialog() else activity.showLockedDialog(localized("🎬 Videos", "🎬 వీడియోలు")) } else -> {} } }
            // In the logo menu, items 1 to 3 open sub-dialogs handled by kinds 23 to 25. Item 4
            // hides the caption, clears its bitmap and marks it dirty so the mixer redraws, then
            // deletes logo.png and removes the saved logo preferences. If no picker can handle the
            // image request, only a toast is shown.
            16 -> { val item = arg as Int; when (item) { 0 -> try { activity.startActivityForResult(Intent("android.intent.action.OPEN_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType("image/*"), activity.logoPickRequestCode) } catch (e: Exception) { activity.toast("No file picker") }; 1 -> UiKit.showChoiceDialog(activity, localized("Corner", "మూల"), listOf(localized("Top left", "పైన ఎడమ"), localized("Top right", "పైన కుడి"), localized("Bottom left", "కింద ఎడమ"), localized("Bottom right", "కింద కుడి")), DirectorActionHandler2(activity, 23)); 2 -> UiKit.showChoiceDialog(activity, localized("Size", "సైజు"), listOf("8%", "10%", "12%", "15%", "20%"), DirectorActionHandler2(activity, 24)); 3 -> UiKit.showChoiceDialog(activity, localized("Opacity", "పారదర్శకత"), listOf("100%", "85%", "70%", "50%"), DirectorActionHandler2(activity, 25)); 4 -> { activity.getMixer().showCaption = false; val mixer = activity.getMixer(); mixer.captionBitmap = null; mixer.captionDirty = true; File(activity.getFilesDir(), "logo.png").delete(); activity.getPrefs().edit().remove("logoFile").putBoolean("logoOn", false).apply(); activity.refreshItemViews() } } }
            17 -> { val p = arg as String; activity.getMixer().fallbackBackground = p; activity.getPrefs().edit().putString("vBg", p).apply(); activity.refreshBackground() }
            // An index past the last web scene means the extra "none" entry and clears the panel
            // listener. A scene with meta opens its dialog instead of being applied.
            18 -> { val i = arg as Int; if (i < activity.webScenes.size) { if (activity.webScenes[i].hasMeta()) activity.showWebSceneDialog(activity.webScenes[i]) else activity.setPanelListener(activity.webScenes[i]) } else activity.setPanelListener(null) }
            // If the reference cannot be parsed, the query is shown back in a toast and no verse
            // is displayed.
            19 -> { val q = arg as String; val r = BibleLookup.instance.parseReference(activity, q); if (r == null) activity.toast(localized("Not found: ", "దొరకలేదు: ") + q) else activity.showVerse(r, null) }
            // With n active shots, picks below n select that shot, n opens a new layout editor,
            // and anything higher asks whether to reset all layouts.
            20 -> { val index = arg as Int; val n = activity.activeShots.size; if (index < n) activity.selectCamera(activity.activeShots[index])
                    else if (index == activity.activeShots.size) activity.showLayoutEditor(null)
                    else TextHelpers.showNegativeDialog("Cancel", "రద్దు", AlertDialog.Builder(activity).setTitle(localized("Reset all layouts?", "అన్ని లేఅవుట్‌లు రీసెట్ చేయాలా?")).setMessage(localized("The 6 layouts come back with auto boxes and their backgrounds. Your own layouts are removed.", "6 లేఅవుట్‌లు ఆటో బాక్స్‌లు, బ్యాక్‌గ్రౌండ్‌లతో మళ్ళీ వస్తాయి. మీరు చేసిన లేఅవుట్‌లు తొలగిపోతాయి.")).setPositiveButton(localized("Reset", "రీసెట్"), DirectorDialogAction(activity, 7)), null) }
            21 -> { val idx = arg as Int; activity.getMixer().splitSide = idx; activity.getPrefs().edit().putInt("pipCorner", idx).apply() }
            // Kinds 21 to 26 map the picked index into a fixed list, so the list must match the
            // dialog's items in order and length. Here index 2 gives 30, saved as pipSize.
            22 -> { val idx = arg as Int; val p = listOf(20, 25, 30, 35, 40)[idx].toInt(); activity.getMixer().splitPercent = p; activity.getPrefs().edit().putInt("pipSize", p).apply() }
            23 -> { val idx = arg as Int; activity.getMixer().captionCorner = idx; activity.getPrefs().edit().putInt("logoCorner", idx).apply() }
            24 -> { val idx = arg as Int; val p = listOf(8, 10, 12, 15, 20)[idx].toInt(); activity.getMixer().captionSizePercent = p; activity.getPrefs().edit().putInt("logoSize", p).apply() }
            // Index 1 gives an opacity of 0.85, applied to the mixer and saved as logoOpacity.
            25 -> { val idx = arg as Int; val a = listOf(1f, 0.85f, 0.7f, 0.5f)[idx].toFloat(); activity.getMixer().captionAlpha = a; activity.getPrefs().edit().putFloat("logoOpacity", a).apply() }
            // Only the saved preference changes here; no mixer or view field is updated.
            26 -> { val idx = arg as Int; activity.getPrefs().edit().putInt("vShortSec", listOf(30, 45, 60, 90)[idx].toInt()).apply() }
            27 -> { val query = arg as String; activity.searchSongs(query) }
            28 -> { val vertical = arg as Int; activity.openVideoPicker(vertical == 0) }
            else -> { activity.mainHandler.post(CiCommand(activity, arg as String, 20)) } } }

    // Accepts a Wi-Fi monitor connection: checks the plan and the 3-monitor limit,
    // then registers the session and starts its send and read threads.
    fun handleMonitorConnect(socket: Any?, out: DataOutputStream, reader: DataInputStream, control: JSONObject) {
        val socket = socket as Socket
        val server = activity.getWifiMonitor()
        // Missing names default to "Monitor"; names are cut to 40 characters for the session and
        // log.
        val mname = control.optString("name", "Monitor").take(40)
        // The plan is checked before the client limit, so on a plan without hdmiOut the client
        // gets the plan message even when the limit is also reached.
        if (!server.activity.getPlan().hdmiOut) {
            MonitorServer.sendMessageAndClose(out, socket, localized("📡 Wi-Fi monitor is in the Professional plan", "📡 Wi-Fi మానిటర్ Professional ప్లాన్‌లో ఉంది"))
            return
        }
        // Rejected clients get a message through sendMessageAndClose before returning, so no
        // session or threads are created for them.
        if (server.clients.size >= 3) {
            MonitorServer.sendMessageAndClose(out, socket, localized("The Director already has 3 monitors", "డైరెక్టర్‌కి ఇప్పటికే 3 మానిటర్లు ఉన్నాయి"))
            return
        }
        // An unknown or missing mode falls back to "program". This check uses
        // LayoutCalculator.MODES, not the PresentationController list used by kind 1.
        val mmode = control.optString("mode").takeIf { it in LayoutCalculator.MODES } ?: "program"
        val session = MonitorSession(server, socket, out, reader, mname, mmode)
        // The session is added to clients before its threads start, so the limit check for the
        // next connection already counts it.
        server.clients.add(session)
        // The send and read threads are daemon threads, so they do not keep the process alive.
        Thread(AudioTask(server, session), "gc-mon-send").apply { isDaemon = true; start() }
        Thread(MonitorTask(server, session, 0), "gc-mon-read").apply { isDaemon = true; start() }
        // The last connection step is posted to the main thread, since it is handed to mainHandler
        // rather than run here.
        server.activity.mainHandler.post(MonitorTask2(server, mname, session))
        Log.i("FenviRia", "monitor: $mname connected ($mmode)")
    }
}

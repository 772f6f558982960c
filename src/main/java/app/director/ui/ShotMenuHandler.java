/*
 * Carries out one item picked from a camera's menu, chosen by the item's integer index, against
 * the camera stream, zoom level and activity given at construction. Each item either sends a small
 * JSON command over the stream, opens a further choice, input or custom dialog whose callback
 * takes over, or calls into the activity. Several items read the stream's helloInfo JSON for the
 * camera's current state and use defaults when it or a key is absent. Items 15, 16, 17 and 19
 * first check the plan's cameraPro flag and otherwise show the locked dialog. Anything thrown
 * inside is rethrown unwrapped.
 */
package app.director.ui;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.account.ActionDispatcher;
import app.account.LicenseKt;
import app.account.TextHelpers;
import app.account.UiKit;

import com.fenviria.switcher.director.DirectorActivity;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.FloatRef;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.LongRef;

import kotlin.collections.CollectionsKt;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

// Reacts to the item picked from a camera's menu.
public final class ShotMenuHandler implements Function1 {
    /**
     * Every menu item acts on this stream; invoke copies it into a local once per call.
     */
    public final CameraStream camera;
    /**
     * Base for the zoom steps of items 0 and 1, which scale it by 1.25 either way.
     */
    public final double zoomLevel;
    public final DirectorActivity activity;

    /**
     * Stores the three values as given, with no checks.
     */
    public ShotMenuHandler(CameraStream s, double lvl, DirectorActivity act) {
        camera = s; zoomLevel = lvl; activity = act;
    }

    /**
     * The argument must be a boxed Integer. A null or other type fails at the cast or unboxing,
     * and that error is rethrown. Indices outside 0 to 19 reach default and do nothing. Every path
     * that does not throw returns Unit.INSTANCE.
     */
    @Override
    public final Object invoke(Object obj) {
        try {
            CameraStream s = camera;
            double lvl = zoomLevel;
            DirectorActivity act = activity;
            switch ((Integer) obj) {
                case 0: {
                    // Zoom in by a factor of 1.25: a level of 2.0 sends z = 2.5. No bound is
                    // applied here.
                    JSONObject put = new JSONObject().put("t", "zoom").put("z", lvl * 1.25d);
                    s.sendJson(put);
                    break;
                }
                case 1: {
                    // Zoom out by the same factor: a level of 2.0 sends z = 1.6.
                    JSONObject put2 = new JSONObject().put("t", "zoom").put("z", lvl / 1.25d);
                    s.sendJson(put2);
                    break;
                }
                case 2: {
                    // Resets to 1.0 whatever the current level.
                    JSONObject put3 = new JSONObject().put("t", "zoom").put("z", 1.0d);
                    s.sendJson(put3);
                    break;
                }
                case 3: {
                    JSONObject put4 = new JSONObject().put("t", "ev");
                    JSONObject jSONObject = s.helloInfo;
                    // Steps exposure one above the last "ev" the camera reported: ev 2 sends v =
                    // 3. With no helloInfo or no "ev" key the base is 0, so v = 1.
                    JSONObject put5 = put4.put("v", (jSONObject != null ? jSONObject.optInt("ev", 0) : 0) + 1);
                    s.sendJson(put5);
                    break;
                }
                case 4: {
                    JSONObject put6 = new JSONObject().put("t", "ev");
                    JSONObject jSONObject2 = s.helloInfo;
                    // Same as item 3 but one below: ev 2 sends v = 1, and a missing value sends
                    // -1.
                    JSONObject put7 = put6.put("v", (jSONObject2 != null ? jSONObject2.optInt("ev", 0) : 0) - 1);
                    s.sendJson(put7);
                    break;
                }
                case 5: {
                    // Each pair holds an English and a Telugu text; localized picks one of them.
                    // These five presets are kept as their own list so the callback can tell a
                    // preset from the added free-text entry.
                    List<String> v = CollectionsKt.listOf(new String[]{LicenseKt.localized("Get ready — you are next", "సిద్ధంగా ఉండండి — తర్వాత మీరే"), LicenseKt.localized("Wider shot", "వెడల్పు షాట్"), LicenseKt.localized("Closer shot", "దగ్గర షాట్"), LicenseKt.localized("Hold steady", "కదలకుండా పట్టుకోండి"), LicenseKt.localized("Follow the speaker", "మాట్లాడేవారిని ఫాలో చేయండి")});
                    // The free-text entry is appended last, so its index equals the preset count
                    // (5). The callback receives v to map the chosen index back to its text.
                    UiKit.showChoiceDialog(act, LicenseKt.localized("Message", "మెసేజ్"), CollectionsKt.plus(v, LicenseKt.localized("Type a message…", "మెసేజ్ టైప్ చేయండి…")), new CameraPickerCallback(v, act, s));
                    break;
                }
                case 6: {
                    // Prefills the input with the camera's current name; the callback receives the
                    // activity and stream to apply the result.
                    UiKit.showTextInputDialog(act, LicenseKt.localized("Camera name", "కెమెరా పేరు"), s.getName(), null, new CameraActionCallback(act, s), 24);
                    break;
                }
                case 7: {
                    // Difference of the two fields, brought into 0..359. Java's % keeps the sign
                    // of the left side, so the +360 prevents a negative result: rotation 90 and
                    // bitrate 270 give (90 - 270 + 360) % 360 = 180.
                    int orientationDiff = ((s.rotation - s.bitrate) + 360) % 360;
                    // The order 0, 180, 90, 270 matches the order of the four labels below, so a
                    // chosen index picks its rotation directly.
                    List<Integer> rotations = CollectionsKt.listOf(new Integer[]{0, 180, 90, 270});
                    UiKit.showChoiceDialog(act, TextHelpers.concatThreeStrings(s.getName(), " — ", LicenseKt.localized("picture direction", "చిత్రం దిశ")), CollectionsKt.listOf(new String[]{LicenseKt.localized("16:9 landscape (normal) ✓", "16:9 అడ్డంగా (సాధారణం) ✓"), LicenseKt.localized("16:9 upside down → turn 180°", "16:9 తలకిందులుగా ఉంటే → 180° తిప్పు"), LicenseKt.localized("9:16 standing (turn 90°)", "9:16 నిలువుగా (90° తిప్పు)"), LicenseKt.localized("9:16 standing (turn 270°)", "9:16 నిలువుగా (270° తిప్పు)")}), new DirectionPickListener(s, rotations, orientationDiff, act));
                    break;
                }
                case 8: {
                    // Hands back to the activity's camera menu for this stream.
                    act.showCameraMenu(s);
                    break;
                }
                case 9: {
                    // Going by the toast, this makes the microphone reach only this camera until a
                    // long-press restores all.
                    act.currentSource = s;
                    act.toast(LicenseKt.localized("🎙 now talks only to ", "🎙 ఇప్పుడు మాట్లాడేది: ") + s.getName() + LicenseKt.localized(" (long-press 🎙 for all)", " (అందరికీ: 🎙 long-press)"));
                    break;
                }
                case 10: {
                    // Selection state lives in the activity; this only toggles it for this stream.
                    act.toggleSelection(s);
                    break;
                }
                case 11: {
                    JSONObject put8 = new JSONObject().put("t", "focus");
                    // A focus command with no parameters.
                    s.sendJson(put8);
                    break;
                }
                case 12: {
                    act.showFollowOptions(s);
                    break;
                }
                case 13: {
                    act.showLensPicker(s);
                    break;
                }
                case 14: {
                    // When the activity refuses, the item ends here with nothing shown by this
                    // code.
                    if (!act.isShotAllowed(s)) {
                        break;
                    }
                    // Must hold at least four names, since slots 1 to 4 read indices 0 to 3.
                    List<String> names = DirectorActivity.getShotNames(s);
                    // Inclusive range, so exactly four shot slots.
                    IntRange intRange = new IntRange(1, 4);
                    ArrayList arrayList = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(intRange, 10));
                    Iterator it = intRange.iterator();
                    while (it.hasNext()) {
                        int nextInt = ((IntIterator) it).nextInt();
                        CharSequence charSequence = (CharSequence) names.get(nextInt - 1);
                        // An empty slot name is replaced by the placeholder text: slot 2 named ""
                        // shows "🎬 2 · (empty — tap to save)".
                        if (charSequence.length() == 0) {
                            charSequence = LicenseKt.localized("(empty — tap to save)", "(ఖాళీ — సేవ్ చేయడానికి టచ్)");
                        }
                        arrayList.add("🎬 " + nextInt + " · " + charSequence);
                    }
                    // The first four entries are the shot slots. They are followed by save, the
                    // glide-speed entry (read from the "glideMs" preference, default 3000) and
                    // forget, so indices 4 to 6 are those actions.
                    List actions = CollectionsKt.plus(arrayList, CollectionsKt.listOf(new String[]{LicenseKt.localized("💾 Save the picture now as a shot…", "💾 ఇప్పుడున్న చిత్రాన్ని షాట్\u200cగా సేవ్…"), LicenseKt.localized("⏱ Glide speed: ", "⏱ గ్లైడ్ వేగం: ").concat(DirectorActivity.labelForId(act.getPrefs().getInt("glideMs", 3000))), LicenseKt.localized("🗑 Forget a shot…", "🗑 షాట్ తీసేయి…")}));
                    // The dispatcher receives the same names list used for the labels.
                    UiKit.showChoiceDialog(act, TextHelpers.concatStrings("🎬 ", s.getName()), actions, new ActionDispatcher(act, s, names, 15));
                    break;
                }
                case 15: {
                    String shotmenuColor = LicenseKt.localized("🎨 Colour match", "🎨 రంగులు మ్యాచ్");
                    // The colour dialog is reached only on a plan with cameraPro set.
                    if (LicenseKt.getPlan(act).cameraPro) {
                        // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or
                        // removed meanwhile cause no ConcurrentModificationException.
                        CopyOnWriteArrayList shotmenuColor_phones = act.getCameraSet().listeners;
                        List shotmenuColor_connected = new ArrayList<>();
                        for (Object shotmenuColor_phone : shotmenuColor_phones) {
                            CameraStream shotmenuColor_candidate = (CameraStream) shotmenuColor_phone;
                            // Only streams that are active and not quiet count as connected.
                            if (shotmenuColor_candidate.active && !shotmenuColor_candidate.quiet) {
                                shotmenuColor_connected.add(shotmenuColor_phone);
                            }
                        }
                        if (shotmenuColor_connected.isEmpty()) {
                            act.toast(LicenseKt.localized("No camera phone connected", "కెమెరా ఫోన్ ఏదీ కనెక్ట్ కాలేదు"));
                        } else {
                            Object shotmenuColor_old = null;
                            Iterator it3 = shotmenuColor_connected.iterator();
                            while (true) {
                                if (!it3.hasNext()) {
                                    break;
                                }
                                Object next2 = it3.next();
                                JSONObject shotmenuColor_oi = ((CameraStream) next2).helloInfo;
                                // Finds the first connected phone that has reported info without a
                                // "wb" key. A phone with no helloInfo at all is not picked here.
                                if (shotmenuColor_oi != null && !shotmenuColor_oi.has("wb")) {
                                    shotmenuColor_old = next2;
                                    break;
                                }
                            }
                            // The dialog opens when no such phone exists, or when warnIfOlderPhone
                            // returns false for the one found.
                            if (shotmenuColor_old == null || !act.warnIfOlderPhone((CameraStream) shotmenuColor_old, "wb", "🎨")) {
                                // Index-aligned with the labels below: label i stands for mode i.
                                List<String> shotmenuColor_modes = CollectionsKt.listOf(new String[]{"auto", "lock", "tungsten", "warm", "fluorescent", "daylight", "cloudy", "shade"});
                                // The current mode is taken from the last connected camera only.
                                // Missing info or a missing "wb" key counts as "auto".
                                JSONObject shotmenuColor_ref = ((CameraStream) CollectionsKt.last(shotmenuColor_connected)).helloInfo;
                                String string = shotmenuColor_ref != null ? shotmenuColor_ref.optString("wb", "auto") : null;
                                if (string == null) {
                                    string = "auto";
                                }
                                Iterable shotmenuColor_labels = CollectionsKt.listOf(new String[]{LicenseKt.localized("🔁 Auto (each phone decides — colours may differ)", "🔁 ఆటో (ఒక్కో ఫోన్ తానే — రంగులు తేడా రావచ్చు)"), LicenseKt.localized("🔒 Lock the colours now (stops colour jumps)", "🔒 ఇప్పుడున్న రంగులు లాక్ (రంగులు మారవు)"), LicenseKt.localized("💡 Yellow bulbs / halogen", "💡 పసుపు బల్బులు / హాలోజన్"), LicenseKt.localized("🟡 Warm-white LED / tubes", "🟡 వార్మ్-వైట్ LED / ట్యూబ్\u200cలు"), LicenseKt.localized("⚪ White tube lights / white LED", "⚪ తెల్ల ట్యూబ్ లైట్లు / తెల్ల LED"), LicenseKt.localized("\u2600\ufe0f Daylight (outdoors / big windows)", "\u2600\ufe0f పగటి వెలుతురు (బయట / పెద్ద కిటికీలు)"), LicenseKt.localized("\u2601\ufe0f Cloudy day", "\u2601\ufe0f మేఘాలు ఉన్న రోజు"), LicenseKt.localized("🌳 Shade", "🌳 నీడ")});
                                // The title carries the number of connected cameras, the same
                                // cameras the choice is applied to.
                                String shotmenuColor_title = LicenseKt.localized(TextHelpers.concatIntStrings(shotmenuColor_connected.size(), "🎨 Colours — all ", " cameras"), "🎨 రంగులు — మొత్తం " + shotmenuColor_connected.size() + " కెమెరాలు");
                                // Each label gets a tick when it is the mode the phones use now.
                                ArrayList shotmenuColor_items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(shotmenuColor_labels, 10));
                                int shotmenuColor_index = 0;
                                for (Object shotmenuColor_label : shotmenuColor_labels) {
                                    int shotmenuColor_nextIndex = shotmenuColor_index + 1;
                                    // Index overflow is possible only past Integer.MAX_VALUE
                                    // items, which eight labels never reach.
                                    if (shotmenuColor_index < 0) {
                                        CollectionsKt.throwIndexOverflow();
                                        throw null;
                                    }
                                    // If the last camera reports "warm", only the fourth label
                                    // gets "  ✓" appended.
                                    shotmenuColor_items.add((String) shotmenuColor_label + (Intrinsics.areEqual(shotmenuColor_modes.get(shotmenuColor_index), string) ? "  ✓" : ""));
                                    shotmenuColor_index = shotmenuColor_nextIndex;
                                }
                                // The dispatcher receives both the modes list and the connected
                                // cameras, so it can turn a chosen index into a mode for those
                                // cameras.
                                UiKit.showChoiceDialog(act, shotmenuColor_title, shotmenuColor_items, new ActionDispatcher(shotmenuColor_modes, shotmenuColor_connected, act, 5));
                            }
                        }
                    } else {
                        // Without cameraPro, the locked dialog names the feature.
                        LicenseKt.showLockedDialog(act, shotmenuColor);
                    }
                    break;
                }
                case 16: {
                    String shotmenuManual = LicenseKt.localized("☀ ISO / shutter by hand", "☀ ISO / షట్టర్ మాన్యువల్");
                    JSONObject shotmenuManual_info;
                    if (!LicenseKt.getPlan(act).cameraPro) {
                        LicenseKt.showLockedDialog(act, shotmenuManual);
                    } else if (act.warnIfOlderPhone(s, "manual", "☀") || (shotmenuManual_info = s.helloInfo) == null) {
                        // old camera app or no camera info yet: no dialog
                    } else {
                        // The box holds a brightness readout on top, then either the ISO and
                        // shutter controls or a notice, depending on the phone's "manual" flag.
                        LinearLayout shotmenuManual_box = UiKit.createVerticalLayout(act, 0);
                        shotmenuManual_box.setPadding(UiKit.dpToPx(act, 20), UiKit.dpToPx(act, 8), UiKit.dpToPx(act, 20), 0);
                        TextView shotmenuManual_bright = UiKit.createTextViewDefaults(act, "", 13.0f, UiKit.textPrimary, 16);
                        shotmenuManual_box.addView(shotmenuManual_bright);
                        boolean shotmenuManual_isManual = shotmenuManual_info.optBoolean("manual");
                        // At least 1 so the comparison below has a floor. A shutter of 1/n is
                        // offered only when n ≥ fps, so exposure is never longer than one frame.
                        // At fps 30 all six are offered, at fps 60 it is 60 to 500, and at fps 120
                        // it is 120, 250 and 500.
                        int shotmenuManual_fps = Math.max(shotmenuManual_info.optInt("fps", 30), 1);
                        List<Integer> shotmenuManual_shutters = new ArrayList<>();
                        for (Integer next3 : CollectionsKt.listOf(new Integer[]{50, 60, 100, 120, 250, 500})) {
                            if (next3.intValue() >= shotmenuManual_fps) {
                                shotmenuManual_shutters.add(next3);
                            }
                        }
                        ArrayList<Long> arrayList2 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(shotmenuManual_shutters, 10));
                        for (Number next4 : shotmenuManual_shutters) {
                            // Shutter as an exposure time in nanoseconds, using integer division:
                            // 1/50 gives 20,000,000 and 1/60 gives 16,666,666.
                            arrayList2.add(Long.valueOf(1000000000L / next4.intValue()));
                        }
                        List<Long> shotmenuManual_shutters2 = arrayList2;
                        // Minimum ISO defaults to 50 and is never below 25.
                        int shotmenuManual_minIso = Math.max(shotmenuManual_info.optInt("isoMin", 50), 25);
                        // Maximum ISO defaults to 3200, is capped at 6400, and is kept at least
                        // min + 1 so the log range below is never zero. For example, isoMin 100
                        // with isoMax 80 gives 101.
                        int shotmenuManual_maxIso = Math.max(shotmenuManual_minIso + 1, Math.min(shotmenuManual_info.optInt("isoMax", 3200), 6400));
                        IntRef shotmenuManual_iso = new IntRef();
                        Integer valueOf = Integer.valueOf(shotmenuManual_info.optInt("isoV", 0));
                        if (valueOf.intValue() <= 0) {
                            valueOf = null;
                        }
                        // Uses the reported manual ISO if positive; otherwise the camera's auto
                        // ISO (default 400) clamped into range. The reported isoV is not clamped.
                        shotmenuManual_iso.element = valueOf != null ? valueOf.intValue() : kotlin.ranges.RangesKt.coerceIn(shotmenuManual_info.optInt("autoIso", 400), shotmenuManual_minIso, shotmenuManual_maxIso);
                        LongRef shotmenuManual_shutter = new LongRef();
                        Long l = Long.valueOf(shotmenuManual_info.optLong("sh", 0));
                        if (l.longValue() <= 0) {
                            l = null;
                        }
                        if (l != null) {
                            // A positive reported "sh" is used as is, even if it is not one of the
                            // offered buttons.
                            shotmenuManual_shutter.element = l.longValue();
                        } else {
                            // Pick the offered shutter closest to the one the camera chose by itself.
                            Iterator it2 = shotmenuManual_shutters2.iterator();
                            Object min = null;
                            if (it2.hasNext()) {
                                min = it2.next();
                                if (it2.hasNext()) {
                                    // The distance is measured to "autoSh", which defaults to the
                                    // fastest offered shutter. On a tie the earlier, slower one
                                    // stays. Example: autoSh 12,000,000 ns against 1/60, 1/100 and
                                    // 1/120 gives diffs of 4,666,666, 2,000,000 and 3,666,667, so
                                    // 1/100 wins.
                                    long min2 = Math.abs(((Number) min).longValue() - shotmenuManual_info.optLong("autoSh", ((Number) CollectionsKt.last(shotmenuManual_shutters2)).longValue()));
                                    do {
                                        Object next5 = it2.next();
                                        long abs = Math.abs(((Number) next5).longValue() - shotmenuManual_info.optLong("autoSh", ((Number) CollectionsKt.last(shotmenuManual_shutters2)).longValue()));
                                        if (min2 > abs) {
                                            min2 = abs;
                                            min = next5;
                                        }
                                    } while (it2.hasNext());
                                }
                            }
                            Long min_best = (Long) min;
                            // Falls back to the fastest offered shutter when no nearest was found.
                            shotmenuManual_shutter.element = min_best != null ? min_best.longValue() : ((Number) CollectionsKt.last(shotmenuManual_shutters2)).longValue();
                        }
                        // True when the camera reports a positive manual ISO. Like the other Ref
                        // cells, it is one mutable object shared by the slider, the buttons, the
                        // dialog buttons and the readout, so a change made by one is seen by the
                        // rest.
                        BooleanRef showAutoBrightness = new BooleanRef();
                        showAutoBrightness.element = shotmenuManual_info.optInt("isoV", 0) > 0;
                        // One timestamp cell handed to every control of this dialog, so they all
                        // read and write the same value.
                        LongRef shotmenuManual_sentAt = new LongRef();
                        if (shotmenuManual_isManual) {
                            TextView shotmenuManual_isoLabel = UiKit.createTextViewDefaults(act, "ISO", 12.0f, UiKit.textMuted, 16);
                            shotmenuManual_isoLabel.setPadding(0, UiKit.dpToPx(act, 10), 0, 0);
                            shotmenuManual_box.addView(shotmenuManual_isoLabel);
                            SeekBar shotmenuManual_isoBar = new SeekBar(act);
                            shotmenuManual_isoBar.setMax(100);
                            // ISO is shown on a log scale between the phone's limits.
                            shotmenuManual_isoBar.setProgress(kotlin.ranges.RangesKt.coerceIn(kotlin.math.MathKt.roundToInt((Math.log(shotmenuManual_iso.element) - Math.log(shotmenuManual_minIso)) / (Math.log(shotmenuManual_maxIso) - Math.log(shotmenuManual_minIso)) * 100), 0, 100));
                            // The listener gets the ISO cell and range to turn progress back into
                            // ISO, plus the text, shutter, info, timestamp and stream to refresh
                            // the readout and reach the camera.
                            shotmenuManual_isoBar.setOnSeekBarChangeListener(new LogSeekListener(shotmenuManual_iso, showAutoBrightness, shotmenuManual_minIso, shotmenuManual_maxIso, shotmenuManual_bright, shotmenuManual_shutter, shotmenuManual_info, shotmenuManual_sentAt, s));
                            shotmenuManual_box.addView(shotmenuManual_isoBar);
                            TextView shotmenuManual_shutterLabel = UiKit.createTextViewDefaults(act, LicenseKt.localized("Shutter (1/50 or 1/100 = no flicker from tube lights)", "షట్టర్ (1/50 లేదా 1/100 = ట్యూబ్ లైట్ ఫ్లికర్ ఉండదు)"), 12.0f, UiKit.textMuted, 16);
                            shotmenuManual_shutterLabel.setPadding(0, UiKit.dpToPx(act, 10), 0, UiKit.dpToPx(act, 4));
                            shotmenuManual_box.addView(shotmenuManual_shutterLabel);
                            ViewGroup shotmenuManual_row = UiKit.createHorizontalLayout(act, 17);
                            for (final long shutter : shotmenuManual_shutters2) {
                                // Each button captures its own shutter value and writes it into
                                // the shared shutter cell when clicked.
                                Button shutterButton = UiKit.createButtonDefaults(act, SlideRenderer.shutterLabel(shutter), 0, 0, 11.0f, new ClickListener(shotmenuManual_shutter, shutter, showAutoBrightness, shotmenuManual_bright, shotmenuManual_iso, shotmenuManual_info, shotmenuManual_sentAt, s), 12);
                                shutterButton.setPadding(UiKit.dpToPx(act, 2), UiKit.dpToPx(act, 4), UiKit.dpToPx(act, 2), UiKit.dpToPx(act, 4));
                                UiKit.fitButtonText(shutterButton, 11.0f);
                                // Zero width with weight 1 shares the row width evenly between the
                                // buttons.
                                LinearLayout.LayoutParams shotmenuManual_lp = new LinearLayout.LayoutParams(0, UiKit.dpToPx(act, 36), 1.0f);
                                shotmenuManual_lp.rightMargin = UiKit.dpToPx(act, 3);
                                shotmenuManual_row.addView(shutterButton, shotmenuManual_lp);
                            }
                            shotmenuManual_box.addView(shotmenuManual_row);
                        } else {
                            // Phones that do not report "manual" get this notice instead of the
                            // ISO and shutter controls.
                            TextView shotmenuManual_notice = UiKit.createTextViewDefaults(act, LicenseKt.localized("This phone does not let apps set ISO / shutter. Use \"hold brightness\" and Brighter / Darker.", "ఈ ఫోన్ ISO / షట్టర్\u200cని యాప్\u200cలకు ఇవ్వదు. \"బ్రైట్\u200cనెస్ లాక్\", వెలుతురు + / \u2212 వాడండి."), 12.0f, UiKit.textMuted, 16);
                            shotmenuManual_notice.setPadding(0, UiKit.dpToPx(act, 10), 0, 0);
                            shotmenuManual_box.addView(shotmenuManual_notice);
                        }
                        // Fills the readout once before showing the dialog; after that the
                        // listeners refresh it.
                        SlideRenderer.setBrightnessText(shotmenuManual_bright, showAutoBrightness, shotmenuManual_iso, shotmenuManual_shutter, shotmenuManual_info);
                        // Done has no listener and only dismisses. Auto is handled by the given
                        // listener using the same shared cells.
                        AlertDialog.Builder shotmenuManual_builder = new AlertDialog.Builder(act).setTitle("☀ " + s.getName()).setView(shotmenuManual_box).setPositiveButton(LicenseKt.localized("Done", "సరే"), null).setNeutralButton(LicenseKt.localized("Auto", "ఆటో"), new CrashReportSender(showAutoBrightness, s, shotmenuManual_sentAt, shotmenuManual_iso, shotmenuManual_shutter));
                        String shotmenuManual_holdEn;
                        String shotmenuManual_holdTe;
                        // The camera's reported "ael" flag chooses whether the third button offers
                        // release or hold.
                        if (shotmenuManual_info.optBoolean("ael")) {
                            shotmenuManual_holdEn = "🔓 Release";
                            shotmenuManual_holdTe = "🔓 లాక్ తీయి";
                        } else {
                            shotmenuManual_holdEn = "🔒 Hold brightness";
                            shotmenuManual_holdTe = "🔒 బ్రైట్\u200cనెస్ లాక్";
                        }
                        // Toggling the brightness hold is handled by its own listener using the
                        // same shared cells.
                        shotmenuManual_builder.setNegativeButton(LicenseKt.localized(shotmenuManual_holdEn, shotmenuManual_holdTe), new AelToggleListener(showAutoBrightness, s, shotmenuManual_info, shotmenuManual_sentAt, shotmenuManual_iso, shotmenuManual_shutter)).show();
                    }
                    break;
                }
                case 17: {
                    String shotmenuFocus = LicenseKt.localized("🎯 Manual focus", "🎯 మాన్యువల్ ఫోకస్");
                    JSONObject shotmenuFocus_info;
                    if (!LicenseKt.getPlan(act).cameraPro) {
                        LicenseKt.showLockedDialog(act, shotmenuFocus);
                    } else if (act.warnIfOlderPhone(s, "mf", "🎯") || (shotmenuFocus_info = s.helloInfo) == null) {
                        // old camera app or no camera info yet: no dialog
                    } else if (!shotmenuFocus_info.optBoolean("mf")) {
                        act.toast(LicenseKt.localized("This phone does not allow focus by hand — tap the picture to focus instead", "ఈ ఫోన్ మాన్యువల్ ఫోకస్ ఇవ్వదు — చిత్రాన్ని టచ్ చేసి ఫోకస్ చేయండి"));
                    } else {
                        // The slider's upper end comes from "minFd" (default 10) and is at least
                        // 0.1, so the division below never divides by zero.
                        float shotmenuFocus_max = kotlin.ranges.RangesKt.coerceAtLeast((float) shotmenuFocus_info.optDouble("minFd", 10.0d), 0.1f);
                        FloatRef shotmenuFocus_dist = new FloatRef();
                        Float valueOf2 = Float.valueOf((float) shotmenuFocus_info.optDouble("fd", -1.0d));
                        if (!(valueOf2.floatValue() >= 0.0f)) {
                            valueOf2 = null;
                        }
                        // A reported "fd" of 0 or more is used. A negative or NaN value fails the
                        // test and falls back to "autoFd" (default 0.5), clamped to 0..max.
                        shotmenuFocus_dist.element = valueOf2 != null ? valueOf2.floatValue() : kotlin.ranges.RangesKt.coerceIn((float) shotmenuFocus_info.optDouble("autoFd", 0.5d), 0.0f, shotmenuFocus_max);
                        LinearLayout shotmenuFocus_box = UiKit.createVerticalLayout(act, 0);
                        shotmenuFocus_box.setPadding(UiKit.dpToPx(act, 20), UiKit.dpToPx(act, 8), UiKit.dpToPx(act, 20), 0);
                        TextView shotmenuFocus_txt = UiKit.createTextViewDefaults(act, "", 13.0f, UiKit.textPrimary, 16);
                        shotmenuFocus_box.addView(shotmenuFocus_txt);
                        ViewGroup shotmenuFocus_hint = UiKit.createHorizontalLayout(act, 16);
                        shotmenuFocus_hint.addView(UiKit.createTextViewDefaults(act, LicenseKt.localized("far", "దూరం"), 11.0f, UiKit.textMuted, 16), new LinearLayout.LayoutParams(0, -2, 1.0f));
                        shotmenuFocus_hint.addView(UiKit.createTextViewDefaults(act, LicenseKt.localized("near", "దగ్గర"), 11.0f, UiKit.textMuted, 16));
                        SeekBar shotmenuFocus_bar = new SeekBar(act);
                        shotmenuFocus_bar.setMax(1000);
                        // Position out of 1000: distance 2.5 with max 10 gives 250.
                        float shotmenuFocus_progress = shotmenuFocus_dist.element / shotmenuFocus_max * 1000;
                        // Math.round would turn NaN into 0, so a NaN progress throws instead.
                        if (Float.isNaN(shotmenuFocus_progress)) {
                            throw new IllegalArgumentException("Cannot round NaN value.");
                        }
                        // The clamp covers a reported "fd" above max, which would otherwise place
                        // the slider past its end.
                        shotmenuFocus_bar.setProgress(kotlin.ranges.RangesKt.coerceIn(Math.round(shotmenuFocus_progress), 0, 1000));
                        LongRef shotmenuFocus_sentAt = new LongRef();
                        // The listener shares the distance cell with the text and updates both as
                        // the slider moves.
                        shotmenuFocus_bar.setOnSeekBarChangeListener(new SeekTimeListener(shotmenuFocus_dist, shotmenuFocus_max, shotmenuFocus_sentAt, s, shotmenuFocus_txt));
                        LinearLayout.LayoutParams shotmenuFocus_barLp = new LinearLayout.LayoutParams(-1, -2);
                        shotmenuFocus_barLp.topMargin = UiKit.dpToPx(act, 10);
                        shotmenuFocus_box.addView(shotmenuFocus_bar, shotmenuFocus_barLp);
                        shotmenuFocus_box.addView(shotmenuFocus_hint);
                        // The hints row puts "far" at the left (progress 0) and "near" at the
                        // right (max), matching the direction of the slider.
                        SlideRenderer.setDistanceText(shotmenuFocus_txt, shotmenuFocus_dist);
                        JSONObject shotmenuFocus_jsonObject = new JSONObject().put("t", "mf").put("d", shotmenuFocus_dist.element);
                        // Sends the starting distance as soon as the dialog opens, before any
                        // slider move.
                        s.sendJson(shotmenuFocus_jsonObject);
                        // Keep only dismisses; Auto focus goes to its own listener.
                        new AlertDialog.Builder(act).setTitle("🎯 " + s.getName()).setView(shotmenuFocus_box).setPositiveButton(LicenseKt.localized("Keep", "ఇలాగే ఉంచు"), null).setNeutralButton(LicenseKt.localized("Auto focus", "ఆటో ఫోకస్"), new MarkClickListener(s, 0)).show();
                    }
                    break;
                }
                case 18: {
                    JSONObject info = s.helloInfo;
                    if (info == null) {
                        // An empty object makes "net" read as "", which falls through to the last
                        // message.
                        info = new JSONObject();
                    }
                    String net = info.optString("net");
                    // "eth" means cable. For Wi-Fi, rssi ≤ -75 is weak, ≤ -67 is fair, and
                    // anything higher is strong, so -70 reads as fair; a missing rssi reads as 0
                    // and so as strong. String.format uses the default locale, so the GHz figure
                    // may show a comma.
                    String shotmenuSignal = Intrinsics.areEqual(net, "eth") ? LicenseKt.localized("🔌 Cable (USB Ethernet) — the steadiest link.", "🔌 కేబుల్ (USB ఈథర్\u200cనెట్) — అన్నిటికంటే స్థిరమైన కనెక్షన్.") : Intrinsics.areEqual(net, "wifi") ? TextHelpers.concatThreeStrings(String.format("📶 Wi-Fi %.1f GHz · %d dBm · %d Mbps", Arrays.copyOf(new Object[]{Double.valueOf(info.optDouble("ghz", 0.0d)), Integer.valueOf(info.optInt("rssi")), Integer.valueOf(info.optInt("link"))}, 3)), "\n", info.optInt("rssi") <= -75 ? LicenseKt.localized("Weak — the picture will stop now and then.", "బలహీనం — చిత్రం మధ్య మధ్యలో ఆగుతుంది.") : info.optInt("rssi") <= -67 ? LicenseKt.localized("Fair — fine for one camera, tight for several.", "ఓకే — ఒక కెమెరాకు సరిపోతుంది, ఎక్కువ కెమెరాలకు కష్టం.") : LicenseKt.localized("Strong.", "బలంగా ఉంది.")) : LicenseKt.localized("This phone is the hotspot, or not on Wi-Fi.", "ఈ ఫోనే హాట్\u200cస్పాట్, లేదా Wi-Fi లో లేదు.");
                    String shotmenuTips = LicenseKt.localized("• Use 5 GHz Wi-Fi (on the hotspot / router: \"5 GHz band\"). 2.4 GHz is crowded and slow.\n• Keep the router or hotspot phone high up and in sight of the cameras — not behind walls or the crowd.\n• Signal: better than \u221267 dBm is good, worse than \u221275 dBm stutters.\n• Steadiest: a USB-C Ethernet adapter + cable from the camera phone to the router. It is used by itself when plugged in.\n• Fewer devices on the same Wi-Fi (no guests' phones) = more room for the cameras.", "• 5 GHz Wi-Fi వాడండి (హాట్\u200cస్పాట్ / రూటర్\u200cలో \"5 GHz band\"). 2.4 GHz లో రద్దీ ఎక్కువ, నెమ్మది.\n• రూటర్ లేదా హాట్\u200cస్పాట్ ఫోన్\u200cని ఎత్తులో, కెమెరాలకు కనిపించేలా పెట్టండి — గోడల వెనక / జనం మధ్య వద్దు.\n• సిగ్నల్: \u221267 dBm కంటే మెరుగు = బాగుంది, \u221275 dBm కంటే తక్కువ = ఆగుతుంది.\n• అన్నిటికంటే స్థిరం: USB-C ఈథర్\u200cనెట్ అడాప్టర్ + కేబుల్ కెమెరా ఫోన్ నుంచి రూటర్\u200cకి. పెట్టగానే యాప్ తానే దాన్ని వాడుతుంది.\n• అదే Wi-Fi లో వేరే ఫోన్లు తక్కువ (అతిథుల ఫోన్లు వద్దు) = కెమెరాలకు ఎక్కువ దారి.");
                    // One message with status first, then the general tips; OK only dismisses.
                    new AlertDialog.Builder(act).setTitle("📶 " + s.getName()).setMessage(shotmenuSignal + "\n\n" + shotmenuTips).setPositiveButton("OK", null).show();
                    break;
                }
                case 19: {
                    if (!LicenseKt.getPlan(act).cameraPro) {
                        LicenseKt.showLockedDialog(act, LicenseKt.localized("🔭 4K wide picture · 🎬 2nd shot", "🔭 4K వైడ్ చిత్రం · 🎬 2వ షాట్"));
                        break;
                    }
                    // When warnIfOlderPhone returns true, no options are shown.
                    if (act.warnIfOlderPhone(s, "wide", "🔭")) {
                        break;
                    }
                    JSONObject wide_info = s.helloInfo;
                    // Cameras reporting "front" or "uvc" are refused with a toast.
                    if (wide_info != null && wide_info.optBoolean("front") || wide_info != null && wide_info.optBoolean("uvc")) {
                        act.toast(LicenseKt.localized("4K wide works with the phone's back camera only", "4K వైడ్ ఫోన్ వెనుక కెమెరాతో మాత్రమే పనిచేస్తుంది"));
                        break;
                    }
                    boolean wide_wanted = wide_info != null && wide_info.optBoolean("wide");
                    boolean wide_two = wide_info != null && wide_info.optBoolean("shot2");
                    // Missing info leaves both flags false and the capture height 0.
                    int wide_cap = wide_info != null ? wide_info.optInt("wideCap", 0) : 0;
                    String wide_on = LicenseKt.localized("ON", "ఆన్");
                    String wide_off = LicenseKt.localized("OFF", "ఆఫ్");
                    // Each toggle label shows the current state and the state a tap switches to. A
                    // wideCap of 2160 or more shows "4K", a positive lower value such as 1440
                    // shows "1440p", and 0 shows nothing.
                    UiKit.showChoiceDialog(act, TextHelpers.concatStrings("🔭 ", s.getName()), CollectionsKt.listOf(new String[]{LicenseKt.localized("🔭 4K wide picture: ", "🔭 4K వైడ్ చిత్రం: ") + (wide_wanted ? TextHelpers.concatThreeStrings(wide_on, " ✓", wide_cap > 0 ? TextHelpers.joinStrings(" (", wide_cap >= 2160 ? "4K" : wide_cap + "p", ")") : "") : wide_off) + LicenseKt.localized(" — tap to turn ", " — టచ్ చేస్తే ") + (wide_wanted ? wide_off : wide_on), LicenseKt.localized("🎬 2nd shot (whole stage as another camera): ", "🎬 2వ షాట్ (స్టేజ్ మొత్తం ఇంకో కెమెరాగా): ") + (wide_two ? wide_on.concat(" ✓") : wide_off) + LicenseKt.localized(" — tap to turn ", " — టచ్ చేస్తే ") + (wide_two ? wide_off : wide_on), LicenseKt.localized("ℹ What do these do?", "ℹ ఇవి ఏమి చేస్తాయి?")}), new CameraOptionToggle(s, wide_wanted, act, wide_two));
                    break;
                }
                default:
                    break;
            }
            // Function1 must return a value; Unit stands for none.
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // Rethrows whatever the menu action threw, unwrapped; JSONObject.put declares the
            // checked JSONException, which Function1.invoke cannot declare.
            throw sneakyThrow(thrown);
        }
    }

    // Lets checked JSON exceptions pass through the callback unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast checks nothing at runtime and the original object is thrown as
        // is. The RuntimeException return type only lets callers write throw before the call.
        throw (T) thrown;
    }
}

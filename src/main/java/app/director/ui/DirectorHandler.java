/*
 * Each instance is one callback for DirectorActivity, and the mode fixed at construction picks
 * which action runs. The one-argument invoke handles control clicks and list picks: it saves
 * choices to the activity's preferences, updates the mixer, opens dialogs, or relays an outgoing
 * packet to camera streams. The two-argument invoke receives audio bytes from a CameraStream and
 * either hands them to the audio config or appends them as 16-bit samples to one of two ring
 * buffers, depending on which source they came from. Every branch returns Unit.INSTANCE, so
 * callers get no result back.
 */
package app.director.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.account.LicenseKt;
import app.account.TextHelpers;
import app.account.UiKit;
import app.camera.ValueTask;
import app.audio.H264Codec;
import com.fenviria.switcher.director.DirectorActivity;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.CharProgression;
import kotlin.ranges.CharProgressionIterator;
import kotlin.ranges.CharRange;
import kotlin.text.StringsKt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class DirectorHandler implements Function1, Function2 {

    /**
     * Mode is fixed at construction and never changes. Modes 0 to 17 belong to the one-argument
     * invoke and 18 to the two-argument one. Any other value lands in the default branch of
     * whichever invoke is called, so a mode meant for one arity that is called through the other
     * runs that method's default branch.
     */
    public final int mode;
    public final DirectorActivity activity;

    public DirectorHandler(DirectorActivity directorActivity, int i) {
        this.mode = i;
        this.activity = directorActivity;
    }

    @Override
    public Object invoke(final Object obj) {
        switch (mode) {
            // A QR key is accepted only when it starts with "img:". Any other key is ignored
            // without a message.
            case 0:
                final DirectorActivity qrActivity = activity;
                String key = (String) obj;
                Intrinsics.checkNotNullParameter(key, "k");
                if (StringsKt.startsWith(key, "img:", false)) {
                    // The key is stored on the mixer and saved under "vQr" before refreshOverlay
                    // runs, so the redraw and later launches both see the new key.
                    qrActivity.getMixer().qrKey = key;
                    qrActivity.getPrefs().edit().putString("vQr", key).apply();
                    qrActivity.refreshOverlay();
                    qrActivity.showToast(LicenseKt.localized("\ud83d\udd33 QR ready \u2014 write the words in the lower third (e.g. Offering \u00b7 UPI)",
                            "\ud83d\udd33 QR \u0c38\u0c3f\u0c26\u0c4d\u0c27\u0c02 \u2014 \u0c32\u0c4b\u0c2f\u0c30\u0c4d \u0c25\u0c30\u0c4d\u0c21\u0c4d\u200c\u0c32\u0c4b \u0c2e\u0c3e\u0c1f\u0c32\u0c41 \u0c30\u0c3e\u0c2f\u0c02\u0c21\u0c3f (\u0c09\u0c26\u0c3e: \u0c15\u0c3e\u0c28\u0c41\u0c15 \u00b7 UPI)"));
                }
                return Unit.INSTANCE;
            // Speed-test result. A null value means the test failed. computeSlotCount is used
            // directly as the required Mbps.
            case 1:
                Double mbps = (Double) obj;
                final DirectorActivity directorActivity2 = activity;
                final int computeSlotCount = directorActivity2.computeSlotCount();
                StringBuilder sb = new StringBuilder();
                sb.append("\ud83d\udcf6 ");
                // The title uses String.format with the default locale, so the decimal separator
                // follows the device. For example, 5.04 shows as "5.0 Mbps".
                sb.append(mbps != null ? String.format("%.1f Mbps", Arrays.copyOf(new Object[]{mbps}, 1)) : LicenseKt.localized("No result", "\u0c2b\u0c32\u0c3f\u0c24\u0c02 \u0c30\u0c3e\u0c32\u0c47\u0c26\u0c41"));
                // Thresholds are checked from highest to lowest: at least 1.5 times the slot count
                // is very good, at least the slot count is enough, anything lower is too slow.
                // With 4 slots and 5.0 Mbps, 5.0 is below 6.0 but at least 4, so the "Enough for
                // live" text is shown.
                new AlertDialog.Builder(directorActivity2).setTitle(sb.toString()).setMessage(mbps == null
                        ? LicenseKt.localized("Could not reach the test server \u2014 is the internet on?",
                                "\u0c1f\u0c46\u0c38\u0c4d\u0c1f\u0c4d \u0c38\u0c30\u0c4d\u0c35\u0c30\u0c4d \u0c05\u0c02\u0c26\u0c32\u0c47\u0c26\u0c41 \u2014 \u0c28\u0c46\u0c1f\u0c4d \u0c06\u0c28\u0c4d\u200c\u0c32\u0c4b \u0c09\u0c02\u0c26\u0c3e?")
                        : mbps.doubleValue() >= ((double) computeSlotCount) * 1.5d
                        ? LicenseKt.localized(TextHelpers.concatIntStrings(computeSlotCount, "\u2705 Very good for live (", " Mbps needed)."),
                                "\u2705 \u0c32\u0c48\u0c35\u0c4d\u200c\u0c15\u0c3f \u0c1a\u0c3e\u0c32\u0c3e \u0c2c\u0c3e\u0c17\u0c41\u0c02\u0c26\u0c3f (" + computeSlotCount + " Mbps \u0c15\u0c3e\u0c35\u0c3e\u0c32\u0c3f).")
                        : mbps.doubleValue() >= ((double) computeSlotCount)
                        ? LicenseKt.localized(TextHelpers.concatIntStrings(computeSlotCount, "\u2705 Enough for live (", " Mbps needed). Keep other phones off this internet during the live."),
                                "\u2705 \u0c32\u0c48\u0c35\u0c4d\u200c\u0c15\u0c3f \u0c38\u0c30\u0c3f\u0c2a\u0c4b\u0c24\u0c41\u0c02\u0c26\u0c3f (" + computeSlotCount + " Mbps \u0c15\u0c3e\u0c35\u0c3e\u0c32\u0c3f). \u0c32\u0c48\u0c35\u0c4d \u0c38\u0c2e\u0c2f\u0c02\u0c32\u0c4b \u0c35\u0c47\u0c30\u0c47 \u0c2b\u0c4b\u0c28\u0c4d\u0c32\u0c41 \u0c08 \u0c28\u0c46\u0c1f\u0c4d \u0c35\u0c3e\u0c21\u0c15\u0c41\u0c02\u0c21\u0c3e \u0c1a\u0c42\u0c21\u0c02\u0c21\u0c3f.")
                        : LicenseKt.localized(TextHelpers.concatIntStrings(computeSlotCount, "\u26a0 Too slow for a clean live (", " Mbps needed). The live will still run at lower quality and the recording stays full quality. Try a 4G/5G hotspot or 720p in Settings."),
                                "\u26a0 \u0c2e\u0c02\u0c1a\u0c3f \u0c32\u0c48\u0c35\u0c4d\u200c\u0c15\u0c3f \u0c38\u0c30\u0c3f\u0c2a\u0c4b\u0c26\u0c41 (" + computeSlotCount + " Mbps \u0c15\u0c3e\u0c35\u0c3e\u0c32\u0c3f). \u0c24\u0c15\u0c4d\u0c15\u0c41\u0c35 \u0c15\u0c4d\u0c35\u0c3e\u0c32\u0c3f\u0c1f\u0c40\u0c24\u0c4b \u0c32\u0c48\u0c35\u0c4d \u0c28\u0c21\u0c41\u0c38\u0c4d\u0c24\u0c41\u0c02\u0c26\u0c3f, \u0c30\u0c3f\u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c3f\u0c02\u0c17\u0c4d \u0c2b\u0c41\u0c32\u0c4d \u0c15\u0c4d\u0c35\u0c3e\u0c32\u0c3f\u0c1f\u0c40\u0c32\u0c4b \u0c09\u0c02\u0c1f\u0c41\u0c02\u0c26\u0c3f. 4G/5G \u0c39\u0c3e\u0c1f\u0c4d\u200c\u0c38\u0c4d\u0c2a\u0c3e\u0c1f\u0c4d \u0c32\u0c47\u0c26\u0c3e \u0c38\u0c46\u0c1f\u0c4d\u0c1f\u0c3f\u0c02\u0c17\u0c4d\u0c38\u0c4d\u200c\u0c32\u0c4b 720p \u0c2a\u0c4d\u0c30\u0c2f\u0c24\u0c4d\u0c28\u0c3f\u0c02\u0c1a\u0c02\u0c21\u0c3f."))
                        .setPositiveButton("OK", null).show();
                return Unit.INSTANCE;
            case 2:
                Integer num = (Integer) obj;
                final DirectorActivity directorActivity3 = activity;
                // The pick index maps 0, 1, 2 to a pan offset of -0.7, 0, 0.7. An index outside
                // 0..2 throws from get before anything is stored. The value is set on the mixer
                // and saved under "vPan".
                float floatValue = ((Number) ArraysKt.asList(new Float[]{Float.valueOf(-0.7f), Float.valueOf(0.0f), Float.valueOf(0.7f)}).get(num.intValue())).floatValue();
                directorActivity3.getMixer().dragOffset = floatValue;
                directorActivity3.getPrefs().edit().putFloat("vPan", floatValue).apply();
                return Unit.INSTANCE;
            case 3:
                String str = (String) obj;
                final DirectorActivity directorActivity4 = activity;
                // The work is posted to the main handler instead of being done inline, so it runs
                // later on that handler's thread.
                directorActivity4.mainHandler.post(new CiCommand(directorActivity4, str, 19));
                return Unit.INSTANCE;
            case 4:
                View view = (View) obj;
                Intrinsics.checkNotNullParameter(view, "it");
                activity.showSettingsDialog();
                return Unit.INSTANCE;
            case 5:
                View view2 = (View) obj;
                Intrinsics.checkNotNullParameter(view2, "it");
                final DirectorActivity directorActivity5 = activity;
                directorActivity5.getClass();
                // Builds the ten output letters "A" to "J" as strings. The same list is later
                // passed to the choice handler, so a picked index maps back to its letter.
                CharProgression charProgression = new CharRange('A', 'J');
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(charProgression, 10));
                Iterator it2 = charProgression.iterator();
                // Output letters A..J
                while (it2.hasNext()) {
                    // The iterator is a CharProgressionIterator, so nextChar returns the raw char
                    // without boxing.
                    int i = ((CharProgressionIterator) it2).nextChar();
                    arrayList.add(String.valueOf((char) i));
                }
                int bgDeep = UiKit.bgDeep;
                String title = LicenseKt.localized("Which GLOW CAST output do \u25c0 \u25b6 control?",
                        "\u25c0 \u25b6 \u0c0f GLOW CAST \u0c05\u0c35\u0c41\u0c1f\u0c4d\u200c\u0c2a\u0c41\u0c1f\u0c4d\u200c\u0c28\u0c41 \u0c28\u0c21\u0c2a\u0c3e\u0c32\u0c3f?");
                ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
                for (Object letter : arrayList) {
                    RemoteController controller = directorActivity5.camera;
                    // The camera controller is a late-initialised property. Reading it before it
                    // is set throws, and this is checked on each loop pass.
                    if (controller == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("gc");
                        throw null;
                    }
                    // Tick the output that is currently selected
                    labels.add("Output " + letter + (Intrinsics.areEqual(letter, controller.channel) ? "  \u2713" : ""));
                }
                // Labels and letters share one order, so the index the dialog reports lines up
                // with arrayList.
                UiKit.showChoiceDialog(directorActivity5, title, labels, new DirectorChoiceHandler(directorActivity5, arrayList, 1));
                return Unit.INSTANCE;
            case 6:
                View view3 = (View) obj;
                Intrinsics.checkNotNullParameter(view3, "it");
                RemoteController rc = activity.camera;
                if (rc != null) {
                    // The page is reloaded only when an address is set. pageReady is cleared
                    // before loadUrl, so the old page is not counted as ready while the new one
                    // loads.
                    if (rc.address.length() > 0) {
                        rc.pageReady = false;
                        rc.webView.loadUrl(rc.address + "/controller");
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("gc");
                    throw null;
                }
                return Unit.INSTANCE;
            case 7:
                Integer num2 = (Integer) obj;
                DirectorActivity directorActivity6 = activity;
                // The picked index follows ServiceMode declaration order, but the enum name is
                // what gets saved. The mode is saved first, so updateSoundMode and
                // refreshItemViews read the new setting.
                directorActivity6.getPrefs().edit().putString("soundMode", ServiceMode.values()[num2.intValue()].name()).apply();
                directorActivity6.updateSoundMode(true);
                directorActivity6.refreshItemViews();
                return Unit.INSTANCE;
            case 8:
                Integer num3 = (Integer) obj;
                final DirectorActivity directorActivity7 = activity;
                // Index 0..5 maps to a gate threshold from -60 to -35 dB in 5 dB steps; for
                // example, 2 gives -50. The value is set on the audio object and then saved under
                // "gateDb".
                directorActivity7.getLowerThirdStyle().thresholdDb = ((Number) ArraysKt.asList(new Float[]{Float.valueOf(-60.0f), Float.valueOf(-55.0f), Float.valueOf(-50.0f), Float.valueOf(-45.0f), Float.valueOf(-40.0f), Float.valueOf(-35.0f)}).get(num3.intValue())).floatValue();
                directorActivity7.getPrefs().edit().putFloat("gateDb", directorActivity7.getLowerThirdStyle().thresholdDb).apply();
                return Unit.INSTANCE;
            case 9:
                View view4 = (View) obj;
                Intrinsics.checkNotNullParameter(view4, "it");
                View view5 = activity.gcDrawer;
                if (view5 != null) {
                    // 8 is View.GONE, so the drawer is hidden and also takes no layout space. An
                    // unset drawer throws instead.
                    view5.setVisibility(8);
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("gcDrawer");
                throw null;
            case 10:
                View view6 = (View) obj;
                Intrinsics.checkNotNullParameter(view6, "it");
                final DirectorActivity activity2 = activity;
                activity2.getClass();
                int bgDeep2 = UiKit.bgDeep;
                // Shows the seven-entry Add menu. The picked index goes to DirectorActionHandler2
                // with mode 15.
                UiKit.showChoiceDialog(activity2, LicenseKt.localized("Add", "\u0c1c\u0c4b\u0c21\u0c3f\u0c02\u0c1a\u0c41"), ArraysKt.asList(new String[]{
                        LicenseKt.localized("\ud83c\udf10 Web link (GLOW CAST output, any page)",
                                "\ud83c\udf10 \u0c35\u0c46\u0c2c\u0c4d \u0c32\u0c3f\u0c02\u0c15\u0c4d (GLOW CAST output, \u0c0f \u0c2a\u0c47\u0c1c\u0c40 \u0c05\u0c2f\u0c3f\u0c28\u0c3e)"),
                        LicenseKt.localized("\ud83d\uddbc Slide (Starting soon countdown, Be right back, Thank you, text)",
                                "\ud83d\uddbc \u0c38\u0c4d\u0c32\u0c48\u0c21\u0c4d (\u0c15\u0c4c\u0c02\u0c1f\u0c4d\u200c\u0c21\u0c4c\u0c28\u0c4d, \u0c24\u0c3f\u0c30\u0c3f\u0c17\u0c3f \u0c35\u0c38\u0c4d\u0c24\u0c3e\u0c02, \u0c27\u0c28\u0c4d\u0c2f\u0c35\u0c3e\u0c26\u0c3e\u0c32\u0c41, \u0c1f\u0c46\u0c15\u0c4d\u0c38\u0c4d\u0c1f\u0c4d)"),
                        LicenseKt.localized("\ud83d\udcf9 IP / CCTV / PTZ camera (RTSP)",
                                "\ud83d\udcf9 IP / CCTV / PTZ \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e (RTSP)"),
                        LicenseKt.localized("\ud83d\udcd0 Sermon layout (pastor + verse together)",
                                "\ud83d\udcd0 \u0c2a\u0c4d\u0c30\u0c38\u0c02\u0c17\u0c02 \u0c32\u0c47\u0c05\u0c35\u0c41\u0c1f\u0c4d (\u0c2a\u0c3e\u0c38\u0c4d\u0c1f\u0c30\u0c4d + \u0c35\u0c3e\u0c15\u0c4d\u0c2f\u0c02 \u0c15\u0c32\u0c3f\u0c2a\u0c3f)"),
                        LicenseKt.localized("\ud83d\uddbc Pictures from the phone (posters, photos)",
                                "\ud83d\uddbc \u0c2b\u0c4b\u0c28\u0c4d \u0c28\u0c41\u0c02\u0c1a\u0c3f \u0c1a\u0c3f\u0c24\u0c4d\u0c30\u0c3e\u0c32\u0c41 (\u0c2a\u0c4b\u0c38\u0c4d\u0c1f\u0c30\u0c4d\u0c32\u0c41, \u0c2b\u0c4b\u0c1f\u0c4b\u0c32\u0c41)"),
                        LicenseKt.localized("\ud83d\udcf7 This tablet's camera / USB capture card",
                                "\ud83d\udcf7 \u0c08 \u0c1f\u0c3e\u0c2c\u0c4d\u0c32\u0c46\u0c1f\u0c4d \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e / USB \u0c15\u0c4d\u0c2f\u0c3e\u0c2a\u0c4d\u0c1a\u0c30\u0c4d \u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c4d"),
                        LicenseKt.localized("\ud83c\udfac Videos from the phone (announcements, testimonies, song videos)",
                                "\ud83c\udfac \u0c2b\u0c4b\u0c28\u0c4d \u0c28\u0c41\u0c02\u0c1a\u0c3f \u0c35\u0c40\u0c21\u0c3f\u0c2f\u0c4b\u0c32\u0c41 (\u0c2a\u0c4d\u0c30\u0c15\u0c1f\u0c28\u0c32\u0c41, \u0c38\u0c3e\u0c15\u0c4d\u0c37\u0c4d\u0c2f\u0c3e\u0c32\u0c41, \u0c2a\u0c3e\u0c1f \u0c35\u0c40\u0c21\u0c3f\u0c2f\u0c4b\u0c32\u0c41)")
                                .concat(LicenseKt.getPlan(activity2).graphicsPro ? "" : " \ud83d\udd12")}), new DirectorActionHandler2(activity2, 15));
                return Unit.INSTANCE;
            case 11:
                View view7 = (View) obj;
                Intrinsics.checkNotNullParameter(view7, "it");
                ControlPanel2 mixer = activity.getMixer();
                // Posted to the mixer's own handler, so the work runs on that handler's thread
                // instead of the click thread.
                mixer.handler.post(new GlWorker(mixer, 3));
                return Unit.INSTANCE;
            case 12:
                View view8 = (View) obj;
                Intrinsics.checkNotNullParameter(view8, "it");
                activity.refreshState();
                return Unit.INSTANCE;
            case 13:
                View view9 = (View) obj;
                Intrinsics.checkNotNullParameter(view9, "it");
                final DirectorActivity activity3 = activity;
                activity3.getClass();
                List asList = ArraysKt.asList(new Integer[]{300, 500, 1000, 1500});
                // Cycles the fade time 300 → 500 → 1000 → 1500 → 300, with 500 used when nothing
                // is saved. From 1500 the index is (3 + 1) % 4 = 0, giving 300. A saved value not
                // in the list gives indexOf -1, so the next value is 300.
                activity3.getPrefs().edit().putInt("fadeMs", ((Number) asList.get((asList.indexOf(Integer.valueOf(activity3.getPrefs().getInt("fadeMs", 500))) + 1) % asList.size())).intValue()).apply();
                // The label is refreshed after saving, so getFadeLabel reads the new value. If the
                // button is not set up yet, this throws after the new value is already saved.
                TextView textView = activity3.backButton2;
                if (textView != null) {
                    textView.setText(activity3.getFadeLabel());
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("fadeBtn");
                throw null;
            case 14:
                View view10 = (View) obj;
                Intrinsics.checkNotNullParameter(view10, "it");
                activity.resetLayout();
                return Unit.INSTANCE;
            case 15:
                // Unboxing to float throws on a null argument. The volume change is posted to the
                // mixer's handler.
                float volume = (Float) obj;
                ControlPanel2 mixer2 = activity.getMixer();
                mixer2.handler.post(new ValueTask(volume, mixer2, 2));
                return Unit.INSTANCE;
            case 16:
                View view11 = (View) obj;
                Intrinsics.checkNotNullParameter(view11, "it");
                activity.checkNetworkAndGoLive();
                return Unit.INSTANCE;
            case 17:
                View view12 = (View) obj;
                Intrinsics.checkNotNullParameter(view12, "it");
                activity.toggleRecording();
                return Unit.INSTANCE;
            default:
                // Relays a packet with type 5 through H264Codec.send. It goes only to the current
                // source when one is set, or else to every listener in the camera set.
                byte[] pkt = (byte[]) obj;
                Intrinsics.checkNotNullParameter(pkt, "pkt");
                final DirectorActivity directorActivity = activity;
                CameraStream cameraStream = directorActivity.currentSource;
                H264Codec h264Codec = H264Codec.instance;
                if (cameraStream != null) {
                    DataOutputStream dataOutputStream = cameraStream.outputStream;
                    // A current source with no output stream gets nothing, and there is no
                    // fallback to the broadcast path.
                    if (dataOutputStream != null) {
                        try {
                            H264Codec.send(h264Codec, dataOutputStream, 5, pkt);
                        } catch (Exception unused) {
                        }
                    }
                } else {
                    Iterator it = directorActivity.getCameraSet().listeners.iterator();
                    while (it.hasNext()) {
                        CameraStream cameraStream2 = (CameraStream) it.next();
                        cameraStream2.getClass();
                        DataOutputStream dataOutputStream2 = cameraStream2.outputStream;
                        if (dataOutputStream2 != null) {
                            try {
                                H264Codec.send(h264Codec, dataOutputStream2, 5, pkt);
                            } catch (Exception unused2) {
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        CameraStream src = (CameraStream) obj;
        byte[] d = (byte[]) obj2;
        // src and d are cast before the mode check, so a wrong argument type fails with a
        // ClassCastException in either branch.
        switch (mode) {
            case 18:
                Intrinsics.checkNotNullParameter(src, "src");
                Intrinsics.checkNotNullParameter(d, "d");
                activity.audioConfig.write(d);
                // The raw bytes go to audioConfig, and the source's name is remembered in
                // currentLens.
                activity.currentLens = src.getName();
                return Unit.INSTANCE;
            default:
                Intrinsics.checkNotNullParameter(src, "src");
                Intrinsics.checkNotNullParameter(d, "d");
                // Audio from the source matching liveLabel goes to pcmRing, and audio matching
                // currentText goes to monoRing. If both match, liveLabel wins; audio from any
                // other source is dropped.
                boolean areEqual = Intrinsics.areEqual(src.cameraId, activity.liveLabel);
                DirectorActivity directorActivity = activity;
                if (areEqual) {
                    AudioCapture lowerThirdStyle = directorActivity.getLowerThirdStyle();
                    // Append little-endian 16-bit samples to the ring, dropping the oldest when full
                    synchronized (lowerThirdStyle.pcmRing) {
                        // Each sample takes two bytes, so an odd trailing byte is ignored.
                        for (int i = 0; i < d.length / 2; i++) {
                            // When the ring is full, the read position moves forward and the count
                            // drops by one, discarding the oldest sample to make room.
                            if (lowerThirdStyle.ringCount == lowerThirdStyle.pcmRing.length) {
                                lowerThirdStyle.ringReadPos = (lowerThirdStyle.ringReadPos + 1) % lowerThirdStyle.pcmRing.length;
                                lowerThirdStyle.ringCount--;
                            }
                            int i2 = lowerThirdStyle.ringReadPos;
                            int i3 = lowerThirdStyle.ringCount + i2;
                            short[] sArr = lowerThirdStyle.pcmRing;
                            // Writes at (readPos + count) % length. Bytes are read low byte first,
                            // and the short cast keeps the sign: bytes 0x34, 0x12 give 0x1234, and
                            // 0x00, 0xFF give -256.
                            sArr[i3 % sArr.length] = (short) (((d[i * 2] & 255) | (d[(i * 2) + 1] << 8)) & 65535);
                            lowerThirdStyle.ringCount++;
                        }
                        // Too far behind: skip ahead so only the newest 4000 samples stay queued
                        int i4 = lowerThirdStyle.ringCount;
                        if (i4 > 9600) {
                            // For example, a count of 10000 moves the read position forward by
                            // 6000, leaving the newest 4000 samples. The next line works out to a
                            // count of exactly 4000.
                            lowerThirdStyle.ringReadPos = ((i4 - 4000) + lowerThirdStyle.ringReadPos) % lowerThirdStyle.pcmRing.length;
                            lowerThirdStyle.ringCount = i4 - (i4 - 4000);
                        }
                    }
                } else if (Intrinsics.areEqual(src.cameraId, directorActivity.currentText)) {
                    AudioCapture lowerThirdStyle2 = directorActivity.getLowerThirdStyle();
                    // Samples are not buffered at all while the gain is zero or negative. A NaN
                    // gain still passes this test.
                    if (!(lowerThirdStyle2.inputGain <= 0.0f)) {
                        // Uses the same append scheme on a separate ring and lock. Here the skip
                        // starts above 12000 queued samples and keeps the newest 4800.
                        synchronized (lowerThirdStyle2.monoRing) {
                            for (int i5 = 0; i5 < d.length / 2; i5++) {
                                if (lowerThirdStyle2.pcmCount == lowerThirdStyle2.monoRing.length) {
                                    lowerThirdStyle2.pcmReadPos = (lowerThirdStyle2.pcmReadPos + 1) % lowerThirdStyle2.monoRing.length;
                                    lowerThirdStyle2.pcmCount--;
                                }
                                int i6 = lowerThirdStyle2.pcmReadPos;
                                int i7 = lowerThirdStyle2.pcmCount + i6;
                                short[] sArr2 = lowerThirdStyle2.monoRing;
                                sArr2[i7 % sArr2.length] = (short) (((d[i5 * 2] & 255) | (d[(i5 * 2) + 1] << 8)) & 65535);
                                lowerThirdStyle2.pcmCount++;
                            }
                            int i8 = lowerThirdStyle2.pcmCount;
                            if (i8 > 12000) {
                                lowerThirdStyle2.pcmReadPos = ((i8 - 4800) + lowerThirdStyle2.pcmReadPos) % lowerThirdStyle2.monoRing.length;
                                lowerThirdStyle2.pcmCount = i8 - (i8 - 4800);
                            }
                        }
                        System.currentTimeMillis();
                    }
                }
                return Unit.INSTANCE;
        }
    }
}

/*
 * Each instance is a no-argument callback whose kind picks one camera-screen action when invoke
 * runs. Kinds 0, 3 and any value outside 0–8 change zoom through engine.postZoom; kinds 1, 2 and 7
 * post tasks onto engine.cameraHandler; kind 4 switches the camera source; kinds 5 and 6 open
 * choice dialogs; kind 8 returns the "camera" SharedPreferences. Every engine read passes a null
 * check that throws the Kotlin uninitialized-property exception, so engine actions must not run
 * before activity.engine is assigned. Every kind except 8 returns Unit.
 */
package app.camera;

import android.widget.Toast;

import app.account.LicenseKt;
import app.account.UiKit;
import com.fenviria.switcher.camera.CameraActivity;

import java.util.ArrayList;
import java.util.List;

public final class CameraAction implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final CameraActivity activity;

    public CameraAction(CameraActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                CameraActivity activity0 = this.activity;
                final CameraController engine = activity0.engine;
                if (engine != null) {
                    // Zoom out one step: the current ratio divided by 1.2, animated over 350 ms,
                    // so a ratio of 2.4 targets 2.0; any limit on the ratio is left to postZoom.
                    final float z = engine.zoomRatio / 1.2f;
                    final int ms = 350;
                    engine.postZoom(z, ms);
                    break;
                }
                // engine is a Kotlin lateinit property; reaching here means the action ran before
                // it was assigned, and this call always throws, so the throw null after it is
                // never reached.
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                throw null;
            case 1:
                CameraController engine2 = this.activity.engine;
                if (engine2 != null) {
                    // Exposure goes up one step from the engine's current value, and the change is
                    // handed to cameraHandler so it runs on that handler's thread instead of the
                    // caller's.
                    final int n = engine2.exposureCompensation + 1;
                    engine2.cameraHandler.post(new CameraTask(engine2, n, 1));
                    break;
                }
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                throw null;
            case 2:
                CameraController engine3 = this.activity.engine;
                if (engine3 != null) {
                    // One step down, posted the same way as kind 1.
                    final int n2 = engine3.exposureCompensation - 1;
                    engine3.cameraHandler.post(new CameraTask(engine3, n2, 1));
                    break;
                }
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                throw null;
            case 3:
                CameraController engine4 = this.activity.engine;
                if (engine4 != null) {
                    // Resets zoom to 1.0 with a slower 500 ms animation than the 350 ms steps.
                    final float z2 = 1.0f;
                    final int ms2 = 500;
                    engine4.postZoom(z2, ms2);
                    break;
                }
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                throw null;
            case 4:
                CameraActivity activity4 = this.activity;
                // Leaving the USB camera keeps the current facing; otherwise the facing flips
                if (activity4.prefs().getBoolean("useUvc", false)) {
                    activity4.prefs().edit().putBoolean("useUvc", false).apply();
                } else {
                    activity4.backCamera ^= true;
                }
                // The facing is written to prefs on both paths, then the camera is reopened onto
                // the existing preview surfaceTexture, and CameraTask2 kind 0 follows 600 ms
                // later.
                activity4.prefs().edit().putBoolean("back", activity4.backCamera).apply();
                activity4.openCamera(activity4.surfaceTexture);
                activity4.handler.postDelayed(new CameraTask2(activity4, 0), 600L);
                String facingEn;
                String facingTe;
                if (activity4.backCamera) {
                    facingEn = "Back camera";
                    facingTe = "\u0c35\u0c46\u0c28\u0c41\u0c15 \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e";
                } else {
                    facingEn = "Front camera";
                    facingTe = "\u0c2e\u0c41\u0c02\u0c26\u0c41 \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e";
                }
                // Duration 0 is Toast.LENGTH_SHORT; the text reports the facing now in backCamera,
                // even when this tap only turned USB input off.
                Toast.makeText(activity4, LicenseKt.localized(facingEn, facingTe), 0).show();
                break;
            case 5:
                CameraActivity activity5 = this.activity;
                Iterable peers = activity5.peers;
                // Each peer is shown as its name, two spaces, then its IP in parentheses.
                ArrayList items = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(peers, 10));
                for (Object peerObj : peers) {
                    DirectorEndpoint peer = (DirectorEndpoint) peerObj;
                    items.add(peer.name + "  (" + peer.ip + ")");
                }
                // The manual-entry item is appended after every peer, so its position equals the
                // number of peers: with two peers it is the third item, index 2; the choice is
                // handled by the CameraCallback kind 0 given to the dialog.
                List choices = kotlin.collections.CollectionsKt.plus(items, LicenseKt.localized("Type the Director's IP address…", "డైరెక్టర్ IP టైప్ చేయండి…"));
                int bgDeep = UiKit.bgDeep;
                UiKit.showChoiceDialog(activity5, LicenseKt.localized("Connect to", "దీనికి కనెక్ట్ చేయి"), choices, new CameraCallback(activity5, 0));
                break;
            case 6:
                CameraActivity activity6 = this.activity;
                String on = LicenseKt.localized("ON", "\u0c06\u0c28\u0c4d");
                String off = LicenseKt.localized("OFF", "\u0c06\u0c2b\u0c4d");
                String qualityLabel = LicenseKt.localized("Quality: ", "\u0c15\u0c4d\u0c35\u0c3e\u0c32\u0c3f\u0c1f\u0c40: ");
                // The engine is checked before each of its three reads in this branch; any one
                // missing throws and no dialog is shown.
                CameraController engine6 = activity6.engine;
                if (engine6 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                    throw null;
                }
                int height = engine6.height;
                // The quality entry shows the current height and the other preset: 1080 or more
                // offers 720p, anything less offers 1080p, so a 720-high stream reads "Quality:
                // 720p → 1080p" in English.
                String quality = qualityLabel + height + "p \u2192 " + (height >= 1080 ? "720p" : "1080p");
                String stabilizationLabel = LicenseKt.localized("Stabilization: ",
                        "\u0c38\u0c4d\u0c1f\u0c46\u0c2c\u0c3f\u0c32\u0c48\u0c1c\u0c47\u0c37\u0c28\u0c4d: ");
                CameraController engine7 = activity6.engine;
                if (engine7 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                    throw null;
                }
                String stabilization = engine7.stabilization ? on : off;
                String focusLabel = LicenseKt.localized("Focus: ", "\u0c2b\u0c4b\u0c15\u0c38\u0c4d: ");
                CameraController engine8 = activity6.engine;
                if (engine8 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                    throw null;
                }
                String focusEn;
                String focusTe;
                if (engine8.fastFocus) {
                    focusEn = "fast";
                    focusTe = "\u0c35\u0c47\u0c17\u0c02";
                } else {
                    focusEn = "smooth";
                    focusTe = "\u0c28\u0c46\u0c2e\u0c4d\u0c2e\u0c26\u0c3f";
                }
                // Stabilization and focus share one entry, joined by a middle dot with two spaces
                // on each side.
                String stabilizationAndFocus = stabilizationLabel + stabilization + "  \u00b7  " + focusLabel + LicenseKt.localized(focusEn, focusTe);
                String mirror = LicenseKt.localized("Mirror front camera in the stream: ",
                        "\u0c2e\u0c41\u0c02\u0c26\u0c41 \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e mirror (\u0c32\u0c48\u0c35\u0c4d\u200c\u0c32\u0c4b): ")
                        .concat(activity6.prefs().getBoolean("mirror", false) ? on : off);
                String cameraName = LicenseKt.localized("Camera name\u2026",
                        "\u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e \u0c2a\u0c47\u0c30\u0c41\u2026");
                String directorPin = LicenseKt.localized("Director PIN\u2026",
                        "\u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d PIN\u2026");
                String rotatePreview = LicenseKt.localized("Turn the preview 90\u00b0 (if it looks sideways)",
                        "\u0c2a\u0c4d\u0c30\u0c3f\u0c35\u0c4d\u0c2f\u0c42 90\u00b0 \u0c24\u0c3f\u0c2a\u0c4d\u0c2a\u0c41 (\u0c2a\u0c15\u0c4d\u0c15\u0c15\u0c41 \u0c15\u0c28\u0c3f\u0c2a\u0c3f\u0c38\u0c4d\u0c24\u0c47)");
                String isoEn;
                String isoTe;
                // The entry text follows activity.recorder: non-null gives the stop wording, null
                // gives the record wording.
                if (activity6.recorder != null) {
                    isoEn = "\u23f9 Stop ISO recording on this phone";
                    isoTe = "\u23f9 \u0c08 \u0c2b\u0c4b\u0c28\u0c4d\u200c\u0c32\u0c4b ISO \u0c30\u0c3f\u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c3f\u0c02\u0c17\u0c4d \u0c06\u0c2a\u0c41";
                } else {
                    isoEn = "\u23fa Record full quality on this phone (ISO)";
                    isoTe = "\u23fa \u0c08 \u0c2b\u0c4b\u0c28\u0c4d\u200c\u0c32\u0c4b \u0c2b\u0c41\u0c32\u0c4d \u0c15\u0c4d\u0c35\u0c3e\u0c32\u0c3f\u0c1f\u0c40 \u0c30\u0c3f\u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c4d (ISO)";
                }
                // Eleven entries in a fixed order; all state shown in them (quality,
                // stabilization, focus, mirror, recording, cool mode, USB input) is read once
                // here, so the labels do not change while the dialog stays open. The dispatcher is
                // given the same on and off texts used in these labels.
                List options = kotlin.collections.CollectionsKt.listOf(new String[]{quality, stabilizationAndFocus, mirror, cameraName, directorPin, rotatePreview,
                        LicenseKt.localized(isoEn, isoTe),
                        LicenseKt.localized("\ud83c\udf3f Cool mode (dark screen after 20 s, eases off when warm): ",
                                "\ud83c\udf3f \u0c15\u0c42\u0c32\u0c4d \u0c2e\u0c4b\u0c21\u0c4d (20 \u0c38\u0c46\u0c15\u0c28\u0c4d\u0c32 \u0c24\u0c30\u0c4d\u0c35\u0c3e\u0c24 \u0c38\u0c4d\u0c15\u0c4d\u0c30\u0c40\u0c28\u0c4d \u0c28\u0c32\u0c4d\u0c32\u0c17\u0c3e, \u0c35\u0c47\u0c21\u0c46\u0c15\u0c4d\u0c15\u0c3f\u0c24\u0c47 \u0c24\u0c17\u0c4d\u0c17\u0c3f\u0c02\u0c2a\u0c41): ")
                                .concat(activity6.coolMode ? on : off),
                        LicenseKt.localized("\ud83c\udf3f Dark screen now",
                                "\ud83c\udf3f \u0c07\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c47 \u0c38\u0c4d\u0c15\u0c4d\u0c30\u0c40\u0c28\u0c4d \u0c28\u0c32\u0c4d\u0c32\u0c17\u0c3e"),
                        LicenseKt.localized("\ud83d\udd0c HDMI camera through a USB capture card: ",
                                "\ud83d\udd0c USB \u0c15\u0c4d\u0c2f\u0c3e\u0c2a\u0c4d\u0c1a\u0c30\u0c4d \u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c4d \u0c26\u0c4d\u0c35\u0c3e\u0c30\u0c3e HDMI \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e: ")
                                .concat(activity6.prefs().getBoolean("useUvc", false) ? on : off),
                        LicenseKt.localized("\u2753 Help", "\u2753 \u0c38\u0c39\u0c3e\u0c2f\u0c02")});
                int bgDeep6 = UiKit.bgDeep;
                UiKit.showChoiceDialog(activity6,
                        LicenseKt.localized("Camera settings",
                                "\u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e \u0c38\u0c46\u0c1f\u0c4d\u0c1f\u0c3f\u0c02\u0c17\u0c4d\u0c38\u0c4d"),
                        options, new app.account.ActionDispatcher(activity6, on, off, 3));
                break;
            case 7:
                CameraController engine5 = this.activity.engine;
                if (engine5 != null) {
                    // Kind 7 only posts EngineTask kind 1 to the camera handler; nothing else is
                    // read or changed here.
                    engine5.cameraHandler.post(new EngineTask(engine5, 1));
                    break;
                }
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                throw null;
            case 8:
                CameraActivity activity = this.activity;
                // Kind 8 returns the "camera" preferences (mode 0 is MODE_PRIVATE) instead of
                // Unit, so a caller using this kind gets a SharedPreferences object back.
                return activity.getSharedPreferences("camera", 0);
            default:
                CameraController engine9 = this.activity.engine;
                if (engine9 != null) {
                    // Zoom in one step: ratio times 1.2 over 350 ms, so 1.0 becomes 1.2; this
                    // branch runs for every kind not listed above.
                    final float z3 = engine9.zoomRatio * 1.2f;
                    final int ms3 = 350;
                    engine9.postZoom(z3, ms3);
                    break;
                }
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                throw null;
        }
        // Every branch that breaks ends here and returns Unit, the value Kotlin expects from a
        // Function0 used for its side effects.
        return kotlin.Unit.INSTANCE;
    }
}

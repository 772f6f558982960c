/*
 * Builds and shows the long-press menu for one source tile. onLongClick switches on kind,
 * downcasts host and item to the pair that kind expects, builds a title and a list of labels from
 * the item's current state, and passes them to UiKit.showChoiceDialog along with a handler built
 * from the activity and the item. The labels are read only once, when the menu opens, so later
 * changes to the item show up only on the next long press. The default kind shows no menu and puts
 * the item straight onto the mixer preview.
 */
package app.director.ui;

import android.view.View;

import app.account.ActionDispatcher;
import app.account.CaseLambda;
import app.account.LicenseKt;
import app.account.TextHelpers;
import app.account.UiKit;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Handles a long press on one tile. kind decides both the menu shown and the types host and item
 * are cast to: 0 SlideView, 1 CameraStream, 2 SceneConfig, 3 HdmiCardSource, 4 SurfaceSource, 5
 * VideoFeed, 6 LocalCameraSource. In each of those cases host must be a DirectorActivity. Any
 * other kind expects host to be a StudioOverlay. A mismatched pair fails with ClassCastException
 * at the first cast in its case.
 */
public final class ItemLongClickListener implements View.OnLongClickListener {
    /**
     * Selects the menu variant and, with it, the concrete types of host and item; it is fixed at
     * construction and never changes.
     */
    public final int kind;
    /**
     * Held as Object because it is a DirectorActivity for kinds 0 to 6 and a StudioOverlay
     * otherwise, and is cast only inside the matching case.
     */
    public final Object host;
    /**
     * Stored as the shared SurfaceSource2 base type so one listener class serves every tile type;
     * each case downcasts it to its own subtype before reading fields.
     */
    public final SurfaceSource2 item;

    /**
     * No check ties kind to the runtime types of host and item here, so a mismatch shows up only
     * when the tile is long-pressed.
     */
    public ItemLongClickListener(Object host, SurfaceSource2 item, int kind) {
        this.kind = kind;
        this.host = host;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View v) {
        // Every branch returns true, including the quiet-camera path that finds no session, so the
        // long press is always consumed and never passed on as a normal click.
        switch (this.kind) {
            case 0: {
                DirectorActivity activity = (DirectorActivity) this.host;
                // getClass() on the cast activity throws NullPointerException if host is null, so
                // that failure happens before any menu text is built.
                activity.getClass();
                final SlideView slide = (SlideView) this.item;
                // The first entry depends on slide.enabled: an enabled slide offers the show/hide
                // toggle and a disabled one offers going live, so that position means a different
                // action depending on the slide state.
                ArrayList options = CollectionsKt.arrayListOf(new String[]{
                        slide.enabled
                                ? LicenseKt.localized("Show / hide overlay", "\u0c13\u0c35\u0c30\u0c4d\u200c\u0c32\u0c47 \u0c1a\u0c42\u0c2a\u0c41 / \u0c26\u0c3e\u0c1a\u0c41")
                                : LicenseKt.localized("Go LIVE now", "\u0c07\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c47 \u0c32\u0c48\u0c35\u0c4d"),
                        LicenseKt.localized("Put on Preview (then CUT / AUTO)", "\u0c2a\u0c4d\u0c30\u0c3f\u0c35\u0c4d\u0c2f\u0c42\u0c32\u0c4b \u0c2a\u0c46\u0c1f\u0c4d\u0c1f\u0c41 (\u0c24\u0c30\u0c4d\u0c35\u0c3e\u0c24 CUT / AUTO)"),
                        LicenseKt.localized("Reload page", "\u0c2a\u0c47\u0c1c\u0c40 \u0c30\u0c40\u0c32\u0c4b\u0c21\u0c4d"),
                        LicenseKt.localized("Edit\u2026", "\u0c2e\u0c3e\u0c30\u0c4d\u0c1a\u0c41\u2026"),
                        LicenseKt.localized("Delete", "\u0c24\u0c4a\u0c32\u0c17\u0c3f\u0c02\u0c1a\u0c41")});
                int bgDeep = UiKit.bgDeep;
                // The title puts the slide title and its url on two lines. CaseLambda gets the
                // activity, the slide and selector 4 but not the labels, so the label order here
                // must stay in step with how that handler reads the chosen entry.
                UiKit.showChoiceDialog(activity,
                        TextHelpers.concatThreeStrings(slide.title, "\n", slide.url),
                        options,
                        new CaseLambda(activity, slide, 4));
                return true;
            }
            case 1: {
                DirectorActivity activity = (DirectorActivity) this.host;
                CameraStream camera = (CameraStream) this.item;
                activity.getClass();
                // A quiet camera gets a reduced menu that is tied to its PtzCamera rather than to
                // the camera's own controls.
                if (camera.quiet) {
                    // Find the session that belongs to this camera
                    Object match = null;
                    // This is a linear scan of activity.auxSessions, and it stops at the first
                    // session whose id equals camera.cameraId. Each element is cast to PtzCamera,
                    // so any other element type ahead of the match throws ClassCastException.
                    Iterator iterator = activity.auxSessions.iterator();
                    while (iterator.hasNext()) {
                        Object candidate = iterator.next();
                        if (Intrinsics.areEqual(((PtzCamera) candidate).id, camera.cameraId)) {
                            match = candidate;
                            break;
                        }
                    }
                    PtzCamera session = (PtzCamera) match;
                    // If no session matches, the press is still consumed but nothing is shown, so
                    // a quiet camera without a live session gives no visible response.
                    if (session == null) {
                        return true;
                    }
                    ArrayList options = CollectionsKt.arrayListOf(new String[]{
                            LicenseKt.localized("\ud83c\udfae PTZ control (move, zoom, presets)", "\ud83c\udfae PTZ \u0c15\u0c02\u0c1f\u0c4d\u0c30\u0c4b\u0c32\u0c4d (\u0c24\u0c3f\u0c2a\u0c4d\u0c2a\u0c41, \u0c1c\u0c42\u0c2e\u0c4d, \u0c2a\u0c4d\u0c30\u0c40\u0c38\u0c46\u0c1f\u0c4d\u0c38\u0c4d)"),
                            LicenseKt.localized("Use as second picture (PiP / Split)", "\u0c30\u0c46\u0c02\u0c21\u0c4b \u0c1a\u0c3f\u0c24\u0c4d\u0c30\u0c02\u0c17\u0c3e \u0c35\u0c3e\u0c21\u0c41 (PiP / Split)"),
                            LicenseKt.localized("Rotate picture 90\u00b0", "\u0c1a\u0c3f\u0c24\u0c4d\u0c30\u0c3e\u0c28\u0c4d\u0c28\u0c3f 90\u00b0 \u0c24\u0c3f\u0c2a\u0c4d\u0c2a\u0c41"),
                            LicenseKt.localized("Reconnect", "\u0c2e\u0c33\u0c4d\u0c33\u0c40 \u0c15\u0c28\u0c46\u0c15\u0c4d\u0c1f\u0c4d"),
                            LicenseKt.localized("Edit\u2026", "\u0c2e\u0c3e\u0c30\u0c4d\u0c1a\u0c41\u2026"),
                            LicenseKt.localized("Delete", "\u0c24\u0c4a\u0c32\u0c17\u0c3f\u0c02\u0c1a\u0c41")});
                    int bgDeep = UiKit.bgDeep;
                    // The title is built from the session's label and status rather than the
                    // camera's name. ActionDispatcher receives session, activity, camera and
                    // selector 12, so all three objects must be the ones that matched above.
                    UiKit.showChoiceDialog(activity,
                            "\ud83d\udcf9 " + session.label + "\n" + session.status,
                            options,
                            new ActionDispatcher(session, activity, camera, 12));
                    return true;
                }
                // Zoom defaults to 1.0 both when helloInfo is null and when it has no "zoom" key.
                // The value is passed to ShotMenuHandler as a snapshot taken when the menu opens.
                double zoom = 1.0d;
                JSONObject info = camera.helloInfo;
                if (info != null) {
                    zoom = info.optDouble("zoom", 1.0d);
                }
                int bgDeep = UiKit.bgDeep;
                String title = camera.getName();
                // The array size must match the twenty assignments below; a slot left unassigned
                // would reach the dialog as a null label.
                String[] labels = new String[20];
                labels[0] = LicenseKt.localized("Zoom in", "\u0c1c\u0c42\u0c2e\u0c4d \u0c07\u0c28\u0c4d");
                labels[1] = LicenseKt.localized("Zoom out", "\u0c1c\u0c42\u0c2e\u0c4d \u0c05\u0c35\u0c41\u0c1f\u0c4d");
                labels[2] = LicenseKt.localized("Zoom 1\u00d7", "\u0c1c\u0c42\u0c2e\u0c4d 1\u00d7");
                labels[3] = LicenseKt.localized("Brighter", "\u0c35\u0c46\u0c32\u0c41\u0c24\u0c41\u0c30\u0c41 +");
                labels[4] = LicenseKt.localized("Darker", "\u0c35\u0c46\u0c32\u0c41\u0c24\u0c41\u0c30\u0c41 \u2212");
                labels[5] = LicenseKt.localized("Message to camera operator\u2026", "\u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e \u0c06\u0c2a\u0c30\u0c47\u0c1f\u0c30\u0c4d\u200c\u0c15\u0c3f \u0c2e\u0c46\u0c38\u0c47\u0c1c\u0c4d\u2026");
                labels[6] = LicenseKt.localized("Rename this camera\u2026", "\u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e \u0c2a\u0c47\u0c30\u0c41 \u0c2e\u0c3e\u0c30\u0c4d\u0c1a\u0c41\u2026");
                // The current picture direction is inserted into both language forms through
                // DirectorActivity.aspectLabel, so the label shows the rotation in effect when the
                // menu opened.
                labels[7] = LicenseKt.localized(TextHelpers.joinStrings("Picture direction (now ", DirectorActivity.aspectLabel(camera.rotation), ")"), "\u0c1a\u0c3f\u0c24\u0c4d\u0c30\u0c02 \u0c26\u0c3f\u0c36 (\u0c07\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c41 " + DirectorActivity.aspectLabel(camera.rotation) + ")");
                labels[8] = LicenseKt.localized("Use as second picture (PiP / Split)", "\u0c30\u0c46\u0c02\u0c21\u0c4b \u0c1a\u0c3f\u0c24\u0c4d\u0c30\u0c02\u0c17\u0c3e \u0c35\u0c3e\u0c21\u0c41 (PiP / Split)");
                labels[9] = LicenseKt.localized("\ud83c\udf99 Talk only to this camera", "\ud83c\udf99 \u0c08 \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e\u0c24\u0c4b \u0c2e\u0c3e\u0c24\u0c4d\u0c30\u0c2e\u0c47 \u0c2e\u0c3e\u0c1f\u0c4d\u0c32\u0c3e\u0c21\u0c41");
                labels[10] = LicenseKt.localized("\ud83c\udfa4 Use this camera's microphone for the live sound", "\ud83c\udfa4 \u0c08 \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e \u0c2e\u0c48\u0c15\u0c4d\u200c\u0c28\u0c41 \u0c32\u0c48\u0c35\u0c4d \u0c38\u0c4c\u0c02\u0c21\u0c4d\u200c\u0c17\u0c3e \u0c35\u0c3e\u0c21\u0c41");
                labels[11] = LicenseKt.localized("\ud83c\udfaf Focus now", "\ud83c\udfaf \u0c07\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c47 \u0c2b\u0c4b\u0c15\u0c38\u0c4d \u0c1a\u0c47\u0c2f\u0c3f");
                JSONObject followInfo = camera.helloInfo;
                // The nested condition picks among three texts. With follow true and followMode 2
                // or more it shows the AI-following label. With follow true and followMode 0 or 1
                // (the default is 0) it shows the following-the-speaker label. When helloInfo is
                // null or follow is false it shows the automatic-follow offer, and only that offer
                // gets the lock suffix when the plan lacks autoFraming.
                labels[12] = (followInfo == null || !followInfo.optBoolean("follow") || followInfo.optInt("followMode", 0) < 2)
                        ? followInfo != null && followInfo.optBoolean("follow")
                        ? LicenseKt.localized("\ud83d\udc64 Following the speaker \u2713 (change / stop)", "\ud83d\udc64 \u0c2e\u0c3e\u0c1f\u0c4d\u0c32\u0c3e\u0c21\u0c47\u0c35\u0c3e\u0c30\u0c3f\u0c28\u0c3f \u0c2b\u0c3e\u0c32\u0c4b \u0c1a\u0c47\u0c38\u0c4d\u0c24\u0c4b\u0c02\u0c26\u0c3f \u2713 (\u0c2e\u0c3e\u0c30\u0c4d\u0c1a\u0c41 / \u0c06\u0c2a\u0c41)")
                        : LicenseKt.localized("\ud83d\udc64 Follow the speaker automatically", "\ud83d\udc64 \u0c2e\u0c3e\u0c1f\u0c4d\u0c32\u0c3e\u0c21\u0c47\u0c35\u0c3e\u0c30\u0c3f\u0c28\u0c3f \u0c06\u0c1f\u0c4b\u0c2e\u0c47\u0c1f\u0c3f\u0c15\u0c4d\u200c\u0c17\u0c3e \u0c2b\u0c3e\u0c32\u0c4b \u0c1a\u0c47\u0c2f\u0c3f").concat(LicenseKt.getPlan(activity).autoFraming ? "" : " \ud83d\udd12")
                        : LicenseKt.localized("\ud83c\udfc3 AI following \u2713 (change / choose person / stop)", "\ud83c\udfc3 AI \u0c2b\u0c3e\u0c32\u0c4b \u0c1a\u0c47\u0c38\u0c4d\u0c24\u0c4b\u0c02\u0c26\u0c3f \u2713 (\u0c2e\u0c3e\u0c30\u0c4d\u0c1a\u0c41 / \u0c35\u0c4d\u0c2f\u0c15\u0c4d\u0c24\u0c3f\u0c28\u0c3f \u0c0e\u0c02\u0c1a\u0c41\u0c15\u0c4b / \u0c06\u0c2a\u0c41)");
                // The lens entry shows DirectorActivity.lensName for this camera and adds the lock
                // suffix when the plan's cameraPro flag is false; entries 14 to 17 use the same
                // flag for their suffix.
                labels[13] = TextHelpers.concatThreeStrings(LicenseKt.localized("\ud83d\udd2d Lens: ", "\ud83d\udd2d \u0c32\u0c46\u0c28\u0c4d\u0c38\u0c4d: "), DirectorActivity.lensName(camera), LicenseKt.getPlan(activity).cameraPro ? "" : " \ud83d\udd12");
                labels[14] = LicenseKt.localized("\ud83c\udfac Shot presets (glide)\u2026", "\ud83c\udfac \u0c37\u0c3e\u0c1f\u0c4d \u0c2a\u0c4d\u0c30\u0c40\u0c38\u0c46\u0c1f\u0c4d\u0c32\u0c41 (\u0c17\u0c4d\u0c32\u0c48\u0c21\u0c4d)\u2026").concat(LicenseKt.getPlan(activity).cameraPro ? "" : " \ud83d\udd12");
                labels[15] = LicenseKt.localized("\ud83c\udfa8 Colours \u2014 match all cameras\u2026", "\ud83c\udfa8 \u0c30\u0c02\u0c17\u0c41\u0c32\u0c41 \u2014 \u0c05\u0c28\u0c4d\u0c28\u0c3f \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e\u0c32\u0c41 \u0c12\u0c15\u0c47\u0c32\u0c3e\u2026").concat(LicenseKt.getPlan(activity).cameraPro ? "" : " \ud83d\udd12");
                labels[16] = LicenseKt.localized("\u2600 ISO / shutter / hold brightness\u2026", "\u2600 ISO / \u0c37\u0c1f\u0c4d\u0c1f\u0c30\u0c4d / \u0c2c\u0c4d\u0c30\u0c48\u0c1f\u0c4d\u200c\u0c28\u0c46\u0c38\u0c4d \u0c32\u0c3e\u0c15\u0c4d\u2026").concat(LicenseKt.getPlan(activity).cameraPro ? "" : " \ud83d\udd12");
                labels[17] = LicenseKt.localized("\ud83c\udfaf Focus by hand (slider)\u2026", "\ud83c\udfaf \u0c2e\u0c3e\u0c28\u0c4d\u0c2f\u0c41\u0c35\u0c32\u0c4d \u0c2b\u0c4b\u0c15\u0c38\u0c4d (\u0c38\u0c4d\u0c32\u0c48\u0c21\u0c30\u0c4d)\u2026").concat(LicenseKt.getPlan(activity).cameraPro ? "" : " \ud83d\udd12");
                String connection = LicenseKt.localized("\ud83d\udcf6 Connection", "\ud83d\udcf6 \u0c15\u0c28\u0c46\u0c15\u0c4d\u0c37\u0c28\u0c4d");
                // networkLabel is tried first. Only when it returns an empty string does the code
                // fall back to the raw "net" field, showing " · OK" for "wifi" and nothing for any
                // other value or a missing helloInfo.
                String network = SlideRenderer.networkLabel(camera.helloInfo);
                if (network.length() == 0) {
                    JSONObject netInfo = camera.helloInfo;
                    // Intrinsics.areEqual accepts a null left side, so a null helloInfo compares
                    // unequal instead of throwing.
                    if (Intrinsics.areEqual(netInfo != null ? netInfo.optString("net") : null, "wifi")) {
                        network = " \u00b7 OK";
                    } else {
                        network = "";
                    }
                }
                labels[18] = connection + network;
                String wideLabel = LicenseKt.localized("\ud83d\udd2d 4K wide \u00b7 \ud83c\udfac 2nd shot: ", "\ud83d\udd2d 4K \u0c35\u0c48\u0c21\u0c4d \u00b7 \ud83c\udfac 2\u0c35 \u0c37\u0c3e\u0c1f\u0c4d: ");
                JSONObject wideInfo = camera.helloInfo;
                String wideState;
                // The wide state is "on" only when helloInfo exists and its "wide" flag is set,
                // and " + 🎬" is added only if "shot2" is also true. For example, wide true with
                // shot2 false shows just "on", and wide false shows "off" whatever shot2 holds.
                if (wideInfo != null && wideInfo.optBoolean("wide")) {
                    wideState = LicenseKt.localized("on", "\u0c06\u0c28\u0c4d").concat((wideInfo == null || !wideInfo.optBoolean("shot2")) ? "" : " + \ud83c\udfac");
                } else {
                    wideState = LicenseKt.localized("off", "\u0c06\u0c2b\u0c4d");
                }
                // The lock suffix is added after the on/off state, so it appears at the end of the
                // whole entry rather than after the label prefix.
                labels[19] = TextHelpers.concatThreeStrings(wideLabel, wideState, LicenseKt.getPlan(activity).cameraPro ? "" : " \ud83d\udd12");
                // ShotMenuHandler gets the camera, the zoom snapshot and the activity but not the
                // labels, so any reorder of the twenty entries must be matched there.
                UiKit.showChoiceDialog(activity, title, CollectionsKt.listOf(labels),
                        new ShotMenuHandler(camera, zoom, activity));
                return true;
            }
            case 2: {
                DirectorActivity activity = (DirectorActivity) this.host;
                SceneConfig layout = (SceneConfig) this.item;
                activity.getClass();
                int bgDeep = UiKit.bgDeep;
                String layoutName = layout.name;
                List designIds = SceneConfig.designIds;
                // The title uses the layout name followed by a description derived from
                // layout.design, on a second line.
                String title = "\ud83d\udcd0 " + layoutName + "\n" + SlideRenderer.layoutDescription(layout.design);
                String[] labels = new String[7];
                labels[0] = LicenseKt.localized("Go LIVE now", "\u0c07\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c47 \u0c32\u0c48\u0c35\u0c4d");
                labels[1] = LicenseKt.localized("Put on Preview (then CUT / AUTO)", "\u0c2a\u0c4d\u0c30\u0c3f\u0c35\u0c4d\u0c2f\u0c42\u0c32\u0c4b \u0c2a\u0c46\u0c1f\u0c4d\u0c1f\u0c41 (\u0c24\u0c30\u0c4d\u0c35\u0c3e\u0c24 CUT / AUTO)");
                // Box numbers 1 and 2 are paired with layout.renderer and layout.overlay, in that
                // order.
                String boxLabel = SlideRenderer.boxLabel(layout.design, 1);
                SurfaceSource2 firstSource = layout.renderer;
                String sourceName;
                // If the source is null or its name is null, a dash placeholder is shown instead,
                // so an empty box still produces a readable entry rather than "null".
                labels[2] = "\u25a3 " + boxLabel + ": " + ((firstSource == null || (sourceName = firstSource.getName()) == null) ? "\u2014" : sourceName);
                String boxLabel2 = SlideRenderer.boxLabel(layout.design, 2);
                SurfaceSource2 secondSource = layout.overlay;
                labels[3] = "\u25a3 " + boxLabel2 + ": " + ((secondSource == null || (sourceName = secondSource.getName()) == null) ? "\u2014" : sourceName);
                // The background entry joins an icon, a localized prefix and the text from
                // SlideRenderer.backgroundLabel for layout.background.
                labels[4] = TextHelpers.joinStrings("\ud83c\udfa8 ", LicenseKt.localized("Background: ", "\u0c2c\u0c4d\u0c2f\u0c3e\u0c15\u0c4d\u200c\u0c17\u0c4d\u0c30\u0c4c\u0c02\u0c21\u0c4d: "), SlideRenderer.backgroundLabel(layout.background));
                labels[5] = LicenseKt.localized("All settings\u2026", "\u0c05\u0c28\u0c4d\u0c28\u0c3f \u0c38\u0c46\u0c1f\u0c4d\u0c1f\u0c3f\u0c02\u0c17\u0c4d\u0c38\u0c4d\u2026");
                labels[6] = LicenseKt.localized("Delete", "\u0c24\u0c4a\u0c32\u0c17\u0c3f\u0c02\u0c1a\u0c41");
                // DirectorActionHandler receives the activity and layout along with a selector of 1.
                // Entries 0 to 6 above are the positions it is given.
                UiKit.showChoiceDialog(activity, title, CollectionsKt.listOf(labels),
                        new DirectorActionHandler(1, activity, layout));
                return true;
            }
            case 3: {
                DirectorActivity activity = (DirectorActivity) this.host;
                // Unlike the other DirectorActivity cases, this one skips the getClass() null
                // check on the activity.
                HdmiCardSource usbSource = (HdmiCardSource) this.item;
                int bgDeep = UiKit.bgDeep;
                // The title reads capture.summary, so the USB source must have a device attached by
                // this point.
                UiKit.showChoiceDialog(activity,
                        TextHelpers.concatThreeStrings(usbSource.displayName(),
                                "\n", usbSource.capture.summary),
                        CollectionsKt.listOf(new String[]{
                                LicenseKt.localized("Go LIVE now", "\u0c07\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c47 \u0c32\u0c48\u0c35\u0c4d"),
                                LicenseKt.localized("\ud83d\udd04 Reconnect", "\ud83d\udd04 \u0c2e\u0c33\u0c4d\u0c33\u0c40 \u0c15\u0c28\u0c46\u0c15\u0c4d\u0c1f\u0c4d"),
                                LicenseKt.localized("Remove", "\u0c24\u0c40\u0c38\u0c47\u0c2f\u0c3f"),
                                LicenseKt.localized("\ud83d\udccb USB details", "\ud83d\udccb USB \u0c35\u0c3f\u0c35\u0c30\u0c3e\u0c32\u0c41")}),
                        new CaseLambda(activity, usbSource, 8));
                return true;
            }
            case 4: {
                DirectorActivity activity = (DirectorActivity) this.host;
                activity.getClass();
                int bgDeep = UiKit.bgDeep;
                // The item is downcast only after the activity check, so a null host fails before
                // an item of the wrong type would.
                SurfaceSource item = (SurfaceSource) this.item;
                UiKit.showChoiceDialog(activity,
                        TextHelpers.concatStrings("\ud83c\udfde ", item.name),
                        CollectionsKt.listOf(new String[]{
                                LicenseKt.localized("Go LIVE now", "\u0c07\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c47 \u0c32\u0c48\u0c35\u0c4d"),
                                LicenseKt.localized("Put on Preview", "\u0c2a\u0c4d\u0c30\u0c3f\u0c35\u0c4d\u0c2f\u0c42\u0c32\u0c4b \u0c2a\u0c46\u0c1f\u0c4d\u0c1f\u0c41"),
                                LicenseKt.localized("Rename\u2026", "\u0c2a\u0c47\u0c30\u0c41 \u0c2e\u0c3e\u0c30\u0c4d\u0c1a\u0c41\u2026"),
                                LicenseKt.localized("Add more pictures\u2026", "\u0c07\u0c02\u0c15\u0c3e \u0c1a\u0c3f\u0c24\u0c4d\u0c30\u0c3e\u0c32\u0c41 \u0c1c\u0c4b\u0c21\u0c3f\u0c02\u0c1a\u0c41\u2026"),
                                LicenseKt.localized("Delete", "\u0c24\u0c4a\u0c32\u0c17\u0c3f\u0c02\u0c1a\u0c41")}),
                        new ItemMenuHandler(activity, item));
                return true;
            }
            case 5: {
                DirectorActivity activity = (DirectorActivity) this.host;
                VideoFeed video = (VideoFeed) this.item;
                activity.getClass();
                // The ON and OFF strings are localized once and shared by the sound and loop
                // entries below.
                String on = LicenseKt.localized("ON", "\u0c06\u0c28\u0c4d");
                String off = LicenseKt.localized("OFF", "\u0c06\u0c2b\u0c4d");
                int bgDeep = UiKit.bgDeep;
                String videoTitle = video.title;
                // The code treats seedTime divided by 1,000,000 as whole seconds. For example,
                // 125,000,000 gives 125 seconds, which the m:ss format below shows as 2:05.
                int seconds = (int) (video.seedTime / 1000000);
                // Any non-empty video.status adds a second line with the can't-open warning; the
                // status text itself is never shown, only its presence is tested.
                String title = "\ud83c\udfac " + videoTitle + "  (" + String.format("%d:%02d", Arrays.copyOf(new Object[]{Integer.valueOf(seconds / 60), Integer.valueOf(seconds % 60)}, 2)) + ")" + (video.status.length() > 0 ? "\n\u26a0 ".concat(LicenseKt.localized("Can't open the file \u2014 was it deleted or moved?", "\u0c2b\u0c48\u0c32\u0c4d \u0c24\u0c46\u0c30\u0c35\u0c32\u0c47\u0c15\u0c2a\u0c4b\u0c2f\u0c3e\u0c02 \u2014 \u0c21\u0c3f\u0c32\u0c40\u0c1f\u0c4d / \u0c2e\u0c3e\u0c30\u0c4d\u0c1a\u0c3e\u0c30\u0c3e?")) : "");
                String[] labels = new String[9];
                labels[0] = LicenseKt.localized("Go LIVE now (plays from the start)", "\u0c07\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c47 \u0c32\u0c48\u0c35\u0c4d (\u0c2e\u0c4a\u0c26\u0c1f\u0c3f \u0c28\u0c41\u0c02\u0c1a\u0c3f \u0c2a\u0c4d\u0c32\u0c47)");
                labels[1] = LicenseKt.localized("Put on Preview", "\u0c2a\u0c4d\u0c30\u0c3f\u0c35\u0c4d\u0c2f\u0c42\u0c32\u0c4b \u0c2a\u0c46\u0c1f\u0c4d\u0c1f\u0c41");
                String playIcon;
                String playLabel;
                // The stalled flag picks the pause entry and the play-on entry picks the opposite
                // state, so this slot's meaning flips with video.stalled while its position stays
                // 2.
                if (video.stalled) {
                    playIcon = "\u23f8 ";
                    playLabel = LicenseKt.localized("Pause", "\u0c06\u0c2a\u0c41 (\u0c2a\u0c3e\u0c1c\u0c4d)");
                } else {
                    playIcon = "\u25b6 ";
                    playLabel = LicenseKt.localized("Play on from here", "\u0c07\u0c15\u0c4d\u0c15\u0c21\u0c3f \u0c28\u0c41\u0c02\u0c1a\u0c3f \u0c2a\u0c4d\u0c32\u0c47");
                }
                labels[2] = playIcon.concat(playLabel);
                labels[3] = "\u23ee ".concat(LicenseKt.localized("Back to the start", "\u0c2e\u0c4a\u0c26\u0c1f\u0c3f\u0c15\u0c3f"));
                // The sound and loop entries show their current state, read from soundEnabled and
                // looping when the menu opens.
                labels[4] = TextHelpers.joinStrings("\ud83d\udd0a ", LicenseKt.localized("Its sound goes live: ", "\u0c35\u0c40\u0c21\u0c3f\u0c2f\u0c4b \u0c38\u0c4c\u0c02\u0c21\u0c4d \u0c32\u0c48\u0c35\u0c4d\u200c\u0c32\u0c4b\u0c15\u0c3f: "), video.soundEnabled ? on : off);
                labels[5] = TextHelpers.joinStrings("\ud83d\udd01 ", LicenseKt.localized("Loop (start again at the end): ", "\u0c32\u0c42\u0c2a\u0c4d (\u0c05\u0c2f\u0c3f\u0c2a\u0c4b\u0c17\u0c3e\u0c28\u0c47 \u0c2e\u0c33\u0c4d\u0c33\u0c40): "), video.looping ? on : off);
                labels[6] = LicenseKt.localized("Rename\u2026", "\u0c2a\u0c47\u0c30\u0c41 \u0c2e\u0c3e\u0c30\u0c4d\u0c1a\u0c41\u2026");
                labels[7] = LicenseKt.localized("Add more videos\u2026", "\u0c07\u0c02\u0c15\u0c3e \u0c35\u0c40\u0c21\u0c3f\u0c2f\u0c4b\u0c32\u0c41 \u0c1c\u0c4b\u0c21\u0c3f\u0c02\u0c1a\u0c41\u2026");
                labels[8] = LicenseKt.localized("Delete (the file stays on the phone)", "\u0c24\u0c4a\u0c32\u0c17\u0c3f\u0c02\u0c1a\u0c41 (\u0c2b\u0c4b\u0c28\u0c4d\u200c\u0c32\u0c4b \u0c2b\u0c48\u0c32\u0c4d \u0c05\u0c32\u0c3e\u0c17\u0c47 \u0c09\u0c02\u0c1f\u0c41\u0c02\u0c26\u0c3f)");
                // ItemActionHandler receives the activity and the video; the nine labels above, in
                // their current order, are the choices it must match.
                UiKit.showChoiceDialog(activity, title,
                        CollectionsKt.listOf(labels),
                        new ItemActionHandler(activity, video));
                return true;
            }
            case 6: {
                DirectorActivity activity = (DirectorActivity) this.host;
                LocalCameraSource camera = (LocalCameraSource) this.item;
                int bgDeep = UiKit.bgDeep;
                // The title puts the camera label and status on two lines. CaseLambda selector 5
                // serves this four-entry local-camera menu.
                UiKit.showChoiceDialog(activity,
                        TextHelpers.concatThreeStrings(camera.label, "\n", camera.status),
                        CollectionsKt.listOf(new String[]{
                                LicenseKt.localized("Go LIVE now", "\u0c07\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c47 \u0c32\u0c48\u0c35\u0c4d"),
                                LicenseKt.localized("Turn the picture 90\u00b0", "\u0c1a\u0c3f\u0c24\u0c4d\u0c30\u0c3e\u0c28\u0c4d\u0c28\u0c3f 90\u00b0 \u0c24\u0c3f\u0c2a\u0c4d\u0c2a\u0c41"),
                                LicenseKt.localized("Mirror", "\u0c2e\u0c3f\u0c30\u0c4d\u0c30\u0c30\u0c4d"),
                                LicenseKt.localized("Remove", "\u0c24\u0c40\u0c38\u0c47\u0c2f\u0c3f")}),
                        new CaseLambda(activity, camera, 5));
                return true;
            }
            default:
                ((StudioOverlay) this.host).activity.getMixer().setPreview(this.item);
                return true;
        }
    }
}

/*
 * Bundles many director actions and queries behind one Function0, picking the branch from the id
 * given at construction and acting on the held DirectorActivity. Most branches call an activity
 * method, or post a DirectorAction or DirectorAction2 to the activity's main handler, and return
 * Unit. Cases 0, 8, 9, 20 and 26 instead return a value: an ActivityLog, booleans or a string. The
 * duration-menu branches build one label per preset and pass the labels with a callback to
 * UiKit.showChoiceDialog. Any id outside 0 to 28 toggles live output.
 */
package app.director.ui;

import android.content.Intent;

import app.account.LicenseKt;
import app.account.UiKit;
import app.api.Plan;
import com.fenviria.switcher.director.DirectorActivity;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Runs one director action or query, selected by {@link #id}. */
public final class DirectorCommand implements Function0<Object> {
    /**
     * Selects the branch in invoke and never changes, so each command object always runs the same
     * action.
     */
    public final int id;
    public final DirectorActivity activity;

    public DirectorCommand(final DirectorActivity activity, int i) {
        super();
        this.id = i;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        final DirectorActivity activity;
        String title;
        int count;
        ArrayList labels;
        Iterator it;
        List durations;
        switch (this.id) {
            case 0:
                activity = this.activity;
                return new ActivityLog(activity);
            case 1:
                AvcEncoder bandwidthStats = this.activity.bandwidthStats;
                if (bandwidthStats != null) {
                    bandwidthStats.requestKeyFrame();
                }
                return Unit.INSTANCE;
            case 2:
                activity = this.activity;
                // Posted rather than run directly, so the action runs from the main handler's
                // queue after the current call returns.
                activity.mainHandler.post(new DirectorAction(activity, 9));
                return Unit.INSTANCE;
            case 3:
                this.activity.selectAutoCamera("acSpeaker");
                return Unit.INSTANCE;
            case 4:
                this.activity.selectAutoCamera("acWide");
                return Unit.INSTANCE;
            case 5:
                // Preset minimum shot lengths in seconds; the labels follow this order, e.g. 8
                // becomes "8 " followed by the localized seconds text.
                durations = ArraysKt.asList(new Integer[]{8, 12, 20, 30});
                count = UiKit.bgDeep;
                title = LicenseKt.localized("Each shot at least",
                        "\u0c2a\u0c4d\u0c30\u0c24\u0c3f \u0c37\u0c3e\u0c1f\u0c4d \u0c15\u0c28\u0c40\u0c38\u0c02");
                // For a collection this returns its size, so room for four labels is allocated;
                // the 10 is used only for iterables that are not collections.
                count = CollectionsKt.collectionSizeOrDefault(durations, 10);
                labels = new ArrayList(count);
                it = durations.iterator();
                for (; it.hasNext();) {
                    labels.add(Integer.valueOf(((Number) it.next()).intValue())
                            + " " + LicenseKt.localized("seconds", "\u0c38\u0c46\u0c15\u0c28\u0c4d\u0c32\u0c41"));
                }
                activity = this.activity;
                UiKit.showChoiceDialog(activity, title, labels, new DirectorCallback2(activity, durations, 5));
                return Unit.INSTANCE;
            case 6:
                // Same menu pattern as case 5 with longer presets; the callback receives this list
                // and a different selector.
                durations = ArraysKt.asList(new Integer[]{10, 20, 40, 60});
                count = UiKit.bgDeep;
                title = LicenseKt.localized("After a switch by hand",
                        "\u0c1a\u0c47\u0c24\u0c3f\u0c24\u0c4b \u0c2e\u0c3e\u0c30\u0c4d\u0c1a\u0c3f\u0c28 \u0c24\u0c30\u0c4d\u0c35\u0c3e\u0c24");
                count = CollectionsKt.collectionSizeOrDefault(durations, 10);
                labels = new ArrayList(count);
                it = durations.iterator();
                for (; it.hasNext();) {
                    labels.add(Integer.valueOf(((Number) it.next()).intValue())
                            + " " + LicenseKt.localized("seconds", "\u0c38\u0c46\u0c15\u0c28\u0c4d\u0c32\u0c41"));
                }
                activity = this.activity;
                UiKit.showChoiceDialog(activity, title, labels, new DirectorCallback2(activity, durations, 10));
                return Unit.INSTANCE;
            case 7:
                this.activity.showAutoCameraMenu();
                return Unit.INSTANCE;
            case 8:
                // Returns a Boolean rather than Unit, so callers using this id read the result.
                return this.activity.getLowerThirdStyle().isEnabled();
            case 9:
                activity = this.activity;
                return activity.getMixer().showCaption;
            case 10:
                activity = this.activity;
                activity.mainHandler.post(new DirectorAction2(activity, 7));
                return Unit.INSTANCE;
            case 11:
                this.activity.showOrderOfService();
                return Unit.INSTANCE;
            case 12:
                this.activity.showSongEditor(null);
                return Unit.INSTANCE;
            case 13:
                activity = this.activity;
                try {
                    // Opens the system document picker for openable files, narrowed by the
                    // MIME_TYPES extra to JSON, plain text or binary; the result returns to the
                    // activity under fileRequestCode.
                    activity.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT")
                            .addCategory("android.intent.category.OPENABLE").setType("*/*")
                            .putExtra("android.intent.extra.MIME_TYPES", new String[]{"application/json", "text/plain", "application/octet-stream"}), activity.fileRequestCode);
                } catch (Exception e) {
                    // Reached when launching the picker throws, for example when no activity
                    // handles the intent; the user gets a toast instead of a crash.
                    activity.toast("No file picker");
                }
                return Unit.INSTANCE;
            case 14:
                activity = this.activity;
                activity.mainHandler.post(new DirectorAction2(activity, 4));
                return Unit.INSTANCE;
            case 15:
                this.activity.getAudioMixer().reset();
                return Unit.INSTANCE;
            case 16:
                this.activity.showLowerThirdDesigns("song");
                return Unit.INSTANCE;
            case 17:
                activity = this.activity;
                DirectorActivity.clearSearch(activity);
                return Unit.INSTANCE;
            case 18:
                activity = this.activity;
                // The index is cleared before refreshing so both refreshes see the stopped state
                // that the toast reports.
                activity.currentIndex = -1;
                activity.refreshWordsPanel();
                activity.refreshItemViews();
                activity.toast(LicenseKt.localized("\ud83d\udccb Order stopped",
                        "\ud83d\udccb \u0c15\u0c4d\u0c30\u0c2e\u0c02 \u0c06\u0c2a\u0c3e\u0c2e\u0c41"));
                return Unit.INSTANCE;
            case 19:
                this.activity.selectCamera(0, 0);
                return Unit.INSTANCE;
            case 20:
                activity = this.activity;
                Plan plan = LicenseKt.getPlan(activity);
                count = activity.totalConnections();
                int i = plan.maxCameras;
                // A negative limit counts as unlimited; otherwise another camera fits only while
                // count is below it, e.g. limit 4 with 3 connections gives true and with 4 gives
                // false.
                return i < 0 || count < i;
            case 21:
                this.activity.getStudio().refresh();
                return Unit.INSTANCE;
            case 22:
                this.activity.reloadViews();
                return Unit.INSTANCE;
            case 23:
                activity = this.activity;
                activity.getClass();
                activity.runAction(new DirectorActionHandler2(activity, 17));
                return Unit.INSTANCE;
            case 24:
                this.activity.showPositionDialog();
                return Unit.INSTANCE;
            case 25:
                count = UiKit.bgDeep;
                // Short length presets; unlike cases 5 and 6, the callback gets no list, only the
                // activity and its own selector.
                durations = ArraysKt.asList(new Integer[]{30, 45, 60, 90});
                title = LicenseKt.localized("Short length",
                        "\u0c37\u0c3e\u0c30\u0c4d\u0c1f\u0c4d \u0c28\u0c3f\u0c21\u0c3f\u0c35\u0c3f");
                count = CollectionsKt.collectionSizeOrDefault(durations, 10);
                labels = new ArrayList(count);
                it = durations.iterator();
                for (; it.hasNext();) {
                    labels.add(Integer.valueOf(((Number) it.next()).intValue())
                            + " " + LicenseKt.localized("seconds", "\u0c38\u0c46\u0c15\u0c28\u0c4d\u0c32\u0c41"));
                }
                activity = this.activity;
                UiKit.showChoiceDialog(activity, title, labels, new DirectorActionHandler2(activity, 26));
                return Unit.INSTANCE;
            case 26:
                // Builds text such as "Plan limit: 4 cameras" from the plan's maxCameras; a
                // negative limit is shown as is.
                return LicenseKt.localized("Plan limit: ",
                        "\u0c2a\u0c4d\u0c32\u0c3e\u0c28\u0c4d \u0c2a\u0c30\u0c3f\u0c2e\u0c3f\u0c24\u0c3f: ")
                        + LicenseKt.getPlan(this.activity).maxCameras
                        + LicenseKt.localized(" cameras", " \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e\u0c32\u0c41");
            case 27:
                activity = this.activity;
                // Flips the stored vRec flag; a missing key reads as false, so the first call
                // stores true, and apply() writes it in the background.
                boolean z2 = !activity.getPrefs().getBoolean("vRec", false);
                activity.getPrefs().edit().putBoolean("vRec", z2).apply();
                return Unit.INSTANCE;
            case 28:
                activity = this.activity;
                // The new vertical state is the opposite of whether the video output is enabled
                // right now.
                activity.setVerticalEnabled(!activity.getVideoOutput().isEnabled());
                return Unit.INSTANCE;
            default:
                // Reached by every id not listed above, including negative ones.
                this.activity.toggleLive();
                return Unit.INSTANCE;
        }
    }
}

/*
 * Dialog click listener that runs one of eight DirectorActivity actions, chosen by the code given
 * at construction; the button index passed to onClick is ignored. The actions turn auto cue off,
 * open the video picker, finish the activity, stop the live output, clear the saved look, restore
 * default hotkeys, mark ready and go live, or reset all layouts. Several of them edit the
 * activity's SharedPreferences and then refresh or reload, so views match the stored state.
 */
package app.director.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.account.LicenseKt;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class DirectorDialogAction implements DialogInterface.OnClickListener {
    public final int action;
    public final DirectorActivity activity;

    public DirectorDialogAction(DirectorActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int which = this.action;
        DirectorActivity directorActivity = this.activity;
        switch (which) {
            case 0:
                // Turning cue off clears the flag, removes the ticker by passing nulls, then
                // refreshes the views.
                directorActivity.autoCueEnabled = false;
                directorActivity.getMixer().setTicker(null, null, null);
                directorActivity.refreshItemViews();
                return;
            case 1:

                // The picker gets true unless the last picker source was exactly "gallery".
                directorActivity.openVideoPicker(!Intrinsics.areEqual(directorActivity.pickerSource, "gallery"));
                return;
            case 2:
                directorActivity.finish();
                return;
            case 3:
                // Live output stops first. Recording is toggled only when "recWithLive" (default
                // true) is set and a recorder exists or is starting.
                directorActivity.getOutputs().disconnect();
                directorActivity.stopLiveStreams();
                if (directorActivity.getPrefs().getBoolean("recWithLive", true) && (directorActivity.getOutputs().recorder != null || directorActivity.hdStarting)) {
                    directorActivity.toggleRecording();
                }
                directorActivity.refreshItemViews();
                return;
            case 4:
                // Removing "fsLook" returns that preference to its default. On a camera phone with
                // a non-empty book override, the verse is shown again with an empty third
                // argument; the scene labels are redrawn in every case.
                directorActivity.getPrefs().edit().remove("fsLook").apply();
                if (directorActivity.isCameraPhone() && directorActivity.bookOverride.length() > 0) {
                    directorActivity.showVerse(directorActivity.bookOverride, directorActivity.activeBibleText, "");
                }
                directorActivity.updateSceneLabels(directorActivity.statusText, directorActivity.deviceName);
                return;
            case 5:
                ArrayList arrayList = HotkeyCatalog.entries;
                SharedPreferences prefs = directorActivity.getPrefs();
                Intrinsics.checkNotNullExpressionValue(prefs, "<get-prefs>(...)");
                SharedPreferences.Editor edit = prefs.edit();
                // Each hotkey binding lives under "hk_" plus its id. Removing all of them in one
                // editor and applying once restores every default together.
                Iterator it = HotkeyCatalog.entries.iterator();
                while (it.hasNext()) {
                    edit.remove("hk_" + ((LocalizedString) it.next()).id);
                }
                edit.apply();
                directorActivity.toast(LicenseKt.localized("Default keys back", "\u0c2e\u0c4a\u0c26\u0c1f\u0c3f \u0c15\u0c40\u0c32\u0c41 \u0c35\u0c1a\u0c4d\u0c1a\u0c3e\u0c2f\u0c3f"));
                return;
            case 6:
                // ready is set to true before checkNetworkAndGoLive is called.
                directorActivity.ready = true;

                directorActivity.checkNetworkAndGoLive();
                return;
            default:
                // Iterate over a copy because each layout is removed from activeShots
                Iterator shots = CollectionsKt.toList(directorActivity.activeShots).iterator();
                while (shots.hasNext()) {
                    directorActivity.removeLayout((SceneConfig) shots.next());
                }
                // Clearing "templates" and setting "tplSeeded" to false before loadTemplates makes
                // the load start from an empty store with seeding marked as not done.
                directorActivity.getPrefs().edit().remove("templates").putBoolean("tplSeeded", false).apply();
                directorActivity.loadTemplates();
                directorActivity.toast(LicenseKt.localized("Layouts reset", "\u0c32\u0c47\u0c05\u0c35\u0c41\u0c1f\u0c4d\u200c\u0c32\u0c41 \u0c30\u0c40\u0c38\u0c46\u0c1f\u0c4d \u0c05\u0c2f\u0c4d\u0c2f\u0c3e\u0c2f\u0c3f"));
                return;
        }
    }
}

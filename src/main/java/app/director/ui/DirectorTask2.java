/*
 * Runs one of three actions on the director activity, chosen by kind, with number as the argument.
 * Kind 0 finds the first active shot whose design equals number, selects its camera, logs the
 * layout and schedules a follow-up logger. Kind 1 shows a toast about removed songs. Any other
 * kind first marks the backup as dirty, in memory and in preferences, and then shows the same
 * toast.
 */
package app.director.ui;

import android.util.Log;

import com.fenviria.switcher.director.DirectorActivity;

import app.account.LicenseKt;

import java.util.Iterator;

public final class DirectorTask2 implements Runnable {
    /**
     * Chooses the branch in run: 0, 1, or anything else.
     */
    public final int kind;
    public final DirectorActivity activity;
    /**
     * A design id for kind 0, and a count of removed songs for the other kinds.
     */
    public final int number;

    /**
     * Arguments arrive as activity, number, kind, which is not the order the fields are declared
     * in.
     */
    public DirectorTask2(DirectorActivity directorActivity, int i, int i2) {
        this.kind = i2;
        this.activity = directorActivity;
        this.number = i;
    }

    @Override
    public final void run() {
        String name;
        switch (this.kind) {
            case 0: {
                DirectorActivity activity = this.activity;
                int i = this.number;
                Iterator it = activity.activeShots.iterator();
                Object next;
                // Linear search. next ends as null when no shot matches or when the list is empty.
                do {
                    if (!it.hasNext()) {
                        next = null;
                        break;
                    }
                    next = it.next();
                } while (((SceneConfig) next).design != i);
                SceneConfig sceneConfig = (SceneConfig) next;
                if (sceneConfig != null) {
                    activity.selectCamera(sceneConfig);
                    int design = sceneConfig.design;
                    SurfaceSource2 renderer = sceneConfig.renderer;
                    String name2 = null;
                    if (renderer != null) {
                        name = renderer.getName();
                    } else {
                        name = null;
                    }
                    SurfaceSource2 overlay = sceneConfig.overlay;
                    if (overlay != null) {
                        name2 = overlay.getName();
                    }
                    // Either name is logged as null when that source is absent.
                    Log.i("StageMix", "CI: layout " + design + " " + name + " + " + name2);
                    // The follow-up runs 1500 ms later on the activity's main handler and holds
                    // the same scene.
                    activity.mainHandler.postDelayed(new LayoutLogger(0, activity, sceneConfig), 1500L);
                }
                break;
            }
            case 1: {
                // Passes an English message and an escaped-Unicode alternative to
                // LicenseKt.localized, and both carry the count.
                this.activity.toast(LicenseKt.localized("Removed " + this.number + " broken song(s) (a video read as a song)", "\u0c2a\u0c3e\u0c21\u0c48\u0c28 " + this.number + " \u0c2a\u0c3e\u0c1f(\u0c32\u0c41) \u0c24\u0c4a\u0c32\u0c17\u0c3f\u0c02\u0c1a\u0c3e\u0c02 (\u0c35\u0c40\u0c21\u0c3f\u0c2f\u0c4b \u0c2a\u0c3e\u0c1f\u0c17\u0c3e \u0c1a\u0c47\u0c30\u0c3f\u0c02\u0c26\u0c3f)"));
                break;
            }
            default: {
                DirectorActivity activity2 = this.activity;
                activity2.pendingCleanup = null;
                // Remember when unsaved changes first appeared.
                if (activity2.backupDirtySince == 0L) {
                    activity2.backupDirtySince = System.currentTimeMillis();
                }
                // The flag is written with apply(), which saves asynchronously. The in-memory
                // timestamp above keeps the time of the first unsaved change.
                activity2.prefs().edit().putBoolean("backupDirty", true).apply();
                activity2.toast(LicenseKt.localized("Removed " + this.number + " broken song(s) (a video read as a song)", "\u0c2a\u0c3e\u0c21\u0c48\u0c28 " + this.number + " \u0c2a\u0c3e\u0c1f(\u0c32\u0c41) \u0c24\u0c4a\u0c32\u0c17\u0c3f\u0c02\u0c1a\u0c3e\u0c02 (\u0c35\u0c40\u0c21\u0c3f\u0c2f\u0c4b \u0c2a\u0c3e\u0c1f\u0c17\u0c3e \u0c1a\u0c47\u0c30\u0c3f\u0c02\u0c26\u0c3f)"));
                break;
            }
        }
    }
}

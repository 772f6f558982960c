/*
 * When the dialog appears, this posts the given PeopleStatusUpdater to the activity's main
 * handler, so the update runs on a later turn of that handler's looper instead of inside the show
 * callback.
 */
package app.director.ui;

import android.content.DialogInterface;

import com.fenviria.switcher.director.DirectorActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final DirectorActivity activity;
    public final PeopleStatusUpdater action;

    public DialogShowListener(DirectorActivity directorActivity, PeopleStatusUpdater action) {
        this.activity = directorActivity;
        this.action = action;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        this.activity.mainHandler.post(this.action);
    }
}

/*
 * Stores the held version under backupDeclined and sets backupChecked, restoring nothing; the
 * clicked index is replaced by that version.
 */
package app.director.ui;

import android.content.DialogInterface;

import com.fenviria.switcher.director.DirectorActivity;

public final class MonitorSpeakerDeclineListener
implements DialogInterface.OnClickListener {
    public final DirectorActivity activity;
    public final int version;

    public MonitorSpeakerDeclineListener(DirectorActivity directorActivity, int n) {
        this.activity = directorActivity;
        this.version = n;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        DirectorActivity directorActivity = this.activity;
        n = this.version;
        // Unlike a restore, backupVersion and backupAt are left unchanged.
        directorActivity.getPrefs().edit().putInt("backupDeclined", n).putBoolean("backupChecked", true).apply();
    }
}

/*
 * Handles the button that switches the tablet speaker monitor. When it is on, the click turns the
 * monitorSpeaker preference off at once. When it is off, the click only opens a localized
 * confirmation dialog, and the preference is turned on later by that dialog's Allow button.
 */
package app.director.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenviria.switcher.director.DirectorActivity;

import app.account.LicenseKt;
import app.account.TextHelpers;

public final class MonitorSpeakerToggleListener
implements DialogInterface.OnClickListener {
    /**
     * Whether the speaker was on when this listener was made; it is not re-read at click time.
     */
    public final boolean enabled;
    public final HeadphoneMonitor monitor;
    public final DirectorActivity activity;

    public MonitorSpeakerToggleListener(boolean bl, HeadphoneMonitor headphoneMonitor, DirectorActivity directorActivity) {
        this.enabled = bl;
        this.monitor = headphoneMonitor;
        this.activity = directorActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        if (this.enabled) {
            this.monitor.activity.getPrefs().edit().putBoolean("monitorSpeaker", false).apply();
            return;
        }
        // Allow passes action 1 to MonitorSpeakerChoiceListener, which sets the preference to
        // true. Cancel is given no listener, so it writes nothing and the preference stays off.
        TextHelpers.showNegativeDialog("Cancel", "\u0c35\u0c26\u0c4d\u0c26\u0c41", new AlertDialog.Builder(this.activity).setTitle(LicenseKt.localized("Tablet speaker?", "\u0c1f\u0c3e\u0c2c\u0c4d\u0c32\u0c46\u0c1f\u0c4d \u0c38\u0c4d\u0c2a\u0c40\u0c15\u0c30\u0c4d?")).setMessage(LicenseKt.localized("Only when the live sound comes from a sound desk (USB) or a camera phone — never the tablet's own microphone, or it howls on air. Keep the volume low.", "\u0c32\u0c48\u0c35\u0c4d \u0c38\u0c4c\u0c02\u0c21\u0c4d \u0c38\u0c4c\u0c02\u0c21\u0c4d \u0c21\u0c46\u0c38\u0c4d\u0c15\u0c4d (USB) / \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e \u0c2b\u0c4b\u0c28\u0c4d \u0c28\u0c41\u0c02\u0c1a\u0c3f \u0c35\u0c38\u0c4d\u0c24\u0c41\u0c28\u0c4d\u0c28\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c41 \u0c2e\u0c3e\u0c24\u0c4d\u0c30\u0c2e\u0c47 \u2014 \u0c1f\u0c3e\u0c2c\u0c4d\u0c32\u0c46\u0c1f\u0c4d \u0c2e\u0c48\u0c15\u0c4d \u0c05\u0c2f\u0c3f\u0c24\u0c47 \u0c32\u0c48\u0c35\u0c4d\u200c\u0c32\u0c4b \u0c39\u0c4c\u0c32\u0c3f\u0c02\u0c17\u0c4d \u0c35\u0c38\u0c4d\u0c24\u0c41\u0c02\u0c26\u0c3f. \u0c35\u0c3e\u0c32\u0c4d\u0c2f\u0c42\u0c2e\u0c4d \u0c24\u0c15\u0c4d\u0c15\u0c41\u0c35\u0c17\u0c3e \u0c09\u0c02\u0c1a\u0c02\u0c21\u0c3f.")).setPositiveButton(LicenseKt.localized("Allow", "\u0c05\u0c28\u0c41\u0c2e\u0c24\u0c3f\u0c02\u0c1a\u0c41"), new MonitorSpeakerChoiceListener(this.monitor, 1)), null);
    }
}

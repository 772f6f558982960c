/*
 * Handles the tablet speaker dialog buttons: action 0 toggles the headphone monitor, and any other
 * action turns the monitorSpeaker preference on.
 */
package app.director.ui;

import android.content.DialogInterface;

public final class MonitorSpeakerChoiceListener
implements DialogInterface.OnClickListener {
    public final int action;
    public final HeadphoneMonitor monitor;

    public MonitorSpeakerChoiceListener(HeadphoneMonitor headphoneMonitor, int n) {
        this.action = n;
        this.monitor = headphoneMonitor;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        switch (this.action) {
            default: {
                // MonitorSpeakerToggleListener creates this with action 1 for its Allow button.
                this.monitor.activity.getPrefs().edit().putBoolean("monitorSpeaker", true).apply();
                return;
            }
            case 0:
        }
        this.monitor.toggle();
    }
}

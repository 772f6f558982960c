/*
 * Runnable that carries an activity, a flag and a kind, so one class can serve two posted UI
 * steps. Kind 0 casts the activity to CameraActivity and passes the flag to setPreviewLabel. Any
 * other kind casts it to MonitorActivity and opens the director PIN prompt.
 */
package app.camera;

import android.app.Activity;

import app.account.LicenseKt;
import app.account.UiKit;

import app.monitor.SettingsHandler;

import com.fenviria.switcher.camera.CameraActivity;
import com.fenviria.switcher.monitor.MonitorActivity;

public final class ActivityTask implements Runnable {
    public final int kind;
    public final Activity activity;
    public final boolean enabled;

    public ActivityTask(Activity activity, boolean z, int i) {
        this.kind = i;
        this.activity = activity;
        this.enabled = z;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                boolean z = CameraActivity.running;
                ((CameraActivity)this.activity).setPreviewLabel(this.enabled);
                return;
            default:
                int n = MonitorActivity.slots;
                int stable = UiKit.bgDeep;
                // The flag picks the wrong-PIN title, so a retry after a failed entry shows the
                // error in the dialog title. Both wording variants are passed to
                // LicenseKt.localized.
                String string = LicenseKt.localized(this.enabled ? "Wrong PIN — Director PIN" : "Director PIN", this.enabled ? "PIN తప్పు — డైరెక్టర్ PIN" : "డైరెక్టర్ PIN");
                MonitorActivity monitor = (MonitorActivity)this.activity;
                // The entered text is handed to a SettingsHandler of kind 3 bound to the same
                // monitor screen.
                SettingsHandler settingsHandler = new SettingsHandler(monitor, 3);
                UiKit.showTextInputDialog(monitor, string, "", "1234", settingsHandler, 16);
                return;
        }
    }
}

/*
 * Handles one USB permission reply and then runs a follow-up action. On receipt it unregisters
 * itself, so it answers at most one broadcast. If permission was granted, by the intent extra or
 * by a fresh hasPermission check, it invokes the action; otherwise it tells the user access was
 * refused. Mode 0 serves the camera activity and also clears that activity's pending-request flag;
 * any other mode serves the director activity.
 */
package app.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.Toast;

import app.account.BackgroundTask;
import app.account.LicenseKt;
import kotlin.jvm.functions.Function0;
import com.fenviria.switcher.camera.CameraActivity;
import com.fenviria.switcher.director.DirectorActivity;

public final class UsbPermissionReceiver extends BroadcastReceiver {
    public final int mode;
    public final Activity activity;
    public final UsbManager usbManager;
    public final UsbDevice device;
    /**
     * Run on the receiving thread only when permission is confirmed.
     */
    public final Function0 action;

    public UsbPermissionReceiver(Activity activity, UsbManager usbManager, UsbDevice device, Function0 action, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.usbManager = usbManager;
        this.device = device;
        this.action = action;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        switch (mode) {
            case 0:
                CameraActivity cameraActivity = (CameraActivity) this.activity;
                try {
                    // Unregistering throws if the receiver is already gone; the error is ignored
                    // so the rest of the handling still runs.
                    cameraActivity.unregisterReceiver(this);
                } catch (Exception unused) {
                }
                // Cleared before the result is checked, so a new request can be made after both a
                // grant and a refusal.
                cameraActivity.usbPermissionAsked = false;
                // "permission" is UsbManager's permission-granted extra; hasPermission covers a
                // grant that is missing from the intent.
                if (intent.getBooleanExtra("permission", false) || this.usbManager.hasPermission(this.device)) {
                    this.action.invoke();
                    return;
                } else {
                    // Length 1 is Toast.LENGTH_LONG; the English and Telugu texts are chosen by
                    // the app's localisation helper.
                    Toast.makeText(cameraActivity, LicenseKt.localized("USB access was not allowed", "USB అనుమతి ఇవ్వలేదు"), 1).show();
                    return;
                }
            default:
                DirectorActivity directorActivity = (DirectorActivity) this.activity;
                try {
                    directorActivity.unregisterReceiver(this);
                } catch (Exception unused2) {
                }
                if (intent.getBooleanExtra("permission", false) || this.usbManager.hasPermission(this.device)) {
                    this.action.invoke();
                    return;
                } else {
                    // The director path uses the activity's own toast helper and has no
                    // pending-request flag to reset.
                    directorActivity.toast(LicenseKt.localized("USB access was not allowed", "USB అనుమతి ఇవ్వలేదు"));
                    return;
                }
        }
    }
}

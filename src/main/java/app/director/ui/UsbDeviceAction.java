/*
 * Function0 that asks the director activity to open the stored USB device; both mode branches make
 * the same call and return Unit.
 */
package app.director.ui;

import android.hardware.usb.UsbDevice;

import com.fenviria.switcher.director.DirectorActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class UsbDeviceAction implements Function0 {
    public final int mode;
    public final DirectorActivity activity;
    public final UsbDevice device;

    /**
     * The parameters come in the order mode, device, activity, which differs from the order in
     * which the fields are declared.
     */
    public UsbDeviceAction(int mode, UsbDevice device, DirectorActivity directorActivity) {
        this.mode = mode;
        this.activity = directorActivity;
        this.device = device;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                this.activity.openUsbDevice(this.device);
                return Unit.INSTANCE;
            default:
                UsbDevice usbDevice = this.device;
                this.activity.openUsbDevice(usbDevice);
                return Unit.INSTANCE;
        }
    }
}

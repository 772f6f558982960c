package app.director.ui;

import android.hardware.usb.UsbDevice;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Run once USB permission is granted for a known capture card: the card is reconnected to the
 * device. Both modes (0 from the card's menu, 1 from the device list) do the same.
 */
public final class UsbPermissionListener implements Function0 {
    public final HdmiCardSource source;
    public final UsbDevice device;
    public final int mode;

    public UsbPermissionListener(HdmiCardSource source, UsbDevice device, int mode) {
        this.source = source;
        this.device = device;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        this.source.attachDevice(this.device);
        return Unit.INSTANCE;
    }
}

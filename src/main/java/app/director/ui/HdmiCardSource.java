/*
 * Video source backed by a USB device through UvcCapture, which is created with this source as
 * part of its callback adapter. Width and height come from the capture, and the name comes from
 * the device's product name. Both attach and attachDevice start DeferredTask work on a new thread,
 * with modes 2 and 0, so the caller does not wait for it.
 */
package app.director.ui;

import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.view.Surface;

import app.account.LicenseKt;
import app.camera.CallbackAdapter;

import com.fenviria.switcher.director.DirectorActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Arrays;

public final class HdmiCardSource extends SurfaceSource2 {
    public final UvcCapture capture;
    public Surface surface;
    public SurfaceTexture surfaceTexture2;

    public HdmiCardSource(int id, UsbDevice usbDevice, DirectorActivity activity) {
        super(id);
        Intrinsics.checkNotNullParameter(usbDevice, "device");
        this.capture = new UvcCapture(activity, usbDevice, 1080, CameraStream.targetFps, new CallbackAdapter(5, this));
    }

    @Override // app.director.ui.SurfaceSource2
    public final void attach(SurfaceTexture surfaceTexture) {
        // The texture is stored before the capture thread starts.
        this.surfaceTexture2 = surfaceTexture;
        UvcCapture uvcCapture = this.capture;
        uvcCapture.getClass();
        // Each call starts a separate thread. Repeated calls do not reuse an earlier one.
        new Thread(new DeferredTask(uvcCapture, 2)).start();
    }

    @Override // app.director.ui.SurfaceSource2
    public final String getName() {
        return displayName();
    }

    @Override // app.director.ui.SurfaceSource2
    public final int getHeight2() {
        return this.capture.height;
    }

    @Override // app.director.ui.SurfaceSource2
    public final int getWidth2() {
        return this.capture.width;
    }

    public final String vendorProductId() {
        UvcCapture uvcCapture = this.capture;
        // Gives IDs as four-digit lowercase hex with zero padding, so vendor 0x1b3f and product
        // 0x2247 give "1b3f:2247".
        return String.format("%04x:%04x", Arrays.copyOf(new Object[]{Integer.valueOf(uvcCapture.device.getVendorId()), Integer.valueOf(uvcCapture.device.getProductId())}, 2));
    }

    public final String displayName() {
        String prefix = LicenseKt.localized("HDMI card ", "HDMI కార్డ్ ");
        String productName = this.capture.device.getProductName();
        // A null or blank product name becomes "USB Video", giving "HDMI card USB Video" in
        // English.
        if (productName == null || StringsKt.isBlank(productName)) {
            productName = "USB Video";
        }
        return prefix.concat(productName);
    }

    public final void attachDevice(UsbDevice usbDevice) {
        Intrinsics.checkNotNullParameter(usbDevice, "d");
        UvcCapture uvcCapture = this.capture;
        uvcCapture.getClass();
        // The new device is set on the capture before the mode 0 task starts on its own thread.
        uvcCapture.device = usbDevice;
        new Thread(new DeferredTask(uvcCapture, 0)).start();
    }
}

/*
 * Receives the open, disconnect and error events for one camera opened for a LocalCameraSource,
 * and writes the result into that owner's camera and status fields. On open it stores the device
 * and asks it for a capture session whose only output is the owner's surface. The rest of the
 * setup goes to a CaptureSessionCallback, which gets the same frame-rate range, characteristics
 * and fps. Disconnect and error both close the device and clear owner.camera; they differ in the
 * status they set, and error code 2 also sets owner.streaming.
 */
package app.director.ui;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.util.Range;

import app.account.LicenseKt;
import app.account.TextHelpers;

public final class CameraDeviceCallback extends CameraDevice.StateCallback {
    public final LocalCameraSource owner;
    /**
     * May be null; it is only passed on, and the capture request then leaves the exposure
     * frame-rate range unset.
     */
    public final Range fpsRange;
    public final CameraCharacteristics characteristics;
    public final int fps;

    public CameraDeviceCallback(LocalCameraSource outputConsumer, Range range, CameraCharacteristics cameraCharacteristics, int i) {
        this.owner = outputConsumer;
        this.fpsRange = range;
        this.characteristics = cameraCharacteristics;
        this.fps = i;
    }

    @Override // android.hardware.camera2.CameraDevice.StateCallback
    public final void onDisconnected(CameraDevice cameraDevice) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cameraDevice, "d");
        this.owner.getClass();
        this.owner.status = LicenseKt.localized("⚠ unplugged", "⚠ తీసేశారు");
        try {
            // A failing close() is ignored so that owner.camera is still cleared below.
            cameraDevice.close();
        } catch (Exception unused) {
        }
        this.owner.camera = null;
    }

    @Override // android.hardware.camera2.CameraDevice.StateCallback
    public final void onError(CameraDevice cameraDevice, int i) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cameraDevice, "d");
        this.owner.getClass();
        // Error 2: the maximum number of cameras is already open
        if (i == 2) {
            this.owner.streaming = true;
            this.owner.status = LicenseKt.localized("⏸ tap to use (the tablet opens one camera at a time)", "\u23f8 \u0c35\u0c3e\u0c21\u0c3e\u0c32\u0c02\u0c1f\u0c47 \u0c1f\u0c3e\u0c2a\u0c4d (\u0c1f\u0c4d\u0c2f\u0c3e\u0c2c\u0c4d \u0c12\u0c15\u0c38\u0c3e\u0c30\u0c3f \u0c12\u0c15 \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e\u0c28\u0c47 \u0c24\u0c46\u0c30\u0c41\u0c38\u0c4d\u0c24\u0c41\u0c02\u0c26\u0c3f)");
        } else {
            // Any other code goes into the warning status, together with a hint that another app
            // may hold the camera.
            this.owner.status = LicenseKt.localized(TextHelpers.concatIntStrings(i, "⚠ camera error ", " (in use by another app?)"), "⚠ కెమెరా ఎర్రర్ " + i + " (వేరే యాప్ వాడుతోందా?)");
        }
        try {
            cameraDevice.close();
        } catch (Exception unused) {
        }
        this.owner.camera = null;
    }

    @Override // android.hardware.camera2.CameraDevice.StateCallback
    public final void onOpened(CameraDevice cameraDevice) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cameraDevice, "d");
        // owner.camera is set before the session is requested, so the open device stays recorded
        // on the owner even if createCaptureSession throws.
        this.owner.camera = cameraDevice;
        try {
            // Session state callbacks are delivered on owner.handler.
            cameraDevice.createCaptureSession(kotlin.collections.CollectionsKt.listOf(this.owner.surface), new CaptureSessionCallback(this.owner, cameraDevice, this.fpsRange, this.characteristics, this.fps), this.owner.handler);
        } catch (Exception e) {
            this.owner.status = TextHelpers.concatStrings("⚠ ", e.getMessage());
        }
    }
}

/*
 * Finishes camera setup once the capture session for a LocalCameraSource is configured: it stores
 * the session on the owner and starts a repeating record-template request aimed at the owner's
 * surface. Exposure frame rate, antibanding and continuous-video autofocus are set only when a
 * range is given or the camera lists the mode; otherwise they are skipped. On success owner.status
 * shows the preview size and fps. A configure failure, or any exception thrown during setup,
 * leaves a warning status instead.
 */
package app.director.ui;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;
import android.util.Range;
import android.view.Surface;

import app.account.LicenseKt;
import app.account.TextHelpers;

public final class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
    public final LocalCameraSource owner;
    public final CameraDevice device;
    public final Range fpsRange;
    public final CameraCharacteristics characteristics;
    public final int fps;

    public CaptureSessionCallback(LocalCameraSource outputConsumer, CameraDevice cameraDevice, Range range, CameraCharacteristics cameraCharacteristics, int i) {
        this.owner = outputConsumer;
        this.device = cameraDevice;
        this.fpsRange = range;
        this.characteristics = cameraCharacteristics;
        this.fps = i;
    }

    @Override // android.hardware.camera2.CameraCaptureSession.StateCallback
    public final void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cameraCaptureSession, "s");
        this.owner.status = LicenseKt.localized("⚠ camera could not start", "⚠ కెమెరా మొదలవ్వలేదు");
    }

    @Override // android.hardware.camera2.CameraCaptureSession.StateCallback
    public final void onConfigured(CameraCaptureSession cameraCaptureSession) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cameraCaptureSession, "s");
        this.owner.session = cameraCaptureSession;
        try {
            // Template 3 is CameraDevice.TEMPLATE_RECORD.
            CaptureRequest.Builder builderCreateCaptureRequest = this.device.createCaptureRequest(3);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(builderCreateCaptureRequest, "createCaptureRequest(...)");
            Surface surface = this.owner.surface;
            // A null surface throws here and is caught below, which turns it into a warning
            // status.
            kotlin.jvm.internal.Intrinsics.checkNotNull(surface);
            builderCreateCaptureRequest.addTarget(surface);
            Range range = this.fpsRange;
            if (range != null) {
                builderCreateCaptureRequest.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range);
            }
            // Antibanding mode matching the mains frequency: 50 Hz, 60 Hz, otherwise auto
            int i = CameraStream.targetHz != 50 ? CameraStream.targetHz != 60 ? 3 : 2 : 1;
            int[] iArr = (int[]) this.characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_ANTIBANDING_MODES);
            // A camera that reports no antibanding list is treated as having none, so the
            // antibanding mode is not set on the request.
            if (iArr == null) {
                iArr = new int[0];
            }
            if (kotlin.collections.ArraysKt.contains(iArr, i)) {
                builderCreateCaptureRequest.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, Integer.valueOf(i));
            }
            int[] iArr2 = (int[]) this.characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            if (iArr2 == null) {
                iArr2 = new int[0];
            }
            // Mode 3 is CONTROL_AF_MODE_CONTINUOUS_VIDEO, set only when the camera lists it among
            // its available AF modes.
            if (kotlin.collections.ArraysKt.contains(iArr2, 3)) {
                builderCreateCaptureRequest.set(CaptureRequest.CONTROL_AF_MODE, 3);
            }
            // With a null capture callback, per-frame capture results are not delivered to this
            // class.
            cameraCaptureSession.setRepeatingRequest(builderCreateCaptureRequest.build(), null, this.owner.handler);
            this.owner.getClass();
            LocalCameraSource localCameraSource = this.owner;
            // For a 1280 by 720 preview at 30 fps the status reads "1280×720 · 30 fps".
            localCameraSource.status = localCameraSource.previewSize.getWidth() + "×" + this.owner.previewSize.getHeight() + " · " + this.fps + " fps";
            LocalCameraSource localCameraSource2 = this.owner;
            Log.i("FenviRia", "local camera " + localCameraSource2.cameraId + " (" + localCameraSource2.label + ") " + localCameraSource2.previewSize.getWidth() + "x" + this.owner.previewSize.getHeight());
        } catch (Exception e) {
            this.owner.status = TextHelpers.concatStrings("⚠ ", e.getMessage());
        }
    }
}

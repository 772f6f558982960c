/*
 * Releases a local camera source's resources on whatever thread runs it, with behaviour chosen by
 * mode. Mode 0 stops the preview. Mode 1 is a full teardown. Any other mode tears down and marks
 * the source as waiting to be tapped. Both teardowns close the session before the device and clear
 * both fields afterwards.
 */
package app.director.ui;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.view.Surface;

import app.account.LicenseKt;

/** Stops the preview of a camera source, or closes its session and device; the mode picks which. */
public final class CameraReleaser implements Runnable {
    public final int mode;
    public final LocalCameraSource camera;

    public CameraReleaser(LocalCameraSource camera, int i) {
        this.mode = i;
        this.camera = camera;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                this.camera.stopPreview();
                return;
            case 1:
                LocalCameraSource camera = this.camera;
                // Each close sits in its own try, so a failure in one step does not skip the later
                // ones.
                try {
                    CameraCaptureSession cameraCaptureSession = camera.session;
                    if (cameraCaptureSession != null) {
                        cameraCaptureSession.close();
                    }
                } catch (Exception unused) {
                }
                try {
                    CameraDevice cameraDevice = camera.camera;
                    if (cameraDevice != null) {
                        cameraDevice.close();
                    }
                } catch (Exception unused2) {
                }
                try {
                    Surface surface = camera.surface;
                    if (surface != null) {
                        surface.release();
                    }
                } catch (Exception unused3) {
                }
                // The surface is released but its field is not cleared; only session and camera
                // are reset to null.
                camera.session = null;
                camera.camera = null;
                return;
            default:
                // Closes the session and device as mode 1 does, but leaves the surface untouched.
                LocalCameraSource camera2 = this.camera;
                try {
                    CameraCaptureSession cameraCaptureSession2 = camera2.session;
                    if (cameraCaptureSession2 != null) {
                        cameraCaptureSession2.close();
                    }
                } catch (Exception unused4) {
                }
                try {
                    CameraDevice cameraDevice2 = camera2.camera;
                    if (cameraDevice2 != null) {
                        cameraDevice2.close();
                    }
                } catch (Exception unused5) {
                }
                camera2.session = null;
                camera2.camera = null;
                // Sets streaming to true and replaces the status with a localized tap-to-use
                // prompt noting that one camera is opened at a time.
                camera2.streaming = true;
                camera2.status = LicenseKt.localized("\u23f8 tap to use (the tablet opens one camera at a time)",
                        "\u23f8 \u0c35\u0c3e\u0c21\u0c3e\u0c32\u0c02\u0c1f\u0c47 \u0c1f\u0c3e\u0c2a\u0c4d (\u0c1f\u0c4d\u0c2f\u0c3e\u0c2c\u0c4d \u0c12\u0c15\u0c38\u0c3e\u0c30\u0c3f \u0c12\u0c15 \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e\u0c28\u0c47 \u0c24\u0c46\u0c30\u0c41\u0c38\u0c4d\u0c24\u0c41\u0c02\u0c26\u0c3f)");
                return;
        }
    }
}

/*
 * Runs one of two camera steps for a LocalCameraSource, chosen by action. Action 0 tears down the
 * source's capture session, camera device and output surface and then opens the camera again on
 * the same SurfaceTexture. Any other action only opens the camera. Both paths end in
 * source.openCamera(texture).
 */
package app.director.ui;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.view.Surface;

public final class CameraReleaseRunnable implements Runnable {
    /**
     * 0 means release and reopen; every other value goes straight to openCamera.
     */
    public final int action;
    public final LocalCameraSource source;
    public final SurfaceTexture texture;

    public CameraReleaseRunnable(LocalCameraSource source, SurfaceTexture texture, int type) {
        this.action = type;
        this.source = source;
        this.texture = texture;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.releaseForReopen();
                break;
            default:
                this.source.openCamera(this.texture);
        }
    }

    // closes the session, camera and surface, then opens the camera again
    private void releaseForReopen() {
        LocalCameraSource source = this.source;
        SurfaceTexture tex = this.texture;

        // Each close sits in its own try, so an exception from one object does not stop the others
        // from being closed or the camera from being reopened.
        try {
            CameraCaptureSession session = source.session;
            if (session != null) {
                session.close();
            }
        } catch(Exception ignored) {}

        try {
            CameraDevice camera = source.camera;
            if (camera != null) {
                camera.close();
            }
        } catch(Exception ignored) {}

        try {
            Surface surface = source.surface;
            if (surface != null) {
                surface.release();
            }
        } catch(Exception ignored) {}

        // Session and camera references are cleared before reopening so later null checks treat
        // them as gone; the surface field is not cleared here.
        source.session = null;
        source.camera = null;
        source.openCamera(tex);
    }
}

/*
 * Connects a TextureView's surface lifecycle to the camera activity and its controller. When a
 * surface becomes available it is stored on the activity and the camera is opened on it. When the
 * surface is destroyed the stored reference is cleared, and work goes to the camera handler: a
 * close if the activity is finishing, otherwise a view update. A size change only re-applies the
 * preview transform.
 */
package app.camera;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.fenviria.switcher.camera.CameraActivity;

public final class CameraSurfaceListener implements TextureView.SurfaceTextureListener {
    public final CameraActivity activity;

    public CameraSurfaceListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {
        CameraActivity cameraActivity = this.activity;
        // The texture is stored on the activity before openCamera is called, so the activity holds
        // the current surface from that point on.
        cameraActivity.surfaceTexture = surfaceTexture;
        cameraActivity.openCamera(surfaceTexture);
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        CameraActivity cameraActivity = this.activity;
        cameraActivity.surfaceTexture = null;
        // A finishing activity gets EngineTask mode 0, which closes the camera on the camera
        // thread; otherwise a ViewUpdateTask carrying a null surface and the current backCamera
        // flag is posted instead.
        if (cameraActivity.isFinishing()) {
            CameraActivity cameraActivity2 = cameraActivity;
            CameraController cameraController = cameraActivity2.engine;
            cameraController.cameraHandler.post(new EngineTask(cameraController, 0));
        } else {
            CameraActivity cameraActivity3 = cameraActivity;
            CameraController cameraController2 = cameraActivity3.engine;
            cameraController2.cameraHandler.post(new ViewUpdateTask(cameraController2, null, cameraActivity.backCamera, 0));
        }
        // Returning true lets the TextureView release the SurfaceTexture itself; no frames should
        // be drawn to it after this.
        return true;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {
        boolean z = CameraActivity.running;
        // A resize keeps the open camera and only recomputes how the preview is mapped onto the
        // view.
        this.activity.applyPreviewTransform();
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}

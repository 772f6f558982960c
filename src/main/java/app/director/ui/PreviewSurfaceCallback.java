/*
 * Keeps the mixer's registration for one preview surface in step with the SurfaceHolder lifecycle.
 * It always uses the same key, mode 3 and the camera's texture id.
 */
package app.director.ui;

import android.view.SurfaceHolder;

import com.fenviria.switcher.director.DirectorActivity;

public final class PreviewSurfaceCallback
implements SurfaceHolder.Callback {
    public final DirectorActivity activity;
    public final String key;
    public final CameraStream config;

    public PreviewSurfaceCallback(DirectorActivity directorActivity, String string2, CameraStream cameraStream) {
        this.activity = directorActivity;
        this.key = string2;
        this.config = cameraStream;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int n, int n2, int n3) {
        // Registers null and then the surface again, so a size or format change re-registers it.
        this.activity.getMixer().addSurface(this.key, null, 3, this.config.textureId);
        this.activity.getMixer().addSurface(this.key, surfaceHolder.getSurface(), 3, this.config.textureId);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.activity.getMixer().addSurface(this.key, surfaceHolder.getSurface(), 3, this.config.textureId);
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Called before the surface is released, so null is registered while the surface is still
        // valid.
        this.activity.getMixer().addSurface(this.key, null, 3, this.config.textureId);
    }
}

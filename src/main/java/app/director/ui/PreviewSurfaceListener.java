/*
 * Binds a TextureView's surface to the mixer under one key, always using the width and height
 * given at construction rather than the view's own size. A new surface is bound, a resized one is
 * unbound and bound again, and a destroyed one is unbound.
 */
package app.director.ui;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.fenviria.switcher.director.DirectorActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Binds a preview TextureView's surface to the mixer under the given key.
 */
public final class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {
    public final DirectorActivity activity;
    public final String key;
    public final int width, height;   // output resolution to bind

    public PreviewSurfaceListener(int width, int height, DirectorActivity activity, String key) {
        this.activity = activity;
        this.key = key;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
        Intrinsics.checkNotNullParameter(st, "st");
        activity.getMixer().bindSurface(key, st, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
        Intrinsics.checkNotNullParameter(st, "st");
        activity.getMixer().bindSurface(key, null, width, height);  // unbind, then bind again
        activity.getMixer().bindSurface(key, st, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        Intrinsics.checkNotNullParameter(st, "st");
        activity.getMixer().bindSurface(key, null, width, height);
        // Returning true leaves the release of the SurfaceTexture to the TextureView after the
        // mixer has let go of it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {
        // Frame updates need no work here, since the mixer already holds the surface.
        Intrinsics.checkNotNullParameter(st, "st");
    }
}

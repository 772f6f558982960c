/*
 * Uploads a bitmap as a GL texture for a SurfaceSource and registers the source in the renderer's
 * layer list. Work happens only when the renderer has an eglCore, and the TextureRenderer is
 * created on first use. The GLES20 calls need the GL context to be current on the running thread.
 * Mode 0 keeps the previous texture as pending while installing the new one. Other modes pass the
 * current id to uploadTexture and store the id it returns.
 */
package app.director.ui;

import android.graphics.Bitmap;
import android.opengl.GLES20;

public final class TextureUploadTask implements Runnable {
    public final int mode;
    public final ControlPanel2 renderer;
    public final SurfaceSource layer;
    public final Bitmap bitmap;

    public TextureUploadTask(ControlPanel2 controlPanel2, SurfaceSource source, Bitmap bitmap, int mode) {
        this.mode = mode;
        this.renderer = controlPanel2;
        this.layer = source;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        int[] textures;
        switch (this.mode) {
            case 0:
                if (this.renderer.eglCore != null) {
                    if (this.renderer.texRenderer == null) {
                        this.renderer.texRenderer = new TextureRenderer(3);
                    }
                    SurfaceSource source = this.layer;
                    Bitmap bitmap = this.bitmap;
                    // frameCount holds the current texture id, and 0 means none yet. If ids 5, 6
                    // and 7 are uploaded in turn, pending becomes 0, then 5, then 6, and id 5 is
                    // deleted on the third upload.
                    if (source.frameCount == 0) {
                        source.frameCount = TextureRenderer.uploadTexture(bitmap, 0);
                    } else {
                        // Keep the current texture as the pending one and free the older one
                        if (source.pending != 0) {
                            textures = new int[]{source.pending};
                            GLES20.glDeleteTextures(1, textures, 0);
                        }
                        source.pending = source.frameCount;
                        source.frameCount = TextureRenderer.uploadTexture(bitmap, 0);
                        source.lastFrameTime = System.nanoTime();
                    }
                    source.ready = true;
                    // The contains check stops a source from being added twice when frames arrive
                    // repeatedly.
                    if (!this.renderer.layers.contains(source)) {
                        this.renderer.layers.add(source);
                        return;
                    }
                    return;
                }
                return;
            default:
                if (this.renderer.eglCore != null) {
                    if (this.renderer.texRenderer == null) {
                        this.renderer.texRenderer = new TextureRenderer(3);
                    }
                    SurfaceSource2 target = this.layer;
                    Bitmap bitmap2 = this.bitmap;
                    target.frameCount = TextureRenderer.uploadTexture(bitmap2, target.frameCount);
                    target.ready = true;
                    if (!this.renderer.layers.contains(target)) {
                        this.renderer.layers.add(target);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}

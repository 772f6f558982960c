/*
 * Runs one layer operation against a renderer's shared state: removing a layer, making it current,
 * creating its surface, or setting it as preview. run() reads and writes the renderer's layer list
 * and its current, preview, outgoing, incoming, split and overlay slots. The GL calls need a
 * thread on which the renderer's GL context is current. Apart from creation, each branch that
 * changes state ends by asking the renderer's callback for a new render.
 */
package app.director.ui;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import app.camera.FrameAvailableListener;

public final class SurfaceTask implements Runnable {
    /**
     * Chooses the branch taken in run(); values other than 0, 1 and 2 all fall to the default
     * branch.
     */
    public final int action;
    public final ControlPanel2 renderer;
    public final SurfaceSource2 layer;

    public SurfaceTask(ControlPanel2 controlPanel2, SurfaceSource2 surfaceSource2, int i) {
        this.action = i;
        this.renderer = controlPanel2;
        this.layer = surfaceSource2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // action selects the operation: 0 removes the layer, 1 makes it current, 2 creates its
        // surface, and any other value puts it on preview.
        switch (this.action) {
            case 0:
                // Remove the layer and free its GL resources
                ControlPanel2 renderer = this.renderer;
                SurfaceSource2 layer = this.layer;
                // After the layer leaves the list, every renderer slot that still points at it is
                // cleared, so no slot keeps a layer whose resources are about to be freed.
                renderer.layers.remove(layer);
                if (renderer.currentLayer == layer) {
                    renderer.currentLayer = null;
                }
                if (renderer.outgoingLayer == layer) {
                    renderer.outgoingLayer = null;
                }
                if (renderer.previewLayer == layer) {
                    renderer.previewLayer = null;
                }
                if (renderer.overlayLayer == layer) {
                    renderer.overlayLayer = null;
                    // When the removed layer was the overlay, screenMode also returns to FULL.
                    renderer.screenMode = ViewMode.FULL;
                }
                // Only SceneConfig layers hold frameQueue and frameSink. Each one is released when
                // set and then nulled, so a second removal releases nothing again.
                SceneConfig sceneConfig = layer instanceof SceneConfig ? (SceneConfig) layer : null;
                if (sceneConfig != null) {
                    RenderTarget renderTarget = sceneConfig.frameQueue;
                    if (renderTarget != null) {
                        renderTarget.release();
                    }
                    sceneConfig.frameQueue = null;
                    RenderTarget renderTarget2 = sceneConfig.frameSink;
                    if (renderTarget2 != null) {
                        renderTarget2.release();
                    }
                    sceneConfig.frameSink = null;
                }
                SurfaceSource surfaceSource = layer instanceof SurfaceSource ? (SurfaceSource) layer : null;
                if (surfaceSource != null) {
                    // frameCount and pending are used here as texture ids, with 0 meaning none.
                    // Only nonzero ids are deleted, and both are then reset to 0.
                    int i = surfaceSource.frameCount;
                    if (i != 0) {
                        GLES20.glDeleteTextures(1, new int[]{i}, 0);
                    }
                    surfaceSource.frameCount = 0;
                    int i2 = surfaceSource.pending;
                    if (i2 != 0) {
                        GLES20.glDeleteTextures(1, new int[]{i2}, 0);
                    }
                    surfaceSource.pending = 0;
                }
                if (renderer.incomingLayer == layer) {
                    renderer.incomingLayer = null;
                }
                if (renderer.splitLayer == layer) {
                    renderer.splitLayer = null;
                }
                // Errors from releasing the SurfaceTexture are swallowed, so the field is still
                // cleared and a render is still requested.
                try {
                    SurfaceTexture surfaceTexture = layer.surfaceTexture;
                    if (surfaceTexture != null) {
                        surfaceTexture.release();
                    }
                } catch (Exception unused) {
                }
                layer.surfaceTexture = null;
                renderer.callback.requestRender();
                return;
            case 1:
                ControlPanel2 renderer2 = this.renderer;
                SurfaceSource2 layer2 = this.layer;
                // While the renderer is transitioning, this request is dropped and not kept for
                // later; the default branch does the same.
                if (!renderer2.transitioning) {
                    // If the new current layer was the preview, the previous current layer
                    // goes to preview, so the two swap.
                    if (renderer2.previewLayer == layer2) {
                        // Example: current A and preview B; making B current leaves A as preview
                        // and B as current.
                        renderer2.previewLayer = renderer2.currentLayer;
                    }
                    renderer2.currentLayer = layer2;
                    renderer2.callback.requestRender();
                    return;
                }
                return;
            case 2:
                // Create an external OES texture and attach a SurfaceTexture to the layer
                ControlPanel2 renderer3 = this.renderer;
                // Without eglCore no texture is made, and the layer is neither added to layers nor
                // attached.
                if (renderer3.eglCore != null) {
                    int[] iArr = new int[1];
                    GLES20.glGenTextures(1, iArr, 0);
                    GLES20.glBindTexture(36197, iArr[0]);
                    GLES20.glTexParameteri(36197, 10241, 9729);
                    GLES20.glTexParameteri(36197, 10240, 9729);
                    GLES20.glTexParameteri(36197, 10242, 33071);
                    GLES20.glTexParameteri(36197, 10243, 33071);
                    // The SurfaceTexture takes its frames into the new texture; each new frame
                    // notifies a FrameAvailableListener built from 1 and this layer.
                    SurfaceTexture surfaceTexture2 = new SurfaceTexture(iArr[0]);
                    SurfaceSource2 surfaceSource2 = this.layer;
                    surfaceTexture2.setOnFrameAvailableListener(new FrameAvailableListener(1, surfaceSource2));
                    surfaceSource2.frameCount = iArr[0];
                    surfaceSource2.surfaceTexture = surfaceTexture2;
                    // The texture id and SurfaceTexture are stored on the layer before it joins
                    // layers and before attach receives the surface.
                    renderer3.layers.add(surfaceSource2);
                    surfaceSource2.attach(surfaceTexture2);
                    return;
                }
                return;
            default:
                ControlPanel2 renderer4 = this.renderer;
                SurfaceSource2 layer3 = this.layer;
                if (!renderer4.transitioning) {
                    renderer4.previewLayer = layer3;
                    renderer4.callback.requestRender();
                    return;
                }
                return;
        }
    }
}

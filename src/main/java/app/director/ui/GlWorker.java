/*
 * Runs one unit of render-thread work against a ControlPanel2, and every piece of state it touches
 * lives on that owner: the EGL core, shader program, window surfaces, layers and render targets.
 * The mode given at construction chooses the job, so the owner posts separate instances for setup,
 * single frames, teardown and layer swaps. Setup creates the eglCore and shaderProgram. Teardown
 * ends with quitSafely on the render thread, so messages posted after that are not delivered.
 */
package app.director.ui;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.util.Log;

import app.account.TextHelpers;

/**
 * Posted to the render thread. Mode 0 sets up EGL and draws the first frame, 1 draws one frame, 2
 * tears everything down and quits the thread, and any other value swaps the current and preview
 * layers.
 */
public final class GlWorker implements Runnable {
    public final int mode;
    public final ControlPanel2 owner;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // A setup failure is kept in lastError and logged rather than thrown, and the
                // first frame is still drawn. If EglCore fails, shaderProgram is left unassigned.
                try {
                    this.owner.eglCore = new EglCore();
                    this.owner.shaderProgram = new VideoQuadRenderer();
                } catch (Exception e) {
                    ControlPanel2 glowRenderer = this.owner;
                    glowRenderer.lastError = TextHelpers.concatStrings("Graphics: ", e.getMessage());
                    Log.e("FenviRia", "egl", e);
                }
                // Frame timing starts from the monotonic nanoTime clock at setup.
                this.owner.nextFrameTime = System.nanoTime();
                this.owner.renderFrame();
                return;
            case 1:
                this.owner.renderFrame();
                return;
            case 2:
                EglCore eglCore = this.owner.eglCore;
                // Each window surface is released in its own try, so one failure doesn't stop the
                // rest, and the map is emptied afterwards.
                for (EglWindowSurface eglWindowSurface : (Iterable<EglWindowSurface>) this.owner.surfaces.values()) {
                    EGLSurface surface = eglWindowSurface.surface;
                    if (surface != null && eglCore != null) {
                        try {
                            eglCore.releaseSurface(surface);
                        } catch (Exception ignored) {
                        }
                    }
                }
                this.owner.surfaces.clear();
                // Each layer's SurfaceTexture is released, and SceneConfig layers also hold
                // frameQueue and frameSink targets.
                for (SurfaceSource2 layer : (Iterable<SurfaceSource2>) this.owner.layers) {
                    try {
                        SurfaceTexture surfaceTexture = layer.surfaceTexture;
                        if (surfaceTexture != null) {
                            surfaceTexture.release();
                        }
                    } catch (Exception ignored) {
                    }
                    SceneConfig sceneConfig = layer instanceof SceneConfig ? (SceneConfig) layer : null;
                    if (sceneConfig != null) {
                        RenderTarget frameQueue = sceneConfig.frameQueue;
                        if (frameQueue != null) {
                            frameQueue.release();
                        }
                        RenderTarget frameSink = sceneConfig.frameSink;
                        if (frameSink != null) {
                            frameSink.release();
                        }
                    }
                }
                // Offscreen targets are released before the context is unbound below.
                RenderTarget blurTargetA = this.owner.blurTargetA;
                if (blurTargetA != null) {
                    blurTargetA.release();
                }
                RenderTarget blurTargetB = this.owner.blurTargetB;
                if (blurTargetB != null) {
                    blurTargetB.release();
                }
                RenderTarget mainTarget = this.owner.mainTarget;
                if (mainTarget != null) {
                    mainTarget.release();
                }
                RenderTarget blurSmall = this.owner.blurSmall;
                if (blurSmall != null) {
                    blurSmall.release();
                }
                RenderTarget blurTiny = this.owner.blurTiny;
                if (blurTiny != null) {
                    blurTiny.release();
                }
                RenderTarget circleTarget = this.owner.circleTarget;
                if (circleTarget != null) {
                    circleTarget.release();
                }
                if (eglCore != null) {
                    try {
                        // Unbinds the context, destroys the pbuffer surface and the context,
                        // releases the thread and terminates the display. Errors are ignored so
                        // the thread still quits.
                        EGL14.eglMakeCurrent(eglCore.display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                        EGL14.eglDestroySurface(eglCore.display, eglCore.pbufferSurface);
                        EGL14.eglDestroyContext(eglCore.display, eglCore.context);
                        EGL14.eglReleaseThread();
                        EGL14.eglTerminate(eglCore.display);
                    } catch (Exception ignored) {
                    }
                }
                // Cleared after termination, and the render thread is then told to quit once
                // already-due messages are handled.
                this.owner.eglCore = null;
                this.owner.renderThread.quitSafely();
                return;
            default:
                // A swap first completes any running transition through advanceLayers, then
                // exchanges current and preview and notifies through callback.
                if (this.owner.transitioning) {
                    this.owner.advanceLayers();
                }
                SurfaceSource2 previous = this.owner.currentLayer;
                this.owner.currentLayer = this.owner.previewLayer;
                this.owner.previewLayer = previous;
                this.owner.callback.invoke();
                return;
        }
    }

    public GlWorker(ControlPanel2 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }
}

/*
 * Runs the two jobs that a WideRenderer posts to its own handler thread, so the GL objects are
 * built and destroyed on the thread that draws with them. Kind 0 builds the EGL core, the OES
 * program, the external texture, its SurfaceTexture and the Surface the camera writes into, then
 * sets ready. Any other kind releases all of these and ends the thread. Both kinds count down
 * their latch even after a failure, which releases a caller waiting on it.
 */
package app.camera;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import app.account.TextHelpers;
import app.director.ui.EglCore;
import app.director.ui.RenderTarget;
import app.director.ui.VideoQuadRenderer;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.CountDownLatch;

public final class WideRenderTask implements Runnable {
    public final int kind;
    public final WideRenderer renderer;
    public final CountDownLatch latch;

    public WideRenderTask(WideRenderer renderer, CountDownLatch latch, int kind) {
        this.kind = kind;
        this.renderer = renderer;
        this.latch = latch;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Sets up EGL, the camera texture and its surface on the render thread.
            case 0: {
                WideRenderer renderer = this.renderer;
                CountDownLatch latch = this.latch;
                try {
                    renderer.egl = new EglCore();
                    renderer.oesProgram = new VideoQuadRenderer();
                    // One external texture receives the camera frames. Linear filtering smooths
                    // scaled crops, and clamp-to-edge stops coordinates at the border from
                    // wrapping to the opposite side.
                    int[] id = new int[1];
                    GLES20.glGenTextures(1, id, 0);
                    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, id[0]);
                    GLES20.glTexParameteri(
                        GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                        GLES20.GL_TEXTURE_MIN_FILTER,
                        GLES20.GL_LINEAR
                    );
                    GLES20.glTexParameteri(
                        GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                        GLES20.GL_TEXTURE_MAG_FILTER,
                        GLES20.GL_LINEAR
                    );
                    GLES20.glTexParameteri(
                        GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                        GLES20.GL_TEXTURE_WRAP_S,
                        GLES20.GL_CLAMP_TO_EDGE
                    );
                    GLES20.glTexParameteri(
                        GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                        GLES20.GL_TEXTURE_WRAP_T,
                        GLES20.GL_CLAMP_TO_EDGE
                    );
                    renderer.textureId = id[0];
                    renderer.surfaceTexture = new SurfaceTexture(renderer.textureId);
                    SurfaceTexture surfaceTexture = renderer.surfaceTexture;
                    // The camera's buffers take the renderer's width and height.
                    surfaceTexture.setDefaultBufferSize(renderer.width, renderer.height);
                    SurfaceTexture surfaceTexture2 = renderer.surfaceTexture;
                    if (surfaceTexture2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("st");
                        throw null;
                    }
                    // Passing renderer.handler makes frame callbacks run on this same thread,
                    // where the context and texture live.
                    SurfaceTexture.OnFrameAvailableListener listener = new FrameAvailableListener(0, renderer);
                    surfaceTexture2.setOnFrameAvailableListener(listener, renderer.handler);
                    SurfaceTexture surfaceTexture3 = renderer.surfaceTexture;
                    if (surfaceTexture3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("st");
                        throw null;
                    }
                    renderer.cameraSurface = new Surface(surfaceTexture3);
                    // Set only after every step above succeeds. If an exception occurs, ready
                    // stays false, frame callbacks return at once, and teardown skips the
                    // SurfaceTexture and camera Surface.
                    renderer.ready = true;
                } catch (Exception e) {
                    TextHelpers.logWarning("wide renderer: ", e.getMessage(), "FenviRia");
                }
                // This is outside the try, so the constructor's await returns at once even when
                // setup failed.
                latch.countDown();
                return;
            }
            // Releases all surfaces and the EGL context, then stops the render thread.
            default: {
                WideRenderer renderer = this.renderer;
                CountDownLatch latch = this.latch;
                try {
                    // The listener is detached first so no new frame pass draws while surfaces are
                    // being released.
                    if (renderer.ready) {
                        SurfaceTexture surfaceTexture4 = renderer.surfaceTexture;
                        if (surfaceTexture4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("st");
                            throw null;
                        }
                        surfaceTexture4.setOnFrameAvailableListener(null);
                    }
                    if (renderer.outputSurface != null) {
                        EglCore eglCore = renderer.egl;
                        if (eglCore == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("egl");
                            throw null;
                        }
                        eglCore.releaseSurface(renderer.outputSurface);
                    }
                    if (renderer.secondSurface != null) {
                        EglCore eglCore2 = renderer.egl;
                        if (eglCore2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("egl");
                            throw null;
                        }
                        eglCore2.releaseSurface(renderer.secondSurface);
                    }
                    if (renderer.overlaySurface != null) {
                        EglCore eglCore3 = renderer.egl;
                        if (eglCore3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("egl");
                            throw null;
                        }
                        eglCore3.releaseSurface(renderer.overlaySurface);
                    }
                    // The fields are cleared after release so no later draw touches a destroyed
                    // surface.
                    renderer.outputSurface = null;
                    renderer.secondSurface = null;
                    renderer.overlaySurface = null;
                    if (renderer.offscreenBuffer != null) {
                        ((RenderTarget) renderer.offscreenBuffer).release();
                    }
                    renderer.offscreenBuffer = null;
                    // The SurfaceTexture and camera Surface exist only if setup reached ready, so
                    // they are released only then.
                    if (renderer.ready) {
                        SurfaceTexture surfaceTexture5 = renderer.surfaceTexture;
                        if (surfaceTexture5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("st");
                            throw null;
                        }
                        surfaceTexture5.release();
                        Surface surface = renderer.cameraSurface;
                        if (surface == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("cameraSurface");
                            throw null;
                        }
                        surface.release();
                    }
                    EglCore eglCore4 = renderer.egl;
                    if (eglCore4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("egl");
                        throw null;
                    }
                    EGLDisplay display = eglCore4.display;
                    // The surfaces and context are unbound before they are destroyed, then the
                    // thread's EGL state is released and the display terminated. If egl was never
                    // set, the throw above is swallowed by the catch.
                    EGL14.eglMakeCurrent(
                        display,
                        EGL14.EGL_NO_SURFACE,
                        EGL14.EGL_NO_SURFACE,
                        EGL14.EGL_NO_CONTEXT
                    );
                    EGL14.eglDestroySurface(display, eglCore4.pbufferSurface);
                    EGL14.eglDestroyContext(display, eglCore4.context);
                    EGL14.eglReleaseThread();
                    EGL14.eglTerminate(display);
                } catch (Exception e2) {
                    // ignore
                }
                // ready is cleared outside the try, so a frame callback still queued on the looper
                // returns at once even if release failed.
                renderer.ready = false;
                latch.countDown();
                // quitSafely lets messages that are already due run, then stops the looper.
                renderer.thread.quitSafely();
                return;
            }
        }
    }
}

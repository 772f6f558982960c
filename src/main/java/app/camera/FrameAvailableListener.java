/*
 * Handles each new camera frame from a SurfaceTexture. Kind 0 runs a WideRenderer's whole frame
 * pass on the renderer's handler thread: latch the image, fix its orientation, draw a zoomed crop
 * to the output surface, draw the full picture to the second surface, draw the box overlay, and
 * hand a small RGBA copy to frameSink at intervals. Any other kind only tells a SurfaceSource2
 * that a frame is waiting. Any exception ends that frame with a warning instead of reaching the
 * looper.
 */
package app.camera;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import app.account.CaseLambda;
import app.account.LicenseKt;
import app.account.TextHelpers;
import app.director.ui.EglCore;
import app.director.ui.RenderTarget;
import app.director.ui.SurfaceSource2;
import app.director.ui.VideoQuadRenderer;

import kotlin.jvm.internal.Intrinsics;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {
    public final int kind;
    public final Object owner;

    public FrameAvailableListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        switch (kind) {
            case 0: {
                WideRenderer renderer = (WideRenderer) owner;
                // ready is set only at the end of setup and cleared at teardown, so frames that
                // arrive before setup or after release are dropped here.
                if (!renderer.ready) {
                    return;
                }
                try {
                    EglCore eglCore = renderer.egl;
                    if (eglCore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("egl");
                        throw null;
                    }
                    // The pbuffer makes a context current on this thread before updateTexImage,
                    // which latches the frame into the texture owned by that context.
                    eglCore.makeCurrent(eglCore.pbufferSurface);
                    SurfaceTexture surfaceTexture2 = renderer.surfaceTexture;
                    if (surfaceTexture2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("st");
                        throw null;
                    }
                    surfaceTexture2.updateTexImage();
                    SurfaceTexture surfaceTexture3 = renderer.surfaceTexture;
                    if (surfaceTexture3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("st");
                        throw null;
                    }
                    // The matrix is read after updateTexImage so it matches the latched frame, and
                    // correctOrientation builds mvpMatrix from it.
                    surfaceTexture3.getTransformMatrix(renderer.textureMatrix);
                    renderer.correctOrientation();
                    SurfaceTexture surfaceTexture4 = renderer.surfaceTexture;
                    if (surfaceTexture4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("st");
                        throw null;
                    }
                    long timestamp = surfaceTexture4.getTimestamp();
                    renderer.frameCount = renderer.frameCount + 1;
                    // Crop window of the zoomed view, kept inside the texture.
                    float invZoom = 1.0f / renderer.zoom;
                    // Example: zoom 2 gives invZoom 0.5, and centerX 0.5 gives minX 0.25, clamped
                    // to [0, 0.5]. A zoom below 1 makes the upper bound negative, so coerceIn
                    // throws and the catch below logs it.
                    float minX = kotlin.ranges.RangesKt.coerceIn(
                        renderer.centerX - 0.5f * invZoom,
                        0.0f,
                        1.0f - invZoom
                    );
                    // centerY counts from the top and texture y from the bottom, so the bottom
                    // edge is 1 minus the top edge. Example: centerY 0.3 with invZoom 0.5 gives
                    // minYTop 0.55 and minY 0.45.
                    float minYTop = renderer.centerY + 0.5f * invZoom;
                    float minY = kotlin.ranges.RangesKt.coerceIn(1.0f - minYTop, 0.0f, 1.0f - invZoom);
                    // tempMatrix scales texture coordinates by invZoom and then shifts them by
                    // (minX, minY). resultMatrix = mvpMatrix × tempMatrix, so the crop is applied
                    // before the orientation fix.
                    Matrix.setIdentityM(renderer.tempMatrix, 0);
                    Matrix.translateM(renderer.tempMatrix, 0, minX, minY, 0.0f);
                    Matrix.scaleM(renderer.tempMatrix, 0, invZoom, invZoom, 1.0f);
                    Matrix.multiplyMM(
                        renderer.resultMatrix,
                        0,
                        renderer.mvpMatrix,
                        0,
                        renderer.tempMatrix,
                        0
                    );
                    if (renderer.outputSurface != null) {
                        renderer.drawFrame(
                            renderer.outputSurface,
                            renderer.resultMatrix,
                            timestamp
                        );
                    }
                    if (renderer.secondSurface != null) {
                        renderer.drawFrame(
                            renderer.secondSurface,
                            renderer.mvpMatrix,
                            timestamp
                        );
                        renderer.shotFrameCount = renderer.shotFrameCount + 1;
                    }
                    // The overlay gets the crop window in the same bottom-up texture units so it
                    // can outline it.
                    if (renderer.overlayEnabled && renderer.overlaySurface != null) {
                        renderer.drawOverlay(
                            renderer.overlaySurface,
                            minX,
                            minY,
                            invZoom
                        );
                    }
                    CaseLambda sink = renderer.frameSink;
                    long nowMillis = System.currentTimeMillis();
                    // Throttle: after a capture at 1000 ms, a frame at 1150 is skipped and one at
                    // 1160 is taken, which allows about six captures a second at most.
                    if (sink != null && nowMillis - renderer.lastCaptureMillis >= renderer.intervalMillis) {
                        renderer.lastCaptureMillis = nowMillis;
                        EglCore eglCore2 = renderer.egl;
                        if (eglCore2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("egl");
                            throw null;
                        }
                        // drawFrame left a window surface current, so the pbuffer is made current
                        // again before the offscreen draw.
                        eglCore2.makeCurrent(eglCore2.pbufferSurface);
                        // The 320×180 target is created on the first capture and kept until
                        // teardown.
                        if (renderer.offscreenBuffer == null) {
                            renderer.offscreenBuffer = new RenderTarget(320, 180);
                        }
                        RenderTarget renderTarget = renderer.offscreenBuffer;
                        renderTarget.bind();
                        VideoQuadRenderer videoQuadRenderer = renderer.oesProgram;
                        if (videoQuadRenderer != null) {
                            videoQuadRenderer.drawTexture(
                                renderer.textureId,
                                renderer.mvpMatrix,
                                1.0f,
                                false
                            );
                            ((Buffer) renderer.readBuffer).clear();
                            // The clear() above resets the position to 0, so the read fills the
                            // buffer from the start. 320 × 180 × 4 = 230400 bytes, exactly
                            // readBuffer's capacity.
                            GLES20.glReadPixels(
                                0, 0, 320, 180,
                                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                                renderer.readBuffer
                            );
                            // The default framebuffer is bound again. The rewind puts the position
                            // back at 0 so the sink reads from the first pixel.
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                            ((Buffer) renderer.readBuffer).rewind();
                            ByteBuffer aiBuf = renderer.readBuffer;
                            Intrinsics.checkNotNullExpressionValue(aiBuf, "aiBuf");
                            // The sink gets the same buffer on every capture, and the next capture
                            // overwrites it.
                            sink.invoke(aiBuf);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("oes");
                            throw null;
                        }
                    }
                    // Each message logs only when its counter is exactly equal to the value.
                    if (renderer.frameCount == 60) {
                        Log.i(
                            "FenviRia",
                            "CI: wide frames 60 capture " + renderer.width + "x" + renderer.height
                        );
                    }
                    if (renderer.shotFrameCount == 30) {
                        Log.i("FenviRia", "CI: shot2 frames 30");
                    }
                } catch (Exception e) {
                    TextHelpers.logWarning("wide draw: ", e.getMessage(), "FenviRia");
                }
                return;
            }
            default: {
                // Only records the frame; no GL work happens here.
                SurfaceSource2 source = (SurfaceSource2) owner;
                source.pendingFrames.incrementAndGet();
                source.frameAvailable = true;
                return;
            }
        }
    }
}

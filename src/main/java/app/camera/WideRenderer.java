/*
 * Renders a camera stream from an external OES texture on its own HandlerThread and sends each
 * frame to up to three EGL window surfaces: a zoomed crop, the full picture, and the full picture
 * with detection boxes and the crop window outlined. WideRenderTask jobs do setup and teardown on
 * that thread, and FrameAvailableListener calls correctOrientation, drawFrame and drawOverlay
 * there for every frame. Volatile fields such as centerX, zoom, boxes and frameSink can be set
 * from other threads and take effect on the next frame.
 */
package app.camera;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import app.account.CaseLambda;
import app.account.TextHelpers;
import app.director.ui.EglCore;
import app.director.ui.RenderTarget;
import app.director.ui.SlideRenderer;
import app.director.ui.VideoQuadRenderer;

import kotlin.jvm.internal.Intrinsics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class WideRenderer {
    public final int width;
    public final int height;
    public final HandlerThread thread;
    public final Handler handler;
    public EglCore egl;
    public VideoQuadRenderer oesProgram;
    public int textureId;
    public SurfaceTexture surfaceTexture;
    public Surface cameraSurface;
    public RenderTarget offscreenBuffer;
    /**
     * textureMatrix is refreshed from the SurfaceTexture every frame, and mvpMatrix is that matrix
     * with a quarter turn taken off. The other matrices are scratch space rebuilt per frame.
     */
    public final float[] textureMatrix = new float[16];
    public final float[] mvpMatrix = new float[16];
    public final float[] turnMatrix = new float[16];
    /**
     * Holds the last logged turn: -1 before any frame, 0–3 for a quarter-turn count, or 9 when no
     * turn fitted, so each change is logged once.
     */
    public volatile int turnIndex = -1;
    public final float[] tempMatrix = new float[16];
    public final float[] resultMatrix = new float[16];
    public EGLSurface outputSurface;
    public EGLSurface secondSurface;
    public EGLSurface overlaySurface;
    public volatile CaseLambda frameSink;
    public volatile boolean ready;
    public final long intervalMillis = 160L;
    public long lastCaptureMillis;
    /**
     * 320 × 180 RGBA pixels, matching the offscreen target and the glReadPixels size.
     */
    public final ByteBuffer readBuffer = ByteBuffer.allocateDirect(320 * 180 * 4).order(ByteOrder.nativeOrder());
    /**
     * The crop centre is in normalised picture units with y measured from the top. zoom must be at
     * least 1 for the crop clamp to work.
     */
    public volatile float centerX = 0.5f;
    public volatile float centerY = 0.5f;
    public volatile float zoom = 1.0f;
    public volatile boolean overlayEnabled = true;
    /**
     * Read as an Iterable of Detection with normalised top-left coordinates.
     */
    public volatile Object boxes = kotlin.collections.CollectionsKt.emptyList();
    /**
     * Index into boxes of the box drawn in the selection colour; -1 matches none.
     */
    public volatile int selectedIndex = -1;
    public volatile long frameCount;
    public volatile long shotFrameCount;

    public WideRenderer(int width, int height) throws InterruptedException {
        this.width = width;
        this.height = height;
        HandlerThread thread = new HandlerThread("gc-wide");
        thread.start();
        this.thread = thread;
        this.handler = new Handler(this.thread.getLooper());
        CountDownLatch latch = new CountDownLatch(1);
        this.handler.post(new WideRenderTask(this, latch, 0));
        // Waits up to three seconds for setup and ignores the result, so the renderer may still
        // not be ready when construction returns.
        latch.await(3, TimeUnit.SECONDS);
    }

    public final void drawFrame(EGLSurface out, float[] matrix, long presentationTimeNs) {
        EglCore eglCore = this.egl;
        if (eglCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("egl");
            throw null;
        }
        eglCore.makeCurrent(out);
        EglCore eglCore2 = this.egl;
        if (eglCore2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("egl");
            throw null;
        }
        // The viewport follows each surface's own size, so the same texture fills surfaces of
        // different dimensions.
        int[] size = eglCore2.querySurfaceSize(out);
        GLES20.glViewport(0, 0, size[0], size[1]);
        VideoQuadRenderer videoQuadRenderer = this.oesProgram;
        if (videoQuadRenderer != null) {
            videoQuadRenderer.drawTexture(this.textureId, matrix, 1.0f, false);
            EglCore eglCore3 = this.egl;
            if (eglCore3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("egl");
                throw null;
            }
            // Stamps the frame with the camera timestamp in nanoseconds before the swap.
            EGLExt.eglPresentationTimeANDROID(eglCore3.display, out, presentationTimeNs);
            EglCore eglCore4 = this.egl;
            if (eglCore4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("egl");
                throw null;
            }
            // A failed swap is only logged; that frame is lost and the next one tries again.
            if (!EGL14.eglSwapBuffers(eglCore4.display, out)) {
                Log.w("FenviRia", "wide swap failed");
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("oes");
        throw null;
    }

    // Draws the full picture with box outlines; the selected box and the crop window get their own colours.
    public final void drawOverlay(EGLSurface out, float vx, float vy, float vw) {
        int t;
        EglCore eglCore = this.egl;
        if (eglCore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("egl");
            throw null;
        }
        eglCore.makeCurrent(out);
        EglCore eglCore2 = this.egl;
        if (eglCore2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("egl");
            throw null;
        }
        // Swap interval 0 keeps this surface's swap from waiting on display refresh.
        EGL14.eglSwapInterval(eglCore2.display, 0);
        EglCore eglCore3 = this.egl;
        if (eglCore3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("egl");
            throw null;
        }
        int[] size = eglCore3.querySurfaceSize(out);
        int sw = size[0];
        int sh = size[1];
        GLES20.glViewport(0, 0, sw, sh);
        VideoQuadRenderer videoQuadRenderer = this.oesProgram;
        if (videoQuadRenderer != null) {
            videoQuadRenderer.drawTexture(this.textureId, this.mvpMatrix, 1.0f, false);
            // Line thickness scales with width: 1280 px gives 4, while 480 px gives 1 and is
            // raised to 2.
            int thickness = sw / 320;
            if (thickness < 2) {
                thickness = 2;
            }
            int index = 0;
            for (Object item : (Iterable) this.boxes) {
                Detection box = (Detection) item;
                int boxIndex = index;
                index++;
                int left = (int) (box.left * sw);
                // Boxes use a top-left origin and the viewport a bottom-left one, so the bottom
                // edge is flipped. Example: top 0.1 and height 0.2 on a 1000 px surface give y =
                // 700.
                int top = (int) ((1.0f - box.top - box.height) * sh);
                if (boxIndex == this.selectedIndex) {
                    t = (int) (box.width * sw);
                    int h = (int) (box.height * sh);
                    drawBox(thickness, left, top, t, h, 0.12f, 0.85f, 0.4f);
                } else {
                    t = (int) (box.width * sw);
                    int h2 = (int) (box.height * sh);
                    drawBox(thickness, left, top, t, h2, 0.85f, 0.85f, 0.85f);
                }
            }
            // The crop outline is drawn only when zoomed in. vx and vy are already bottom-up, and
            // the window keeps the fraction vw of both sides.
            if (vw < 0.999f) {
                int vl = (int) (vx * sw);
                int vt = (int) (vy * sh);
                int vpw = (int) (sw * vw);
                int vph = (int) (sh * vw);
                drawBox(thickness, vl, vt, vpw, vph, 0.96f, 0.72f, 0.0f);
            }
            EglCore eglCore4 = this.egl;
            if (eglCore4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("egl");
                throw null;
            }
            EGL14.eglSwapBuffers(eglCore4.display, out);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("oes");
        throw null;
    }

    /**
     * Outlines a rectangle with four filled strips, each thickness wide and lying inside it: one
     * along y, one ending at y + h, then the left and right edges.
     */
    public static final void drawBox(int thickness, int x, int y, int w, int h, float r, float g, float b) {
        SlideRenderer.clearRect(x, y, w, thickness, r, g, b);
        SlideRenderer.clearRect(x, (y + h) - thickness, w, thickness, r, g, b);
        SlideRenderer.clearRect(x, y, thickness, h, r, g, b);
        SlideRenderer.clearRect((x + w) - thickness, y, thickness, h, r, g, b);
    }

    /**
     * Releases the old surface, ignoring errors, then wraps newSurface in a window surface.
     * Returns null when newSurface is null or creation fails.
     */
    public final EGLSurface recreateSurface(EGLSurface old, Object newSurface) {
        EGLSurface eglSurface;
        if (old != null) {
            try {
                EglCore eglCore = this.egl;
                if (eglCore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("egl");
                    throw null;
                }
                eglCore.releaseSurface(old);
            } catch (Exception e) {
            }
        }
        if (newSurface != null) {
            try {
                EglCore eglCore2 = this.egl;
                if (eglCore2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("egl");
                    throw null;
                }
                eglSurface = eglCore2.createWindowSurface(newSurface);
            } catch (Exception e2) {
                TextHelpers.logWarning("wide out: ", e2.getMessage(), "FenviRia");
                return null;
            }
        } else {
            eglSurface = null;
        }
        return eglSurface;
    }

    // Tries quarter turns until the texture matrix comes out upright; keeps it unchanged if none fits.
    public final void correctOrientation() {
        int turn = 0;
        while (true) {
            if (turn < 4) {
                Matrix.setIdentityM(this.turnMatrix, 0);
                Matrix.translateM(this.turnMatrix, 0, 0.5f, 0.5f, 0.0f);
                Matrix.rotateM(this.turnMatrix, 0, turn * 90.0f, 0.0f, 0.0f, 1.0f);
                Matrix.translateM(this.turnMatrix, 0, -0.5f, -0.5f, 0.0f);
                // Each candidate is the texture matrix times a turn of 0, 90, 180 or 270 degrees
                // about the picture centre.
                Matrix.multiplyMM(this.mvpMatrix, 0, this.textureMatrix, 0, this.turnMatrix, 0);
                // In column-major order, m[1] and m[4] are the cross terms, so values near zero
                // mean no quarter turn is left. m[0] > 0 keeps x, and m[5] < 0 requires y flipped.
                // The first turn that fits wins.
                if (Math.abs(this.mvpMatrix[1]) < 0.01f && Math.abs(this.mvpMatrix[4]) < 0.01f && this.mvpMatrix[0] > 0.0f && this.mvpMatrix[5] < 0.0f) {
                    break;
                }
                turn++;
            } else {
                // When no turn fits, the raw texture matrix is used. Setting turnIndex to 9 shows
                // the warning once until a turn fits again.
                System.arraycopy(this.textureMatrix, 0, this.mvpMatrix, 0, 16);
                if (this.turnIndex != 9) {
                    this.turnIndex = 9;
                    Log.w("FenviRia", "wide: unknown camera turn, picture kept as given");
                    return;
                }
                return;
            }
        }
        // Logs only when the chosen turn changes, along with the texture matrix's four 2D terms.
        if (turn != this.turnIndex) {
            this.turnIndex = turn;
            Log.i("FenviRia", "CI: wide turn taken off " + (turn * 90) + " (st " + String.format("%.2f %.2f %.2f %.2f", Arrays.copyOf(new Object[]{Float.valueOf(this.textureMatrix[0]), Float.valueOf(this.textureMatrix[1]), Float.valueOf(this.textureMatrix[4]), Float.valueOf(this.textureMatrix[5])}, 4)) + ")");
        }
    }
}

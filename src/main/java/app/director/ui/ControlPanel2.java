/*
 * Composites a live video mix on one render thread: camera and surface-texture sources, offscreen
 * scene compositions, animated lower-third cards, a scrolling ticker and corner graphics are drawn
 * into a full-size program target, which is then copied or laid out again onto every registered
 * output surface. Public setters mostly post tasks to the render thread's handler or set volatile
 * fields and dirty flags, and the GL uploads, deletes and draws run inside renderFrame and the
 * methods it calls. Each frame latches new source frames, advances the program transition, steps
 * the card and ticker animations in updateTransition, refreshes scene targets in drawLayers,
 * composes the program in drawFrame, presents each output by its surface type and posts the next
 * frame at the target rate. RenderTarget.nextId names the framebuffer that draw code rebinds after
 * offscreen passes, so any temporary change to it must be undone.
 */
package app.director.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import app.account.DispatchTask;
import app.account.TextHelpers;
import app.camera.CameraTask;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class ControlPanel2 {
    /**
     * Receives onTransitionComplete from advanceLayers, on the render thread, once a timed program
     * transition reaches full progress.
     */
    public final MixerCallback callback;
    public final HandlerThread renderThread;
    /**
     * Bound to the render thread's looper, so every task posted by the public setters and every
     * frame worker runs there in posting order, keeping all GL calls on that one thread.
     */
    public final Handler handler;

    // Video layers
    public final CopyOnWriteArrayList layers;
    /**
     * The program source; drawFrame draws it when no transition runs, and advanceLayers replaces
     * it with incomingLayer when a timed transition ends.
     */
    public volatile SurfaceSource2 currentLayer;
    /**
     * Shown on type-2 outputs and outlined green in the multiview; after a transition it receives
     * the previous program source, so program and preview swap.
     */
    public volatile SurfaceSource2 previewLayer;
    /**
     * Outgoing and incoming sources are only read while transitioning is true; advanceLayers nulls
     * both.
     */
    public SurfaceSource2 outgoingLayer;
    public SurfaceSource2 incomingLayer;
    /**
     * Used by drawLayoutMode for the 9:16 output when the program is not a camera-type source and
     * no scene renderer is available.
     */
    public volatile SurfaceSource2 fallbackLayer;

    // Surface management
    public final LinkedHashMap surfaces;
    /**
     * When non-null, secondary outputs are drawn only if their key starts with one of these
     * prefixes; an empty list suppresses all of them except the main, "vertical", "wmon" and
     * "pick" keys.
     */
    public volatile List outputFilter;
    /**
     * renderFrame returns at once until both the EGL core and the shader program are set.
     */
    public EglCore eglCore;
    public VideoQuadRenderer shaderProgram;
    /**
     * Sets the frame interval as 1e9 / targetFps nanoseconds; 30 gives 33,333,333 ns. Zero would
     * make the division in renderFrame fail.
     */
    public int targetFps;

    // Transition
    public volatile TransitionType transitionType;
    /**
     * The type drawFrame switches on by ordinal; transitionType above is the requested one, and
     * both start as FADE.
     */
    public TransitionType activeTransitionType;
    /**
     * A value of 0 or more is used directly as transition progress and disables timed completion;
     * -1 lets elapsed time drive progress.
     */
    public volatile float transitionOverride;
    public volatile boolean transitioning;
    /**
     * Selects whether splitLayer is drawn as picture-in-picture or side by side; in SPLIT mode the
     * program is also narrowed to the left half.
     */
    public volatile ViewMode screenMode;

    // Split mode
    public volatile SurfaceSource2 splitLayer;
    /**
     * Corner index for picture-in-picture: even values put it on the left, values below 2 put it
     * at the top of the GL frame (larger y). The default 3 gives the right side, lower edge.
     */
    public volatile int splitSide;
    /**
     * Picture-in-picture width as a percentage of the frame width; its height follows at 16:9.
     */
    public volatile int splitPercent;

    // Caption
    public volatile boolean showCaption;
    /**
     * Set together with captionBitmap by other threads; drawFrame consumes it on the render
     * thread, uploading or deleting the caption texture and clearing the flag.
     */
    public volatile boolean captionDirty;
    public volatile Bitmap captionBitmap;
    public int captionTexture;
    /**
     * Bitmap size recorded at upload, used only for aspect ratio; starts at 1 so the height
     * division never sees zero.
     */
    public int captionWidth;
    public int captionHeight;
    /**
     * Uses the same corner numbering as splitSide: even is left, below 2 is the upper edge.
     */
    public volatile int captionCorner;
    /**
     * Caption width as a percentage of the frame width; the height follows the bitmap aspect.
     */
    public volatile int captionSizePercent;
    public volatile float captionAlpha;

    /**
     * Same dirty-flag handshake as the caption, consumed by drawLayoutMode for the text overlay on
     * the 9:16 output.
     */
    public volatile boolean lyricDirty;
    public volatile Bitmap lyricBitmap;
    public int lyricTexture;
    public int lyricWidth;
    public int lyricHeight;
    /**
     * Same handshake for the badge drawn near the top of most 9:16 layouts.
     */
    public volatile boolean badgeDirty;
    public volatile Bitmap badgeBitmap;
    public int badgeTexture;
    public int badgeWidth;
    public int badgeHeight;

    /**
     * Same handshake for the logo that drawFrame places in the lower-left corner of the program.
     */
    public volatile boolean cornerLogoDirty;
    public volatile Bitmap cornerLogoBitmap;
    public int cornerLogoTexture;
    public int cornerLogoWidth;
    public int cornerLogoHeight;

    // Timing
    public long startTime;
    /**
     * Length of a timed program transition; renderFrame derives progress as (now - startTime) /
     * durationNanos.
     */
    public long durationNanos;
    /**
     * Timestamp of the previous updateTransition call; 0 means none yet, so the first step uses dt
     * = 0.
     */
    public long lastFrameTime;
    /**
     * Absolute nanoTime at which the next frame is due; renderFrame advances it by one interval
     * per frame.
     */
    public long nextFrameTime;
    /**
     * Incremented once per renderFrame, even after an exception; preview throttling, thumbnail
     * refresh and scene target aging all count in these frames.
     */
    public long frameCount;
    /**
     * Exponential moving average of render time in milliseconds, weighted 0.1 for the newest
     * frame.
     */
    public volatile float frameMillis;

    // Error
    public volatile String lastError;

    // Screen
    public int screenWidth;
    /**
     * Defaults to 1920x1080 until renderFrame reads the size of the type-0 output surface.
     */
    public int screenHeight;
    /**
     * Full-size program composition; recreated whenever the screen size changes, and its texture
     * feeds type 0/1 outputs, the multiview, blur, duo and split layouts.
     */
    public RenderTarget mainTarget;

    // Overlay
    public volatile SlideView overlayLayer;
    /**
     * Lazily created TextureRenderer(2) used to copy offscreen target textures onto outputs and
     * into blur targets.
     */
    public TextureRenderer overlayRenderer;

    // Scroll
    public float scrollOffset;
    /**
     * Ticker speed in pixels per second of a 1920-wide reference frame; 140 moves about 4.7 px per
     * frame at 30 fps.
     */
    public volatile float scrollSpeed;
    /**
     * Ticker visibility 0..1, used as its draw alpha; it fades in or out over 0.3 s in
     * updateTransition.
     */
    public float captionScroll;
    /**
     * Pending ticker content published by setTicker: item bitmaps, background bitmap and optional
     * logo. captionReady says whether it holds content and captionPending asks the render thread
     * to swap it in.
     */
    public volatile Triple captionSet2;
    public volatile boolean captionReady;
    public volatile boolean captionPending;
    /**
     * Uploaded ticker items as TextureItem entries, or the shared empty list when no ticker is
     * shown.
     */
    public Object scrollItems;
    /**
     * Ticker background and logo textures; 0 means none. The background id is passed back to
     * uploadTexture so a later ticker reuses it.
     */
    public int backgroundTexture;
    public int logoTexture;
    public int logoWidth;
    /**
     * Reference-pixel gap between the end of one ticker run and the start of the next repetition.
     */
    public final int gapPx;

    // Lower third: 0=idle, 1=anim in, 2=hold, 3=anim out, 4=morph from previous
    public int transitionPhase;
    /**
     * Seconds spent in the current lower-third phase; phaseProgress is the 0..1 animation value
     * that drawTransition receives.
     */
    public float phaseTime;
    public float phaseProgress;
    /**
     * Multiplier on non-fade card timings: the in-animation, the shine sweep and the out-animation
     * all scale with it.
     */
    public volatile float speedCensorConst;
    /**
     * Length in seconds of phase 4, the cross-morph from the previous card to the new one.
     */
    public final float crossMorphDuration;
    /**
     * Lower-third push-down as a percentage of frame height, added to the ticker height when the
     * ticker is visible.
     */
    public volatile int bannerPercent;
    /**
     * When false, transitionNameFor returns "fade" for every card, regardless of its subtitle.
     */
    public volatile boolean allowCustomTransition;
    /**
     * Lazily built shine texture, created on the first frame that needs a highlight sweep and kept
     * afterwards.
     */
    public int highlightTexture;

    // Drawing
    public TextureRenderer texRenderer;

    // Template layer
    public volatile CardData pendingTemplate;
    /**
     * Set with pendingTemplate by other threads; updateTransition clears it once it acts. A null
     * template with the flag set animates the current card out.
     */
    public volatile boolean templateChanged;

    /**
     * Card on screen; previousTransition is the card being morphed away in phase 4, and
     * previousReused says it shares all but its icon texture with the current one.
     */
    public TransitionState currentTransition;
    public TransitionState previousTransition;
    public boolean previousReused;

    // Background pan: bgTarget < 0 means standard fit
    public volatile float bgPosition;
    public volatile float bgTarget;
    public float bgVelocity;
    /**
     * Time of the previous drawLayoutMode call, used for the pan spring's time step; 0 means the
     * first step has dt = 0.
     */
    public long lastBgTime;
    /**
     * Horizontal pan in -1..1, used by computeDragOffset whenever bgPosition is negative or the
     * source is not ready.
     */
    public volatile float dragOffset;

    // Layout mode for the 9:16 output
    public volatile String layoutMode;
    /**
     * Last resolved 9:16 layout name, kept only so a change is logged once.
     */
    public String lastLayoutMode;

    // Downsampled blur targets
    public RenderTarget blurTargetA;
    public RenderTarget blurTargetB;
    public RenderTarget blurSmall;
    public RenderTarget blurTiny;

    // Circle layout
    public TextureRenderer circleRenderer;
    public RenderTarget circleTarget;

    // Grid portrait target
    public RenderTarget portraitTarget;

    /**
     * Layout name used when layoutMode is "auto"; an empty string lets drawLayoutMode choose from
     * the program source.
     */
    public volatile String autoBackground;
    /**
     * Texture ids keyed by name; drawLayoutMode looks up fallbackBackground and qrKey,
     * drawBackground looks up the scene background.
     */
    public final HashMap textureIds;
    public volatile String qrKey;
    /**
     * Source width and height of each QR texture, keyed like textureIds, used to fit it in its
     * box.
     */
    public final HashMap qrSizes;
    public volatile String fallbackBackground;

    /**
     * Lower-half source for the "trans" layout; when null, duoLayer is used instead.
     */
    public volatile SurfaceSource2 transLayer;
    public volatile SurfaceSource2 duoLayer;
    /**
     * Ordered slot ids for the multiview; the first four are matched against layer textureId
     * values.
     */
    public volatile Object templateList;
    /**
     * When true, the multiview also renders the 9:16 composition into a 360x640 target and shows
     * it in the overlay tile.
     */
    public volatile boolean portrait;
    /**
     * Enables isLowerThirdHidden's check; when false, the lower-third card is never hidden.
     */
    public volatile boolean overlayEnabled;

    // Matrix scratch for rotated/flipped layers
    public final float[] scratchMatrix;
    /**
     * productMatrix and resultMatrix are reused by buildTransform on every call, so its returned
     * array is overwritten by the next call.
     */
    public final float[] productMatrix;
    public final float[] resultMatrix;

    /**
     * Spawns the render thread and schedules the first frame.
     */
    public ControlPanel2(MixerCallback callback) {
        // Seeds the defaults the render thread reads: 30 fps, fade transitions, a bottom-right
        // picture-in-picture at 30 % width, ticker speed 140 and gap 240, a 0.35 s cross-morph and
        // bitmap sizes of 1, so aspect divisions never see zero before the first upload.
        this.callback = callback;
        HandlerThread thread = new HandlerThread("gc-mixer", -4);
        thread.start();
        this.renderThread = thread;
        this.handler = new Handler(this.renderThread.getLooper());
        this.layers = new CopyOnWriteArrayList<>();
        this.surfaces = new LinkedHashMap<>();
        this.targetFps = 30;
        this.handler.post(new GlWorker(this, 0));
        this.activeTransitionType = this.transitionType = TransitionType.FADE;
        this.transitionOverride = -1.0f;
        this.screenMode = ViewMode.FULL;
        this.splitSide = 3;
        this.splitPercent = 30;
        this.captionCorner = 1;
        this.captionSizePercent = 12;
        this.captionAlpha = 0.85f;
        this.captionWidth = 1;
        this.captionHeight = 1;
        this.bannerPercent = 6;
        this.speedCensorConst = 1.0f;
        this.allowCustomTransition = true;
        // scrollItems and templateList start as the same shared empty list, so the draw code tests
        // them for emptiness rather than null.
        EmptyList empty = (EmptyList) (this.scrollItems = EmptyList.INSTANCE);
        this.scrollSpeed = 140.0f;
        this.gapPx = 240;
        this.crossMorphDuration = 0.35f;
        this.layoutMode = "auto";
        this.bgPosition = -1.0f;
        this.bgTarget = -1.0f;
        this.autoBackground = "";
        this.qrKey = "";
        this.fallbackBackground = "gen:purple";
        this.lyricWidth = 1;
        this.lyricHeight = 1;
        this.badgeWidth = 1;
        this.badgeHeight = 1;
        this.lastLayoutMode = "";
        this.qrSizes = new HashMap<>();
        this.textureIds = new HashMap<>();
        this.screenWidth = 1920;
        this.screenHeight = 1080;
        this.cornerLogoWidth = 1;
        this.cornerLogoHeight = 1;
        this.scratchMatrix = new float[16];
        this.productMatrix = new float[16];
        this.resultMatrix = new float[16];
        this.templateList = empty;
    }

    /**
     * Cubic ease 3f² − 2f³, which maps 0 to 0 and 1 to 1 with zero slope at both ends; for
     * example, 0.25 gives 2.5 × 0.0625 = 0.156 and 0.5 gives 0.5. Input is expected in 0..1.
     */
    public static float smoothStep(float f) {
        return (3 - 2 * f) * (f * f);
    }

    /**
     * Fits one source into rect and draws it with the current viewport and scissor. Flag bit 0x10
     * forces mirroring off, 0x20 forces clipping off, 0x40 zeroes the pan offset and 0x80 drops
     * clipRect; for example, 208 sets 0x80, 0x40 and 0x10, keeping only clipping, while 144 keeps
     * the pan.
     */
    public static void drawLayer(ControlPanel2 panel, VideoQuadRenderer renderer, SurfaceSource2 layer, int[] rect, float alpha, boolean mirrored, boolean clipped, float dragOffset, int[] clipRect, int flags) {
        boolean mirror = (flags & 0x10) != 0 ? false : mirrored;
        if ((flags & 0x20) != 0) {
            clipped = false;
        }
        float offset = (flags & 0x40) != 0 ? 0.0f : dragOffset;
        int[] clip;
        if ((flags & 0x80) != 0) {
            clip = null;
        } else {
            clip = clipRect;
        }
        // A null or not-yet-ready source, or an alpha of 0 or less, draws nothing, so callers may
        // pass absent layers freely.
        if (layer != null && layer.ready && !(alpha <= 0.0f)) {
            // A source rotated by 90 or 270 degrees swaps its width and height for fitting; both
            // are floored at 1 to keep the aspect divisions finite.
            boolean swapWH = layer.rotation == 90 || layer.rotation == 270;
            int layerWidth;
            if (swapWH) {
                layerWidth = layer.getHeight2();
            } else {
                layerWidth = layer.getWidth2();
            }
            float layerW2 = layerWidth < 1 ? 1 : layerWidth;
            int layerHeight;
            if (swapWH) {
                layerHeight = layer.getWidth2();
            } else {
                layerHeight = layer.getHeight2();
            }
            float layerH2 = layerHeight < 1 ? 1 : layerHeight;
            int rectWidth = rect[2];
            // First assumes full rect width. Clipped mode keeps that size unless it would leave
            // the height short (cover, cropped by the scissor); unclipped mode shrinks to the rect
            // height when it would overflow (contain). A 720x1280 source in 1920x1080 gives
            // 1920x3413 when clipped and 607x1080 when not.
            int vpHeight = (int) (rectWidth * layerH2 / layerW2);
            int vpWidth;
            if (clipped ? vpHeight < rect[3] : vpHeight > rect[3]) {
                vpHeight = rect[3];
                vpWidth = (int) (vpHeight * layerW2 / layerH2);
            } else {
                vpWidth = rectWidth;
            }
            int vpX = (rectWidth - vpWidth) / 2 + rect[0];
            float pan = kotlin.ranges.RangesKt.coerceIn(offset, -1.0f, 1.0f);
            int surplusWidth = vpWidth - rect[2];
            // Positive pan moves the viewport left by up to half the surplus width, so pan 1
            // aligns the source's right edge with the rect's right edge; sources narrower than the
            // rect get no pan.
            int vpX2 = vpX - (int) (pan * (surplusWidth < 0 ? 0 : surplusWidth) / 2.0f);
            int vpY = (rect[3] - vpHeight) / 2 + rect[1];
            // In clipped mode an explicit clip is intersected with the rect, with negative sizes
            // floored at 0; without one the rect itself is the scissor. Unclipped calls still
            // scissor to clipRect when it survives the flags, which the wipe and push transitions
            // rely on.
            if (clipped && clip != null) {
                int iXs = Math.max(rect[0], clip[0]);
                int iYs = Math.max(rect[1], clip[1]);
                int iW = Math.min(rect[0] + rect[2], clip[0] + clip[2]) - iXs;
                int clipW = iW < 0 ? 0 : iW;
                int iH = Math.min(rect[1] + rect[3], clip[1] + clip[3]) - iYs;
                clip = new int[]{iXs, iYs, clipW, iH < 0 ? 0 : iH};
            } else if (clipped) {
                clip = rect;
            }
            if (clip != null) {
                GLES20.glEnable(3089);
                GLES20.glScissor(clip[0], clip[1], clip[2], clip[3]);
            }
            GLES20.glViewport(vpX2, vpY, vpWidth, vpHeight);
            // Scene compositions come from their offscreen target and image sources from their
            // cross-fading textures; other sources are external frames, where an unrotated,
            // unflipped source uses its own transform matrix directly and others go through
            // buildTransform.
            if (layer instanceof SceneConfig) {
                panel.drawMediaFrame((SceneConfig) layer, alpha);
            } else if (layer instanceof SurfaceSource) {
                panel.drawImageFrame((SurfaceSource) layer, alpha);
            } else {
                renderer.drawTexture(layer.frameCount, layer.rotation == 0 && !layer.flipped ? layer.transformMatrix : panel.buildTransform(layer.transformMatrix, layer.rotation, layer.flipped), alpha, mirror);
            }
            if (clip != null) {
                GLES20.glDisable(3089);
            }
        }
    }

    /**
     * Draws the card's flag texture over contentBounds scaled about its centre by sy, with opacity
     * p × sx; nothing is drawn when contentBounds is null. Flag 32 zeroes ox, 64 zeroes oy and 128
     * forces sy to 1, so 224 draws at full size without offset. With sy 0.85, bounds 100..300
     * become 115..285.
     */
    public static void drawTransitionOutline(CardData data, TransitionCanvas room, TransitionState active, float p, float sx, float ox, float oy, float sy, int flags) {
        if ((flags & 32) != 0) ox = 0.0f;
        if ((flags & 64) != 0) oy = 0.0f;
        if ((flags & 128) != 0) sy = 1.0f;
        RectF rectF = data.contentBounds;
        if (rectF != null) {
            float cx = rectF.centerX();
            float cy = rectF.centerY();

            float left = cx + ((rectF.left - cx) * sy);
            float top = cy + ((rectF.top - cy) * sy);
            float right = cx + ((rectF.right - cx) * sy);
            float bottom = cy + ((rectF.bottom - cy) * sy);

            room.drawTextureQuad(active.flagTexture, left, top, right, bottom, p * sx, ox, oy);
        }
    }

    /**
     * Maps f from the window [f2, f3] onto 0..1, clamps it and eases it with smoothStep, so each
     * card element animates only inside its own slice of the overall progress. Progress 0.3 in the
     * window 0..0.75 gives 0.4, then 0.352.
     */
    public static final float easeProgress(ControlPanel2 controlPanel2, float f, float f2, float f3) {
        return smoothStep(kotlin.ranges.RangesKt.coerceIn((f - f2) / (f3 - f2), 0.0f, 1.0f));
    }

    /**
     * Draws the card icon texture; a non-negative override replaces the eased progress as its
     * opacity, which the phase-4 morph uses to fade the new title in. Flag 32 zeroes ox and 64
     * zeroes oy.
     */
    public static void drawTitleFade(TransitionCanvas room, TransitionState active, float override, float alpha, float progress, float ox, float oy, int flags) {
        if ((flags & 32) != 0) ox = 0.0f;
        if ((flags & 64) != 0) oy = 0.0f;

        float opacity = override >= 0.0f ? override : progress;

        TransitionCanvas.drawTextureLayer(room, active.iconTexture, opacity * alpha, ox, oy, 0.0f, 0.0f, 0.0f, 112);
    }

    /**
     * Paints a coloured frame around rect: the padded area, max(2, w / 400) pixels on each side,
     * is cleared to the colour, then the rect itself is cleared to black. For w = 1920 the frame
     * is 4 px.
     */
    public static final void clearRegion(int w, int[] iArr, float f, float f2, float f3) {
        int m = w / 400;
        if (m < 2) {
            m = 2;
        }
        int pad = m;
        int x = iArr[0] - pad;
        int y = iArr[1] - pad;
        int width = iArr[2] + (pad * 2);
        GLES20.glEnable(3089);
        GLES20.glScissor(x, y, width, iArr[3] + (pad * 2));
        GLES20.glClearColor(f, f2, f3, 1.0f);
        GLES20.glClear(16384);
        GLES20.glDisable(3089);
        int gx = iArr[0];
        int gy = iArr[1];
        int gw = iArr[2];
        int gh = iArr[3];
        GLES20.glEnable(3089);
        GLES20.glScissor(gx, gy, gw, gh);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(16384);
        GLES20.glDisable(3089);
    }

    /**
     * Uploads every bitmap of a card as its own texture; the main image is always uploaded, and
     * each optional bitmap that is null leaves id 0, which the release code skips.
     */
    public static TransitionState createTransitionState(TextureRenderer renderer, CardData spec) {
        int imageTexture = TextureRenderer.uploadTexture(spec.image, 0);
        Bitmap thumb = spec.thumbImage;
        int thumbTexture = thumb != null ? TextureRenderer.uploadTexture(thumb, 0) : 0;
        Bitmap icon = spec.iconImage;
        int iconTexture = icon != null ? TextureRenderer.uploadTexture(icon, 0) : 0;
        Bitmap flag = spec.flagImage;
        int flagTexture = flag != null ? TextureRenderer.uploadTexture(flag, 0) : 0;
        Bitmap overlay = spec.overlayImage;
        int overlayTexture = overlay != null ? TextureRenderer.uploadTexture(overlay, 0) : 0;
        return new TransitionState(spec, imageTexture, thumbTexture, iconTexture, flagTexture, overlayTexture);
    }

    /**
     * Builds a texture-space matrix that rotates about the texture centre (0.5, 0.5) by rotation
     * degrees, optionally mirrors horizontally, and is post-multiplied onto the source's own
     * transform. The result lives in a shared field, so it must be consumed before the next call.
     */
    public final float[] buildTransform(float[] matrix, int rotation, boolean flip) {
        float[] m = this.scratchMatrix;
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, 0.5f, 0.5f, 0.0f);
        Matrix.rotateM(m, 0, rotation, 0.0f, 0.0f, 1.0f);
        if (flip) {
            Matrix.scaleM(m, 0, -1.0f, 1.0f, 1.0f);
        }
        Matrix.translateM(m, 0, -0.5f, -0.5f, 0.0f);
        Matrix.multiplyMM(this.productMatrix, 0, matrix, 0, m, 0);
        System.arraycopy(this.productMatrix, 0, this.resultMatrix, 0, 16);
        return this.resultMatrix;
    }

    /**
     * Queues the mode change on the render thread, so it takes effect between frames.
     */
    public final void setMode(ViewMode newMode, SurfaceSource2 layer) {
        this.handler.post(new DispatchTask(this, newMode, layer, 15));
    }

    /**
     * Posts the surface binding to the render thread. Only when s is null does the caller wait, up
     * to 500 ms, for the posted job to count down the latch; interruption of that wait is rethrown
     * unchanged.
     */
    public final void bindSurface(String key, Object s, int eglConfig, int w) {
        try {
            CountDownLatch latch2 = new CountDownLatch(1);
            this.handler.post(new BackgroundJob(this, key, s, eglConfig, w, latch2, 1));
            if (s == null) {
                latch2.await(500L, TimeUnit.MILLISECONDS);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Queued like the other source changes, so the preview changes only between frames.
     */
    public final void setPreview(SurfaceSource2 s) {
        this.handler.post(new SurfaceTask(this, s, 3));
    }

    /**
     * Publishes new ticker content for the render thread. Content needs a non-empty item list and
     * a background bitmap, otherwise the ticker is marked empty; either way captionPending asks
     * updateTransition to fade out and swap on the next frame.
     */
    public final void setTicker(List items, Bitmap background, Bitmap logo) {
        if (items != null && !items.isEmpty() && background != null) {
            this.captionSet2 = new Triple(items, background, logo);
            this.captionReady = true;
        } else {
            this.captionReady = false;
            this.captionSet2 = null;
        }
        this.captionPending = true;
    }

    /**
     * Passes width and height as the third and fourth arguments of bindSurface and does not wait,
     * since the surface is non-null.
     */
    public final void addSurface(String key, Surface surface, int width, int height) {
        bindSurface(key, surface, width, height);
    }

    /**
     * Queued on the render thread, like the other source changes.
     */
    public final void showLayer(SurfaceSource2 s) {
        this.handler.post(new SurfaceTask(this, s, 1));
    }

    // --- Rendering ---

    public final void renderFrame() {
        // Renders one frame and schedules the next: latches source frames, advances the
        // transition, refreshes scene targets, composes the program into mainTarget, presents it
        // to each output surface and drops surfaces whose EGL calls fail. Any exception is stored
        // in lastError and logged, but the frame counter and the next-frame post still run, so the
        // loop keeps going.
        EglCore eglCore = this.eglCore;
        if (eglCore == null) {
            return;
        }
        VideoQuadRenderer shaderProgram = this.shaderProgram;
        if (shaderProgram == null) {
            return;
        }
        long frameTime = System.nanoTime();
        try {
            // The pbuffer surface is made current first so that texture updates and offscreen
            // passes have a context before any output window is touched.
            eglCore.makeCurrent(eglCore.pbufferSurface);
            Iterator it = this.layers.iterator();
            while (it.hasNext()) {
                SurfaceSource2 layer = (SurfaceSource2) it.next();
                if (layer.frameAvailable) {
                    layer.frameAvailable = false;
                    // The pending frame count is reset to 0 and clamped to 1..8, so a source that
                    // queued several frames is drained to its newest without stalling the frame; a
                    // failing source is skipped and keeps its previous ready state.
                    int drainCount = kotlin.ranges.RangesKt.coerceIn(layer.pendingFrames.getAndSet(0), 1, 8);
                    try {
                        for (int i = 0; i < drainCount; i++) {
                            SurfaceTexture st = layer.surfaceTexture;
                            if (st != null) {
                                st.updateTexImage();
                            }
                        }
                        SurfaceTexture st2 = layer.surfaceTexture;
                        if (st2 != null) {
                            st2.getTransformMatrix(layer.transformMatrix);
                        }
                        layer.ready = true;
                    } catch (Exception ignored) {
                    }
                }
            }
            float transitionProgress;
            // A pinned override wins; otherwise progress is elapsed time over duration, for
            // example 250 ms of a 500 ms transition gives 0.5. On reaching 1 the layers advance
            // before drawing, so this frame already shows the new program with no transition.
            if (this.transitioning) {
                transitionProgress = this.transitionOverride;
                if (!(transitionProgress >= 0.0f)) {
                    transitionProgress = kotlin.ranges.RangesKt.coerceIn((float) (frameTime - this.startTime) / this.durationNanos, 0.0f, 1.0f);
                    if (transitionProgress >= 1.0f) {
                        advanceLayers();
                        transitionProgress = 0.0f;
                    }
                }
            } else {
                transitionProgress = 0.0f;
            }
            boolean isEvenFrame = this.frameCount % 2 == 0L;
            // Animations step before drawing, so drawFrame sees this frame's phase and ticker
            // positions.
            updateTransition(frameTime);
            // Finds the first surface of type 0 and takes its size as the program resolution; a
            // surface reporting width 0 leaves the previous size in place.
            Iterator it2 = this.surfaces.values().iterator();
            Object found;
            do {
                if (!it2.hasNext()) {
                    found = null;
                    break;
                }
                found = it2.next();
            } while (((EglWindowSurface) found).type != 0);
            EglWindowSurface mainEntry = (EglWindowSurface) found;
            if (mainEntry != null) {
                EGLSurface mainSurface = mainEntry.surface;
                if (mainSurface != null) {
                    int[] size = eglCore.querySurfaceSize(mainSurface);
                    int width = size[0];
                    if (width > 0) {
                        this.screenWidth = width;
                        this.screenHeight = size[1];
                    }
                }
            }
            // Scene compositions must be rendered into their targets before drawFrame samples
            // them.
            drawLayers(shaderProgram, isEvenFrame);
            RenderTarget rt = this.mainTarget;
            // A size change releases the old program target before allocating one at the new
            // resolution.
            if (rt == null || rt.width != this.screenWidth || rt.height != this.screenHeight) {
                if (rt != null) {
                    rt.release();
                }
                rt = new RenderTarget(this.screenWidth, this.screenHeight);
                this.mainTarget = rt;
            }
            rt.bind();
            int w2 = rt.width;
            int h = rt.height;
            GLES20.glEnable(3089);
            GLES20.glScissor(0, 0, w2, h);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(16384);
            GLES20.glDisable(3089);
            // The program target is cleared to black first, so the dip transition and letterboxed
            // sources show black.
            drawFrame(shaderProgram, new int[]{rt.width, rt.height}, transitionProgress);
            // Offscreen passes leave another framebuffer bound; this returns to the framebuffer
            // named by nextId before output surfaces are drawn.
            GLES20.glBindFramebuffer(36160, RenderTarget.nextId);
            TextureRenderer ovr = this.overlayRenderer;
            if (ovr == null) {
                ovr = new TextureRenderer(2);
                this.overlayRenderer = ovr;
            }
            List activeOutputs = this.outputFilter;
            // Keys of surfaces whose makeCurrent or swap fails; they are removed only after the
            // loop, so the surfaces map is never changed while it is being iterated.
            ArrayList list = new ArrayList<>();
            surfaceLoop:
            for (Map.Entry entry : (Set<Map.Entry>) this.surfaces.entrySet()) {
                String key = (String) entry.getKey();
                EglWindowSurface entryValue = (EglWindowSurface) entry.getValue();
                EGLSurface eGLSurface = entryValue.surface;
                if (eGLSurface == null) {
                    continue;
                }
                // Per-layer previews run at a reduced rate
                if (entryValue.type == 3) {
                    long frame = this.frameCount;
                    int divisor;
                    // Every third frame normally, or every sixth when the filter list contains the
                    // exact entry "vs_"; at 30 fps these are 10 and 5 updates per second.
                    if (activeOutputs != null && activeOutputs.contains("vs_")) {
                        divisor = 6;
                    } else {
                        divisor = 3;
                    }
                    if (frame % divisor != 0L) {
                        continue;
                    }
                }
                // On frames that are not multiples of six, a preview of a scene that is not
                // program, preview or split is skipped, matching the scene thumbnails that
                // drawLayers refreshes only every sixth frame.
                if (entryValue.type == 3 && this.frameCount % 6 != 0L) {
                    Iterator layerIt = this.layers.iterator();
                    Object candidate;
                    do {
                        if (!layerIt.hasNext()) {
                            candidate = null;
                            break;
                        }
                        candidate = layerIt.next();
                    } while (((SurfaceSource2) candidate).textureId != entryValue.sourceId);
                    SceneConfig scene;
                    if (candidate instanceof SceneConfig) {
                        scene = (SceneConfig) candidate;
                    } else {
                        scene = null;
                    }
                    if (scene != null && scene != this.currentLayer && scene != this.previewLayer && scene != this.splitLayer) {
                        continue;
                    }
                }
                // The main output and the "vertical", "wmon" and "pick" keys are exempt from the
                // filter; every other key must start with some listed prefix.
                if (activeOutputs != null && entryValue.type != 0 && !Objects.equals(key, "vertical") && !StringsKt.startsWith(key, "wmon", false)
                        && !StringsKt.startsWith(key, "pick", false)) {
                    if (activeOutputs.isEmpty()) {
                        continue;
                    }
                    Iterator prefixIt = activeOutputs.iterator();
                    do {
                        if (!prefixIt.hasNext()) {
                            continue surfaceLoop;
                        }
                    } while (!StringsKt.startsWith(key, (String) prefixIt.next(), false));
                }
                if (!eglCore.makeCurrent(eGLSurface)) {
                    list.add(key);
                } else {
                    // Secondary outputs use swap interval 0, so their buffer swaps do not wait for
                    // vertical sync and hold up the main output.
                    if (entryValue.type != 0) {
                        EGL14.eglSwapInterval(eglCore.display, 0);
                    }
                    int[] size2 = eglCore.querySurfaceSize(eGLSurface);
                    GLES20.glViewport(0, 0, size2[0], size2[1]);
                    int w3 = size2[0];
                    int h2 = size2[1];
                    GLES20.glEnable(3089);
                    GLES20.glScissor(0, 0, w3, h2);
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                    GLES20.glClear(16384);
                    GLES20.glDisable(3089);
                    // Types 0 and 1 copy the program texture, type 2 shows the incoming source
                    // during a transition and the preview otherwise, type 3 shows the source whose
                    // textureId equals the surface's sourceId, type 4 the 9:16 layout and type 5
                    // the multiview; any other type is left cleared to black.
                    int type = entryValue.type;
                    if (type != 0 && type != 1) {
                        if (type != 2) {
                            if (type == 3) {
                                Iterator layerIt = this.layers.iterator();
                                Object candidate;
                                do {
                                    if (!layerIt.hasNext()) {
                                        candidate = null;
                                        break;
                                    }
                                    candidate = layerIt.next();
                                } while (((SurfaceSource2) candidate).textureId != entryValue.sourceId);
                                drawLayerInRect(shaderProgram, (SurfaceSource2) candidate, size2, false);
                            } else if (type != 4) {
                                if (type == 5) {
                                    drawGridLayout(shaderProgram, ovr, size2, rt);
                                }
                            } else {
                                drawLayoutMode(shaderProgram, size2, rt);
                            }
                        } else {
                            drawLayerInRect(shaderProgram, this.transitioning ? this.incomingLayer : this.previewLayer, size2, false);
                        }
                    } else {
                        ovr.draw(1.0f, rt.texture);
                    }
                    int type2 = entryValue.type;
                    // Only the main output, the "vertical" type-4 output and "wmon" outputs are
                    // stamped with this frame's timestamp before swapping.
                    if (type2 == 0 || type2 == 4 && Objects.equals(key, "vertical") || StringsKt.startsWith(key, "wmon", false)) {
                        EGLExt.eglPresentationTimeANDROID(eglCore.display, eGLSurface, frameTime);
                    }
                    if (!EGL14.eglSwapBuffers(eglCore.display, eGLSurface)) {
                        list.add(key);
                    }
                }
            }
            Iterator it3 = list.iterator();
            while (it3.hasNext()) {
                String key2 = (String) it3.next();
                EglWindowSurface removed = (EglWindowSurface) this.surfaces.remove(key2);
                if (removed != null) {
                    EGLSurface removedSurface = removed.surface;
                    if (removedSurface != null) {
                        try {
                            eglCore.releaseSurface(removedSurface);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            // Exponential moving average with weight 0.1: a 20 ms frame after a 10 ms average
            // gives 11 ms.
            this.frameMillis = (System.nanoTime() - frameTime) / 1E06f * 0.1f + this.frameMillis * 0.9f;
        } catch (Exception e) {
            this.lastError = TextHelpers.concatStrings("Render: ", e.getMessage());
            Log.e("FenviRia", "render", e);
        }
        this.frameCount += 1L;
        // The schedule advances by one interval per frame; if it has fallen more than one interval
        // behind, it restarts from now instead of rendering a burst of catch-up frames. The
        // initial value 0 always triggers this restart on the first frame.
        long frameInterval = 1000000000L / this.targetFps;
        if ((this.nextFrameTime += frameInterval) < System.nanoTime() - frameInterval) {
            this.nextFrameTime = System.nanoTime();
        }
        // A negative delay is clamped to 0, so a late frame is posted to run immediately.
        long delayMs = kotlin.ranges.RangesKt.coerceAtLeast((this.nextFrameTime - System.nanoTime()) / 1000000L, 0L);
        this.handler.postAtTime(new GlWorker(this, 1), SystemClock.uptimeMillis() + delayMs);
    }

    /**
     * Steps the lower-third card state machine and the ticker by the time since the previous
     * frame, creating, reusing and deleting their textures on the render thread; dt is clamped to
     * 0..0.2 s, so a stall never jumps an animation past more than 0.2 s.
     */
    public final void updateTransition(long frameTime) {
        long previous = this.lastFrameTime;
        float dt;
        if (previous == 0L) {
            dt = 0.0f;
        } else {
            dt = kotlin.ranges.RangesKt.coerceIn((frameTime - previous) / 1E09f, 0.0f, 0.2f);
        }
        this.lastFrameTime = frameTime;
        TextureRenderer tr = this.texRenderer;
        if (tr == null) {
            tr = new TextureRenderer(3);
            this.texRenderer = tr;
        }
        if (this.templateChanged) {
            CardData spec = this.pendingTemplate;
            TransitionState old = this.currentTransition;
            // With no card on screen, a new card starts animating in from phase 1; a null template
            // just clears the flag.
            if (old == null) {
                this.templateChanged = false;
                if (spec != null) {
                    this.currentTransition = createTransitionState(tr, spec);
                    this.transitionPhase = 1;
                    this.phaseTime = 0.0f;
                    this.phaseProgress = 0.0f;
                }
            } else if (spec != null && spec.cacheKey.length() > 0 && Objects.equals(spec.cacheKey, old.spec.cacheKey) && spec.title.equals(old.spec.title) && this.transitionPhase != 3) {
                this.templateChanged = false;
                releaseTransition();
                CardData oldSpec = old.spec;
                // With unchanged height and bounds and a title other than "classic", the new state
                // shares all textures of the old one except a new icon, uploaded from iconImage
                // or, failing that, the main image; previousReused records that only that old icon
                // must be freed later.
                if (spec.height == oldSpec.height && spec.bounds.equals(oldSpec.bounds) && !spec.title.equals("classic")) {
                    Bitmap iconBmp = spec.iconImage;
                    int newIconTexture = TextureRenderer.uploadTexture(iconBmp == null ? spec.image : iconBmp, 0);
                    this.previousTransition = old;
                    this.previousReused = true;
                    this.currentTransition = new TransitionState(spec, old.imageTexture, old.thumbTexture, newIconTexture, old.flagTexture, old.overlayTexture);
                } else {
                    this.previousTransition = old;
                    this.previousReused = false;
                    this.currentTransition = createTransitionState(tr, spec);
                }
                this.transitionPhase = 4;
                this.phaseTime = 0.0f;
                this.phaseProgress = 1.0f;
            } else if (this.transitionPhase != 3) {
                releaseTransition();
                this.transitionPhase = 3;
                this.phaseTime = 0.0f;
            }
        }
        TransitionState active = this.currentTransition;
        if (active != null) {
            float time = this.phaseTime + dt;
            this.phaseTime = time;
            int phase = this.transitionPhase;
            if (phase != 1) {
                if (phase != 3) {
                    // After crossMorphDuration, 0.35 s by default, the previous card's textures
                    // are freed and the card holds in phase 2.
                    if (phase == 4 && time >= this.crossMorphDuration) {
                        releaseTransition();
                        this.transitionPhase = 2;
                    }
                } else if ((this.phaseProgress = kotlin.ranges.RangesKt.coerceAtLeast(this.phaseProgress - dt / (Objects.equals(transitionNameFor(active.spec), "fade") ? 0.15f : 0.45f * this.speedCensorConst), 0.0f)) <= 0.0f) {
                    int[] textures = {active.imageTexture, active.thumbTexture, active.iconTexture, active.flagTexture, active.overlayTexture};
                    for (int t : textures) {
                        if (t != 0) {
                            GLES20.glDeleteTextures(1, new int[]{t}, 0);
                        }
                    }
                    this.currentTransition = null;
                    this.transitionPhase = 0;
                }
            } else {
                // Phase 1 holds progress at 1 after the in-animation and stays in the phase for
                // another 0.75 × speedCensorConst seconds on visible non-fade cards, the time
                // drawFrame uses for the shine sweep; for example, 1.75 s in total at speed 1.
                float p = time / transitionDuration(active.spec);
                this.phaseProgress = p > 1.0f ? 1.0f : p;
                CardData spec = active.spec;
                if (this.phaseTime >= transitionDuration(spec) + (spec.visible && !Objects.equals(transitionNameFor(spec), "fade") ? this.speedCensorConst * 0.75f : 0.0f)) {
                    this.transitionPhase = 2;
                    this.phaseProgress = 1.0f;
                }
            }
        }
        // A pending ticker swap first fades a visible old ticker out over 0.3 s when the new
        // content is empty; ready content swaps at once and keeps the current position.
        if (this.captionPending) {
            if (!((Collection) this.scrollItems).isEmpty() && this.captionScroll > 0.0f && !this.captionReady) {
                this.captionScroll = kotlin.ranges.RangesKt.coerceAtLeast(this.captionScroll - dt / 0.3f, 0.0f);
            }
            if (this.captionReady || this.captionScroll <= 0.0f || ((List) this.scrollItems).isEmpty()) {
                this.captionPending = false;
                // Records whether a ticker was already showing, so that replacement content keeps
                // its scroll position and visibility while new content starts from offset 0, faded
                // out.
                boolean hadContent = !((Collection) this.scrollItems).isEmpty() && this.captionReady;
                Iterator it = ((Iterable) this.scrollItems).iterator();
                while (it.hasNext()) {
                    GLES20.glDeleteTextures(1, new int[]{((TextureItem) it.next()).texture}, 0);
                }
                this.scrollItems = EmptyList.INSTANCE;
                int logo = this.logoTexture;
                if (logo != 0) {
                    GLES20.glDeleteTextures(1, new int[]{logo}, 0);
                    this.logoTexture = 0;
                }
                Triple sv = this.captionSet2;
                if (sv != null && this.captionReady) {
                    Iterable bitmaps = (Iterable) sv.getFirst();
                    ArrayList items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(bitmaps, 10));
                    for (Bitmap bmp : (Iterable<Bitmap>) bitmaps) {
                        items.add(new TextureItem(TextureRenderer.uploadTexture(bmp, 0), bmp.getWidth()));
                    }
                    this.scrollItems = items;
                    // The existing background id is passed back so uploadTexture can reuse it for
                    // the new ticker.
                    this.backgroundTexture = TextureRenderer.uploadTexture((Bitmap) sv.getSecond(), this.backgroundTexture);
                    Bitmap logoBitmap = (Bitmap) sv.getThird();
                    if (logoBitmap != null) {
                        this.logoTexture = TextureRenderer.uploadTexture(logoBitmap, 0);
                        this.logoWidth = logoBitmap.getWidth();
                    }
                    if (!hadContent) {
                        this.scrollOffset = 0.0f;
                        this.captionScroll = 0.0f;
                    }
                } else {
                    int bg = this.backgroundTexture;
                    if (bg != 0) {
                        GLES20.glDeleteTextures(1, new int[]{bg}, 0);
                    }
                    this.backgroundTexture = 0;
                    this.captionScroll = 0.0f;
                }
            }
        }
        if (!((Collection) this.scrollItems).isEmpty()) {
            if (this.captionReady) {
                float scroll = this.captionScroll;
                if (scroll < 1.0f) {
                    // Visible content fades in to full alpha over 0.3 s.
                    float next = dt / 0.3f + scroll;
                    this.captionScroll = !(next > 1.0f) ? next : 1.0f;
                }
            }
            // Ticker items are laid out in 1920-wide reference pixels. Once the offset passes one
            // period (item widths plus the gap) beyond 1920, it drops back by exactly one period,
            // which shifts the repeated runs seamlessly; items of 1000 and 600 give a period of
            // 1840 and wrap at 3760.
            this.scrollOffset = this.scrollSpeed * dt + this.scrollOffset;
            Iterator it2 = ((Iterable) this.scrollItems).iterator();
            int totalWidth = 0;
            while (it2.hasNext()) {
                totalWidth += ((TextureItem) it2.next()).width;
            }
            int period = totalWidth + this.gapPx;
            float offset = this.scrollOffset;
            if (offset > period + 1920) {
                this.scrollOffset = offset - period;
            }
        }
    }

    /**
     * Converts the 9:16 pan position into drawLayer's -1..1 pan. ratio compares the target aspect
     * with the source aspect, and only sources relatively wider than the target (ratio below
     * 0.999) get a pan. A 1920x1080 source in 1080x1920 gives ratio 0.316, so position 0.6 becomes
     * 0.2 / 0.684 = 0.29; otherwise dragOffset is used.
     */
    public final float computeDragOffset(SurfaceSource2 s, int w, int h) {
        float position = this.bgPosition;
        if (!(position < 0.0f) && s != null && s.ready) {
            boolean swapWH = s.rotation == 90 || s.rotation == 270;
            int layerW = swapWH ? s.getHeight2() : s.getWidth2();
            int layerH = swapWH ? s.getWidth2() : s.getHeight2();
            float ratio = (float) w / (h < 1 ? 1 : h) / ((float) layerW / (layerH >= 1 ? layerH : 1));
            return !(ratio >= 0.999f) ? kotlin.ranges.RangesKt.coerceIn((position - 0.5f) * 2.0f / (1.0f - ratio), -1.0f, 1.0f) : 0.0f;
        }
        return this.dragOffset;
    }

    /**
     * Queued on the render thread, like the other source changes.
     */
    public final void addSource(SurfaceSource2 s) {
        this.handler.post(new SurfaceTask(this, s, 2));
    }

    /**
     * Card animation style name: the card's subtitle, unless custom transitions are disabled, in
     * which case it is always "fade".
     */
    public final String transitionNameFor(CardData template) {
        return allowCustomTransition && !Objects.equals(template.subtitle, "fade") ? template.subtitle : "fade";
    }

    /**
     * Queued so the new rate applies from the next scheduled frame.
     */
    public final void setTargetFps(int fps) {
        this.handler.post(new CameraTask(this, fps, 3));
    }

    /**
     * Draws one source letterboxed and centred in a full surface of the given size, never cropped,
     * then restores the full viewport. flip is passed to the external-texture draw as its mirror
     * argument.
     */
    public final void drawLayerInRect(VideoQuadRenderer shader, SurfaceSource2 layer, int[] size, boolean flip) {
        if (layer != null && layer.ready) {
            boolean swapWH = layer.rotation == 90 || layer.rotation == 270;
            int layerWidth;
            if (swapWH) {
                layerWidth = layer.getHeight2();
            } else {
                layerWidth = layer.getWidth2();
            }
            float layerW2 = layerWidth < 1 ? 1 : layerWidth;
            int layerHeight;
            if (swapWH) {
                layerHeight = layer.getWidth2();
            } else {
                layerHeight = layer.getHeight2();
            }
            float layerH2 = layerHeight < 1 ? 1 : layerHeight;
            int screenW2 = size[0];
            int screenH2 = size[1];
            int vpHeight = (int) (screenW2 * layerH2 / layerW2);
            int vpWidth;
            if (vpHeight > screenH2) {
                vpWidth = (int) (screenH2 * layerW2 / layerH2);
                vpHeight = screenH2;
            } else {
                vpWidth = screenW2;
            }
            GLES20.glViewport((screenW2 - vpWidth) / 2, (screenH2 - vpHeight) / 2, vpWidth, vpHeight);
            if (layer instanceof SceneConfig) {
                drawMediaFrame((SceneConfig) layer, 1.0f);
            } else if (layer instanceof SurfaceSource) {
                drawImageFrame((SurfaceSource) layer, 1.0f);
            } else {
                shader.drawTexture(layer.frameCount, layer.rotation == 0 && !layer.flipped ? layer.transformMatrix : buildTransform(layer.transformMatrix, layer.rotation, layer.flipped), 1.0f, flip);
            }
            GLES20.glViewport(0, 0, screenW2, screenH2);
        }
    }

    /**
     * Draws a texture centred horizontally at width targetW with its bitmap aspect kept;
     * bottomOffset is measured down from the top edge, since GL y grows upward. A 1000x200 bitmap
     * at width 1015 is 203 px tall.
     */
    public final void drawOverlayTexture(int tex, int bmpW, int bmpH, int screenW, int screenH, int targetW, int bottomOffset) {
        int targetH = (int) ((float) targetW * bmpH / (bmpW < 1 ? 1 : bmpW));
        GLES20.glViewport((screenW - targetW) / 2, screenH - bottomOffset - targetH, targetW, targetH);
        TextureRenderer tr = this.texRenderer;
        if (tr != null) {
            tr.draw(1.0f, tex);
        }
    }

    /**
     * Shrinks the program through a 240x136 target, then a 48x27 target, and stretches that small
     * copy across a 16:9 area centred on the output at 0.6 alpha; drawing at low resolution and
     * scaling back up gives the soft background. The last pass goes to the framebuffer named by
     * nextId.
     */
    public final void drawBlurBackground(TextureRenderer shader, RenderTarget rt, int viewW, int h) {
        RenderTarget a = this.blurSmall;
        if (a == null) {
            a = new RenderTarget(240, 136);
            this.blurSmall = a;
        }
        RenderTarget b = this.blurTiny;
        if (b == null) {
            b = new RenderTarget(48, 27);
            this.blurTiny = b;
        }
        a.bind();
        int w = a.width;
        int h2 = a.height;
        GLES20.glEnable(3089);
        GLES20.glScissor(0, 0, w, h2);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(16384);
        GLES20.glDisable(3089);
        GLES20.glViewport(0, 0, a.width, a.height);
        shader.draw(1.0f, rt.texture);
        b.bind();
        int w2 = b.width;
        int h3 = b.height;
        GLES20.glEnable(3089);
        GLES20.glScissor(0, 0, w2, h3);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(16384);
        GLES20.glDisable(3089);
        GLES20.glViewport(0, 0, b.width, b.height);
        shader.draw(1.0f, a.texture);
        GLES20.glBindFramebuffer(36160, RenderTarget.nextId);
        GLES20.glEnable(3089);
        GLES20.glScissor(0, 0, viewW, h);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(16384);
        GLES20.glDisable(3089);
        int videoW = h * 16 / 9;
        GLES20.glViewport((viewW - videoW) / 2, 0, videoW, h);
        shader.draw(0.6f, b.texture);
    }

    public final void drawMediaFrame(SceneConfig s, float alpha) {
        RenderTarget rt;
        // For two frames after drawLayers last rendered it on air, the full-size target is used;
        // otherwise the 384x216 thumbnail, then the full target, and nothing if the scene has
        // neither yet.
        if (this.frameCount - s.lastSwitchTime <= 2L) {
            rt = s.frameQueue;
        } else {
            rt = null;
        }
        if (rt == null) {
            rt = s.frameSink;
            if (rt == null) {
                rt = s.frameQueue;
                if (rt == null) {
                    return;
                }
            }
        }
        TextureRenderer layerShader = this.overlayRenderer;
        if (layerShader == null) {
            layerShader = new TextureRenderer(2);
            this.overlayRenderer = layerShader;
        }
        layerShader.draw(alpha, rt.texture);
    }

    /**
     * Draws an image source. While pending is non-zero, pending is drawn at full alpha and
     * frameCount fades in over it with a cubic ease: after 0.2 s, blend 0.5 gives alpha 0.5. After
     * 0.4 s the pending texture is deleted and only frameCount is drawn.
     */
    public final void drawImageFrame(SurfaceSource ss, float alpha) {
        TextureRenderer tr = this.texRenderer;
        if (tr == null) {
            return;
        }
        if (ss.pending != 0) {
            // Cross-fade from the previous image over 0.4 s
            float blend = (System.nanoTime() - ss.lastFrameTime) / 1E09f / 0.4f;
            if (!(blend >= 1.0f)) {
                tr.draw(alpha, ss.pending);
                int texture = ss.frameCount;
                if (texture != 0) {
                    tr.draw((3 - 2 * blend) * (alpha * blend * blend), texture);
                }
                return;
            }
            GLES20.glDeleteTextures(1, new int[]{ss.pending}, 0);
            ss.pending = 0;
        }
        int texture = ss.frameCount;
        if (texture != 0) {
            tr.draw(alpha, texture);
        }
    }

    /**
     * Draws one card at animation progress 0..1, composing the image, thumb, outline, title and
     * optional end-cap textures per style with eased windows of that progress. alpha scales the
     * whole card, titleAlpha ≥ 0 overrides the title opacity, and shine in 0..1 adds a highlight
     * sweep while -1 disables it.
     */
    public final void drawTransition(TransitionCanvas room, TransitionState active, float progress, float shine, float alpha, float titleAlpha) {
        CardData state = active.spec;
        RectF bounds = state.bounds;
        String type2 = transitionNameFor(state);
        Bitmap overlay = state.overlayImage;
        int barHeight = state.height;

        switch (type2) {
            case "scroll": {
                // The bar opens from its centre outward over the first 75 % of progress; the title
                // fades in from 60 % and the outline from 65 to 95 %.
                float scrollProg = easeProgress(this, progress, 0.0f, 0.75f);
                float halfWidth = bounds.width() / 2.0f * scrollProg;
                room.clipRect(bounds.centerX() - halfWidth, 0.0f, bounds.centerX() + halfWidth, barHeight);
                TransitionCanvas.drawTextureLayer(room, active.imageTexture, alpha, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 124);
                TransitionCanvas.drawTextureLayer(room, active.thumbTexture, alpha, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 124);
                drawTitleFade(room, active, titleAlpha, alpha, easeProgress(this, progress, 0.6f, 1.0f), 0.0f, 0.0f, 96);
                TransitionCanvas.resetClip();
                drawTransitionOutline(state, room, active, alpha, easeProgress(this, progress, 0.65f, 0.95f), 0.0f, 0.0f, 0.0f, 224);
                if (overlay != null) {
                    float overlayWidth = overlay.getWidth();
                    float overlayHeight = overlay.getHeight();
                    float top = bounds.centerY() - overlayHeight / 2.0f;
                    // The end caps ride on the two moving clip edges and fade in during the first
                    // 8 % of progress.
                    for (Number number : (List<Number>) (List) ArraysKt.asList(new Float[]{bounds.centerX() - halfWidth,
                            bounds.centerX() + halfWidth})) {
                        float xPos = number.floatValue();
                        float half = overlayWidth / 2.0f;
                        float itemOpacity = easeProgress(this, progress, 0.0f, 0.08f) * alpha;
                        room.drawTextureQuad(active.overlayTexture, xPos - half, top, xPos + half, top + overlayHeight, itemOpacity, 0.0f, 0.0f);
                    }
                }
                break;
            }
            case "drop": {
                // Back-style overshoot: with t = eased − 1 the curve 1 + 2.70158t³ + 1.70158t² is
                // 0 at the start and 1 at the end, so the card starts 0.9 bar heights up, passes
                // slightly beyond its rest position and settles at offset 0.
                float t = easeProgress(this, progress, 0.0f, 0.8f) - 1.0f;
                float dropY = bounds.height() * -(1.0f - (t * 1.70158f * t + (2.70158f * t * t * t + 1.0f)))
                        * 0.9f;
                float fadeIn = easeProgress(this, progress, 0.0f, 0.25f);
                float itemAlpha = fadeIn * alpha;
                TransitionCanvas.drawTextureLayer(room, active.imageTexture, itemAlpha, 0.0f, dropY, 0.0f, 0.0f, 0.0f, 116);
                TransitionCanvas.drawTextureLayer(room, active.thumbTexture, itemAlpha, 0.0f, dropY, 0.0f, 0.0f, 0.0f, 116);
                drawTransitionOutline(state, room, active, alpha, fadeIn, 0.0f, dropY, 0.0f, 160);
                drawTitleFade(room, active, titleAlpha, alpha, easeProgress(this, progress, 0.55f, 1.0f), 0.0f, dropY, 32);
                break;
            }
            case "glow": {
                // The card zooms about its centre from 0.94 to 1.0 over the first 70 % while
                // fading in; the outline grows from 0.85 to 1.0.
                float zoom = easeProgress(this, progress, 0.0f, 0.7f) * 0.06f + 0.94f;
                float glowAlpha = easeProgress(this, progress, 0.0f, 0.6f) * alpha;
                float centerX = bounds.centerX();
                float centerY = bounds.centerY();
                TransitionCanvas.drawTextureLayer(room, active.imageTexture, glowAlpha, 0.0f, 0.0f, zoom, centerX, centerY, 12);
                float nx = bounds.centerX();
                float ny = bounds.centerY();
                TransitionCanvas.drawTextureLayer(room, active.thumbTexture, glowAlpha, 0.0f, 0.0f, zoom, nx, ny, 12);
                drawTransitionOutline(state, room, active, alpha, easeProgress(this, progress, 0.2f, 0.8f), 0.0f, 0.0f, easeProgress(this, progress, 0.2f, 0.8f) * 0.15f + 0.85f, 96);
                drawTitleFade(room, active, titleAlpha, alpha, easeProgress(this, progress, 0.45f, 1.0f), 0.0f, 0.0f, 96);
                break;
            }
            case "rise": {
                float bottom = bounds.bottom;
                float reveal = easeProgress(this, progress, 0.0f, 0.7f);
                float height = bounds.height();
                // The clip's top edge moves up from the bottom of the bounds until the whole bar
                // is uncovered at 70 % progress; the width is the 1920 reference width.
                room.clipRect(0.0f, bottom - (bounds.top + 4.0f + height) * reveal, 1920.0f, barHeight);
                TransitionCanvas.drawTextureLayer(room, active.imageTexture, alpha, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 124);
                TransitionCanvas.drawTextureLayer(room, active.thumbTexture, alpha, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 124);
                drawTransitionOutline(state, room, active, alpha, 1.0f, 0.0f, 0.0f, 0.0f, 224);
                TransitionCanvas.resetClip();
                drawTitleFade(room, active, titleAlpha, alpha, easeProgress(this, progress, 0.5f, 1.0f), 0.0f, 0.0f, 96);
                break;
            }
            case "wipe":
            case "glory":
            case "notes": {
                String style = state.subtitle;
                Pair range;
                // The raw subtitle picks the variant here; the switch only reaches this case when
                // transitionNameFor returned that same subtitle. "glory" reveals between 15 and 70
                // % of progress, the others between 0 and 60 %.
                if (style.equals("glory")) {
                    Float start = 0.15f;
                    Float end = 0.7f;
                    range = new Pair(start, end);
                } else {
                    Float start = 0.0f;
                    Float end = 0.6f;
                    range = new Pair(start, end);
                }
                float from = ((Number) range.getFirst()).floatValue();
                float to = ((Number) range.getSecond()).floatValue();
                float left = bounds.left - 60.0f;
                float reveal = easeProgress(this, progress, from, to);
                // The reveal edge runs from 60 reference pixels left of the bounds to 80 past
                // their right edge.
                float right = (bounds.width() + 140.0f) * reveal + left;
                float clipBottom = barHeight;
                room.clipRect(0.0f, 0.0f, right, clipBottom);
                TransitionCanvas.drawTextureLayer(room, active.imageTexture, alpha, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 124);
                TransitionCanvas.drawTextureLayer(room, active.thumbTexture, alpha, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 124);
                TransitionCanvas.resetClip();
                if (style.equals("glory")) {
                    // "glory" shrinks its outline from 1.45 to 1.0 during the first 35 %, while
                    // "notes" drops its outline in on the same back-style overshoot as "drop",
                    // scaled to 0.8 bar heights.
                    drawTransitionOutline(state, room, active, alpha, easeProgress(this, progress, 0.0f, 0.25f), 0.0f, 0.0f, 1.45f - easeProgress(this, progress, 0.0f, 0.35f) * 0.45f, 96);
                } else if (style.equals("notes")) {
                    float fadeIn = easeProgress(this, progress, 0.25f, 0.55f);
                    float t = easeProgress(this, progress, 0.25f, 0.85f) - 1.0f;
                    drawTransitionOutline(state, room, active, alpha, fadeIn, 0.0f,
                            0.8f * (bounds.height() * -(1.0f - (1.70158f * t * t + (2.70158f * t * t * t + 1.0f)))),
                            0.0f, 160);
                } else {
                    room.clipRect(0.0f, 0.0f, right, clipBottom);
                    drawTransitionOutline(state, room, active, alpha, 1.0f, 0.0f, 0.0f, 0.0f, 224);
                    TransitionCanvas.resetClip();
                }
                drawTitleFade(room, active, titleAlpha, alpha, easeProgress(this, progress, 0.5f, 1.0f), 0.0f, 0.0f, 96);
                break;
            }
            case "slide": {
                // The card slides in from 22 % of the 1920 reference width, about 422 px, to the
                // left and settles at 70 % progress.
                float slideX = -(1.0f - easeProgress(this, progress, 0.0f, 0.7f)) * 1920 * 0.22f;
                float fadeIn = easeProgress(this, progress, 0.0f, 0.45f);
                float itemAlpha = fadeIn * alpha;
                TransitionCanvas.drawTextureLayer(room, active.imageTexture, itemAlpha, slideX, 0.0f, 0.0f, 0.0f, 0.0f, 120);
                TransitionCanvas.drawTextureLayer(room, active.thumbTexture, itemAlpha, slideX, 0.0f, 0.0f, 0.0f, 0.0f, 120);
                drawTransitionOutline(state, room, active, alpha, fadeIn, slideX, 0.0f, 0.0f, 192);
                drawTitleFade(room, active, titleAlpha, alpha, easeProgress(this, progress, 0.4f, 1.0f), slideX, 0.0f, 64);
                break;
            }
            case "connect": {
                // The thumb opens from the centre during the first half, with 40 px beyond each
                // half-width, while the full image fades in between 35 and 75 %.
                float pushX = easeProgress(this, progress, 0.0f, 0.5f);
                float revLimit = (bounds.width() / 2.0f + 40.0f) * pushX;
                float initialFade = easeProgress(this, progress, 0.35f, 0.75f) * alpha;
                TransitionCanvas.drawTextureLayer(room, active.imageTexture, initialFade, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 124);
                room.clipRect(bounds.centerX() - revLimit, 0.0f, bounds.centerX() + revLimit, barHeight);
                TransitionCanvas.drawTextureLayer(room, active.thumbTexture, alpha, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 124);
                TransitionCanvas.resetClip();
                drawTransitionOutline(state, room, active, alpha, easeProgress(this, progress, 0.45f, 0.8f), 0.0f, 0.0f, easeProgress(this, progress, 0.45f, 0.8f) * 0.3f + 0.7f, 96);
                drawTitleFade(room, active, titleAlpha, alpha, easeProgress(this, progress, 0.6f, 1.0f), 0.0f, 0.0f, 96);
                break;
            }
            default: {
                // Unnamed styles, including "fade", fade every element together on one eased curve
                // and place the end caps at the left and right bounds.
                float eased = smoothStep(progress);
                float fade = eased * alpha;
                TransitionCanvas.drawTextureLayer(room, active.imageTexture, fade, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 124);
                TransitionCanvas.drawTextureLayer(room, active.thumbTexture, fade, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 124);
                drawTransitionOutline(state, room, active, alpha, eased, 0.0f, 0.0f, 0.0f, 224);
                drawTitleFade(room, active, titleAlpha, alpha, eased, 0.0f, 0.0f, 96);
                if (overlay != null) {
                    float msgWidth = overlay.getWidth();
                    float msgHeight = overlay.getHeight();
                    float top = bounds.centerY() - msgHeight / 2.0f;
                    for (Number number : (List<Number>) (List) ArraysKt.asList(new Float[]{bounds.left, bounds.right})) {
                        float xPos = number.floatValue();
                        float half = msgWidth / 2.0f;
                        room.drawTextureQuad(active.overlayTexture, xPos - half, top, xPos + half, top + msgHeight, fade, 0.0f, 0.0f);
                    }
                }
                break;
            }
        }

        // Highlight sweep across the bar
        if (0.0f <= shine && shine <= 1.0f) {
            int flagTexture = this.highlightTexture;
            if (flagTexture == 0) {
                // A 128x64 parallelogram with a transparent–cream–transparent horizontal gradient,
                // built once and cached in highlightTexture.
                Bitmap bmp = Bitmap.createBitmap(128, 64, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);

                Paint flagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                flagPaint.setShader(new LinearGradient(0.0f, 0.0f, 128.0f, 0.0f, new int[]{0, Color.argb(200, 255, 246, 210), 0}, null, Shader.TileMode.CLAMP));

                Path path = new Path();
                path.moveTo(40.0f, 0.0f);
                path.lineTo(128.0f, 0.0f);
                path.lineTo(88.0f, 64.0f);
                path.lineTo(0.0f, 64.0f);
                path.close();
                canvas.drawPath(path, flagPaint);

                flagTexture = TextureRenderer.uploadTexture(bmp, 0);
                this.highlightTexture = flagTexture;
            }
            if (flagTexture != 0) {
                // The band is 1.4 bar heights wide and moves from fully left of the bounds to
                // fully right, clipped to them. Its opacity falls from 0.55 × alpha to 0.385 ×
                // alpha as the sweep ends.
                float flagWidth = bounds.height() * 1.4f;
                float px = bounds.left - flagWidth;
                float sa = smoothStep(shine);
                float sx = (bounds.width() + flagWidth) * sa + px;

                room.clipRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
                room.drawTextureQuad(this.highlightTexture, sx, bounds.top, sx + flagWidth, bounds.bottom, (1.0f - shine * 0.3f) * (0.55f * alpha), 0.0f, 0.0f);
                TransitionCanvas.resetClip();
            }
        }
    }

    /**
     * Draws the multiview: the program target in the main rect with a red frame, the preview or
     * incoming source with a green frame, an optional portrait tile with an amber frame, and up to
     * four slot tiles framed red, green or slate by their on-air role. All sources are fitted
     * whole, since flags 240 turn off mirroring, cropping, pan and clip.
     */
    public final void drawGridLayout(VideoQuadRenderer shaderProgram, TextureRenderer renderer, int[] size, RenderTarget rt) {
        int w = size[0];
        int h = size[1];
        List idx = CollectionsKt.take((List) this.templateList, 4);
        List subLayouts = LayoutCalculator.MODES;
        GridLayout2 layout = LayoutCalculator.layoutRects(w, h, idx.size(), this.portrait);
        RenderTarget bg;

        if (this.portrait) {
            RenderTarget pt = this.portraitTarget;
            if (pt == null) {
                pt = new RenderTarget(360, 640);
                this.portraitTarget = pt;
            }

            pt.bind();
            int ptw = pt.width;
            int pth = pt.height;
            GLES20.glEnable(3089);
            GLES20.glScissor(0, 0, ptw, pth);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(16384);
            GLES20.glDisable(3089);

            // Pointing nextId at the portrait target makes drawLayoutMode's own framebuffer
            // rebinding return to that target instead of the screen; the finally block restores 0
            // even if drawing throws.
            RenderTarget.nextId = pt.framebuffer;

            try {
                drawLayoutMode(shaderProgram, new int[]{pt.width, pt.height}, rt);
            } finally {
                RenderTarget.nextId = 0;
            }
            GLES20.glBindFramebuffer(36160, RenderTarget.nextId);
            bg = pt;
        } else {
            bg = null;
        }

        GLES20.glViewport(0, 0, w, h);
        GLES20.glEnable(3089);
        GLES20.glScissor(0, 0, w, h);
        GLES20.glClearColor(0.03f, 0.05f, 0.09f, 1.0f);
        GLES20.glClear(16384);
        GLES20.glDisable(3089);

        clearRegion(w, layout.mainRect, 0.86f, 0.12f, 0.12f);

        int[] mainR = layout.mainRect;
        GLES20.glViewport(mainR[0], mainR[1], mainR[2], mainR[3]);
        renderer.draw(1.0f, rt.texture);

        clearRegion(w, layout.secondaryRect, 0.12f, 0.69f, 0.35f);

        drawLayer(this, shaderProgram, this.transitioning ? this.incomingLayer : this.previewLayer, layout.secondaryRect, 1.0f, false, false, 0.0f, null, 240);

        if (bg != null) {
            int[] bgR = layout.overlayRect;
            if (bgR != null) {
                clearRegion(w, bgR, 0.96f, 0.72f, 0.0f);
                GLES20.glViewport(bgR[0], bgR[1], bgR[2], bgR[3]);
                renderer.draw(1.0f, bg.texture);
            }
        }

        Iterator itVar = idx.iterator();
        int index = 0;
        while (itVar.hasNext()) {
            int nextIndex = index + 1;
            // Slot ids come from templateList and are matched against each layer's textureId; a
            // slot without a matching layer still gets its slate frame but no picture.
            int slotId = ((Number) itVar.next()).intValue();
            int[] tileRect = (int[]) layout.itemRects.get(index);

            Iterator layerIter = this.layers.iterator();
            Object candidate;
            do {
                if (!layerIter.hasNext()) {
                    candidate = null;
                    break;
                }
                candidate = layerIter.next();
            } while (((SurfaceSource2) candidate).textureId != slotId);
            SurfaceSource2 fg = (SurfaceSource2) candidate;

            if (fg != null && fg == this.currentLayer) {
                clearRegion(w, tileRect, 0.86f, 0.12f, 0.12f);
            } else if (fg != null && fg == this.previewLayer) {
                clearRegion(w, tileRect, 0.12f, 0.69f, 0.35f);
            } else {
                clearRegion(w, tileRect, 0.2f, 0.25f, 0.35f);
            }

            drawLayer(this, shaderProgram, fg, tileRect, 1.0f, false, false, 0.0f, null, 240);
            index = nextIndex;
        }

        GLES20.glViewport(0, 0, w, h);
    }

    /**
     * Composes the program picture into the bound target of size iArr: program or transition,
     * picture-in-picture or side-by-side, overlay slide, ticker, lower-third card, caption and
     * corner logo, in that order, so later items draw on top. f is the transition progress.
     */
    public final void drawFrame(VideoQuadRenderer shader, int[] iArr, float f) {
        int w = iArr[0];
        int h = iArr[1];
        int[] fullRect = {0, 0, w, h};

        SurfaceSource2 splitClip = this.splitLayer;
        if (this.screenMode == ViewMode.SPLIT && splitClip != null) {
            // In SPLIT mode with a split source, the program is narrowed to the left half and
            // drawn cropped to fill it.
            fullRect[2] = w / 2;
        }
        boolean clipRect = this.screenMode == ViewMode.SPLIT && splitClip != null;

        if (this.transitioning) {
            // a is the eased progress, 3f² − 2f³, shared by the wipe, push and zoom cases.
            float doubled = 2 * f;
            float a = (3 - doubled) * (f * f);

            switch (this.activeTransitionType.ordinal()) {
                // Ordinal 0 crossfades: the incoming source at alpha f over the outgoing at full
                // alpha, or a lone source fading in or out when the other is missing.
                case 0: {
                    SurfaceSource2 incoming = this.incomingLayer;
                    if (incoming == null) {
                        drawLayer(this, shader, this.outgoingLayer, fullRect, 1.0f - f, false, clipRect, 0.0f, null, 208);
                    } else {
                        SurfaceSource2 outgoing = this.outgoingLayer;
                        if (outgoing == null) {
                            drawLayer(this, shader, incoming, fullRect, f, false, clipRect, 0.0f, null, 208);
                        } else {
                            drawLayer(this, shader, outgoing, fullRect, 1.0f, false, clipRect, 0.0f, null, 208);
                            drawLayer(this, shader, this.incomingLayer, fullRect, f, false, clipRect, 0.0f, null, 208);
                        }
                    }
                    break;
                }
                // Ordinal 1 dips through the black-cleared target: the outgoing source fades out
                // over the first half and the incoming fades in over the second; at f = 0.25 the
                // outgoing alpha is 0.5.
                case 1:
                    if (f < 0.5f) {
                        drawLayer(this, shader, this.outgoingLayer, fullRect, 1.0f - doubled, false, clipRect, 0.0f, null, 208);
                    } else {
                        drawLayer(this, shader, this.incomingLayer, fullRect, doubled - 1, false, clipRect, 0.0f, null, 208);
                    }
                    break;
                // Ordinal 2 wipes left to right with a white line at the edge, max(2, width / 480)
                // px thick and centred on it, shown only while the edge is inside the frame; 1920
                // px gives 4 px.
                case 2: {
                    int clipWidth = (int) (fullRect[2] * a);
                    drawLayer(this, shader, this.outgoingLayer, fullRect, 1.0f, false, clipRect, 0.0f, null, 208);
                    if (clipWidth > 0) {
                        drawLayer(this, shader, this.incomingLayer, fullRect, 1.0f, false, clipRect, 0.0f, new int[]{fullRect[0], fullRect[1], clipWidth, fullRect[3]}, 80);
                    }
                    if (1 <= clipWidth) {
                        int fullWidth = fullRect[2];
                        if (clipWidth < fullWidth) {
                            int thickness = fullWidth / 480;
                            if (thickness < 2) {
                                thickness = 2;
                            }
                            int cx = fullRect[0] + clipWidth - thickness / 2;
                            int cy = fullRect[1];
                            int ch = fullRect[3];
                            GLES20.glEnable(3089);
                            GLES20.glScissor(cx, cy, thickness, ch);
                            GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
                            GLES20.glClear(16384);
                            GLES20.glDisable(3089);
                        }
                    }
                    break;
                }
                // Ordinal 3 pushes: both sources move left together by the eased fraction of the
                // width, and both are scissored to the program rect.
                case 3: {
                    int[] inRect = new int[4];
                    int[] outRect = new int[4];
                    int width = fullRect[2];
                    int xs = (int) (width * a);
                    outRect[0] = fullRect[0] - xs;
                    outRect[1] = fullRect[1];
                    outRect[2] = width;
                    outRect[3] = fullRect[3];
                    drawLayer(this, shader, this.outgoingLayer, outRect, 1.0f, false, clipRect, 0.0f, fullRect, 80);
                    int startX = fullRect[0];
                    int fullWidth = fullRect[2];
                    inRect[0] = startX + fullWidth - xs;
                    inRect[1] = fullRect[1];
                    inRect[2] = fullWidth;
                    inRect[3] = fullRect[3];
                    drawLayer(this, shader, this.incomingLayer, inRect, 1.0f, false, clipRect, 0.0f, fullRect, 80);
                    break;
                }
                // Ordinal 4 zooms the incoming source from 60 % to full size about the centre; its
                // alpha never drops below 0.01, so drawLayer does not skip it at the start.
                case 4: {
                    int[] zoomRect = new int[4];
                    drawLayer(this, shader, this.outgoingLayer, fullRect, 1.0f, false, clipRect, 0.0f, null, 208);
                    float scale = a * 0.4f + 0.6f;
                    int width = fullRect[2];
                    int scaledW = (int) (width * scale);
                    int height = fullRect[3];
                    int scaledH = (int) (height * scale);
                    zoomRect[0] = (width - scaledW) / 2 + fullRect[0];
                    zoomRect[1] = (height - scaledH) / 2 + fullRect[1];
                    zoomRect[2] = scaledW;
                    zoomRect[3] = scaledH;
                    drawLayer(this, shader, this.incomingLayer, zoomRect, kotlin.ranges.RangesKt.coerceAtLeast(a, 0.01f), false, clipRect, 0.0f, fullRect, 80);
                    break;
                }
                default:
                    throw new NoWhenBranchMatchedException();
            }
        } else {
            drawLayer(this, shader, this.currentLayer, fullRect, 1.0f, false, clipRect, 0.0f, null, 208);
        }

        if (splitClip != null && splitClip != this.currentLayer) {
            switch (this.screenMode.ordinal()) {
                case 1: {
                    // Picture in picture in one corner
                    int pw = (this.splitPercent * w) / 100;
                    int ph = (pw * 9) / 16;
                    int margin = (w * 3) / 100;

                    int sx = (this.splitSide % 2 == 0) ? margin : (w - pw) - margin;
                    int sy = (this.splitSide < 2) ? (h - ph) - margin : margin;

                    int border = w / 400;
                    if (border < 2) border = 2;

                    int bx = sx - border;
                    int by = sy - border;
                    int bw = (border * 2) + pw;
                    int bh = (border * 2) + ph;

                    GLES20.glEnable(3089);
                    GLES20.glScissor(bx, by, bw, bh);
                    GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
                    GLES20.glClear(16384);
                    GLES20.glDisable(3089);

                    GLES20.glEnable(3089);
                    GLES20.glScissor(sx, sy, pw, ph);
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                    GLES20.glClear(16384);
                    GLES20.glDisable(3089);

                    drawLayer(this, shader, splitClip, new int[]{sx, sy, pw, ph}, 1.0f, false, true, 0.0f, null, 208);
                    break;
                }
                case 2: {
                    // Side by side
                    int halfW = w / 2;
                    int[] halfRect = {halfW, 0, w - halfW, h};

                    drawLayer(this, shader, splitClip, halfRect, 1.0f, false, true, 0.0f, null, 208);

                    GLES20.glEnable(3089);
                    GLES20.glScissor(halfW - 1, 0, 2, h);
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                    GLES20.glClear(16384);
                    GLES20.glDisable(3089);
                    break;
                }
                default:
                    break;
            }
        }

        // The overlay slide covers the whole frame letterboxed, unless it is itself the program
        // source.
        SlideView s = this.overlayLayer;
        if (s != null && s != this.currentLayer) {
            drawLayerInRect(shader, s, iArr, true);
        }

        if (!((List) this.scrollItems).isEmpty() && !(this.captionScroll <= 0.0f)) {
            TextureRenderer r = this.texRenderer;
            if (r != null) {
                int fullWidth = iArr[0];
                int fullHeight = iArr[1];
                // The bar height is 64 reference pixels scaled by width / 1920, so 64 px at 1920
                // and about 42 px at 1280; captionScroll is used as the bar's alpha.
                float scaleFactor = fullWidth / 1920.0f;
                int scrollBarHeight = (int) (64 * scaleFactor);

                GLES20.glViewport(0, 0, fullWidth, scrollBarHeight);
                int backgroundTex = this.backgroundTexture;
                r.draw(this.captionScroll, backgroundTex);

                int logoDrawWidth;
                if (this.logoTexture != 0) {
                    logoDrawWidth = (int) (this.logoWidth * scaleFactor);
                } else {
                    logoDrawWidth = 0;
                }
                GLES20.glEnable(3089);
                // The scissor starts after the logo, so scrolling items never draw under it.
                GLES20.glScissor(logoDrawWidth, 0, fullWidth - logoDrawWidth, scrollBarHeight);

                Iterator itZ = ((Iterable) this.scrollItems).iterator();
                int singleRunWidth = 0;
                while (itZ.hasNext()) {
                    singleRunWidth += ((TextureItem) itZ.next()).width;
                }
                int scrollPeriodPx = singleRunWidth + this.gapPx;

                // Runs start at 1920 − scrollOffset and repeat one period apart until past the
                // right edge; items wholly outside 0..1920 are skipped and each visible one gets
                // its own viewport, at least 1 px wide.
                for (float runStart = 1920 - this.scrollOffset; runStart < 1920.0f; runStart += (float) scrollPeriodPx) {
                    Iterator it12 = ((List) this.scrollItems).iterator();
                    float itemStartX = runStart;
                    while (it12.hasNext()) {
                        TextureItem item = (TextureItem) it12.next();
                        float itemWidth = item.width;
                        if (itemStartX + itemWidth > 0.0f && itemStartX < 1920.0f) {
                            int drawX = (int) (itemStartX * scaleFactor);
                            int drawWidthPxAdj = (int) (itemWidth * scaleFactor);
                            if (drawWidthPxAdj < 1) {
                                drawWidthPxAdj = 1;
                            }
                            GLES20.glViewport(drawX, 0, drawWidthPxAdj, scrollBarHeight);
                            r.draw(this.captionScroll, item.texture);
                        }
                        itemStartX += (float) item.width;
                    }
                }
                GLES20.glDisable(3089);

                if (this.logoTexture != 0) {
                    GLES20.glViewport(0, 0, logoDrawWidth, scrollBarHeight);
                    int logoTex = this.logoTexture;
                    r.draw(this.captionScroll, logoTex);
                }
                GLES20.glViewport(0, 0, fullWidth, fullHeight);
            }
        }

        if (!isLowerThirdHidden()) {
            TransitionState active = this.currentTransition;
            if (active != null) {
                TextureRenderer r = this.texRenderer;
                if (r != null) {
                    int w2 = iArr[0];
                    int h2 = iArr[1];
                    float scaleFactor = w2 / 1920.0f;
                    // Push-down example at 1080 px height and 1920 width: 6 % gives 64.8 px, plus
                    // 64 px while the ticker shows.
                    float combinedPushDown = this.bannerPercent * h2 / 100.0f + (!((Collection) this.scrollItems).isEmpty() && this.captionScroll > 0.0f ? 64 * scaleFactor : 0.0f);
                    TransitionCanvas room = new TransitionCanvas(r, scaleFactor, combinedPushDown, active.spec.height, w2, h2);
                    int phase = this.transitionPhase;
                    if (phase == 4) {
                        float activeMixP = smoothStep(kotlin.ranges.RangesKt.coerceIn(this.phaseTime / this.crossMorphDuration, 0.0f, 1.0f));
                        TransitionState prev = this.previousTransition;
                        // A reused morph draws the new card fully with its title fading in by the
                        // morph progress while the old icon fades out on top; otherwise the old
                        // card fades out and the new one fades in, each on a canvas sized for its
                        // own height.
                        if (prev != null && this.previousReused) {
                            drawTransition(room, active, 1.0f, -1.0f, 1.0f, activeMixP);
                            int oldTex = prev.iconTexture;
                            if (oldTex != 0) {
                                TransitionCanvas.drawTextureLayer(room, oldTex, 1.0f - activeMixP, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 124);
                            }
                        } else {
                            if (prev != null) {
                                drawTransition(new TransitionCanvas(r, scaleFactor, combinedPushDown, prev.spec.height, w2, h2), prev, 1.0f, -1.0f, 1.0f - activeMixP, -1.0f);
                            }
                            drawTransition(room, active, 1.0f, -1.0f, activeMixP, -1.0f);
                        }
                    } else {
                        CardData activeSpec;
                        float shine;
                        if (phase == 1 && (activeSpec = active.spec).visible && !Objects.equals(transitionNameFor(activeSpec), "fade")) {
                            // The shine runs in the extra hold time of phase 1: it is negative,
                            // and skipped, during the in-animation and reaches 1 when phase 1
                            // ends.
                            shine = (this.phaseTime - transitionDuration(active.spec)) / (this.speedCensorConst * 0.75f);
                        } else {
                            shine = -1.0f;
                        }
                        drawTransition(room, active, this.phaseProgress, shine, 1.0f, -1.0f);
                    }
                    GLES20.glDisable(3089);
                    GLES20.glViewport(0, 0, w2, h2);
                }
            }
        }

        // Uploads happen here on the render thread; a null bitmap deletes the texture, and a new
        // bitmap reuses the old texture id.
        if (this.captionDirty) {
            this.captionDirty = false;
            Bitmap bitmapData = this.captionBitmap;

            if (this.texRenderer == null) this.texRenderer = new TextureRenderer(3);

            if (bitmapData == null) {
                int currentTex = this.captionTexture;
                if (currentTex != 0) {
                    GLES20.glDeleteTextures(1, new int[]{currentTex}, 0);
                }
                this.captionTexture = 0;
            } else {
                this.captionTexture = TextureRenderer.uploadTexture(bitmapData, this.captionTexture);
                this.captionWidth = bitmapData.getWidth();
                this.captionHeight = bitmapData.getHeight();
            }
        }

        if (this.showCaption && this.captionTexture != 0) {
            int subW = iArr[0];
            int subH = iArr[1];

            // Example: width 1920 at 12 % gives 230 px and padding 48 px; the height follows the
            // bitmap aspect.
            int targetW = (this.captionSizePercent * subW) / 100;
            int drawHeight = (this.captionHeight * targetW) / ((this.captionWidth < 1) ? 1 : this.captionWidth);

            int padding = (subW * 25) / 1000;
            int xa = (this.captionCorner % 2 == 0) ? padding : (subW - targetW) - padding;
            int ya = (this.captionCorner < 2) ? (subH - drawHeight) - padding : padding;

            GLES20.glViewport(xa, ya, targetW, drawHeight);

            TextureRenderer r = this.texRenderer;
            if (r != null) {
                r.draw(this.captionAlpha, this.captionTexture);
            }

            GLES20.glViewport(0, 0, subW, subH);
        }

        if (this.cornerLogoDirty) {
            this.cornerLogoDirty = false;
            Bitmap bitmapData = this.cornerLogoBitmap;

            if (this.texRenderer == null) this.texRenderer = new TextureRenderer(3);

            if (bitmapData == null) {
                int currentTex = this.cornerLogoTexture;
                if (currentTex != 0) {
                    GLES20.glDeleteTextures(1, new int[]{currentTex}, 0);
                }
                this.cornerLogoTexture = 0;
            } else {
                this.cornerLogoTexture = TextureRenderer.uploadTexture(bitmapData, this.cornerLogoTexture);
                this.cornerLogoWidth = bitmapData.getWidth();
                this.cornerLogoHeight = bitmapData.getHeight();
            }
        }

        if (this.cornerLogoTexture != 0) {
            int subW = iArr[0];
            int subH = iArr[1];

            // The corner logo is 18 % of the width, drawn at 2 % padding from the lower-left
            // corner of the GL frame at 0.9 alpha.
            int targetW = (subW * 18) / 100;
            int rawBmpW = this.cornerLogoWidth;
            int scaledH = (this.cornerLogoHeight * targetW) / ((rawBmpW < 1) ? 1 : rawBmpW);
            int padding = (subW * 2) / 100;

            GLES20.glViewport(padding, padding, targetW, scaledH);

            TextureRenderer r = this.texRenderer;
            if (r != null) {
                r.draw(0.9f, this.cornerLogoTexture);
            }

            GLES20.glViewport(0, 0, subW, subH);
        }
    }

    /**
     * Fills the upper half with one source, cropped and panned, and the lower half with another,
     * cropped. When the lower source is missing, the same as the upper or not ready, the program
     * shows there instead as a 16:9 strip centred a quarter of the height up from y = 0; a
     * 1080x1920 output gives a 607 px strip at y = 177. A 4 px amber line marks the middle.
     */
    public final void drawDuoLayout(VideoQuadRenderer renderer, TextureRenderer renderer2, RenderTarget rt, SurfaceSource2 upper, SurfaceSource2 lower, int w, int h) {
        SurfaceSource2 other = lower;
        if (upper != null) {
            int half = h / 2;
            int upperH = h - half;
            drawLayer(this, renderer, upper, new int[]{0, half, w, upperH}, 1.0f, false, true, computeDragOffset(upper, w, upperH), null, 144);
        }
        if (lower == null || lower == upper || !lower.ready) {
            other = null;
        }
        if (other != null) {
            drawLayer(this, renderer, other, new int[]{0, 0, w, h / 2}, 1.0f, false, true, 0.0f, null, 208);
        } else {
            int quarter = h / 4;
            int scaled = w * 9;
            GLES20.glViewport(0, quarter - scaled / 32, w, scaled / 16);
            renderer2.draw(1.0f, rt.texture);
        }
        int lineY = h / 2 - 2;
        GLES20.glEnable(3089);
        GLES20.glScissor(0, lineY, w, 4);
        GLES20.glClearColor(0.97f, 0.71f, 0.0f, 1.0f);
        GLES20.glClear(16384);
        GLES20.glDisable(3089);
    }

    /**
     * Draws the 9:16 output: steps the background pan spring, applies pending lyric and badge
     * bitmaps, picks a source and a layout name, clears to navy, draws the fallback background,
     * then the chosen layout and the badge. Its offscreen passes rebind the framebuffer named by
     * nextId, which drawGridLayout redirects to its portrait target.
     */
    public final void drawLayoutMode(VideoQuadRenderer renderer, int[] screenRect, RenderTarget rt) {
        int w = screenRect[0];
        int h = screenRect[1];
        long now = System.nanoTime();
        long lastTime = this.lastBgTime;
        float time;
        if (lastTime == 0L) {
            time = 0.0f;
        } else {
            time = kotlin.ranges.RangesKt.coerceIn((now - lastTime) / 1E09f, 0.0f, 0.1f);
        }
        this.lastBgTime = now;
        float target = this.bgTarget;
        // A negative target turns the pan off; the first frame after it turns on starts from the
        // centre, 0.5, at rest.
        if (target < 0.0f) {
            this.bgPosition = -1.0f;
            this.bgVelocity = 0.0f;
        } else {
            if (this.bgPosition < 0.0f) {
                this.bgPosition = 0.5f;
                this.bgVelocity = 0.0f;
            }
            if (!(time <= 0.0f)) {
                // Spring toward the target pan position with limited acceleration
                float position = this.bgPosition;
                float oldBgVelocity = this.bgVelocity;
                float delta = target - position;
                float springSnap;
                // The spring step is capped at ±0.4 per second and is zero within 0.004 of the
                // target. sqrt(2 × 1.2 × distance) is the speed from which the 1.2 /s² velocity
                // change limit can still stop in time, so taking the smaller of the two brakes
                // without overshoot. With delta 0.5 the spring speed 0.4 wins; from rest at dt
                // 1/30 the velocity rises to 0.04.
                if (Math.abs(delta) < 0.004f) {
                    springSnap = 0.0f;
                } else {
                    springSnap = kotlin.ranges.RangesKt.coerceIn(2.5f * delta, -0.4f, 0.4f);
                }
                float brake = (float) Math.sqrt(Math.abs(delta) * 2.4f);
                float signum = Math.signum(delta) * brake;
                float velocity = kotlin.ranges.RangesKt.coerceIn((Math.abs(signum) < Math.abs(springSnap) ? signum : springSnap) - oldBgVelocity, -1.2f * time, 1.2f * time) + oldBgVelocity;
                this.bgPosition = kotlin.ranges.RangesKt.coerceIn(time * velocity + position, 0.0f, 1.0f);
                this.bgVelocity = velocity;
            }
        }
        if (this.texRenderer == null) {
            this.texRenderer = new TextureRenderer(3);
        }
        if (this.lyricDirty) {
            this.lyricDirty = false;
            Bitmap bitmap = this.lyricBitmap;
            if (bitmap == null) {
                int textureId = this.lyricTexture;
                if (textureId != 0) {
                    GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                }
                this.lyricTexture = 0;
            } else {
                this.lyricTexture = TextureRenderer.uploadTexture(bitmap, this.lyricTexture);
                this.lyricWidth = bitmap.getWidth();
                this.lyricHeight = bitmap.getHeight();
            }
        }
        if (this.badgeDirty) {
            this.badgeDirty = false;
            Bitmap bitmap2 = this.badgeBitmap;
            if (bitmap2 == null) {
                int textureId2 = this.badgeTexture;
                if (textureId2 != 0) {
                    GLES20.glDeleteTextures(1, new int[]{textureId2}, 0);
                }
                this.badgeTexture = 0;
            } else {
                this.badgeTexture = TextureRenderer.uploadTexture(bitmap2, this.badgeTexture);
                this.badgeWidth = bitmap2.getWidth();
                this.badgeHeight = bitmap2.getHeight();
            }
        }
        // Camera-type sources are used directly; a scene gives its renderer source, or the
        // fallback when it has none, and every other program source is replaced by the fallback.
        SurfaceSource2 fs = this.currentLayer;
        if (!(fs instanceof LocalCameraSource) && !(fs instanceof CameraStream) && !(fs instanceof HdmiCardSource)) {
            if (fs instanceof SceneConfig) {
                fs = ((SceneConfig) fs).renderer;
                if (fs == null) {
                    fs = this.fallbackLayer;
                }
            } else {
                fs = this.fallbackLayer;
            }
        }
        String resolvedLayout;
        // An explicit layout wins; "auto" uses autoBackground when it is set, and otherwise camera
        // sources and design-5 scenes get "full", or "split" when lyrics are showing. Everything
        // else gets "center", which the switch handles in its default case.
        if (!Objects.equals(this.layoutMode, "auto")) {
            resolvedLayout = this.layoutMode;
        } else {
            resolvedLayout = this.autoBackground;
            if (resolvedLayout.length() <= 0) {
                resolvedLayout = null;
            }
            if (resolvedLayout == null) {
                SurfaceSource2 g = this.currentLayer;
                if (!(g instanceof LocalCameraSource) && !(g instanceof CameraStream) && !(g instanceof HdmiCardSource)) {
                    if (!(g instanceof SceneConfig) || ((SceneConfig) g).design != 5) {
                        resolvedLayout = "center";
                    } else if (this.lyricTexture == 0) {
                        resolvedLayout = "full";
                    } else {
                        resolvedLayout = "split";
                    }
                } else if (this.lyricTexture == 0) {
                    resolvedLayout = "full";
                } else {
                    resolvedLayout = "split";
                }
            }
        }
        if (!Objects.equals(resolvedLayout, this.lastLayoutMode)) {
            this.lastLayoutMode = resolvedLayout;
            Log.i("FenviRia", "CI: 9:16 design " + resolvedLayout + " (caption " + (this.lyricTexture != 0) + ")");
        }
        SlideRenderer.clearRect(0, 0, w, h, 0.03f, 0.07f, 0.15f);
        Integer bgId = (Integer) this.textureIds.get(this.fallbackBackground);
        if (bgId != null) {
            int bgTexture = bgId.intValue();
            // The fallback background is drawn 16:9 by height, centred, so on a 1080x1920 output
            // it is 3413 px wide and the scissor keeps only the output area.
            int width = (h * 16) / 9;
            GLES20.glEnable(3089);
            GLES20.glScissor(0, 0, w, h);
            GLES20.glViewport((w - width) / 2, 0, width, h);
            TextureRenderer shader = this.texRenderer;
            if (shader != null) {
                shader.draw(1.0f, bgTexture);
            }
            GLES20.glDisable(3089);
        }
        TextureRenderer texRenderer = this.overlayRenderer;
        if (texRenderer == null) {
            texRenderer = new TextureRenderer(2);
            this.overlayRenderer = texRenderer;
        }

        switch (resolvedLayout) {
            case "banner": {
                if (fs != null) {
                    drawLayer(this, renderer, fs, new int[]{0, 0, w, h}, 1.0f, false, true, computeDragOffset(fs, w, h), null, 144);
                }
                float height = h;
                // A band 12 % of the height sits at y = h − bannerH with a 4 px amber strip just
                // below that offset; the lyrics start 66 % of the height down from the top edge.
                int bannerH = (int) (0.12f * height);
                int bannerY = h - bannerH;
                SlideRenderer.clearRect(0, bannerY, w, bannerH, 0.45f, 0.05f, 0.1f);
                SlideRenderer.clearRect(0, bannerY - 4, w, 4, 0.97f, 0.71f, 0.0f);
                int lyric = this.lyricTexture;
                if (lyric != 0) {
                    drawOverlayTexture(lyric, this.lyricWidth, this.lyricHeight, w, h, (int) (w * 0.94f), (int) (height * 0.66f));
                }
                break;
            }
            case "circle": {
                float width = w;
                // The source is rendered cropped into a fixed 404x404 target, then drawn through
                // circleRenderer at 56 % of the output width, with its top edge 13 % of the height
                // below the top.
                int diameter = (int) (0.56f * width);
                RenderTarget circle = this.circleTarget;
                if (circle == null) {
                    circle = new RenderTarget(404, 404);
                    this.circleTarget = circle;
                }
                if (fs != null) {
                    circle.bind();
                    SlideRenderer.clearRect(0, 0, circle.width, circle.height, 0.0f, 0.0f, 0.0f);
                    int[] circleRect = {0, 0, circle.width, circle.height};
                    drawLayer(this, renderer, fs, circleRect, 1.0f, false, true, computeDragOffset(fs, circleRect[2], circleRect[3]), null, 144);
                    GLES20.glBindFramebuffer(36160, RenderTarget.nextId);
                }
                int topMargin = (int) (h * 0.13f);
                if (fs != null) {
                    GLES20.glViewport((w - diameter) / 2, h - topMargin - diameter, diameter, diameter);
                    TextureRenderer circleShader = this.circleRenderer;
                    if (circleShader == null) {
                        circleShader = new TextureRenderer(false, true);
                        this.circleRenderer = circleShader;
                    }
                    circleShader.draw(1.0f, circle.texture);
                }
                int lyric = this.lyricTexture;
                if (lyric != 0) {
                    int textW = (int) (width * 0.96f);
                    int lyricH = this.lyricHeight;
                    int lyricW = this.lyricWidth;
                    int top = h / 30 + (topMargin + diameter);
                    // The lyrics are centred in the space left below the circle plus a gap of h /
                    // 30, and never start above it.
                    int centered = (h - top - (int) ((float) textW * lyricH / lyricW)) / 2;
                    drawOverlayTexture(lyric, lyricW, lyricH, w, h, textW, top + (centered < 0 ? 0 : centered));
                }
                break;
            }
            case "qr": {
                float height = h;
                // The video takes the top 52 % of the height with an amber line under it; the QR
                // and then the lyrics stack downward, qt holding the running distance from the
                // top.
                int videoH = (int) (0.52f * height);
                if (fs != null) {
                    drawLayer(this, renderer, fs, new int[]{0, h - videoH, w, videoH}, 1.0f, false, true, computeDragOffset(fs, w, videoH), null, 144);
                }
                SlideRenderer.clearRect(0, h - videoH - 4, w, 4, 0.97f, 0.71f, 0.0f);
                Integer num = (Integer) this.textureIds.get(this.qrKey);
                int[] qsz = (int[]) this.qrSizes.get(this.qrKey);
                int qt = h / 40 + videoH;
                if (num != null && qsz != null) {
                    // The QR is fitted into a square box of min(62 % of width, 30 % of height)
                    // keeping its aspect, inside a white frame padded by box / 16; at 1080x1920
                    // the box is 576 px with 36 px padding.
                    int box = Math.min((int) (w * 0.62f), (int) (height * 0.3f));
                    float boxF = box;
                    int qrSourceH = qsz[1];
                    int qrSourceW = qsz[0];
                    int qrH = (int) (qrSourceH * boxF / (qrSourceW < 1 ? 1 : qrSourceW));
                    int qrW;
                    if (qrH > box) {
                        qrW = (int) (boxF * qrSourceW / (qrSourceH < 1 ? 1 : qrSourceH));
                        qrH = box;
                    } else {
                        qrW = box;
                    }
                    int pad = box / 16;
                    int qrX = (w - qrW) / 2;
                    int bottom = h - qt;
                    int pad2 = 2 * pad;
                    int frameH = pad2 + qrH;
                    SlideRenderer.clearRect(qrX - pad, bottom - qrH - pad2, qrW + pad2, frameH, 1.0f, 1.0f, 1.0f);
                    GLES20.glViewport(qrX, bottom - pad - qrH, qrW, qrH);
                    TextureRenderer textureRenderer2 = this.texRenderer;
                    if (textureRenderer2 != null) {
                        textureRenderer2.draw(1.0f, num);
                    }
                    // The lyrics start below the QR frame plus a gap of h / 60.
                    qt = h / 60 + frameH + qt;
                }
                int lyric = this.lyricTexture;
                if (lyric != 0) {
                    drawOverlayTexture(lyric, this.lyricWidth, this.lyricHeight, w, h, (int) (w * 0.94f), qt);
                }
                break;
            }
            case "duo": {
                drawDuoLayout(renderer, texRenderer, rt, fs, this.duoLayer, w, h);
                int lyric = this.lyricTexture;
                if (lyric != 0) {
                    drawOverlayTexture(lyric, this.lyricWidth, this.lyricHeight, w, h, (int) (w * 0.94f), (int) (h * 0.8f));
                }
                break;
            }
            case "blur": {
                drawBlurBackground(texRenderer, rt, w, h);
                // The program is drawn full width at 16:9, centred vertically over its own blurred
                // copy.
                int videoH = w * 9 / 16;
                GLES20.glViewport(0, (h - videoH) / 2, w, videoH);
                texRenderer.draw(1.0f, rt.texture);
                int lyric = this.lyricTexture;
                if (lyric != 0) {
                    drawOverlayTexture(lyric, this.lyricWidth, this.lyricHeight, w, h, (int) (w * 0.94f), (int) (h * 0.68f));
                }
                break;
            }
            case "full": {
                if (fs != null) {
                    drawLayer(this, renderer, fs, new int[]{0, 0, w, h}, 1.0f, false, true, computeDragOffset(fs, w, h), null, 144);
                }
                int lyric = this.lyricTexture;
                if (lyric != 0) {
                    drawOverlayTexture(lyric, this.lyricWidth, this.lyricHeight, w, h, (int) (w * 0.94f), (int) (h * 0.64f));
                }
                break;
            }
            case "split": {
                if (fs != null) {
                    int half = h / 2;
                    int upperH = h - half;
                    drawLayer(this, renderer, fs, new int[]{0, half, w, upperH}, 1.0f, false, true, computeDragOffset(fs, w, upperH), null, 144);
                }
                int half = h / 2;
                SlideRenderer.clearRect(0, half - 2, w, 4, 0.97f, 0.71f, 0.0f);
                int lyric = this.lyricTexture;
                if (lyric != 0) {
                    int textW = (int) (w * 0.94f);
                    int lyricH = this.lyricHeight;
                    int lyricW = this.lyricWidth;
                    // The lyrics are centred in the lower half but kept at least h / 40 below the
                    // middle; without lyrics, the lower half shows the program strip instead.
                    int centered = (half - (int) ((float) textW * lyricH / lyricW)) / 2;
                    int minOffset = h / 40;
                    drawOverlayTexture(lyric, lyricW, lyricH, w, h, textW, half + (centered < minOffset ? minOffset : centered));
                    break;
                }
                int quarter = h / 4;
                int scaled = w * 9;
                GLES20.glViewport(0, quarter - scaled / 32, w, scaled / 16);
                texRenderer.draw(1.0f, rt.texture);
                break;
            }
            case "trans": {
                SurfaceSource2 other = this.transLayer;
                drawDuoLayout(renderer, texRenderer, rt, fs, other == null ? this.duoLayer : other, w, h);
                int lyric = this.lyricTexture;
                if (lyric != 0) {
                    int textW = (int) (w * 0.94f);
                    int lyricH = this.lyricHeight;
                    int lyricW = this.lyricWidth;
                    // The lyrics are centred on the middle of the output, over the line between
                    // the two sources.
                    drawOverlayTexture(lyric, lyricW, lyricH, w, h, textW, h / 2 - (int) ((float) textW * lyricH / lyricW) / 2);
                }
                break;
            }
            case "lyrics":
            case "count": {
                // Only "lyrics" blurs the background; "count" keeps the fallback background. The
                // lyrics are centred but start no higher than h / 8 from the top, and without
                // lyrics the program is centred instead.
                if (resolvedLayout.equals("lyrics")) {
                    drawBlurBackground(texRenderer, rt, w, h);
                }
                int lyric = this.lyricTexture;
                if (lyric != 0) {
                    int textW = (int) (w * 0.96f);
                    int lyricH = this.lyricHeight;
                    int lyricW = this.lyricWidth;
                    int centered = (h - (int) ((float) textW * lyricH / lyricW)) / 2;
                    int minOffset = h / 8;
                    drawOverlayTexture(lyric, lyricW, lyricH, w, h, textW, centered < minOffset ? minOffset : centered);
                    break;
                }
                int videoH = w * 9 / 16;
                GLES20.glViewport(0, (h - videoH) / 2, w, videoH);
                texRenderer.draw(1.0f, rt.texture);
                break;
            }
            default: {
                int videoH = w * 9 / 16;
                // The centred program strip is moved h / 40 toward y = 0 from the vertical centre.
                GLES20.glViewport(0, (h - videoH) / 2 - h / 40, w, videoH);
                texRenderer.draw(1.0f, rt.texture);
                break;
            }
        }
        // The badge is left out of layouts that already divide the screen or hold a QR code;
        // elsewhere it is 90 % wide, 6 % of the height from the top.
        if (this.badgeTexture != 0 && !resolvedLayout.equals("split") && !resolvedLayout.equals("duo") && !resolvedLayout.equals("trans") && !resolvedLayout.equals("qr")) {
            drawOverlayTexture(this.badgeTexture, this.badgeWidth, this.badgeHeight, w, h, (int) (w * 0.9f), (int) (h * 0.06f));
        }
        GLES20.glViewport(0, 0, w, h);
    }

    /**
     * Frees the textures owned by the previous card of a morph and forgets it. A reused card owns
     * only its icon, so the shared textures stay alive for the current card.
     */
    public final void releaseTransition() {
        TransitionState prev = this.previousTransition;
        if (prev == null) {
            return;
        }
        boolean reuse = this.previousReused;
        if (reuse) {
            // Only the icon texture was replaced; the rest is shared with the current state
            int texture = prev.iconTexture;
            if (texture != 0) {
                GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            }
        } else {
            int[] textures = {prev.imageTexture, prev.thumbTexture, prev.iconTexture, prev.flagTexture, prev.overlayTexture};
            for (int t : textures) {
                if (t != 0) {
                    GLES20.glDeleteTextures(1, new int[]{t}, 0);
                }
            }
        }
        this.previousTransition = null;
    }

    /**
     * Ends a timed transition on the render thread: clears any pinned progress, puts the incoming
     * source on program and the old program on preview, then notifies the callback.
     */
    public final void advanceLayers() {
        this.transitionOverride = -1.0f;
        this.transitioning = false;
        this.currentLayer = this.incomingLayer;
        this.previewLayer = this.outgoingLayer;
        this.outgoingLayer = null;
        this.incomingLayer = null;
        this.callback.onTransitionComplete();
    }

    /**
     * The card is hidden only when the overlay check is enabled and the program is a scene whose
     * design is not 5 and which has an overlay source.
     */
    public final boolean isLowerThirdHidden() {
        if (!this.overlayEnabled) {
            return false;
        }
        SurfaceSource2 g = this.currentLayer;
        SceneConfig sc = g instanceof SceneConfig ? (SceneConfig) g : null;
        if (sc == null) {
            return false;
        }
        return sc.design != 5 && sc.overlay != null;
    }

    /**
     * "fade" cards take 0.2 s; every other style takes speedCensorConst seconds.
     */
    public final float transitionDuration(CardData template) {
        return Objects.equals(transitionNameFor(template), "fade") ? 0.2f : 1.0f * speedCensorConst;
    }

    /**
     * Queued on the render thread, like the other source changes.
     */
    public final void removeSource(SurfaceSource2 s) {
        this.handler.post(new SurfaceTask(this, s, 0));
    }

    /**
     * Renders a scene into its target: background colour and optional image, an optional blurred
     * copy of the primary source, then the design's regions with the primary or overlay source.
     * Sources that are themselves scenes are ignored, so a scene never draws another scene here.
     */
    public final void drawBackground(VideoQuadRenderer renderer, SceneConfig scene, RenderTarget target) {
        int w = target.width;
        int h = target.height;
        SurfaceSource2 primary = scene.renderer;
        if (primary == null || primary instanceof SceneConfig) {
            primary = null;
        }
        SurfaceSource2 secondary = scene.overlay;
        SurfaceSource2 overlaySlide = secondary != null && !(secondary instanceof SceneConfig) ? secondary : null;
        List presets = SceneConfig.PRESETS;
        String background = scene.background;
        float[] rgb;
        switch (background) {
            case "purple":
                rgb = new float[]{0.1f, 0.03f, 0.18f};
                break;
            case "gen:bokeh":
                rgb = new float[]{0.08f, 0.05f, 0.01f};
                break;
            case "black":
                rgb = new float[]{0.0f, 0.0f, 0.0f};
                break;
            case "gen:sunrise":
                rgb = new float[]{0.3f, 0.1f, 0.2f};
                break;
            case "gen:emerald":
                rgb = new float[]{0.01f, 0.12f, 0.1f};
                break;
            case "gen:purple":
                rgb = new float[]{0.1f, 0.03f, 0.18f};
                break;
            default:
                rgb = new float[]{0.03f, 0.07f, 0.15f};
                break;
        }
        target.bind();
        float f = rgb[0];
        float f2 = rgb[1];
        float f3 = rgb[2];
        GLES20.glEnable(3089);
        GLES20.glScissor(0, 0, w, h);
        GLES20.glClearColor(f, f2, f3, 1.0f);
        GLES20.glClear(16384);
        GLES20.glDisable(3089);
        // The named background texture covers the target only for designs 1 to 4.
        Integer bgTex = (Integer) this.textureIds.get(scene.background);
        if (bgTex != null) {
            int design = scene.design;
            if (1 > design || design >= 5) {
                bgTex = null;
            }
            if (bgTex != null) {
                int texId = bgTex.intValue();
                TextureRenderer shader = this.texRenderer;
                if (shader == null) {
                    shader = new TextureRenderer(3);
                    this.texRenderer = shader;
                }
                shader.draw(1.0f, texId);
            }
        }
        int design = scene.design;
        String backgroundName = scene.background;
        // The "blur" background shrinks the primary source through 240x136 and 60x34 targets and
        // lays that small copy over the target at 0.55 alpha.
        if (backgroundName.equals("blur") && 1 <= design && design < 5 && (primary != null && primary.ready)) {
            RenderTarget q = this.blurTargetA;
            if (q == null) {
                q = new RenderTarget(240, 136);
                this.blurTargetA = q;
            }
            RenderTarget r = this.blurTargetB;
            if (r == null) {
                r = new RenderTarget(60, 34);
                this.blurTargetB = r;
            }
            q.bind();
            int w2 = q.width;
            int h2 = q.height;
            GLES20.glEnable(3089);
            GLES20.glScissor(0, 0, w2, h2);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(16384);
            GLES20.glDisable(3089);
            drawLayer(this, renderer, primary, new int[]{0, 0, q.width, q.height}, 1.0f, false, true, 0.0f, null, 208);
            TextureRenderer shader2 = this.overlayRenderer;
            if (shader2 == null) {
                shader2 = new TextureRenderer(2);
                this.overlayRenderer = shader2;
            }
            r.bind();
            int w3 = r.width;
            int h3 = r.height;
            GLES20.glEnable(3089);
            GLES20.glScissor(0, 0, w3, h3);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(16384);
            GLES20.glDisable(3089);
            shader2.draw(1.0f, q.texture);
            target.bind();
            shader2.draw(0.55f, r.texture);
        }
        // The frame width scales with the target: 3 px at 1920 wide, 1 px for the 384-wide
        // thumbnails.
        int s = Math.max(1, (w * 3) / 1920);
        List frameRegions;
        switch (scene.design) {
            case 1:
                frameRegions = ArraysKt.asList(new FrameRegion[]{new FrameRegion(false, 0.03f, 0.19f, 0.62f, 0.62f, false, true),
                        new FrameRegion(true, 0.67f, 0.35f, 0.3f, 0.3f, true, true)});
                break;
            case 2:
                frameRegions = ArraysKt.asList(new FrameRegion[]{new FrameRegion(true, 0.02f, 0.19f, 0.62f, 0.62f, true, true),
                        new FrameRegion(false, 0.66f, 0.34f, 0.32f, 0.32f, false, true)});
                break;
            case 3:
                frameRegions = ArraysKt.asList(new FrameRegion[]{new FrameRegion(true, 0.02f, 0.265f, 0.47f, 0.47f, true, true),
                        new FrameRegion(false, 0.51f, 0.265f, 0.47f, 0.47f, false, true)});
                break;
            case 4:
                frameRegions = kotlin.collections.CollectionsKt.listOf(new FrameRegion(false, 0.16f, 0.16f, 0.68f, 0.68f, false, true));
                break;
            case 5:
                frameRegions = kotlin.collections.CollectionsKt.listOf(new FrameRegion(true, 0.0f, 0.0f, 1.0f, 1.0f, true, false));
                break;
            default:
                frameRegions = ArraysKt.asList(new FrameRegion[]{new FrameRegion(false, 0.0f, 0.0f, 1.0f, 1.0f, false, false),
                        new FrameRegion(true, 0.72f, 0.62f, 0.25f, 0.25f, true, true)});
                break;
        }

        Iterator kt = frameRegions.iterator();
        while (kt.hasNext()) {
            // Regions whose enabled field is set take the primary source, the rest the overlay
            // slide. Positions are fractions of the target measured from the top, so y is flipped
            // for GL: design 4 on 1920x1080 gives x 307, y 174, 1305x734.
            FrameRegion region = (FrameRegion) kt.next();
            SurfaceSource2 layer;
            if (region.enabled) {
                layer = primary;
            } else {
                layer = overlaySlide;
            }
            float fw = w;
            int px = (int) (region.x * fw);
            int pw = (int) (region.width * fw);
            float fh = h;
            int ph = (int) (region.height * fh);
            int by = h - (int) (region.y * fh) - ph;
            // Regions with mirrored set get a white frame; those regions and the overlay regions
            // are cleared to black behind the picture.
            if (region.mirrored) {
                GLES20.glEnable(3089);
                GLES20.glScissor(px - s, by - s, pw + (s * 2), ph + (s * 2));
                GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
                GLES20.glClear(16384);
                GLES20.glDisable(3089);
            }
            if (region.mirrored || !region.enabled) {
                GLES20.glEnable(3089);
                GLES20.glScissor(px, by, pw, ph);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(16384);
                GLES20.glDisable(3089);
            }
            target.bind();
            SlideView slide = layer instanceof SlideView ? (SlideView) layer : null;
            // Flags 192 keep mirroring and the region's own clipping, so an enabled slide draws
            // mirrored and flipped regions are cropped to fill.
            drawLayer(this, renderer, layer, new int[]{px, by, pw, ph}, 1.0f, slide != null && slide.enabled, region.flipped, 0.0f, null, 192);
        }
    }

    /**
     * Keeps every scene's offscreen picture current: scenes with an on-air role are drawn each
     * frame into a full-size target recreated on any size change, and the frame is stamped in
     * lastSwitchTime for drawMediaFrame. An error in one scene is logged and the others still
     * draw. The framebuffer named by nextId is rebound at the end.
     */
    public final void drawLayers(VideoQuadRenderer renderer, boolean animated) {
        Iterator it = this.layers.iterator();
        while (it.hasNext()) {
            SurfaceSource2 g = (SurfaceSource2) it.next();
            SceneConfig mv = g instanceof SceneConfig ? (SceneConfig) g : null;
            if (mv == null) {
                continue;
            }
            if (mv != this.currentLayer && mv != this.previewLayer && mv != this.outgoingLayer && mv != this.incomingLayer && mv != this.splitLayer) {
                // Off-air scenes only get a small thumbnail every sixth frame
                try {
                    if (animated && this.frameCount % 6 == 0L) {
                        RenderTarget sink = mv.frameSink;
                        if (sink == null) {
                            sink = new RenderTarget(384, 216);
                            mv.frameSink = sink;
                        }
                        drawBackground(renderer, mv, sink);
                    }
                    RenderTarget queue = mv.frameQueue;
                    // A full-size target unused for more than 150 frames, 5 s at 30 fps, is
                    // released; drawMediaFrame then falls back to the thumbnail.
                    if (queue != null && this.frameCount - mv.lastSwitchTime > 150L) {
                        queue.release();
                        mv.frameQueue = null;
                    }
                } catch (Exception e) {
                    TextHelpers.logWarning("layout: ", e.getMessage(), "FenviRia");
                }
            } else {
                try {
                    RenderTarget queue = mv.frameQueue;
                    if (queue != null && (queue.width != this.screenWidth || queue.height != this.screenHeight)) {
                        queue.release();
                        mv.frameQueue = null;
                    }
                    RenderTarget queue2 = mv.frameQueue;
                    if (queue2 == null) {
                        queue2 = new RenderTarget(this.screenWidth, this.screenHeight);
                        mv.frameQueue = queue2;
                    }
                    drawBackground(renderer, mv, queue2);
                    mv.lastSwitchTime = this.frameCount;
                } catch (Exception e2) {
                    TextHelpers.logWarning("layout: ", e2.getMessage(), "FenviRia");
                }
            }
        }
        GLES20.glBindFramebuffer(36160, RenderTarget.nextId);
    }

    /**
     * Throws any throwable unchanged through an unchecked generic cast, so bindSurface can pass on
     * an interruption without declaring or wrapping it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}

/*
 * Drives the camera activity end to end under Robolectric. Setup registers two cameras and a
 * copying H.264 encoder, builds the activity, hands it a preview surface and waits for the camera
 * to open. Each test then works the screen through helpers that find views by their text, click
 * them and pick rows from the latest dialog. waitFor polls by advancing the main looper while real
 * sleeps let the engine's camera thread run. Camera-thread work is sequenced by posting a latch to
 * its handler after it, so earlier posts have finished once the latch counts down. encode and
 * queue feed a recorded clip through the engine's own encoder, and cameraFrame and a GLES20 shadow
 * imitate native frame events and GPU readback.
 */
package com.fenviria.switcher.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Range;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

/**
 * The camera screen with the host's camera: Robolectric's CameraManager given one back and one front camera
 * (ShadowCameraManager), and the preview's SurfaceTexture handed over as a device's TextureView would
 * (robolectric.createActivityContexts gives the activity its display, as on a device). No frames come.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    /**
     * Kept so close can run pause, stop and destroy in that order; activity is the instance it
     * created.
     */
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;

    @Before
    public void openCameraScreen() throws Exception {
        // Set before buildActivity because the activity's context is made during setup; close
        // clears it so later tests in the same JVM don't inherit it.
        System.setProperty("robolectric.createActivityContexts", "true");
        hostCameras();
        // setup runs create, start and resume, so the screen is live but has no preview surface
        // yet.
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
        // Robolectric's TextureView never creates a surface, so the listener is called by hand
        // with a 1280x720 texture before the camera device is waited for.
        activity.texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        waitFor("camera open", () -> activity.engine.cameraDevice != null);
    }

    /** The host's cameras and its passthrough H.264 encoder: what is queued in it comes out as its output (see encode). */
    static void hostCameras() {
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // Id 0 is the back camera with a 90° sensor and id 1 the front one at 270°; the Flip in
        // panelButtons needs the second to exist.
        shadowOf(manager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK, 90));
        shadowOf(manager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT, 270));
        // commit, not apply, so the preference is written before the activity reads it during
        // setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE).edit().putBoolean("telugu", false).commit();
        // Input and output buffers are 1 << 16 bytes each and the callback copies each input to
        // the output unchanged, so what encode queues comes back out byte for byte; each queued
        // chunk has to fit in one buffer.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in)));
    }

    @After
    public void close() {
        // Tears down in lifecycle order, so the activity's pause and stop handling runs before
        // destroy.
        controller.pause().stop().destroy();
        System.clearProperty("robolectric.createActivityContexts");
    }

    /**
     * Sets only the keys these tests depend on: max digital zoom 4 (checked in
     * opensTheCameraScreen), AE compensation -2..2 (the clamp in panelButtons), a 4000x3000 active
     * array (the focus rectangle in tapFocusesThereAndTheLockLapses) and one AF region.
     */
    private static CameraCharacteristics camera(int facing, int orientation) {
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(chars);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-2, 2));
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        return chars;
    }

    /**
     * Polls for up to 30 s of wall time; each pass advances the main looper by 100 ms of simulated
     * time, then sleeps 50 ms so background threads such as the camera handler can progress. The
     * final assert re-reads done, so a condition met on the last pass still passes, and what names
     * the failure.
     */
    static void waitFor(String what, BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** The view showing text, or with text null the first EditText. */
    static View find(View v, String text) {
        // Depth-first in child order, returning the first match. With text null only an EditText
        // matches; otherwise any TextView, buttons included, whose whole text equals text exactly,
        // so labels with emoji or a newline must be given in full.
        if (v instanceof TextView && (text == null ? v instanceof EditText : ((TextView) v).getText().toString().equals(text))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // null when nothing under v matches; tap turns that into an assertion failure naming the
        // text.
        return null;
    }

    private void tap(String text) {
        View button = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        // Runs what the click posted to the main thread, such as toasts and dialogs, before the
        // test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Works on the most recent AlertDialog only, so it must follow the tap that opened the list;
     * rows match by prefix and the first match is clicked, which lets callers pass a row's opening
     * words.
     */
    static void pick(String item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().startsWith(item)) {
                shadowOf(dialog).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail(item + " not offered");
    }

    @Test
    public void opensTheCameraScreen() throws Exception {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        for (String label : new String[] {"Zoom +", "Zoom −", "Light +", "Light −", "1×", "🔄 Flip", "Director", "⚙ More", "🎙\nTalk"}) {
            assertNotNull(label, find(activity.getWindow().getDecorView(), label));
        }
        // The stats line fills in asynchronously, so it is polled and only its start is compared:
        // 1920x1080 at 30 fps and 6.0 Mbps.
        waitFor("stats line", () -> activity.stats.getText().toString().startsWith("1920x1080 30fps · 6.0 Mbps"));
        assertEquals(4f, activity.engine.maxZoom(), 0f);
        assertNotNull("the preview encoder", activity.engine.videoEncoder);
    }

    @Test
    public void panelButtons() throws Exception {
        tap("Zoom +");
        // One Zoom + step from 1× lands on 1.2, compared within 0.01 because the ratio is a float.
        waitFor("zoomed in", () -> Math.abs(activity.engine.zoomRatio - 1.2f) < 0.01f);
        tap("1×");
        waitFor("back to 1×", () -> activity.engine.zoomRatio == 1f);
        for (int i = 0; i < 3; i++) {
            tap("Light +");
            CountDownLatch applied = new CountDownLatch(1);
            // The camera handler runs posts in order, so this latch counts down only after
            // anything the tap posted to it has run, which keeps the three presses from racing
            // each other.
            activity.engine.cameraHandler.post(applied::countDown);
            assertTrue(applied.await(5, TimeUnit.SECONDS));
        }
        // The top of the -2..2 range set in camera() is 2, and three presses end there rather than
        // going past it.
        assertEquals("clamped to the camera's range", 2, activity.engine.exposureCompensation);
        tap("Light −");
        waitFor("darker", () -> activity.engine.exposureCompensation == 1);

        tap("🔄 Flip");
        assertEquals("Front camera", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.prefs().getBoolean("back", true));
        // Flipping reopens the camera, so both the facing flag and a new device are waited for.
        waitFor("front camera open", () -> !activity.engine.useBackCamera && activity.engine.cameraDevice != null);

        tap("Director");
        pick("Type the Director's IP address");
        AlertDialog typed = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(typed.getWindow().getDecorView(), null)).setText(" 127.0.0.9 ");
        // The field was filled with spaces around the address; the asserts below show they are
        // trimmed and that port 48701 is used when only an address is typed.
        typed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("127.0.0.9", activity.client.status.ip);
        assertEquals(48701, activity.client.status.port);

        tap("⚙ More");
        pick("Quality: 1080p → 720p");
        // The quality pick changes the engine's height at once, with no wait.
        assertEquals(720, activity.engine.height);
        tap("⚙ More");
        pick("🌿 Dark screen now");
        waitFor("dark screen", () -> activity.sleeping);
        assertEquals(View.VISIBLE, activity.saver.getVisibility());
    }

    @Test
    public void congestedLinkEasesTheBitrateWithinItsBounds() throws Exception {
        CameraActivity screen = activity;
        // Eight congested reports, each followed by a latch on the camera handler so the bitrate
        // change it posted has run; eight is enough to reach the floor, which holds at 1.5 Mbps.
        for (int i = 0; i < 8; i++) {
            screen.setSearching(true);
            CountDownLatch applied = new CountDownLatch(1);
            screen.engine.cameraHandler.post(applied::countDown);
            assertTrue(applied.await(5, TimeUnit.SECONDS));
        }
        assertEquals("not below 1.5 Mbps", 1_500_000, screen.engine.bitrate);
        // Twenty clear reports, each again synced through the camera handler, climb back and stop
        // at the set rate.
        for (int i = 0; i < 20; i++) {
            screen.setSearching(false);
            CountDownLatch applied = new CountDownLatch(1);
            screen.engine.cameraHandler.post(applied::countDown);
            assertTrue(applied.await(5, TimeUnit.SECONDS));
        }
        assertEquals("back up to the set 6 Mbps, no higher", 6_000_000, screen.engine.bitrate);
    }

    @Test
    public void tapFocusesThereAndTheLockLapses() throws Exception {
        // Waited for so the tap below has a capture session to act on.
        waitFor("session", () -> activity.engine.captureSession != null);
        // With no crop region the expected rectangle below is computed against the whole 4000x3000
        // active array.
        activity.engine.cropRegion = null;
        View preview = activity.texture;
        // A 1000x500 layout makes the tap point a known fraction: (250, 125) is a quarter across
        // and a quarter down.
        preview.layout(0, 0, 1000, 500);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap rather than a drag.
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 125, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 250, 125, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("🎯 Focus", ShadowToast.getTextOfLatestToast());
        waitFor("focus locked", () -> activity.engine.focusLocked);
        Rect region = activity.engine.meteringRegion.getRect();
        // Worked: a quarter across and down of 4000x3000 is (1000, 750); a box a quarter of the
        // array on each side, 1000x750, centred there spans 500..1500 by 375..1125.
        assertEquals("a quarter of the sensor around the tap", new Rect(500, 375, 1500, 1125), region);
        assertEquals(-1f, activity.engine.focusDistance, 0f);
        waitFor("lock released after 1.5 s", () -> !activity.engine.focusLocked);
    }

    /**
     * The encoder's output as the host's passthrough MediaCodec gives it back (Robolectric encodes nothing): the
     * codec config and the frames of a 64x64 H.264 clip, queued in the engine's own encoder on its camera thread.
     */
    public static long encode(app.camera.CameraController engine, android.media.MediaCodec codec, long startUs) throws Exception {
        byte[] b;
        // The clip is a raw Annex B H.264 stream on the test classpath; try-with-resources closes
        // it.
        try (java.io.InputStream in = CameraScreenTest.class.getResourceAsStream("/director/clip64.264")) {
            b = in.readAllBytes();
        }
        java.io.ByteArrayOutputStream config = new java.io.ByteArrayOutputStream();
        java.util.List<byte[]> frames = new java.util.ArrayList<>();
        // Scans for 00 00 01 start codes. start is the first byte after the last code found, -1
        // before the first, so bytes ahead of the first code are dropped; reaching i + 2 ==
        // b.length closes the last unit at the end of the data.
        for (int i = 0, start = -1; i + 2 <= b.length; i++) {
            boolean end = i + 2 == b.length;
            if (end || b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1) {
                if (start >= 0) {
                    // A unit ends where the next code begins, one byte earlier when that code is
                    // the four-byte 00 00 00 01 form. Example: codes at 0..3 and 19..22 give start
                    // 4 and end 19, so nal is 4 + 19 - 4 = 19 bytes holding bytes 4..18 after the
                    // prefix.
                    byte[] nal = new byte[4 + (end ? b.length : b[i - 1] == 0 ? i - 1 : i) - start]; // with a 4-byte start code
                    // New byte arrays are zeroed, so setting byte 3 yields the 00 00 00 01 prefix
                    // in front of every unit.
                    nal[3] = 1;
                    System.arraycopy(b, start, nal, 4, nal.length - 4);
                    // The low five bits of the first byte after the prefix are the H.264 NAL unit
                    // type: 7 and 8 are SPS and PPS, 5 an IDR slice and 1 a non-IDR slice.
                    int type = nal[4] & 31;
                    // Parameter sets are gathered into one config buffer only until the first
                    // slice; later ones and all other types are skipped.
                    if ((type == 7 || type == 8) && frames.isEmpty()) config.write(nal);
                    else if (type == 1 || type == 5) frames.add(nal);
                }
                start = i + 3;
            }
        }
        // The config is queued first, flagged as codec config at startUs, so it reaches the
        // encoder before any frame.
        queue(engine, codec, config.toByteArray(), startUs, android.media.MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
        long t = startUs, bytes = 0;
        for (byte[] f : frames) {
            queue(engine, codec, f, t, (f[4] & 31) == 5 ? android.media.MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            // Frames are 40,000 µs apart, 25 per second: ten frames from 2,000,000 end with one at
            // 2,360,000.
            t += 40_000;
            bytes += f.length;
        }
        // The total counts each frame's 4-byte prefix but not the config; the ISO test uses it as
        // a floor for the muxed file.
        return bytes;
    }

    private static void queue(app.camera.CameraController engine, android.media.MediaCodec codec, byte[] data, long pts, int flags) throws Exception {
        CountDownLatch queued = new CountDownLatch(1);
        engine.cameraHandler.post(() -> {
            // Takes the first of indices 0 to 15 that yields a buffer; if none is free the latch
            // never counts down and the assert below fails after 5 s.
            for (int index = 0; index < 16; index++) {
                java.nio.ByteBuffer free = codec.getInputBuffer(index); // null while the codec holds it
                if (free != null) {
                    free.put(data);
                    codec.queueInputBuffer(index, 0, data.length, pts, flags);
                    queued.countDown();
                    return;
                }
            }
        });
        assertTrue(queued.await(5, TimeUnit.SECONDS));
        Thread.sleep(5);
    }

    @Test
    public void isoRecordingOnThisPhoneStartsAndStops() throws Exception {
        // The MediaStore provider from RecordTest keeps its rows in a static map, so it is emptied
        // first and the asserts below read its only row.
        com.fenviria.switcher.director.RecordTest.MediaStoreFiles.items.clear();
        Robolectric.setupContentProvider(com.fenviria.switcher.director.RecordTest.MediaStoreFiles.class, android.provider.MediaStore.AUTHORITY);
        // This camera name shows up in the saved file name, its space turned into an underscore.
        activity.prefs().edit().putString("name", "CAM Pulpit").commit();
        // A first pass starting at 1 s is fed, and the codec config it yields is waited for before
        // recording is picked; the second pass starts at 2 s so its timestamps follow the first.
        encode(activity.engine, activity.engine.videoEncoder, 1_000_000);
        waitFor("codec config from the encoder", () -> activity.codecConfig != null);
        tap("⚙ More");
        pick("⏺ Record full quality on this phone (ISO)");
        waitFor("recording", () -> activity.recorder != null);
        assertEquals("⏺ ISO recording on this phone", ShadowToast.getTextOfLatestToast());
        long frameBytes = encode(activity.engine, activity.engine.videoEncoder, 2_000_000);
        tap("⚙ More");
        pick("⏹ Stop ISO recording on this phone");
        // Stopping clears the recorder at once, while the save finishes later and is signalled by
        // the toast polled below.
        assertNull(activity.recorder);
        waitFor("saved", () -> ShadowToast.getTextOfLatestToast().startsWith("Saved to Movies/STAGE REEL/ISO_CAM_Pulpit_"));
        android.content.ContentValues item = com.fenviria.switcher.director.RecordTest.MediaStoreFiles.items.values().iterator().next();
        // The name is ISO_, the camera name, an eight-digit date and a six-digit time, then .mp4.
        assertTrue(item.getAsString("_display_name"), item.getAsString("_display_name").matches("ISO_CAM_Pulpit_\\d{8}_\\d{6}\\.mp4"));
        // is_pending back at 0 means the MediaStore item was published after writing.
        assertEquals(0, (int) item.getAsInteger("is_pending"));
        android.net.Uri uri = android.net.Uri.parse(com.fenviria.switcher.director.RecordTest.MediaStoreFiles.items.keySet().iterator().next());
        long size = com.fenviria.switcher.director.RecordTest.MediaStoreFiles.file(uri).length();
        // At least frameBytes, the size of the frames fed while recording.
        assertTrue("the host's muxer wrote the frames: " + size + " of " + frameBytes, size >= frameBytes);
    }

    /** The host's GPU: the wide renderer's 320x180 readback is a grey picture with one tall red figure left of centre (x 60..99, y 40..159). */
    @org.robolectric.annotation.Implements(android.opengl.GLES20.class)
    public static class GpuShowingAFigure extends org.robolectric.shadows.ShadowGLES20 {
        /**
         * Ignores x0, y0, format and type and writes four bytes per pixel, R G B A, row by row
         * into a ByteBuffer: the figure is (200, 40, 40) and everything else (90, 90, 90), all
         * fully opaque.
         */
        @org.robolectric.annotation.Implementation
        protected static void glReadPixels(int x0, int y0, int width, int height, int format, int type, java.nio.Buffer pixels) {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    boolean figure = x >= 60 && x < 100 && y >= 40 && y < 160;
                    ((java.nio.ByteBuffer) pixels).put((byte) (figure ? 200 : 90)).put((byte) (figure ? 40 : 90)).put((byte) (figure ? 40 : 90)).put((byte) 255);
                }
            }
        }
    }

    /** A camera frame on the wide renderer's texture, as the host's native side posts it; true once posted. */
    static boolean cameraFrame(app.camera.WideRenderer renderer) {
        if (renderer == null) return false; // the watchdog reopens a camera that gives no frames
        // postEventFromNative is the static SurfaceTexture method native code calls on a new
        // frame; given a weak reference to the renderer's texture it runs that texture's
        // frame-available handling, as a real frame would.
        org.robolectric.util.ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(java.lang.ref.WeakReference.class, new java.lang.ref.WeakReference<>(renderer.surfaceTexture)));
        return true;
    }

    @Test
    @org.robolectric.annotation.Config(shadows = GpuShowingAFigure.class)
    public void aiFollowFramesTheDetectedPerson() throws Exception {
        // Switches follow on in mode 2 through the same entry point as incoming messages; idle
        // lets the main thread apply it.
        activity.onMessage(new org.json.JSONObject().put("t", "follow").put("on", true).put("mode", 2));
        shadowOf(Looper.getMainLooper()).idle();
        // Each poll posts another frame, so the renderer keeps getting work until the red figure
        // is detected and chosen as the only target.
        waitFor("the person became the target", () -> cameraFrame(activity.engine.wideRenderer)
                && activity.engine.exposureState.targetId != -1 && activity.engine.lensDetections.size() == 1);
        // Each detection is a pair of its box and whether it is the selected target.
        kotlin.Pair<?, ?> person = (kotlin.Pair<?, ?>) activity.engine.lensDetections.get(0);
        app.camera.Detection box = (app.camera.Detection) person.getFirst();
        assertEquals("selected", Boolean.TRUE, person.getSecond());
        // Box edges are fractions of the frame: 60 / 320 = 0.1875 and 40 / 180 ≈ 0.222, with loose
        // tolerances because the detected box need not hit the painted edges.
        assertEquals(60 / 320f, box.left, 0.04f);
        assertEquals(40 / 180f, box.top, 0.06f);
        // The framing loop zooms in once the wish has held 1.5 s and pans left to it, on the wide renderer's crop.
        waitFor("framed", () -> {
            app.camera.WideRenderer crop = activity.engine.wideRenderer;
            // A negative pan and a crop centre below 0.5 both mean left, toward the figure; the
            // renderer's zoom must also match the third value of cropWindow within 0.02.
            return cameraFrame(crop) && activity.engine.zoomRatio > 1.02f && activity.engine.panX < 0 && crop.centerX < 0.5f
                    && Math.abs(crop.zoom - activity.engine.cropWindow()[2]) < 0.02f;
        });
    }

    @Test
    public void coolModeDarkensAfterIdleEasesOffWhenWarmAndWakesOnTouch() throws Exception {
        // A sticky broadcast is delivered to any receiver when it registers. The temperature extra
        // is in tenths of a degree, so 430 reads as 43 °C, as the stats line checks.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 80).putExtra(android.os.BatteryManager.EXTRA_TEMPERATURE, 430));
        activity.lastInteraction = System.currentTimeMillis() - 21_000; // 21 s without a touch
        // 4,200,000 is 70% of the 6 Mbps this screen starts with, so the warm battery lowered the
        // rate as the screen darkened.
        waitFor("dark screen", () -> activity.sleeping && activity.engine.bitrate == 4_200_000);
        assertEquals(View.VISIBLE, activity.saver.getVisibility());
        assertTrue(activity.stats.getText().toString().endsWith(" · 43°C"));
        long t = SystemClock.uptimeMillis();
        // The touch goes to the activity's dispatchTouchEvent rather than a view, so a touch
        // anywhere on the screen wakes it.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("a touch wakes it", activity.sleeping);
        assertNotEquals(View.VISIBLE, activity.saver.getVisibility());

        tap("⚙ More");
        pick("🌿 Cool mode");
        // The pick toggles cool mode, so the stored flag, on until now, reads off.
        assertFalse(activity.prefs().getBoolean("cool", true));
        activity.lastInteraction = System.currentTimeMillis() - 21_000;
        // The idle time is again past 21 s and two simulated seconds pass; with cool mode off the
        // screen stays lit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse("cool mode off: stays lit", activity.sleeping);
    }
}

package com.fenviria.switcher.director;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import android.os.Looper;
import app.account.LicenseKt;
import app.audio.AmfReader;
import app.audio.H264Codec;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import static org.junit.Assert.*;
import static com.fenviria.switcher.director.DirectorHarness.find;
import static org.robolectric.Shadows.shadowOf;

/**
 * The running Director screen's side of the links over loopback: its own DirectorNetwork on the fixed port 48701
 * (the screen binds it when it opens and frees it when it is destroyed; another run on this machine may hold it for a
 * while, so the test waits for the screen's bind).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DirectorLinksTest {
    private ActivityController<DirectorActivity> controller;
    private ActivityController<com.fenviria.switcher.camera.CameraActivity> camera;
    private ActivityController<com.fenviria.switcher.monitor.MonitorActivity> monitorScreen;
    private final List<Socket> sockets = new ArrayList<>();

    private DirectorActivity open() {
        LicenseKt.useTelugu = false;
        controller = Robolectric.buildActivity(DirectorActivity.class, new Intent().putExtra("role", "director")).setup();
        DirectorActivity a = controller.get();
        waitFor(180, () -> a.getCameraSet().serverSocket != null && a.getCameraSet().serverSocket.isBound() && a.getCameraSet().lastAddress == null);
        return a;
    }

    @After
    public void close() throws Exception {
        for (Socket s : sockets) s.close();
        for (int i = 0; i < 10 && controller != null; i++) { idle(); Thread.sleep(100); } // the sessions end and their feeds are released
        LicenseKt.cachedPlan = null;
        LicenseKt.useTelugu = true;
        if (camera != null) camera.pause().stop().destroy();
        if (monitorScreen != null) monitorScreen.pause().stop().destroy();
        System.clearProperty("robolectric.createActivityContexts");
        if (controller != null) controller.pause().stop().destroy();
    }

    /** A monitor's end of the link: hello with its mode, then the Director's packets as they come. */
    private BlockingQueue<AmfReader> monitor(String mode) throws Exception {
        return peer(new JSONObject().put("t", "hello").put("role", "monitor").put("name", "Hall " + mode).put("pin", "").put("mode", mode));
    }

    /** Dials the Director's 48701, says hello and collects what comes back. */
    private BlockingQueue<AmfReader> peer(JSONObject hello) throws Exception {
        Socket s = new Socket("127.0.0.1", 48701);
        sockets.add(s);
        H264Codec.instance.sendText(new DataOutputStream(s.getOutputStream()), hello.toString());
        BlockingQueue<AmfReader> got = new LinkedBlockingQueue<>();
        Thread read = new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) got.add(H264Codec.readPacket(in));
            } catch (Exception closed) {
                // the link ended
            }
        });
        read.setDaemon(true);
        read.start();
        return got;
    }

    /** The next JSON packet (type 1) whose "t" is the one asked for, running the main looper meanwhile. */
    private static JSONObject next(BlockingQueue<AmfReader> got, String t) throws Exception {
        for (int i = 0; i < 100; i++) {
            AmfReader p = got.poll(50, TimeUnit.MILLISECONDS);
            if (p == null) { idle(); continue; }
            if (p.position != 1) continue;
            JSONObject json = new JSONObject(new String(p.data, StandardCharsets.UTF_8));
            if (json.optString("t").equals(t)) return json;
        }
        fail("no " + t);
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(int seconds, BooleanSupplier done) {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            idle();
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The Director of a church whose licence grants monitors, on a host with an H.264 encoder (listed before the app first reads the codec list). */
    private DirectorActivity openWithMonitors() {
        LicenseKt.cachedPlan = app.api.Plan.UNLIMITED;
        Frames.hostEncoder();
        return open();
    }

    @Test
    public void monitorsJoinUpToThree() throws Exception {
        DirectorActivity a = openWithMonitors();
        BlockingQueue<AmfReader> program = monitor("program");
        JSONObject fmt = next(program, "fmt");
        assertEquals("program", fmt.getString("mode"));
        JSONObject st = next(program, "st");
        assertTrue(st.has("cams"));
        BlockingQueue<AmfReader> words = monitor("words");
        assertEquals("words", next(words, "fmt").getString("mode"));
        monitor("multi");
        waitFor(5, () -> a.getWifiMonitor().clients.size() == 3);
        JSONObject refused = next(monitor("vertical"), "msg");
        assertEquals("The Director already has 3 monitors", refused.getString("text"));
        assertEquals(3, a.getWifiMonitor().clients.size());
        // With no words on screen the words screen gets an empty frame; then the picture of the words on screen (a JPEG) once the ticker has looked it up.
        AmfReader picture = null;
        for (int i = 0; i < 100 && (picture == null || picture.position != 7); i++) {
            picture = words.poll(50, TimeUnit.MILLISECONDS);
            idle();
        }
        assertEquals(0, picture.data.length);
        a.getPrefs().edit().putString("bibleLang", "en").apply();
        android.widget.EditText search = find(a.wordsPanel, android.widget.EditText.class, "John 3:16"); // a verse on screen
        search.setText("John 3:16");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        for (int i = 0; i < 100 && (picture == null || picture.position != 7 || picture.data.length == 0); i++) {
            picture = words.poll(50, TimeUnit.MILLISECONDS);
            idle();
        }
        assertEquals((byte) 0xff, picture.data[0]);
        assertEquals((byte) 0xd8, picture.data[1]);
        // Each video screen has its encoded feed, fed by the mixer's GL output (none on this host, so no frames follow).
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("program", "multi")), a.getWifiMonitor().monitors.keySet());
    }

    @Test
    public void cameraPhoneJoinsAsASourceTile() throws Exception {
        System.setProperty("robolectric.createActivityContexts", "true");
        DirectorActivity a = open();
        joinPhone(a);
        waitFor(5, () -> find(a.getWindow().getDecorView(), "CAM Pulpit") != null);
    }

    /**
     * The Camera role of this app on this machine, joined to the Director; its stream on the Director's side. The phone
     * dials its discovery host (127.0.0.1 here) by itself as it opens; a second connect() would drop that first link.
     */
    private app.director.ui.CameraStream joinPhone(DirectorActivity a) {
        RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE).edit()
                .putBoolean("telugu", false).putString("name", "CAM Pulpit").commit();
        camera = Robolectric.buildActivity(com.fenviria.switcher.camera.CameraActivity.class).setup();
        waitFor(10, () -> camera.get().client.output != null
                && a.getCameraSet().listeners.stream().anyMatch(c -> c.active && "CAM Pulpit".equals(c.cameraName)));
        return a.getCameraSet().listeners.stream().filter(c -> c.active).findFirst().get();
    }

    @Test
    public void remoteCameraCommandsReachThePhone() throws Exception {
        LicenseKt.cachedPlan = app.api.Plan.UNLIMITED; // camera controls of the pro plan
        System.setProperty("robolectric.createActivityContexts", "true");
        DirectorActivity a = open();
        // The phone's host camera: a back camera that zooms 4x digitally, with EV -2..2, autofocus regions and the preview's texture.
        android.hardware.camera2.CameraCharacteristics back = org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(android.hardware.camera2.CameraCharacteristics.LENS_FACING, android.hardware.camera2.CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(android.hardware.camera2.CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        shadowOf(back).set(android.hardware.camera2.CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new android.util.Range<>(-2, 2));
        shadowOf(back).set(android.hardware.camera2.CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new android.graphics.Rect(0, 0, 4000, 3000));
        shadowOf(back).set(android.hardware.camera2.CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        shadowOf(back).set(android.hardware.camera2.CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 10f);
        shadowOf(back).set(android.hardware.camera2.CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE, new android.util.Range<>(0.6f, 4f)); // a 0.6x wide lens
        shadowOf(back).set(android.hardware.camera2.CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {4f});
        shadowOf(a.getSystemService(android.hardware.camera2.CameraManager.class)).addCamera("0", back);
        android.hardware.camera2.CameraCharacteristics tele = org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics(); // a 3x tele camera
        shadowOf(tele).set(android.hardware.camera2.CameraCharacteristics.LENS_FACING, android.hardware.camera2.CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(tele).set(android.hardware.camera2.CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {12f});
        shadowOf(a.getSystemService(android.hardware.camera2.CameraManager.class)).addCamera("2", tele);
        Frames.hostEncoder();
        app.director.ui.CameraStream s = joinPhone(a);
        com.fenviria.switcher.camera.CameraActivity phone = camera.get();
        phone.texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 1280, 720);
        waitFor(10, () -> phone.engine.cameraDevice != null && s.helloInfo != null);
        app.director.ui.ShotMenuHandler menu = new app.director.ui.ShotMenuHandler(s, 2.0, a); // the camera tile's menu
        // Zoom in / out / 1x from the menu (opened at 2x) and the panel's 3x quick button; Brighter, Darker.
        menu.invoke(0);
        waitFor(5, () -> Math.abs(phone.engine.zoomRatio - 2.5f) < 0.01f);
        menu.invoke(1);
        waitFor(5, () -> Math.abs(phone.engine.zoomRatio - 1.6f) < 0.01f);
        new app.director.ui.ZoomCommandTask(s, 3.0).invoke();
        waitFor(5, () -> Math.abs(phone.engine.zoomRatio - 3f) < 0.01f);
        menu.invoke(3);
        waitFor(5, () -> phone.engine.exposureCompensation == 1 && s.helloInfo.optInt("ev") == 1);
        menu.invoke(4);
        waitFor(5, () -> phone.engine.exposureCompensation == 0);
        // Shot presets: save the 3x picture in the free slot 1 (its long name cut to 20), back to 1x, glide 6 s, go to shot 1, forget it.
        menu.invoke(14);
        pick(0);
        android.app.AlertDialog named = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        find(named.getWindow().getDecorView(), android.widget.EditText.class, "").setText("Pastor at the pulpit, close up");
        named.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(5, () -> "Pastor at the pulpit".equals(s.helloInfo.optJSONArray("shots").optString(0)));
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("\ud83c\udfac Saved. Tap it to glide back here."));
        menu.invoke(2);
        waitFor(5, () -> Math.abs(phone.engine.zoomRatio - 1f) < 0.01f);
        menu.invoke(14);
        pick(5);
        pick(2);
        menu.invoke(14);
        pick(0);
        waitFor(5, () -> phone.engine.zoomAnim != null && phone.engine.zoomAnim.endZoom == 3f && phone.engine.zoomAnim.durationNanos == 6_000_000_000L);
        menu.invoke(2);
        waitFor(10, () -> Math.abs(phone.engine.zoomRatio - 1f) < 0.01f);
        new app.director.ui.DirectorActionHandler3(a.fs, s, 1, 5).invoke(new View(a)); // the panel's shot 1 button
        waitFor(5, () -> phone.engine.zoomAnim != null && phone.engine.zoomAnim.endZoom == 3f && phone.engine.zoomAnim.durationNanos == 6_000_000_000L);
        menu.invoke(14);
        pick(6);
        pick(0);
        waitFor(5, () -> phone.savedShot(1) == null);
        // A message for the operator, focus now, colour match, hold brightness.
        menu.invoke(5);
        pick("Get ready — you are next");
        waitFor(5, () -> phone.bannerLabel.getText().toString().equals("Get ready — you are next"));
        menu.invoke(11);
        waitFor(5, () -> phone.engine.focusLocked);
        menu.invoke(15);
        pick(2);
        waitFor(5, () -> "tungsten".equals(phone.engine.whiteBalanceName));
        menu.invoke(16);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(5, () -> phone.engine.aeLocked);
        menu.invoke(8); // Use as second picture: not the camera on Preview, then PiP over the program
        pick("PiP");
        assertEquals("Put another camera / scene on Preview first", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        a.getMixer().setPreview(null);
        menu.invoke(8);
        pick("PiP");
        waitFor(5, () -> a.getMixer().screenMode == app.director.ui.ViewMode.PIP && a.getMixer().splitLayer == s);
        menu.invoke(17); // Focus by hand: the phone holds the distance shown, until Auto focus
        waitFor(5, () -> phone.engine.focusDistance >= 0f);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(5, () -> phone.engine.focusDistance < 0f);
        // 4K wide picture, then the 2nd shot (the menu reads the phone's state anew each time).
        menu.invoke(19);
        pick(0);
        waitFor(5, () -> phone.engine.wideEnabled && s.helloInfo.optBoolean("wide"));
        menu.invoke(19);
        pick(1);
        waitFor(5, () -> phone.prefs().getBoolean("wideShot2", false));
        menu.invoke(12); // Follow
        pick("👤 Face follow: everyone");
        waitFor(5, () -> phone.prefs().getBoolean("follow", false) && phone.prefs().getInt("followMode", -1) == 1);
        new app.director.ui.DeferredCall(a.fs, s, 0).invoke(); // the panel's follow button
        pick("Off");
        waitFor(5, () -> !phone.prefs().getBoolean("follow", true) && !s.helloInfo.optBoolean("follow"));
        menu.invoke(13); // Lens: the phone's own
        pick("0.6\u00d7");
        waitFor(5, () -> "wide".equals(phone.engine.lensId));
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("\ud83d\udd2d 0.6\u00d7"));
        menu.invoke(13);
        pick("3\u00d7"); // the tele camera: the tile's lens label reads its own label
        waitFor(5, () -> "tele2".equals(s.helloInfo.optString("lens")));
        assertEquals("3\u00d7", DirectorActivity.lensName(s)); // the label of the tile and the panel's 🔭 button
        // The panel's zoom rocker and joystick on the selected camera.
        a.fs.selectedSource = s;
        new app.director.ui.DirectorCallback3(a.fs, 1).invoke(0.5f);
        new app.director.ui.DirectorCallback3(a.fs, 0).invoke(0.3f, -0.2f);
        waitFor(5, () -> phone.engine.zoomVelocity == 0.5f && phone.engine.panVelocityX == 0.3f && phone.engine.panVelocityY == -0.2f);
        // REC with "Each camera on its own file": the phone records its own file until REC stops.
        Robolectric.setupContentProvider(RecordTest.MediaStoreFiles.class, android.provider.MediaStore.AUTHORITY);
        com.fenviria.switcher.camera.CameraScreenTest.encode(phone.engine, phone.engine.videoEncoder, 1_000_000);
        waitFor(5, () -> phone.codecConfig != null);
        Frames.encode(a.getOutputs(), 1_000_000); // the Director's own encoder is ready to record too
        a.getPrefs().edit().putBoolean("isoWithRec", true).apply();
        a.recBtn.performClick();
        waitFor(5, () -> phone.recorder != null);
        a.recBtn.performClick();
        waitFor(5, () -> phone.recorder == null);
        // "Use this camera's microphone for the live sound": the phone streams its mic, which fills the live capture's ring.
        app.director.ui.AudioCapture sound = a.getLowerThirdStyle();
        menu.invoke(10);
        waitFor(5, () -> phone.talking && sound.ringCount > 0);
        assertEquals(s.getName(), sound.usbName);
        menu.invoke(10); // again: back to the tablet's microphone
        waitFor(5, () -> !phone.talking && sound.usbName == null);
        // Held on the full-screen panel's "Hold to talk", the Director's microphone plays on the phone.
        View talk = find(a.fs.root, "🎙 Hold to talk");
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        waitFor(5, () -> phone.talkPlayer.lastWriteTime > 0);
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        // Hall feel: the sound menu's room sound from this phone at 30 %, mixed under the tablet's microphone.
        a.showSoundOptions();
        pick("🙌 Hall feel");
        pick("CAM Pulpit");
        pick("30% (singing church)");
        waitFor(5, () -> phone.talking && sound.inputGain == 0.3f && (sound.pcmCount > 0 || sound.pcmPrimed));
        a.showSoundOptions();
        pick("🙌 Hall feel");
        pick("Off");
        waitFor(5, () -> !phone.talking && sound.inputGain == 0f);
    }

    /** Taps row {i} of the latest choice dialog. */
    private static void pick(int i) {
        shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        idle();
    }

    /** Taps the row of the latest choice dialog that reads {item}. */
    private static void pick(String item) {
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(d).getItems();
        for (int i = 0; i < items.length; i++) if (items[i].toString().equals(item)) { shadowOf(d).clickOnItem(i); idle(); return; }
        fail("no " + item + " in " + java.util.Arrays.toString(items));
    }

    @Test
    public void cameraOverThePlansLimitIsTold() throws Exception {
        DirectorActivity a = open(); // the Starter plan: 2 cameras
        camera("A");
        camera("B");
        waitFor(5, () -> a.getCameraSet().listeners.stream().filter(c -> c.active).count() == 2);
        JSONObject refused = next(camera("C"), "msg");
        assertEquals("Plan limit: 2 cameras", refused.getString("text"));
    }

    @Test
    public void theTilesLockedRowsOpenOnlyWithThePlan() throws Exception {
        DirectorActivity a = open();
        camera("A");
        waitFor(5, () -> find(a.tiles, "CAM A") != null);
        String[][] rows = {{"\ud83d\udc64 Follow", "Follow"}, {"\ud83d\udd2d Lens", "Lens"}, {"\ud83c\udfac Shot presets", "\ud83c\udfac CAM A"}};
        for (app.api.Plan plan : new app.api.Plan[] {app.api.Plan.STARTER, app.api.Plan.UNLIMITED}) {
            LicenseKt.cachedPlan = plan;
            for (String[] row : rows) {
                ((View) find(a.tiles, "CAM A").getParent()).performLongClick();
                DirectorHarness.pick(row[0]);
                String title = shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
                assertEquals(plan == app.api.Plan.STARTER ? "\ud83d\udd12 Not in this church's plan" : row[1], title);
            }
        }
    }

    /** A camera phone's hello, as SwitcherLink sends it. */
    private BlockingQueue<AmfReader> camera(String id) throws Exception {
        return peer(new JSONObject().put("t", "hello").put("role", "camera").put("id", id).put("name", "CAM " + id).put("pin", ""));
    }

    @Test
    public void hdmiOutShowsEachModeOnAPresentationDisplay() throws Exception {
        DirectorActivity a = open();
        int id = org.robolectric.shadows.ShadowDisplayManager.addDisplay("w1920dp-h1080dp", android.view.Display.TYPE_EXTERNAL); // a TV on HDMI
        android.view.Display tv = a.getSystemService(android.hardware.display.DisplayManager.class).getDisplay(id);
        shadowOf(tv).setFlags(android.view.Display.FLAG_PRESENTATION);
        org.robolectric.shadows.ShadowDisplayManager.changeDisplay(id, "w1920dp-h1080dp"); // the display event after the flags
        View tvButton = find(a.fs.root, "\ud83d\udcfa TV"); // the full-screen panel's TV button: a long press chooses what the TV shows
        a.getPrefs().edit().putString("bibleLang", "en").apply();
        android.widget.EditText search = find(a.wordsPanel, android.widget.EditText.class, "John 3:16"); // a verse on screen
        search.setText("John 3:16");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        app.director.ui.PresentationController hdmi = a.getHdmi();
        String[][] surfaces = {{"hdmi"}, {"hdmi"}, {"hdmi", "hdmi_pv"}, {}};
        for (int i = 0; i < 4; i++) {
            tvButton.performLongClick();
            pick(i);
            assertNotNull(hdmi.presentation);
            assertEquals(app.director.ui.PresentationController.MODES.get(i), hdmi.presentation.mode);
            assertEquals(id, hdmi.presentation.getDisplay().getDisplayId());
            assertTrue(hdmi.feedTags.containsAll(java.util.Arrays.asList(surfaces[i])));
        }
        assertEquals("words", a.getPrefs().getString("hdmiMode", null));
        // The words screen shows the words on screen (the verse) as their full-screen slide once it is drawn.
        waitFor(20, () -> hdmi.artView != null && hdmi.artView.getDrawable() != null);
        assertEquals("verse|John 3:16", hdmi.lastWords);
        android.graphics.Bitmap art = ((android.graphics.drawable.BitmapDrawable) hdmi.artView.getDrawable()).getBitmap();
        assertEquals("1920x1080", art.getWidth() + "x" + art.getHeight());
        find(a.wordsPanel, "Clear").performClick(); // no words on screen: the TV blanks its words
        waitFor(20, () -> ((android.graphics.drawable.BitmapDrawable) hdmi.artView.getDrawable()).getBitmap() == null);
        tvButton.performLongClick();
        pick("\ud83d\udcfa TV on / off");
        assertNull(hdmi.presentation);
    }

    /** The host's encoder with an input surface for the mixer to draw into (Robolectric's codecs have none). */
    @org.robolectric.annotation.Implements(android.media.MediaCodec.class)
    public static class HostCodec extends org.robolectric.shadows.ShadowMediaCodec {
        @org.robolectric.annotation.Implementation
        protected android.view.Surface createInputSurface() {
            return new android.view.Surface(new android.graphics.SurfaceTexture(1));
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = HostCodec.class)
    public void eachMonitorFeedsFramesReachTheMonitorsDecoder() throws Exception {
        java.util.Map<String, Integer> kinds = new java.util.HashMap<>();
        kinds.put("program", 1);
        kinds.put("vertical", 4);
        kinds.put("multi", 5);
        // The host's H.264 decoder on the monitor: it passes each frame through.
        BlockingQueue<byte[]> fed = new LinkedBlockingQueue<>();
        org.robolectric.shadows.ShadowMediaCodec.addDecoder("video/avc", new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> {
            byte[] frame = new byte[in.remaining()];
            in.get(frame);
            fed.add(frame);
            out.put(frame);
        }));
        DirectorActivity a = openWithMonitors();
        for (String mode : kinds.keySet()) {
            monitorScreen = Robolectric.buildActivity(com.fenviria.switcher.monitor.MonitorActivity.class, new Intent().putExtra("testMonitorIp", "127.0.0.1")
                    .putExtra("testMonitorMode", mode).putExtra("testMonitorPin", "")).setup();
            com.fenviria.switcher.monitor.MonitorActivity m = monitorScreen.get();
            waitFor(10, () -> a.getWifiMonitor().monitors.containsKey(mode) && m.link.connected);
            app.director.ui.MonitorFeed feed = (app.director.ui.MonitorFeed) a.getWifiMonitor().monitors.get(mode);
            // The mixer draws this mode's picture into the feed's encoder input.
            waitFor(5, () -> a.getMixer().surfaces.get("wmon_" + mode) != null);
            app.director.ui.EglWindowSurface bound = (app.director.ui.EglWindowSurface) a.getMixer().surfaces.get("wmon_" + mode);
            assertEquals((int) kinds.get(mode), bound.type);
            assertSame(feed.encoder.inputSurface, bound.window);
            // The display gives the monitor's video view its surface.
            android.view.Surface surface = new android.view.Surface(new android.graphics.SurfaceTexture(1));
            android.view.SurfaceHolder holder = (android.view.SurfaceHolder) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {android.view.SurfaceHolder.class}, (proxy, method, args) -> method.getName().equals("getSurface") ? surface : null);
            for (android.view.SurfaceHolder.Callback c : shadowOf((android.view.SurfaceView) m.videoContainer.getChildAt(0)).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(holder);
            // What the host's encoder hands the feed after the GL draws.
            fed.clear();
            Frames.encode(feed, 0);
            waitFor(5, () -> m.lastFrameTime > 0 && fed.size() > 0);
            assertEquals(5, fed.peek()[4] & 31); // a key frame first
            monitorScreen.pause().stop().destroy();
            monitorScreen = null;
        }
    }

    @Test
    public void monitorNeedsTheProfessionalPlan() throws Exception {
        open();
        JSONObject refused = next(monitor("program"), "msg");
        assertTrue(refused.getString("text").contains("Professional plan"));
    }

    @Test
    public void theCountryPickedInSettingsSetsThePhonesMainsHz() throws Exception {
        System.setProperty("robolectric.createActivityContexts", "true");
        DirectorActivity a = open();
        joinPhone(a);
        com.fenviria.switcher.camera.CameraActivity phone = camera.get();
        a.settingsButton.performClick();
        View settings = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        find(settings, "United States \u00b7 60 Hz").performClick(); // this host's country
        android.widget.EditText search = find(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), android.widget.EditText.class, "\ud83d\udd0d");
        search.setText("india");
        android.widget.ListView list = (android.widget.ListView) ((ViewGroup) search.getParent()).getChildAt(1);
        int row = 0;
        while (!list.getAdapter().getItem(row).toString().endsWith(" India")) row++;
        list.performItemClick(null, row, row);
        waitFor(5, () -> phone.prefs().getInt("hz", 0) == 50 && phone.engine.antibandingHz == 50);
        idle();
        assertNotNull(find(settings, "India \u00b7 50 Hz"));
        find(settings, "India \u00b7 50 Hz").performClick(); // a second pick: the button reads it
        search = find(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), android.widget.EditText.class, "\ud83d\udd0d");
        search.setText("brazil");
        ((android.widget.ListView) ((ViewGroup) search.getParent()).getChildAt(1)).performItemClick(null, 0, 0);
        waitFor(5, () -> phone.prefs().getInt("hz", 0) == 60);
        idle();
        assertNotNull(find(settings, "Brazil \u00b7 60 Hz"));
        app.director.ui.CameraStream.targetHz = 0;
    }

    @Test
    public void theFollowMenuSetsThePhonesFollowMode() throws Exception {
        LicenseKt.cachedPlan = app.api.Plan.UNLIMITED; // auto framing is in the plan
        System.setProperty("robolectric.createActivityContexts", "true");
        DirectorActivity a = open();
        app.director.ui.CameraStream s = joinPhone(a);
        com.fenviria.switcher.camera.CameraActivity phone = camera.get();
        waitFor(5, () -> s.helloInfo != null && find(a.tiles, "CAM Pulpit") != null);
        ((View) find(a.tiles, "CAM Pulpit").getParent()).performLongClick(); // the tile's menu
        DirectorHarness.pick("\ud83d\udc64 Follow");
        pick("👤 Face follow: the speaker");
        assertEquals("👤 Following the speaker", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        waitFor(5, () -> phone.prefs().getBoolean("follow", false) && phone.prefs().getInt("followMode", -1) == 0 && phone.engine.pickMode == 0);
        ((View) find(a.tiles, "CAM Pulpit").getParent()).performLongClick();
        DirectorHarness.pick("\ud83d\udc64 Follow");
        pick("🏃 AI follow: the group");
        waitFor(5, () -> phone.prefs().getInt("followMode", -1) == 3 && phone.engine.multiTouch);
    }

    @Test
    public void studioHallAndTranslatorCamerasAndNoFacePanAreChosen() throws Exception {
        DirectorActivity a = openWithMonitors(); // 9:16 in the plan
        camera("A");
        camera("B");
        waitFor(5, () -> a.getCameraSet().listeners.stream().filter(c -> c.active).count() == 2);
        app.director.ui.StudioOverlay studio = a.getStudio();
        studio.open(); // as the full-screen panel's 9:16 badge opens it
        studio.onButton.performClick(); // 9:16 on
        find(studio.root, "Hall: auto").performClick();
        pick("CAM B");
        find(studio.root, "Translator: auto").performClick();
        pick("CAM A");
        find(studio.root, "No face: centre").performClick();
        pick("right");
        waitFor(5, () -> find(studio.root, "Hall: CAM B") != null && find(studio.root, "Translator: CAM A") != null && find(studio.root, "No face: right") != null);
        // The 9:16 picture's second camera is the hall's, its translator layout's the translator's; no face, it looks right.
        waitFor(5, () -> a.getMixer().duoLayer != null && "CAM B".equals(a.getMixer().duoLayer.getName()));
        assertEquals("CAM A", a.pickCameraScene().getName());
        assertEquals(0.7f, a.getMixer().dragOffset, 0f);
        assertEquals(0.7f, a.getPrefs().getFloat("vPan", 0f), 0f);
        studio.onButton.performClick();
    }

    @Test
    public void thePhoneLightsOnAirThenPreviewAsTheDirectorSwitches() throws Exception {
        System.setProperty("robolectric.createActivityContexts", "true");
        DirectorActivity a = open();
        app.director.ui.CameraStream s = joinPhone(a);
        com.fenviria.switcher.camera.CameraActivity phone = camera.get();
        // The first camera takes the empty program.
        waitFor(5, () -> a.getMixer().currentLayer == s && phone.onAir.getVisibility() == View.VISIBLE && phone.onAir.getText().toString().equals("● ON AIR"));
        camera("B"); // a second camera joins on Preview; a double tap on its tile cuts it to the program
        waitFor(5, () -> find(a.getWindow().getDecorView(), "CAM B") != null);
        View tile = (View) find(a.getWindow().getDecorView(), "CAM B").getParent();
        tile.performClick();
        tile.performClick();
        waitFor(5, () -> !phone.live && phone.previewing && phone.onAir.getText().toString().equals("PREVIEW"));
        assertEquals("PREVIEW", ((TextView) ((ViewGroup) find(a.getWindow().getDecorView(), "CAM Pulpit").getParent()).getChildAt(2)).getText().toString());
    }

    @Test
    public void aRecThatFailsLeavesThePhonesStopped() throws Exception {
        Frames.hostEncoder();
        DirectorActivity a = open();
        Robolectric.setupContentProvider(RecordTest.MediaStoreFiles.class, android.provider.MediaStore.AUTHORITY);
        BlockingQueue<AmfReader> phone = camera("A");
        waitFor(5, () -> a.getCameraSet().listeners.stream().anyMatch(c -> c.active));
        a.getPrefs().edit().putBoolean("isoWithRec", true).apply(); // "Each camera on its own file"
        a.recBtn.performClick(); // the encoder has only just started: the Director's own recording fails
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("not ready"));
        Frames.encode(a.getOutputs(), 1_000_000);
        a.recBtn.performClick(); // REC again: the Director records, then the phone is told to start
        assertNotNull(a.getOutputs().recorder);
        assertTrue(next(phone, "iso").getBoolean("on"));
        a.recBtn.performClick();
        assertFalse(next(phone, "iso").getBoolean("on")); // the phone's first "iso" was that start: this one stops it
    }
}

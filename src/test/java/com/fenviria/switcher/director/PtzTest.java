package com.fenviria.switcher.director;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.director.ui.PtzCamera;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** PTZ cameras added from the Director's IP camera dialog and driven from its PTZ panel, seen by stubs/PtzCamera.java. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PtzTest extends DirectorHarness {
    public PtzTest() {
        super(10, Drain.NONE);
    }

    private Process camera;
    private int httpPort, viscaPort;

    @Before
    public void startCamera() throws Exception {
        // Gets three free ports: HTTP for ONVIF and the journal, VISCA, and a third that is passed
        // on unused by these tests. The credentials match those `addIpCamera` types in.
        httpPort = app.audio.PtzDriversTest.freePort();
        viscaPort = app.audio.PtzDriversTest.freePort();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        camera = new ProcessBuilder(java, "stubs/PtzCamera.java", "" + httpPort, "" + viscaPort, "" + app.audio.PtzDriversTest.freePort(), "admin", "secret")
                .redirectErrorStream(true).start();
        InputStream out = camera.getInputStream();
        while (out.read() != '\n') {
        }
    }

    @After
    @Override
    public void close() throws Exception {
        // Cleared before the superclass teardown so the granted plan does not leak into later
        // tests.
        app.account.LicenseKt.cachedPlan = null;
        camera.destroyForcibly().waitFor();
        super.close();
    }

    private List<String> journal() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + "/journal").openConnection();
        try (InputStream in = c.getInputStream()) {
            // An empty journal splits into a one-element list holding "", which the starter-plan
            // test relies on.
            return Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"));
        }
    }

    /** Waits (running the main looper) until the stand-in's journal holds the line. */
    private void expect(String line) throws Exception {
        until(() -> journal().contains(line));
        // `until` gives up silently after its rounds, so this assertion reports the journal when
        // the line never came.
        assertTrue(line + " not in " + journal(), journal().contains(line));
    }

    /** Runs the main looper as real time passes until done holds, for up to 20 s: room for a loaded machine. */
    private void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Runs up to 200 rounds of 100 ms of looper time plus 90 ms of real sleep.
        for (int i = 0; i < 200 && !done.call(); i++) {
            idle(100);
            Thread.sleep(90);
        }
    }

    @Override
    protected DirectorActivity open() throws Exception {
        app.account.LicenseKt.cachedPlan = app.api.Plan.UNLIMITED; // a church whose licence grants PTZ control
        return super.open();
    }

    /** Fills the IP camera dialog of the source menu and taps OK; returns the dialog. */
    static AlertDialog addIpCamera(DirectorActivity a, String url, String ptz, int port) {
        a.tiles.performLongClick();
        pick("IP / CCTV / PTZ camera");
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        View root = d.getWindow().getDecorView();
        find(root, EditText.class, "Name").setText("Stage " + ptz);
        find(root, EditText.class, "rtsp://").setText(url);
        find(root, android.widget.RadioButton.class, ptz).performClick();
        find(root, EditText.class, "PTZ address").setText("127.0.0.1");
        find(root, EditText.class, "Port").setText("" + port);
        find(root, EditText.class, "User").setText("admin");
        find(root, EditText.class, "Password").setText("secret");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return d;
    }

    /** Holds the button down until the stand-in journals {moving}, then lets go. */
    private void hold(View button, String moving) throws Exception {
        long t = SystemClock.uptimeMillis();
        // `t` serves as both the down time and the event time; the up event below is stamped 300
        // ms later.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        expect(moving);
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Opens the PTZ panel from the camera tile's long-press menu. */
    private View ptzPanel(DirectorActivity a, PtzCamera cam) throws Exception {
        // A tile is the parent of its label TextView, so the long press goes to the whole tile.
        View tile = (View) find(a.tiles, TextView.class, cam.label).getParent();
        tile.performLongClick();
        pick("PTZ control");
        return ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getWindow().getDecorView();
    }

    @Test
    public void onvifCameraAddedFromTheDialogMovesZoomsSavesRecallsAndGoesHome() throws Exception {
        DirectorActivity a = open();
        addIpCamera(a, "rtsp://127.0.0.1:1/live", "ONVIF", httpPort);
        idle(300);
        assertEquals(1, a.cameras.size());
        PtzCamera cam = a.cameras.get(0);
        assertEquals("onvif", cam.ptzKind);
        // Cameras are saved as JSON in the `ipCams` pref, so the PTZ kind survives a restart.
        assertTrue(a.getPrefs().getString("ipCams", "").contains("\"ptzKind\":\"onvif\""));
        View panel = ptzPanel(a, cam);
        hold(find(panel, TextView.class, "\u25b6"), "onvif ContinuousMove pan=0.5 tilt=0.0 zoom=0.0");
        expect("onvif Stop pan=0.5 tilt=0.0 zoom=0.0"); // released: the camera stops where the move took it
        hold(find(panel, TextView.class, "Zoom +"), "onvif ContinuousMove pan=0.0 tilt=0.0 zoom=0.5");
        // On a preset button, a long press saves the preset and a tap recalls it.
        find(panel, TextView.class, "3").performLongClick();
        expect("onvif SetPreset preset_1 GC 3");
        find(panel, TextView.class, "3").performClick();
        expect("onvif GotoPreset preset_1 GC 3");
        find(panel, TextView.class, "\u2302").performClick();
        expect("onvif GotoHomePosition");
    }

    @Test
    public void viscaCameraAddedFromTheDialogMovesAndRecallsItsPresets() throws Exception {
        DirectorActivity a = open();
        addIpCamera(a, "rtsp://127.0.0.1:1/live", "VISCA", viscaPort);
        idle(300);
        PtzCamera cam = a.cameras.get(0);
        assertEquals("visca", cam.ptzKind);
        View panel = ptzPanel(a, cam);
        hold(find(panel, TextView.class, "\u25b2"), "visca PanTiltDrive stop 1, up 10");
        expect("visca PanTiltDrive stop 1, stop 1");
        hold(find(panel, TextView.class, "Zoom \u2212"), "visca Zoom wide 3");
        find(panel, TextView.class, "2").performLongClick();
        expect("visca Memory Set 2");
        find(panel, TextView.class, "2").performClick();
        expect("visca Memory Recall 2");
        find(panel, TextView.class, "\u2302").performClick();
        expect("visca Home");
    }

    @Test
    public void anEditedWrongPasswordIsReportedInThePanel() throws Exception {
        DirectorActivity a = open();
        addIpCamera(a, "rtsp://127.0.0.1:1/live", "ONVIF", httpPort);
        idle(300);
        PtzCamera cam = a.cameras.get(0);
        ((View) find(a.tiles, TextView.class, cam.label).getParent()).performLongClick();
        pick("Edit");
        AlertDialog edit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        find(edit.getWindow().getDecorView(), EditText.class, "secret").setText("wrong");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The edit updates the live camera object as well as the saved JSON checked next.
        assertEquals("wrong", cam.pass);
        assertTrue(a.getPrefs().getString("ipCams", "").contains("\"pass\":\"wrong\""));
        View panel = ptzPanel(a, cam);
        find(panel, TextView.class, "\u2302").performClick();
        // The panel shows the camera's refusal as text; the wait is needed because the command
        // runs off the main looper.
        until(() -> find(panel, TextView.class, "wrong user name") != null);
        assertNotNull(find(panel, TextView.class, "wrong user name"));
        assertFalse(journal().contains("onvif GotoHomePosition"));
    }

    @Test
    public void ptzControlIsLockedOnTheStarterPlan() throws Exception {
        DirectorActivity a = open();
        addIpCamera(a, "rtsp://127.0.0.1:1/live", "ONVIF", httpPort);
        idle(300);
        // The plan is dropped only after the camera is added, so only opening the PTZ panel meets
        // the lock.
        app.account.LicenseKt.cachedPlan = null;
        ptzPanel(a, a.cameras.get(0));
        AlertDialog locked = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(locked).getTitle().toString().contains("Not in this church's plan"));
        assertEquals(Arrays.asList(""), journal()); // the camera was told nothing
    }
}

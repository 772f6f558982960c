/*
 * Adds an RTSP camera through the Director's IP camera dialog and follows its link to a separate
 * RTSP server process. That server plays a generated H.264 clip from a temp file. The test first
 * checks that a non-rtsp link is refused. It then waits for the camera to go active, kills the
 * server, waits for the camera to go inactive, and restarts the server on the same port.
 * `idleUntil` runs the paused main looper alongside real sleeps, because the server and the
 * network threads run in real time.
 */
package com.fenviria.switcher.director;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import app.director.ui.PtzCamera;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** An RTSP IP camera added from the Director's IP camera dialog, served by stubs/RtspCamera.java. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class IpCameraTest {
    private Process server;
    private File clip;
    private ActivityController<DirectorActivity> controller;

    @After
    public void close() throws Exception {
        // Waits for the process to exit so the port is free and no server outlives the test.
        if (server != null) server.destroyForcibly().waitFor();
        if (clip != null) clip.delete();
        if (controller == null) return;
        // Crash files are listed before destroy, and the assertion comes after it, so teardown
        // always completes before a failure. `listFiles` returns null when the directory does not
        // exist.
        File[] crashes = new File(controller.get().getFilesDir(), "crash").listFiles();
        controller.pause().stop().destroy();
        assertTrue("crash reports: " + Arrays.toString(crashes), crashes == null || crashes.length == 0);
    }

    /** An Annex B stream the stand-in can packetize: SPS, PPS, then a key frame and three others, twice. */
    private static byte[] clipBytes() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] start = {0, 0, 0, 1};
        byte[][] units = {{0x67, 0x42, 0x00, 0x1e, (byte) 0x95, (byte) 0xa0, 0x50, 0x7c, (byte) 0x84}, {0x68, (byte) 0xce, 0x3c, (byte) 0x80}};
        for (byte[] u : units) { out.write(start); out.write(u); }
        for (int f = 0; f < 8; f++) {
            out.write(start);
            byte[] slice = new byte[1800]; // more than one RTP packet: sent as FU-A fragments
            // `f % 4 == 0` picks frames 0 and 4, the two key frames of the two runs.
            slice[0] = (byte) (f % 4 == 0 ? 0x65 : 0x41);
            slice[1] = (byte) 0x88;
            // `+` binds tighter than `|`, so each byte is `(i*7+f)|1`; for example i=2, f=0 gives
            // 15. Every byte is odd and never zero, so no start code can appear inside the slice.
            for (int i = 2; i < slice.length; i++) slice[i] = (byte) (i * 7 + f | 1);
            out.write(slice);
        }
        return out.toByteArray();
    }

    private void startServer(int port) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Runs the single-file Java source directly with the current JDK's launcher.
        server = new ProcessBuilder(java, "stubs/RtspCamera.java", clip.getPath(), "" + port).redirectErrorStream(true).start();
        InputStream out = server.getInputStream();
        // Blocks until the server prints its first line, which is taken as the signal that it is
        // listening.
        while (out.read() != '\n') {
        }
        // Keeps draining the merged output so a full pipe cannot stall the server.
        new Thread(() -> { try { out.transferTo(OutputStream.nullOutputStream()); } catch (Exception ignored) { } }).start();
    }

    private void idleUntil(BooleanSupplier done) throws Exception {
        // Runs up to 150 rounds of 100 ms of looper time plus 50 ms of real sleep, about 7.5 s of
        // real time, before the final assertion.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void rtspCameraIsRefusedWithoutRtspThenConnectsLosesTheServerAndReconnects() throws Exception {
        clip = File.createTempFile("clip", ".264");
        Files.write(clip.toPath(), clipBytes());
        int port;
        // Binds port 0 to get a free port and closes it, so the server can take the same number.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        startServer(port);
        app.account.LicenseKt.useTelugu = false;
        controller = Robolectric.buildActivity(DirectorActivity.class, new Intent().putExtra("role", "director")).setup();
        DirectorActivity a = controller.get();

        AlertDialog d = PtzTest.addIpCamera(a, "http://127.0.0.1:" + port + "/live", "No PTZ", 0);
        EditText url = DirectorHarness.find(d.getWindow().getDecorView(), EditText.class, "/live");
        assertEquals("Type a link starting with rtsp://", url.getError().toString());
        assertTrue(d.isShowing());
        assertEquals(0, a.cameras.size());

        url.setText("rtsp://127.0.0.1:" + port + "/live");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(d.isShowing());
        PtzCamera cam = a.cameras.get(0);
        assertEquals("none", cam.ptzKind);
        idleUntil(() -> cam.button.active);

        server.destroyForcibly().waitFor();
        idleUntil(() -> !cam.button.active);

        startServer(port);
        idleUntil(() -> cam.button.active);
        // After the reconnect, the camera's same listener object is still first in the camera set.
        assertSame(cam.button, a.getCameraSet().listeners.get(0));
    }
}

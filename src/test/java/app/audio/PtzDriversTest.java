/*
 * Drives OnvifPtzClient and UdpCommandSender through CameraEvents calls and checks what a separate
 * camera process received. Before each test, three free loopback ports are picked and
 * stubs/PtzCamera.java is started on them with user admin and password secret. After each test the
 * process is killed. The camera logs the commands it receives, and journal() fetches that log over
 * HTTP as one line per entry, so the assertions compare exact command strings.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ONVIF and VISCA drivers against the PTZ camera stand-in (stubs/PtzCamera.java) on loopback. */
@RunWith(RobolectricTestRunner.class)
public class PtzDriversTest {
    private Process camera;
    private int httpPort, viscaPort, viscaIpPort;

    /**
     * Binding port 0 lets the system choose a free port; the socket is closed again so the camera
     * process can bind it.
     */
    public static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Before
    public void startCamera() throws Exception {
        httpPort = freePort();
        viscaPort = freePort();
        viscaIpPort = freePort();
        // The java binary of the JVM running the tests also runs the single camera source file.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        camera = new ProcessBuilder(java, "stubs/PtzCamera.java", "" + httpPort, "" + viscaPort, "" + viscaIpPort, "admin", "secret")
                .redirectErrorStream(true).start();
        InputStream out = camera.getInputStream();
        // the stand-in prints one line once it listens
        while (out.read() != '\n') {
        }
    }

    @After
    public void stopCamera() throws Exception {
        // waitFor blocks until the process is gone, so its ports are released before the next
        // test.
        camera.destroyForcibly().waitFor();
    }

    private List<String> journal() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + "/journal").openConnection();
        try (InputStream in = c.getInputStream()) {
            return Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"));
        }
    }

    @Test
    public void onvifMovesStopsSavesRecallsAndGoesHome() throws Exception {
        CameraEvents ptz = new OnvifPtzClient("127.0.0.1", httpPort, "admin", "secret");
        // Pan 0.5, tilt -0.25 and zoom 2 are logged as ContinuousMove with zoom 1.0, the client's
        // upper limit for this input.
        ptz.onLevels(0.5f, -0.25f, 2f);
        ptz.onStop();
        // onMode(3) saves preset 3 and onRotation(3) recalls it, both logged as preset_1 GC 3;
        // onReady sends the camera home.
        ptz.onMode(3);
        ptz.onRotation(3);
        ptz.onReady();
        List<String> told = journal();
        // The client asks for the camera's clock before any PTZ command.
        assertEquals("onvif GetSystemDateAndTime", told.get(0));
        assertTrue(told.contains("onvif ContinuousMove pan=0.5 tilt=-0.25 zoom=1.0"));
        assertTrue(told.contains("onvif Stop pan=0.5 tilt=-0.25 zoom=1.0"));
        assertTrue(told.contains("onvif SetPreset preset_1 GC 3"));
        assertTrue(told.contains("onvif GotoPreset preset_1 GC 3"));
        assertEquals("onvif GotoHomePosition", told.get(told.size() - 1));
        try {
            new OnvifPtzClient("127.0.0.1", httpPort, "admin", "wrong").onReady();
            // AssertionError is an Error, not an Exception, so it escapes the catch below and
            // fails the test.
            throw new AssertionError("a wrong password was taken");
        } catch (Exception e) {
            assertTrue(e instanceof java.io.IOException);
            assertEquals("PTZ: wrong user name or password", e.getMessage());
        }
    }

    @Test
    public void viscaAndViscaOverIpCommandsReachTheCamera() throws Exception {
        CameraEvents raw = new UdpCommandSender("127.0.0.1", viscaPort, false);
        // Pan -0.5 and tilt 0.5 become a left and up drive at speeds 12 and 10, and zoom 0.4
        // becomes tele speed 2.
        raw.onLevels(-0.5f, 0.5f, 0.4f);
        raw.onStop();
        raw.onMode(2);
        raw.onRotation(2);
        raw.onReady();
        // With true, commands go to the third port and are logged as visca-ip; recalling 5, never
        // saved there, is logged as not set.
        CameraEvents overIp = new UdpCommandSender("127.0.0.1", viscaIpPort, true);
        overIp.onRotation(5);
        // UDP sends get no reply, so the test waits for the camera to log them before reading the
        // journal.
        Thread.sleep(500);
        List<String> told = journal();
        // The whole journal is the failure message, so a mismatch shows what did arrive.
        assertTrue(told.toString(), told.contains("visca PanTiltDrive left 12, up 10"));
        assertTrue(told.contains("visca Zoom tele 2"));
        assertTrue(told.contains("visca PanTiltDrive stop 1, stop 1"));
        assertTrue(told.contains("visca Memory Set 2"));
        assertTrue(told.contains("visca Memory Recall 2"));
        assertTrue(told.contains("visca Home"));
        assertTrue(told.contains("visca-ip Memory Recall 5 (not set)"));
    }
}

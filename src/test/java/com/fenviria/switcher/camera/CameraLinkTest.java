package com.fenviria.switcher.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.fenviria.switcher.camera.CameraScreenTest.find;
import static com.fenviria.switcher.camera.CameraScreenTest.pick;
import static com.fenviria.switcher.camera.CameraScreenTest.waitFor;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import app.account.TaskRunner;
import app.camera.DirectorEndpoint;
import app.camera.SwitcherLink;
import app.director.ui.CameraStream;
import app.director.ui.DirectorActionHandler2;
import app.director.ui.DirectorCommand;
import app.director.ui.DirectorNetwork;
import com.fenviria.switcher.director.DirectorActivity;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The camera's link to a Director over loopback. The Director end is the app's own: DirectorNetwork (not started:
 * its threads bind the fixed ports 48700/48701 that other runs on this machine may hold) with TaskRunner mode 25
 * reading the hello and checking the PIN, and CameraStream.attach taking the connection (its reader and ping threads,
 * sendJson for commands). The test does the part of DiscoveryTask's accept, probe and announce loops on addresses it
 * chooses: TCP on a free port of 127.0.0.2; UDP 127.0.0.2:48700 answering each call and beaconing each second with
 * the network's announcePayload (port set to that free port) to loopback's broadcast address 127.255.255.255, which
 * reaches every socket on 48700 of this machine (a unicast reply reaches only the last one bound, and other runs here
 * may bind 48700 too). The Director screen itself is not built: the stream is given to the network beforehand, so
 * nothing reaches its mixer.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraLinkTest {
    private static final String DIRECTOR_HOST = "127.0.0.2";
    private String savedDiscoveryHost;
    private ServerSocket server;
    private DatagramSocket probe;
    private DirectorNetwork network;
    private CameraStream stream;
    private ActivityController<CameraActivity> camera;
    private DirectorActivity screen;

    @Before
    public void director() throws Exception {
        System.setProperty("robolectric.createActivityContexts", "true");
        savedDiscoveryHost = SwitcherLink.discoveryHost;
        SwitcherLink.discoveryHost = DIRECTOR_HOST;
        screen = Robolectric.buildActivity(DirectorActivity.class).get();
        network = new DirectorNetwork(screen, "Stage", new DirectorCommand(screen, 1), new DirectorActionHandler2(screen, 7));
        network.pin = "4321";
        stream = new CameraStream(0, new DirectorCommand(screen, 1));
        network.listeners.add(stream);
        server = new ServerSocket(0, 10, InetAddress.getByName(DIRECTOR_HOST));
        Thread accept = new Thread(() -> {
            try {
                while (true) new Thread(new TaskRunner(network, server.accept(), 25)).start();
            } catch (Exception closed) {
                // the test ended
            }
        });
        accept.setDaemon(true);
        accept.start();
        probe = new DatagramSocket(null);
        probe.setReuseAddress(true);
        probe.setBroadcast(true);
        probe.setSoTimeout(1000);
        probe.bind(new InetSocketAddress(DIRECTOR_HOST, 48700));
        Thread answer = new Thread(() -> {
            try {
                byte[] buf = new byte[1024];
                while (true) {
                    try {
                        probe.receive(new DatagramPacket(buf, buf.length));
                    } catch (SocketTimeoutException beacon) {
                        // a second without a camera's call: the beacon goes out all the same
                    }
                    byte[] reply = new JSONObject(new String(network.announcePayload())).put("port", server.getLocalPort()).toString().getBytes();
                    probe.send(new DatagramPacket(reply, reply.length, InetAddress.getByName("127.255.255.255"), 48700));
                }
            } catch (Exception closed) {
                // the test ended
            }
        });
        answer.setDaemon(true);
        answer.start();
    }

    @After
    public void cleanUp() throws Exception {
        if (camera != null) camera.pause().stop().destroy();
        server.close();
        probe.close();
        SwitcherLink.discoveryHost = savedDiscoveryHost;
        System.clearProperty("robolectric.createActivityContexts");
    }

    /** The camera screen once it lists the Director; with a PIN saved it is connected as a tap on that entry connects it. */
    private CameraActivity startCamera(String pin) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE).edit()
                .putBoolean("telugu", false).putString("pin", pin).putString("name", "CAM Pulpit").commit();
        camera = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = camera.get();
        waitFor("the Director is listed", () -> activity.peers.stream().anyMatch(peer -> ((DirectorEndpoint) peer).ip.equals(DIRECTOR_HOST)));
        if (!pin.isEmpty()) activity.client.connect(server.getLocalPort(), DIRECTOR_HOST, "Stage");
        return activity;
    }

    private static AlertDialog typeInDialog(String title, String text) throws Exception {
        waitFor("dialog " + title, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().equals(title));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), null)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void findsTheDirectorAndConnectsWithItsPinAfterAWrongOne() throws Exception {
        CameraActivity activity = startCamera("");
        find(activity.getWindow().getDecorView(), "Director").performClick();
        pick("Stage  (" + DIRECTOR_HOST + ")");
        typeInDialog("Director PIN", "1111");
        typeInDialog("Wrong PIN — try again", "4321");
        waitFor("connected", () -> stream.active && activity.previewLabel.getText().toString().equals("Connected to Stage ✓"));
        assertEquals("CAM Pulpit", stream.cameraName);
        assertEquals("4321", activity.prefs().getString("pin", null));
    }

    @Test
    public void obeysTheDirectorsCommands() throws Exception {
        CameraActivity activity = startCamera("4321");
        java.util.function.BooleanSupplier applied = () -> activity.onAir.getText().toString().equals("● ON AIR")
                && activity.bannerLabel.getText().toString().equals("Zoom in slowly") && activity.savedShot(2) != null
                && activity.engine.isoValue == 400 && "daylight".equals(activity.prefs().getString("wb", null));
        // Sent again if the link was lost meanwhile (a loaded machine may miss the link's heartbeat; the phone then reconnects).
        for (int i = 0; i < 3 && !applied.getAsBoolean(); i++) {
            waitFor("connected", () -> stream.active && activity.client.output != null);
            stream.sendJson(new JSONObject().put("t", "hz").put("v", 50));
            stream.sendJson(new JSONObject().put("t", "hz").put("v", 55));
            stream.sendJson(new JSONObject().put("t", "wb").put("m", "daylight"));
            stream.sendJson(new JSONObject().put("t", "exp").put("iso", 400).put("sh", 8000000L));
            stream.sendJson(new JSONObject().put("t", "shot").put("n", 2).put("save", true).put("name", "Pulpit"));
            stream.sendJson(new JSONObject().put("t", "msg").put("text", "Zoom in slowly"));
            stream.sendJson(new JSONObject().put("t", "tally").put("live", true));
            for (int t = 0; t < 100 && !applied.getAsBoolean(); t++) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(50); }
        }
        assertTrue("commands applied", applied.getAsBoolean());
        assertEquals("a mains frequency other than 50/60 Hz is dropped", 50, activity.prefs().getInt("hz", 0));
        assertEquals("Pulpit", activity.savedShot(2).optString("n"));
        assertEquals(8000000L, activity.engine.shutterNs);
        assertEquals(View.VISIBLE, activity.bannerLabel.getVisibility());
    }

    @Test
    public void heartbeatSendsTheStatusTheDirectorShows() throws Exception {
        CameraActivity activity = startCamera("4321");
        waitFor("status received", () -> stream.helloInfo != null && "status".equals(stream.helloInfo.optString("t")));
        JSONObject status = stream.helloInfo;
        assertEquals("auto", status.getString("wb"));
        assertEquals(4, status.getJSONArray("shots").length());
        assertFalse(status.getBoolean("front"));
        assertTrue(status.has("battery") && status.has("zoom") && status.has("people"));
        assertTrue(activity.stats.getText().toString().startsWith("1920x1080 30fps"));
    }

    @Test
    public void talkReachesThePhoneAndItsMicReachesTheDirector() throws Exception {
        java.util.List<byte[]> played = new java.util.concurrent.CopyOnWriteArrayList<>();
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data.clone()));
        CameraActivity activity = startCamera("4321");
        screen.currentSource = stream;
        byte[] talk = new byte[640];
        for (int i = 0; i < talk.length; i++) talk[i] = (byte) i;
        // what the Talk button's mic thread hands on
        sendUntil(activity, () -> new app.director.ui.DirectorHandler(screen, 20).invoke(talk), () -> activity.talkPlayer.lastWriteTime > 0);
        waitFor("talk reached the phone", () -> activity.talkPlayer.lastWriteTime > 0);
        waitFor("talk played on the phone", () -> played.stream().anyMatch(d -> java.util.Arrays.equals(d, talk)));
        assertNotNull(activity.talkPlayer.track);

        stream.lastState = new app.director.ui.DirectorHandler(screen, 18); // the Director listens to this phone
        java.util.function.BooleanSupplier listening = () -> screen.audioConfig.track != null && "CAM Pulpit".equals(screen.currentLens);
        sendUntil(activity, () -> { stream.sendJson(new JSONObject().put("t", "audio").put("on", true)); return null; }, listening);
        waitFor("the phone's mic on the Director", listening);
        stream.sendJson(new JSONObject().put("t", "audio").put("on", false));
        waitFor("mic off", () -> activity.audioCapture == null);
    }

    /** Sends on the live link until done; sent again if the link was lost meanwhile (startCamera's connect replaces a first link). */
    private void sendUntil(CameraActivity activity, java.util.concurrent.Callable<?> send, java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 3 && !done.getAsBoolean(); i++) {
            waitFor("connected", () -> stream.active && stream.outputStream != null && activity.client.output != null);
            send.call();
            for (int t = 0; t < 100 && !done.getAsBoolean(); t++) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(50); }
        }
    }

    /** The camera screen connected, with the host's cameras and the preview's SurfaceTexture, and a passthrough decoder on the Director. */
    private CameraActivity startStreaming(java.util.List<byte[]> decoded) throws Exception {
        CameraScreenTest.hostCameras();
        org.robolectric.shadows.ShadowMediaCodec.addDecoder("video/avc", new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> {
            byte[] b = new byte[in.remaining()];
            in.get(b);
            decoded.add(b);
            out.put(b);
        }));
        stream.attach(new SurfaceTexture(0)); // the phone's tile on the Director
        CameraActivity activity = startCamera("4321");
        activity.texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        waitFor("camera open and connected", () -> activity.engine.captureSession != null && stream.active && activity.client.output != null);
        return activity;
    }

    @Test
    public void theEncodersConfigAndFramesReachTheDirectorsDecoder() throws Exception {
        java.util.List<byte[]> decoded = new java.util.concurrent.CopyOnWriteArrayList<>();
        CameraActivity activity = startStreaming(decoded);
        long frameBytes = CameraScreenTest.encode(activity.engine, activity.engine.videoEncoder, 1_000_000);
        waitFor("every frame decoded", () -> stream.codecConfig != null && decoded.stream().mapToLong(b -> b.length).sum() == frameBytes);
        assertEquals(0x67, ((byte[]) stream.codecConfig.session)[0] & 0xff); // the SPS, as the encoder gave it
    }

    /** The host's encoders give an input surface (Robolectric's give none). */
    @org.robolectric.annotation.Implements(android.media.MediaCodec.class)
    public static class EncoderWithSurface extends org.robolectric.shadows.ShadowMediaCodec {
        @org.robolectric.annotation.Implementation
        protected android.view.Surface createInputSurface() {
            return new android.view.Surface(new SurfaceTexture(0));
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = EncoderWithSurface.class)
    public void shot2StreamsTheWholeWidePictureAsASecondCamera() throws Exception {
        CameraStream wide = new CameraStream(1, new DirectorCommand(screen, 1));
        network.listeners.add(wide);
        wide.attach(new SurfaceTexture(0));
        CameraActivity activity = startStreaming(new java.util.concurrent.CopyOnWriteArrayList<>());
        stream.sendJson(new JSONObject().put("t", "shot2").put("on", true));
        waitFor("the wide link joined", () -> wide.active && activity.engine.wideEncoder != null && activity.engine.wideRenderer != null
                && activity.engine.wideRenderer.secondSurface != null && activity.engine.wideRenderer.outputSurface != null);
        assertEquals("CAM Pulpit \u00b7 wide", wide.cameraName);
        assertTrue(wide.cameraId, wide.cameraId.endsWith("-w"));
        // A camera frame on the renderer's texture: drawn through EGL/GLES (the host's edge) to both encoders' surfaces.
        app.camera.WideRenderer renderer = activity.engine.wideRenderer;
        CameraScreenTest.cameraFrame(renderer);
        waitFor("drawn to both", () -> renderer.frameCount == 1 && renderer.shotFrameCount == 1);
        // What the second encoder gives back reaches the Director's second tile.
        CameraScreenTest.encode(activity.engine, activity.engine.wideEncoder, 1_000_000);
        waitFor("wide config and frames", () -> wide.codecConfig != null && !wide.needsKeyFrame);
    }

    @Test
    public void theDirectorTalkingShowsOnThePhoneWhileItsTalkPlays() throws Exception {
        CameraActivity activity = startCamera("4321");
        waitFor("connected", () -> stream.active && stream.outputStream != null && activity.client.output != null);
        screen.currentSource = stream;
        app.director.ui.DirectorHandler talk = new app.director.ui.DirectorHandler(screen, 20); // what the Talk button's mic thread hands on while held
        waitFor("🔊 Director is talking", () -> talk.invoke(new byte[640]) != null && activity.directorTalkingView.getVisibility() == View.VISIBLE);
        assertEquals("🔊 Director is talking", activity.directorTalkingView.getText().toString());
        waitFor("gone once the talk stopped", () -> activity.directorTalkingView.getVisibility() == View.GONE);
    }
}

/*
 * Robolectric tests that run MonitorActivity against a Director peer in the test itself, on
 * loopback. Each test opens the activity with test extras for address, mode and PIN, waits for the
 * monitor's hello, then pushes typed packets through Director.send and polls the main looper until
 * the views show the result. The director and controller fields are shared by a test and tearDown,
 * which closes both after each test. Because the looper is paused and the link runs on its own
 * threads, every wait mixes looper idling with real sleeping.
 */
package com.fenviria.switcher.monitor;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.LicenseKt;
import app.account.UiKit;
import app.audio.AmfReader;
import app.audio.H264Codec;
import app.director.ui.LayoutCalculator;

import com.fenviria.switcher.HomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaCodec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Monitor role against a Director on this machine. The Director end is a small test-side peer on TCP 48701
 * (the port the monitor dials) speaking the monitor protocol: hello with the PIN check ({"t":"pin","ok":false} and
 * close on a wrong one), then fmt / st / msg / words packets. The app's own MonitorServer needs the whole Director
 * screen (plan, mixer, outputs), so it is not used here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class MonitorActivityTest {
    /**
     * Null in tests that start no Director; a test that closes it early also sets it back to null
     * so tearDown does not close it twice.
     */
    private Director director;
    /**
     * Set by open or by the Home test; tearDown uses it to pause, stop and destroy the activity.
     */
    private ActivityController<MonitorActivity> controller;

    @Before
    public void english() {
        // The field is static, so a value left by an earlier test would carry over; the assertions
        // compare English texts such as the PIN dialog title.
        LicenseKt.useTelugu = false;
    }

    @After
    public void tearDown() throws Exception {
        // Either field may still be null if a test fails before building the activity or starting
        // the Director.
        if (controller != null) controller.pause().stop().destroy();
        if (director != null) director.close();
    }

    @Test
    public void openFromHomeWithRoleMonitor() {
        // Robolectric reports this value as Build.HARDWARE for the rest of the test.
        ShadowBuild.setHardware("ranchu");
        Intent start = new Intent(Intent.ACTION_MAIN).putExtra("role", "monitor").putExtra("testMonitorMode", "vertical");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, start).setup().get();
        // Robolectric records the intent HomeActivity started but does not launch it, so the test
        // builds MonitorActivity from that intent itself.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MonitorActivity.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(MonitorActivity.class, next).setup();
        MonitorActivity monitor = controller.get();
        idle(1);
        assertEquals("vertical", monitor.mode);
        // No Director runs in this test, so the monitor never connects and the settings button
        // stays shown.
        assertEquals(View.VISIBLE, gear(monitor).getVisibility());
        // The same prefix is checked in full in statusAndMessages.
        assertTrue(monitor.statusLabel().getText().toString().startsWith("\ud83d\udda5 "));
        // The 9:16 picture is fitted by height.
        ViewGroup.LayoutParams video = video(monitor).getLayoutParams();
        assertTrue(video.height > video.width);
    }

    @Test
    public void wrongPinRefusedThenAskedAgain() throws Exception {
        // The Director records every hello before it checks the PIN, so the first poll sees the
        // wrong PIN 1111 before the refusal closes the connection.
        director = new Director("4321");
        MonitorActivity monitor = open("program", "1111");
        assertEquals("1111", director.hellos.poll(5, TimeUnit.SECONDS).getString("pin"));
        AlertDialog ask = waitDialog();
        assertEquals("Wrong PIN \u2014 Director PIN", shadowOf(ask).getTitle().toString());
        // Entering the right PIN makes the monitor dial again, and the second hello carries it.
        enter(ask, "4321");
        assertEquals("4321", director.hellos.poll(5, TimeUnit.SECONDS).getString("pin"));
        waitFor(5, () -> monitor.link.connected && monitor.statusLabel().getVisibility() == View.GONE);
        // The PIN is saved only after the Director accepted it.
        assertEquals("4321", monitor.getPrefs().getString("pin", ""));
    }

    @Test
    public void sizeFollowsFmt() throws Exception {
        // An empty PIN makes the Director accept any hello.
        director = new Director("");
        MonitorActivity monitor = connect("program");
        // The Director answers the hello with a fmt for the program mode; two seconds let the
        // video view be laid out from it.
        idle(2);
        ViewGroup.LayoutParams wide = video(monitor).getLayoutParams();
        // The 0.02 tolerance allows for whole-pixel sizes, which rarely give exactly 16:9.
        assertEquals(16f / 9f, wide.width / (float) wide.height, 0.02f);
        // The Director switches this screen to its 9:16 picture: a new video view of that shape.
        director.send(1, new JSONObject().put("t", "fmt").put("mode", "vertical").put("w", 576).put("h", 1024).toString().getBytes(StandardCharsets.UTF_8));
        waitFor(5, () -> video(monitor).getLayoutParams().height > video(monitor).getLayoutParams().width);
        ViewGroup.LayoutParams tall = video(monitor).getLayoutParams();
        // 576 / 1024 = 0.5625, the 9:16 shape.
        assertEquals(576f / 1024f, tall.width / (float) tall.height, 0.02f);
        assertEquals(View.VISIBLE, monitor.videoContainer.getVisibility());
    }

    @Test
    public void programFramesReachTheDecoder() throws Exception {
        // The host's H.264 decoder: a codec that passes each frame through.
        BlockingQueue<byte[]> fed = new LinkedBlockingQueue<>();
        // Registers a fake video/avc codec with 65536-byte input and output buffers; each input
        // buffer is copied into fed and echoed to the output.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> {
            byte[] frame = new byte[in.remaining()];
            in.get(frame);
            fed.add(frame);
            out.put(frame);
        }));
        director = new Director("");
        MonitorActivity monitor = connect("program");
        // The display gives the video view its surface.
        Surface surface = new Surface(new SurfaceTexture(1));
        // A dynamic proxy plays the holder: getSurface returns the texture-backed surface and
        // every other method returns null.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurface") ? surface : null);
        // Fires surfaceCreated on each callback the activity registered on the SurfaceView, as the
        // display would once its surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(video(monitor)).getFakeSurfaceHolder().getCallbacks()) callback.surfaceCreated(holder);
        director.send(2, new byte[] {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f, (byte) 0xe9, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80});
        // The type 2 packet above comes first, and frames are sent only once the monitor has
        // created its decoder.
        waitFor(5, () -> monitor.decoder != null);
        for (int i = 0; i < 30; i++) {
            // The first nine bytes are the header: i sits in byte 7, and byte 8 is 1 only on frame
            // 0; the rest is the frame body.
            byte[] frame = {0, 0, 0, 0, 0, 0, 0, (byte) i, (byte) (i == 0 ? 1 : 0), 0, 0, 0, 1, (byte) (i == 0 ? 0x65 : 0x41), (byte) i};
            director.send(3, frame);
        }
        waitFor(5, () -> monitor.lastFrameTime >= 30);
        // The decoder gets the Annex-B frame that follows the 9-byte timestamp and flag.
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0x65, 0}, fed.peek());
    }

    @Test
    public void multiviewTilesShowTallyAndStatus() throws Exception {
        director = new Director("");
        MonitorActivity monitor = connect("multi");
        // live 65 must show as 1:05 (65 = 60 + 5), level 0.5 as 50%; prog and prev are indexes
        // into cams.
        JSONObject status = new JSONObject().put("t", "st").put("live", 65).put("rec", -1).put("level", 0.5).put("muted", false)
                .put("alerts", new JSONArray().put("Battery low: Cam 2")).put("cams", new JSONArray().put("Cam 1").put("Cam 2").put("Cam 3"))
                .put("prog", 1).put("prev", 2).put("vert", false).put("vlive", new JSONArray()).put("church", "Grace Church");
        director.send(1, status.toString().getBytes(StandardCharsets.UTF_8));
        waitFor(5, () -> monitor.statusText != null && monitor.statusText.getText().length() > 0);
        // The status text's parent holds the tile row as its first child, one tile per camera.
        LinearLayout row = (LinearLayout) ((LinearLayout) monitor.statusText.getParent()).getChildAt(0);
        assertEquals(3, row.getChildCount());
        assertEquals("Cam 2", ((TextView) row.getChildAt(1)).getText().toString());
        // prog 1 is Cam 2, shown in the danger colour; prev 2 is Cam 3, shown in the success
        // colour.
        assertEquals(UiKit.danger, ((ColorDrawable) row.getChildAt(1).getBackground()).getColor());
        assertEquals(UiKit.success, ((ColorDrawable) row.getChildAt(2).getBackground()).getColor());
        String text = monitor.statusText.getText().toString();
        assertTrue(text, text.contains("LIVE 1:05") && text.contains("50%") && text.contains("Battery low: Cam 2") && text.contains("Grace Church"));
        // A new tally on the same cameras recolours the tiles in place.
        director.send(1, status.put("prog", 0).put("prev", -1).toString().getBytes(StandardCharsets.UTF_8));
        waitFor(5, () -> ((ColorDrawable) row.getChildAt(0).getBackground()).getColor() == UiKit.danger);
        // -16777216 is 0xFF000000, opaque black: Cam 2 has lost its tally colour.
        assertEquals(-16777216, ((ColorDrawable) row.getChildAt(1).getBackground()).getColor());
    }

    @Test
    public void wordsShowThePicture() throws Exception {
        director = new Director("");
        MonitorActivity monitor = connect("words");
        // In words mode the picture view is shown and the video container is hidden.
        ImageView words = (ImageView) monitor.logoHolder.getValue();
        assertEquals(View.VISIBLE, words.getVisibility());
        assertEquals(View.GONE, monitor.videoContainer.getVisibility());
        Bitmap card = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        card.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        // Type 7 packets carry a JPEG; the width read back proves the 640 by 360 picture was
        // decoded.
        director.send(7, jpeg.toByteArray());
        waitFor(5, () -> shown(words) != null);
        assertEquals(640, shown(words).getWidth());
        // An empty picture clears the words.
        director.send(7, new byte[0]);
        waitFor(5, () -> shown(words) == null);
    }

    @Test
    public void settingsMenuModePinIpExit() throws Exception {
        director = new Director("");
        MonitorActivity monitor = connect("program");
        // The menu lists one item for each entry of LayoutCalculator.MODES, then PIN, IP and exit
        // at MODES.size(), MODES.size() + 1 and MODES.size() + 2.
        gear(monitor).performClick();
        AlertDialog menu = waitDialog();
        assertEquals(LayoutCalculator.MODES.size() + 3, menu.getListView().getAdapter().getCount());
        // Item 1 is the mode this test expects to be vertical.
        shadowOf(menu).clickOnItem(1);
        // The monitor sends the change as a type 1 packet with key m; the Director queues it in
        // messages and answers with the fmt that reshapes the video view.
        JSONObject mode = director.messages.poll(5, TimeUnit.SECONDS);
        assertEquals("vertical", mode.getString("m"));
        assertEquals("vertical", monitor.getPrefs().getString("mode", ""));
        waitFor(5, () -> video(monitor).getLayoutParams().height > video(monitor).getLayoutParams().width);

        gear(monitor).performClick();
        shadowOf(waitDialog()).clickOnItem(LayoutCalculator.MODES.size());
        enter(waitDialog(), "2468");
        assertEquals("2468", monitor.getPrefs().getString("pin", ""));
        // The new PIN closes the link; the monitor says hello again with it.
        assertEquals("2468", director.hellos.poll(5, TimeUnit.SECONDS).getString("pin"));

        gear(monitor).performClick();
        shadowOf(waitDialog()).clickOnItem(LayoutCalculator.MODES.size() + 1);
        // A single space is saved as an empty address, so the entry is trimmed, and the link's
        // label is cleared.
        enter(waitDialog(), " ");
        assertEquals("", monitor.getPrefs().getString("ip", null));
        assertNull(monitor.link.label);

        gear(monitor).performClick();
        shadowOf(waitDialog()).clickOnItem(LayoutCalculator.MODES.size() + 2);
        // The last item finishes the activity.
        assertTrue(monitor.isFinishing());
    }

    @Test
    public void statusAndMessages() throws Exception {
        director = new Director("");
        MonitorActivity monitor = connect("program");
        // A msg packet puts its text in the status label after the same prefix used elsewhere.
        director.send(1, new JSONObject().put("t", "msg").put("text", "The Director already has 3 monitors").toString().getBytes(StandardCharsets.UTF_8));
        waitFor(5, () -> monitor.statusLabel().getVisibility() == View.VISIBLE);
        assertEquals("\ud83d\udda5 The Director already has 3 monitors", monitor.statusLabel().getText().toString());
        assertEquals(View.VISIBLE, gear(monitor).getVisibility());
        // The Director goes away: the monitor says so and keeps trying.
        director.close();
        // Nulled so tearDown does not close it a second time.
        director = null;
        // Either text is accepted, depending on which step of retrying the monitor has reached
        // when it is checked.
        waitFor(5, () -> monitor.statusLabel().getText().toString().contains("Director not reachable") || monitor.statusLabel().getText().toString().contains("Connecting to"));
        assertTrue(!monitor.link.connected);
    }

    @Test
    public void gearHidesOnceConnected() throws Exception {
        // No Director exists yet, so the empty PIN and mode are sent to nobody, and open is used
        // instead of connect.
        MonitorActivity monitor = open("program", "");
        // No Director yet: the button stays.
        idle(5);
        assertEquals(View.VISIBLE, gear(monitor).getVisibility());
        director = new Director("");
        // The monitor keeps redialling on its own; ten seconds allow for its retry delay.
        waitFor(10, () -> gear(monitor).getVisibility() == View.GONE);
        assertTrue(monitor.link.connected);
        // A tap brings it back for a while.
        ((View) gear(monitor).getParent()).performClick();
        assertEquals(View.VISIBLE, gear(monitor).getVisibility());
        waitFor(6, () -> gear(monitor).getVisibility() == View.GONE);
    }

    private MonitorActivity open(String mode, String pin) {
        Intent intent = new Intent().putExtra("testMonitorIp", "127.0.0.1").putExtra("testMonitorMode", mode).putExtra("testMonitorPin", pin);
        controller = Robolectric.buildActivity(MonitorActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Needs director set first; the first hello must carry the requested mode, then the link must
     * be up with the status label hidden.
     */
    private MonitorActivity connect(String mode) throws Exception {
        MonitorActivity monitor = open(mode, "");
        assertEquals(mode, director.hellos.poll(5, TimeUnit.SECONDS).getString("mode"));
        waitFor(5, () -> monitor.link.connected && monitor.statusLabel().getVisibility() == View.GONE);
        return monitor;
    }

    private static Button gear(MonitorActivity monitor) {
        return (Button) monitor.buttonHolder.getValue();
    }

    /**
     * Null when the view holds no drawable or one that is not a BitmapDrawable.
     */
    private static Bitmap shown(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /**
     * Looked up on each call because a fmt can put a new view in the container.
     */
    private static SurfaceView video(MonitorActivity monitor) {
        return (SurfaceView) monitor.videoContainer.getChildAt(0);
    }

    /**
     * Waiting for a showing dialog matters: until the new dialog exists, the latest one is an
     * earlier, dismissed dialog.
     */
    private static AlertDialog waitDialog() {
        waitFor(5, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /**
     * The dialog's own view must be the EditText; after OK, one second lets the monitor act on the
     * entry.
     */
    private static void enter(AlertDialog dialog, String text) {
        EditText field = (EditText) shadowOf(dialog).getView();
        field.setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
    }

    /** Runs the main looper for the seconds given; the link's threads run meanwhile. */
    private static void idle(int seconds) {
        await(seconds, () -> false);
    }

    /** Runs the main looper until done says so, failing once the seconds pass. */
    private static void waitFor(int seconds, BooleanSupplier done) {
        await(seconds, done);
        // Checked once more because await also stops when its time runs out.
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * seconds * 10 rounds, each 100 ms of looper time plus 100 ms of real sleep; for 5 that is 50
     * rounds. The sleep gives the socket threads time, since the paused looper only runs
     * main-thread tasks when idled here.
     */
    private static void await(int seconds, BooleanSupplier done) {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(100);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The Director's end of the monitor link on TCP 48701, one monitor at a time. */
    private static final class Director implements Closeable {
        /**
         * Created unbound so the reuse option can be set before bind; Java ignores it once the
         * socket is bound.
         */
        final ServerSocket server = new ServerSocket();
        final String pin;
        /**
         * Every hello lands here, refused ones included; other type 1 packets go to messages.
         */
        final BlockingQueue<JSONObject> hellos = new LinkedBlockingQueue<>();
        final BlockingQueue<JSONObject> messages = new LinkedBlockingQueue<>();
        /**
         * Written by the serve thread and read by the test thread in send; null until a hello is
         * accepted and again after the connection ends.
         */
        volatile DataOutputStream out;

        Director(String pin) throws IOException {
            this.pin = pin;
            server.setReuseAddress(true);
            // The monitor dials the fixed port 48701; another run on this machine may hold it for a while.
            for (int wait = 0; !server.isBound(); wait++) {
                try {
                    server.bind(new InetSocketAddress("127.0.0.1", 48701));
                } catch (BindException busy) {
                    if (wait == 120) throw busy;
                    sleep(500);
                }
            }
            Thread accept = new Thread(this::serve, "test-director");
            // A daemon thread, so a Director that is never closed does not keep the JVM alive.
            accept.setDaemon(true);
            accept.start();
        }

        /**
         * Serves one connection at a time. When it ends, the loop accepts the next; once close has
         * run, accept throws and the loop ends.
         */
        private void serve() {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    DataOutputStream o = new DataOutputStream(socket.getOutputStream());
                    while (true) {
                        AmfReader packet = H264Codec.readPacket(in);
                        // Packets whose position is not 1 are skipped; position is used as the
                        // packet type.
                        if (packet.position != 1) continue;
                        JSONObject json = new JSONObject(new String(packet.data, StandardCharsets.UTF_8));
                        if (json.optString("t").equals("hello")) {
                            hellos.add(json);
                            // An empty Director PIN accepts any hello.
                            if (!pin.isEmpty() && !pin.equals(json.optString("pin"))) {
                                H264Codec.instance.sendText(o, "{\"t\":\"pin\",\"ok\":false}");
                                // Leaving the loop closes the socket through try-with-resources,
                                // so the monitor sees the refusal and then the close.
                                break;
                            }
                            out = o;
                        } else {
                            messages.add(json);
                        }
                        // Every type 1 packet, hello or not, gets a fmt reply, using m if present
                        // and otherwise mode; a hello with mode program gets the size
                        // LayoutCalculator gives for program.
                        String mode = json.optString(json.has("m") ? "m" : "mode");
                        int[] size = LayoutCalculator.sizeForMode(mode);
                        H264Codec.instance.sendText(o, new JSONObject().put("t", "fmt").put("mode", mode).put("w", size[0]).put("h", size[1]).toString());
                    }
                } catch (Exception left) {
                    // Any failure, including the monitor closing its end, drops the connection so
                    // send no longer writes to it.
                    out = null;
                }
            }
        }

        void send(int type, byte[] payload) {
            // Writes on the connection of the last accepted hello.
            H264Codec.send(H264Codec.instance, out, type, payload);
        }

        @Override
        public void close() throws IOException {
            // Closing the server ends the accept loop; closing out also cuts off a monitor that is
            // still connected.
            server.close();
            DataOutputStream o = out;
            if (o != null) o.close();
        }
    }
}

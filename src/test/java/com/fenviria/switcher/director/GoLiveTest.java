/*
 * Tests GO LIVE against a real nginx process with its RTMP module and against an in-process ingest
 * that answers the commands itself. A test starts nginx, registers the host encoder, opens the
 * activity and uses goLive to save the address and key and tap the button. Frames.encode then
 * hands the outputs encoder output, and waitFor polls the sender's status on the main looper.
 * Results are checked through nginx's /stat page, its error log and the FLV file it records. The
 * close method tears down the activity first, then nginx and the speed stub.
 */
package com.fenviria.switcher.director;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.director.ui.RtmpSender;
import com.fenviria.switcher.Stubs;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * GO LIVE to the real RTMP ingest: Debian's nginx with its RTMP module on a free loopback port
 * (config stubs/nginx-rtmp.conf), which records what arrives to an FLV file and logs each step.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GoLiveTest extends DirectorHarness {
    public GoLiveTest() {
        super(100, Drain.NONE); // real time passes as on the looper: the sender, the capture and the muxer are real threads
    }

    @Override
    protected DirectorActivity open() throws Exception {
        return open(500);
    }

    /**
     * The harness hook that runs before the activity is destroyed; here the outputs are
     * disconnected before that happens.
     */
    @Override
    protected void beforeDestroy(DirectorActivity a) {
        a.getOutputs().disconnect();
    }

    /**
     * Null whenever no nginx process is running, so stopNginx can be called twice.
     */
    private Process nginx;
    /**
     * Created on the first start and kept, together with both ports, so a restarted nginx listens
     * at the address the sender already uses and appends to the same logs.
     */
    private File dir;
    private int port;
    private int httpPort;

    @After
    @Override
    public void close() throws Exception {
        // The activity and its outputs go first, while nginx is still up; nginx and the speed stub
        // on 8784 are stopped afterwards.
        super.close();
        stopNginx();
        Stubs.stop(8784);
        DirectorActivity.ready = false; // the speed check runs once per run of the app
    }

    /** Starts nginx with the RTMP module on {port} (a free one the first time) and waits until it listens. */
    private void startNginx() throws Exception {
        // Only the first start writes the config; a restart in the same test reuses the directory
        // and the ports.
        if (dir == null) {
            dir = Files.createTempDirectory("rtmp").toFile();
            port = freePort();
            httpPort = freePort();
            // The template's @DIR@, @PORT@ and @HTTP@ placeholders are replaced with this run's
            // directory and ports.
            String conf = new String(Files.readAllBytes(new File("stubs/nginx-rtmp.conf").toPath()), StandardCharsets.UTF_8);
            Files.write(new File(dir, "nginx.conf").toPath(),
                    conf.replace("@DIR@", dir.getPath()).replace("@PORT@", "" + port).replace("@HTTP@", "" + httpPort).getBytes(StandardCharsets.UTF_8));
        }
        // error.log is the file the tests search for the connect and publish lines, and out.log
        // takes nginx's own console output for the failure message.
        nginx = new ProcessBuilder("/usr/sbin/nginx", "-p", dir.getPath(), "-e", dir + "/error.log", "-c", dir + "/nginx.conf")
                .redirectErrorStream(true).redirectOutput(new File(dir, "out.log")).start();
        // A TCP connect is tried up to 100 times, 50 ms apart (about 5 s), and the method returns
        // on the first one that succeeds.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(50);
            }
        }
        fail("nginx did not start: " + read("out.log") + read("error.log"));
    }

    private static int freePort() throws Exception {
        // Port 0 lets the OS choose a free loopback port; the socket is closed on return so nginx
        // can bind that port.
        try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    /** nginx's statistics page: the streams being published, with their metadata. */
    private String stat() throws Exception {
        // Served on the second port (@HTTP@ in the config), separate from the RTMP port.
        try (InputStream in = new java.net.URL("http://127.0.0.1:" + httpPort + "/stat").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void stopNginx() throws Exception {
        if (nginx == null) return;
        // waitFor blocks until the process has exited, so a later start does not overlap the old
        // process.
        nginx.destroy();
        nginx.waitFor();
        nginx = null;
    }

    private String read(String name) throws Exception {
        File f = new File(dir, name);
        // A missing file reads as an empty string, so the failure messages built from the logs
        // never throw themselves.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Waits (running the main looper) until the sender says {status}. */
    private RtmpSender waitFor(DirectorActivity a, String status) throws Exception {
        // Up to 100 rounds of 100 ms on the looper; the sender is read again each round because
        // the outputs can replace it or clear it to null.
        for (int i = 0; i < 100; i++) {
            RtmpSender s = a.getOutputs().rtmpSender;
            if (s != null && status.equals(s.statusText)) return s;
            idle(100);
        }
        RtmpSender s = a.getOutputs().rtmpSender;
        // fail throws, so the return below it is there only for the compiler.
        fail("sender " + (s == null ? "none" : s.statusText) + "; toast " + ShadowToast.getTextOfLatestToast() + "\n" + read("error.log"));
        return null;
    }

    /** The tags of the FLV file nginx recorded: type (8 audio, 9 video) and body. */
    private List<Object[]> flvTags(String name) throws Exception {
        byte[] b = Files.readAllBytes(new File(dir, name).toPath());
        List<Object[]> tags = new ArrayList<>();
        // Parsing starts at 13, after the 9-byte FLV header and the 4-byte size of the previous
        // tag. Each tag has an 11-byte header with the body size in bytes 1 to 3, then the body,
        // then a 4-byte trailing size. A 288-byte body, for example, moves p on by 11 + 288 + 4 =
        // 303.
        for (int p = 13; p + 11 <= b.length; ) {
            int size = ((b[p + 1] & 255) << 16) | ((b[p + 2] & 255) << 8) | (b[p + 3] & 255);
            // The mask keeps the low five bits of the first header byte, the tag type.
            tags.add(new Object[] {b[p] & 31, java.util.Arrays.copyOfRange(b, p + 11, p + 11 + size)});
            p += 11 + size + 4;
        }
        return tags;
    }

    /** Saves the live address and key as the settings dialog does and taps GO LIVE (the upload speed test first). */
    private DirectorActivity goLive(String url, String key) throws Exception {
        // Registered before open, so the host encoder is in the codec list the first time the app
        // reads it.
        Frames.hostEncoder();
        return goLive(open(), url, key);
    }

    private DirectorActivity goLive(DirectorActivity a, String url, String key) throws Exception {
        // The speed check's stub runs on 8784, the port close stops.
        Stubs.startFree("SpeedStub", 8784);
        a.getPrefs().edit().putString("url", url).putString("key", key).putInt("fps", 25).apply(); // 25 fps from the settings
        a.liveBtn.performClick();
        // Waiting ends once a sender exists or once at least two toasts have shown, which is how a
        // refused address ends it without a sender; otherwise it gives up after 100 rounds.
        for (int i = 0; i < 100 && a.getOutputs().rtmpSender == null && ShadowToast.shownToastCount() < 2; i++) idle(100);
        return a;
    }

    @Test
    public void goesLiveToTheRtmpServerAndStops() throws Exception {
        startNginx();
        DirectorActivity a = goLive("rtmp://127.0.0.1:" + port + "/live", "church1");
        assertTrue(a.isLive);
        // Timestamps start at 5 s, and the sender only reaches LIVE after this first output has
        // been handed over.
        Frames.encode(a.getOutputs(), 5_000_000);
        RtmpSender sender = waitFor(a, "LIVE");
        Frames.encode(a.getOutputs(), 6_000_000);
        // Waits up to 50 rounds for the sender's queue to drain, so the stat page and the
        // recording already hold the frames.
        for (int i = 0; i < 50 && !sender.frameQueue.isEmpty(); i++) idle(100);
        String stat = stat(); // the metadata's frame rate, the codecs from the config packets
        assertTrue(stat, stat.contains("<name>church1</name>") && stat.contains("<publishing/>"));
        assertTrue(stat, stat.contains("<frame_rate>25</frame_rate>") && stat.contains("<codec>H264</codec>") && stat.contains("<codec>AAC</codec>"));
        a.liveBtn.performClick(); // STOP LIVE
        idle(300);
        assertNull(a.getOutputs().rtmpSender);
        assertFalse(a.isLive);
        for (int i = 0; i < 50 && !"Stopped".equals(sender.statusText); i++) idle(100);
        assertEquals("Stopped", sender.statusText);
        String log = read("error.log");
        assertTrue(log, log.contains("connect: app='live'"));
        assertTrue(log, log.contains("publish: name='church1'"));
        int audio = 0, video = 0;
        // nginx names the recording after the stream key.
        for (Object[] tag : flvTags("church1.flv")) {
            // Byte 1 of an AAC audio body or an AVC video body is the packet type: 0 marks the
            // config packet, 1 a frame, so the config packets are not counted.
            if ((int) tag[0] == 8 && ((byte[]) tag[1])[1] == 1) audio++; // AAC frames
            if ((int) tag[0] == 9 && ((byte[]) tag[1])[1] == 1) video++; // H.264 frames
        }
        assertTrue("audio " + audio, audio > 1);
        assertTrue("video " + video, video > 1);
    }

    @Test
    public void goesLiveAnywayWithoutWaitingForTheSpeedCheck() throws Exception {
        startNginx();
        Frames.hostEncoder();
        DirectorActivity a = open();
        a.getPrefs().edit().putString("url", "rtmp://127.0.0.1:" + port + "/live").putString("key", "church1").apply();
        a.liveBtn.performClick(); // the upload speed check
        android.app.AlertDialog check = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        check.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick(); // Go live anyway
        idle(100);
        assertTrue(a.isLive);
        assertNotNull(a.getOutputs().rtmpSender);
        assertFalse(check.isShowing());
    }

    @Test
    public void anAddressThatIsNotRtmpIsRefused() throws Exception {
        DirectorActivity a = goLive("https://127.0.0.1/live", "church1");
        assertEquals("URL must start with rtmp:// or rtmps://", ShadowToast.getTextOfLatestToast());
        assertNull(a.getOutputs().rtmpSender);
        assertFalse(a.isLive);
    }

    @Test
    public void reconnectsWhenTheServerComesBack() throws Exception {
        startNginx();
        DirectorActivity a = goLive("rtmp://127.0.0.1:" + port + "/live", "church1");
        Frames.encode(a.getOutputs(), 5_000_000);
        RtmpSender sender = waitFor(a, "LIVE");
        // The sender is still reporting LIVE when the server goes away.
        stopNginx();
        // The encoder goes on handing over frames; the first one after the drop finds the connection gone.
        for (int i = 0; i < 20 && !sender.statusText.startsWith("Reconnecting"); i++) {
            // Each round's batch starts 400 ms after the last, so timestamps keep rising across up
            // to 20 rounds.
            Frames.encode(a.getOutputs(), 6_000_000 + i * 400_000);
            idle(100);
        }
        assertTrue(sender.statusText, sender.statusText.startsWith("Reconnecting… ("));
        assertFalse(sender.connected);
        // The restart keeps the same port, so the same URL reaches the new server.
        startNginx();
        Frames.encode(a.getOutputs(), 8_000_000);
        // The same sender object reconnects; the outputs do not create a new one.
        assertSame(sender, waitFor(a, "LIVE"));
        assertTrue(a.isLive);
        String log = read("error.log");
        // Both runs write to the same error.log, so a count of two shows one publish per server
        // run. Splitting "x P y P z" gives 3 parts, 2 matches.
        assertEquals(log, 2, log.split("publish: name='church1'").length - 1);
    }

    /**
     * An ingest that answers releaseStream and FCPublish (as many do, unlike nginx), names stream 7 in a
     * type-1 chunk header and, once told, ends the publishing with a failed status.
     */
    private static final class AnsweringIngest extends Thread {
        /**
         * Backlog 1 on an OS-chosen loopback port; run accepts just one client.
         */
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        /**
         * Set by the ingest thread once a client connects and used from the test thread through
         * failPublishing, which is why it is volatile.
         */
        volatile java.io.DataOutputStream out;
        /**
         * Stays -1 until a publish command arrives.
         */
        volatile int publishStream = -1;

        /**
         * Daemon, so a thread left blocked on the socket does not keep the JVM alive.
         */
        AnsweringIngest() throws Exception { setDaemon(true); start(); }

        /**
         * Synchronized so a reply from the ingest thread and failPublishing from the test thread
         * never interleave their bytes. The one-byte basic header needs a csid below 64; the
         * timestamp is always zero and the message type is 20, an AMF0 command.
         */
        synchronized void send(int fmt, int csid, int msid, Object... command) throws Exception {
            byte[] body = app.account.LicenseKt.amfEncode(command);
            out.write(fmt << 6 | csid);
            out.write(new byte[3]);
            out.write(new byte[] {(byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length, 20});
            // Only a type-0 header carries the message stream id, written little-endian; a type-1
            // header leaves it out.
            if (fmt == 0) out.write(new byte[] {(byte) msid, 0, 0, 0});
            // The body goes out as a single chunk, with no type-3 continuations.
            out.write(body);
            out.flush();
        }

        void failPublishing() throws Exception {
            java.util.LinkedHashMap<String, Object> info = new java.util.LinkedHashMap<>();
            info.put("code", "NetStream.Publish.Failed");
            // Transaction 0 and a null command object, followed by the info object with the status
            // code, sent on stream 7.
            send(0, 5, 7, "onStatus", 0, null, info);
        }

        @Override public void run() {
            try (Socket s = server.accept()) {
                java.io.DataInputStream in = new java.io.DataInputStream(s.getInputStream());
                out = new java.io.DataOutputStream(s.getOutputStream());
                // RTMP handshake: C0 (the version byte) and C1 together make 1537 bytes. S0 is
                // version 3, S1 and S2 are zero-filled, and C2 (1536 bytes) is read and ignored.
                in.readFully(new byte[1537]);
                out.write(3);
                out.write(new byte[3072]);
                out.flush();
                in.readFully(new byte[1536]);
                // RTMP's default chunk size, used until the client sends Set Chunk Size.
                int chunk = 128;
                // The loop never ends by itself: an EOF or error on the socket throws and ends the
                // thread.
                while (true) { // the client's messages: a type-0 header, then type-3 chunks
                    // Assumes a one-byte basic header followed by a full 11-byte type-0 header,
                    // with the length at bytes 3 to 5, the type at 6 and the stream id from 7.
                    int csid = in.readUnsignedByte();
                    byte[] header = new byte[11];
                    in.readFully(header);
                    int length = (header[3] & 255) << 16 | (header[4] & 255) << 8 | header[5] & 255;
                    byte[] body = new byte[length];
                    // The body is read in chunk-sized pieces, skipping the one-byte type-3 header
                    // before each continuation. A 300-byte body at chunk 128 reads as 128, 128 and
                    // 44, with two header bytes skipped.
                    for (int pos = 0; pos < length; pos += Math.min(chunk, length - pos)) {
                        if (pos > 0) in.readUnsignedByte();
                        in.readFully(body, pos, Math.min(chunk, length - pos));
                    }
                    // Type 1, Set Chunk Size, changes how the following messages are read.
                    if (header[6] == 1) chunk = java.nio.ByteBuffer.wrap(body).getInt();
                    // Every message type other than 20, the AMF0 command, is read and dropped.
                    if (header[6] != 20) continue;
                    app.audio.AmfReader reader = new app.audio.AmfReader(body);
                    String name = (String) reader.readValue();
                    Object transaction = reader.readValue();
                    // Each of these three gets a _result echoing its transaction, with null in
                    // both result slots.
                    if (name.equals("connect") || name.equals("releaseStream") || name.equals("FCPublish")) send(0, 3, 0, "_result", transaction, null, null);
                    // The type-1 header gives stream 7 without a message stream id field, so the
                    // client has to take the id from the reply's body.
                    if (name.equals("createStream")) send(1, 3, 0, "_result", transaction, null, 7);
                    if (name.equals("publish")) {
                        // The low byte of the little-endian stream id the client put in the
                        // publish command's header.
                        publishStream = header[7];
                        java.util.LinkedHashMap<String, Object> info = new java.util.LinkedHashMap<>();
                        info.put("code", "NetStream.Publish.Start");
                        send(0, 5, 7, "onStatus", 0, null, info);
                    }
                }
            } catch (Exception end) { /* the client went away */ }
        }
    }

    @Test
    public void publishesOnTheStreamTheServerGaveAndNoticesWhenItEndsThePublishing() throws Exception {
        AnsweringIngest ingest = new AnsweringIngest();
        DirectorActivity a = goLive("rtmp://127.0.0.1:" + ingest.server.getLocalPort() + "/live", "church1");
        Frames.encode(a.getOutputs(), 5_000_000);
        RtmpSender sender = waitFor(a, "LIVE");
        // The client published on the id the server gave, not on a fixed one.
        assertEquals(7, ingest.publishStream);
        ingest.failPublishing();
        // The failed status is only seen by the sender while frames keep flowing, so batches are
        // sent until the status changes, for up to 20 rounds.
        for (int i = 0; i < 20 && !sender.statusText.startsWith("Reconnecting"); i++) {
            Frames.encode(a.getOutputs(), 6_000_000 + i * 400_000);
            idle(100);
        }
        assertEquals("Reconnecting… (server: NetStream.Publish.Failed)", sender.statusText);
        ingest.server.close();
    }

    @Test
    public void aFirstGoLiveRecordsAsItsSettingSays() throws Exception {
        startNginx();
        // Registers the test's MediaStore provider, so the recording has a place to be written.
        Robolectric.setupContentProvider(RecordTest.MediaStoreFiles.class, android.provider.MediaStore.AUTHORITY);
        DirectorActivity a = goLive("rtmp://127.0.0.1:" + port + "/live", "church1"); // "Record with GO LIVE" is on by default
        assertTrue(a.isLive);
        Frames.encode(a.getOutputs(), 5_000_000); // the encoder, only just started, gives its first output
        // 300 ms on the looper is all the recorder gets to appear after the first output.
        idle(300); // the recording starts with it, not seconds later
        assertNotNull(ShadowToast.getTextOfLatestToast(), a.getOutputs().recorder);
        Frames.encode(a.getOutputs(), 6_000_000);
        a.liveBtn.performClick(); // STOP LIVE stops the recording made with it too
        idle(300);
        assertNull(a.getOutputs().recorder);
        // The recording's URI is resolved to the test provider's file; more than 1000 bytes shows
        // that frames got in.
        long size = RecordTest.MediaStoreFiles.file(android.net.Uri.parse(a.getOutputs().lastRecordingPath())).length();
        assertTrue("size " + size, size > 1000);
    }

    @Test
    public void stopLiveRightAfterGoLiveLeavesNoRecording() throws Exception {
        startNginx();
        DirectorActivity a = goLive("rtmp://127.0.0.1:" + port + "/live", "church1");
        a.liveBtn.performClick(); // STOP LIVE before the encoder gave anything
        // Output arriving after STOP must not start a recording.
        Frames.encode(a.getOutputs(), 5_000_000); // the encoder goes on
        // Three seconds leave time for any late start to show itself.
        idle(3000);
        assertFalse(a.isLive);
        assertNull(a.getOutputs().recorder);
        assertNull(a.getOutputs().lastRecordingPath());
    }

    /** Saves a 9:16 Instagram key to this machine's ingest, as its key dialog does, and opens the 9:16 studio. */
    private View studio(DirectorActivity a) {
        a.getPrefs().edit().putString("vIgUrl", "rtmp://127.0.0.1:" + port + "/live").putString("vIgKey", "short1").putBoolean("vIgOn", true).apply();
        // Set directly, so the studio offers 9:16 without a licence check.
        app.account.LicenseKt.cachedPlan = app.api.Plan.UNLIMITED; // a church whose licence grants 9:16
        a.getStudio().open();
        return a.getStudio().root;
    }

    @Test
    public void withGoLiveInTheStudioMakesGoLiveStartThe916Live() throws Exception {
        startNginx();
        Frames.hostEncoder();
        DirectorActivity a = open();
        View studio = studio(a);
        find(studio, "9:16 OFF").performClick();
        find(studio, "With GO LIVE: OFF").performClick();
        // The toggle is stored in prefs under vLive.
        assertTrue(a.getPrefs().getBoolean("vLive", false));
        assertNotNull(find(studio, "With GO LIVE: ON"));
        assertNull(a.getOutputs().rtmpSender); // the switch goes not live by itself
        goLive(a, "rtmp://127.0.0.1:" + port + "/live", "church1");
        assertTrue(a.isLive);
        // The first entry in the activity's frameQueue carries the name of the 9:16 output.
        assertEquals("Instagram", a.frameQueue.get(0).getFirst()); // the 9:16 output started with the main live
        // The 9:16 publish can come after the main one, so the log is polled up to 50 times.
        for (int i = 0; i < 50 && !read("error.log").contains("publish: name='short1'"); i++) idle(100);
        assertTrue(read("error.log"), read("error.log").contains("publish: name='church1'") && read("error.log").contains("publish: name='short1'"));
    }

    @Test
    public void stopping916LiveLeavesTheMainLiveRunning() throws Exception {
        startNginx();
        DirectorActivity a = goLive("rtmp://127.0.0.1:" + port + "/live", "church1");
        RtmpSender main = a.getOutputs().rtmpSender;
        View studio = studio(a);
        // 100 ms counts as a tap; the 1200 ms press below counts as a hold.
        press(find(studio, "Start 9:16 live"), 100);
        assertEquals(1, a.frameQueue.size());
        press(find(studio, "Stop 9:16 live"), 1200); // held for a second
        assertTrue(a.frameQueue.isEmpty());
        // The main sender object is still in place after the 9:16 output stopped.
        assertSame(main, a.getOutputs().rtmpSender); // MAIN 16:9 LIVE (keeps running)
        assertTrue(main.sending);
        assertTrue(a.isLive);
    }

    /** Presses {button} for ms, then lets go: a tap, or a hold of the studio's live button. */
    private void press(View button, long ms) throws Exception {
        // Both events share the down time t; the up event's time is t + ms.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The looper runs for the whole hold, so time-based handlers see it pass.
        idle(ms);
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 0, 0, 0));
        // Lets the handlers that follow the release run before the caller checks.
        idle(100);
    }
}

/*
 * Starts the Director activity with test extras and checks that the automation steps they carry
 * run in turn on the main looper. The "ci" extra holds one step per line as a number, optionally
 * followed by a colon and its argument. The first step runs within about 1.6 s of start and each
 * later one about 1.5 s after the one before, which is why every check advances the looper by
 * those amounts. Other extras load a test video as if picked, or set how many order-of-service
 * items are stepped.
 */
package com.fenviria.switcher.director;

import android.content.Intent;
import android.os.Looper;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Automation: CiCommand steps given in the intent extra "ci" run one after another once the Director is up. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AutomationTest {
    private ActivityController<DirectorActivity> controller;

    @After
    public void close() {
        // null when a test fails before building the activity.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void stepsFromTheExtrasRunInOrder() throws Exception {
        app.account.LicenseKt.useTelugu = false;
        Intent intent = new Intent().putExtra("role", "director")
                .putExtra("ci", "2:WIPE\n11:Welcome to the service\n15:[{\"title\":\"Amazing grace\"}]\n16:not a step");
        controller = Robolectric.buildActivity(DirectorActivity.class, intent).setup();
        DirectorActivity a = controller.get();
        // 1.6 s covers only the first step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(app.director.ui.TransitionType.WIPE, a.getMixer().transitionType);
        // Non-letters are stripped so only the word of the label is compared.
        assertEquals("Wipe", a.transBtn.getText().toString().replaceAll("[^A-Za-z]", ""));
        assertNull(a.getPrefs().getString("tickerText", null)); // the next step waits its turn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("Welcome to the service", a.getPrefs().getString("tickerText", null));
        // Third step: the song list is written to songs.json in the files directory.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        File songs = new File(a.getFilesDir(), "songs.json");
        assertTrue(new String(java.nio.file.Files.readAllBytes(songs.toPath()), StandardCharsets.UTF_8).contains("Amazing grace"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); // modes past 15 are the code's own callbacks, not steps
    }

    @Test
    public void theOrderOfServiceStepsThroughItsItemsThenLogsWhatIsOn() {
        app.account.LicenseKt.useTelugu = false;
        org.robolectric.shadows.ShadowLog.clear();
        // The order's items as SlideRenderer.parseItems reads them (its keys are the blank strings of the code).
        Intent intent = new Intent().putExtra("role", "director").putExtra("ci", "1:[{\"\":\"text\"},{\"\":\"camera\"}]").putExtra("testOrderSteps", 2);
        controller = Robolectric.buildActivity(DirectorActivity.class, intent).setup();
        DirectorActivity a = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600)); // the order is loaded
        assertEquals(2, a.getOrderList().size());
        // -1 means no item is on yet.
        assertEquals(-1, a.currentIndex);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // step 1: the words item goes on
        assertEquals(0, a.currentIndex);
        assertEquals("text", a.manualTitle);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // step 2: the camera item
        assertEquals(1, a.currentIndex);
        // After the last item the index goes back to -1 and what was on is logged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(-1, a.currentIndex);
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("Lumora").stream().anyMatch(l -> l.msg.equals("CI: order now text")));
    }

    @Test
    public void theTestVideoIsAddedAsIfPicked() throws Exception {
        app.account.LicenseKt.useTelugu = false;
        org.robolectric.shadows.ShadowLog.clear();
        Intent intent = new Intent().putExtra("role", "director").putExtra("testVideo", "clip.mp4");
        // Built without setup so the clip file and its extractor track exist before the activity
        // is created.
        controller = Robolectric.buildActivity(DirectorActivity.class, intent);
        DirectorActivity a = controller.get();
        File clip = new File(a.getExternalFilesDir(null), "clip.mp4");
        // 64 zero bytes do: the extractor's registered track, not the file content, gives the
        // format.
        java.nio.file.Files.write(clip.toPath(), new byte[64]);
        android.media.MediaFormat format = android.media.MediaFormat.createVideoFormat("video/avc", 1280, 720);
        // 5,000,000 µs is a 5 s clip.
        format.setLong(android.media.MediaFormat.KEY_DURATION, 5_000_000L);
        org.robolectric.shadows.ShadowMediaExtractor.addTrack(org.robolectric.shadows.util.DataSource.toDataSource(a, android.net.Uri.fromFile(clip), null), format, new byte[16]);
        // The tablet's H.264 decoder (the host has none): High profile, level 4.1.
        android.media.MediaCodecInfo.CodecProfileLevel level = new android.media.MediaCodecInfo.CodecProfileLevel();
        level.profile = android.media.MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = android.media.MediaCodecInfo.CodecProfileLevel.AVCLevel41;
        // Registered so a decoder for video/avc at 1280x720 is listed when the activity queries
        // codecs.
        org.robolectric.shadows.ShadowMediaCodecList.addCodec(org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder().setName("avc.decoder")
                .setCapabilities(org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setProfileLevels(new android.media.MediaCodecInfo.CodecProfileLevel[]{level}).setColorFormats(new int[]{0x7f420888}).build()).build());
        controller.setup();
        // Up to 60 passes of 100 ms of looper time and 20 ms of real time each, stopping once the
        // video has been assigned.
        for (int i = 0; i < 60 && a.assignedCams.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(1, a.assignedCams.size());
        assertTrue(((app.director.ui.VideoFeed) a.assignedCams.get(0)).uri.endsWith("clip.mp4"));
        // Four more simulated seconds let the add finish and log its result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("FenviRia").stream().anyMatch(l -> l.msg.startsWith("CI: picked video added true")));
    }

    @Test
    public void aStepWithoutArgumentOpensTheMultiviewMonitor() {
        app.account.LicenseKt.useTelugu = false;
        // Written before the activity starts so the monitor intent can carry the PIN.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("gc", 0).edit().putBoolean("pinOn", true).putString("pin", "4321").commit();
        // Step 24 has no colon and no argument.
        Intent intent = new Intent().putExtra("role", "director").putExtra("ci", "2:WIPE\n24");
        controller = Robolectric.buildActivity(DirectorActivity.class, intent).setup();
        DirectorActivity a = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(app.director.ui.TransitionType.WIPE, a.getMixer().transitionType);
        // After 1.6 s only the WIPE step has run.
        assertNull(shadowOf(a).getNextStartedActivity()); // DirectorTask 24 waits its turn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent monitor = shadowOf(a).getNextStartedActivity();
        assertEquals(com.fenviria.switcher.monitor.MonitorActivity.class.getName(), monitor.getComponent().getClassName());
        // The monitor is pointed at this device's loopback address.
        assertEquals("127.0.0.1", monitor.getStringExtra("testMonitorIp"));
        assertEquals("multi", monitor.getStringExtra("testMonitorMode"));
        assertEquals("4321", monitor.getStringExtra("testMonitorPin")); // the Director's camera PIN
    }
}

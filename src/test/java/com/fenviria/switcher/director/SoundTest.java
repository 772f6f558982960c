/*
 * Exercises the Director's sound handling on top of DirectorHarness, built with 100 and
 * Drain.NONE. Tests pick items from the sound options and menu dialogs, then read the resulting
 * state from the audio engine and from preferences. Several tests reopen the activity to show that
 * settings survive a restart. Microphone input comes from a ShadowAudioRecord source installed by
 * mic(); that source is set on the shadow class, so each test that installs it clears it in a
 * finally block. The level meter is found by a recursive view search and polled until its level
 * crosses a threshold.
 */
package com.fenviria.switcher.director;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import app.director.ui.AudioCapture;
import app.director.ui.ServiceMode;
import java.io.File;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Director's sound: the sound menu, the headphone monitor, the level meter. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SoundTest extends DirectorHarness {
    public SoundTest() {
        super(100, Drain.NONE); // real time passes as on the looper: the sender, the capture and the muxer are real threads
    }

    @Override
    protected DirectorActivity open() throws Exception {
        // Destroys any activity already open, so a test can call open() a second time to start the
        // Director again with the same preferences.
        if (controller != null) controller.pause().stop().destroy();
        return open(500);
    }

    @Test
    public void soundMenuSettingsReachTheProcessorAndStay() throws Exception {
        // Set before open() so the activity starts with a plan that includes professional sound.
        app.account.LicenseKt.cachedPlan = app.api.Plan.UNLIMITED; // professional sound is in the plan
        DirectorActivity a = open();
        // Each pick closes the sound options list, so it is shown again before every choice. Sound
        // mode and Noise gate level open a second list, whose entry is picked next.
        a.showSoundOptions();
        pick("Auto level");
        a.showSoundOptions();
        pick("Hum filter");
        a.showSoundOptions();
        pick("Sound mode");
        pick("Worship");
        a.showSoundOptions();
        pick("Limiter");
        a.showSoundOptions();
        pick("Noise gate level");
        pick("-40 dB");
        // In the order they were picked, Auto level lands on limiterEnabled, Hum filter on
        // filtersEnabled, Limiter on limiter, and the gate level on thresholdDb.
        AudioCapture lt = a.getAudioEngine();
        assertTrue(lt.sound.limiterEnabled);
        assertTrue(lt.sound.filtersEnabled);
        assertEquals(ServiceMode.WORSHIP, lt.sound.mode);
        assertTrue(lt.limiter);
        // A delta of 0 means the -40 dB item must give exactly -40.
        assertEquals(-40f, lt.thresholdDb, 0f);
        a.showSoundOptions();
        CharSequence[] rows = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getItems();
        // A row that is on reads with a check-mark prefix; the full row list goes into the failure
        // message.
        assertTrue(java.util.Arrays.toString(rows), java.util.Arrays.asList(rows).contains("✓ Auto level"));
        // The next start of the Director begins with them.
        lt = open().getAudioEngine();
        assertTrue(lt.sound.limiterEnabled);
        assertTrue(lt.sound.filtersEnabled);
        assertEquals(ServiceMode.WORSHIP, lt.sound.mode);
        assertTrue(lt.limiter);
        assertEquals(-40f, lt.thresholdDb, 0f);
    }

    @Test
    public void professionalSoundNeedsThePlan() throws Exception {
        DirectorActivity a = open();
        a.showSoundOptions();
        pick("Auto level");
        // Without a plan that includes it, the choice leaves the limiter off and writes no
        // autoLevel key.
        assertFalse(a.getAudioEngine().sound.limiterEnabled);
        assertFalse(a.getPrefs().contains("autoLevel"));
    }

    @Test
    public void headphoneMonitorTogglesAndStopsWhenUnplugged() throws Exception {
        DirectorActivity a = open();
        a.showSoundOptions();
        pick("Headphones");
        assertNull(a.getAudioEngine().meter); // nothing to listen on: the tablet's own mic is live
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("🎧 Connect headphones"));
        android.media.AudioManager am = (android.media.AudioManager) a.getSystemService(android.content.Context.AUDIO_SERVICE);
        // Registers wired headphones as an output device, so the next Headphones pick finds
        // somewhere to play the monitor.
        shadowOf(am).addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(android.media.AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build(), false);
        a.showSoundOptions();
        pick("Headphones");
        // With headphones present, the pick starts the monitor, which shows as a non-null meter.
        assertNotNull(a.getAudioEngine().meter);
        a.showSoundOptions();
        assertTrue(java.util.Arrays.asList(shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getItems()).contains("✓ 🎧 Headphones"));
        pick("Headphones"); // off again
        assertNull(a.getAudioEngine().meter);
        a.showSoundOptions();
        pick("Headphones");
        assertNotNull(a.getAudioEngine().meter);
        a.sendBroadcast(new Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)); // unplugged
        // The broadcast is delivered through the paused looper, so the test idles before the
        // monitor is seen stopped.
        idle(200);
        assertNull(a.getAudioEngine().meter);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("🎧 Headphones disconnected"));
    }

    /**
     * Depth-first search of the view tree that returns the first MeterView found, or null when the
     * subtree has none.
     */
    private static app.director.ui.MeterView meter(android.view.View v) {
        if (v instanceof app.director.ui.MeterView) return (app.director.ui.MeterView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                app.director.ui.MeterView m = meter(((android.view.ViewGroup) v).getChildAt(i));
                if (m != null) return m;
            }
        }
        return null;
    }

    /** Waits until the meter's left bar is above (or, with !above, below) {level}; returns it. */
    private float waitForLevel(app.director.ui.MeterView m, float level, boolean above) throws Exception {
        // Polls at most 40 times with 100 ms idles, about 4 s in all. On timeout it returns the
        // last reading, so the caller's assert reports the real level.
        float l = 0;
        for (int i = 0; i < 40; i++) {
            l = app.director.ui.MeterView.levelOf(m.left);
            // Breaking here leaves l holding the reading that crossed the threshold.
            if (above ? l > level : l < level) break;
            idle(100);
        }
        return l;
    }

    /** The tablet's microphone as the host: sample n of {sound}, delivered in real time. */
    private static void mic(java.util.function.LongToDoubleFunction sound) {
        // Every AudioRecord read in the app is fed from this source until clearSource is called.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The sample counter lives across reads, so the signal continues without a jump from
            // one buffer to the next.
            long n;
            @Override public int readInShortArray(short[] a, int off, int size, boolean blocking) {
                // Each sample is the function's value at n cast to short, so the function must
                // stay within the 16-bit range.
                for (int i = 0; i < size; i++) a[off + i] = (short) sound.applyAsDouble(n++);
                try {
                    // Sleeps size/96 ms, at least 1 ms, since 48 kHz is 96 samples per
                    // millisecond; a 4800-sample read waits 50 ms, as a real mic would.
                    Thread.sleep(Math.max(1, size / 96));
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the reading thread can still see it and stop.
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    @Test
    public void levelMeterShowsTheMicOnceUnmuted() throws Exception {
        mic(n -> 16384 * Math.sin(2 * Math.PI * 1000 * n / 48000.0)); // a 1 kHz tone at half scale
        try {
            DirectorActivity a = open();
            app.director.ui.MeterView m = meter(a.fs.root);
            assertNotNull(m);
            assertTrue(a.getAudioEngine().muted); // the Director starts muted
            // While muted, the meter must fall below 0.01 and read 0 within that margin.
            assertEquals(0f, waitForLevel(m, 0.01f, false), 0.01f);
            a.fs.muteButton.performClick();
            assertFalse(a.getAudioEngine().muted);
            // For the half-scale tone, the test asks only for a level above 0.2 and at most 1.
            float level = waitForLevel(m, 0.2f, true);
            assertTrue("level " + level, level > 0.2f && level <= 1f);
            // The bar and the engine's leftLevel are compared with a 0.2 tolerance, since the
            // capture keeps running between the two reads.
            assertEquals(a.getAudioEngine().leftLevel, app.director.ui.MeterView.levelOf(m.left), 0.2f);
            a.fs.muteButton.performClick();
            assertTrue(a.getAudioEngine().muted);
            assertEquals(0f, waitForLevel(m, 0.01f, false), 0.01f);
        } finally {
            ShadowAudioRecord.clearSource();
        }
    }

    @Test
    public void theAutoCameraCutsToTheSpeakerOnLiveSpeech() throws Exception {
        mic(n -> n % 19200 < 11520 ? 6553 * Math.sin(2 * Math.PI * 440 * n / 48000.0) : 0); // like speech: 240 ms of a tone, 160 ms of silence
        try {
            DirectorActivity a = open();
            // Two cameras are joined in order: the first is later chosen as the wide shot, the
            // second as the speaker.
            app.director.ui.CameraStream wide = HotkeyTest.joinCamera(a), speaker = HotkeyTest.joinCamera(a);
            // Runs the mixer's own looper so both joins are processed before frames are sent.
            shadowOf(a.getMixer().handler.getLooper()).idle();
            CameraTileTest.frame(a, wide);
            CameraTileTest.frame(a, speaker);
            a.showMenu();
            pick("Auto camera");
            pick("Camera on the speaker");
            pick(speaker.getName());
            a.showMenu();
            pick("Auto camera");
            pick("Wide camera");
            pick(wide.getName()); // the auto-camera menu comes back
            pick("Auto camera on");
            // Waits at most 200 rounds of 100 ms, about 20 s. Each round idles both the main
            // looper and the mixer's looper, since the mixer's state changes are processed on its
            // own thread.
            for (int i = 0; i < 200 && a.getMixer().currentLayer != speaker; i++) {
                idle(100);
                shadowOf(a.getMixer().handler.getLooper()).idle();
            }
            assertSame(speaker, a.getMixer().currentLayer);
        } finally {
            ShadowAudioRecord.clearSource();
        }
    }

    @Test
    public void theMonitorSpeakerIsAllowedOnlyAfterTheHowlWarning() throws Exception {
        DirectorActivity a = open();
        a.fs.listenButton.performLongClick(); // 🎧 held: the headphone monitor
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // Allow the speaker
        idle(100);
        // The speaker is not switched on directly: a warning becomes the latest dialog, and the
        // preference stays false until its positive button is clicked.
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tablet speaker?", shadowOf(warning).getTitle().toString());
        assertFalse(a.getPrefs().getBoolean("monitorSpeaker", false));
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Allow
        idle(100);
        assertTrue(a.getPrefs().getBoolean("monitorSpeaker", false));
        a.fs.listenButton.performLongClick();
        AlertDialog monitor = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Once the speaker is allowed, the neutral button's label shows that state.
        assertEquals("Speaker: allowed", monitor.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        monitor.getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // off again, with no question
        idle(100);
        assertFalse(a.getPrefs().getBoolean("monitorSpeaker", true));
        // Turning the speaker off asks nothing, so the monitor dialog is still the latest one
        // shown.
        assertSame(monitor, ShadowAlertDialog.getLatestAlertDialog());
    }
}

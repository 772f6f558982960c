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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Director's sound: the sound menu, the headphone monitor, the level meter. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SoundTest {
    private ActivityController<DirectorActivity> controller;

    private DirectorActivity open() throws Exception {
        app.account.LicenseKt.useTelugu = false;
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(DirectorActivity.class, new Intent().putExtra("role", "director")).setup();
        idle(500);
        return controller.get();
    }

    @After
    public void close() {
        app.account.LicenseKt.cachedPlan = null;
        if (controller == null) return;
        File[] crashes = new File(controller.get().getFilesDir(), "crash").listFiles();
        controller.pause().stop().destroy();
        assertTrue("crash reports: " + java.util.Arrays.toString(crashes), crashes == null || crashes.length == 0);
    }

    private void idle(long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Taps the row of the open choice dialog that holds {item}. */
    private static void pick(String item) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(d).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().contains(item)) {
                shadowOf(d).clickOnItem(i);
                return;
            }
        }
        fail("no item " + item + " in " + java.util.Arrays.toString(items));
    }

    @Test
    public void soundMenuSettingsReachTheProcessorAndStay() throws Exception {
        app.account.LicenseKt.cachedPlan = app.api.Plan.UNLIMITED; // professional sound is in the plan
        DirectorActivity a = open();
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
        AudioCapture lt = a.getAudioEngine();
        assertTrue(lt.sound.limiterEnabled);
        assertTrue(lt.sound.filtersEnabled);
        assertEquals(ServiceMode.WORSHIP, lt.sound.mode);
        assertTrue(lt.limiter);
        assertEquals(-40f, lt.thresholdDb, 0f);
        a.showSoundOptions();
        CharSequence[] rows = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getItems();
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
        shadowOf(am).addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(android.media.AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build(), false);
        a.showSoundOptions();
        pick("Headphones");
        assertNotNull(a.getAudioEngine().meter);
        a.showSoundOptions();
        assertTrue(java.util.Arrays.asList(shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getItems()).contains("✓ 🎧 Headphones"));
        pick("Headphones"); // off again
        assertNull(a.getAudioEngine().meter);
        a.showSoundOptions();
        pick("Headphones");
        assertNotNull(a.getAudioEngine().meter);
        a.sendBroadcast(new Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)); // unplugged
        idle(200);
        assertNull(a.getAudioEngine().meter);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("🎧 Headphones disconnected"));
    }
}

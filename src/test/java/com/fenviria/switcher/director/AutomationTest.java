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
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void stepsFromTheExtrasRunInOrder() throws Exception {
        app.account.LicenseKt.useTelugu = false;
        Intent intent = new Intent().putExtra("role", "director")
                .putExtra("ci", "2:WIPE\n11:Welcome to the service\n15:[{\"title\":\"Amazing grace\"}]\n16:not a step");
        controller = Robolectric.buildActivity(DirectorActivity.class, intent).setup();
        DirectorActivity a = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(app.director.ui.TransitionType.WIPE, a.getMixer().transitionType);
        assertEquals("Wipe", a.transBtn.getText().toString().replaceAll("[^A-Za-z]", ""));
        assertNull(a.getPrefs().getString("tickerText", null)); // the next step waits its turn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("Welcome to the service", a.getPrefs().getString("tickerText", null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        File songs = new File(a.getFilesDir(), "songs.json");
        assertTrue(new String(java.nio.file.Files.readAllBytes(songs.toPath()), StandardCharsets.UTF_8).contains("Amazing grace"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); // modes past 15 are the code's own callbacks, not steps
    }
}

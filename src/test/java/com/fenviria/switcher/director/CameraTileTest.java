package com.fenviria.switcher.director;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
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

/** A camera phone's tile: the "add a source" hint stays in the row, hidden while there are sources. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CameraTileTest {
    private ActivityController<DirectorActivity> controller;

    @After
    public void close() {
        app.account.LicenseKt.useTelugu = true;
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void theHintIsHiddenNotRemovedWhenAPhoneJoins() {
        app.account.LicenseKt.useTelugu = false;
        controller = Robolectric.buildActivity(DirectorActivity.class, new Intent().putExtra("role", "director")).setup();
        DirectorActivity a = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        HotkeyTest.joinCamera(a);
        TextView hint = a.tiles.findViewWithTag("hint");
        assertNotNull(hint);
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(2, a.tiles.getChildCount()); // the hint and the phone's tile
    }
}

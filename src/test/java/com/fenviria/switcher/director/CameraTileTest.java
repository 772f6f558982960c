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
public class CameraTileTest extends DirectorHarness {
    public CameraTileTest() {
        super(0, Drain.NONE);
    }

    @Test
    public void theHintIsHiddenNotRemovedWhenAPhoneJoins() throws Exception {
        DirectorActivity a = open(500);
        HotkeyTest.joinCamera(a);
        TextView hint = a.tiles.findViewWithTag("hint");
        assertNotNull(hint);
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(8, a.tiles.getChildCount()); // the hint, the six start layouts and the phone's tile
    }

    @Test
    public void aLongPressOnTalkPicksOneCameraAndOnlyItHearsTheTalk() throws Exception {
        DirectorActivity a = open(500);
        java.io.ByteArrayOutputStream[] heard = {new java.io.ByteArrayOutputStream(), new java.io.ByteArrayOutputStream()};
        for (java.io.ByteArrayOutputStream h : heard) HotkeyTest.joinCamera(a).outputStream = new java.io.DataOutputStream(h);
        find(a.fs.root, "Hold to talk").performLongClick();
        pick(a.getCameraSet().listeners.get(1).getName());
        for (java.io.ByteArrayOutputStream h : heard) h.reset(); // what the phones were sent on joining
        new app.director.ui.DirectorHandler(a, 20).invoke(new byte[640]); // what the talk button's mic thread hands on while held
        assertEquals(0, heard[0].size());
        assertTrue(heard[1].size() > 640);
    }

    /** A frame decoded into {source}'s texture, as the host's native side posts it; the mixer's thread then draws. */
    static void frame(DirectorActivity a, app.director.ui.SurfaceSource2 source) {
        org.robolectric.util.ReflectionHelpers.callStaticMethod(android.graphics.SurfaceTexture.class, "postEventFromNative",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(java.lang.ref.WeakReference.class, new java.lang.ref.WeakReference<>(source.surfaceTexture)));
        for (int i = 0; i < 3; i++) shadowOf(a.getMixer().handler.getLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void aPhonesFramesMakeItsLayerReady() throws Exception {
        DirectorActivity a = open(500);
        app.director.ui.CameraStream cam = HotkeyTest.joinCamera(a);
        shadowOf(a.getMixer().handler.getLooper()).idle(); // the mixer gives the phone its texture
        assertFalse(cam.ready);
        frame(a, cam);
        assertTrue(cam.ready);
    }
}

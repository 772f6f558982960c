package com.fenviria.switcher.director;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.director.ui.ControlPanel2;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Director screen: opening it, adding sources, preview and program, and its panels. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DirectorScreenTest {
    private ActivityController<DirectorActivity> controller;

    private DirectorActivity open() throws Exception {
        app.account.LicenseKt.useTelugu = false; // English, as HomeActivity sets it for lang=en
        controller = Robolectric.buildActivity(DirectorActivity.class, new Intent().putExtra("role", "director")).setup();
        idle(1000);
        return controller.get();
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Runs the main looper for ms and lets the mixer's thread finish what was posted to it. */
    private void idle(long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        if (controller != null) shadowOf(controller.get().getMixer().handler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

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

    /** Adds a picture through the source menu and the document picker; returns its tile's title. */
    private TextView addPicture(DirectorActivity a, String name) throws Exception {
        File png = new File(a.getCacheDir(), name + ".png");
        Bitmap bmp = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff2040a0);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        a.tiles.performLongClick();
        pick("Picture");
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.intent.getAction());
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        for (int i = 0; i < 50 && a.audioBuffers.size() == 0; i++) idle(100);
        return find(a.getWindow().getDecorView(), "Picture");
    }

    @Test
    public void opensAndIdlesWithoutCrash() throws Exception {
        DirectorActivity a = open();
        idle(3000);
        View root = a.getWindow().getDecorView();
        assertNotNull(find(root, "CUT"));
        assertNotNull(find(root, "AUTO"));
        assertEquals(View.VISIBLE, a.tiles.findViewWithTag("hint").getVisibility());
        File[] crashes = new File(a.getFilesDir(), "crash").listFiles();
        assertTrue("crash reports: " + (crashes == null ? 0 : crashes.length), crashes == null || crashes.length == 0);
    }

    @Test
    public void pictureGoesToPreviewThenProgram() throws Exception {
        DirectorActivity a = open();
        TextView title = addPicture(a, "slide");
        assertEquals(1, a.audioBuffers.size());
        assertNotNull(title);
        View tile = (View) title.getParent();
        ControlPanel2 mixer = a.getMixer();
        tile.performClick();
        idle(200);
        assertSame(a.audioBuffers.get(0), mixer.previewLayer);
        find(a.getWindow().getDecorView(), "CUT").performClick();
        idle(200);
        assertSame(a.audioBuffers.get(0), mixer.currentLayer);
        assertNull(mixer.previewLayer);
    }

    @Test
    public void autoFadesPreviewIntoProgramOverTheFadeLength() throws Exception {
        DirectorActivity a = open();
        View tile = (View) addPicture(a, "slide").getParent();
        ControlPanel2 mixer = a.getMixer();
        View root = a.getWindow().getDecorView();
        find(root, "0.5 s").performClick(); // fade length 500 -> 1000 ms
        assertEquals(1000, a.getPrefs().getInt("fadeMs", 0));
        assertNotNull(find(root, "1.0 s"));
        tile.performClick();
        idle(200);
        find(root, "AUTO").performClick();
        idle(300);
        assertTrue(mixer.transitioning);
        assertEquals(app.director.ui.TransitionType.FADE, mixer.activeTransitionType);
        assertEquals(1000_000_000L, mixer.durationNanos);
        assertSame(a.audioBuffers.get(0), mixer.incomingLayer);
        // The mixer times the fade by the real clock (System.nanoTime), so real time has to pass.
        for (int i = 0; i < 40 && mixer.transitioning; i++) {
            Thread.sleep(100);
            idle(100);
        }
        assertFalse(mixer.transitioning);
        assertSame(a.audioBuffers.get(0), mixer.currentLayer);
    }

    @Test
    public void otherTransitionTypesNeedTheProfessionalPlan() throws Exception {
        DirectorActivity a = open();
        find(a.getWindow().getDecorView(), "Fade").performClick();
        pick("Wipe");
        idle(100);
        assertEquals(app.director.ui.TransitionType.FADE, a.getMixer().transitionType);
        assertNull(a.getPrefs().getString("transition", null));
        assertNotNull(find(a.getWindow().getDecorView(), "Fade"));
    }
}

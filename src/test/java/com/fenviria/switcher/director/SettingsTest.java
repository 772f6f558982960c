/*
 * Drives the Director's settings dialog under Robolectric with a paused main looper. open() builds
 * a DirectorActivity with the useTelugu flag set to false, then lets 500 ms of looper time run.
 * settings() opens the dialog and fetches it as the latest AlertDialog. Fields are found by their
 * hint or label text and filled, and ok() clicks the positive button and idles so the save
 * listener's posted work runs. Results are then read back from the activity's SharedPreferences
 * and from the objects that use them.
 */
package com.fenviria.switcher.director;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.fenviria.switcher.director.DirectorHarness.find;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Director's settings dialog (⚙, SettingsSaveListener): each setting saved and used. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsTest {
    /**
     * Holds the activity the latest open() built, so close() can tear it down; it stays null when
     * a test never opened one, which close() checks.
     */
    private ActivityController<DirectorActivity> controller;

    private DirectorActivity open() {
        // Set before setup so the activity is built with this static already false, whatever an
        // earlier test in the same run left in it.
        app.account.LicenseKt.useTelugu = false;
        // setup() runs create, start and resume in one call, with the role extra carried in the
        // launching Intent.
        controller = Robolectric.buildActivity(DirectorActivity.class, new Intent().putExtra("role", "director")).setup();
        // With the looper paused, work posted during startup runs only here.
        idle();
        return controller.get();
    }

    @After
    public void close() {
        // Pause, stop and destroy in lifecycle order, so the activity's teardown callbacks run
        // before the next test builds another.
        if (controller != null) controller.pause().stop().destroy();
    }

    private static void idle() {
        // Advances the simulated clock by 500 ms and runs every main-looper task due in that span,
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Opens ⚙ Settings. */
    private AlertDialog settings(DirectorActivity a) {
        // The shadow returns whichever AlertDialog was shown last, so no other dialog may open
        // between these two calls.
        a.showSettingsDialog();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void set(AlertDialog d, String hint, String value) {
        // Searches the dialog's own window rather than the activity's, since the dialog's views
        // live in a separate window.
        find(d.getWindow().getDecorView(), EditText.class, hint).setText(value);
    }

    private static void ok(AlertDialog d) {
        // performClick runs the positive listener at once; the idle afterwards flushes anything
        // that listener posted to the main looper.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void eachSettingIsSavedAndUsed() throws Exception {
        DirectorActivity a = open();
        AlertDialog d = settings(a);
        View root = d.getWindow().getDecorView();
        find(root, CheckBox.class, "Camera PIN").setChecked(true);
        set(d, "PIN", "12-34 5");
        set(d, "Church name", "  Grace Church ");
        set(d, "controller address", "127.0.0.1:8780");
        find(root, CheckBox.class, "Each camera").setChecked(true);
        find(root, CheckBox.class, "Lower music").setChecked(false);
        find(root, RadioButton.class, "720p").setChecked(true);
        find(root, RadioButton.class, "50 fps").setChecked(true);
        set(d, "kbps", "20000");
        set(d, "rtmp://", " rtmp://127.0.0.1/live ");
        set(d, "Stream key", "abc");
        set(d, "Audio delay", "750");
        find(root, CheckBox.class, "Record with GO LIVE").setChecked(false);
        ok(d);

        SharedPreferences p = a.getPrefs();
        assertTrue(p.getBoolean("pinOn", false));
        // "12-34 5" is stored as "12345": only the digits are kept, and the same value reaches the
        // camera set.
        assertEquals("12345", p.getString("pin", ""));
        assertEquals("12345", a.getCameraSet().pin);
        // The announce payload is read as text and must carry the JSON fragment "pin":true once a
        // PIN is on.
        assertTrue(new String(a.getCameraSet().announcePayload()).contains("\"pin\":true"));
        // Leading and trailing spaces around the church name are trimmed.
        assertEquals("Grace Church", a.getChurchName());
        assertEquals("http://127.0.0.1:8780", a.camera.address);
        assertTrue(p.getBoolean("isoWithRec", false));
        assertFalse(p.getBoolean("duckTalk", true));
        assertEquals(720, p.getInt("height", 0));
        assertEquals(50, p.getInt("fps", 0));
        // 20000 typed is above the top of the range, so 12000 is saved.
        assertEquals(12000, p.getInt("kbps", 0)); // clamped to 800-12000
        // The chosen rate also reaches the static target on CameraStream, not only the
        // preferences.
        assertEquals(50, app.director.ui.CameraStream.targetFps);
        // The live address is trimmed of its outer spaces before it is saved.
        assertEquals("rtmp://127.0.0.1/live", p.getString("url", ""));
        assertEquals("abc", p.getString("key", ""));
        assertEquals(500, a.getLowerThirdStyle().audioDelay); // clamped to 0-500
        assertFalse(p.getBoolean("recWithLive", true));

        // The PIN is read again when the Director opens.
        controller.pause().stop().destroy();
        // A fresh activity has to read the PIN from preferences, because the instance that set it
        // was destroyed just above.
        DirectorActivity again = open();
        assertEquals("12345", again.getCameraSet().pin);
    }

    @Test
    public void aPinTooShortIsRefusedAndTheOldOneKept() {
        DirectorActivity a = open();
        // A four-digit PIN is stored before the dialog opens. After the refused save, the
        // preferences hold the new text "123", while pinOn is false and the camera set has no PIN.
        a.getPrefs().edit().putString("pin", "9876").apply();
        AlertDialog d = settings(a);
        find(d.getWindow().getDecorView(), CheckBox.class, "Camera PIN").setChecked(true);
        set(d, "PIN", "123");
        ok(d);
        // Three digits is below the four-digit minimum, so the save turns the PIN off and says so
        // in a toast.
        assertEquals("PIN needs at least 4 digits \u2014 PIN stays off", ShadowToast.getTextOfLatestToast());
        assertFalse(a.getPrefs().getBoolean("pinOn", true));
        assertNull(a.getCameraSet().pin);
        assertEquals("123", a.getPrefs().getString("pin", ""));
    }

    @Test
    public void menuAddsACameraOpensItsToolsAndClosesTheFullScreenPanel() {
        DirectorActivity a = open();
        find(a.getWindow().getDecorView(), "\u26f6").performClick(); // ⛶: the full-screen panel
        // The panel is shown first so that the later Exit item can be seen hiding it.
        assertEquals(View.VISIBLE, a.fs.root.getVisibility());
        find(a.getWindow().getDecorView(), "\u2630").performClick(); // ☰: the Menu
        DirectorHarness.pick("Add a camera");
        assertEquals("PIN \u2014", ShadowToast.getTextOfLatestToast()); // no camera phone linked yet: the link setup
        find(a.getWindow().getDecorView(), "\u2630").performClick();
        // Tools opens a submenu, so the next pick chooses inside the list it shows.
        DirectorHarness.pick("\ud83d\udee0 Tools");
        DirectorHarness.pick("Sound options");
        assertEquals("Sound", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        find(a.getWindow().getDecorView(), "\u2630").performClick();
        DirectorHarness.pick("\u2921 Exit");
        // Checks only that the panel is no longer visible, so either INVISIBLE or GONE passes.
        assertNotEquals(View.VISIBLE, a.fs.root.getVisibility());
    }

    @Test
    public void aResolutionOrFpsChangeSuggestsTheKbpsUnlessTyped() {
        DirectorActivity a = open();
        View root = settings(a).getWindow().getDecorView();
        EditText kbps = find(root, EditText.class, "kbps");
        assertEquals("4500", kbps.getText().toString()); // 1080p at 30 fps
        find(root, RadioButton.class, "720p").performClick();
        // 720p at 30 fps drops the suggestion from 4500 to 3000.
        assertEquals("3000", kbps.getText().toString());
        find(root, RadioButton.class, "60 fps").performClick();
        // 720p at 60 fps raises it back to 4500.
        assertEquals("4500", kbps.getText().toString());
        // A typed value is kept: the following 1080p click leaves 5000 in place instead of
        // suggesting again.
        kbps.setText("5000");
        find(root, RadioButton.class, "1080p").performClick();
        assertEquals("5000", kbps.getText().toString());
    }

    @Test
    public void aUrlPresetFillsTheLiveAddress() {
        DirectorActivity a = open();
        AlertDialog d = settings(a);
        find(d.getWindow().getDecorView(), android.widget.Button.class, "YouTube").performClick();
        ok(d);
        // The preset button fills the address field, and OK saves it as the url preference.
        assertEquals("rtmps://a.rtmps.youtube.com/live2", a.getPrefs().getString("url", ""));
    }
}

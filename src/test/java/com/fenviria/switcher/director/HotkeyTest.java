/*
 * Drives the Director activity under Robolectric's paused main looper to check keyboard shortcuts.
 * The first test teaches keys in the shortcut dialog and then presses them on the activity. The
 * second runs the same actions through automation key steps and through a disabled shortcut
 * setting. `open` builds the activity and `close` tears it down and restores the static licence
 * flag. `joinCamera` adds camera streams the way a network accept would. `row` and `press` reach
 * into dialog views and feed them key events.
 */
package com.fenviria.switcher.director;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import app.director.ui.CameraStream;
import app.director.ui.DirectorNetwork;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Keyboard shortcuts: a key taught in the ⌨ dialog runs its action when pressed on the Director. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HotkeyTest {
    /**
     * Kept so `close` can run the lifecycle down; it stays null if a test fails before `open`.
     */
    private ActivityController<DirectorActivity> controller;

    private DirectorActivity open(Intent intent) {
        // Cleared before the activity is built and set back to true in `close`, so the static flag
        // does not carry into other tests.
        app.account.LicenseKt.useTelugu = false;
        controller = Robolectric.buildActivity(DirectorActivity.class, intent.putExtra("role", "director")).setup();
        // In paused looper mode, posted work runs only when the clock is idled, so startup work
        // needs this second of idling.
        idle(1000);
        return controller.get();
    }

    @After
    public void close() {
        app.account.LicenseKt.useTelugu = true;
        if (controller != null) controller.pause().stop().destroy();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A camera phone joins as DirectorNetwork's accept loop adds one. */
    static CameraStream joinCamera(DirectorActivity a) {
        DirectorNetwork net = a.getCameraSet();
        // The id is the list size before the add, so the first camera gets 0 and the second gets
        // 1.
        CameraStream cam = new CameraStream(net.listeners.size(), net.getSettings());
        net.listeners.add(cam);
        net.getHandler().invoke(cam);
        idle(100);
        return cam;
    }

    /**
     * Searches depth first for the first Button whose text starts with `label`, and returns null
     * when none matches.
     */
    private static Button row(ViewGroup v, String label) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View c = v.getChildAt(i);
            if (c instanceof Button && ((Button) c).getText().toString().startsWith(label)) return (Button) c;
            if (c instanceof ViewGroup && row((ViewGroup) c, label) != null) return row((ViewGroup) c, label);
        }
        return null;
    }

    private static void press(android.app.Dialog d, int keyCode, int meta) {
        d.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
        d.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, meta));
    }

    @Test
    public void aKeyTaughtInTheDialogRunsItsActionWhenPressed() {
        DirectorActivity a = open(new Intent());
        CameraStream cam1 = joinCamera(a);
        CameraStream cam2 = joinCamera(a);
        a.showMenu();
        // Item indices follow the menu's order, so a reordered menu breaks these two clicks.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5); // 🛠 Tools
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // ⌨ Keyboard shortcuts
        AlertDialog keys = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup content = (ViewGroup) keys.getWindow().getDecorView();
        // Stored keys are Android key codes written in decimal: "9" is `KEYCODE_2`, camera 2's
        // default, and "132" is `KEYCODE_F2`.
        assertTrue(row(content, "Camera 2 to preview").getText().toString().endsWith(app.director.ui.HotkeyCatalog.describeKey("9")));
        row(content, "Camera 2 to preview").performClick();
        // A click puts the row into listening mode, and the next key pressed on the dialog is
        // bound to it.
        assertTrue(row(content, "Camera 2 to preview").getText().toString().contains("press a key"));
        press(keys, KeyEvent.KEYCODE_F2, 0);
        assertEquals(String.valueOf(KeyEvent.KEYCODE_F2), a.getPrefs().getString("hk_cam2", null));
        assertTrue(row(content, "Camera 2 to preview").getText().toString().endsWith(app.director.ui.HotkeyCatalog.describeKey("132")));
        row(content, "Cut (preview to live)").performClick();
        // Teaching a key that is already bound moves it: the old action's pref becomes "" and its
        // row ends in an em dash.
        press(keys, KeyEvent.KEYCODE_F2, 0); // F2 moves to the cut: camera 2 has no key now
        assertEquals("", a.getPrefs().getString("hk_cam2", null));
        assertTrue(row(content, "Camera 2 to preview").getText().toString().endsWith("\u2014"));
        row(content, "Camera 2 to preview").performClick();
        // Binds 2 to camera 2 again, so on the activity 2 previews camera 2 and F2 cuts.
        press(keys, KeyEvent.KEYCODE_2, 0);
        keys.dismiss();

        // On the Director: 2 puts camera 2 in preview, F2 cuts it to program, 1 puts camera 1 in preview.
        a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2, 0));
        a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_2, 0));
        idle(100);
        assertSame(cam2, a.getMixer().previewLayer);
        // Only the key down is sent here and for 1 below, yet the actions still run, so a shortcut
        // fires on the down event.
        a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F2, 0));
        idle(100);
        // The cut is carried out on the mixer's own handler, so that looper must also be idled
        // before the program layer changes.
        shadowOf(a.getMixer().handler.getLooper()).idle();
        assertSame(cam2, a.getMixer().currentLayer);
        a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1, 0));
        idle(100);
        assertSame(cam1, a.getMixer().previewLayer);
    }

    @Test
    public void theAutomationKeyStepPressesAKeyAndShortcutsCanBeTurnedOff() {
        // CiCommand 7 "TAB": no action has Tab, so nothing happens; "1" is camera 1's default key.
        DirectorActivity a = open(new Intent().putExtra("ci", "7:TAB\n7:1"));
        CameraStream cam1 = joinCamera(a);
        // The steps are spaced in time: the Tab step runs and changes nothing, and the "1" step
        // has not run yet after 1.6 s but has by 3.1 s.
        idle(1600);
        assertNull(a.getMixer().previewLayer);
        idle(1500);
        assertSame(cam1, a.getMixer().previewLayer);
        // Cleared so the next check can only pass if the disabled key step leaves preview alone.
        a.getMixer().previewLayer = null;
        a.getPrefs().edit().putBoolean("hkOn", false).apply(); // the dialog's "Use keyboard shortcuts" box
        new app.director.ui.CiCommand(a, "1", 7).run();
        assertNull(a.getMixer().previewLayer);
    }
}

package com.fenviria.switcher.director;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.time.Duration;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Director opened in English for a test, closed after it with no crash report allowed. */
public abstract class DirectorHarness {
    /** What idle(ms) runs after its steps: nothing, the main looper, or the mixer's thread and then the main looper. */
    protected enum Drain { NONE, MAIN, MIXER_AND_MAIN }

    protected ActivityController<DirectorActivity> controller;
    private final long sleepPerStep;
    private final Drain drain;

    protected DirectorHarness() {
        this(10, Drain.MIXER_AND_MAIN);
    }

    /** sleepPerStep: real ms slept per 100 ms of the looper (longer where real threads must keep up). */
    protected DirectorHarness(long sleepPerStep, Drain drain) {
        this.sleepPerStep = sleepPerStep;
        this.drain = drain;
    }

    protected DirectorActivity open() throws Exception {
        return open(1000);
    }

    protected DirectorActivity open(long settleMs) throws Exception {
        app.account.LicenseKt.useTelugu = false; // English, as HomeActivity sets it for lang=en
        controller = Robolectric.buildActivity(DirectorActivity.class, new Intent().putExtra("role", "director")).setup();
        idle(settleMs);
        return controller.get();
    }

    @After
    public void close() throws Exception {
        app.account.LicenseKt.cachedPlan = null;
        app.account.LicenseKt.useTelugu = true; // the app's default
        if (controller == null) return;
        // Exceptions on background threads end in the app's crash reports (CrashHandler): there must be none.
        File[] crashes = new File(controller.get().getFilesDir(), "crash").listFiles();
        beforeDestroy(controller.get());
        controller.pause().stop().destroy();
        assertTrue("crash reports: " + (crashes == null || crashes.length == 0 ? "" : java.util.Arrays.toString(crashes) + "\n"
                + new String(java.nio.file.Files.readAllBytes(crashes[0].toPath()))), crashes == null || crashes.length == 0);
    }

    /** Runs before the activity is destroyed in close(), e.g. to stop an output. */
    protected void beforeDestroy(DirectorActivity a) throws Exception {
    }

    /** Runs the main looper for ms while real time passes, then drains as this test asked. */
    protected void idle(long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(sleepPerStep);
        }
        if (drain == Drain.MIXER_AND_MAIN && controller != null) shadowOf(controller.get().getMixer().handler.getLooper()).idle();
        if (drain != Drain.NONE) shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first text view whose text or hint holds {text}. */
    protected static TextView find(View v, String text) {
        return find(v, TextView.class, text);
    }

    /** The first view of {type} whose text or hint holds {text}. */
    protected static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().toString().contains(text) || (t.getHint() != null && t.getHint().toString().contains(text))) return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type, text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Taps the row of the latest choice dialog that holds {item}. */
    protected static void pick(String item) {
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

    /** Types {text} into the latest one-line prompt and confirms it. */
    protected static void answer(String text) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.List.of(d.getWindow().getDecorView()));
        View v;
        while (!((v = views.poll()) instanceof android.widget.EditText)) for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
        ((android.widget.EditText) v).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

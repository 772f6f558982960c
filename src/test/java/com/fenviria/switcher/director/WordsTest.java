package com.fenviria.switcher.director;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import app.director.ui.ControlPanel2;
import java.io.File;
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

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Director's words on screen: Bible verses, songs, lower thirds, slides. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WordsTest {
    private ActivityController<DirectorActivity> controller;

    private DirectorActivity open() throws Exception {
        app.account.LicenseKt.useTelugu = false;
        controller = Robolectric.buildActivity(DirectorActivity.class, new Intent().putExtra("role", "director")).setup();
        idle(1000);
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
        if (controller != null) shadowOf(controller.get().getMixer().handler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView find(View v, String text) {
        if (v instanceof TextView && (((TextView) v).getText().toString().contains(text)
                || (v instanceof EditText && String.valueOf(((TextView) v).getHint()).contains(text)))) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The view whose text is exactly [text]. */
    private static View exact(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = exact(((ViewGroup) v).getChildAt(i), text);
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

    /** Runs the looper until [done] holds (the words are rendered on a worker thread), at most 20 s. */
    private void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) idle(100);
        assertTrue(done.getAsBoolean());
    }

    /** Types into the words panel's search box and presses the keyboard's action key. */
    private void search(DirectorActivity a, String q) throws Exception {
        EditText box = (EditText) find(a.wordsPanel, "John 3:16");
        box.setText(q);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(500);
    }

    @Test
    public void typedReferenceShowsTheVerseAsLowerThird() throws Exception {
        DirectorActivity a = open();
        a.getPrefs().edit().putString("bibleLang", "en").apply();
        search(a, "John 3:16");
        ControlPanel2 mixer = a.getMixer();
        assertTrue(a.activeBibleText, a.activeBibleText.startsWith("For God so loved the world"));
        waitFor(() -> mixer.showCaption);
        assertNotNull(mixer.captionBitmap);
    }

    @Test
    public void teluguReferenceShowsTheTeluguVerse() throws Exception {
        DirectorActivity a = open(); // the Bible language is Telugu until changed
        search(a, "\u0c2f\u0c4b\u0c39\u0c3e\u0c28\u0c41 3:16");
        assertTrue(a.activeBibleText, a.activeBibleText.startsWith("\u0c26\u0c47\u0c35\u0c41\u0c21\u0c41"));
        assertEquals("\u0c2f\u0c4b\u0c39\u0c3e\u0c28\u0c41 \u0c38\u0c41\u0c35\u0c3e\u0c30\u0c4d\u0c24 3:16", a.bookOverride);
        waitFor(() -> a.getMixer().showCaption);
    }

    @Test
    public void aMisspeltBookTypedIsNotFoundAndNothingGoesOnAir() throws Exception {
        DirectorActivity a = open();
        search(a, "Jhon 3:16");
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Not found: Jhon 3:16"));
        assertEquals("off", a.ltMode);
        assertFalse(a.getMixer().showCaption);
    }

    @Test
    public void nextAndPreviousVerseAndTheLanguageButton() throws Exception {
        DirectorActivity a = open();
        a.getPrefs().edit().putString("bibleLang", "en").apply();
        search(a, "John 3:16");
        exact(a.wordsPanel, "\u25b6").performClick();
        idle(200);
        assertEquals("John 3:17", a.bookOverride);
        assertTrue(a.activeBibleText.startsWith("For God sent not his Son"));
        exact(a.wordsPanel, "\u25c0").performClick();
        idle(200);
        assertEquals("John 3:16", a.bookOverride);
        // English -> Telugu: the verse on air is shown again in Telugu.
        exact(a.wordsPanel, "English").performClick();
        pick("\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41");
        idle(200);
        assertEquals("te", a.getBibleLang());
        assertEquals("\u0c2f\u0c4b\u0c39\u0c3e\u0c28\u0c41 \u0c38\u0c41\u0c35\u0c3e\u0c30\u0c4d\u0c24 3:16", a.bookOverride);
        assertTrue(a.activeBibleText.startsWith("\u0c26\u0c47\u0c35\u0c41\u0c21\u0c41"));
        assertNotNull(exact(a.wordsPanel, "\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41"));
    }
}

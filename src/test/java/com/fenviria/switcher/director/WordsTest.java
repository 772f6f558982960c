/*
 * Robolectric tests, run with a paused main looper, that drive the Director screen through its
 * words panel, menus, dialogs and pickers, then read the resulting state from the activity, its
 * preferences, its files and the mixer. Each test opens a fresh activity with the harness's open()
 * and clicks views found by their text. It then runs the looper with idle() or waitFor(), because
 * results show up only after queued work and rendering have run. The private helpers cover the
 * steps tests share: typing a search, feeding results to a speech recognizer, filling the song
 * editor, and returning a file from the document picker.
 */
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
public class WordsTest extends DirectorHarness {

    /** The view whose text is exactly [text]. */
    private static View exact(View v, String text) {
        // Depth-first, pre-order search: the view itself is checked before its children, and
        // children in index order, so the first match in layout order wins. An EditText is also a
        // TextView and can match. Null means no match, so a caller that clicks the result fails
        // with a NullPointerException.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = exact(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Uses the same pre-order walk to return the first EditText. It is used for the ticker dialog,
     * whose field is not looked up by any text.
     */
    private static EditText firstEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText t = firstEdit(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Runs the looper until [done] holds (the words are rendered on a worker thread), at most 20 s. */
    private void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        // The condition is checked before each round, so one that already holds costs no idling.
        // After 200 rounds of idle(100) the final assert fails the test instead of letting it loop
        // forever.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) idle(100);
        assertTrue(done.getAsBoolean());
    }

    /** Runs the looper until the "📖 Verse" slide of the pictures row is on the program (words full screen). */
    private void waitForSlideOnProgram(DirectorActivity a) throws Exception {
        // Both checks are needed: currentSlide is null until a slide exists, and == compares
        // references, so the slide object itself must be the mixer's current layer, not an equal
        // copy.
        waitFor(() -> a.currentSlide != null && a.getMixer().currentLayer == a.currentSlide);
        assertNotNull(find(a.imgRow, "Verse"));
    }

    /** Types into the words panel's search box and presses the keyboard's action key. */
    private void search(DirectorActivity a, String q) throws Exception {
        // The box is found through the harness's find by the text "John 3:16", so this lookup
        // depends on that text staying in the panel. The cast fails if the match is not an
        // EditText.
        EditText box = (EditText) find(a.wordsPanel, "John 3:16");
        box.setText(q);
        // Sends the search action as the keyboard would, so the panel's editor-action listener
        // does the search, not a button. idle(500) then lets it finish.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(500);
    }

    @Test
    public void typedReferenceShowsTheVerseAsLowerThirdThenFullScreenOnTheProgram() throws Exception {
        DirectorActivity a = open();
        // apply() updates the in-memory preferences at once, so the search below already reads
        // English.
        a.getPrefs().edit().putString("bibleLang", "en").apply();
        find(a.fs.root, "\ud83d\udcf7 Camera").performClick(); // verses as a lower third (they start full screen)
        assertEquals("Verses: lower third", ShadowToast.getTextOfLatestToast());
        search(a, "John 3:16");
        ControlPanel2 mixer = a.getMixer();
        // The verse text is passed as the assert message, so a failure shows what was found.
        assertTrue(a.activeBibleText, a.activeBibleText.startsWith("For God so loved the world"));
        waitFor(() -> mixer.pendingTemplate != null); // the verse design ("glory" by default) as a card
        // The verse is not drawn through cornerLogoBitmap, the field a plain-style saved entry
        // sets in the lower-third test below.
        assertNull(mixer.cornerLogoBitmap);
        find(a.fs.root, "\ud83d\udcf7 Camera").performClick(); // the verse on air goes full screen
        waitForSlideOnProgram(a);
        assertNull(mixer.pendingTemplate); // the lower third is off
    }

    @Test
    public void teluguReferenceShowsTheTeluguVerse() throws Exception {
        // No language preference is written here, so this test depends on Telugu being the
        // default.
        DirectorActivity a = open(); // the Bible language is Telugu until changed
        assertNotNull(exact(a.wordsPanel, "\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41")); // the language chip and 🎙, from the start
        assertNotNull(exact(a.wordsPanel, "\ud83c\udf99"));
        search(a, "\u0c2f\u0c4b\u0c39\u0c3e\u0c28\u0c41 3:16");
        assertTrue(a.activeBibleText, a.activeBibleText.startsWith("\u0c26\u0c47\u0c35\u0c41\u0c21\u0c41"));
        // bookOverride holds the full reference as the app formats it, which is longer than the
        // text typed into the box.
        assertEquals("\u0c2f\u0c4b\u0c39\u0c3e\u0c28\u0c41 \u0c38\u0c41\u0c35\u0c3e\u0c30\u0c4d\u0c24 3:16", a.bookOverride);
        waitForSlideOnProgram(a); // full screen
    }

    @Test
    public void aMisspeltBookTypedIsNotFoundAndNothingGoesOnAir() throws Exception {
        DirectorActivity a = open();
        // A misspelt book typed into the box gets no correction. Compare
        // aMisspeltBookHeardIsStillFoundAndMarked, where the same kind of error in heard speech is
        // still matched.
        search(a, "Jhon 3:16");
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Not found: Jhon 3:16"));
        // ltMode staying "off" shows no lower third was started by the failed search.
        assertEquals("off", a.ltMode);
        assertNull(a.getMixer().cornerLogoBitmap);
    }

    @Test
    public void nextAndPreviousVerseAndTheLanguageButton() throws Exception {
        DirectorActivity a = open();
        a.getPrefs().edit().putString("bibleLang", "en").apply();
        search(a, "John 3:16");
        // The next-verse button: John 3:16 steps to 3:17, and the previous button below steps back
        // to 3:16.
        exact(a.wordsPanel, "\u25b6").performClick();
        idle(200);
        assertEquals("John 3:17", a.bookOverride);
        assertTrue(a.activeBibleText.startsWith("For God sent not his Son"));
        exact(a.wordsPanel, "\u25c0").performClick();
        idle(200);
        assertEquals("John 3:16", a.bookOverride);
        // English -> both -> Telugu: the verse on air is shown again in Telugu.
        exact(a.wordsPanel, "English").performClick();
        idle(200);
        // In the combined mode the Telugu text comes first, then a separator and the English text,
        // so this checks both order and joining.
        assertTrue(a.activeBibleText, a.activeBibleText.startsWith("\u0c26\u0c47\u0c35\u0c41\u0c21\u0c41") && a.activeBibleText.contains(" \u00b7 For God so loved"));
        // The chip is labelled with the mode it is in, so pressing it on the combined label moves
        // on to Telugu alone. Both the language and the shown reference switch.
        exact(a.wordsPanel, "Telugu + English").performClick();
        idle(200);
        assertEquals("te", a.getBibleLang());
        assertEquals("\u0c2f\u0c4b\u0c39\u0c3e\u0c28\u0c41 \u0c38\u0c41\u0c35\u0c3e\u0c30\u0c4d\u0c24 3:16", a.bookOverride);
        assertTrue(a.activeBibleText.startsWith("\u0c26\u0c47\u0c35\u0c41\u0c21\u0c41"));
        assertNotNull(exact(a.wordsPanel, "\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41"));
    }

    /** Turns the verse finder on through the words panel's 🎙 (plan, consent given) with a recognition service on the host. */
    private android.speech.SpeechRecognizer listen(DirectorActivity a) throws Exception {
        // The plan is written to a static field, so it still holds for any code that reads it
        // after this test.
        app.account.LicenseKt.cachedPlan = app.api.Plan.UNLIMITED;
        a.getPrefs().edit().putString("bibleLang", "en").putBoolean("autoVerseOk", true).apply();
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.serviceInfo = new android.content.pm.ServiceInfo();
        info.serviceInfo.packageName = "com.example.speech";
        info.serviceInfo.name = "Recognizer";
        // Without this entry the package manager resolves no recognition service for the
        // RecognitionService intent, which the panel looks for.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(android.speech.RecognitionService.SERVICE_INTERFACE), info);
        // The panel is rebuilt after plan, preferences and service are in place, so its microphone
        // button reflects them.
        a.refreshWordsPanel();
        exact(a.wordsPanel, "\ud83c\udf99").performClick();
        idle(300);
        assertTrue(a.getVoiceRecognizer().isListening());
        // The shadow's latest recognizer is the one the verse finder created when the button was
        // clicked, so results fed to it reach the app's listener.
        return org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer();
    }

    private static void hear(android.speech.SpeechRecognizer rec, String text) {
        android.os.Bundle b = new android.os.Bundle();
        // A single candidate goes under RESULTS_RECOGNITION, and triggerOnResults calls the
        // listener's onResults as a real recognizer would.
        b.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION, new java.util.ArrayList<>(java.util.List.of(text)));
        shadowOf(rec).triggerOnResults(b);
    }

    @Test
    public void aVerseHeardByTheRecognizerGivesACardThatPutsItOnAir() throws Exception {
        DirectorActivity a = open();
        android.speech.SpeechRecognizer rec = listen(a);
        // The heard text has filler words and no colon ("John 3 16"), yet the card shows the
        // normalized "John 3:16".
        hear(rec, "turn with me to John 3 16");
        idle(300);
        View card = a.getVoiceRecognizer().cardView;
        assertNotNull(card);
        assertNotNull(find(card, "John 3:16"));
        // Showing from the card sets the verse on air and removes the card, so cardView is null
        // after.
        find(card, "Show").performClick();
        idle(300);
        assertEquals("John 3:16", a.bookOverride);
        assertNull(a.getVoiceRecognizer().cardView);
    }

    @Test
    public void aMisspeltBookHeardIsStillFoundAndMarked() throws Exception {
        DirectorActivity a = open();
        // "Genisis 1 1" is matched to Genesis 1:1, and the card marks the corrected match with a
        // trailing " ?".
        hear(listen(a), "Genisis 1 1");
        idle(300);
        View card = a.getVoiceRecognizer().cardView;
        assertNotNull(card);
        assertNotNull(find(card, "Genesis 1:1 ?"));
    }

    /** Fills the open song editor (title, lyrics, English lyrics) and presses OK. */
    private void fillSongEditor(String title, String lyrics, String english) throws Exception {
        // The latest dialog is the editor opened by the click before this call. Its fields are
        // found by their text inside the decor view.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        View root = d.getWindow().getDecorView();
        ((EditText) find(root, "Title")).setText(title);
        ((EditText) find(root, "Lyrics")).setText(lyrics);
        ((EditText) find(root, "English lyrics")).setText(english);
        // The positive button saves. idle(200) lets the save and the panel refresh run before
        // callers read the library.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
    }

    /**
     * Two stanzas split by a blank line. The tests below treat each stanza as one part, so the
     * editor shows "Parts: 2" for this text.
     */
    private static final String GRACE = "Amazing grace how sweet the sound\nThat saved a wretch like me\n\nI once was lost but now am found\nWas blind but now I see";

    @Test
    public void songsAreAddedEditedAndSearchedAndABlankSongIsNotSaved() throws Exception {
        DirectorActivity a = open();
        exact(a.wordsPanel, "\ud83d\udcd6").performClick(); // to songs
        assertEquals("song", a.mode);
        exact(a.wordsPanel, "\uff0b").performClick();
        // A title and English lyrics of only spaces, with empty lyrics, count as blank, so the
        // library stays at 0 songs.
        fillSongEditor(" ", "", "  ");
        assertEquals(0, a.loadSongs().size());
        exact(a.wordsPanel, "\uff0b").performClick();
        fillSongEditor("Amazing Grace", GRACE, "");
        assertEquals(1, a.loadSongs().size());
        // assertSame shows loadSongs returns the same object the panel holds as currentSong, not a
        // fresh copy read from disk.
        assertSame(a.loadSongs().get(0), a.currentSong);
        assertTrue(a.currentSong.getSlides().size() >= 2);
        // The edit button opens the editor on the current song. Saving a new title replaces the
        // song, so the count stays 1.
        exact(a.wordsPanel, "\u270e").performClick();
        fillSongEditor("Grace", GRACE, "");
        assertEquals(1, a.loadSongs().size());
        // Reading songs.json raw confirms the rename reached storage and the old title is gone.
        String saved = new String(java.nio.file.Files.readAllBytes(new File(a.getFilesDir(), "songs.json").toPath()), "UTF-8");
        assertTrue(saved, saved.contains("\"Grace\"") && !saved.contains("Amazing Grace"));
        // "wretch" appears only in the lyrics, so a match shows song search looks inside lyrics as
        // well as titles.
        search(a, "wretch");
        assertNotNull(exact(a.wordsPanel, "Grace"));
        search(a, "nothing like this");
        assertNull(exact(a.wordsPanel, "Grace"));
    }

    /** Imports [file] through the song mode's 📂 and the document picker. */
    private void importSongs(DirectorActivity a, File file) throws Exception {
        exact(a.wordsPanel, "\ud83d\udcc2").performClick();
        // The intent the activity started for a result is taken from the shadow. receiveResult
        // then sends back a file Uri as the picker's answer, as if the user had chosen the file.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.intent.getAction());
        shadowOf(a).receiveResult(asked.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        idle(500);
    }

    @Test
    public void songsImportFromJsonAndTextAndMergeByNumberAndTitle() throws Exception {
        DirectorActivity a = open();
        a.showModePanel("song");
        File json = new File(a.getCacheDir(), "songs.json");
        // First import: a JSON array of two songs numbered 7 and 8. The second has a custom split
        // with its own slide list.
        java.nio.file.Files.write(json.toPath(), ("[{\"number\":\"7\",\"title\":\"Grace\",\"lyricsPrimary\":\"old words\"},"
                + "{\"number\":\"8\",\"title\":\"Joy\",\"lyricsPrimary\":\"joy to the world\",\"splitMode\":\"custom\",\"slides\":[{\"primary\":\"Joy!\"}]}]").getBytes("UTF-8"));
        importSongs(a, json);
        assertEquals(2, a.loadSongs().size());
        // Second import: an object wrapping a "songs" array, with the same number and title as
        // song 7. The count stays 2 and song 7's lyrics are replaced, so this import merges
        // instead of appending. Its lyricsPrimary lands in lyricsTe.
        java.nio.file.Files.write(json.toPath(), "{\"songs\":[{\"number\":\"7\",\"title\":\"Grace\",\"lyricsPrimary\":\"new words\"}]}".getBytes("UTF-8"));
        importSongs(a, json);
        assertEquals(2, a.loadSongs().size());
        assertEquals("new words", a.loadSongs().get(0).lyricsTe);
        a.cameraItems = null; // read the saved library back: the custom slides of a song with lyrics stay
        // After the reload, song 8 still has its custom first slide "Joy!" even though it also has
        // lyrics.
        assertEquals("Joy!", ((app.director.ui.TextPair) a.loadSongs().get(1).getSlides().get(0)).firstLine);
        File txt = new File(a.getCacheDir(), "hymn.txt");
        // In a text file the first line, ended by CRLF, becomes the title and the rest the lyrics,
        // which adds a third song.
        java.nio.file.Files.write(txt.toPath(), ("Amazing Grace\r\n" + GRACE).getBytes("UTF-8"));
        importSongs(a, txt);
        assertEquals(3, a.loadSongs().size());
        assertEquals("Amazing Grace", a.loadSongs().get(2).title);
        assertTrue(a.loadSongs().get(2).lyricsTe.startsWith("Amazing grace how sweet"));
        File bin = new File(a.getCacheDir(), "clip.mp4");
        // A short binary file is not taken as songs, so the count stays 3.
        java.nio.file.Files.write(bin.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        importSongs(a, bin);
        assertEquals(3, a.loadSongs().size());
    }

    @Test
    public void aSongPartGoesOnAsLowerThirdThenFullScreenAndStepsToTheNextPart() throws Exception {
        DirectorActivity a = open();
        a.showModePanel("song");
        exact(a.wordsPanel, "\uff0b").performClick();
        fillSongEditor("Grace", GRACE, "");
        ControlPanel2 mixer = a.getMixer();
        // Part button "1" puts the first stanza on as a lower third. manualTitle holds that
        // stanza's two lines joined by a newline.
        exact(a.wordsPanel, "1").performClick();
        waitFor(() -> mixer.pendingTemplate != null);
        assertEquals("song", a.lastScreenKind);
        assertEquals("Amazing grace how sweet the sound\nThat saved a wretch like me", a.manualTitle);
        exact(a.wordsPanel, "\u25b6").performClick(); // next part
        idle(200);
        // currentSongPart counts from zero: one step from the first part gives 1. The next-up
        // label below shows the same part counted from one, as 2.
        assertEquals(1, a.currentSongPart);
        assertTrue(a.manualTitle, a.manualTitle.startsWith("I once was lost"));
        assertNotNull(exact(a.wordsPanel, "\u25b6 2"));
        // Stepping past the last part only shows a toast. This toast is checked with no idle, so
        // it is raised within the click.
        exact(a.wordsPanel, "\u25b6").performClick();
        assertEquals("Last part of this song", ShadowToast.getTextOfLatestToast());
        find(a.fs.root, "\ud83d\udcf7 Camera").performClick(); // the part on air goes full screen, and so will the next
        // Choosing full screen is saved under "songShowAs", so later parts also go full screen.
        assertEquals("full", a.getPrefs().getString("songShowAs", ""));
        assertEquals("full", a.ltMode);
        waitForSlideOnProgram(a);
        assertNull(mixer.pendingTemplate); // the lower third is off
        // Clear ends the slide: ltMode returns to "off" and the mixer's current layer is no longer
        // the slide.
        exact(a.wordsPanel, "Clear").performClick(); // the program the slide replaced comes back
        idle(200);
        assertEquals("off", a.ltMode);
        assertNotSame(a.currentSlide, mixer.currentLayer);
    }

    @Test
    public void theOrderStepsOntoASongItemAndAPartFromTheSongPanelThenStepsTheSong() throws Exception {
        DirectorActivity a = open();
        exact(a.wordsPanel, "\ud83d\udcd6").performClick(); // to songs
        exact(a.wordsPanel, "\uff0b").performClick();
        // Three stanzas give three parts. Picking part "2" (index 1) and stepping once gives index
        // 2, the third stanza.
        fillSongEditor("Grace", GRACE + "\n\nThrough many dangers toils and snares\nI have already come", "");
        a.showMenu();
        // The harness's pick and answer drive the menu dialogs: a words item "Welcome" is added,
        // then a song item. An empty answer lists every song to pick from.
        pick("Order of service");
        pick("\uff0b Words");
        answer("Welcome");
        pick("\uff0b Song");
        answer(""); // all songs
        pick("Grace"); // ActionDispatcher 9 keeps the song's id
        pick("Welcome");
        pick("Show now");
        idle(200);
        assertNotNull(exact(a.wordsPanel, "\u2192 \ud83c\udfb5 Grace")); // the next line
        // While an order is running, the next button steps the order, here onto the song item,
        // which shows the song's first part.
        exact(a.wordsPanel, "\u25b6").performClick(); // the order's next item: the song
        idle(200);
        assertEquals("Amazing grace how sweet the sound\nThat saved a wretch like me", a.manualTitle);
        exact(a.wordsPanel, "2").performClick(); // a part from the song's own panel
        // After a part is picked from the song's own panel, the same next button steps within the
        // song instead of the order.
        exact(a.wordsPanel, "\u25b6").performClick(); // steps the song now
        idle(200);
        assertEquals(2, a.currentSongPart);
    }

    @Test
    public void typedLowerThirdIsSavedShownAgainFromTheListAndTakesADesign() throws Exception {
        DirectorActivity a = open();
        ControlPanel2 mixer = a.getMixer();
        a.showLowerThirdMenu();
        pick("Type text");
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(d.getWindow().getDecorView(), "Rev. John Paul")).setText("Rev. Samuel");
        ((EditText) find(d.getWindow().getDecorView(), "Pastor")).setText("Pastor, Grace Church");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> mixer.pendingTemplate != null); // typed words take the "name" design by default
        assertEquals("Rev. Samuel", a.manualTitle);
        // The typed entry is kept in the saved lower-third list, which the menu later offers
        // again.
        assertTrue(a.loadLtItems().toString().contains("Rev. Samuel"));
        a.showLowerThirdMenu();
        pick("Clear");
        idle(200);
        assertNull(mixer.pendingTemplate);
        assertEquals("off", a.ltMode);
        a.showLowerThirdMenu();
        pick("Designs");
        // Choosing plain style empties nameDesign and is saved as JSON in "ltStyle", with tDesign
        // set to an empty string.
        pick("Plain style");
        assertEquals("", a.defaultStyle.nameDesign);
        assertTrue(a.getPrefs().getString("ltStyle", "").contains("\"tDesign\":\"\""));
        a.showLowerThirdMenu();
        pick("Rev. Samuel"); // the saved entry
        // With the plain style, the saved entry goes out through cornerLogoBitmap instead of
        // pendingTemplate, and ltMode becomes "manual".
        waitFor(() -> mixer.cornerLogoBitmap != null);
        assertEquals("manual", a.ltMode);
        assertNull(mixer.pendingTemplate);
        // Nothing is idled before the check, so clearLowerThird removes the bitmap within the
        // call.
        a.clearLowerThird();
        assertNull(mixer.cornerLogoBitmap);
    }

    @Test
    public void tickerAndCornerLogoGoOnAndOff() throws Exception {
        DirectorActivity a = open();
        ControlPanel2 mixer = a.getMixer();
        a.showMoreLowerThirdOptions();
        pick("Ticker text");
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The ticker text holds a "|" between two messages. The test checks only that the
        // caption's first list is not empty.
        firstEdit(d.getWindow().getDecorView()).setText("Welcome | Prayer at 6 pm");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> mixer.captionReady);
        assertFalse(((java.util.List<?>) mixer.captionSet2.getFirst()).isEmpty());
        // The ticker switch on the full-screen panel is used to turn it off, so full screen is
        // entered first and given time to build.
        a.toggleFullScreen();
        idle(300);
        a.fs.tickButton.performClick(); // the panel's "≋ Ticker": off again
        idle(200);
        assertFalse(mixer.captionReady);
        assertNull(mixer.captionSet2);

        File png = new File(a.getCacheDir(), "logo-in.png");
        // A 40 by 40 bitmap, written as PNG to the cache, is the picture the picker returns below.
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        a.showLogoMenu();
        pick("Choose picture");
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(asked.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
        waitFor(() -> mixer.showCaption);
        // The default false here means a missing "logoOn" key fails the assert. The picture is
        // also copied to logo.png in the files directory.
        assertTrue(a.getPrefs().getBoolean("logoOn", false));
        assertTrue(new File(a.getFilesDir(), "logo.png").exists());
        a.fs.logoButton.performClick(); // the panel's "🖼 Logo": off
        // Both must hold: showCaption turning false alone is not enough, the caption bitmap must
        // also be released. The default true in the next line means the key must be written as
        // false.
        waitFor(() -> !mixer.showCaption && mixer.captionBitmap == null);
        assertFalse(a.getPrefs().getBoolean("logoOn", true));
    }

    @Test
    public void aVerseHeardGoesFullScreenFromItsCardAndTheNowLineNamesIt() throws Exception {
        DirectorActivity a = open();
        // The spoken "Psalm" is singular, and the panel's now line below names it "Psalms 23:1".
        hear(listen(a), "Psalm 23 1");
        idle(300);
        // ltMode is checked with no idle, so "full" is set within the click, before the slide
        // renders.
        find(a.getVoiceRecognizer().cardView, "Show full screen").performClick();
        assertEquals("full", a.ltMode);
        waitForSlideOnProgram(a);
        assertNull(a.getMixer().pendingTemplate);
        assertNotNull(exact(a.wordsPanel, "Psalms 23:1"));
    }

    @Test
    public void aSongIsSavedWithAllItsFieldsAndDeletedFromItsEditor() throws Exception {
        DirectorActivity a = open();
        a.showModePanel("song");
        exact(a.wordsPanel, "\uff0b").performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        View root = d.getWindow().getDecorView();
        ((EditText) find(root, "Number")).setText("7");
        ((EditText) find(root, "English title")).setText("Amazing Grace");
        ((EditText) find(root, "Lyrics")).setText(GRACE); // no title: the first lyric line
        ((EditText) find(root, "English lyrics")).setText("One\nTwo");
        // The editor counts parts as typed: two stanzas give 2. Choosing one line per slide splits
        // GRACE's four lines into 4.
        assertNotNull(find(root, "Parts: 2"));
        exact(root, "1").performClick(); // one line per slide
        assertNotNull(find(root, "Parts: 4"));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
        app.director.ui.Song s = a.loadSongs().get(0);
        // With no title, the toast and the confirmation below name the song by its number, then a
        // period, then the first lyric line.
        assertEquals("Saved: 7. Amazing grace how sweet the sound", ShadowToast.getTextOfLatestToast());
        // The fields are compared as one list, so a failure shows all of them. style is 1,
        // matching the one line per slide chosen above and the "linesPerSlide":1 in the file.
        assertEquals(java.util.List.of("7", "Amazing Grace", "One\nTwo", 1, 4), java.util.List.of(s.number, s.titleEn, s.lyricsEn, s.style, s.getSlides().size()));
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(a.getFilesDir(), "songs.json").toPath()), "UTF-8").contains("\"linesPerSlide\":1"));
        // The editor's neutral button deletes, but only after the confirmation dialog's positive
        // button is pressed.
        exact(a.wordsPanel, "\u270e").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(200);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete 7. Amazing grace how sweet the sound?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
        assertTrue(a.loadSongs().isEmpty());
        assertNull(a.currentSong);
        // After deleting the only song the file holds an empty JSON array, not a removed or empty
        // file.
        assertEquals("[]", new String(java.nio.file.Files.readAllBytes(new File(a.getFilesDir(), "songs.json").toPath()), "UTF-8").trim());
    }
}

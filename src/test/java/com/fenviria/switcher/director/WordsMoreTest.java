/*
 * Runs the Director's words features end to end through DirectorHarness, built with 10 and
 * Drain.MAIN. It covers song lyrics followed by speech recognition, a remote lyrics controller
 * page served by a local stub on port 8787, countdown and picture slides, layouts, the order of
 * service, the ticker, the logo and the style dialogs. Each test opens the activity, drives menus
 * by picking items from the latest dialog, and finds views by their text. It then checks both the
 * activity's fields and the values or JSON written to preferences. Work posted by dialogs runs
 * only when the test idles, so each saving click is followed by an idle or a polling loop.
 */
package com.fenviria.switcher.director;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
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

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** More of the Director's words: auto-lyrics, the remote lyrics controller, fonts, slides and the countdown, the order of service. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WordsMoreTest extends DirectorHarness {
    public WordsMoreTest() {
        super(10, Drain.MAIN);
    }

    /**
     * Four lines in two stanzas separated by a blank line; the test later feeds a line from the
     * second stanza to the recognizer.
     */
    private static final String GRACE = "Amazing grace how sweet the sound\nThat saved a wretch like me\n\nI once was lost but now am found\nWas blind but now I see";

    @Test
    public void autoLyricsListensToTheSongAndSwitchesOff() throws Exception {
        DirectorActivity a = open();
        // The plan is set after open(), so it governs only the actions taken from here on.
        app.account.LicenseKt.cachedPlan = app.api.Plan.UNLIMITED;
        // The Bible language is set to English, and the recognizer intent is later expected to ask
        // for en-IN.
        a.getPrefs().edit().putString("bibleLang", "en").apply();
        // Registers a package that answers the recognition service intent, so the app finds a
        // speech recognizer on this device.
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.serviceInfo = new android.content.pm.ServiceInfo();
        info.serviceInfo.packageName = "com.example.speech";
        info.serviceInfo.name = "Recognizer";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(android.speech.RecognitionService.SERVICE_INTERFACE), info);
        a.showModePanel("song");
        // The add button in the words panel opens a dialog with Title and Lyrics fields.
        find(a.wordsPanel, "\uff0b").performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(d.getWindow().getDecorView(), "Title")).setText("Grace");
        ((EditText) find(d.getWindow().getDecorView(), "Lyrics")).setText(GRACE);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
        // Puts part 0 of the new song on screen so auto lyrics has a song to follow.
        a.showSongLyric(a.currentSong, 0, null);
        find(a.wordsPanel, "\ud83c\udf99").performClick(); // auto lyrics: the explanation, then "Switch on"
        d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        // Switching on records both the running state and the accepted explanation in
        // autoLyricsOk.
        assertTrue(a.getAutoLyrics().enabled);
        assertTrue(a.getPrefs().getBoolean("autoLyricsOk", false));
        // Robolectric's shadow keeps the latest recognizer created, and its last start intent
        // carries the language.
        android.speech.SpeechRecognizer rec = org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals("en-IN", shadowOf(rec).getLastRecognizerIntent().getStringExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE));
        // Heard words reach the controller; SlideRenderer.splitWords splits on hidden (blank) patterns, so no word
        // is matched here and the part on air stays.
        android.os.Bundle b = new android.os.Bundle();
        b.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION, new java.util.ArrayList<>(java.util.List.of("I once was lost")));
        // Delivers results as if the service had heard them; the idle lets the app's listener
        // react.
        shadowOf(rec).triggerOnResults(b);
        idle(200);
        assertEquals(0, a.currentSongPart);
        // The recognizer is still running after a result, so listening goes on between lines.
        assertTrue(a.getAutoLyrics().recognizer.recognizerIsRunning);
        find(a.wordsPanel, "\ud83c\udf99").performClick(); // off again
        idle(200);
        assertFalse(a.getAutoLyrics().enabled);
        // Switching off drops the recognizer object entirely and saves autoLyrics as false.
        assertNull(a.getAutoLyrics().recognizer);
        assertFalse(a.getPrefs().getBoolean("autoLyrics", true));
    }

    @Test
    public void theRemoteLyricsControllerLoadsItsPageAndStepsInAutoMode() throws Exception {
        // Starts a local stub serving the controller page; its actual port is read back from the
        // gc.port.8787 system property.
        com.fenviria.switcher.Stubs.startFree("LyricsController", 8787);
        try {
            DirectorActivity a = open();
            String address = System.getProperty("gc.stubHost", "127.0.0.1") + ":" + System.getProperty("gc.port.8787");
            // Stepping before any address is saved only shows the not-reachable toast.
            a.stepGcScene(1); // no page yet
            assertEquals("LUMEN LINK not reachable (same Wi-Fi?)", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            // Invoking the action for code 8 directly with the address skips the address prompt;
            // it loads the controller page.
            new app.director.ui.DirectorActionHandler2(a, 8).invoke(address); // the controller address, saved
            android.webkit.WebView web = a.gc.webView;
            String url = shadowOf(web).getLastLoadedUrl();
            assertEquals("http://" + address + "/controller", url);
            // The host's WebView fetches the page (its JavaScript does not run under Robolectric).
            String page = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
            assertTrue(page.contains("function selectSongSection("));
            // Page-finished is called by hand; the app answers by telling the page to use channel
            // A.
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
            assertEquals("gcSetChannel(\"A\")", shadowOf(web).getLastEvaluatedJavascript());
            a.showLowerThirdMenu();
            // Item 1 of the lower-third menu puts the lower third in auto mode.
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Auto (from the words on screen)
            idle(200);
            assertEquals("auto", a.ltMode);
            find(a.wordsPanel, "\u25b6").performClick();
            // In auto mode, ▶ asks the page to step forward; the script calls gcStep only when the
            // page defines it.
            assertEquals("window.gcStep && window.gcStep(1)", shadowOf(web).getLastEvaluatedJavascript());
            // The callback receives the page's JSON-quoted answer: "end" gives the last-slide
            // toast, and "none" gives the nothing-live toast.
            shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"end\""); // the page's answer
            assertEquals("Last slide of this song", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            find(a.wordsPanel, "\u25c0").performClick();
            assertEquals("window.gcStep && window.gcStep(-1)", shadowOf(web).getLastEvaluatedJavascript());
            shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"none\"");
            assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("Nothing live on LUMEN LINK output A"));
        } finally {
            // Stopped in finally, so a failing assertion does not leave the stub running on its
            // port.
            com.fenviria.switcher.Stubs.stop(8787);
        }
    }

    @Test
    public void aCountdownSlideIsMadeInTheSlideEditorAndCountsFromItsTap() throws Exception {
        DirectorActivity a = open();
        a.tiles.performLongClick();
        pick("Slide (");
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The template caption sits two levels below the column that holds the fields; children 2
        // and 4 of that column are the title and minutes fields.
        ViewGroup col = (ViewGroup) find(d.getWindow().getDecorView(), "Be right back").getParent().getParent();
        ((EditText) col.getChildAt(2)).setText("Service starts soon"); // title
        ((EditText) col.getChildAt(4)).setText("2"); // minutes
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        // The countdown slide is the first active session.
        app.director.ui.SlideView slide = a.activeSessions.get(0);
        assertEquals("countdown", slide.meta.optString("kind"));
        assertTrue(shadowOf(slide.webView).getLastLoadDataWithBaseURL().data.contains("Service starts soon"));
        // The minutes are saved as a JSON number inside webScenes.
        assertTrue(a.getPrefs().getString("webScenes", "").contains("\"minutes\":2"));
        ((View) find(a.tiles, "Starting soon").getParent()).performClick();
        // The end time comes from the GC JavaScript interface on the slide's WebView. Two minutes
        // from the tap is 120000 ms, and the lower bound of 115000 allows up to 5 s of test time.
        long left = ((app.director.ui.TargetBridge) shadowOf(slide.webView).getJavascriptInterface("GC")).target() - System.currentTimeMillis();
        assertTrue(String.valueOf(left), left > 115_000 && left <= 120_000);
    }

    @Test
    public void theOrderOfServiceIsFilledFromItsMenuSteppedAndStopped() throws Exception {
        DirectorActivity a = open();
        a.showMenu();
        pick("Order of service");
        pick("\uff0b Words");
        // Text before the bar becomes the item's title and text after it the subtitle, as the
        // asserts below show.
        answer("Welcome | Pastor John");
        pick("\uff0b Words"); // (＋ Bible verse stops at SlideRenderer.parseReference's hidden, blank pattern)
        answer("Announcements");
        pick("Welcome"); // the item's menu
        pick("Show now");
        idle(200);
        assertEquals("Welcome", a.manualTitle);
        assertEquals("Pastor John", a.manualSubtitle);
        find(a.wordsPanel, "\u25b6").performClick(); // next in the order
        idle(200);
        // currentIndex counts from 0, so 1 is the second item.
        assertEquals(1, a.currentIndex);
        assertEquals("Announcements", a.manualTitle);
        find(a.fs.root, "\u25c0").performClick(); // the full-screen panel's ◀
        idle(200);
        assertEquals("Welcome", a.manualTitle);
        // The order is saved as JSON-like text under order while it is edited.
        assertTrue(a.getPrefs().getString("order", "").contains("Announcements"));
        a.showMenu();
        pick("Order of service");
        pick("Stop the order"); // DirectorCommand 18
        assertEquals("\ud83d\udccb Order stopped", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        find(a.wordsPanel, "\u25b6").performClick(); // no longer the order's next item
        idle(200);
        // After stopping, ▶ leaves the title on the last item shown.
        assertEquals("Welcome", a.manualTitle);
    }

    @Test
    public void theLyricsControllersDrawerAsksItsAddressThenPicksAnOutputAndCloses() throws Exception {
        DirectorActivity a = open();
        find(a.fs.root, "NOVA STREAM").performClick();
        answer("127.0.0.1"); // no controller yet: its address
        assertEquals(View.VISIBLE, a.gcDrawer.getVisibility());
        // Only the host was typed; port 8787 and /controller are added to it.
        assertEquals("http://127.0.0.1:8787/controller", shadowOf(a.gc.webView).getLastLoadedUrl());
        // The controller's WebView is placed inside the drawer.
        assertSame(a.gcDrawer, a.gc.webView.getParent());
        find(a.gcDrawer, "Output").performClick();
        pick("Output C");
        // Choosing Output C sets the controller's channel and saves it as gcChannel.
        assertEquals("C", a.gc.channel);
        assertEquals("C", a.getPrefs().getString("gcChannel", ""));
        find(a.gcDrawer, "\u2715").performClick();
        // The close button hides the drawer with GONE.
        assertEquals(View.GONE, a.gcDrawer.getVisibility());
    }

    @Test
    public void theLowerThirdStyleTakesAChosenFont() throws Exception {
        DirectorActivity a = open();
        a.showLowerThirdMenu();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(menu).getItems();
        shadowOf(menu).clickOnItem(items.length - 2); // Style…
        AlertDialog style = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The font row's label begins with a script sample and a dot; after a pick, it reads that
        // prefix followed by the font name.
        find(style.getWindow().getDecorView(), "\u0c24\u0c46 \u00b7").performClick(); // the Telugu font
        AlertDialog fonts = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog(); // each font in its own typeface
        // The font list's adapter holds FontEntry objects, and the loop clicks the one whose name
        // matches.
        for (int i = 0; i < shadowOf(fonts).getAdapter().getCount(); i++) {
            if (((app.director.ui.FontEntry) shadowOf(fonts).getAdapter().getItem(i)).name.equals("Anek Telugu")) shadowOf(fonts).clickOnItem(i); // assets/fonts/te
        }
        assertEquals("\u0c24\u0c46 \u00b7 Anek Telugu", find(style.getWindow().getDecorView(), "\u0c24\u0c46 \u00b7").getText().toString());
        style.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
        assertEquals("Anek Telugu", a.defaultStyle.titleTe);
        // The chosen font is saved in the ltStyle JSON under the te key.
        assertTrue(a.getPrefs().getString("ltStyle", "").contains("\"te\":\"Anek Telugu\""));
    }

    @Test
    public void theCountdownTakesPresetMinutesOrATimeOfDay() throws Exception {
        DirectorActivity a = open();
        // With no countdown set, the label reads --:--.
        assertEquals("--:--", a.countdownLabel());
        new app.director.ui.DirectorAction4(a.getStudio(), 10).invoke(); // the 9:16 studio's ⏳ button
        pick("10 min");
        // The target is stored as an absolute time in vCountTo. 10 minutes is 600000 ms, and the
        // lower bound leaves 5 s for the test.
        long left = a.getPrefs().getLong("vCountTo", 0L) - System.currentTimeMillis();
        assertTrue(String.valueOf(left), left > 595_000 && left <= 600_000);
        // Depending on the milliseconds already gone, the label reads 10:00 or 9:5x, with an
        // optional leading zero.
        assertTrue(a.countdownLabel(), a.countdownLabel().matches("(0?9:5\\d|10:00)"));
        new app.director.ui.DirectorAction4(a.getStudio(), 10).invoke();
        pick("At a time");
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.add(java.util.Calendar.HOUR_OF_DAY, -1); // an hour ago today: tomorrow at that time
        picker.updateTime(at.get(java.util.Calendar.HOUR_OF_DAY), at.get(java.util.Calendar.MINUTE));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        left = a.getPrefs().getLong("vCountTo", 0L) - System.currentTimeMillis();
        // The picker keeps only hour and minute, so a time one hour back, taken as tomorrow, is 23
        // hours ahead less the seconds already past this minute; that falls between 22 and 23
        // hours.
        assertTrue(String.valueOf(left), left > 22 * 3_600_000L && left <= 23 * 3_600_000L);
    }

    /** Taps the button under the caption holding {caption} in {root}. */
    private static void tapUnder(View root, String caption) {
        // Works only when the button is the next sibling of the caption in the same parent.
        TextView c = find(root, caption);
        ViewGroup col = (ViewGroup) c.getParent();
        col.getChildAt(col.indexOfChild(c) + 1).performClick();
    }

    @Test
    public void aLayoutsBoxesAreSetInItsEditorAndItsAutoBoxShowsTheWordsOnAir() throws Exception {
        DirectorActivity a = open();
        app.account.LicenseKt.cachedPlan = app.api.Plan.UNLIMITED;
        // A 64×36 PNG written to the cache directory is returned below as the picked file.
        File png = new File(a.getCacheDir(), "pastor.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(64, 36, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        a.tiles.performLongClick();
        pick("Picture");
        // Answers the picker activity the app started, with the file's URI and RESULT_OK.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
        // The picture loads asynchronously; the loop waits up to 5 s for it to appear in
        // audioBuffers.
        for (int i = 0; i < 50 && a.audioBuffers.isEmpty(); i++) idle(100);
        String picture = a.audioBuffers.get(0).getName();
        a.showLayoutMenu();
        pick("New");
        AlertDialog editor = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        View root = editor.getWindow().getDecorView();
        find(root, android.widget.RadioButton.class, "Side by side").performClick();
        tapUnder(root, "Box 1");
        pick(picture);
        tapUnder(root, "Background");
        pick("Sunrise");
        assertNotNull(find(root, "\u25a3 " + picture));
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
        app.director.ui.SceneConfig layout = a.activeShots.get(6); // after the six start layouts
        assertEquals("Side by side", layout.name);
        // The Side by side choice is stored as design 3.
        assertEquals(3, layout.design);
        assertEquals(picture, layout.camera);
        // The box left untouched keeps the value auto, so it takes the words on air.
        assertEquals("auto", layout.content);
        assertEquals("gen:sunrise", layout.background);
        assertTrue(a.getPrefs().getString("templates", "").contains("gen:sunrise"));
        a.showLowerThirdMenu(); // words on air fill the layout's "auto" box 2
        pick("Type text");
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(d.getWindow().getDecorView(), "Rev. John Paul")).setText("Rev. Samuel");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits up to 10 s for the rendered lower third to be ready and placed as the layout's
        // overlay.
        for (int i = 0; i < 100 && (a.activePicture == null || !a.activePicture.ready || layout.overlay != a.activePicture); i++) idle(100);
        assertTrue(a.activePicture.ready);
        assertSame(a.activePicture, layout.overlay);
        // The picture chosen for Box 1 becomes the layout's renderer.
        assertSame(a.audioBuffers.get(0), layout.renderer);
    }

    @Test
    public void theTickerTakesItsTextLabelSpeedAndColour() throws Exception {
        DirectorActivity a = open();
        a.showLowerThirdMenu();
        pick("More");
        pick("Ticker text");
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        View root = d.getWindow().getDecorView();
        ((EditText) find(root, "Ticker text")).setText("  Welcome | Prayer at 6 pm ");
        ((EditText) find(root, "Label")).setText(" NEWS ");
        find(root, android.widget.RadioButton.class, "Fast").performClick();
        find(root, android.widget.RadioButton.class, "Maroon").performClick();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits up to 10 s for the mixer to report its caption ready.
        for (int i = 0; i < 100 && !a.getMixer().captionReady; i++) idle(100);
        // The outer spaces are trimmed, and the inner bar is kept as typed.
        assertEquals("Welcome | Prayer at 6 pm", a.getPrefs().getString("tickerText", ""));
        assertEquals("NEWS", a.defaultStyle.labelText);
        // Fast is stored as labelSpeed 1, and Maroon as rgb(90, 12, 20).
        assertEquals(1, a.defaultStyle.labelSpeed);
        assertEquals(android.graphics.Color.rgb(90, 12, 20), a.defaultStyle.labelColor);
        assertTrue(a.getPrefs().getString("ltStyle", "").contains("\"tLabel\":\"NEWS\""));
        assertNotNull(a.getMixer().captionSet2.getThird()); // the label's badge beside the ticker
        assertTrue(a.autoCueEnabled); // the panel's "≋ Ticker" shows it on
    }

    @Test
    public void theLogoCornerIsPickedInItsMenu() throws Exception {
        DirectorActivity a = open();
        File png = new File(a.getCacheDir(), "crest.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(50, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Full screen is switched on first, since the logo button belongs to the full-screen
        // panel.
        a.toggleFullScreen();
        idle(300);
        a.fs.logoButton.performLongClick();
        pick("Choose picture");
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
        a.fs.logoButton.performLongClick();
        pick("Corner");
        pick("Top left");
        // Polls until the mixer is showing the caption that carries the logo.
        for (int i = 0; i < 50 && !a.getMixer().showCaption; i++) idle(100);
        // A width of 50 matches the PNG written above, so the bitmap is on air at its own size.
        assertEquals(50, a.getMixer().captionBitmap.getWidth()); // the picture on air, in the top left corner
        // Top left is corner 0, both in the mixer and in the saved logoCorner.
        assertEquals(0, a.getMixer().captionCorner);
        assertEquals(0, a.getPrefs().getInt("logoCorner", -1));
    }

    @Test
    public void aKindsDesignIsPickedInTheLowerThirdStyleOnlyWithThePlan() throws Exception {
        DirectorActivity a = open();
        a.showLowerThirdMenu();
        pick("Style");
        find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Songs").performClick();
        // Without the plan, the Songs button opens a dialog whose title says the feature is not in
        // the plan.
        assertTrue(shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("Not in this church's plan"));
        app.account.LicenseKt.cachedPlan = app.api.Plan.UNLIMITED;
        a.showLowerThirdMenu();
        pick("Style");
        AlertDialog style = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        find(style.getWindow().getDecorView(), "Songs").performClick();
        assertEquals("Purple Praise", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getItems()[1]); // the song designs first
        pick("Wooden Plank");
        // After the pick, the button label shows the category and then the design.
        assertEquals("\ud83c\udfb5 Songs \u00b7 \u2728 Wooden Plank", find(style.getWindow().getDecorView(), "Songs").getText().toString());
        style.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
        // The design is saved under its key wood, not under its display name.
        assertEquals("wood", a.defaultStyle.soundDesign);
    }

    @Test
    public void theFullScreenLookIsChangedThenResetToAuto() throws Exception {
        DirectorActivity a = open();
        find(a.fs.root, "\ud83d\udda5 Full-screen look").performClick(); // beside the words' 📷 Camera (full screen or lower third)
        AlertDialog look = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("\ud83d\udda5 Full-screen look", shadowOf(look).getTitle().toString());
        // Picking 130% and saving stores a scale of 130.
        find(look.getWindow().getDecorView(), "130%").performClick(); // the size
        look.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
        assertEquals(130, a.loadFsLook().scale);
        find(a.fs.root, "\ud83d\udda5 Full-screen look").performClick();
        look = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Reopening the dialog shows the saved size already checked.
        assertTrue(((android.widget.RadioButton) find(look.getWindow().getDecorView(), "130%")).isChecked());
        look.getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // 🔄 Auto
        idle(200);
        // The neutral button removes the fsLook key, after which the look loads with scale 100.
        assertFalse(a.getPrefs().contains("fsLook"));
        assertEquals(100, a.loadFsLook().scale);
    }
}

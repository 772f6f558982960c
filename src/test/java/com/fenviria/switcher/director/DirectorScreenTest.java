/*
 * Robolectric tests drive the Director activity with a paused main looper, working its views
 * through clicks, long presses, raw touch events, menu picks and shadowed activity results. Each
 * test then checks the mixer's preview, program and transition fields and the saved preferences.
 * Helpers build the inputs: addPicture writes a PNG and returns it through the document picker,
 * addLayout and saveLayout fill the layout editor, tapBadge and the T-bar test send MotionEvents,
 * and speedResult polls for a new dialog. Tests that reach plan-gated features set
 * LicenseKt.cachedPlan to UNLIMITED first, while the starter-plan tests keep the plan that open()
 * leaves. Tests that restart destroy the harness's controller before calling open() again, so the
 * new activity reads the preferences the old one wrote.
 */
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
public class DirectorScreenTest extends DirectorHarness {

    /** Adds a picture through the source menu and the document picker; returns its tile's title. */
    private TextView addPicture(DirectorActivity a, String name) throws Exception {
        // The PNG goes in the activity's cache dir so that Uri.fromFile gives a file the app can
        // read back; the name only sets the file name, because the returned title is looked up by
        // the text "Picture".
        File png = new File(a.getCacheDir(), name + ".png");
        // A small 64x36 (16:9) bitmap filled with one colour is enough to give the picture real
        // pixels.
        Bitmap bmp = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff2040a0);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Long-clicking the tile row opens the source menu; choosing "Picture" must then start a
        // document request, which the next lines check and answer.
        a.tiles.performLongClick();
        pick("Picture");
        // Robolectric records the started-for-result intent instead of launching a picker, so the
        // test checks that it is ACTION_OPEN_DOCUMENT and answers it itself.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.intent.getAction());
        // RESULT_OK with the file URI as data plays the user choosing the PNG in the picker.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The picture loads asynchronously, so this polls up to 50 rounds of 100 ms of looper time
        // (about 5 s) until it lands in audioBuffers; if it never does, the callers' size
        // assertions fail.
        for (int i = 0; i < 50 && a.audioBuffers.size() == 0; i++) idle(100);
        // Searches the whole decor view, so the result may be null;
        // pictureGoesToPreviewThenProgram asserts that it is not.
        return find(a.getWindow().getDecorView(), "Picture");
    }

    @Test
    public void opensAndIdlesWithoutCrash() throws Exception {
        // Running the looper for 3 s after opening checks that the screen survives idling and
        // still shows its CUT and AUTO buttons.
        DirectorActivity a = open();
        idle(3000);
        View root = a.getWindow().getDecorView();
        assertNotNull(find(root, "CUT"));
        assertNotNull(find(root, "AUTO"));
        assertEquals(View.GONE, a.tiles.findViewWithTag("hint").getVisibility()); // the six start layouts fill the row
    }

    @Test
    public void pictureGoesToPreviewThenProgram() throws Exception {
        // A click on a picture's tile puts it on preview; CUT then moves it to program and leaves
        // preview empty.
        DirectorActivity a = open();
        TextView title = addPicture(a, "slide");
        assertEquals(1, a.audioBuffers.size());
        assertNotNull(title);
        // The helper returns the tile's title TextView, so its parent is the clickable tile.
        View tile = (View) title.getParent();
        ControlPanel2 mixer = a.getMixer();
        tile.performClick();
        idle(200);
        assertSame(a.audioBuffers.get(0), mixer.previewLayer);
        find(a.getWindow().getDecorView(), "CUT").performClick();
        idle(200);
        assertSame(a.audioBuffers.get(0), mixer.currentLayer);
        assertNull(mixer.previewLayer);
        // The full-screen program view's texture, given by the host when it shows, is drawn into as the program; it is let go when the view goes.
        android.view.TextureView program = (android.view.TextureView) a.fs.previewFrame.getChildAt(0);
        // Texture name 0 is enough under Robolectric; calling the listener by hand plays the
        // host's part, because no real surface is ever created in tests.
        android.graphics.SurfaceTexture st = new android.graphics.SurfaceTexture(0);
        program.getSurfaceTextureListener().onSurfaceTextureAvailable(st, 640, 360);
        idle(100);
        // Once the texture is available, the mixer holds an EglWindowSurface under the key
        // "fs_program", and the test pins its type field to 1.
        assertEquals(1, ((app.director.ui.EglWindowSurface) mixer.surfaces.get("fs_program")).type);
        program.getSurfaceTextureListener().onSurfaceTextureDestroyed(st);
        idle(100);
        // After onSurfaceTextureDestroyed the "fs_program" entry must be gone from the mixer's
        // surfaces.
        assertNull(mixer.surfaces.get("fs_program"));
    }

    @Test
    public void autoFadesPreviewIntoProgramOverTheFadeLength() throws Exception {
        // AUTO starts a fade whose length comes from the fade-length button rather than from a
        // fixed value.
        DirectorActivity a = open();
        View tile = (View) addPicture(a, "slide").getParent();
        ControlPanel2 mixer = a.getMixer();
        View root = a.getWindow().getDecorView();
        find(root, "0.5 s").performClick(); // fade length 500 -> 1000 ms
        // The new length is saved under "fadeMs", and the button's label changes to "1.0 s".
        assertEquals(1000, a.getPrefs().getInt("fadeMs", 0));
        assertNotNull(find(root, "1.0 s"));
        tile.performClick();
        idle(200);
        find(root, "AUTO").performClick();
        idle(300);
        assertTrue(mixer.transitioning);
        assertEquals(app.director.ui.TransitionType.FADE, mixer.activeTransitionType);
        // 1000 ms x 1,000,000 = 1,000,000,000 ns, because the mixer keeps the duration in
        // nanoseconds.
        assertEquals(1000_000_000L, mixer.durationNanos);
        // During the fade the picture is the incoming layer; it only becomes currentLayer when the
        // fade ends.
        assertSame(a.audioBuffers.get(0), mixer.incomingLayer);
        // The mixer times the fade by the real clock (System.nanoTime), so real time has to pass.
        for (int i = 0; i < 40 && mixer.transitioning; i++) {
            // Each round sleeps 100 ms of wall time and then idles the looper 100 ms, so the
            // mixer's callbacks see the clock move; 40 rounds allow about 4 s for a 1 s fade.
            Thread.sleep(100);
            idle(100);
        }
        assertFalse(mixer.transitioning);
        assertSame(a.audioBuffers.get(0), mixer.currentLayer);
    }

    @Test
    public void otherTransitionTypesNeedTheProfessionalPlan() throws Exception {
        // On the plan the harness starts with, picking Wipe is refused: the type stays FADE,
        // nothing is saved under "transition", and the button still reads "Fade".
        DirectorActivity a = open();
        find(a.getWindow().getDecorView(), "Fade").performClick();
        pick("Wipe");
        idle(100);
        assertEquals(app.director.ui.TransitionType.FADE, a.getMixer().transitionType);
        assertNull(a.getPrefs().getString("transition", null));
        assertNotNull(find(a.getWindow().getDecorView(), "Fade"));
        app.account.LicenseKt.cachedPlan = app.api.Plan.UNLIMITED; // a church whose licence grants transitions
        find(a.getWindow().getDecorView(), "Fade").performClick();
        pick("Wipe");
        // With UNLIMITED the same pick takes effect at once and stores the enum constant's name,
        // "WIPE", in the preferences.
        assertEquals(app.director.ui.TransitionType.WIPE, a.getMixer().transitionType);
        assertEquals("WIPE", a.getPrefs().getString("transition", null));
        assertNotNull(find(a.getWindow().getDecorView(), "Wipe"));
    }

    @Test
    public void fullScreenOverlayOpensWithItsPanelsAndGroupsAndCloses() throws Exception {
        // The full-screen toggle is found by its symbol text; it opens the overlay, and a second
        // press closes it.
        DirectorActivity a = open();
        app.director.ui.LiveControlPanel fs = a.fs;
        assertEquals(View.GONE, fs.root.getVisibility());
        find(a.getWindow().getDecorView(), "\u26f6").performClick();
        idle(300);
        assertTrue(fs.open);
        assertEquals(View.VISIBLE, fs.root.getVisibility());
        // INVISIBLE, not GONE, hides the controls row while keeping its space in the layout.
        assertEquals(View.INVISIBLE, a.controlsRow.getVisibility());
        // The two arrows open one side panel at a time: opening the right panel closes the left.
        fs.prevArrow.performClick();
        assertTrue(fs.leftOpen);
        fs.nextArrow.performClick();
        assertTrue(fs.rightOpen);
        assertFalse(fs.leftOpen);
        // The group row at index 2 is the one tapped here. Tapping its title's parent opens it and
        // saves 2 under "fsGroup"; tapping again closes it, with -1 meaning no group is open.
        app.director.ui.TitleViewHolder sound = (app.director.ui.TitleViewHolder) fs.groupRows.get(2);
        ((View) sound.titleView.getParent()).performClick();
        assertEquals(2, fs.openGroup);
        assertEquals(View.VISIBLE, sound.container.getVisibility());
        assertEquals(2, a.getPrefs().getInt("fsGroup", 0));
        ((View) sound.titleView.getParent()).performClick();
        assertEquals(-1, fs.openGroup);
        find(a.getWindow().getDecorView(), "\u26f6").performClick();
        idle(500);
        assertFalse(fs.open);
        assertEquals(View.VISIBLE, a.controlsRow.getVisibility());
    }

    @Test
    public void studioSheetIsLockedOnTheStarterPlan() throws Exception {
        // Without the plan, a tap on the preview badge in full screen shows the locked dialog
        // instead of opening the studio.
        DirectorActivity a = open();
        a.toggleFullScreen();
        idle(300);
        tapBadge(a);
        assertFalse(a.getStudio().open);
        AlertDialog locked = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(locked).getTitle().toString().contains("Not in this church's plan"));
    }

    @Test
    public void studioSheetOpensFromTheBadgeAndCloses() throws Exception {
        DirectorActivity a = open();
        // With UNLIMITED, the same badge tap opens the 9:16 studio.
        app.account.LicenseKt.cachedPlan = app.api.Plan.UNLIMITED; // a church whose licence grants 9:16
        a.toggleFullScreen();
        idle(300);
        tapBadge(a);
        idle(500);
        app.director.ui.StudioOverlay studio = a.getStudio();
        assertTrue(studio.open);
        assertEquals(View.VISIBLE, studio.root.getVisibility());
        ((View) addPicture(a, "slide").getParent()).performClick(); // on Preview
        idle(200);
        ((ViewGroup) find(studio.root, "CUT").getParent()).getChildAt(1).performClick(); // the studio's AUTO fades it in, as the main AUTO
        idle(300);
        assertTrue(a.getMixer().transitioning);
        // close() leaves the studio root GONE once the looper has run 500 ms.
        studio.close();
        idle(500);
        assertFalse(studio.open);
        assertEquals(View.GONE, studio.root.getVisibility());
    }

    @Test
    public void twoStudioLayoutsArePickedFromTheDesignCardAndExplainedOnALongPress() throws Exception {
        DirectorActivity a = open();
        app.account.LicenseKt.cachedPlan = app.api.Plan.UNLIMITED;
        app.director.ui.StudioOverlay studio = a.getStudio();
        // The studio is opened directly here rather than through the badge.
        studio.open();
        // Each row holds a button text, the layoutMode the mixer must take, and the start of the
        // toast that a long press shows.
        for (String[] p : new String[][]{{"Close-up", "full", "The camera fills the 9:16"}, {"Countdown", "count", "The countdown to the start"}}) {
            View button = find(studio.designScroll, p[0]);
            button.performClick();
            assertEquals(p[1], a.getMixer().layoutMode);
            assertEquals(p[0], studio.layoutLabel.getText().toString());
            button.performLongClick();
            assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith(p[2]));
        }
    }

    /**
     * Raw DOWN and UP events 50 ms apart at (5, 5) make a full tap on the badge, so the badge's
     * touch handling sees the gesture and not only a click.
     */
    private static void tapBadge(DirectorActivity a) {
        View badge = a.fs.previewLabel;
        long t = android.os.SystemClock.uptimeMillis();
        badge.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        badge.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void pictureLongPressMenuRenamesAndDeletes() throws Exception {
        // The picture tile's long-press menu gives Put on Preview, Rename and Delete; each step is
        // checked on the mixer, the tile and the "pictures" preference.
        DirectorActivity a = open();
        View tile = (View) addPicture(a, "slide").getParent();
        tile.performLongClick();
        pick("Put on Preview");
        idle(200);
        assertSame(a.audioBuffers.get(0), a.getMixer().previewLayer);
        tile.performLongClick();
        pick("Rename");
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) find(ask.getWindow().getDecorView(), "Picture")).setText("Welcome");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertNotNull(find(tile, "Welcome"));
        // The "pictures" preference holds the list of pictures as JSON; after the delete it is the
        // empty array "[]".
        assertTrue(a.getPrefs().getString("pictures", "").contains("Welcome"));
        tile.performLongClick();
        pick("Delete");
        idle(200);
        assertEquals(0, a.audioBuffers.size());
        // Deleting detaches the tile from the row and clears preview, since the picture was on
        // preview.
        assertNull(tile.getParent());
        assertNull(a.getMixer().previewLayer);
        assertEquals("[]", a.getPrefs().getString("pictures", ""));
    }

    @Test
    public void webLinkIsNamedABadOneRefusedAndRemoved() throws Exception {
        DirectorActivity a = open();
        a.tiles.performLongClick();
        pick("Web link");
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        View form = ask.getWindow().getDecorView();
        android.widget.EditText link = find(form, android.widget.EditText.class, "https://");
        // An ftp link fails the check: the field gets an error and the dialog stays open, so the
        // positive button does not dismiss it here.
        link.setText("ftp://127.0.0.1/slide");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Type a link starting with http://", link.getError().toString());
        assertTrue(ask.isShowing());
        find(form, "GLOW CAST output").performClick();
        find(form, "Next output").performClick(); // A -> B
        find(form, android.widget.EditText.class, "Name").setText("Hymns");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        assertFalse(ask.isShowing());
        // A web link is kept in activeSessions and saved by name under "webScenes".
        assertEquals(1, a.activeSessions.size());
        TextView title = find(a.tiles, "Hymns");
        assertNotNull(title);
        assertEquals("http://127.0.0.1:8787/output/B", a.activeSessions.get(0).url);
        assertTrue(a.getPrefs().getString("webScenes", "").contains("Hymns"));
        ((View) title.getParent()).performClick();
        idle(200);
        assertSame(a.activeSessions.get(0), a.getMixer().previewLayer);
        ((View) title.getParent()).performLongClick();
        pick("Delete");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        assertEquals(0, a.activeSessions.size());
        assertNull(find(a.tiles, "Hymns"));
        assertNull(a.getMixer().previewLayer);
    }

    /**
     * Builds one H.264 profile-level entry (High profile, level 4.1) for the decoder's
     * capabilities below.
     */
    private static android.media.MediaCodecInfo.CodecProfileLevel avcHigh41() {
        android.media.MediaCodecInfo.CodecProfileLevel level = new android.media.MediaCodecInfo.CodecProfileLevel();
        level.profile = android.media.MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = android.media.MediaCodecInfo.CodecProfileLevel.AVCLevel41;
        return level;
    }

    @Test
    public void videoFileIsProbedAndGetsItsTile() throws Exception {
        // The host's media stack: a decoder for H.264 (listed before the app first reads the codec list) ...
        android.media.MediaFormat caps = android.media.MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        org.robolectric.shadows.ShadowMediaCodecList.addCodec(org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder().setName("c2.host.avc.decoder")
                .setCapabilities(org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(caps)
                        .setProfileLevels(new android.media.MediaCodecInfo.CodecProfileLevel[]{avcHigh41()}).setColorFormats(new int[]{0x7f420888}).build()).build());
        // The codec is registered before open() so that the list the app reads already contains
        // it.
        DirectorActivity a = open();
        File mp4 = new File(a.getCacheDir(), "sermon.mp4");
        // An empty file is enough: ShadowMediaExtractor serves the track that is registered for
        // this URI's data source, not the file's bytes.
        new FileOutputStream(mp4).close();
        Uri uri = Uri.fromFile(mp4);
        // ... and one 1280x720 H.264 track of 90 s in the file.
        android.media.MediaFormat track = android.media.MediaFormat.createVideoFormat("video/avc", 1280, 720);
        track.setLong(android.media.MediaFormat.KEY_DURATION, 90_000_000L);
        // The track and 16 bytes of sample data are keyed on the same data source the app will
        // open, built from this URI.
        org.robolectric.shadows.ShadowMediaExtractor.addTrack(org.robolectric.shadows.util.DataSource.toDataSource(a, uri, null), track, new byte[16]);
        // Without UNLIMITED, the video entry in the source menu would be refused.
        app.account.LicenseKt.cachedPlan = app.api.Plan.UNLIMITED; // videos need the graphics plan
        a.tiles.performLongClick();
        pick("Videos from the phone");
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Probing is asynchronous, so this polls up to about 5 s of looper time for the feed to
        // appear in assignedCams.
        for (int i = 0; i < 50 && a.assignedCams.isEmpty(); i++) idle(100);
        assertEquals(1, a.assignedCams.size());
        app.director.ui.VideoFeed feed = a.assignedCams.get(0);
        // The title is the file name without ".mp4"; seedTime keeps the track's 90,000,000 µs,
        // which is 90 s.
        assertEquals("sermon", feed.title);
        assertEquals(90_000_000L, feed.seedTime);
        TextView title = find(a.imgRow, "sermon");
        assertNotNull(title);
        assertTrue(a.getPrefs().getString("videos", "").contains("sermon.mp4"));
        // CameraTileTest.frame supplies the first decoded frame for the tile.
        CameraTileTest.frame(a, feed); // the first frame, decoded for the tile
        ((View) title.getParent()).performClick(); // a video's tile goes straight to program and plays
        idle(200);
        assertSame(feed, a.getMixer().currentLayer);
        // It plays to its end (its frames flagged for the mixer, not taken for its stop).
        java.util.function.BooleanSupplier ended = () -> org.robolectric.shadows.ShadowLog.getLogsForTag("FenviRia").stream().anyMatch(l -> l.msg.equals("CI: video ended 'sermon'"));
        // Waits up to 50 rounds of 100 ms for the exact end message under the "FenviRia" log tag.
        for (int i = 0; i < 50 && !ended.getAsBoolean(); i++) idle(100);
        assertTrue(ended.getAsBoolean());
    }

    @Test
    public void tabletCameraIsAddedFromTheSourceMenu() throws Exception {
        DirectorActivity a = open();
        // The CAMERA permission is granted and camera "0" is registered as back-facing, so the
        // tablet has one camera to offer.
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        android.hardware.camera2.CameraCharacteristics back = org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(android.hardware.camera2.CameraCharacteristics.LENS_FACING, android.hardware.camera2.CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(a.getSystemService(android.hardware.camera2.CameraManager.class)).addCamera("0", back);
        a.tiles.performLongClick();
        pick("This tablet's camera");
        // No USB card plugged in: the explanation offers the tablet's own cameras.
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // The menu entry is built from the lens facing and the camera id.
        pick("Tablet back camera (0)");
        idle(500);
        assertEquals(1, a.activeTasks.size());
        // A new tablet camera goes straight to preview.
        assertSame(a.activeTasks.get(0), a.getMixer().previewLayer);
        // "localCams" holds the camera ids. The "?" default tells a missing key apart from the
        // empty string that remains after removal.
        assertEquals("0", a.getPrefs().getString("localCams", ""));
        TextView title = find(a.localRow, "Tablet back camera");
        assertNotNull(title);
        ((View) title.getParent()).performLongClick();
        pick("Remove");
        idle(300);
        assertEquals(0, a.activeTasks.size());
        assertNull(find(a.localRow, "Tablet back camera"));
        assertEquals("", a.getPrefs().getString("localCams", "?"));
    }

    @Test
    public void tBarHoldsTheTransitionAndFinishesItAtTheEnd() throws Exception {
        // The T-bar drives the transition by hand: dragging sets transitionOverride, and reaching
        // the end finishes the transition.
        DirectorActivity a = open();
        View tile = (View) addPicture(a, "slide").getParent();
        tile.performClick();
        idle(200);
        ControlPanel2 mixer = a.getMixer();
        app.director.ui.FaderView tBar = findFader(a.getWindow().getDecorView());
        tBar.layout(0, 0, 100, 428); // 14 dp insets at density 1: travel from y 414 (0) to y 14 (1)
        long t = android.os.SystemClock.uptimeMillis();
        // With a 400 px travel from y 414 to y 14, DOWN at y 400 is (414 - 400) / 400 = 0.035 and
        // MOVE to y 214 is (414 - 214) / 400 = 0.5, which the override is checked against.
        tBar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, 400, 0));
        tBar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 50, 214, 0));
        idle(100);
        assertTrue(mixer.transitioning);
        assertEquals(0.5f, mixer.transitionOverride, 0.01f);
        assertSame(a.audioBuffers.get(0), mixer.incomingLayer);
        tBar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 50, 0, 0)); // past the top: 1
        idle(100);
        assertFalse(mixer.transitioning);
        assertSame(a.audioBuffers.get(0), mixer.currentLayer);
        assertFalse(tBar.topDown); // the next pull runs the other way
    }

    /**
     * Depth-first search that returns the first FaderView in child order, or null when there is
     * none.
     */
    private static app.director.ui.FaderView findFader(View v) {
        if (v instanceof app.director.ui.FaderView) return (app.director.ui.FaderView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                app.director.ui.FaderView f = findFader(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void layoutWithoutANameTakesItsDesignsNameAndGoesToPreview() throws Exception {
        DirectorActivity a = open();
        app.account.LicenseKt.cachedPlan = app.api.Plan.UNLIMITED; // a church whose licence grants sermon layouts
        a.tiles.performLongClick();
        // Saving a layout with only a design ticked gives it the design's name and puts it on
        // preview through its tile.
        pick("Sermon layout");
        saveLayout("Pastor big");
        idle(200);
        assertEquals(7, a.activeShots.size()); // after the six start layouts
        app.director.ui.SceneConfig layout = a.activeShots.get(6);
        assertEquals("Pastor big", layout.name);
        // "Pastor big" is design 2, matching the start layouts, where index i holds design i + 1.
        assertEquals(2, layout.design);
        // "templates" stores every layout as a JSON array, so its length counts the six start
        // layouts plus the new one.
        assertEquals(7, new org.json.JSONArray(a.getPrefs().getString("templates", "")).length());
        // lastTile is needed because a start layout already bears the name "Pastor big".
        View tile = lastTile(a, "Pastor big");
        tile.performClick();
        idle(200);
        assertSame(layout, a.getMixer().previewLayer);
        tile.performLongClick();
        pick("Delete");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
        assertFalse(a.activeShots.contains(layout));
        assertNull(tile.getParent());
        assertEquals(6, new org.json.JSONArray(a.getPrefs().getString("templates", "")).length());
    }

    /** Adds a layout of the given design through the source menu (the plan must grant sermon layouts). */
    private app.director.ui.SceneConfig addLayout(DirectorActivity a, String design) throws Exception {
        // The plan must already grant sermon layouts; the new layout is taken to be the last entry
        // of activeShots.
        a.tiles.performLongClick();
        pick("Sermon layout");
        saveLayout(design);
        idle(200);
        return a.activeShots.get(a.activeShots.size() - 1);
    }

    /** The tile of the newest layout named {name}: the six start layouts come first and bear the designs' names. */
    private static View lastTile(DirectorActivity a, String name) {
        // Walks the row from its last child backwards, so the newest layout wins over the start
        // layout with the same name.
        for (int i = a.tiles.getChildCount() - 1; ; i--) if (find(a.tiles.getChildAt(i), name) != null) return a.tiles.getChildAt(i);
    }

    /** Ticks the design in the open layout editor and saves the layout. */
    private static void saveLayout(String design) {
        // The editor is the latest dialog, and the design is ticked through the RadioButton that
        // carries its name.
        AlertDialog editor = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        find(editor.getWindow().getDecorView(), android.widget.RadioButton.class, design).performClick();
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void sermonLayoutsAreLockedOnTheStarterPlan() throws Exception {
        DirectorActivity a = open();
        a.tiles.performLongClick();
        pick("Sermon layout");
        // The locked dialog appears instead of the editor, and no layout is added.
        AlertDialog locked = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(locked).getTitle().toString().contains("Not in this church's plan"));
        assertEquals(6, a.activeShots.size()); // only the start layouts
    }

    @Test
    public void layoutIsEditedFromItsMenu() throws Exception {
        DirectorActivity a = open();
        app.account.LicenseKt.cachedPlan = app.api.Plan.UNLIMITED;
        app.director.ui.SceneConfig layout = addLayout(a, "Pastor big");
        View tile = lastTile(a, "Pastor big");
        tile.performLongClick();
        // "All settings" reopens the editor with the current name filled in; the name and the
        // design are changed in one save.
        pick("All settings");
        AlertDialog editor = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) find(editor.getWindow().getDecorView(), "Pastor big")).setText("Sunday sermon");
        saveLayout("Side by side");
        idle(200);
        assertEquals("Sunday sermon", layout.name);
        // "Side by side" is design 3, and the saved JSON shows it as "design":3.
        assertEquals(3, layout.design);
        assertNotNull(find(tile, "Sunday sermon"));
        assertTrue(a.getPrefs().getString("templates", "").contains("\"design\":3"));
        tile.performLongClick();
        pick("Background");
        // The background submenu's "Sunrise" stores the key "gen:sunrise" on the layout and in
        // "templates".
        pick("Sunrise");
        assertEquals("gen:sunrise", layout.background);
        assertTrue(a.getPrefs().getString("templates", "").contains("gen:sunrise"));
    }

    @Test
    public void layoutTakesMyPictureInItsEditor() throws Exception {
        DirectorActivity a = open();
        app.account.LicenseKt.cachedPlan = app.api.Plan.UNLIMITED;
        File png = new File(a.getCacheDir(), "church.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 800x600 source checks that the saved background is rescaled.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        a.tiles.performLongClick();
        pick("Sermon layout");
        AlertDialog editor = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        find(editor.getWindow().getDecorView(), "\ud83c\udfa8").performClick(); // the background button
        pick("My picture");
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Waits up to about 5 s for the editor's background label to show My picture, meaning the
        // image has been stored.
        for (int i = 0; i < 50 && find(editor.getWindow().getDecorView(), "\ud83d\uddbc My picture") == null; i++) idle(100);
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        // The key is "img:" plus a path to a bg_*.jpg file, so substring(4) strips the
        // four-character prefix to reach the file.
        String key = a.activeShots.get(6).background;
        assertTrue(key, key.startsWith("img:") && key.contains("/bg_") && key.endsWith(".jpg"));
        Bitmap bg = android.graphics.BitmapFactory.decodeFile(key.substring(4));
        // The 800x600 picture comes out as a 1280x720 JPEG.
        assertEquals(1280, bg.getWidth());
        assertEquals(720, bg.getHeight());
        // The mixer loads the background as a texture under the same key.
        assertTrue(a.getMixer().textureIds.containsKey(key));
    }

    @Test
    public void layoutBoxTakesASourceAndTheLayoutGoesLive() throws Exception {
        DirectorActivity a = open();
        app.account.LicenseKt.cachedPlan = app.api.Plan.UNLIMITED;
        addPicture(a, "verse");
        // The picture added first is the one offered in Box 2's source list, by its name.
        app.director.ui.SurfaceSource2 picture = a.audioBuffers.get(0);
        app.director.ui.SceneConfig layout = addLayout(a, "Pastor big");
        View tile = lastTile(a, "Pastor big");
        tile.performLongClick();
        pick("Box 2");
        pick(picture.getName());
        idle(200);
        // The box keeps the source's name in content and the source itself in overlay.
        assertEquals(picture.getName(), layout.content);
        assertSame(picture, layout.overlay);
        assertNull(layout.renderer); // box 1 has no source yet
        assertTrue(a.getPrefs().getString("templates", "").contains(picture.getName()));
        tile.performLongClick();
        // "Go LIVE now" puts the layout straight on program, skipping preview.
        pick("Go LIVE now");
        idle(200);
        assertSame(layout, a.getMixer().currentLayer);
    }

    @Test
    public void layoutIsPickedAmongSeveralFromTheFullScreenPanel() throws Exception {
        DirectorActivity a = open();
        app.account.LicenseKt.cachedPlan = app.api.Plan.UNLIMITED;
        // Index 2 among the start layouts holds design 3, "Side by side", the entry picked below.
        app.director.ui.SceneConfig side = a.activeShots.get(2); // among the six start layouts
        a.toggleFullScreen();
        idle(300);
        a.fs.layoutButton.performClick();
        pick("Side by side");
        idle(200);
        // A pick from the full-screen panel sets both the mixer's program and the activity's
        // activeScene.
        assertSame(side, a.getMixer().currentLayer);
        assertSame(side, a.activeScene);
    }

    @Test
    public void aFreshDirectorHasTheSixStartLayoutsAndResetBringsBackOnlyThem() throws Exception {
        DirectorActivity a = open();
        app.account.LicenseKt.cachedPlan = app.api.Plan.UNLIMITED;
        assertStartLayouts(a);
        // The IP camera's tile, "Stage No PTZ", gives the way into the layout menu: Use as second
        // picture, then Sermon layouts.
        PtzTest.addIpCamera(a, "rtsp://127.0.0.1:1/live", "No PTZ", 1);
        idle(300);
        ((View) find(a.tiles, "Stage No PTZ").getParent()).performLongClick();
        pick("Use as second picture");
        pick("Sermon layouts");
        pick("New layout");
        AlertDialog editor = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) find(editor.getWindow().getDecorView(), "Name")).setText("Youth night");
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
        // The user's layout sits at index 6, after the six start layouts.
        assertEquals("Youth night", a.activeShots.get(6).name);
        ((View) find(a.tiles, "Stage No PTZ").getParent()).performLongClick();
        pick("Use as second picture");
        pick("Sermon layouts");
        // "Reset all layouts" asks for confirmation and then leaves only the six start layouts.
        pick("Reset all layouts");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
        assertStartLayouts(a);
        assertNull(find(a.tiles, "Youth night"));
        // The activity is destroyed and reopened to check that a restart neither duplicates the
        // start layouts nor brings back the removed one.
        controller.pause().stop().destroy();
        assertStartLayouts(open()); // a restart neither doubles them nor brings yours back
    }

    /** The six start layouts: one per design, named after it, auto boxes, each with its preset background. */
    private static void assertStartLayouts(DirectorActivity a) {
        // For each index i: design i + 1, the name from SlideRenderer.layoutName(i + 1), "auto"
        // for camera and content, and background PRESETS.get(i).
        assertEquals(6, a.activeShots.size());
        for (int i = 0; i < 6; i++) {
            app.director.ui.SceneConfig s = a.activeShots.get(i);
            assertEquals(i + 1, s.design);
            assertEquals(app.director.ui.SlideRenderer.layoutName(i + 1), s.name);
            assertEquals("auto", s.camera);
            assertEquals("auto", s.content);
            assertEquals(app.director.ui.SceneConfig.PRESETS.get(i), s.background);
        }
    }

    @Test
    public void speedButtonsRunTheUploadTestAndTellTheResult() throws Exception {
        DirectorActivity a = open();
        // Port 0 yields a free port that is stored in the "gc.port.8784" property; the try block
        // then closes the socket, so the first attempt finds no listener and reports no result.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("gc.port.8784", "" + closed.getLocalPort()); // nothing will answer there
        }
        try {
            AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            find(a.getWindow().getDecorView(), "\u26f6").performClick();
            find(a.fs.root, "\ud83d\udcf6 Speed").performClick(); // ⛶ → ⚙ More → 📶 Speed
            // speedResult(before) waits for a dialog other than the one shown before the tap.
            AlertDialog failed = speedResult(before);
            assertEquals("\ud83d\udcf6 No result", shadowOf(failed).getTitle().toString());
            assertTrue(shadowOf(failed).getMessage().toString().contains("Could not reach the test server"));
            // A stub is started on 8784 before the second run, which uses the studio's own Speed
            // test button.
            com.fenviria.switcher.Stubs.startFree("SpeedStub", 8784);
            find(a.getStudio().root, "Speed test").performClick(); // the 9:16 studio's button
            AlertDialog result = speedResult(failed);
            // Loopback is fast; the need is the live quality's: 4500 kbps takes 6 Mbps.
            assertTrue(shadowOf(result).getTitle().toString(), shadowOf(result).getTitle().toString().matches("\ud83d\udcf6 \\d+\\.\\d Mbps"));
            assertEquals("\u2705 Very good for live (6 Mbps needed).", shadowOf(result).getMessage().toString());
        } finally {
            // The stub is stopped even when an assertion fails, so later tests find the port free.
            com.fenviria.switcher.Stubs.stop(8784);
        }
    }

    @Test
    public void aQrPictureChosenInTheStudioIsTheQrLayoutsKey() throws Exception {
        DirectorActivity a = open();
        File png = new File(a.getCacheDir(), "upi.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 1200x1200 image checks that the saved QR is scaled down.
            Bitmap.createBitmap(1200, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.account.LicenseKt.cachedPlan = app.api.Plan.UNLIMITED;
        a.toggleFullScreen();
        idle(300);
        tapBadge(a); // the 9:16 studio
        idle(500);
        find(a.getStudio().root, "QR choose").performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The pick is processed asynchronously; this polls up to about 5 s until qrKey is no
        // longer empty.
        for (int i = 0; i < 50 && a.getMixer().qrKey.isEmpty(); i++) idle(100);
        String key = a.getMixer().qrKey;
        assertTrue(key, key.startsWith("img:") && key.endsWith(".png"));
        // 1200 px comes down to 900 px, the largest width allowed.
        assertEquals(900, android.graphics.BitmapFactory.decodeFile(key.substring(4)).getWidth()); // at most 900 px
        // The key is saved under "vQr", the studio's button changes to "QR ✓", and no logo.png is
        // written, so the QR is kept apart from the logo.
        assertEquals(key, a.getPrefs().getString("vQr", ""));
        assertNotNull(find(a.getStudio().root, "QR \u2713"));
        assertFalse(new File(a.getFilesDir(), "logo.png").exists());
        idle(500);
        assertTrue(a.getMixer().textureIds.containsKey(key)); // the QR layout draws it
        // After a restart, the next activity reads "vQr" again and loads the same texture.
        controller.pause().stop().destroy();
        DirectorActivity next = open(); // the next start keeps and loads it
        assertEquals(key, next.getMixer().qrKey);
        assertTrue(next.getMixer().textureIds.containsKey(key));
    }

    @Test
    public void theStudiosBackgroundPickedIsLoadedIntoTheMixer() throws Exception {
        DirectorActivity a = open();
        app.account.LicenseKt.cachedPlan = app.api.Plan.UNLIMITED;
        // The studio's background picker, like the layout one, gives "gen:sunrise", but stores it
        // as the mixer's fallbackBackground.
        find(a.getStudio().root, "\ud83d\uddbc Background").performClick();
        pick("Sunrise");
        idle(500);
        assertEquals("gen:sunrise", a.getMixer().fallbackBackground);
        assertTrue(a.getMixer().textureIds.containsKey("gen:sunrise"));
    }

    @Test
    public void instagramIsTurnedOffInItsKeyDialog() throws Exception {
        DirectorActivity a = open();
        // The preferences are seeded with an enabled Instagram URL and key before the studio's key
        // dialog is opened.
        a.getPrefs().edit().putString("vIgUrl", "rtmps://127.0.0.1/ig").putString("vIgKey", "k1").putBoolean("vIgOn", true).apply();
        find(a.getStudio().root, "New IG key").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // Turn off
        idle(100);
        assertFalse(a.getPrefs().getBoolean("vIgOn", true));
        assertTrue(a.buildStreamTargets().isEmpty()); // the 9:16 live goes no more to Instagram
    }

    /** The speed test's result dialog once the upload has ended (up to 5 s of it). */
    private AlertDialog speedResult(AlertDialog before) throws Exception {
        // Compares by reference: polls up to 100 rounds of 1000 ms of looper time until a dialog
        // other than before is the latest, then asserts that one appeared.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) idle(1000);
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }
}

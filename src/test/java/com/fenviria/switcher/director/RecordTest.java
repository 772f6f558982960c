package com.fenviria.switcher.director;

import android.content.Intent;
import android.os.Looper;
import java.io.File;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** REC: the program's encoder output goes to an MP4 file until REC is tapped again. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RecordTest extends DirectorHarness {
    public RecordTest() {
        super(100, Drain.NONE); // real time passes as on the looper: the sender, the capture and the muxer are real threads
    }

    /** The device's media store as the host: each inserted item is a file of a temp dir; updates are kept. */
    public static class MediaStoreFiles extends android.content.ContentProvider {
        static final File dir = new File(System.getProperty("java.io.tmpdir"), "media-" + ProcessHandle.current().pid());
        public static final java.util.Map<String, android.content.ContentValues> items = new java.util.HashMap<>();

        @Override public boolean onCreate() { return dir.mkdirs() || dir.isDirectory(); }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
            android.net.Uri item = android.content.ContentUris.withAppendedId(uri, items.size() + 1);
            items.put(item.toString(), new android.content.ContentValues(v));
            return item;
        }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String w, String[] a) {
            items.get(uri.toString()).putAll(v);
            return 1;
        }
        @Override public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            return android.os.ParcelFileDescriptor.open(file(uri), android.os.ParcelFileDescriptor.parseMode(mode));
        }
        public static File file(android.net.Uri uri) { return new File(dir, uri.getLastPathSegment()); }
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(android.net.Uri uri) { return "video/mp4"; }
        @Override public int delete(android.net.Uri uri, String w, String[] a) { return 0; }
    }

    @Override
    protected DirectorActivity open() throws Exception {
        MediaStoreFiles.items.clear();
        Robolectric.setupContentProvider(MediaStoreFiles.class, android.provider.MediaStore.AUTHORITY);
        return open(500);
    }

    @Override
    protected void beforeDestroy(DirectorActivity a) {
        a.getOutputs().stopRecording();
    }

    @Test
    public void recordsToAFileMarksAHighlightAndStops() throws Exception {
        DirectorActivity a = open();
        a.recBtn.performClick();
        idle(200);
        assertNull(a.getOutputs().recorder);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("not ready"));
        Frames.encode(a.getOutputs(), 1_000_000); // the encoder's codec config arrives
        a.recBtn.performClick();
        idle(200);
        app.director.ui.VideoRecorder rec = a.getOutputs().recorder;
        assertNotNull(ShadowToast.getTextOfLatestToast(), rec);
        Frames.encode(a.getOutputs(), 2_000_000);
        a.markHighlight(); // ⭐ goes to the activity log with the recording's time
        idle(300);
        a.recBtn.performClick();
        idle(300);
        assertNull(a.getOutputs().recorder);
        android.net.Uri uri = android.net.Uri.parse(a.getOutputs().lastRecordingPath());
        android.content.ContentValues item = MediaStoreFiles.items.get(uri.toString());
        assertEquals("video/mp4", item.getAsString("mime_type"));
        assertEquals(0, (int) item.getAsInteger("is_pending")); // published once the muxer stopped
        assertTrue(item.getAsString("_display_name").matches("FENVIRIA_\\d{8}_\\d{6}\\.mp4"));
        // The host's muxer writes the samples it is given: the second run of frames, from its key frame on.
        long size = MediaStoreFiles.file(uri).length();
        assertTrue("size " + size, size > 1000);
        File[] logs = new File(a.getFilesDir(), "activity").listFiles((d, n) -> n.endsWith(".csv"));
        assertEquals(1, logs.length);
        String log = new String(java.nio.file.Files.readAllBytes(logs[0].toPath()), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(log, log.contains("⭐ 0:0"));
    }

    @Test
    public void ninebySixteenPictureGivesAShortAndAHighlight() throws Exception {
        Frames.hostEncoder();
        DirectorActivity a = open();
        app.account.LicenseKt.cachedPlan = app.api.Plan.UNLIMITED; // a church whose licence grants 9:16
        app.director.ui.StudioOverlay studio = a.getStudio();
        studio.onButton.performClick(); // 9:16 on: its encoder fills the replay buffer
        idle(200);
        app.director.ui.ReplayBuffer replay = a.getVideoOutput();
        assertTrue(ShadowToast.getTextOfLatestToast(), replay.isRecording());
        Frames.encode(replay, 1_000_000);
        find(studio.root, "Save Short").performClick(); // the last 60 s (vShortSec) of the 9:16 picture
        idle(1000);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("GC_HIGHLIGHT"));
        assertEquals(1, MediaStoreFiles.items.size());
        find(studio.root, "More").performClick();
        pick("⭐ Highlight window");
        pick("20 s before · 10 s after");
        find(studio.root, "More").performClick();
        pick("⭐ Highlight");
        Frames.encode(replay, 1_500_000); // what follows the mark goes into the clip
        idle(5500);
        assertEquals(1, MediaStoreFiles.items.size()); // saved only once the chosen 10 s after the mark have passed
        idle(5000);
        assertEquals(2, MediaStoreFiles.items.size());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("GC_HIGHLIGHT"));
        studio.onButton.performClick(); // 9:16 off: the encoder and the buffer go
        idle(200);
        assertFalse(replay.isRecording());
    }

    @Test
    public void shortLengthChosenInMoreIsWhatSaveShortSaves() throws Exception {
        Frames.hostEncoder();
        DirectorActivity a = open();
        app.account.LicenseKt.cachedPlan = app.api.Plan.UNLIMITED;
        app.director.ui.StudioOverlay studio = a.getStudio();
        studio.onButton.performClick();
        idle(200);
        for (long at : new long[] {1_000_000, 20_000_000, 50_000_000}) Frames.encode(a.getVideoOutput(), at); // 50 s of the 9:16 picture, key frames at 1 s, 20 s and 50 s
        find(studio.root, "More").performClick();
        pick("Short length");
        pick("30 seconds");
        find(studio.root, "Save Short").performClick();
        idle(1000);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("⭐ Highlight 0: 30 s Short")); // from the key frame at 20 s; the default 60 s gives 49 s from 1 s on
    }
}

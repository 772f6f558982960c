/*
 * Drives the Director through a crash and the next start. A background thread throws, and the test
 * checks that exactly one crash_ file records the thread name and the exception. It then reopens
 * the Director and answers the dialog that offers the report. Accepting must start a chooser
 * wrapping an ACTION_SEND whose text holds the exception and whose stream is a ShareFiles content
 * URI under /crash/sent_crash_, and the report itself must be gone. Declining must start nothing
 * and leave the folder empty.
 */
package com.fenviria.switcher.director;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import com.fenviria.switcher.ShareFiles;
import java.io.File;
import java.nio.charset.StandardCharsets;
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

/** Crash reports: written by CrashHandler, offered when the Director opens next, shared through ShareFiles and removed. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CrashReportTest {
    private ActivityController<DirectorActivity> controller;

    private DirectorActivity open() {
        // Only one Director is alive at a time: the earlier screen is torn down before the next
        // one is built.
        if (controller != null) controller.pause().stop().destroy();
        app.account.LicenseKt.useTelugu = false;
        // Clearing the recorded dialogs makes getLatestAlertDialog return null unless this start
        // shows one, which the closing offered-once check relies on.
        ShadowAlertDialog.reset();
        controller = Robolectric.buildActivity(DirectorActivity.class, new Intent().putExtra("role", "director")).setup();
        // The 1.5 s of main-looper time lets the posted start-up work run, including the crash
        // offer, before the test looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return controller.get();
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** A background thread of the Director dies; returns the crash folder. */
    private File crash(DirectorActivity a) throws Exception {
        Thread t = new Thread(() -> {
            throw new IllegalStateException("mixer lost its surface");
        }, "gc-test");
        t.start();
        // join returns only after the thread has died and its uncaught exception has been handled
        // on it, so the report is on disk before the folder is listed.
        t.join();
        File dir = new File(a.getFilesDir(), "crash");
        // The filter counts only names starting with crash_, so a sent_crash_ copy would not be
        // counted.
        File[] reports = dir.listFiles((d, n) -> n.startsWith("crash_"));
        assertEquals(1, reports.length);
        String text = new String(java.nio.file.Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("thread: gc-test"));
        assertTrue(text.contains("IllegalStateException: mixer lost its surface"));
        return dir;
    }

    private static AlertDialog offer() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no crash report offered", d);
        assertTrue(shadowOf(d).getTitle().toString().contains("closed suddenly last time"));
        return d;
    }

    @Test
    public void aCrashIsOfferedOnTheNextStartSharedAndCleanedUp() throws Exception {
        File dir = crash(open());
        DirectorActivity a = open();
        offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("mixer lost its surface"));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.fenviria.switcher.files", uri.getAuthority());
        assertTrue(uri.getPath(), uri.getPath().startsWith("/crash/sent_crash_"));

        // The receiving app finds the copy through the provider (opening it needs the host's file descriptors); the report itself is gone.
        Robolectric.setupContentProvider(ShareFiles.class, "com.fenviria.switcher.files");
        // The provider's cursor holds the file's name inside the crash folder in column 0 and its
        // size in column 1.
        try (android.database.Cursor c = a.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            File copy = new File(dir, c.getString(0));
            assertEquals(copy.length(), c.getLong(1));
            assertTrue(new String(java.nio.file.Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8).contains("thread: gc-test"));
        }
        // After sharing, no crash_ file is left; only the sent copy remains.
        assertEquals(0, dir.listFiles((d, n) -> n.startsWith("crash_")).length);
        // A path that climbs out of the shared folder with .. must give no cursor.
        assertNull(a.getContentResolver().query(Uri.parse("content://com.fenviria.switcher.files/../gc.xml"), null, null, null, null));

        open();
        // The report was removed, so a third start offers nothing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // offered once
    }

    @Test
    public void aDeclinedReportIsRemovedWithoutSharing() throws Exception {
        File dir = crash(open());
        DirectorActivity a = open();
        offer().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        // Here every file is counted, with no name filter: declining leaves no report and no sent
        // copy.
        assertEquals(0, dir.listFiles().length);
    }
}

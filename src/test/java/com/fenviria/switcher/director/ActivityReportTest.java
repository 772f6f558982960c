/*
 * Checks the Director's activity report. A CSV log is prepared in the app's activity folder, fed
 * status updates as during recording, stopped, then opened from the Reports list, whose summary is
 * checked for battery, temperature and a highlight line. The list's first row is also checked to
 * switch the monitor off.
 */
package com.fenviria.switcher.director;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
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

/** The activity report: the log written while recording is listed under Reports and shown summarised. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ActivityReportTest extends DirectorHarness {
    public ActivityReportTest() {
        super(0, Drain.NONE);
    }

    @Test
    public void theLogOfARecordingIsSummarisedUnderReports() throws Exception {
        DirectorActivity a = open(500);
        // A log as the Director writes it while recording: the header, then a row every 10 s with the lines logged since.
        app.director.ui.ActivityLog log = a.activityLog();
        File f = new File(new File(a.getFilesDir(), "activity"), "act_20250105_100000.csv");
        f.getParentFile().mkdirs();
        java.nio.file.Files.write(f.toPath(), "time,sec,battery,plugged,tempC,thermal,kbps,upMbps,queueMs,live,reconnects,dropped,fps,renderMs,cams,event\n".getBytes(StandardCharsets.UTF_8));
        // Setting pendingFile and startedAt directly makes the log act as if recording began at
        // 1,000,000 ms; the status times below use the same clock.
        log.pendingFile = f;
        log.startedAt = 1_000_000L;
        log.append("\u2b50 highlight, at 0:05");
        // 10 s after the start: the first row, 80% and 31.5 °C.
        a.onStatusChanged(1_010_000L, 80, 31.5f, 0, false, null, null);
        a.onStatusChanged(1_015_000L, 80, 31.5f, 0, false, null, null); // under 10 s: no row
        // The second row: 78%, 36.5 °C, thermal state 3. The two rows average (31.5 + 36.5) / 2 =
        // 34.0 °C, and 80% to 78% is the battery line checked below.
        a.onStatusChanged(1_310_000L, 78, 36.5f, 3, false, null, null);
        assertEquals(f, log.stop());

        a.showReports(); // the menu's Reports (DirectorMenuClickListener 2)
        AlertDialog list = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(list).getItems();
        assertTrue(items[0].toString().contains("Activity monitor on"));
        // Row 0 is the monitor switch, so the log file is row 1.
        assertEquals(f.getName(), items[1].toString());
        shadowOf(list).clickOnItem(1);
        String text = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(text, text.contains("80% \u2192 78%"));
        assertTrue(text, text.contains("36.5\u00b0C max \u00b7 34.0\u00b0C avg \u00b7 hot \u00d71"));
        // The comma of the logged line shows as a space in the summary.
        assertTrue(text, text.contains("\u2b50 highlight  at 0:05"));

        a.showReports();
        // Clicking row 0 turns the monitor off, stored as actOn false.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertFalse(a.getPrefs().getBoolean("actOn", true));
    }
}

/*
 * Checks ActivityLog's line cleaning and the pruning stop() does in the activity folder. Tests set
 * pendingFile directly to mark a recording in progress. append keeps lines only while pendingFile
 * is set, and stop() returns and clears it, keeps ten logs and deletes one holding only its
 * header.
 */
package app.director.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityLogTest {
    private static File write(File dir, String name, String text) throws IOException {
        File f = new File(dir, name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    @Test
    public void appendCleansTheLineOnlyWhileRecording() {
        ActivityLog log = new ActivityLog(RuntimeEnvironment.getApplication());
        // No pendingFile yet, so the line is dropped.
        log.append("dropped");
        assertTrue(log.lines.isEmpty());
        log.pendingFile = new File("act_x.csv");
        // Trimmed to a,b\nc, then the comma and the newline each become a space: a b c.
        log.append("  a,b\nc\r ");
        assertEquals("a b c", log.lines.get(0));
    }

    @Test
    public void stopKeepsTheTenNewestLogsAndDropsAnAlmostEmptyOne() throws IOException {
        Context ctx = RuntimeEnvironment.getApplication();
        File dir = new File(ctx.getFilesDir(), "activity");
        dir.mkdirs();
        // Eleven older logs, each with a header and one row.
        for (int i = 1; i <= 11; i++) {
            write(dir, String.format("act_%02d.csv", i), "time,event\n1,x\n");
        }
        write(dir, "act_01.txt", "summary");
        // The current twelfth log has a row, so stop() keeps and returns it.
        File current = write(dir, "act_12.csv", "time,event\n1,start\n");
        ActivityLog log = new ActivityLog(ctx);
        log.pendingFile = current;
        assertEquals(current, log.stop());
        // 12 logs: the two oldest go, with the summary of the same name.
        assertFalse(new File(dir, "act_01.csv").exists());
        assertFalse(new File(dir, "act_01.txt").exists());
        assertFalse(new File(dir, "act_02.csv").exists());
        assertTrue(new File(dir, "act_03.csv").exists());
        // The first stop() cleared pendingFile, so a second call returns nothing.
        assertNull(log.stop());

        // Only the header row: stop() deletes the file and returns null.
        File empty = write(dir, "act_13.csv", "time,event\n");
        log.pendingFile = empty;
        assertNull(log.stop());
        assertFalse(empty.exists());
    }
}

package app.director.ui;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Collects the lines of one activity recording while a log file is pending.
 */
public final class ActivityLog {
    /**
     * Lines are gathered in memory only while pendingFile is set; persist() adds them to the
     * file and works on it.
     */
    public final Context context;
    public final ArrayList<String> lines = new ArrayList<String>();
    public File pendingFile; // not null while recording
    public long startedAt;

    public ActivityLog(Context ctx) {
        this.context = ctx;
    }

    /** Append one cleaned-up line while recording. */
    public void append(String line) {
        synchronized (lines) {
            // Lines that arrive when no recording is pending are dropped.
            if (pendingFile == null) return;
            // ',', '\n' and '\r' each become a space, then the line is trimmed, under the lock
            // that guards lines.
            String clean = StringsKt.trim((CharSequence) StringsKt.replace(StringsKt.replace(StringsKt.replace(line, ',', ' ', false), '\n', ' ', false), '\r', ' ', false)).toString();
            lines.add(clean);
        }
    }

    public boolean hasPending() { return pendingFile != null; }

    /** End the recording. Returns the log file, or null if not recording or it holds at most one line. */
    public File stop() {
        File f = pendingFile;
        if (f == null) return null;
        // Cleared before persisting, so a second stop() returns null and append() stops adding
        // lines.
        synchronized (lines) { pendingFile = null; }
        return persist(f);
    }

    private File persist(File f) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        File dir = new File(context.getFilesDir(), "activity");
        dir.mkdirs();
        new File(dir, "running").delete(); // no longer running
        Log.i("FenviRia", "CI: activity stop " + f.getName());
        File d2 = new File(context.getFilesDir(), "activity");
        d2.mkdirs();
        File[] all = d2.listFiles(new LogFileFilter(0));
        if (all == null) all = new File[0];
        // The logs, sorted by OrderingComparator, less the first 10; each file it returns is
        // deleted with the .txt file of the same stem.
        List<File> oldest = (List<File>) kotlin.collections.CollectionsKt.drop(kotlin.collections.ArraysKt.sortedWith(all, new OrderingComparator(0)), 10);
        for (File of : oldest) {
            of.delete();
            String stem = StringsKt.substringBeforeLast(of.getPath(), '.', of.getPath());
            new File(stem.concat(".txt")).delete();
        }

        // The lines gathered in memory are added to the file, one a line.
        synchronized (lines) { FilesKt.appendText(f, lines.isEmpty() ? "" : String.join("\n", lines) + "\n", Charsets.UTF_8); lines.clear(); }
        // One line or none counts as empty: the file is deleted and null returned.
        boolean logged = FilesKt.readLines(f, Charsets.UTF_8).size() > 1;
        if (!logged) {
            f.delete(); // at most one line was captured
            return null;
        }
        return f;
    }
}

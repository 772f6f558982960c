/*
 * Collects the app's setup into one JSON object: allowed preferences tagged by type, the logo and
 * bg_ image files they point at as Base64 text, and the songs.json text. buildBackup does the
 * blocking reads on the calling thread. startBackup first requires a stored church id, then hands
 * the work to a BackgroundTask on a new "gc-backup" thread. isBackupAvailable lets callers check
 * the two stored values beforehand. Image names go into an ordered set before any file is read, so
 * a file referenced twice is read and counted once.
 */
package app.director.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

import app.api.SessionManager;
import kotlin.jvm.functions.Function1;

/**
 * Backup of the app's setup: the allowed preferences, the logo and slide background images they
 * reference, and the local song library.
 */
public abstract class BackupUtil {

    /** Whether a stored "refresh" value and a church id both exist, i.e. whether a backup can be made at all. */
    public static boolean isBackupAvailable(Context ctx) {
        // Both the "refresh" value read through SessionManager and the church id in the
        // "gc_license" preferences must be non-null for this to return true.
        SessionManager sessions = SessionManager.INSTANCE;
        return sessions.readEncrypted(ctx, "refresh") != null
                && ctx.getSharedPreferences("gc_license", 0).getString("church_id", null) != null;
    }

    /** Build the backup object on the caller's thread (blocking file IO). */
    public static org.json.JSONObject buildBackup(Context ctx, SharedPreferences preferences) throws IOException, JSONException {
        org.json.JSONObject prefs = new org.json.JSONObject();
        for (Map.Entry<String, ?> e : preferences.getAll().entrySet()) {
            String key = e.getKey();
            Object value = e.getValue();
            // Keys outside ALLOWED_KEYS and null values are dropped before any type check.
            if (!ALLOWED_KEYS.contains(key) || value == null) continue;
            String t;
            if (value instanceof String) t = "s";
            else if (value instanceof Integer) t = "i";
            else if (value instanceof Boolean) t = "b";
            else if (value instanceof Float) t = "f";
            else if (value instanceof Long) t = "l";
            else continue;
            // Each kept preference becomes a small object holding a type letter and the raw value,
            // e.g. Integer 5 becomes {"t":"i","v":5}; value types without a letter, such as string
            // sets, are skipped.
            prefs.put(key, new org.json.JSONObject().put("t", t).put("v", value));
        }

        // A LinkedHashSet keeps first-seen order and drops repeats, e.g. when the logo file also
        // matches the background pattern.
        java.util.Set<String> rawFiles = new java.util.LinkedHashSet<>();
        String logoPath = preferences.getString("logoFile", "");
        if (logoPath == null) logoPath = "";
        String nonEmptyLogoPath = null;
        if (logoPath.length() > 0) nonEmptyLogoPath = logoPath;
        if (nonEmptyLogoPath != null) {
            File logoFile = new File(nonEmptyLogoPath);
            // Only the base name is kept, because files are later looked up by this name inside
            // getFilesDir().
            rawFiles.add(logoFile.getName());
        }
        java.io.File dir = ctx.getFilesDir();
        String base = dir.getAbsolutePath();
        String quotedBase = java.util.regex.Pattern.quote(base);
        // Slide background files referenced by path anywhere in the saved preferences.
        String pattern = quotedBase + "/(bg_[A-Za-z0-9_]+\\.(?:jpg|png))";
        kotlin.text.Regex regex = new kotlin.text.Regex(pattern);
        String prefString = prefs.toString();
        // org.json writes "/" as "\/" in toString(), so the escapes are undone before matching;
        // otherwise no path would match the pattern.
        String cleaned = kotlin.text.StringsKt.replace(prefString, "\\/", "/", false);
        kotlin.sequences.Sequence matches = regex.findAll(cleaned, 0);
        Iterator matchIterator = matches.iterator();
        while (matchIterator.hasNext()) {
            java.util.List groups = ((kotlin.text.MatchResult) matchIterator.next()).getGroupValues();
            rawFiles.add((String) groups.get(1));
        }

        org.json.JSONObject files = new org.json.JSONObject();
        File sf = new File(ctx.getFilesDir(), "songs.json");
        java.io.File f;
        if (sf.isFile()) {
            long songsLength = sf.length();
            // songs.json is included only when it is a regular file of 3 to 900,000 bytes;
            // otherwise no "songs" entry is written.
            if (3 <= songsLength && songsLength < 900001) {
                f = sf;
            } else {
                f = null;
            }
        } else {
            f = null;
        }
        String songsJson = null;
        if (f != null) {
            songsJson = kotlin.io.FilesKt.readText(f, kotlin.text.Charsets.UTF_8);
        }
        int usedBytes = 0;
        if (songsJson != null) {
            byte[] songBytes = songsJson.getBytes(kotlin.text.Charsets.UTF_8);
            usedBytes = songBytes.length;
        }

        // Image files are added while the running total stays within 2,000,000 bytes.
        int budgetLeft = usedBytes * 3 / 4;
        Iterator iterator = rawFiles.iterator();

        while (iterator.hasNext()) {
            Object nameObj = iterator.next();
            String name = (String) nameObj;
            java.io.File filesDir = ctx.getFilesDir();
            java.io.File dst = new File(filesDir, name);
            // Names with no matching file in the files directory are skipped silently.
            if (!dst.isFile()) continue;
            // A file is skipped when its length is more than 2,000,000 minus the running count,
            // e.g. with a count of 300,000 a 1,800,000-byte image is left out.
            if (dst.length() > 2000000 - budgetLeft) continue;
            FileInputStream input = new FileInputStream(dst);
            byte[] loadedBytes;
            try {
                long size = dst.length();
                // A byte array cannot hold more than Integer.MAX_VALUE bytes, so larger files fail
                // with OutOfMemoryError.
                if (size > 2147483647L) {
                    String message = "File " + dst + " is too big (" + size + " bytes) to fit in memory.";
                    throw new OutOfMemoryError(message);
                }

                int count = (int) size;
                loadedBytes = new byte[count];
                int remaining = count;
                int offset = 0;

                // read() can return fewer bytes than asked for, so reading repeats until the
                // expected length is filled or the stream ends.
                while (remaining > 0) {
                    int read = input.read(loadedBytes, offset, remaining);
                    if (read < 0) {
                        break;
                    }
                    remaining -= read;
                    offset += read;
                }

                // The file shrank while being read, so the array is cut down to the bytes actually
                // read.
                if (remaining > 0) {
                    loadedBytes = Arrays.copyOf(loadedBytes, offset);
                } else {
                    // The file grew while reading: append whatever is left.
                    int last = input.read();
                    if (last != -1) {
                        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(8193);
                        out.write(last);
                        kotlin.io.ByteStreamsKt.copyTo(input, out, 8192);
                        int newSize = out.size() + count;
                        // A negative sum means the int total overflowed past Integer.MAX_VALUE.
                        if (newSize < 0) {
                            String message = "File " + dst + " is too big to fit in memory.";
                            throw new OutOfMemoryError(message);
                        }

                        byte[] outputByteArray = out.toByteArray();
                        loadedBytes = Arrays.copyOf(loadedBytes, newSize);
                        System.arraycopy(outputByteArray, 0, loadedBytes, count, out.size());
                    }
                }
            } catch (Throwable error) {
                // Closes the stream with the original error attached, then rethrows that error
                // unchanged.
                try {
                    throw error;
                } finally {
                    kotlin.io.CloseableKt.closeFinally(input, error);
                }
            }
            kotlin.io.CloseableKt.closeFinally(input, null);
            // Flag 2 is Base64.NO_WRAP, so the encoded text has no line breaks.
            String b64 = Base64.encodeToString(loadedBytes, 2);
            files.put(name, b64);
            // The length is read again here, so a file that changed size since the check adds its
            // current size.
            budgetLeft += (int) dst.length();
        }

        // "v" is the backup format number and "dir" is the absolute files directory the image
        // paths refer to; "at" is the current time in epoch milliseconds.
        org.json.JSONObject backup = (new org.json.JSONObject()).put("v", 1).put("dir", base).put("prefs", prefs).put("files", files).put("at", System.currentTimeMillis());
        if (songsJson != null) {
            backup.put("songs", songsJson);
        }

        return backup;
    }

    /** Starts the backup on a background thread; reports "no church" when no church id is stored. */
    public static void startBackup(Context ctx, SharedPreferences p, Function1 cb) {
        // The missing-church case is reported through the callback on the caller's thread, and no
        // thread is started.
        String churchId = ctx.getSharedPreferences("gc_license", 0).getString("church_id", null);
        if (churchId == null) { cb.invoke("no church"); return; }

        Thread thr = new Thread(new BackgroundTask(ctx, churchId, p, cb, 0), "gc-backup");

        thr.start();
    }

    /** Preference keys that are copied into a backup. */
    public static final java.util.Set<String> ALLOWED_KEYS = kotlin.collections.ArraysKt.toSet(new String[]{
        "ltItems","ltStyle","ltMain","ltSub","tickerText","fsLook","bibleShowAs",
        "logoCorner","logoOn","logoOpacity","logoSize","logoFile",
        "templates","tplSeeded","tplBgV2","webScenes","slidesSeeded",
        "vBg","vMode","vOn","vPan","vRec","vShortSec","vFollow","vCam2","vLive","vCamT",
        "vQr","vIgOn",
        "acOn","acSpeaker","acWide","acMinSec","acPauseSec",
        "hdmiMode","vsEqual","fadeMs","transition","glideMs","wbAll","soundMode","autoLevel",
        "hum","fps","height","kbps","autoQuality","recWithLive","isoWithRec","hdmiOn","srcOrder",
        "gain","gate","gateDb","limiter","audioDelay","duckTalk","pipCorner","pipSize",
        "churchName","country","bibleLang","gcChannel","order","songShowAs","actOn",
        "hdCopy"});

}

/*
 * Applies a backup JSON object when its dialog button is clicked. From the object's data part it
 * writes matching image files into the app's files directory. It writes the song list only if no
 * songs exist yet. It writes allowed preferences by their type tag, moving old files-directory
 * paths to the current one. It then records the backup version and time and shows a localized
 * toast. Finally it either re-registers the preferences listener while an RTMP sender or recorder
 * exists, or recreates the activity.
 */
package app.director.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.fenviria.switcher.director.DirectorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.account.LicenseKt;
import app.account.TextHelpers;

public final class BackupRestoreListener
implements DialogInterface.OnClickListener {
    public final DirectorActivity activity;
    public final JSONObject backup;
    public final int version;

    public BackupRestoreListener(DirectorActivity directorActivity, JSONObject jSONObject, int n) {
        this.activity = directorActivity;
        this.backup = jSONObject;
        this.version = n;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        DirectorActivity directorActivity = this.activity;
        JSONObject jSONObject = this.backup;
        int n2 = this.version;
        // Unregistered before the bulk writes below so the activity's listener is not called for
        // every restored key. It is registered again only when the activity is not recreated.
        directorActivity.getPrefs().unregisterOnSharedPreferenceChangeListener(directorActivity.prefsListener);
        // Without a data object nothing is restored. The version, time and checked flag below are
        // still written, and the activity is still recreated or re-registered as after a full
        // restore.
        JSONObject jSONObject2 = jSONObject.optJSONObject("data");
        if (jSONObject2 != null) {
            Set set = BackupUtil.ALLOWED_KEYS;
            SharedPreferences sharedPreferences = directorActivity.getPrefs();
            // When dir is absent, optString gives an empty string and no stored path is rewritten.
            String string2 = jSONObject2.optString("dir");
            String string3 = directorActivity.getFilesDir().getAbsolutePath();
            JSONObject jSONObject3 = jSONObject2.optJSONObject("files");
            if (jSONObject3 != null) {
                Iterator<String> iterator = jSONObject3.keys();
                while (iterator.hasNext()) {
                    String string5 = iterator.next();
                    // only background images and the logo are restored as files
                    Pattern pattern = Pattern.compile("^(bg_[A-Za-z0-9_]+\\.(jpg|png)|logo\\.png)$");
                    // Only these names pass, so every file lands directly in the files directory.
                    // For example, bg_stage_2.png and logo.png pass, while ../x.png and bg_a.gif
                    // do not.
                    if (!pattern.matcher(string5).matches()) continue;
                    try {
                        File file = new File(directorActivity.getFilesDir(), string5);
                        // Base64 flag 0 is the default decoding. A bad string throws and is logged
                        // below, skipping only that file, and an existing file of the same name is
                        // overwritten.
                        byte[] bytes = Base64.decode(jSONObject3.getString(string5), 0);
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        try {
                            fileOutputStream.write(bytes);
                        }
                        catch (Throwable throwable) {
                            try {
                                throw throwable;
                            }
                            catch (Throwable throwable2) {
                                // closeFinally closes the stream and keeps the original write
                                // error, attaching any close error to it.
                                kotlin.io.CloseableKt.closeFinally(fileOutputStream, throwable);
                                throw throwable2;
                            }
                        }
                        kotlin.io.CloseableKt.closeFinally(fileOutputStream, null);
                    }
                    catch (Exception exception) {
                        Log.w("FenviRia", "restore " + string5 + ": " + exception.getMessage());
                    }
                }
            }
            String songs = jSONObject2.optString("songs");
            // Song text of two characters or fewer, such as an empty string or [], counts as no
            // songs.
            songs = songs.length() > 2 ? songs : null;
            if (songs != null) {
                File songsFile = new File(directorActivity.getFilesDir(), "songs.json");
                int n3 = 0;
                try {
                    if (songsFile.isFile()) {
                        Object songParser = SongParser.sectionPattern;
                        // Counts the songs already stored; a read or parse error leaves the count
                        // at 0.
                        n3 = SongParser.parseSongs(kotlin.io.FilesKt.readText(songsFile, kotlin.text.Charsets.UTF_8)).size();
                    }
                }
                catch (Exception exception) {
                    // an unreadable song file counts as empty
                }
                // Songs are written only when none exist now, so a restore never replaces a
                // non-empty song list.
                if (n3 == 0) {
                    try {
                        kotlin.io.FilesKt.writeText(songsFile, songs, kotlin.text.Charsets.UTF_8);
                    }
                    catch (Exception exception) {
                        TextHelpers.logWarning("restore songs: ", exception.getMessage(), "FenviRia");
                    }
                }
            }
            JSONObject prefs = jSONObject2.optJSONObject("prefs");
            if (prefs != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                Iterator<String> keys = prefs.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Keys outside BackupUtil.ALLOWED_KEYS are skipped, as are entries that are
                    // not JSON objects.
                    if (!BackupUtil.ALLOWED_KEYS.contains(key)) continue;
                    JSONObject entry = prefs.optJSONObject(key);
                    if (entry == null) continue;
                    // The t tag picks the stored type and v the value. An unknown or missing tag
                    // writes nothing for that key.
                    String string6 = entry.optString("t");
                    if (string6 == null) continue;
                    // Each hash-code case is followed by an equals check, so only the exact
                    // one-letter tags s, l, i, f and b match.
                    switch (string6.hashCode()) {
                        case 115: {
                            if (!string6.equals("s")) break;
                            String value = entry.optString("v");
                            // stored paths that point into the old files directory are moved to the current one
                            if (string2.length() > 0 && !string2.equals(string3)) {
                                // With dir /old/files and current /new/files, /old/files/bg_a.jpg
                                // becomes /new/files/bg_a.jpg. Every occurrence is replaced,
                                // case-sensitively.
                                value = kotlin.text.StringsKt.replace(value, string2, string3, false);
                            }
                            editor.putString(key, value);
                            break;
                        }
                        case 108: {
                            if (!string6.equals("l")) break;
                            // A missing or non-numeric v gives 0 here and for optInt. optDouble
                            // below gives NaN, and optBoolean gives false.
                            editor.putLong(key, entry.optLong("v"));
                            break;
                        }
                        case 105: {
                            if (!string6.equals("i")) break;
                            editor.putInt(key, entry.optInt("v"));
                            break;
                        }
                        case 102: {
                            if (!string6.equals("f")) break;
                            editor.putFloat(key, (float)entry.optDouble("v"));
                            break;
                        }
                        case 98: {
                            if (!string6.equals("b")) break;
                            editor.putBoolean(key, entry.optBoolean("v"));
                        }
                    }
                }
                // Clears backupDirty in the same batch as the restored keys; apply writes
                // asynchronously.
                editor.putBoolean("backupDirty", false).apply();
            }
            // Cached camera items and client sessions from before the restore are dropped.
            directorActivity.cameraItems = null;
            directorActivity.clientSessions = null;
        }
        directorActivity.getPrefs().edit().putInt("backupVersion", n2).putLong("backupAt", System.currentTimeMillis()).putBoolean("backupChecked", true).apply();
        Log.i("FenviRia", "CI: backup restored v" + n2);
        directorActivity.toast(LicenseKt.localized("Restored — the Director opens again", "\u0c24\u0c3f\u0c30\u0c3f\u0c17\u0c3f \u0c24\u0c46\u0c1a\u0c4d\u0c1a\u0c3e\u0c2e\u0c41 \u2014 \u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d \u0c2e\u0c33\u0c4d\u0c33\u0c40 \u0c13\u0c2a\u0c46\u0c28\u0c4d \u0c05\u0c35\u0c41\u0c24\u0c41\u0c02\u0c26\u0c3f"));
        // While an RTMP sender or recorder exists, the activity is not recreated, so that output
        // is not interrupted. The listener removed above is registered again instead.
        if (directorActivity.getOutputs().rtmpSender != null || directorActivity.getOutputs().recorder != null) {
            directorActivity.getPrefs().registerOnSharedPreferenceChangeListener(directorActivity.prefsListener);
            return;
        }
        directorActivity.recreate();
    }
}

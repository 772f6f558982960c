/*
 * Runs one of two imports, chosen by which constructor built the task. The (activity, items) form
 * merges a list of Song objects into the activity's songs: it replaces matches in place, appends
 * the rest, saves a backup, toasts the counts and re-runs the song search with an empty query. The
 * (items, activity) form imports image Uris. Each image is decoded with downsampling, scaled so
 * its longer side is at most 1920 pixels, written to app storage as PNG or JPEG, and posted to the
 * main thread. A failure on one Uri is posted as an error and the loop goes on to the next Uri.
 */
package app.director.ui;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.fenviria.switcher.director.DirectorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import app.account.LicenseKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class ImportTask implements Runnable {
    /**
     * 0 for song import, 1 for picture import. run treats any value other than 0 as picture
     * import.
     */
    public final int mode;
    public final DirectorActivity activity;
    public final List items;

    public ImportTask(DirectorActivity activity, List items) {
        this.mode = 0;
        this.activity = activity;
        this.items = items;
    }

    public ImportTask(List items, DirectorActivity activity) {
        this.mode = 1;
        this.items = items;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                DirectorActivity activity = this.activity;
                // Songs are merged straight into the list returned here, and it is changed in
                // place before saveBackup runs.
                List list = activity.loadSongs();
                int added = 0;
                int updated = 0;
                for (Song song : (List<Song>) this.items) {
                    // A song matches by id, or by number and title when it has a number
                    Iterator iterator = list.iterator();
                    // n ends as the index of the first matching song, or -1 when none matches.
                    int n = 0;
                    while (true) {
                        if (!iterator.hasNext()) {
                            n = -1;
                            break;
                        }
                        Song existing = (Song) iterator.next();
                        // && binds tighter than ||, so a match is the same id, or a non-empty
                        // number plus equal number and equal title. Only the first match is
                        // replaced. Songs appended earlier in this loop are already in the list,
                        // so a later incoming song with the same id replaces them and counts as
                        // updated.
                        if (kotlin.jvm.internal.Intrinsics.areEqual(existing.id, song.id)
                                || existing.number.length() > 0 && existing.number.equals(song.number)
                                && existing.title.equals(song.title)) {
                            break;
                        }
                        n++;
                    }
                    if (n >= 0) {
                        list.set(n, song);
                        updated++;
                    } else {
                        list.add(song);
                        added++;
                    }
                }
                activity.saveBackup();
                activity.toast(LicenseKt.localized(
                        "Songs: " + added + " new, " + updated + " updated",
                        "\u0c2a\u0c3e\u0c1f\u0c32\u0c41: " + added + " \u0c15\u0c4a\u0c24\u0c4d\u0c24\u0c35\u0c3f, " + updated + " \u0c05\u0c2a\u0c4d\u200c\u0c21\u0c47\u0c1f\u0c4d"
                ));
                Log.i("Switcher", "CI: songs imported " + added + "/" + updated);
                activity.searchSongs("");
                return;
            }
            default: {
                DirectorActivity activity = this.activity;
                for (Uri uri : (List<Uri>) this.items) {
                    try {
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        // This first pass only reads the image dimensions into bounds, without
                        // allocating pixels.
                        bounds.inJustDecodeBounds = true;
                        InputStream stream = activity.getContentResolver().openInputStream(uri);
                        // A null stream throws here, and the outer catch reports it as an error
                        // for this Uri.
                        kotlin.jvm.internal.Intrinsics.checkNotNull(stream);
                        String displayName = null;
                        Throwable failure = null;
                        try {
                            BitmapFactory.decodeStream(stream, null, bounds);
                        } catch (Throwable throwable) {
                            failure = throwable;
                            throw throwable;
                        } finally {
                            // closeFinally closes the stream. If closing fails while another error
                            // is in flight, that earlier error is kept.
                            CloseableKt.closeFinally(stream, failure);
                        }
                        // Largest power-of-two step that keeps both sides at 1920 or more
                        int sampleSize = 1;
                        while (true) {
                            // For a 5000x3000 image, step 2 gives 2500, which is still at least
                            // 1920, so sampleSize becomes 2. Step 4 gives 1250x750, both under
                            // 1920, so the loop stops at 2. For 1000x800 the first check already
                            // breaks, leaving 1.
                            int next = sampleSize * 2;
                            if (bounds.outWidth / next < 1920 && bounds.outHeight / next < 1920) {
                                break;
                            }
                            sampleSize = next;
                        }
                        Ref.ObjectRef bitmapRef = new Ref.ObjectRef();
                        InputStream input = activity.getContentResolver().openInputStream(uri);
                        kotlin.jvm.internal.Intrinsics.checkNotNull(input);
                        Bitmap decoded;
                        failure = null;
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = sampleSize;
                            decoded = BitmapFactory.decodeStream(input, null, options);
                        } catch (Throwable throwable) {
                            failure = throwable;
                            throw throwable;
                        } finally {
                            CloseableKt.closeFinally(input, failure);
                        }
                        // When decoding returns null, this Uri is skipped with no file written and
                        // no error posted.
                        if (decoded == null) {
                            continue;
                        }
                        bitmapRef.element = decoded;
                        // The min with 1 means small images are never enlarged. A decoded
                        // 2500x1500 image gets scale 1920/2500 = 0.768 and becomes 1920x1152.
                        float scale = Math.min(1.0F,
                                1920.0F / Math.max(decoded.getWidth(), ((Bitmap) bitmapRef.element).getHeight()));
                        if (scale < 1.0F) {
                            Bitmap original = (Bitmap) bitmapRef.element;
                            bitmapRef.element = Bitmap.createScaledBitmap(original, (int) (original.getWidth() * scale),
                                    (int) (((Bitmap) bitmapRef.element).getHeight() * scale), true);
                        }
                        boolean hasAlpha = ((Bitmap) bitmapRef.element).hasAlpha();
                        // The current time plus a random number from 0 to 999 keeps file names
                        // apart, and the extension matches the chosen format.
                        File bitmapFile = new File(activity.getFilesDir(),
                                "pic_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + "."
                                + (hasAlpha ? "png" : "jpg"));
                        FileOutputStream output = new FileOutputStream(bitmapFile);
                        failure = null;
                        try {
                            ((Bitmap) bitmapRef.element).compress(hasAlpha
                                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 92, output);
                        } catch (Throwable throwable) {
                            failure = throwable;
                            throw throwable;
                        } finally {
                            CloseableKt.closeFinally(output, failure);
                        }
                        // The display name is optional; lookup failures fall back to a generic name
                        try {
                            Cursor cursor = activity.getContentResolver()
                                    .query(uri, new String[]{"_display_name"}, null, null, null);
                            if (cursor != null) {
                                String found;
                                Throwable cursorFailure = null;
                                try {
                                    // An empty cursor gives null, which falls back to the generic
                                    // name just like a failed query.
                                    found = cursor.moveToFirst() ? cursor.getString(0) : null;
                                } catch (Throwable throwable) {
                                    cursorFailure = throwable;
                                    throw throwable;
                                } finally {
                                    CloseableKt.closeFinally(cursor, cursorFailure);
                                }
                                displayName = found;
                            }
                        } catch (Exception ignored) {
                        }
                        // "Sunday service banner.final.jpeg" becomes "Sunday service banner.fi",
                        // because the last extension is dropped first and the result is then cut
                        // to 24 characters. A name with no dot is kept whole before the cut.
                        String name = displayName != null ? StringsKt.take(StringsKt.substringBeforeLast(displayName, '.', displayName), 24)
                                : LicenseKt.localized("Picture", "\u0c1a\u0c3f\u0c24\u0c4d\u0c30\u0c02");
                        int iw = ((Bitmap) bitmapRef.element).getWidth();
                        int ih = ((Bitmap) bitmapRef.element).getHeight();
                        // The final bitmap size, the saved file and the holder with the bitmap
                        // itself are all handed to the main thread.
                        activity.mainHandler.post(new BackgroundJob(activity, name, bitmapFile, iw, ih, bitmapRef, 0));
                    } catch (Exception e) {
                        // This catch covers the stream, decode, file write and cursor steps for
                        // this Uri, and the loop then continues with the next Uri.
                        activity.mainHandler.post(new ErrorHandler(activity, e, 2));
                    }
                }
                return;
            }
        }
    }
}

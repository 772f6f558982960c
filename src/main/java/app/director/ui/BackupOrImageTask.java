/*
 * Runnable that does one of two jobs, chosen by the constructor that built it and kept in mode.
 * The backup job compares a fetched backup JSON object with versions stored in the activity's
 * preferences and, when it qualifies, shows a restore dialog whose two buttons receive the backup
 * and its version. The image job decodes a picture from a content Uri, scales it, writes it into
 * the app's files directory and posts an ImageKeyNotifier carrying the file to the activity's main
 * handler. Both jobs share the same fields, so source, force and extra mean different things in
 * each mode. Image failures are posted as an ErrorHandler instead of being thrown.
 */
package app.director.ui;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;

import app.account.LicenseKt;
import app.account.TextHelpers;
import com.fenviria.switcher.director.DirectorActivity;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Mode 0 offers to restore a saved backup; mode 1 stores a picked image either as a
 * QR picture (PNG, at most 900 px) or as a 1280x720 background (JPEG).
 */
public final class BackupOrImageTask implements java.lang.Runnable {

    /**
     * Selects the branch in run: 0 from the backup constructor, 1 from the image constructor; any
     * value other than 0 would also take the image branch.
     */
    public final int mode;

    public final DirectorActivity activity;

    /**
     * A backup JSONObject, possibly null, in mode 0, or the image Uri in mode 1; run casts it to
     * match the mode.
     */
    public final Object source;

    /**
     * In mode 0 it bypasses the remembered-version check and makes a missing backup produce a
     * toast. In mode 1 it picks the QR PNG output instead of the background JPEG.
     */
    public final boolean force;

    /**
     * In mode 0, the error text (possibly null) shown when there is no backup. In mode 1, the
     * Function1 that the posted ImageKeyNotifier is built with.
     */
    public final Object extra;

    /**
     * Backup constructor. A null source with a non-null msg means reading failed; null for both
     * means no backup exists.
     */
    public BackupOrImageTask(DirectorActivity activity, JSONObject source, String msg, boolean force) {
        this.mode = 0;
        this.activity = activity;
        this.source = source;
        this.extra = msg;
        this.force = force;
    }

    /**
     * Image constructor; offerKey and onKey are stored in the shared force and extra fields.
     */
    public BackupOrImageTask(DirectorActivity activity, Uri source, boolean offerKey, Function1 onKey) {
        this.mode = 1;
        this.activity = activity;
        this.source = source;
        this.force = offerKey;
        this.extra = onKey;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final DirectorActivity director = activity;
                // Once the activity is finishing, nothing is done at all: no preference writes and
                // no dialog.
                if (director.isFinishing()) {
                    return;
                }
                JSONObject backup = (JSONObject) source;
                String error = (String) extra;
                // When an error is present, backupChecked is left unset, so a later check can run
                // again.
                if (backup == null && error == null) {
                    // No backup and no error: nothing to check again.
                    director.getPrefs().edit().putBoolean("backupChecked", true).apply();
                }
                final boolean force = this.force;
                // Without a backup, only a forced check tells the user anything; an automatic
                // check returns silently.
                if (backup == null) {
                    if (force)
                        director.toast(error != null
                                ? LicenseKt.localized("Could not read the backup: ", "\u0c2c\u0c4d\u0c2f\u0c3e\u0c15\u0c2a\u0c4d \u0c1a\u0c26\u0c35\u0c32\u0c47\u0c15\u0c2a\u0c4b\u0c2f\u0c3e\u0c02: ").concat(error)
                                : LicenseKt.localized("No backup saved yet", "\u0c07\u0c02\u0c15\u0c3e \u0c2c\u0c4d\u0c2f\u0c3e\u0c15\u0c2a\u0c4d \u0c32\u0c47\u0c26\u0c41"));
                    return;
                }
                // optInt returns 0 when "version" is missing. Because both stored keys also
                // default to 0, a backup without a version is offered only when forced.
                int version = backup.optInt("version");
                // Unless forced, versions already restored or declined are not offered again.
                final int offeredVersion = version;
                // Example: backupVersion 3, backupDeclined 0, backup version 4 gives 3 >= 4 false
                // and 0 >= 4 false, so the dialog is shown. With backup version 3 the check
                // succeeds, and the task records backupChecked and stops.
                if (!force && (director.getPrefs().getInt("backupVersion", 0) >= version
                        || director.getPrefs().getInt("backupDeclined", 0) >= version)) {
                    director.getPrefs().edit().putBoolean("backupChecked", true).apply();
                    return;
                }
                Long updated = LicenseKt.parseIsoTime(backup.optString("updated_at"));
                // If updated_at can't be parsed, when stays empty and the message is built without
                // a date.
                String when = updated != null
                        ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                                .format(new Date(updated))
                        : "";
                // Each text passes an English string and an escaped alternative to localized. Both
                // button listeners receive offeredVersion, the same value compared above.
                new AlertDialog.Builder(director)
                        .setTitle(LicenseKt.localized(
                                "\u2601 Restore your church's settings?",
                                "\u2601 \u0c1a\u0c30\u0c4d\u0c1a\u0c3f \u0c38\u0c46\u0c1f\u0c4d\u0c1f\u0c3f\u0c02\u0c17\u0c4d\u0c38\u0c4d \u0c24\u0c3f\u0c30\u0c3f\u0c17\u0c3f \u0c24\u0c46\u0c1a\u0c4d\u0c1a\u0c41\u0c15\u0c4b\u0c35\u0c3e\u0c32\u0c3e?"))
                        .setMessage(LicenseKt.localized(
                                TextHelpers.joinStrings("Saved in the church account ", when, ": lower thirds, ticker, logo, sermon layouts, slides, songs, order of service, sound and look.\n\n" +
                                        "Stream keys are never saved: add them again in \u2699 Settings."),
                                "\u0c1a\u0c30\u0c4d\u0c1a\u0c3f \u0c05\u0c15\u0c4c\u0c02\u0c1f\u0c4d\u200c\u0c32\u0c4b " + when + " \u0c28 \u0c38\u0c47\u0c35\u0c4d \u0c05\u0c2f\u0c3f\u0c28\u0c35\u0c3f: \u0c32\u0c4b\u0c2f\u0c30\u0c4d \u0c25\u0c30\u0c4d\u0c21\u0c4d\u200c\u0c32\u0c41, \u0c1f\u0c3f\u0c15\u0c4d\u0c15\u0c30\u0c4d, \u0c32\u0c4b\u0c17\u0c4b, " +
                                        "\u0c2a\u0c4d\u0c30\u0c38\u0c02\u0c17\u0c02 \u0c32\u0c47\u0c05\u0c35\u0c41\u0c1f\u0c4d\u0c32\u0c41, \u0c38\u0c4d\u0c32\u0c48\u0c21\u0c4d\u0c32\u0c41, \u0c2a\u0c3e\u0c1f\u0c32\u0c41, \u0c06\u0c30\u0c3e\u0c27\u0c28 \u0c15\u0c4d\u0c30\u0c2e\u0c02, \u0c38\u0c4c\u0c02\u0c21\u0c4d, \u0c32\u0c41\u0c15\u0c4d.\n\n" +
                                        "\u0c38\u0c4d\u0c1f\u0c4d\u0c30\u0c40\u0c2e\u0c4d \u0c15\u0c40\u0c32\u0c41 \u0c0e\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c42 \u0c38\u0c47\u0c35\u0c4d \u0c15\u0c3e\u0c35\u0c41: \u2699 \u0c38\u0c46\u0c1f\u0c4d\u0c1f\u0c3f\u0c02\u0c17\u0c4d\u0c38\u0c4d\u200c\u0c32\u0c4b \u0c2e\u0c33\u0c4d\u0c33\u0c40 \u0c2a\u0c46\u0c1f\u0c4d\u0c1f\u0c02\u0c21\u0c3f."))
                        .setPositiveButton(LicenseKt.localized("Restore", "\u0c24\u0c3f\u0c30\u0c3f\u0c17\u0c3f \u0c24\u0c46\u0c1a\u0c4d\u0c1a\u0c41"), new BackupRestoreListener(director, backup, offeredVersion))
                        .setNegativeButton(LicenseKt.localized("Not now", "\u0c07\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c41 \u0c35\u0c26\u0c4d\u0c26\u0c41"), new MonitorSpeakerDeclineListener(director, offeredVersion))
                        .show();
                return;
            }
            default: {
                final DirectorActivity director = activity;
                final Uri uri = (Uri) source;
                final boolean offerKey = force;
                // onKey is not called here; it is handed to ImageKeyNotifier, which is posted to
                // the main handler.
                final Function1 onKey = (Function1) extra;
                // Every Exception thrown between opening the stream and posting the result is
                // caught below and reported on the main thread.
                try {
                    // The stream is closed whether or not decoding throws.
                    InputStream in = director.getContentResolver().openInputStream(uri);
                    // openInputStream may return null. checkNotNull turns that into an exception,
                    // which goes to the same error report.
                    Intrinsics.checkNotNull(in);
                    Bitmap full;
                    try {
                        full = BitmapFactory.decodeStream(in);
                    } catch (Throwable t) {
                        // closeFinally closes the stream while keeping t as the primary failure;
                        // the original Throwable is then rethrown.
                        kotlin.io.CloseableKt.closeFinally(in, t);
                        throw t;
                    }
                    kotlin.io.CloseableKt.closeFinally(in, null);
                    // decodeStream returns null for data it can't decode. Throwing here routes
                    // that case into the error report.
                    if (full == null)
                        throw new IllegalStateException("not a picture");
                    Handler mainH = director.mainHandler;
                    File out;
                    Bitmap qrPng = null;
                    FileOutputStream os;
                    if (offerKey) {
                        // QR pictures are scaled down to at most 900 px on the longer side.
                        float qs = Math.min(1f, 900f / Math.max(full.getWidth(), full.getHeight()));
                        qrPng = Bitmap.createScaledBitmap(full,
                                Math.max(1, (int) (full.getWidth() * qs)),
                                Math.max(1, (int) (full.getHeight() * qs)), true);
                        // The current time in the name gives each pick its own file instead of
                        // overwriting the previous one.
                        out = new File(director.getFilesDir(), "qr_" + System.currentTimeMillis() + ".png");
                        os = new FileOutputStream(out);
                    } else {
                        out = null; // background path below
                        os = null;
                    }
                    if (offerKey) {
                        try {
                            // PNG is lossless, so the quality of 100 has no effect on the output.
                            qrPng.compress(Bitmap.CompressFormat.PNG, 100, os);
                        } catch (Throwable t) {
                            kotlin.io.CloseableKt.closeFinally(os, t);
                            throw t;
                        }
                        kotlin.io.CloseableKt.closeFinally(os, null);
                        // Posting runs the notifier on the main thread. The QR branch passes 0 and
                        // the background branch passes 1.
                        mainH.post(new ImageKeyNotifier(onKey, out, 0));
                        return;
                    }
                    int sc = 1280;
                    // 1280 * 9 / 16 is exactly 720, so the canvas is a 16:9 frame.
                    Bitmap small = Bitmap.createBitmap(sc, sc * 9 / 16, Bitmap.Config.ARGB_8888);
                    // cover-math: fill the whole rect from the center, crop the overflow.
                    float s = Math.max(sc / (float) full.getWidth(), small.getHeight() / (float) full.getHeight());
                    float dw = full.getWidth() * s, dh = full.getHeight() * s;
                    new Canvas(small).drawBitmap(full, null,
                            new RectF((sc - dw) / 2f, (small.getHeight() - dh) / 2f,
                                    (sc + dw) / 2f, (small.getHeight() + dh) / 2f),
                            new Paint(Paint.FILTER_BITMAP_FLAG));
                    out = new File(director.getFilesDir(), "bg_" + System.currentTimeMillis() + ".jpg");
                    os = new FileOutputStream(out);
                    try {
                        // JPEG at quality 90 keeps the background file small.
                        small.compress(Bitmap.CompressFormat.JPEG, 90, os);
                    } catch (Throwable t) {
                        kotlin.io.CloseableKt.closeFinally(os, t);
                        throw t;
                    }
                    kotlin.io.CloseableKt.closeFinally(os, null);
                    mainH.post(new ImageKeyNotifier(onKey, out, 1));
                    return;
                } catch (Exception e) {
                    // report the failure on the main thread
                    director.mainHandler.post(new ErrorHandler(director, e, 0));
                    return;
                }
            }
        }
    }
}

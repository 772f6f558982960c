/*
 * run dispatches on Sign. Both branches read through the activity's ContentResolver and close each
 * stream with closeFinally whether or not reading fails. Each branch reports its result or error
 * by posting a Runnable to mainHandler, so UI work happens on the main thread.
 */
package app.director.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.fenviria.switcher.director.DirectorActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import app.account.LicenseKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

/**
 * Reads a picked file off the main thread.
 * Mode 0: a picture, scaled down to at most 640 px on its longer side and saved as logo.png
 * in the app's files dir. Any other mode: a songs file (.json or .txt, at most 3,000,000 bytes).
 * The result or the error is posted to the activity's main handler.
 */
public final class FileLoadTask implements Runnable {
    public final int Sign;
    public final DirectorActivity createScalingOptions;
    public final Uri skipIterations;

    public FileLoadTask(DirectorActivity activity, Uri uri, int i) {
        this.Sign = i;
        this.createScalingOptions = activity;
        this.skipIterations = uri;
    }

    @Override
    public final void run() {
        Exception error;
        switch (this.Sign) {
            case 0: {
                DirectorActivity activity2 = this.createScalingOptions;
                Uri target2 = this.skipIterations;
                try {
                    InputStream saved = activity2.getContentResolver().openInputStream(target2);
                    // A null stream from the resolver becomes a NullPointerException, which the
                    // error path below reports.
                    Objects.requireNonNull(saved);
                    InputStream input = saved;
                    Bitmap originalType;
                    try {
                        // decodeStream returns null instead of throwing for undecodable data,
                        // which becomes the "not a picture" error.
                        originalType = BitmapFactory.decodeStream(input);
                    } catch (Throwable t) {
                        CloseableKt.closeFinally(input, t);
                        throw t;
                    }
                    CloseableKt.closeFinally(input, null);
                    if (originalType == null) {
                        throw new IllegalStateException("not a picture");
                    }
                    // The longer side is scaled to 640 px. For example, 1280×720 gives 640/1280 =
                    // 0.5 → 640×360, while 320×200 gives min(1, 2.0) = 1 and is kept as is.
                    float targetDensity = Math.min(1.0f, 640.0f / ((float) Math.max(originalType.getWidth(), originalType.getHeight())));
                    if (targetDensity < 1.0f) {
                        // The int casts truncate, so a side can come out one pixel short; the
                        // filter flag smooths the downscale.
                        originalType = Bitmap.createScaledBitmap(originalType, (int) (((float) originalType.getWidth()) * targetDensity), (int) (((float) originalType.getHeight()) * targetDensity), true);
                    }
                    Objects.requireNonNull(originalType);
                    Bitmap image = originalType;
                    FileOutputStream out = new FileOutputStream(new File(activity2.getFilesDir(), "logo.png"));
                    try {
                        // PNG is lossless, so the quality value has no effect; FileOutputStream
                        // replaces any earlier logo.png.
                        image.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (Throwable t) {
                        CloseableKt.closeFinally(out, t);
                        throw t;
                    }
                    CloseableKt.closeFinally(out, null);
                    activity2.mainHandler.post(new ActivityTask(activity2, 6));
                    return;
                } catch (Exception e2) {
                    error = e2;
                    activity2.mainHandler.post(new ErrorHandler(activity2, error, 3));
                    return;
                }
            }
            default: {
                DirectorActivity activity = this.createScalingOptions;
                Uri target = this.skipIterations;
                try {
                    InputStream popStyle = activity.getContentResolver().openInputStream(target);
                    Objects.requireNonNull(popStyle);
                    InputStream source = popStyle;
                    byte[] red;
                    try {
                        ByteArrayOutputStream blue = new ByteArrayOutputStream();
                        byte[] byteArray = new byte[65536];
                        int dimension = 0;
                        // Reads in 64 KiB blocks and checks the running total before keeping each
                        // block. Reading stops as soon as the total passes 3,000,000 bytes, and a
                        // file of exactly 3,000,000 bytes is accepted.
                        while (true) {
                            int intValue = source.read(byteArray);
                            if (intValue < 0) {
                                break;
                            }
                            dimension += intValue;
                            if (dimension > 3000000) {
                                throw new IllegalStateException(LicenseKt.localized("too big for a songs file",
                                        "\u0c2a\u0c3e\u0c1f\u0c32 \u0c2b\u0c48\u0c32\u0c4d\u200c\u0c15\u0c3f \u0c1a\u0c3e\u0c32\u0c3e \u0c2a\u0c46\u0c26\u0c4d\u0c26\u0c26\u0c3f"));
                            }
                            blue.write(byteArray, 0, intValue);
                        }
                        red = blue.toByteArray();
                    } catch (Throwable t) {
                        CloseableKt.closeFinally(source, t);
                        throw t;
                    }
                    CloseableKt.closeFinally(source, null);
                    Objects.requireNonNull(red);
                    // a zero byte near the start means a binary file
                    List format = ArraysKt.take(red, 4096);
                    // An empty file passes this check and goes on to parsing.
                    if (!format.isEmpty()) {
                        Iterator fontFamily = format.iterator();
                        while (fontFamily.hasNext()) {
                            if (((Number) fontFamily.next()).byteValue() == 0) {
                                throw new IllegalStateException(LicenseKt.localized("not a songs file (.json or .txt)",
                                        "\u0c07\u0c26\u0c3f \u0c2a\u0c3e\u0c1f\u0c32 \u0c2b\u0c48\u0c32\u0c4d \u0c15\u0c3e\u0c26\u0c41 (.json \u0c32\u0c47\u0c26\u0c3e .txt)"));
                            }
                        }
                    }
                    // Malformed UTF-8 sequences are replaced rather than rejected.
                    String str = new String(red, StandardCharsets.UTF_8);
                    List list;
                    // After trimming, a leading '[' or '{' selects JSON parsing, which may yield
                    // many songs. Anything else is parsed as one plain-text song; a null result
                    // becomes an empty list that is still posted.
                    if (StringsKt.startsWith(StringsKt.trim((CharSequence) str).toString(), "[", false) || StringsKt.startsWith(StringsKt.trim((CharSequence) str).toString(), "{", false)) {
                        list = SongParser.parseSongsJson(str, new DirectorTask5(activity, 6));
                    } else {
                        Song parseSong = SongParser.parseSong(str, new DirectorTask5(activity, 7));
                        list = parseSong != null ? CollectionsKt.listOf(parseSong) : CollectionsKt.emptyList();
                    }
                    activity.mainHandler.post(new SongListUpdate(activity, list));
                    return;
                } catch (Exception e) {
                    error = e;
                    // Both branches report through ErrorHandler, with 3 for the picture branch and
                    // 1 for the songs branch.
                    activity.mainHandler.post(new ErrorHandler(activity, error, 1));
                    return;
                }
            }
        }
    }
}

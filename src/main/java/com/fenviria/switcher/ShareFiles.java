package com.fenviria.switcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.List;
import java.util.Set;

import kotlin.collections.SetsKt;

/**
 * Read-only provider at authority "&lt;package&gt;.files" that lets another app open the report
 * files the Director shares (SlideRenderer.shareFiles). A URI is
 * content://&lt;package&gt;.files/&lt;dirName&gt;/&lt;fileName&gt; and names a file directly inside
 * one of the app's files/&lt;dirName&gt; folders listed in allowedDirs: "activity" (activity
 * monitor reports) and "crash" (crash reports). Any other URI is not found.
 */
public final class ShareFiles extends ContentProvider {
    /** Names of the folders under the app's files directory that this provider serves. */
    public static final Set allowedDirs = SetsKt.setOf(new String[]{"activity", "crash"});

    @Override
    public final boolean onCreate() {
        return true;
    }

    /** The file a URI names, or null when it is outside the served folders. */
    private File resolve(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 2 || !allowedDirs.contains(segments.get(0))) {
            return null;
        }
        String name = segments.get(1);
        // The name must be a plain file name, so "../x" or "a/b" cannot leave the folder.
        if (!name.equals(new File(name).getName()) || name.equals("..") || name.equals(".")) {
            return null;
        }
        return new File(new File(getContext().getFilesDir(), segments.get(0)), name);
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = resolve(uri);
        if (file == null || !file.isFile()) {
            return null;
        }
        String[] columns = projection != null ? projection : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(columns[i])) {
                row[i] = file.length();
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public final String getType(Uri uri) {
        File file = resolve(uri);
        if (file == null) {
            return null;
        }
        String name = file.getName();
        if (name.endsWith(".csv")) {
            return "text/csv";
        }
        String guessed = URLConnection.guessContentTypeFromName(name);
        return guessed != null ? guessed : "text/plain";
    }

    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = resolve(uri);
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(uri.toString());
        }
        // Reports are only read by the receiving app, whatever mode it asks for.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("ShareFiles is read-only");
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("ShareFiles is read-only");
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("ShareFiles is read-only");
    }
}

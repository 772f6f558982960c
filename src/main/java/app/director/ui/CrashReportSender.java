/*
 * Dialog click handler with two modes, chosen by which constructor built it. Mode 0 clears a
 * shared flag, sends a brightness event through SlideRenderer with the captured refs, and then
 * turns "ael" off on the camera stream. Mode 1 copies each report that sits directly in the app's
 * crash folder to a "sent_" file, shares all reports with a text body, and then deletes the given
 * paths. The untyped fields hold different objects in each mode.
 */
package app.director.ui;

import android.content.DialogInterface;

import app.account.LicenseKt;
import app.account.TextHelpers;
import kotlin.collections.CollectionsKt;
import kotlin.io.FileAlreadyExistsException;
import kotlin.io.FileSystemException;
import kotlin.io.NoSuchFileException;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import com.fenviria.switcher.director.DirectorActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public final class CrashReportSender implements DialogInterface.OnClickListener {
    /**
     * Mode 1: the report text. Mode 0: a LongRef.
     */
    public final Serializable files;
    /**
     * Mode 1: the list of report files. Mode 0: the CameraStream.
     */
    public final Object items;
    /**
     * Mode 1: a list passed to cleanupFiles. Mode 0: a second LongRef.
     */
    public final Object paths;
    /**
     * Mode 1: the DirectorActivity. Mode 0: the BooleanRef flag.
     */
    public final Object owner;
    /**
     * 0 selects the stream branch; any other value selects the crash report branch.
     */
    public final int kind;
    /**
     * Mode 1: a File passed to cleanupFiles. Mode 0: an IntRef.
     */
    public final Serializable extra;

    public CrashReportSender(DirectorActivity activity, ArrayList reports, String str, List list, File file2) {
        kind = 1;
        this.owner = activity;
        this.items = reports;
        this.files = str;
        this.paths = list;
        this.extra = file2;
    }

    public CrashReportSender(Ref.BooleanRef flag, CameraStream stream, Ref.LongRef ref, Ref.IntRef state, Ref.LongRef ref2) {
        kind = 0;
        this.owner = flag;
        this.items = stream;
        this.files = ref;
        this.extra = state;
        this.paths = ref2;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        try {
            switch (this.kind) {
                case 0: {
                    Ref.BooleanRef flag = (Ref.BooleanRef) this.owner;
                    // The flag is cleared before sendBrightnessEvent, which receives the same ref.
                    flag.element = false;
                    CameraStream stream = (CameraStream) this.items;
                    SlideRenderer.sendBrightnessEvent((Ref.LongRef) this.files, stream, flag, (Ref.IntRef) this.extra, (Ref.LongRef) this.paths, true);
                    stream.sendJson(new JSONObject().put("t", "ael").put("on", false));
                    return;
                }
                default: {
                    DirectorActivity ctx = (DirectorActivity) this.owner;
                    File crash = new File(ctx.getFilesDir(), "crash");
                    crash.mkdirs();
                    ArrayList reports = (ArrayList) this.items;
                    // Sets the initial capacity to the number of reports.
                    ArrayList copies = new ArrayList(CollectionsKt.collectionSizeOrDefault(reports, 10));
                    Iterator it = reports.iterator();
                    while (it.hasNext()) {
                        File source = (File) it.next();
                        // File.equals compares path strings, so only files whose parent path is
                        // the crash folder path, written the same way, get copied.
                        if (Objects.equals(source.getParentFile(), crash)) {
                            // For example, crash/log.txt is copied to crash/sent_log.txt.
                            File newFile = new File(crash, TextHelpers.concatStrings("sent_", source.getName()));
                            if (!source.exists()) {
                                throw new NoSuchFileException(source, null, "The source file doesn't exist.");
                            }
                            // An existing "sent_" copy is deleted and replaced; if it cannot be
                            // deleted, the whole share is aborted.
                            if (newFile.exists() && !newFile.delete()) {
                                throw new FileAlreadyExistsException(source, newFile, "Tried to overwrite the destination, but failed to delete it.");
                            }
                            if (source.isDirectory()) {
                                // For a directory, only the target directory is created; nothing
                                // inside it is copied.
                                if (!newFile.mkdirs()) {
                                    throw new FileSystemException(source, newFile, "Failed to create target directory.");
                                }
                            } else {
                                File parentFile = newFile.getParentFile();
                                if (parentFile != null) {
                                    parentFile.mkdirs();
                                }
                                FileInputStream input = new FileInputStream(source);
                                try {
                                    FileOutputStream output = new FileOutputStream(newFile);
                                    try {
                                        // Copies through an 8192-byte buffer.
                                        kotlin.io.ByteStreamsKt.copyTo(input, output, 8192);
                                    } catch (Throwable copyError) {
                                        // The in-flight error goes to closeFinally so that a
                                        // failing close does not hide it. output always closes
                                        // before input.
                                        kotlin.io.CloseableKt.closeFinally(output, copyError);
                                        throw copyError;
                                    }
                                    kotlin.io.CloseableKt.closeFinally(output, null);
                                } catch (Throwable streamError) {
                                    // This also runs when opening the output fails, so the input
                                    // stream is closed on every path.
                                    kotlin.io.CloseableKt.closeFinally(input, streamError);
                                    throw streamError;
                                }
                                kotlin.io.CloseableKt.closeFinally(input, null);
                            }
                            // The copy, not the original, is the file that gets shared.
                            source = newFile;
                        }
                        copies.add(source);
                    }
                    // Body: device info, a blank line, then files cut to 6000 characters. Cleanup runs only after shareFiles returns.
                    SlideRenderer.shareFiles(ctx, "GC Switcher crash report", TextHelpers.concatThreeStrings(SlideRenderer.deviceInfo(ctx), "\n\n", StringsKt.take((String) this.files, 6000)), copies);
                    // Not reached if shareFiles throws, so the files stay in place in that case.
                    DirectorActivity.cleanupFiles((List) this.paths, (File) this.extra, ctx);
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Uses the same unchecked rethrow as in CameraOptionToggle, so I/O errors leave
            // without wrapping.
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

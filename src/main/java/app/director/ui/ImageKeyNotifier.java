/*
 * Builds a map key for an image file and hands it to a callback when the task runs, on whichever
 * thread executes it.
 */
package app.director.ui;

import app.account.TextHelpers;
import kotlin.jvm.functions.Function1;

import java.io.File;

public final class ImageKeyNotifier implements Runnable {
    public final Function1 callback;
    public final File file;
    public final int mode;

    public ImageKeyNotifier(Function1 imageKeyCreated, File image, int mode) {
        this.mode = mode;
        this.callback = imageKeyCreated;
        this.file = image;
    }

    @Override
    public final void run() {
        String entryKey;
        // Both branches build the same key, so a file at /a/b.png yields img:/a/b.png whatever the
        // mode.
        switch (this.mode) {
            case 0: {
                entryKey = TextHelpers.concatStrings("img:", this.file.getAbsolutePath());
                break;
            }
            default: {
                entryKey = TextHelpers.concatStrings("img:", this.file.getAbsolutePath());
                break;
            }
        }
        this.callback.invoke(entryKey);
    }
}

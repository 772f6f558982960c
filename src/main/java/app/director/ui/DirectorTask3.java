/*
 * Runnable whose kind picks one of three actions on a DirectorActivity for a given file. Kind 0
 * finishes the recording with a crash message, kind 1 finishes it with an empty message, and any
 * other kind logs whether the file has been added as a video feed, together with the current song
 * count.
 */
package app.director.ui;

import android.util.Log;

import app.account.LicenseKt;
import com.fenviria.switcher.director.DirectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class DirectorTask3 implements Runnable {
    public final int kind;
    public final DirectorActivity activity;
    public final File file;

    public DirectorTask3(DirectorActivity directorActivity, File file, int i) {
        this.kind = i;
        this.activity = directorActivity;
        this.file = file;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.activity.finishRecording(this.file, LicenseKt.localized("⚠ Ended by the crash", "⚠ యాప్ ఆగిపోవడంతో ముగిసింది"));
                break;
            case 1:
                this.activity.finishRecording(this.file, "");
                break;
            default:
                DirectorActivity directorActivity = this.activity;
                ArrayList arrayList = directorActivity.assignedCams;
                boolean z2 = false;
                if (arrayList == null || !arrayList.isEmpty()) {
                    Iterator it = arrayList.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        String str = ((VideoFeed) it.next()).uri;
                        String name = this.file.getName();
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                        // A feed matches when its uri ends with the file's name, case-sensitive,
                        // so ".../clip.mp4" matches clip.mp4 but not Clip.mp4. An empty list
                        // leaves the flag false.
                        if (kotlin.text.StringsKt.endsWith(str, name, false)) {
                            z2 = true;
                            break;
                        }
                    }
                }
                Log.i("FenviRia", "CI: picked video added " + z2 + " songs " + directorActivity.loadSongs().size());
                break;
        }
    }
}

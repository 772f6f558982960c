package app.director.ui;

import app.account.LicenseKt;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.List;

/**
 * Runs on the main thread with the songs read from an imported file: a file without songs is
 * reported, otherwise the songs are merged into the library (ImportTask mode 0).
 */
public final class SongListUpdate implements Runnable {
    public final DirectorActivity activity;
    public final List songs;

    public SongListUpdate(DirectorActivity activity, List songs) {
        this.activity = activity;
        this.songs = songs;
    }

    @Override
    public final void run() {
        if (this.songs.isEmpty()) {
            this.activity.toast(LicenseKt.localized("No songs found in this file",
                    "\u0c08 \u0c2b\u0c48\u0c32\u0c4d\u200c\u0c32\u0c4b \u0c2a\u0c3e\u0c1f\u0c32\u0c41 \u0c32\u0c47\u0c35\u0c41"));
            return;
        }
        new ImportTask(this.activity, this.songs).run();
    }
}

/*
 * Runnable that shows one song's lyric through the director activity. Mode 0 passes 1 and "lt";
 * any other mode passes 2 and "full".
 */
package app.director.ui;

import com.fenviria.switcher.director.DirectorActivity;

public final class SceneSwitchTask implements java.lang.Runnable {

    public final int mode;

    public final DirectorActivity activity;

    public final Song scene;

    public SceneSwitchTask(DirectorActivity activity, Song scene, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.scene = scene;
    }

    @Override
    public final void run() {
        // Only 0 is handled on its own; every other mode value gives the full form.
        switch (mode) {
            case 0: {
                final DirectorActivity director = activity;
                final Song song = scene;
                director.showSongLyric(song, 1, "lt");
                return;
            }
            default: {
                final DirectorActivity director = activity;
                final Song song = scene;
                director.showSongLyric(song, 2, "full");
                return;
            }
        }
    }
}

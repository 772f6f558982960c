/*
 * Deferred action bound to one song. Modes 0 and 1 both select the song, and any other mode shows
 * its lyric one step before the activity's current songIndex.
 */
package app.director.ui;

import com.fenviria.switcher.director.DirectorActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DirectorTask4 implements Function0<Object> {

    public final int mode;

    public final DirectorActivity activity;

    public final Song item;

    public DirectorTask4(DirectorActivity activity, Song song, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = song;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (mode) {
            case 0:
                this.activity.selectSong(this.item);
                break;
            case 1:
                this.activity.selectSong(this.item);
                break;
            default:
                DirectorActivity activity = this.activity;
                // The step back is clamped at 0, so songIndex 0 gives 0 and songIndex 5 gives 4.
                // The last argument is passed as null.
                activity.showSongLyric(this.item, Math.max(0, activity.songIndex - 1), null);
                break;
        }
        return Unit.INSTANCE;
    }
}

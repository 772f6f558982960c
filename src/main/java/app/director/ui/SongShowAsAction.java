/*
 * Writes the song display choice to preferences, "lt" when translit is set and "full" otherwise,
 * and then reruns the song search for the stored title.
 */
package app.director.ui;

import com.fenviria.switcher.director.DirectorActivity;

// Stores how songs are shown ("lt" or "full") and searches the songs again.
public final class SongShowAsAction implements kotlin.jvm.functions.Function0 {
    public final DirectorActivity activity;
    public final boolean translit;
    public final String title;

    public SongShowAsAction(DirectorActivity directorActivity, boolean z, String str) {
        this.activity = directorActivity;
        this.translit = z;
        this.title = str;
    }

    @Override
    public final Object invoke() {
        DirectorActivity activity = this.activity;
        // apply updates the in-memory preferences before it returns, so the search that follows
        // already reads the new choice.
        activity.getPrefs().edit().putString("songShowAs", translit ? "lt" : "full").apply();
        activity.searchSongs(title);
        return kotlin.Unit.INSTANCE;
    }
}

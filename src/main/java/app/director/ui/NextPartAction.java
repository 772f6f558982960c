/*
 * Shows the song section at index, or a toast when index is past the last section.
 */
package app.director.ui;

/** Shows the given part of the song, or notes that the last part was reached. */
public final class NextPartAction implements kotlin.jvm.functions.Function0 {
    public final int index;
    public final java.util.List sections;
    public final com.fenviria.switcher.director.DirectorActivity activity;
    public final app.director.ui.Song songItem;

    public NextPartAction(final int index, final java.util.List sections, final com.fenviria.switcher.director.DirectorActivity activity, final app.director.ui.Song songItem) {
        this.index = index;
        this.sections = sections;
        this.activity = activity;
        this.songItem = songItem;
    }

    @Override
    public final Object invoke() {
        // Only the upper bound is checked: with 4 sections, index 3 is shown and index 4 or more
        // gives the toast.
        if (this.index < this.sections.size()) this.activity.showSongLyric(this.songItem, this.index, null); else this.activity.toast(app.account.LicenseKt.localized("Last part of this song", "ఈ పాటలో ఇదే చివరి భాగం"));
        return kotlin.Unit.INSTANCE;
    }
}

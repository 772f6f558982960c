/*
 * Stores the "show as" preference as lt or full, under the Bible key for kind 0 and the song key
 * for any other kind. It then either re-shows the item with the new layout or refreshes the words
 * panel.
 */
package app.director.ui;

/** Stores the "show as" choice (lower third or full) for Bible (kind 0) or songs, then re-shows or refreshes. */
public final class ShowAsAction implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final com.fenviria.switcher.director.DirectorActivity activity;
    public final boolean shortForm;
    public final boolean openDetail;
    public final Object item;

    public ShowAsAction(final com.fenviria.switcher.director.DirectorActivity activity, final boolean shortForm, final boolean openDetail, final Object item, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.shortForm = shortForm;
        this.openDetail = openDetail;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        final boolean shortForm = this.shortForm;
        switch (this.kind) {
        case 0: {
            // shortForm true stores "lt" and false stores "full".
            this.activity.getPrefs().edit().putString("bibleShowAs", shortForm ? "lt" : "full").apply();
            // With openDetail the item must be a PositionedText.
            if (this.openDetail) this.activity.showVerse((app.director.ui.PositionedText) this.item, null); else this.activity.refreshWordsPanel();
            return kotlin.Unit.INSTANCE;
        }
        default: {
            this.activity.getPrefs().edit().putString("songShowAs", shortForm ? "lt" : "full").apply();
            if (this.openDetail) {
                // Re-shows the song at the activity's current part, so the view stays on the same
                // section.
                final int part = this.activity.currentSongPart;
                this.activity.showSongLyric((app.director.ui.Song) this.item, part, null);
            } else this.activity.refreshWordsPanel();
            return kotlin.Unit.INSTANCE;
        }
        }
    }
}

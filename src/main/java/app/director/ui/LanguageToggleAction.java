/*
 * Advances the stored Bible language one step in the cycle, toasts its label, then either re-shows
 * the pending verse or refreshes the words panel.
 */
package app.director.ui;

/** Cycles the Bible language (te → en → both), shows it, and re-shows the verse or refreshes the panel. */
public final class LanguageToggleAction implements kotlin.jvm.functions.Function0 {
    public final com.fenviria.switcher.director.DirectorActivity activity;
    public final String language;
    public final boolean reopen;
    public final app.director.ui.PositionedText pending;

    public LanguageToggleAction(final com.fenviria.switcher.director.DirectorActivity activity, final String language, final boolean reopen, final app.director.ui.PositionedText pending) {
        this.activity = activity;
        this.language = language;
        this.reopen = reopen;
        this.pending = pending;
    }

    @Override
    public final Object invoke() {
        final java.util.List<String> modes = kotlin.collections.CollectionsKt.listOf(new String[]{"te", "en", "both"});
        // The next mode is (index + 1) mod 3: te gives en, en gives both, both gives te; an
        // unknown language has index -1 and so gives te.
        this.activity.getPrefs().edit().putString("bibleLang", modes.get((modes.indexOf(this.language) + 1) % modes.size())).apply();
        // Recomputes the same next mode so the toast matches what was stored.
        this.activity.toast(com.fenviria.switcher.director.DirectorActivity.languageLabel(modes.get((modes.indexOf(this.language) + 1) % modes.size())));
        // reopen true redraws the pending verse with the new language; otherwise only the panel is
        // refreshed.
        if (this.reopen) this.activity.showVerse(this.pending, null); else this.activity.refreshWordsPanel();
        return kotlin.Unit.INSTANCE;
    }
}

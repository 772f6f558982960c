package app.director.ui;

/** One line of text in Telugu and English, with its words. */
public final class BilingualLine {
    public final long id;
    public final String key;
    public String te;
    public String en;
    public final int flags;
    public final int sortOrder;
    public final int lineNumber;
    public int position;
    public final java.util.ArrayList words;

    public BilingualLine(final long id, final String key, final String te, final String en, final int flags, final int sortOrder, final int lineNumber, final int position, final java.util.ArrayList words) {
        this.id = id;
        this.key = key;
        this.te = te;
        this.en = en;
        this.flags = flags;
        this.sortOrder = sortOrder;
        this.lineNumber = lineNumber;
        this.position = position;
        this.words = words;
    }

    /** Display helper: pick text by language ('te'|'en'|'both'). */
    public final String pick(final String lang) {
        // en gives en; both gives te · en unless the two are equal, in which case te
        // alone; any other value gives te. A null lang throws.
        return (!lang.equals("en") ? (lang.equals("both") && !kotlin.jvm.internal.Intrinsics.areEqual(this.te, this.en) ? app.account.TextHelpers.concatThreeStrings(this.te, " · ", this.en) : this.te) : this.en);
    }
}

/*
 * A value type whose equality and hash use only book, chapter and verse. The mutable selected flag
 * is ignored by both, so toggling it never changes how hits compare or where they sit in hash
 * sets.
 */
package app.director.ui;

// A search hit: book, chapter and verse numbers, plus a selection flag.
public final class VerseHit {

    public final int book, chapter, verse;
    /**
     * Starts false and is left out of toString.
     */
    public boolean selected;

    public VerseHit(int book, int chapter, int verse) {
        this.book = book;
        this.chapter = chapter;
        this.verse = verse;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof VerseHit)) return false;
        VerseHit verseHit = (VerseHit) other;
        if (this.book != verseHit.book) return false;
        if (this.chapter != verseHit.chapter) return false;
        return this.verse == verseHit.verse;
    }

    @Override
    public final int hashCode() {
        // Combines the three fields base 31, so (1, 2, 3) gives (1*31+2)*31+3 = 1026.
        return Integer.hashCode(this.verse) + ((Integer.hashCode(this.chapter) + (Integer.hashCode(this.book) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Hit(book=" + this.book + ", chapter=" + this.chapter + ", verse=" + this.verse + ")";
    }
}

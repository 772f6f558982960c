/*
 * Runs LookupTables.parseReferences on spoken English and Telugu, and writes each VerseHit as
 * "book chapter:verse;" so a whole result is compared as one string.
 */
package reference;

import static org.junit.Assert.assertEquals;

import app.director.ui.BilingualLabel;
import app.director.ui.VerseHit;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.jvm.functions.Function3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Bible reference finder on spoken English and Telugu, with a verifier that knows the chapter sizes. */
@RunWith(RobolectricTestRunner.class)
public class LookupTablesTest {
    /**
     * Books are given by number with an English and a Telugu name; the verifier accepts up to
     * chapter 30 and verse 40 in any book.
     */
    private static LookupTables finder() {
        ArrayList<BilingualLabel> books = new ArrayList<>(Arrays.asList(
                new BilingualLabel(19, "Psalms", "\u0c15\u0c40\u0c30\u0c4d\u0c24\u0c28\u0c32\u0c41"),
                new BilingualLabel(43, "John", "\u0c2f\u0c4b\u0c39\u0c3e\u0c28\u0c41"),
                new BilingualLabel(62, "1 John", "1 \u0c2f\u0c4b\u0c39\u0c3e\u0c28\u0c41")));
        // Every book here has 30 chapters of 40 verses.
        Function3 verifier = (book, chapter, verse) -> ((Integer) chapter) <= 30 && ((Integer) verse) <= 40;
        return new LookupTables(books, verifier);
    }

    private static String hits(LookupTables finder, String text) {
        StringBuilder sb = new StringBuilder();
        for (Object hit : finder.parseReferences(text)) {
            VerseHit h = (VerseHit) hit;
            sb.append(h.book).append(' ').append(h.chapter).append(':').append(h.verse).append(';');
        }
        // Empty when parseReferences finds nothing.
        return sb.toString();
    }

    @Test
    public void findsBookChapterAndVerse() {
        LookupTables finder = finder();
        assertEquals("43 3:16;", hits(finder, "John 3:16"));
        // The spoken "first John" resolves to book 62, 1 John, not to John.
        assertEquals("62 4:8;", hits(finder, "first John 4:8"));
        assertEquals("19 23:1;", hits(finder, "\u0c15\u0c40\u0c30\u0c4d\u0c24\u0c28\u0c32\u0c41 23:1"));
    }

    @Test
    public void aVerseTheVerifierRefusesIsNoHit() {
        // Verse 99 is over the verifier's 40, so the reference gives no hit.
        assertEquals("", hits(finder(), "John 3:99"));
    }
}

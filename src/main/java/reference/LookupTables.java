/*
 * Finds Bible references in Telugu or English text and turns them into (book, chapter, verse)
 * hits. The constructor builds word, prefix-key and fuzzy-key indexes of book names, plus a map
 * from each book to its leading number. parseReferences splits the text into tokens and walks
 * them; a token that names a book is matched through stages that grow looser, and the chapter and
 * verse numbers after it are read. Chapter and verse keywords with a number beside them also set
 * the chapter or add a hit. The current book, chapter and candidate list are kept on the instance
 * between calls, and resolveBook checks each reference through the verifier callback, which can
 * switch the current book to another candidate.
 */
package reference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.director.ui.BilingualLabel;
import app.director.ui.SceneSpec;
import app.director.ui.TeluguTextUtils;
import app.director.ui.ValueComparator;
import app.director.ui.VerseHit;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Finds Bible references (book, chapter, verse) in Telugu or English text.
 */
public final class LookupTables {
    /**
     * Tokens are runs of letters, combining marks or digits, or a lone colon; all other
     * punctuation and whitespace is dropped. The colon is kept as its own token so that a verse
     * number can be found after it, as in "3:16" giving "3", ":" and "16".
     */
    public static final Regex tokenPattern = new Regex("[\\p{L}\\p{M}\\p{N}]+|:");
    /**
     * Keywords for a chapter, tested with TeluguTextUtils.matchesAny. A token that matches is
     * never taken as a book name. With a number before or after it, it sets the current chapter.
     * After a chapter-and-verse pair, it stops that pair from being used as a reference on its
     * own.
     */
    public static final List chapterWords = CollectionsKt.listOf(new String[]{"\u0c05\u0c27\u0c4d\u0c2f\u0c3e\u0c2f",
            "\u0c05\u0c27\u0c4d\u0c2f\u0c3e", "\u0c1a\u0c3e\u0c2a\u0c4d\u0c1f\u0c30\u0c4d", "chapter"});
    /**
     * Keywords for a verse, tested with TeluguTextUtils.matchesAny. They keep a token out of book
     * detection and, once a chapter is known, turn the number next to them into a verse hit.
     */
    public static final List verseWords = CollectionsKt.listOf(new String[]{"\u0c35\u0c1a\u0c28", "\u0c35\u0c3e\u0c15\u0c4d\u0c2f",
            "\u0c35\u0c30\u0c4d\u0c38\u0c4d", "\u0c35\u0c38\u0c4d", "verse"});
    /**
     * Words that refer back to the chapter already in effect, such as "same". A chapter keyword
     * right after one of these keeps currentChapter and reads no number. The lookup uses the raw
     * token, not its lowercase form.
     */
    public static final Set ordinalWordsSet = ArraysKt.toSet(new String[]{"\u0c05\u0c26\u0c47", "\u0c07\u0c26\u0c47", "same",
            "\u0c38\u0c47\u0c2e\u0c4d"});
    /**
     * Prefixes of filler words around a book name, such as "book", "of" and "apostles". A token
     * starting with any of them is never a book candidate. After a detected book name, tokens
     * starting with them are skipped before the chapter number is read. The test is startsWith, so
     * longer words that share the prefix are treated the same way.
     */
    public static final List bookNameWords = CollectionsKt.listOf(new String[]{"\u0c38\u0c41\u0c35\u0c3e\u0c30\u0c4d\u0c24",
            "\u0c17\u0c4d\u0c30\u0c02\u0c25", "\u0c2a\u0c24\u0c4d\u0c30\u0c3f\u0c15", "\u0c30\u0c3e\u0c38\u0c3f\u0c28",
            "\u0c35\u0c4d\u0c30\u0c3e\u0c38\u0c3f\u0c28", "\u0c35\u0c4d\u0c30\u0c3e\u0c2f\u0c2c\u0c21\u0c3f\u0c28",
            "\u0c2a\u0c41\u0c38\u0c4d\u0c24\u0c15", "\u0c2c\u0c41\u0c15\u0c4d", "book", "of", "\u0c06\u0c2b\u0c4d",
            "\u0c2f\u0c4a\u0c15\u0c4d\u0c15", "\u0c38\u0c02\u0c18", "\u0c2a\u0c4c\u0c32\u0c41",
            "\u0c2a\u0c4c\u0c32\u0c4d", "\u0c32\u0c47\u0c16", "\u0c05\u0c28\u0c47", "\u0c15\u0c3e\u0c02\u0c21",
            "\u0c09\u0c2a\u0c26\u0c47\u0c36", "\u0c2a\u0c4d\u0c30\u0c35\u0c1a\u0c28",
            "\u0c2a\u0c4d\u0c30\u0c35\u0c15\u0c4d\u0c24", "\u0c30\u0c3e\u0c23\u0c3f",
            "\u0c2d\u0c15\u0c4d\u0c24\u0c41\u0c21\u0c41", "\u0c2a\u0c3e\u0c1f", "\u0c35\u0c3e\u0c30\u0c3f\u0c15\u0c3f",
            "\u0c30\u0c3e\u0c38\u0c3f\u0c02\u0c26\u0c3f", "\u0c35\u0c4d\u0c30\u0c3e\u0c38\u0c3f\u0c02\u0c26\u0c3f",
            "\u0c15\u0c3e\u0c30\u0c4d\u0c2f", "\u0c2a\u0c28\u0c41\u0c32",
            "\u0c05\u0c2a\u0c4b\u0c38\u0c4d\u0c1f\u0c32\u0c4d\u0c38\u0c4d", "apostles",
            "\u0c38\u0c4a\u0c32\u0c2e\u0c28\u0c4d", "solomon", "songs"});
    /**
     * Prefixes of words that follow an ordinal in names like "second epistle". A token starting
     * with one is not a book candidate. An ordinal is taken from ahead of the name, and skipped in
     * the filler scan, only when the next token starts with one of these.
     */
    public static final List epistleWords = CollectionsKt.listOf(new String[]{"\u0c2a\u0c24\u0c4d\u0c30\u0c3f\u0c15",
            "\u0c17\u0c4d\u0c30\u0c02\u0c25", "\u0c32\u0c47\u0c16", "epistle", "book", "\u0c2c\u0c41\u0c15\u0c4d"});
    /**
     * Prefixes tested before any other check in book detection. A token starting with one of them
     * ends detection for that token, even when a book name is also a prefix of it.
     */
    public static final List skipWords = CollectionsKt.listOf(new String[]{"\u0c2a\u0c4d\u0c30\u0c38\u0c02\u0c17\u0c3f\u0c02\u0c1a",
            "\u0c2a\u0c4d\u0c30\u0c38\u0c02\u0c17\u0c3f\u0c38\u0c4d\u0c24",
            "\u0c2a\u0c4d\u0c30\u0c15\u0c1f\u0c28\u0c32\u0c41", "\u0c2a\u0c4d\u0c30\u0c15\u0c1f\u0c3f\u0c02\u0c1a",
            "\u0c06\u0c26\u0c3f\u0c35\u0c3e\u0c30", "\u0c06\u0c26\u0c3f\u0c2f\u0c02\u0c26\u0c41",
            "\u0c06\u0c26\u0c3f\u0c32\u0c4b", "\u0c06\u0c26\u0c3f\u0c28\u0c41\u0c02\u0c21\u0c3f",
            "\u0c06\u0c26\u0c3f\u0c2e", "\u0c06\u0c26\u0c3f\u0c35\u0c3e\u0c38\u0c3f",
            "\u0c30\u0c4b\u0c2e\u0c3e\u0c32\u0c41", "\u0c30\u0c4b\u0c2e\u0c3e\u0c02\u0c1a",
            "\u0c2f\u0c4b\u0c28\u0c3e\u0c24\u0c3e", "\u0c2e\u0c3e\u0c30\u0c4d\u0c15\u0c41\u0c32\u0c41"});
    /**
     * Prefixes of place words such as "city" and "empire". They are checked only after a token
     * that starts with the prefix tested in the Rome check; when the next token starts with one,
     * that token is not taken as a book.
     */
    public static final List placeWords = CollectionsKt.listOf(new String[]{"\u0c28\u0c17\u0c30", "\u0c2a\u0c1f\u0c4d\u0c1f\u0c23",
            "\u0c2a\u0c1f\u0c4d\u0c28\u0c02", "\u0c38\u0c3e\u0c2e\u0c4d\u0c30\u0c3e\u0c1c\u0c4d\u0c2f", "city",
            "empire"});
    public static final Object similarConsonants;
    public static final List vowelSignPairs;
    public static final Object vowelSigns;
    public static final Regex geminatePattern;
    public static final Set hundredWords;
    public static final List tensPairs;
    public static final Object vowelSignToVowel;
    public static final Object ordinalWordValues;
    public static final Object shortNumberWords;
    public static final Set ordinalDigits;
    public static final Object gospelOrdinals;
    public static final List bookGroups;
    public static final Object verseNumberPairs;
    public static final Regex numberTokenPattern;
    public static final Object bookNumberNames;
    public static final Object alternateBookNames;
    /**
     * Copied from the detected spec's repeat flag each time a book is found, and then onto the
     * selected flag of every hit until the next book is found.
     */
    public boolean isPartial;
    /**
     * Book id in effect; 0 means none yet. Chapter and verse keywords are ignored while it is 0.
     * It carries over between parseReferences calls, and resolveBook may change it to a candidate.
     */
    public int currentBook;
    /**
     * Chapter in effect. It is reset to 0 when a new book is detected, and a verse keyword is
     * acted on only while it is above 0.
     */
    public int currentChapter;
    /**
     * Set at the end of each parseReferences call: (book, chapter) when a chapter was named and no
     * verse or new reference cleared it afterwards, otherwise null.
     */
    public Pair lastReference;
    /**
     * Called with Integer book, chapter and verse, and its result is cast to Boolean. Every
     * existence check in this class goes through it, including the check on a candidate book.
     */
    public final Function3 verifier;
    /**
     * Lowercased book name mapped to the ids of the books using that name. A name shared by
     * several books lists each of them.
     */
    public final HashMap wordIndex;
    /**
     * Key from TeluguTextUtils.toPrefixKey, at least four characters long, mapped to ids.
     * Different names with the same key add their lists into one, so a list can hold an id twice;
     * lookups call distinct for that reason.
     */
    public final HashMap prefixIndex;
    /**
     * Key from TeluguTextUtils.toFuzzyKey, at least five characters long, mapped to ids. Lists are
     * merged the same way as in prefixIndex.
     */
    public final HashMap fuzzyIndex;
    /**
     * Book id mapped to the number in front of its name, or 0 when there is none. It is compared
     * against ordinals in the text.
     */
    public final HashMap kindById;
    /**
     * Books ranked after the detected one. resolveBook tries them in this order when the current
     * book lacks the chapter or verse.
     */
    public List chapterCandidates;

    static {
        similarConsonants = MapsKt.mapOf(new Pair[]{
                new Pair('\u0c16', '\u0c15'),
                new Pair('\u0c18', '\u0c17'),
                new Pair('\u0c1b', '\u0c1a'),
                new Pair('\u0c1d', '\u0c1c'),
                new Pair('\u0c20', '\u0c1f'),
                new Pair('\u0c22', '\u0c21'),
                new Pair('\u0c25', '\u0c24'),
                new Pair('\u0c27', '\u0c26'),
                new Pair('\u0c2b', '\u0c2a'),
                new Pair('\u0c2d', '\u0c2c'),
                new Pair('\u0c33', '\u0c32'),
                new Pair('\u0c31', '\u0c30'),
                new Pair('\u0c23', '\u0c28'),
                new Pair('\u0c36', '\u0c38'),
                new Pair('\u0c37', '\u0c38')});
        vowelSignPairs = CollectionsKt.listOf(new Pair[]{TuplesKt.to("\u0c2f\u0c46", "\u0c0e"), TuplesKt.to("\u0c2f\u0c47", "\u0c0e"),
                TuplesKt.to("\u0c2f\u0c3f", "\u0c07"), TuplesKt.to("\u0c2f\u0c40", "\u0c07"), TuplesKt.to("\u0c0f", "\u0c0e"),
                TuplesKt.to("\u0c08", "\u0c07"), TuplesKt.to("\u0c13", "\u0c12"), TuplesKt.to("\u0c0a", "\u0c09")});
        vowelSigns = MapsKt.mapOf(new Pair[]{TuplesKt.to('\u0c40', '\u0c3f'), TuplesKt.to('\u0c42', '\u0c41'),
                TuplesKt.to('\u0c37', '\u0c38'), TuplesKt.to('\u0c36', '\u0c38'), TuplesKt.to('\u0c33', '\u0c32'),
                TuplesKt.to('\u0c23', '\u0c28')});
        geminatePattern = new Regex("([\u0c15-\u0c39])\u0c4d\\1");
        // Words for a hundred. findNumberBefore adds 100 when one of them comes just before the
        // number it has read, so "hundred" before a value of 20 gives 120.
        hundredWords = SetsKt.setOf(new String[]{"\u0c28\u0c42\u0c1f", "\u0c28\u0c42\u0c1f\u0c3e", "\u0c28\u0c42\u0c1f\u0c3f",
                "hundred", "\u0c39\u0c02\u0c21\u0c4d\u0c30\u0c46\u0c21\u0c4d"});
        // Pairs a word with a multiple of ten. Each value from 20 to 90 appears twice, under two
        // spellings, for sixteen pairs.
        tensPairs = CollectionsKt.listOf(new Pair[]{
                TuplesKt.to("\u0c07\u0c30\u0c35\u0c2f\u0c4d\u0c2f", 20),
                TuplesKt.to("\u0c2e\u0c41\u0c2a\u0c4d\u0c2a\u0c2f\u0c4d\u0c2f", 30),
                TuplesKt.to("\u0c28\u0c32\u0c2d\u0c2f\u0c4d\u0c2f", 40),
                TuplesKt.to("\u0c2f\u0c3e\u0c2d\u0c2f\u0c4d\u0c2f", 50),
                TuplesKt.to("\u0c05\u0c30\u0c35\u0c2f\u0c4d\u0c2f", 60),
                TuplesKt.to("\u0c21\u0c46\u0c2c\u0c4d\u0c2c\u0c2f\u0c4d\u0c2f", 70),
                TuplesKt.to("\u0c0e\u0c28\u0c2d\u0c2f\u0c4d\u0c2f", 80),
                TuplesKt.to("\u0c24\u0c4a\u0c02\u0c2d\u0c2f\u0c4d\u0c2f", 90),
                TuplesKt.to("\u0c07\u0c30\u0c35\u0c48", 20),
                TuplesKt.to("\u0c2e\u0c41\u0c2a\u0c4d\u0c2a\u0c48", 30),
                TuplesKt.to("\u0c28\u0c32\u0c2d\u0c48", 40),
                TuplesKt.to("\u0c2f\u0c3e\u0c2d\u0c48", 50),
                TuplesKt.to("\u0c05\u0c30\u0c35\u0c48", 60),
                TuplesKt.to("\u0c21\u0c46\u0c2c\u0c4d\u0c2c\u0c48", 70),
                TuplesKt.to("\u0c0e\u0c28\u0c2d\u0c48", 80),
                TuplesKt.to("\u0c24\u0c4a\u0c02\u0c2d\u0c48", 90)});
        vowelSignToVowel = MapsKt.mapOf(new Pair[]{TuplesKt.to('\u0c3e', "\u0c06"), TuplesKt.to('\u0c3f', "\u0c07"),
                TuplesKt.to('\u0c40', "\u0c08"), TuplesKt.to('\u0c41', "\u0c09"), TuplesKt.to('\u0c46', "\u0c0e"),
                TuplesKt.to('\u0c47', "\u0c0f"), TuplesKt.to('\u0c48', "\u0c10"), TuplesKt.to('\u0c4a', "\u0c12"),
                TuplesKt.to('\u0c4b', "\u0c13")});
        ordinalWordValues = MapsKt.mapOf(new Pair[]{
                TuplesKt.to("\u0c2e\u0c4a\u0c26\u0c1f\u0c3f", 1),
                TuplesKt.to("\u0c12\u0c15\u0c1f\u0c35", 1),
                TuplesKt.to("1", 1),
                TuplesKt.to("first", 1),
                TuplesKt.to("\u0c2b\u0c38\u0c4d\u0c1f\u0c4d", 1),
                TuplesKt.to("\u0c30\u0c46\u0c02\u0c21\u0c35", 2),
                TuplesKt.to("\u0c30\u0c46\u0c02\u0c21\u0c4b", 2),
                TuplesKt.to("2", 2),
                TuplesKt.to("second", 2),
                TuplesKt.to("\u0c38\u0c46\u0c15\u0c02\u0c21\u0c4d", 2),
                TuplesKt.to("\u0c2e\u0c42\u0c21\u0c35", 3),
                TuplesKt.to("\u0c2e\u0c42\u0c21\u0c4b", 3),
                TuplesKt.to("3", 3),
                TuplesKt.to("third", 3),
                TuplesKt.to("\u0c25\u0c30\u0c4d\u0c21\u0c4d", 3),
                TuplesKt.to("1\u0c35", 1),
                TuplesKt.to("2\u0c35", 2),
                TuplesKt.to("3\u0c35", 3),
                TuplesKt.to("1st", 1),
                TuplesKt.to("2nd", 2),
                TuplesKt.to("3rd", 3),
                TuplesKt.to("\u0c12\u0c15\u0c1f\u0c4b", 1),
                TuplesKt.to("\u0c2e\u0c4a\u0c26\u0c1f\u0c3f\u0c26\u0c3f", 1),
                TuplesKt.to("\u0c30\u0c46\u0c02\u0c21\u0c4b\u0c26\u0c3f", 2),
                TuplesKt.to("\u0c30\u0c46\u0c02\u0c21\u0c35\u0c26\u0c3f", 2),
                TuplesKt.to("\u0c2e\u0c42\u0c21\u0c4b\u0c26\u0c3f", 3),
                TuplesKt.to("\u0c2e\u0c42\u0c21\u0c35\u0c26\u0c3f", 3)});
        // Spoken numbers from one to three in English and Telugu spellings. They are read only
        // after a detected book name, to pick a sibling book by its leading number. Unlike digit
        // ordinals, a match through this map can be accepted with a chapter alone.
        shortNumberWords = MapsKt.mapOf(new Pair[]{
                TuplesKt.to("\u0c35\u0c28\u0c4d", 1),
                TuplesKt.to("one", 1),
                TuplesKt.to("\u0c1f\u0c41", 2),
                TuplesKt.to("\u0c1f\u0c42", 2),
                TuplesKt.to("two", 2),
                TuplesKt.to("\u0c24\u0c4d\u0c30\u0c40", 3),
                TuplesKt.to("three", 3)});
        // Digits that may act as an ordinal right after a book name. Every member is also a key of
        // ordinalWordValues, so the lookup that follows a hit here always returns a value.
        ordinalDigits = SetsKt.setOf(new String[]{"1", "2", "3", "1\u0c35", "2\u0c35", "3\u0c35"});
        // Ordinals with values from 1 to 4, for the gospels. A match adds 39 to give the book id,
        // so 1 gives 40 and 4 gives 43, which bookNumberNames lists as "matthew" and "john".
        gospelOrdinals = MapsKt.mapOf(new Pair[]{
                TuplesKt.to("\u0c2e\u0c4a\u0c26\u0c1f\u0c3f", 1),
                TuplesKt.to("1\u0c35", 1),
                TuplesKt.to("\u0c12\u0c15\u0c1f\u0c4b", 1),
                TuplesKt.to("\u0c2b\u0c38\u0c4d\u0c1f\u0c4d", 1),
                TuplesKt.to("\u0c30\u0c46\u0c02\u0c21\u0c35", 2),
                TuplesKt.to("\u0c30\u0c46\u0c02\u0c21\u0c4b", 2),
                TuplesKt.to("2\u0c35", 2),
                TuplesKt.to("\u0c38\u0c46\u0c15\u0c02\u0c21\u0c4d", 2),
                TuplesKt.to("\u0c2e\u0c42\u0c21\u0c35", 3),
                TuplesKt.to("\u0c2e\u0c42\u0c21\u0c4b", 3),
                TuplesKt.to("3\u0c35", 3),
                TuplesKt.to("\u0c25\u0c30\u0c4d\u0c21\u0c4d", 3),
                TuplesKt.to("\u0c28\u0c3e\u0c32\u0c4d\u0c17\u0c35", 4),
                TuplesKt.to("\u0c28\u0c3e\u0c32\u0c41\u0c17\u0c35", 4),
                TuplesKt.to("\u0c28\u0c3e\u0c32\u0c4d\u0c17\u0c4b", 4),
                TuplesKt.to("\u0c28\u0c3e\u0c32\u0c41\u0c17\u0c4b", 4),
                TuplesKt.to("4\u0c35", 4)});
        // Word groups (words, required following words, book number) that name a book in two tokens.
        bookGroups = CollectionsKt.listOf(new Triple[]{
                new Triple(SetsKt.setOf(new String[]{"\u0c2f\u0c3f\u0c30\u0c4d\u0c2e\u0c40\u0c2f\u0c3e",
                        "\u0c2f\u0c3f\u0c30\u0c4d\u0c2e\u0c3f\u0c2f\u0c3e", "\u0c07\u0c30\u0c4d\u0c2e\u0c40\u0c2f\u0c3e",
                        "\u0c07\u0c30\u0c4d\u0c2e\u0c3f\u0c2f\u0c3e"}),
                        CollectionsKt.listOf(new String[]{"\u0c30\u0c4b\u0c26\u0c28", "\u0c35\u0c3f\u0c32\u0c3e\u0c2a"}), 25),
                new Triple(SetsKt.setOf("\u0c2f\u0c4b\u0c39\u0c3e\u0c28\u0c41"), CollectionsKt.listOf("\u0c26\u0c30\u0c4d\u0c36\u0c28"), 66),
                new Triple(SetsKt.setOf(new String[]{"song", "\u0c38\u0c3e\u0c02\u0c17\u0c4d"}),
                        CollectionsKt.listOf(new String[]{"of", "\u0c06\u0c2b\u0c4d"}), 22),
                new Triple(SetsKt.setOf(new String[]{"\u0c36\u0c4d\u0c30\u0c47\u0c37\u0c4d\u0c20",
                        "\u0c36\u0c4d\u0c30\u0c47\u0c37\u0c4d\u0c1f"}), CollectionsKt.listOf("\u0c17\u0c40\u0c24"), 22),
                new Triple(SetsKt.setOf(new String[]{"\u0c30\u0c46\u0c02\u0c21\u0c4b", "\u0c30\u0c46\u0c02\u0c21\u0c35",
                        "\u0c26\u0c4d\u0c35\u0c3f\u0c24\u0c40\u0c2f"}), CollectionsKt.listOf("\u0c09\u0c2a\u0c26\u0c47\u0c36"), 5),
                new Triple(SetsKt.setOf("\u0c2c\u0c2f\u0c32\u0c41\u0c26\u0c47\u0c30\u0c41"),
                        CollectionsKt.listOf("\u0c15\u0c3e\u0c02\u0c21"), 2),
                new Triple(SetsKt.setOf("\u0c32\u0c46\u0c15\u0c4d\u0c15\u0c32"),
                        CollectionsKt.listOf(new String[]{"\u0c2a\u0c41\u0c38\u0c4d\u0c24\u0c15", "\u0c17\u0c4d\u0c30\u0c02\u0c25",
                        "\u0c15\u0c3e\u0c02\u0c21"}), 4),
                new Triple(SetsKt.setOf(new String[]{"\u0c2c\u0c4b\u0c27\u0c15\u0c41\u0c21\u0c41",
                        "\u0c2c\u0c4b\u0c27\u0c15\u0c41\u0c28\u0c3f"}),
                        CollectionsKt.listOf(new String[]{"\u0c17\u0c4d\u0c30\u0c02\u0c25", "\u0c2a\u0c41\u0c38\u0c4d\u0c24\u0c15"}), 21),
                new Triple(SetsKt.setOf(new String[]{"\u0c1c\u0c21\u0c4d\u0c1c\u0c40\u0c32",
                        "\u0c1c\u0c21\u0c4d\u0c1c\u0c3f\u0c32"}),
                        CollectionsKt.listOf(new String[]{"\u0c2a\u0c41\u0c38\u0c4d\u0c24\u0c15", "\u0c17\u0c4d\u0c30\u0c02\u0c25"}), 7),
                new Triple(SetsKt.setOf(new String[]{"\u0c2f\u0c46\u0c38\u0c2f\u0c4d\u0c2f",
                        "\u0c0f\u0c38\u0c2f\u0c4d\u0c2f", "\u0c0e\u0c38\u0c2f\u0c4d\u0c2f"}),
                        CollectionsKt.listOf(new String[]{"\u0c2a\u0c4d\u0c30\u0c35\u0c1a\u0c28", "\u0c17\u0c4d\u0c30\u0c02\u0c25",
                        "\u0c2a\u0c41\u0c38\u0c4d\u0c24\u0c15"}), 23)});
        // Maps number words in Telugu and English to values, for example "twenty" to 20 and the
        // listed hundred words to 100. Several Telugu forms of the same number map to one value.
        verseNumberPairs = MapsKt.mapOf(new Pair[]{
                TuplesKt.to("\u0c12\u0c15\u0c1f\u0c3f", 1),
                TuplesKt.to("\u0c12\u0c15", 1),
                TuplesKt.to("\u0c2e\u0c4a\u0c26\u0c1f\u0c3f", 1),
                TuplesKt.to("\u0c12\u0c15\u0c1f\u0c35", 1),
                TuplesKt.to("\u0c30\u0c46\u0c02\u0c21\u0c41", 2),
                TuplesKt.to("\u0c30\u0c46\u0c02\u0c21\u0c35", 2),
                TuplesKt.to("\u0c30\u0c46\u0c02\u0c21\u0c4b", 2),
                TuplesKt.to("\u0c2e\u0c42\u0c21\u0c41", 3),
                TuplesKt.to("\u0c2e\u0c42\u0c21\u0c35", 3),
                TuplesKt.to("\u0c2e\u0c42\u0c21\u0c4b", 3),
                TuplesKt.to("\u0c28\u0c3e\u0c32\u0c41\u0c17\u0c41", 4),
                TuplesKt.to("\u0c28\u0c3e\u0c32\u0c41\u0c17\u0c35", 4),
                TuplesKt.to("\u0c28\u0c3e\u0c32\u0c4d\u0c17\u0c35", 4),
                TuplesKt.to("\u0c28\u0c3e\u0c32\u0c41\u0c17\u0c4b", 4),
                TuplesKt.to("\u0c10\u0c26\u0c41", 5),
                TuplesKt.to("\u0c10\u0c26\u0c35", 5),
                TuplesKt.to("\u0c05\u0c2f\u0c3f\u0c26\u0c35", 5),
                TuplesKt.to("\u0c10\u0c26\u0c4b", 5),
                TuplesKt.to("\u0c06\u0c30\u0c41", 6),
                TuplesKt.to("\u0c06\u0c30\u0c35", 6),
                TuplesKt.to("\u0c06\u0c30\u0c4b", 6),
                TuplesKt.to("\u0c0f\u0c21\u0c41", 7),
                TuplesKt.to("\u0c0f\u0c21\u0c35", 7),
                TuplesKt.to("\u0c0f\u0c21\u0c4b", 7),
                TuplesKt.to("\u0c0e\u0c28\u0c3f\u0c2e\u0c3f\u0c26\u0c3f", 8),
                TuplesKt.to("\u0c0e\u0c28\u0c3f\u0c2e\u0c3f\u0c26\u0c35", 8),
                TuplesKt.to("\u0c24\u0c4a\u0c2e\u0c4d\u0c2e\u0c3f\u0c26\u0c3f", 9),
                TuplesKt.to("\u0c24\u0c4a\u0c2e\u0c4d\u0c2e\u0c3f\u0c26\u0c35", 9),
                TuplesKt.to("\u0c2a\u0c26\u0c3f", 10),
                TuplesKt.to("\u0c2a\u0c26\u0c35", 10),
                TuplesKt.to("\u0c2a\u0c26\u0c15\u0c4a\u0c02\u0c21\u0c41", 11),
                TuplesKt.to("\u0c2a\u0c26\u0c15\u0c4a\u0c02\u0c21\u0c35", 11),
                TuplesKt.to("\u0c2a\u0c28\u0c4d\u0c28\u0c46\u0c02\u0c21\u0c41", 12),
                TuplesKt.to("\u0c2a\u0c28\u0c4d\u0c28\u0c46\u0c02\u0c21\u0c35", 12),
                TuplesKt.to("\u0c2a\u0c26\u0c2e\u0c42\u0c21\u0c41", 13),
                TuplesKt.to("\u0c2a\u0c26\u0c2e\u0c42\u0c21\u0c35", 13),
                TuplesKt.to("\u0c2a\u0c26\u0c4d\u0c28\u0c3e\u0c32\u0c41\u0c17\u0c41", 14),
                TuplesKt.to("\u0c2a\u0c26\u0c4d\u0c28\u0c3e\u0c32\u0c41\u0c17\u0c35", 14),
                TuplesKt.to("\u0c2a\u0c26\u0c3f\u0c39\u0c47\u0c28\u0c41", 15),
                TuplesKt.to("\u0c2a\u0c26\u0c3f\u0c39\u0c47\u0c28\u0c35", 15),
                TuplesKt.to("\u0c2a\u0c26\u0c39\u0c3e\u0c30\u0c41", 16),
                TuplesKt.to("\u0c2a\u0c26\u0c39\u0c3e\u0c30\u0c35", 16),
                TuplesKt.to("\u0c2a\u0c26\u0c3f\u0c39\u0c47\u0c21\u0c41", 17),
                TuplesKt.to("\u0c2a\u0c26\u0c3f\u0c39\u0c47\u0c21\u0c35", 17),
                TuplesKt.to("\u0c2a\u0c26\u0c4d\u0c26\u0c46\u0c28\u0c3f\u0c2e\u0c3f\u0c26\u0c3f", 18),
                TuplesKt.to("\u0c2a\u0c26\u0c4d\u0c26\u0c46\u0c28\u0c3f\u0c2e\u0c3f\u0c26\u0c35", 18),
                TuplesKt.to("\u0c2a\u0c02\u0c26\u0c4a\u0c2e\u0c4d\u0c2e\u0c3f\u0c26\u0c3f", 19),
                TuplesKt.to("\u0c2a\u0c02\u0c26\u0c4a\u0c2e\u0c4d\u0c2e\u0c3f\u0c26\u0c35", 19),
                TuplesKt.to("\u0c07\u0c30\u0c35\u0c48", 20),
                TuplesKt.to("\u0c07\u0c30\u0c35\u0c2f\u0c4d\u0c2f\u0c35", 20),
                TuplesKt.to("\u0c2e\u0c41\u0c2a\u0c4d\u0c2a\u0c48", 30),
                TuplesKt.to("\u0c2e\u0c41\u0c2a\u0c4d\u0c2a\u0c2f\u0c4d\u0c2f\u0c35", 30),
                TuplesKt.to("\u0c28\u0c32\u0c2d\u0c48", 40),
                TuplesKt.to("\u0c2f\u0c3e\u0c2d\u0c48", 50),
                TuplesKt.to("\u0c05\u0c30\u0c35\u0c48", 60),
                TuplesKt.to("\u0c21\u0c46\u0c2c\u0c4d\u0c2c\u0c48", 70),
                TuplesKt.to("\u0c0e\u0c28\u0c2d\u0c48", 80),
                TuplesKt.to("\u0c24\u0c4a\u0c02\u0c2d\u0c48", 90),
                TuplesKt.to("\u0c35\u0c02\u0c26", 100),
                TuplesKt.to("\u0c28\u0c42\u0c30\u0c41", 100),
                TuplesKt.to("one", 1),
                TuplesKt.to("first", 1),
                TuplesKt.to("\u0c35\u0c28\u0c4d", 1),
                TuplesKt.to("\u0c2b\u0c38\u0c4d\u0c1f\u0c4d", 1),
                TuplesKt.to("two", 2),
                TuplesKt.to("second", 2),
                TuplesKt.to("\u0c1f\u0c42", 2),
                TuplesKt.to("\u0c38\u0c46\u0c15\u0c02\u0c21\u0c4d", 2),
                TuplesKt.to("three", 3),
                TuplesKt.to("third", 3),
                TuplesKt.to("\u0c24\u0c4d\u0c30\u0c40", 3),
                TuplesKt.to("\u0c25\u0c30\u0c4d\u0c21\u0c4d", 3),
                TuplesKt.to("four", 4),
                TuplesKt.to("\u0c2b\u0c4b\u0c30\u0c4d", 4),
                TuplesKt.to("five", 5),
                TuplesKt.to("\u0c2b\u0c48\u0c35\u0c4d", 5),
                TuplesKt.to("six", 6),
                TuplesKt.to("\u0c38\u0c3f\u0c15\u0c4d\u0c38\u0c4d", 6),
                TuplesKt.to("seven", 7),
                TuplesKt.to("\u0c38\u0c46\u0c35\u0c46\u0c28\u0c4d", 7),
                TuplesKt.to("\u0c38\u0c46\u0c35\u0c28\u0c4d", 7),
                TuplesKt.to("eight", 8),
                TuplesKt.to("\u0c0e\u0c2f\u0c3f\u0c1f\u0c4d", 8),
                TuplesKt.to("nine", 9),
                TuplesKt.to("\u0c28\u0c48\u0c28\u0c4d", 9),
                TuplesKt.to("ten", 10),
                TuplesKt.to("\u0c1f\u0c46\u0c28\u0c4d", 10),
                TuplesKt.to("twenty", 20),
                TuplesKt.to("\u0c1f\u0c4d\u0c35\u0c02\u0c1f\u0c40", 20),
                TuplesKt.to("\u0c1f\u0c4d\u0c35\u0c46\u0c02\u0c1f\u0c40", 20),
                TuplesKt.to("thirty", 30),
                TuplesKt.to("\u0c25\u0c30\u0c4d\u0c1f\u0c40", 30),
                TuplesKt.to("forty", 40),
                TuplesKt.to("\u0c2b\u0c3e\u0c30\u0c4d\u0c1f\u0c40", 40),
                TuplesKt.to("fifty", 50),
                TuplesKt.to("\u0c2b\u0c3f\u0c2b\u0c4d\u0c1f\u0c40", 50)});
        // Matches a whole token of one to three digits, optionally followed by one of the listed
        // suffixes such as "th", "st", "nd" or "rd". Group 1 holds the digits, so "16th" gives
        // "16"; a four-digit token does not match.
        numberTokenPattern = new Regex("^(\\d{1,3})(\u0c35|\u0c35\u0c26\u0c3f|\u0c35\u0c4d|th|st|nd|rd)?$");
        // Maps each book id to known spellings, with the English form last. Some lists are shared:
        // 9 and 10, 11 and 12, and 13 and 14 use the same names, and 43, 62, 63 and 64 all use
        // "john". A word such as "john" is therefore indexed under several ids, and the ordinal
        // and kindById must tell them apart. Every name of two or more characters becomes a key in
        // wordIndex.
        bookNumberNames = MapsKt.mapOf(new Pair[]{
                TuplesKt.to(1, CollectionsKt.listOf(new String[]{"\u0c06\u0c26\u0c3f\u0c15\u0c3e\u0c02\u0c21", "\u0c06\u0c26\u0c3f",
                        "\u0c1c\u0c46\u0c28\u0c46\u0c38\u0c3f\u0c38\u0c4d", "\u0c1c\u0c46\u0c28\u0c3f\u0c38\u0c3f\u0c38\u0c4d",
                        "genesis"})),
                TuplesKt.to(2, CollectionsKt.listOf(new String[]{"\u0c28\u0c3f\u0c30\u0c4d\u0c17\u0c2e",
                        "\u0c0e\u0c15\u0c4d\u0c38\u0c4b\u0c21\u0c38\u0c4d", "exodus"})),
                TuplesKt.to(3, CollectionsKt.listOf(new String[]{"\u0c32\u0c47\u0c35\u0c40\u0c2f", "\u0c32\u0c47\u0c35\u0c3f\u0c2f",
                        "\u0c32\u0c46\u0c35\u0c3f\u0c1f\u0c3f\u0c15\u0c38\u0c4d", "leviticus"})),
                TuplesKt.to(4, CollectionsKt.listOf(new String[]{"\u0c38\u0c02\u0c16\u0c4d\u0c2f\u0c3e",
                        "\u0c28\u0c02\u0c2c\u0c30\u0c4d\u0c38\u0c4d", "numbers"})),
                TuplesKt.to(5, CollectionsKt.listOf(new String[]{"\u0c26\u0c4d\u0c35\u0c3f\u0c24\u0c40\u0c2f\u0c4b\u0c2a\u0c26\u0c47\u0c36",
                        "\u0c26\u0c4d\u0c35\u0c3f\u0c24\u0c40\u0c2f",
                        "\u0c21\u0c4d\u0c2f\u0c42\u0c1f\u0c30\u0c3e\u0c28\u0c2e\u0c40", "deuteronomy"})),
                TuplesKt.to(6, CollectionsKt.listOf(new String[]{"\u0c2f\u0c46\u0c39\u0c4a\u0c37\u0c41\u0c35",
                        "\u0c2f\u0c46\u0c39\u0c4b\u0c37\u0c41\u0c35", "\u0c1c\u0c3e\u0c37\u0c41\u0c35\u0c3e", "joshua"})),
                TuplesKt.to(7, CollectionsKt.listOf(new String[]{"\u0c28\u0c4d\u0c2f\u0c3e\u0c2f\u0c3e\u0c27\u0c3f\u0c2a\u0c24\u0c41",
                        "\u0c28\u0c4d\u0c2f\u0c3e\u0c2f\u0c3e\u0c27\u0c3f\u0c2a\u0c24\u0c3f",
                        "\u0c1c\u0c21\u0c4d\u0c1c\u0c46\u0c38\u0c4d", "judges"})),
                TuplesKt.to(8, CollectionsKt.listOf(new String[]{"\u0c30\u0c42\u0c24\u0c41", "\u0c30\u0c42\u0c24\u0c4d", "ruth"})),
                TuplesKt.to(9, CollectionsKt.listOf(new String[]{"\u0c38\u0c2e\u0c42\u0c2f\u0c47\u0c32\u0c41",
                        "\u0c36\u0c3e\u0c2e\u0c4d\u0c2f\u0c42\u0c32\u0c4d", "samuel"})),
                TuplesKt.to(10, CollectionsKt.listOf(new String[]{"\u0c38\u0c2e\u0c42\u0c2f\u0c47\u0c32\u0c41",
                        "\u0c36\u0c3e\u0c2e\u0c4d\u0c2f\u0c42\u0c32\u0c4d", "samuel"})),
                TuplesKt.to(11, CollectionsKt.listOf(new String[]{"\u0c30\u0c3e\u0c1c\u0c41\u0c32", "\u0c15\u0c3f\u0c02\u0c17\u0c4d\u0c38\u0c4d",
                        "kings"})),
                TuplesKt.to(12, CollectionsKt.listOf(new String[]{"\u0c30\u0c3e\u0c1c\u0c41\u0c32", "\u0c15\u0c3f\u0c02\u0c17\u0c4d\u0c38\u0c4d",
                        "kings"})),
                TuplesKt.to(13, CollectionsKt.listOf(new String[]{"\u0c26\u0c3f\u0c28\u0c35\u0c43\u0c24\u0c4d\u0c24\u0c3e\u0c02\u0c24",
                        "\u0c15\u0c4d\u0c30\u0c3e\u0c28\u0c3f\u0c15\u0c32\u0c4d\u0c38\u0c4d", "chronicles"})),
                TuplesKt.to(14, CollectionsKt.listOf(new String[]{"\u0c26\u0c3f\u0c28\u0c35\u0c43\u0c24\u0c4d\u0c24\u0c3e\u0c02\u0c24",
                        "\u0c15\u0c4d\u0c30\u0c3e\u0c28\u0c3f\u0c15\u0c32\u0c4d\u0c38\u0c4d", "chronicles"})),
                TuplesKt.to(15, CollectionsKt.listOf(new String[]{"\u0c0e\u0c1c\u0c4d\u0c30\u0c3e", "ezra"})),
                TuplesKt.to(16, CollectionsKt.listOf(new String[]{"\u0c28\u0c46\u0c39\u0c46\u0c2e\u0c4d\u0c2f\u0c3e",
                        "\u0c28\u0c46\u0c39\u0c46\u0c2e\u0c3f\u0c2f\u0c3e", "nehemiah"})),
                TuplesKt.to(17, CollectionsKt.listOf(new String[]{"\u0c0e\u0c38\u0c4d\u0c24\u0c47\u0c30\u0c41",
                        "\u0c0e\u0c38\u0c4d\u0c24\u0c47\u0c30\u0c4d", "\u0c0e\u0c38\u0c4d\u0c24\u0c30\u0c4d", "esther"})),
                TuplesKt.to(18, CollectionsKt.listOf(new String[]{"\u0c2f\u0c4b\u0c2c\u0c41", "\u0c1c\u0c3e\u0c2c\u0c4d", "job"})),
                TuplesKt.to(19, CollectionsKt.listOf(new String[]{"\u0c15\u0c40\u0c30\u0c4d\u0c24\u0c28", "\u0c38\u0c3e\u0c2e\u0c4d\u0c38\u0c4d",
                        "psalm"})),
                TuplesKt.to(20, CollectionsKt.listOf(new String[]{"\u0c38\u0c3e\u0c2e\u0c46\u0c24",
                        "\u0c2a\u0c4d\u0c30\u0c3e\u0c35\u0c46\u0c30\u0c4d\u0c2c\u0c4d\u0c38\u0c4d", "proverbs"})),
                TuplesKt.to(21, CollectionsKt.listOf(new String[]{"\u0c2a\u0c4d\u0c30\u0c38\u0c02\u0c17\u0c3f",
                        "\u0c0e\u0c15\u0c4d\u0c32\u0c40\u0c38\u0c3f\u0c2f\u0c3e\u0c38\u0c4d\u0c1f\u0c3f\u0c38\u0c4d",
                        "ecclesiastes"})),
                TuplesKt.to(22, CollectionsKt.listOf(new String[]{"\u0c2a\u0c30\u0c2e\u0c17\u0c40\u0c24", "\u0c2a\u0c30\u0c2e \u0c17\u0c40\u0c24"})),
                TuplesKt.to(23, CollectionsKt.listOf(new String[]{"\u0c2f\u0c46\u0c37\u0c2f\u0c3e", "\u0c2f\u0c46\u0c37\u0c2f",
                        "\u0c07\u0c38\u0c2f\u0c4d\u0c2f", "\u0c10\u0c1c\u0c2f\u0c3e", "isaiah"})),
                TuplesKt.to(24, CollectionsKt.listOf(new String[]{"\u0c2f\u0c3f\u0c30\u0c4d\u0c2e\u0c40\u0c2f\u0c3e",
                        "\u0c2f\u0c3f\u0c30\u0c4d\u0c2e\u0c3f\u0c2f\u0c3e", "\u0c1c\u0c46\u0c30\u0c46\u0c2e\u0c3f\u0c2f\u0c3e",
                        "jeremiah"})),
                TuplesKt.to(25, CollectionsKt.listOf(new String[]{"\u0c35\u0c3f\u0c32\u0c3e\u0c2a\u0c35\u0c3e\u0c15\u0c4d\u0c2f",
                        "\u0c35\u0c3f\u0c32\u0c3e\u0c2a", "lamentations"})),
                TuplesKt.to(26, CollectionsKt.listOf(new String[]{"\u0c2f\u0c46\u0c39\u0c46\u0c1c\u0c4d\u0c15\u0c47\u0c32\u0c41",
                        "\u0c2f\u0c46\u0c39\u0c46\u0c1c\u0c4d\u0c15\u0c47\u0c32\u0c4d",
                        "\u0c0e\u0c1c\u0c46\u0c15\u0c3f\u0c2f\u0c47\u0c32\u0c4d", "ezekiel"})),
                TuplesKt.to(27, CollectionsKt.listOf(new String[]{"\u0c26\u0c3e\u0c28\u0c3f\u0c2f\u0c47\u0c32\u0c41",
                        "\u0c26\u0c3e\u0c28\u0c3f\u0c2f\u0c47\u0c32\u0c4d", "\u0c21\u0c47\u0c28\u0c3f\u0c2f\u0c32\u0c4d",
                        "daniel"})),
                TuplesKt.to(28, CollectionsKt.listOf(new String[]{"\u0c39\u0c4a\u0c37\u0c47\u0c2f", "\u0c39\u0c4b\u0c37\u0c47\u0c2f", "hosea"})),
                TuplesKt.to(29, CollectionsKt.listOf(new String[]{"\u0c2f\u0c4b\u0c35\u0c47\u0c32\u0c41", "\u0c1c\u0c4b\u0c2f\u0c46\u0c32\u0c4d",
                        "joel"})),
                TuplesKt.to(30, CollectionsKt.listOf(new String[]{"\u0c06\u0c2e\u0c4b\u0c38\u0c41", "\u0c06\u0c2e\u0c4b\u0c38\u0c4d", "amos"})),
                TuplesKt.to(31, CollectionsKt.listOf(new String[]{"\u0c13\u0c2c\u0c26\u0c4d\u0c2f\u0c3e", "obadiah"})),
                TuplesKt.to(32, CollectionsKt.listOf(new String[]{"\u0c2f\u0c4b\u0c28\u0c3e", "\u0c1c\u0c4b\u0c28\u0c3e", "jonah"})),
                TuplesKt.to(33, CollectionsKt.listOf(new String[]{"\u0c2e\u0c40\u0c15\u0c3e", "micah"})),
                TuplesKt.to(34, CollectionsKt.listOf(new String[]{"\u0c28\u0c39\u0c42\u0c2e\u0c41", "\u0c28\u0c39\u0c42\u0c2e\u0c4d", "nahum"})),
                TuplesKt.to(35, CollectionsKt.listOf(new String[]{"\u0c39\u0c2c\u0c15\u0c4d\u0c15\u0c42\u0c15\u0c41",
                        "\u0c39\u0c2c\u0c15\u0c4d\u0c15\u0c42\u0c15\u0c4d", "habakkuk"})),
                TuplesKt.to(36, CollectionsKt.listOf(new String[]{"\u0c1c\u0c46\u0c2b\u0c28\u0c4d\u0c2f\u0c3e", "zephaniah"})),
                TuplesKt.to(37, CollectionsKt.listOf(new String[]{"\u0c39\u0c17\u0c4d\u0c17\u0c2f\u0c3f", "haggai"})),
                TuplesKt.to(38, CollectionsKt.listOf(new String[]{"\u0c1c\u0c46\u0c15\u0c30\u0c4d\u0c2f\u0c3e", "zechariah"})),
                TuplesKt.to(39, CollectionsKt.listOf(new String[]{"\u0c2e\u0c32\u0c3e\u0c15\u0c40", "\u0c2e\u0c32\u0c3e\u0c15\u0c3f", "malachi"})),
                TuplesKt.to(40, CollectionsKt.listOf(new String[]{"\u0c2e\u0c24\u0c4d\u0c24\u0c2f\u0c3f", "\u0c2e\u0c24\u0c4d\u0c24\u0c2f",
                        "\u0c2e\u0c3e\u0c25\u0c4d\u0c2f\u0c42", "matthew"})),
                TuplesKt.to(41, CollectionsKt.listOf(new String[]{"\u0c2e\u0c3e\u0c30\u0c4d\u0c15\u0c41", "\u0c2e\u0c3e\u0c30\u0c4d\u0c15\u0c4d",
                        "mark"})),
                TuplesKt.to(42, CollectionsKt.listOf(new String[]{"\u0c32\u0c42\u0c15\u0c3e", "\u0c32\u0c42\u0c15\u0c4d", "luke"})),
                TuplesKt.to(43, CollectionsKt.listOf(new String[]{"\u0c2f\u0c4b\u0c39\u0c3e\u0c28\u0c41", "\u0c2f\u0c4b\u0c39\u0c3e\u0c28\u0c4d",
                        "\u0c1c\u0c3e\u0c28\u0c4d", "john"})),
                TuplesKt.to(62, CollectionsKt.listOf(new String[]{"\u0c2f\u0c4b\u0c39\u0c3e\u0c28\u0c41", "\u0c2f\u0c4b\u0c39\u0c3e\u0c28\u0c4d",
                        "\u0c1c\u0c3e\u0c28\u0c4d", "john"})),
                TuplesKt.to(63, CollectionsKt.listOf(new String[]{"\u0c2f\u0c4b\u0c39\u0c3e\u0c28\u0c41", "\u0c2f\u0c4b\u0c39\u0c3e\u0c28\u0c4d",
                        "\u0c1c\u0c3e\u0c28\u0c4d", "john"})),
                TuplesKt.to(64, CollectionsKt.listOf(new String[]{"\u0c2f\u0c4b\u0c39\u0c3e\u0c28\u0c41", "\u0c2f\u0c4b\u0c39\u0c3e\u0c28\u0c4d",
                        "\u0c1c\u0c3e\u0c28\u0c4d", "john"})),
                TuplesKt.to(44, CollectionsKt.listOf(new String[]{"\u0c05\u0c2a\u0c4a\u0c38\u0c4d\u0c24\u0c32\u0c41\u0c32",
                        "\u0c05\u0c2a\u0c4b\u0c38\u0c4d\u0c24\u0c32\u0c41\u0c32",
                        "\u0c2f\u0c3e\u0c15\u0c4d\u0c1f\u0c4d\u0c38\u0c4d", "acts"})),
                TuplesKt.to(45, CollectionsKt.listOf(new String[]{"\u0c30\u0c4b\u0c2e\u0c3e", "\u0c30\u0c4b\u0c2e\u0c4d",
                        "\u0c30\u0c4b\u0c2e\u0c40\u0c2f\u0c41", "\u0c30\u0c4b\u0c2e\u0c3f\u0c2f\u0c41",
                        "\u0c30\u0c4b\u0c2e\u0c47\u0c2f\u0c41", "\u0c30\u0c4b\u0c2e\u0c47\u0c32",
                        "\u0c30\u0c4b\u0c2e\u0c28\u0c4d\u0c38\u0c4d", "romans"})),
                TuplesKt.to(46, CollectionsKt.listOf(new String[]{"\u0c15\u0c4a\u0c30\u0c3f\u0c02\u0c25\u0c40",
                        "\u0c15\u0c4a\u0c30\u0c3f\u0c02\u0c25\u0c3f", "\u0c15\u0c4a\u0c30\u0c3f\u0c02\u0c24\u0c4d",
                        "\u0c15\u0c4b\u0c30\u0c3f\u0c02\u0c25\u0c40",
                        "\u0c15\u0c4a\u0c30\u0c3f\u0c02\u0c25\u0c3f\u0c2f\u0c28\u0c4d\u0c38\u0c4d", "corinthians"})),
                TuplesKt.to(47, CollectionsKt.listOf(new String[]{"\u0c15\u0c4a\u0c30\u0c3f\u0c02\u0c25\u0c40",
                        "\u0c15\u0c4a\u0c30\u0c3f\u0c02\u0c25\u0c3f", "\u0c15\u0c4a\u0c30\u0c3f\u0c02\u0c24\u0c4d",
                        "\u0c15\u0c4b\u0c30\u0c3f\u0c02\u0c25\u0c40",
                        "\u0c15\u0c4a\u0c30\u0c3f\u0c02\u0c25\u0c3f\u0c2f\u0c28\u0c4d\u0c38\u0c4d", "corinthians"})),
                TuplesKt.to(48, CollectionsKt.listOf(new String[]{"\u0c17\u0c32\u0c24\u0c40", "\u0c17\u0c32\u0c24\u0c3f",
                        "\u0c17\u0c32\u0c47\u0c37\u0c3f\u0c2f\u0c28\u0c4d\u0c38\u0c4d", "galatians"})),
                TuplesKt.to(49, CollectionsKt.listOf(new String[]{"\u0c0e\u0c2b\u0c46\u0c38\u0c40", "\u0c0e\u0c2b\u0c46\u0c38\u0c3f",
                        "\u0c0e\u0c2b\u0c40\u0c37\u0c3f\u0c2f\u0c28\u0c4d\u0c38\u0c4d", "ephesians"})),
                TuplesKt.to(50, CollectionsKt.listOf(new String[]{"\u0c2b\u0c3f\u0c32\u0c3f\u0c2a\u0c4d\u0c2a\u0c40",
                        "\u0c2b\u0c3f\u0c32\u0c3f\u0c2a\u0c4d\u0c2a\u0c3f",
                        "\u0c2b\u0c3f\u0c32\u0c3f\u0c2a\u0c4d\u0c2a\u0c3f\u0c2f\u0c28\u0c4d\u0c38\u0c4d", "philippians"})),
                TuplesKt.to(51, CollectionsKt.listOf(new String[]{"\u0c15\u0c4a\u0c32\u0c4a\u0c38\u0c4d\u0c38",
                        "\u0c15\u0c4a\u0c32\u0c38\u0c4d\u0c38", "\u0c15\u0c4a\u0c32\u0c38\u0c4d\u0c38\u0c3f",
                        "\u0c15\u0c4a\u0c32\u0c4b\u0c37\u0c3f\u0c2f\u0c28\u0c4d\u0c38\u0c4d", "colossians"})),
                TuplesKt.to(52, CollectionsKt.listOf(new String[]{"\u0c25\u0c46\u0c38\u0c4d\u0c38\u0c32\u0c4a\u0c28\u0c40\u0c15",
                        "\u0c25\u0c46\u0c38\u0c4d\u0c38\u0c32\u0c4b\u0c28\u0c3f\u0c15",
                        "\u0c24\u0c46\u0c38\u0c4d\u0c38\u0c32\u0c4a\u0c28\u0c40\u0c15",
                        "\u0c25\u0c46\u0c38\u0c4d\u0c38\u0c32\u0c4b\u0c28\u0c3f\u0c2f\u0c28\u0c4d\u0c38\u0c4d", "thessalonians"})),
                TuplesKt.to(53, CollectionsKt.listOf(new String[]{"\u0c25\u0c46\u0c38\u0c4d\u0c38\u0c32\u0c4a\u0c28\u0c40\u0c15",
                        "\u0c25\u0c46\u0c38\u0c4d\u0c38\u0c32\u0c4b\u0c28\u0c3f\u0c15",
                        "\u0c24\u0c46\u0c38\u0c4d\u0c38\u0c32\u0c4a\u0c28\u0c40\u0c15",
                        "\u0c25\u0c46\u0c38\u0c4d\u0c38\u0c32\u0c4b\u0c28\u0c3f\u0c2f\u0c28\u0c4d\u0c38\u0c4d", "thessalonians"})),
                TuplesKt.to(54, CollectionsKt.listOf(new String[]{"\u0c24\u0c3f\u0c2e\u0c4b\u0c24\u0c3f", "\u0c24\u0c3f\u0c2e\u0c4b\u0c24\u0c40",
                        "timothy"})),
                TuplesKt.to(55, CollectionsKt.listOf(new String[]{"\u0c24\u0c3f\u0c2e\u0c4b\u0c24\u0c3f", "\u0c24\u0c3f\u0c2e\u0c4b\u0c24\u0c40",
                        "timothy"})),
                TuplesKt.to(56, CollectionsKt.listOf(new String[]{"\u0c24\u0c40\u0c24\u0c41", "\u0c1f\u0c48\u0c1f\u0c38\u0c4d", "titus"})),
                TuplesKt.to(57, CollectionsKt.listOf(new String[]{"\u0c2b\u0c3f\u0c32\u0c47\u0c2e\u0c4b\u0c28\u0c41",
                        "\u0c2b\u0c3f\u0c32\u0c47\u0c2e\u0c4b\u0c28\u0c4d", "philemon"})),
                TuplesKt.to(58, CollectionsKt.listOf(new String[]{"\u0c39\u0c46\u0c2c\u0c4d\u0c30\u0c40", "\u0c39\u0c46\u0c2c\u0c4d\u0c30\u0c3f",
                        "\u0c39\u0c40\u0c2c\u0c4d\u0c30\u0c42\u0c38\u0c4d", "hebrews"})),
                TuplesKt.to(59, CollectionsKt.listOf(new String[]{"\u0c2f\u0c3e\u0c15\u0c4b\u0c2c\u0c41", "\u0c1c\u0c47\u0c2e\u0c4d\u0c38\u0c4d",
                        "james"})),
                TuplesKt.to(60, CollectionsKt.listOf(new String[]{"\u0c2a\u0c47\u0c24\u0c41\u0c30\u0c41", "\u0c2a\u0c47\u0c24\u0c41\u0c30\u0c4d",
                        "\u0c2a\u0c40\u0c1f\u0c30\u0c4d", "peter"})),
                TuplesKt.to(61, CollectionsKt.listOf(new String[]{"\u0c2a\u0c47\u0c24\u0c41\u0c30\u0c41", "\u0c2a\u0c47\u0c24\u0c41\u0c30\u0c4d",
                        "\u0c2a\u0c40\u0c1f\u0c30\u0c4d", "peter"})),
                TuplesKt.to(65, CollectionsKt.listOf(new String[]{"\u0c2f\u0c42\u0c26\u0c3e", "\u0c1c\u0c42\u0c21\u0c4d", "jude"})),
                TuplesKt.to(66, CollectionsKt.listOf(new String[]{"\u0c2a\u0c4d\u0c30\u0c15\u0c1f\u0c28",
                        "\u0c30\u0c3f\u0c35\u0c3f\u0c32\u0c47\u0c37\u0c28\u0c4d", "revelation"}))});
        // Extra spellings for some book ids. The constructor adds them to the same index as
        // bookNumberNames.
        alternateBookNames = MapsKt.mapOf(new Pair[]{
                TuplesKt.to(6, CollectionsKt.listOf(new String[]{"\u0c2f\u0c4b\u0c37\u0c41\u0c35", "\u0c0e\u0c39\u0c4b\u0c37\u0c41\u0c35"})),
                TuplesKt.to(8, CollectionsKt.listOf("\u0c30\u0c42\u0c24\u0c2e\u0c4d\u0c2e")),
                TuplesKt.to(9, CollectionsKt.listOf(new String[]{"\u0c38\u0c3e\u0c2e\u0c4d\u0c2f\u0c42\u0c32\u0c4d",
                        "\u0c38\u0c3e\u0c2e\u0c4d\u0c2f\u0c41\u0c32\u0c4d"})),
                TuplesKt.to(10, CollectionsKt.listOf(new String[]{"\u0c38\u0c3e\u0c2e\u0c4d\u0c2f\u0c42\u0c32\u0c4d",
                        "\u0c38\u0c3e\u0c2e\u0c4d\u0c2f\u0c41\u0c32\u0c4d"})),
                TuplesKt.to(18, CollectionsKt.listOf("\u0c2f\u0c4b\u0c2c\u0c4d")),
                TuplesKt.to(20, CollectionsKt.listOf("\u0c1c\u0c4d\u0c1e\u0c3e\u0c28\u0c4b\u0c15\u0c4d\u0c24\u0c41")),
                TuplesKt.to(23, CollectionsKt.listOf(new String[]{"\u0c10\u0c38\u0c2f\u0c4d\u0c2f", "\u0c0e\u0c38\u0c2f\u0c3e",
                        "\u0c0e\u0c37\u0c2f\u0c3e"})),
                TuplesKt.to(24, CollectionsKt.listOf(new String[]{"\u0c07\u0c30\u0c4d\u0c2e\u0c40\u0c2f\u0c3e",
                        "\u0c07\u0c30\u0c4d\u0c2e\u0c3f\u0c2f\u0c3e"})),
                TuplesKt.to(25, CollectionsKt.listOf("\u0c32\u0c3e\u0c2e\u0c46\u0c02\u0c1f\u0c47\u0c37\u0c28\u0c4d\u0c38\u0c4d")),
                TuplesKt.to(27, CollectionsKt.listOf("\u0c21\u0c3e\u0c28\u0c3f\u0c2f\u0c32\u0c4d")),
                TuplesKt.to(29, CollectionsKt.listOf("\u0c2f\u0c4b\u0c35\u0c46\u0c32\u0c4d")),
                TuplesKt.to(28, CollectionsKt.listOf("\u0c39\u0c4b\u0c38\u0c3f\u0c2f")),
                TuplesKt.to(31, CollectionsKt.listOf("\u0c12\u0c2c\u0c26\u0c3f\u0c2f\u0c3e")),
                TuplesKt.to(33, CollectionsKt.listOf("\u0c2e\u0c48\u0c15\u0c3e")),
                TuplesKt.to(35, CollectionsKt.listOf(new String[]{"\u0c39\u0c2c\u0c15\u0c42\u0c15\u0c41", "\u0c39\u0c2c\u0c15\u0c41\u0c15\u0c4d"})),
                TuplesKt.to(36, CollectionsKt.listOf(new String[]{"\u0c1c\u0c46\u0c2b\u0c28\u0c3f\u0c2f\u0c3e",
                        "\u0c38\u0c46\u0c2b\u0c28\u0c4d\u0c2f\u0c3e"})),
                TuplesKt.to(37, CollectionsKt.listOf("\u0c39\u0c17\u0c4d\u0c17\u0c2f\u0c4d")),
                TuplesKt.to(38, CollectionsKt.listOf(new String[]{"\u0c1c\u0c46\u0c15\u0c30\u0c3f\u0c2f\u0c3e",
                        "\u0c1c\u0c15\u0c30\u0c3f\u0c2f\u0c3e", "\u0c1c\u0c46\u0c16\u0c30\u0c4d\u0c2f\u0c3e"})),
                TuplesKt.to(51, CollectionsKt.listOf("\u0c15\u0c4a\u0c32\u0c4a\u0c38\u0c4d\u0c38\u0c3f\u0c2f\u0c28\u0c4d\u0c38\u0c4d"))});
    }

    public LookupTables(ArrayList<BilingualLabel> books, Function3 verifier) {
        // The verifier is stored before the loop but is called only during parsing, not while the
        // indexes are built.
        this.verifier = verifier;
        this.wordIndex = new HashMap<>();
        this.prefixIndex = new HashMap<>();
        this.fuzzyIndex = new HashMap<>();
        this.kindById = new HashMap<>();
        for (BilingualLabel bookEntry : books) {
            Integer id = bookEntry.id;
            // Matches one digit followed by a space at the very start, so "1 John" gives "1" and a
            // name with no leading digit gives no match.
            Pattern leadingDigit = Pattern.compile("^(\\d) ");
            String text = bookEntry.english;
            Matcher matcher = leadingDigit.matcher(text);
            MatchResult match = new Regex(leadingDigit.pattern()).find(text, 0);
            // Number in front of the book name, e.g. 1 for "1 John"; 0 when there is none.
            int kind = 1;
            String name = bookEntry.telugu;
            String digit;
            // A leading digit followed by a space in text decides the kind. Otherwise the two
            // listed words in name decide: kind stays 1 only when StringsKt.contains holds for the first
            // word, and becomes 2 or 0 depending on the second.
            if (match != null && (digit = (String) match.getGroupValues().get(1)) != null) {
                kind = Integer.parseInt(digit);
            } else if (!StringsKt.contains(name, "\u0c2e\u0c4a\u0c26\u0c1f\u0c3f", false)) {
                // For example, an English name "Genesis" with neither Telugu word in its Telugu
                // name ends with kind 0.
                kind = StringsKt.contains(name, "\u0c30\u0c46\u0c02\u0c21\u0c35", false) ? 2 : 0;
            }
            // The kind is stored before the Telugu name is cut down to one word, so it reflects
            // the full name.
            kindById.put(id, kind);

            ArrayList words = new ArrayList<>();
            // Splits the Telugu name on spaces and drops lone digits and the four listed words.
            // The first word left becomes the index key; when nothing is left, the full Telugu
            // name is kept.
            for (Object part : StringsKt.split(name, new String[]{" "}, false, 0)) {
                String word = (String) part;
                Pattern singleDigit = Pattern.compile("^\\d$");
                if (!singleDigit.matcher(word).matches() && !ArraysKt.toSet(new String[]{"\u0c2e\u0c4a\u0c26\u0c1f\u0c3f",
                        "\u0c30\u0c46\u0c02\u0c21\u0c35", "\u0c17\u0c4d\u0c30\u0c02\u0c25\u0c2e\u0c41",
                        "\u0c38\u0c41\u0c35\u0c3e\u0c30\u0c4d\u0c24"}).contains(word)) {
                    words.add(word);
                }
            }
            String firstWord = (String) CollectionsKt.firstOrNull(words);
            if (firstWord != null) {
                name = firstWord;
            }
            // Strip one case suffix when enough of the word remains.
            for (String suffix : (List<String>) CollectionsKt.listOf(new String[]{"\u0c2f\u0c41\u0c32\u0c15\u0c41", "\u0c15\u0c41",
                    "\u0c15\u0c3f", "\u0c2e\u0c41", "\u0c32\u0c41"})) {
                // Suffixes are tried in list order, and only the first that fits is removed. It is
                // removed only when at least two characters stay, so a three-character word keeps
                // a two-character suffix.
                if (StringsKt.endsWith(name, suffix, false) && name.length() - suffix.length() >= 2) {
                    name = StringsKt.dropLast(name, suffix.length());
                    break;
                }
            }
            String[] names = new String[2];
            names[0] = name;
            // The last space-separated word of the English name, lowercased, so "1 John" gives
            // "john".
            names[1] = ((String) CollectionsKt.last(StringsKt.split(text, new String[]{" "}, false, 0))).toLowerCase(Locale.ROOT);
            // The LinkedHashSet stores a name once when it appears both as a derived word and in
            // the tables, so one book adds one id per distinct key.
            LinkedHashSet keys = new LinkedHashSet<>(MapsKt.mapCapacity(2));
            for (int index = 0; index < 2; index++) {
                keys.add(names[index]);
            }
            int bookId = bookEntry.id;
            List knownNames = (List) ((Map) bookNumberNames).get(bookId);
            if (knownNames != null) {
                keys.addAll(knownNames);
            }
            List alternates = (List) ((Map) alternateBookNames).get(bookId);
            if (alternates != null) {
                keys.addAll(alternates);
            }
            for (Object key : keys) {
                String word = (String) key;
                // Keys shorter than two characters are left out, so a single letter never becomes
                // a book prefix.
                if (word.length() >= 2) {
                    String lowerCase = word.toLowerCase(Locale.ROOT);
                    Object ids = wordIndex.get(lowerCase);
                    if (ids == null) {
                        ids = new ArrayList<>();
                        wordIndex.put(lowerCase, ids);
                    }
                    ((List) ids).add(Integer.valueOf(bookId));
                }
            }
        }
        // The prefix index is built only after every book is in wordIndex, so names from different
        // books that share a prefix key collect all their ids.
        for (Map.Entry entry : (Set<Map.Entry>) wordIndex.entrySet()) {
            String key = (String) entry.getKey();
            List ids = (List) entry.getValue();
            String prefixKey = TeluguTextUtils.toPrefixKey(key);
            if (prefixKey.length() >= 4) {
                Object target = prefixIndex.get(prefixKey);
                if (target == null) {
                    target = new ArrayList<>();
                    prefixIndex.put(prefixKey, target);
                }
                ((List) target).addAll(ids);
            }
        }
        // Built in the same way as the prefix index, but with the fuzzy key and a minimum of five
        // characters.
        for (Map.Entry entry : (Set<Map.Entry>) wordIndex.entrySet()) {
            String key = (String) entry.getKey();
            List ids = (List) entry.getValue();
            String fuzzyKey = TeluguTextUtils.toFuzzyKey(key);
            if (fuzzyKey.length() >= 5) {
                Object target = fuzzyIndex.get(fuzzyKey);
                if (target == null) {
                    target = new ArrayList<>();
                    fuzzyIndex.put(fuzzyKey, target);
                }
                ((List) target).addAll(ids);
            }
        }
        // Starts empty, so resolveBook before any book has been detected tests only currentBook,
        // which is 0.
        chapterCandidates = CollectionsKt.emptyList();
    }

    /**
     * Reads the number that ends just before {@code index} (with tens and "hundred" words before it),
     * or else the number that starts just after it. Moves {@code cursor} past the number used.
     */
    public static final Integer findNumberBefore(List tokens, Ref.IntRef cursor, int index) {
        // The number must end right before the keyword; when the keyword is the first token, the
        // number is taken from after it instead.
        if (index > 0) {
            int previous = index - 1;
            Integer parsed = TeluguTextUtils.parseNumber((String) tokens.get(previous));
            Pair found;
            if (parsed != null) {
                int value = parsed;
                int start;
                // A digit value below 10 may be the units of a compound number. When the token
                // before it reads as 20, 30 and so on up to 90, the two are added: 20 then 3 gives
                // 23, and start moves back to the tens token.
                if (value < 10 && previous > 0) {
                    start = index - 2;
                    Number tens = TeluguTextUtils.parseNumber((String) tokens.get(start));
                    if (tens != null) {
                        int tensValue = tens.intValue();
                        // Accepts only multiples of ten from 20 to 90. A value such as 15 or 100
                        // before the units leaves start on the units token.
                        if (tensValue % 10 == 0 && 20 <= tensValue && tensValue < 91) {
                            value += tensValue;
                        } else {
                            start = previous;
                        }
                    } else {
                        start = previous;
                    }
                } else {
                    start = previous;
                }
                // A hundred word before the number adds 100, so "hundred", 20, 3 gives 123 and
                // start moves to the hundred word.
                if (start > 0) {
                    String word = ((String) tokens.get(start - 1)).toLowerCase(Locale.ROOT);
                    if (hundredWords.contains(word)) {
                        value += 100;
                        start--;
                    }
                }
                found = new Pair(Integer.valueOf(value), Integer.valueOf(start));
            } else {
                found = null;
            }
            if (found != null) {
                int value = ((Number) found.getFirst()).intValue();
                // The number is used only when it begins after the last token already consumed, so
                // a number that ended an earlier reference is not read again. cursor then moves to
                // the token just before the keyword, not to start.
                if (((Number) found.getSecond()).intValue() > cursor.element) {
                    cursor.element = previous;
                    return value;
                }
            }
        }
        // The fallback for "chapter 5" word order, also used when the number before the keyword
        // was already consumed. cursor moves to the end index that TeluguTextUtils.numberAt
        // reports.
        int next = index + 1;
        if (next < tokens.size()) {
            Pair following = TeluguTextUtils.numberAt(tokens, next);
            if (following != null) {
                int value = ((Number) following.getFirst()).intValue();
                cursor.element = ((Number) following.getSecond()).intValue();
                return value;
            }
        }
        return null;
    }

    /**
     * Returns the verse references found in {@code text}.
     */
    public final ArrayList parseReferences(String text) {
        // Each colon becomes its own ":" token, which the reference reader later skips between
        // chapter and verse.
        String spaced = StringsKt.replace(text, ":", " : ", false);
        Iterator matches = tokenPattern.findAll(spaced, 0).iterator();
        List emptyList = CollectionsKt.emptyList();
        List tokens;
        // Empty or punctuation-only text gives no tokens, so the loop does not run and
        // lastReference ends up null.
        if (!matches.hasNext()) {
            tokens = emptyList;
        } else {
            String firstToken = ((MatchResult) matches.next()).getValue();
            if (!matches.hasNext()) {
                tokens = CollectionsKt.listOf(firstToken);
            } else {
                ArrayList allTokens = new ArrayList<>();
                allTokens.add(firstToken);
                while (matches.hasNext()) {
                    allTokens.add(((MatchResult) matches.next()).getValue());
                }
                tokens = allTokens;
            }
        }
        ArrayList hits = new ArrayList<>();
        // Index of the last token consumed by a number, shared with findNumberBefore so that one
        // number is not used twice. It starts at -1, before any token.
        Ref.IntRef cursor = new Ref.IntRef();
        cursor.element = -1;
        int index = 0;
        // Token index of a chapter that still waits for its verse, or -1.
        int pendingChapter = -1;
        // Each pass either handles a book name (spec not null) or tests the token as a chapter or
        // verse keyword, then moves index forward.
        while (index < tokens.size()) {
            String token = (String) tokens.get(index);
            String lowerCase = ((String) tokens.get(index)).toLowerCase(Locale.ROOT);
            SceneSpec spec = null;
            // Every "break detect" leaves spec null, which means this token is not a book name.
            // The skip, filler, epistle and keyword checks run first, so those tokens never reach
            // the index lookups.
            detect:
            {
                for (Object prefix : skipWords) {
                    if (StringsKt.startsWith(lowerCase, (String) prefix, false)) {
                        break detect;
                    }
                }
                for (Object prefix : bookNameWords) {
                    if (StringsKt.startsWith(lowerCase, (String) prefix, false)) {
                        break detect;
                    }
                }
                for (Object prefix : epistleWords) {
                    if (StringsKt.startsWith(lowerCase, (String) prefix, false)) {
                        break detect;
                    }
                }
                if (TeluguTextUtils.matchesAny(lowerCase, chapterWords)
                        || TeluguTextUtils.matchesAny(lowerCase, verseWords)) {
                    break detect;
                }
                int next = index + 1;
                String following = (String) CollectionsKt.getOrNull(tokens, next);
                String nextLowerCase;
                if (following != null) {
                    nextLowerCase = following.toLowerCase(Locale.ROOT);
                } else {
                    // At the last token the next word is empty, and startsWith on an empty string
                    // fails for every non-empty prefix. The gospel, group and place checks
                    // therefore cannot match there.
                    nextLowerCase = "";
                }
                // "first/second/... gospel" names the gospels by their order.
                Integer gospel = (Integer) ((Map) gospelOrdinals).get(lowerCase);
                // The book id is the ordinal plus 39. For example, an ordinal of 2 followed by a
                // word starting with the listed gospel prefix gives book 41.
                if (gospel != null && StringsKt.startsWith(nextLowerCase, "\u0c38\u0c41\u0c35\u0c3e\u0c30\u0c4d\u0c24", false)) {
                    spec = new SceneSpec(gospel.intValue() + 39, emptyList, false, false, 1, gospel.intValue(), false, 64);
                    break detect;
                }
                // The group table is tried before the word index, so a two-word name overrides any
                // book whose index key is a prefix of the first word.
                for (Object group : bookGroups) {
                    Triple triple = (Triple) group;
                    Set words = (Set) triple.getFirst();
                    List followers = (List) triple.getSecond();
                    int book = ((Number) triple.getThird()).intValue();
                    if (words.contains(lowerCase)) {
                        for (Object follower : followers) {
                            if (StringsKt.startsWith(nextLowerCase, (String) follower, false)) {
                                spec = new SceneSpec(book, emptyList, false, false, 1, 0, false, 96);
                                break detect;
                            }
                        }
                    }
                }
                // Rome the city or empire is not the letter to the Romans.
                if (StringsKt.startsWith(lowerCase, "\u0c30\u0c4b\u0c2e", false)) {
                    for (Object place : placeWords) {
                        if (StringsKt.startsWith(nextLowerCase, (String) place, false)) {
                            break detect;
                        }
                    }
                }
                // First stage: every index key that is a prefix of the token counts, so a name
                // with a suffix attached still matches, as "johns" matches "john". The ids of all
                // matching keys are merged and duplicates removed.
                LinkedHashMap direct = new LinkedHashMap<>();
                for (Map.Entry entry : (Set<Map.Entry>) wordIndex.entrySet()) {
                    if (StringsKt.startsWith(lowerCase, (String) entry.getKey(), false)) {
                        direct.put(entry.getKey(), entry.getValue());
                    }
                }
                List candidates = CollectionsKt.toList(CollectionsKt.distinct(CollectionsKt.flatten(direct.values())));
                String fuzzyKey = TeluguTextUtils.toFuzzyKey(lowerCase);
                // Second stage, used only when no exact key matched: fuzzy keys that are a prefix
                // of the token's fuzzy key.
                if (candidates.isEmpty()) {
                    LinkedHashMap fuzzy = new LinkedHashMap<>();
                    for (Map.Entry entry : (Set<Map.Entry>) fuzzyIndex.entrySet()) {
                        if (StringsKt.startsWith(fuzzyKey, (String) entry.getKey(), false)) {
                            fuzzy.put(entry.getKey(), entry.getValue());
                        }
                    }
                    candidates = CollectionsKt.toList(CollectionsKt.distinct(CollectionsKt.flatten(fuzzy.values())));
                }
                // Set before the looser stages, so a book found only through the edit-distance
                // searches below is marked approximate.
                boolean approximate = candidates.isEmpty();
                if (candidates.isEmpty()) {
                    // Third stage: the first characters must agree, and a prefix of the token's
                    // fuzzy key within one of the key's length must be at most one edit away. For
                    // a six-character key and an eight-character token key, prefixes of 5, 6 and 7
                    // characters are tried, and the first one that passes accepts the key.
                    LinkedHashMap near = new LinkedHashMap<>();
                    for (Map.Entry entry : (Set<Map.Entry>) fuzzyIndex.entrySet()) {
                        String key = (String) entry.getKey();
                        if (key.length() >= 5 && StringsKt.take(fuzzyKey, 1).equals(StringsKt.take(key, 1))
                                && fuzzyKey.length() >= key.length() - 1) {
                            IntProgression lengths = new IntRange(key.length() - 1, key.length() + 1);
                            IntIterator lengthIterator = lengths.iterator();
                            while (lengthIterator.hasNext()) {
                                int length = lengthIterator.nextInt();
                                if (length <= fuzzyKey.length()
                                        && TeluguTextUtils.editDistance(StringsKt.take(fuzzyKey, length), key) <= 1) {
                                    near.put(entry.getKey(), entry.getValue());
                                    break;
                                }
                            }
                        }
                    }
                    candidates = CollectionsKt.toList(CollectionsKt.distinct(CollectionsKt.flatten(near.values())));
                }
                if (candidates.isEmpty()) {
                    // Fourth stage, run only when all the others found nothing and the token's
                    // prefix key has at least four characters. It accepts a key that is a prefix
                    // of that prefix key outright. Otherwise it tries prefixes of the key's length
                    // minus one to plus one, each at least three characters long and no longer
                    // than the token's prefix key, and accepts the first within one edit.
                    String prefixKey = TeluguTextUtils.toPrefixKey(lowerCase);
                    if (prefixKey.length() >= 4) {
                        LinkedHashMap similar = new LinkedHashMap<>();
                        entries:
                        for (Map.Entry entry : (Set<Map.Entry>) prefixIndex.entrySet()) {
                            String key = (String) entry.getKey();
                            if (!StringsKt.startsWith(prefixKey, key, false)) {
                                IntProgression lengths = new IntRange(key.length() - 1, key.length() + 1);
                                IntIterator lengthIterator = lengths.iterator();
                                int length;
                                do {
                                    if (!lengthIterator.hasNext()) {
                                        // No tried length passed, so this entry is skipped and put
                                        // is not reached.
                                        continue entries;
                                    }
                                    length = lengthIterator.nextInt();
                                } while (3 > length || length > prefixKey.length()
                                        || TeluguTextUtils.editDistance(StringsKt.take(prefixKey, length), key) > 1);
                            }
                            similar.put(entry.getKey(), entry.getValue());
                        }
                        candidates = CollectionsKt.toList(CollectionsKt.distinct(CollectionsKt.flatten(similar.values())));
                    }
                }
                if (!candidates.isEmpty()) {
                    // Ordinal before the book name ("1 ...", "1 va ...") or after it before an epistle word.
                    Integer ordinal;
                    // The word right before the book name is tried first, so "2 corinthians" gives
                    // an ordinal of 2.
                    if (index > 0) {
                        String previousWord = ((String) tokens.get(index - 1)).toLowerCase(Locale.ROOT);
                        ordinal = (Integer) ((Map) ordinalWordValues).get(previousWord);
                    } else {
                        ordinal = null;
                    }
                    if (ordinal == null) {
                        if (index > 1 && Intrinsics.areEqual(tokens.get(index - 1), "\u0c35")) {
                            String previousWord = ((String) tokens.get(index - 2)).toLowerCase(Locale.ROOT);
                            ordinal = (Integer) ((Map) ordinalWordValues).get(previousWord);
                        } else {
                            ordinal = null;
                        }
                    }
                    if (ordinal == null) {
                        // Third, up to four tokens after the name are searched, but only for an
                        // ordinal whose next token starts with an epistle word. The bound of size
                        // minus 2 keeps the index ahead + 1 in range. With index 3 and 20 tokens,
                        // positions 4 to 7 are checked.
                        int last = Math.min(index + 4, tokens.size() - 2);
                        lookahead:
                        for (int ahead = next; ahead <= last; ahead++) {
                            String aheadWord = ((String) tokens.get(ahead)).toLowerCase(Locale.ROOT);
                            Integer value = (Integer) ((Map) ordinalWordValues).get(aheadWord);
                            if (value != null) {
                                for (Object epistle : epistleWords) {
                                    String afterWord = ((String) tokens.get(ahead + 1)).toLowerCase(Locale.ROOT);
                                    if (StringsKt.startsWith(afterWord, (String) epistle, false)) {
                                        ordinal = value;
                                        break lookahead;
                                    }
                                }
                            }
                        }
                    }
                    // Candidates are ordered by ValueComparator, which is given this instance and
                    // the ordinal. The first becomes the detected book, and the rest are kept as
                    // fallbacks for resolveBook.
                    List ranked = CollectionsKt.sortedWith(candidates, new ValueComparator(this, ordinal));
                    int book = ((Number) CollectionsKt.first(ranked)).intValue();
                    Integer bookKind = (Integer) kindById.get(book);
                    // A missing ordinal counts as 0 and a book missing from kindById counts as 0.
                    // A top book of kind 1 with no ordinal in the text is a mismatch, so the
                    // result is marked uncertain.
                    boolean kindMatches = (bookKind != null ? bookKind.intValue() : 0)
                            == (ordinal == null ? 0 : ordinal.intValue());
                    List alternatives = CollectionsKt.drop(ranked, 1);
                    boolean uncertain = approximate || !kindMatches;
                    int ordinalValue = ordinal != null ? ordinal.intValue() : 0;
                    spec = new SceneSpec(book, alternatives, uncertain, uncertain, 0, ordinalValue, approximate, 16);
                }
            }
            if (spec != null) {
                int next = index + 1;
                // The filler scan starts this many tokens after the name, as set by the spec.
                int skipped = spec.startIndex;
                int step = 1;
                int position;
                // Skip filler words such as "book of" and ordinal + epistle words after the name.
                scan:
                for (position = next + skipped; position < tokens.size() && position <= index + 6 + skipped;
                        position += step) {
                    String word = ((String) tokens.get(position)).toLowerCase(Locale.ROOT);
                    for (Object filler : bookNameWords) {
                        if (StringsKt.startsWith(word, (String) filler, false)) {
                            // A filler word moves one token on. An ordinal followed by an epistle
                            // word moves two, skipping both words.
                            step = 1;
                            continue scan;
                        }
                    }
                    if (((Map) ordinalWordValues).get(word) != null) {
                        int after = position + 1;
                        if (after < tokens.size()) {
                            for (Object epistle : epistleWords) {
                                String afterWord = ((String) tokens.get(after)).toLowerCase(Locale.ROOT);
                                if (StringsKt.startsWith(afterWord, (String) epistle, false)) {
                                    step = 2;
                                    continue scan;
                                }
                            }
                            // A digit such as "3" is in ordinalWordValues, but without an epistle
                            // word after it the scan stops here, so it can still be read as the
                            // chapter. In "john book 3 : 16", the scan skips "book" and stops on
                            // "3".
                            break;
                        }
                    }
                    break;
                }
                // An ordinal after the name ("John one 3:16") may pick another book of the same name.
                Integer overrideBook;
                // Tried only when the spec's endIndex is 0 and at least one token follows the word
                // at position, which might be a chapter.
                if (spec.endIndex == 0) {
                    int after = position + 1;
                    if (after < tokens.size()) {
                        String word = ((String) tokens.get(position)).toLowerCase(Locale.ROOT);
                        Integer spoken = (Integer) ((Map) shortNumberWords).get(word);
                        Integer ordinal;
                        if (spoken != null) {
                            ordinal = spoken;
                        } else if (ordinalDigits.contains(word)) {
                            ordinal = (Integer) ((Map) ordinalWordValues).get(word);
                        } else {
                            ordinal = null;
                        }
                        if (ordinal != null) {
                            int wanted = ordinal.intValue();
                            Object matching = null;
                            // Looks for the first book with a kind equal to the ordinal, trying
                            // the top-ranked book first and then the alternatives in rank order.
                            // No match leaves overrideBook null.
                            Iterator books = CollectionsKt.plus(CollectionsKt.listOf(spec.index), spec.entries).iterator();
                            while (books.hasNext()) {
                                Object candidate = books.next();
                                Integer candidateKind = (Integer) kindById.get(((Number) candidate).intValue());
                                if ((candidateKind != null ? candidateKind.intValue() : 0) == wanted) {
                                    matching = candidate;
                                    break;
                                }
                            }
                            overrideBook = (Integer) matching;
                            if (overrideBook != null) {
                                // The number after the ordinal must read as a chapter, or the
                                // ordinal is not applied.
                                Pair chapterPair = TeluguTextUtils.numberAt(tokens, after);
                                if (chapterPair == null) {
                                    overrideBook = null;
                                } else {
                                    int chapterEnd = ((Number) chapterPair.getSecond()).intValue();
                                    int verseStart = chapterEnd + 1;
                                    // The colon is optional: in "3 : 16" the verse is read two
                                    // tokens after the chapter, and in "3 16" one token after.
                                    if (verseStart < tokens.size() && Intrinsics.areEqual(tokens.get(verseStart), ":")) {
                                        verseStart = chapterEnd + 2;
                                    }
                                    Pair versePair;
                                    if (verseStart < tokens.size()) {
                                        versePair = TeluguTextUtils.numberAt(tokens, verseStart);
                                    } else {
                                        versePair = null;
                                    }
                                    Object chapter = chapterPair.getFirst();
                                    boolean valid;
                                    // A verse that is not followed by a chapter or verse keyword
                                    // is checked as given. A chapter followed by a chapter keyword
                                    // is checked with verse 1. Anything else is accepted only for
                                    // a spoken number word, again checked with verse 1, so a digit
                                    // ordinal with a chapter alone is rejected.
                                    if (versePair != null && (((Number) versePair.getSecond()).intValue() + 1 >= tokens.size()
                                            || (!TeluguTextUtils.matchesAny((String) tokens.get(((Number) versePair.getSecond()).intValue() + 1), chapterWords)
                                            && !TeluguTextUtils.matchesAny((String) tokens.get(((Number) versePair.getSecond()).intValue() + 1), verseWords)))) {
                                        valid = (Boolean) verifier.invoke(overrideBook, chapter, versePair.getFirst());
                                    } else if (chapterEnd + 1 < tokens.size()
                                            && TeluguTextUtils.matchesAny((String) tokens.get(chapterEnd + 1), chapterWords)) {
                                        valid = (Boolean) verifier.invoke(overrideBook, chapter, Integer.valueOf(1));
                                    } else {
                                        valid = spoken != null
                                                && (Boolean) verifier.invoke(overrideBook, chapter, Integer.valueOf(1));
                                    }
                                    // When the verifier rejects the book, it is dropped and the
                                    // original detection stands.
                                    if (!valid) {
                                        overrideBook = null;
                                    }
                                }
                            }
                        } else {
                            overrideBook = null;
                        }
                    } else {
                        overrideBook = null;
                    }
                } else {
                    overrideBook = null;
                }
                if (overrideBook != null) {
                    int book = overrideBook.intValue();
                    Integer bookKind = (Integer) kindById.get(book);
                    int kind = bookKind != null ? bookKind.intValue() : 0;
                    // The sibling book replaces the detection and gets an empty candidate list, so
                    // resolveBook has nothing to fall back on for this reference.
                    spec = new SceneSpec(book, emptyList, spec.crop, false, spec.startIndex, kind, spec.crop);
                    // The ordinal token is passed over, so the chapter is read from the next
                    // token. In "john one 3 : 16", the chapter is read from "3".
                    position++;
                }
                Pair chapterPair;
                if (position < tokens.size()) {
                    chapterPair = TeluguTextUtils.numberAt(tokens, position);
                } else {
                    chapterPair = null;
                }
                // A locked spec with no chapter number after it is dropped: the state is left as
                // it was and parsing moves to the next token.
                if (spec.locked && chapterPair == null) {
                    index = next;
                    continue;
                }
                // From here the book becomes current even when no chapter follows, so a later
                // chapter keyword can use it. The chapter is reset so that a verse keyword cannot
                // attach to the previous book's chapter.
                currentBook = spec.index;
                chapterCandidates = spec.entries;
                isPartial = spec.repeat;
                currentChapter = 0;
                if (chapterPair != null) {
                    int chapterEnd = ((Number) chapterPair.getSecond()).intValue();
                    int verseStart = chapterEnd + 1;
                    if (verseStart < tokens.size() && Intrinsics.areEqual(tokens.get(verseStart), ":")) {
                        verseStart = chapterEnd + 2;
                    }
                    Pair versePair = null;
                    if (verseStart < tokens.size()) {
                        versePair = TeluguTextUtils.numberAt(tokens, verseStart);
                    }
                    // The index of the token just after the whole reference, either after the
                    // verse or after the chapter when there is no verse.
                    int afterReference = (versePair != null ? ((Number) versePair.getSecond()).intValue() : chapterEnd) + 1;
                    boolean keywordFollows = afterReference < tokens.size()
                            && (TeluguTextUtils.matchesAny((String) tokens.get(afterReference), chapterWords)
                            || TeluguTextUtils.matchesAny((String) tokens.get(afterReference), verseWords));
                    boolean chapterWordFollows = chapterEnd + 1 < tokens.size()
                            && TeluguTextUtils.matchesAny((String) tokens.get(chapterEnd + 1), chapterWords);
                    Object chapterValue = chapterPair.getFirst();
                    // A chapter and verse pair counts as a hit only when no chapter or verse
                    // keyword follows it. With a keyword after it, the numbers are left for the
                    // keyword handling on later tokens.
                    if (versePair != null && !keywordFollows) {
                        int chapter = ((Number) chapterValue).intValue();
                        int verse = ((Number) versePair.getFirst()).intValue();
                        // resolveBook may switch currentBook to a candidate that has this chapter
                        // and verse, and the hit is built from currentBook after that call.
                        if (resolveBook(chapter, verse) != null) {
                            currentChapter = chapter;
                            int verseEnd = ((Number) versePair.getSecond()).intValue();
                            cursor.element = verseEnd;
                            VerseHit hit = new VerseHit(currentBook, chapter, verse);
                            hit.selected = isPartial;
                            // Only the previous hit is compared, using VerseHit.equals. The same
                            // reference repeated right away is added once, but a repeat with
                            // another hit in between is added again.
                            if (!Intrinsics.areEqual(CollectionsKt.lastOrNull(hits), hit)) {
                                hits.add(hit);
                            }
                            // Parsing resumes after the verse token, and the chapter is no longer
                            // pending because it now has a verse.
                            index = verseEnd + 1;
                            pendingChapter = -1;
                            continue;
                        }
                    }
                    // A chapter with no verse is held only when no chapter keyword follows it.
                    // With a keyword after it, the keyword's own handling on a later pass reads
                    // the number.
                    if (versePair == null && !chapterWordFollows) {
                        CharSequence chapterToken = (CharSequence) tokens.get(chapterEnd);
                        if (chapterToken.length() == 0) {
                            throw new NoSuchElementException("Char sequence is empty.");
                        }
                        // Only a chapter written starting with a digit is held as a bare chapter.
                        // A number spelled as a word, with no verse or keyword after it, leaves
                        // nothing pending.
                        if (Character.isDigit(chapterToken.charAt(0))) {
                            int chapter = ((Number) chapterValue).intValue();
                            // The chapter is checked with verse 1 to confirm it exists. It is then
                            // held as pending, and cursor moves past it so findNumberBefore does
                            // not read it again.
                            if (resolveBook(chapter, 1) != null) {
                                currentChapter = chapter;
                                pendingChapter = chapterEnd;
                                cursor.element = chapterEnd;
                            } else {
                                pendingChapter = -1;
                            }
                        } else {
                            pendingChapter = -1;
                        }
                    } else {
                        pendingChapter = -1;
                    }
                } else {
                    pendingChapter = -1;
                }
                // Moves only one token on, so the number tokens are visited again. For tokens
                // "john 3 chapter 16 verse", the pass on "chapter" reads 3 as the chapter and the
                // pass on "verse" reads 16, when parseNumber reads those tokens as 3 and 16.
                index = next;
                continue;
            }
            if (currentBook != 0 && TeluguTextUtils.matchesAny(token, chapterWords)) {
                // After a word such as "same", the chapter in effect is kept as it is and marked
                // pending; no number is read.
                if (index > 0 && ordinalWordsSet.contains(tokens.get(index - 1))) {
                    pendingChapter = index;
                } else {
                    Integer chapter = findNumberBefore(tokens, cursor, index);
                    // The chapter is checked with verse 1 before it is accepted. When the check
                    // fails, the current chapter and pending state are left unchanged.
                    if (chapter != null && resolveBook(chapter.intValue(), 1) != null) {
                        currentChapter = chapter.intValue();
                        pendingChapter = index;
                    }
                }
            } else if (currentBook != 0 && currentChapter > 0 && TeluguTextUtils.matchesAny(token, verseWords)) {
                Integer verse = findNumberBefore(tokens, cursor, index);
                if (verse != null) {
                    Integer book = resolveBook(currentChapter, verse.intValue());
                    if (book != null) {
                        VerseHit hit = new VerseHit(book.intValue(), currentChapter, verse.intValue());
                        hit.selected = isPartial;
                        if (!Intrinsics.areEqual(CollectionsKt.lastOrNull(hits), hit)) {
                            hits.add(hit);
                        }
                        // A chapter that has received a verse is no longer pending, which affects
                        // lastReference below.
                        pendingChapter = -1;
                    }
                }
            }
            index++;
        }
        // When a chapter is still pending at the end, such as text ending in "chapter 5", the book
        // and chapter are exposed through lastReference.
        if (pendingChapter >= 0 && currentBook != 0 && currentChapter > 0) {
            lastReference = new Pair(Integer.valueOf(currentBook), Integer.valueOf(currentChapter));
        } else {
            lastReference = null;
        }
        return hits;
    }

    /**
     * Returns the current book if it has this chapter and verse, else the first candidate book that has them
     * (which then becomes the current book), or null.
     */
    public final Integer resolveBook(int chapter, int verse) {
        // The current book is checked first, even when it is 0. A candidate is tried only when the
        // verifier rejects it.
        if (!(Boolean) verifier.invoke(Integer.valueOf(currentBook), Integer.valueOf(chapter), Integer.valueOf(verse))) {
            Object match = null;
            Iterator iterator = chapterCandidates.iterator();
            while (iterator.hasNext()) {
                Object candidate = iterator.next();
                // Candidates are tried in the rank order stored from the last detection, and the
                // first one the verifier accepts wins.
                if ((Boolean) verifier.invoke(Integer.valueOf(((Number) candidate).intValue()), Integer.valueOf(chapter),
                        Integer.valueOf(verse))) {
                    match = candidate;
                    break;
                }
            }
            Integer found = (Integer) match;
            if (found != null) {
                // A match becomes the current book, so later verse keywords and hits use it
                // without checking the candidates again.
                currentBook = found.intValue();
                return found;
            }
            // When no book has the chapter and verse, currentBook is left unchanged.
            return null;
        }
        return Integer.valueOf(currentBook);
    }
}

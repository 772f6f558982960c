/*
 * Resolves typed Bible references and serves verse text from bundled assets. loadBooks parses the
 * book list once into the static books list. loadChapter parses one book file per language into a
 * chapter → verse map held in chapterCache, and both loaders are synchronized on the shared
 * instance. parseReference matches the book text against the list, then checks that the verse
 * exists in the English text. getVerseText, getVerses and shiftReference all read through
 * loadChapter, and shiftReference walks the book list by order to cross chapter and book
 * boundaries.
 */
package app.director.ui;

import android.content.Context;

import app.account.LicenseKt;
import app.account.TextHelpers;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Offline English and Telugu Bible text read from the app's assets.
 * BilingualText list: bible/books.tsv, one tab-separated line per book
 * "order \t English name \t Telugu name \t chapter count".
 * Text: bible/&lt;lang&gt;/&lt;two-digit book order&gt;.txt, read into a chapter → (verse → text) map.
 * Reference format: "&lt;Book&gt; &lt;chapter&gt;:&lt;verse&gt;", where '.', ',' or a space may stand for ':'.
 */
public final class BibleLookup {
    /**
     * Null until loadBooks first succeeds; afterwards every call returns this same list in file
     * order. shiftReference relies on list index = order − 1.
     */
    public static ArrayList books;
    public static final BibleLookup instance = new BibleLookup();
    /** Loaded books, keyed "&lt;lang&gt;/&lt;two-digit book order&gt;". */
    public static final BoundedStringMap chapterCache = new BoundedStringMap(4, 0.75F, true);

    public BibleLookup() {}

    /**
     * Lower-cases with the root locale, so the result does not change with the device language,
     * and removes spaces only. For example, "1 John" → "1john".
     */
    public static final String normalizeName(String input) {
        String lowerCase = input.toLowerCase(Locale.ROOT);
        return StringsKt.replace(lowerCase, " ", "", false);
    }

    /** "&lt;book name&gt; &lt;chapter&gt;:&lt;verse&gt;", the book name in English for "en", else in Telugu. */
    public static String formatReference(PositionedText input, String varying) {
        // row is the chapter and column the verse, so chapter 3, verse 16 gives "<name> 3:16".
        return bookName(input.text, varying) + " " + input.row + ":" + input.column;
    }

    public static String bookName(BilingualText input, String varying) {
        // Any value other than exactly "en" selects the Telugu name; a null varying throws
        // NullPointerException.
        return varying.equals("en") ? input.englishText : input.teluguText;
    }

    /** Load (once) the book list. */
    public final synchronized List loadBooks(Context context) {
        try {
            ArrayList loaded = books;
            // The method is synchronized, so concurrent first calls cannot both parse the file;
            // the second sees the stored list.
            if (loaded == null) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open("bible/books.tsv"), StandardCharsets.UTF_8), 8192);
                ArrayList lines = new ArrayList();
                // Every line of the asset is gathered into lines; blank ones are dropped below, so
                // empty rows or a trailing newline do not break parsing.
                kotlin.io.TextStreamsKt.forEachLine(bufferedReader, new LineConsumer(lines, 1));
                ArrayList nonBlank = new ArrayList();
                Iterator it = lines.iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    if (!StringsKt.isBlank((String) next)) {
                        nonBlank.add(next);
                    }
                }
                ArrayList parsed = new ArrayList(CollectionsKt.collectionSizeOrDefault(nonBlank, 10));
                Iterator it2 = nonBlank.iterator();
                while (it2.hasNext()) {
                    List list = StringsKt.split((String) it2.next(), new char[]{(char) 9}, false, 0);
                    // Fields are split on tab, so "1\tA\tB\t50" becomes order 1, names A and B,
                    // and 50 chapters stored as weight. A line with fewer than four fields, or a
                    // non-numeric order or count, throws; books then stays null and the next call
                    // retries.
                    parsed.add(new BilingualText(Integer.parseInt((String) list.get(0)), (String) list.get(1), (String) list.get(2), Integer.parseInt((String) list.get(3))));
                }
                loaded = parsed;
                books = parsed;
            }
            return loaded;
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, including the checked IOException from
            // opening the asset.
            throw sneakyThrow(thrown);
        }
    }

    /** The verses of one chapter as sorted (verse number, text) pairs; empty if the chapter is missing. */
    public final List getVerses(Context context, String lang, int bookOrder, int chapter) {
        // Loads or reuses the whole book, then picks one chapter; a chapter not in the file yields
        // the empty list rather than null.
        Map map = (Map) loadChapter(context, lang, bookOrder).get(Integer.valueOf(chapter));
        if (map != null) {
            Set entries = map.entrySet();
            if (entries != null) {
                Iterable sorted = CollectionsKt.sortedWith(entries, new OrderingComparator(1));
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(sorted, 10));
                Iterator it = sorted.iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    // Each pair is (verse number, verse text); DirectionPickListener reads
                    // getFirst() of a picked pair as the verse number.
                    arrayList.add(new Pair(entry.getKey(), entry.getValue()));
                }
                return arrayList;
            }
        }
        return CollectionsKt.emptyList();
    }

    /** Parse "John 3:16" → Position, or null. A leading "i ", "ii " or "iii " becomes 1, 2 or 3,
     *  "c:v", "c.v", "c,v" and "c v" are accepted, and a missing verse means verse 1. */
    public final PositionedText parseReference(Context context, String input) {
        // Group 1 is the lazily matched book text, group 2 the chapter and optional group 3 the
        // verse. Because group 1 is lazy, "1 John 3:16" gives book "1 John", chapter 3, verse 16,
        // and "Psalms 23" gives chapter 23 with no verse.
        Pattern pattern = Pattern.compile("^\\s*(.*?)\\s*(\\d+)(?:\\s*[:.,\\s]\\s*(\\d+))?\\s*$");
        Matcher matcher = pattern.matcher(input);
        MatchResult match = new kotlin.text.Regex(pattern).find(input, 0);
        if (match == null) {
            return null;
        }
        String bookPart = (String) match.getGroupValues().get(1);
        // A chapter too large for an int makes parseInt throw NumberFormatException out of this
        // method. An oversized verse instead becomes null here and falls back to verse 1.
        int chapter = Integer.parseInt((String) match.getGroupValues().get(2));
        Integer verseNumber = StringsKt.toIntOrNull((String) match.getGroupValues().get(3));
        int verse = verseNumber != null ? verseNumber.intValue() : 1;
        // Input of numbers only, such as "2 3", matches with an empty book part (chapter 2, verse
        // 3) and is rejected here.
        if (StringsKt.isBlank(bookPart)) {
            return null;
        }
        String lowerCase = bookPart.toLowerCase(Locale.ROOT);
        Pattern romanOne = Pattern.compile("^i\\s+");
        // The replacement also removes the space, so "i john" becomes "1john". "ii " and "iii "
        // cannot match "^i\s+" because their second character is not whitespace, so the three
        // passes do not interfere.
        String withOne = romanOne.matcher(lowerCase).replaceAll("1");
        Pattern romanTwo = Pattern.compile("^ii\\s+");
        String withTwo = romanTwo.matcher(withOne).replaceAll("2");
        Pattern romanThree = Pattern.compile("^iii\\s+");
        String withThree = romanThree.matcher(withTwo).replaceAll("3");
        // "1 Jn." becomes "1jn". BilingualText names go through normalizeName, which keeps dots.
        String key = StringsKt.replace(StringsKt.replace(withThree, " ", "", false), ".", "", false);
        List books = loadBooks(context);

        // 1) exact name match
        Iterator it = books.iterator();
        Object found;
        while (true) {
            if (!it.hasNext()) {
                found = null;
                break;
            }
            found = it.next();
            BilingualText candidate = (BilingualText) found;
            if (normalizeName(candidate.englishText).equals(key) || normalizeName(candidate.teluguText).equals(key)) {
                break;
            }
        }
        BilingualText book = (BilingualText) found;
        if (book == null) {
            // 2) name prefix match
            Iterator it2 = books.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    found = null;
                    break;
                }
                found = it2.next();
                BilingualText candidate = (BilingualText) found;
                if (StringsKt.startsWith(normalizeName(candidate.englishText), key, false) || StringsKt.startsWith(normalizeName(candidate.teluguText), key, false)) {
                    break;
                }
            }
            book = (BilingualText) found;
            if (book == null) {
                // 3) leading number → Telugu ordinal word, the rest a prefix of the Telugu name
                Iterator it3 = books.iterator();
                while (true) {
                    if (!it3.hasNext()) {
                        found = null;
                        break;
                    }
                    found = it3.next();
                    String teluguName = ((BilingualText) found).teluguText;
                    int length = key.length();
                    // Collects the run of leading digits of key, e.g. "2abc" → "2"; a key without
                    // a leading digit skips every book.
                    int i = 0;
                    String digits;
                    while (true) {
                        if (i >= length) {
                            digits = key;
                            break;
                        }
                        if (!Character.isDigit(key.charAt(i))) {
                            digits = key.substring(0, i);
                            break;
                        }
                        i++;
                    }
                    if (digits.length() == 0) {
                        continue;
                    }
                    String ordinal;
                    switch (digits) {
                        case "1":
                            ordinal = "\u0c2e\u0c4a\u0c26\u0c1f\u0c3f";
                            break;
                        case "2":
                            ordinal = "\u0c30\u0c46\u0c02\u0c21\u0c35";
                            break;
                        case "3":
                            ordinal = "\u0c2e\u0c42\u0c21\u0c35";
                            break;
                        // Any digit run other than 1, 2 or 3 (e.g. "4" or "12") skips the book.
                        default:
                            continue;
                    }
                    int count = digits.length();
                    if (count < 0) {
                        String message = TextHelpers.concatIntStrings(count, "Requested character count ", " is less than zero.");
                        throw new IllegalArgumentException(message.toString());
                    }
                    int keyLength = key.length();
                    if (count > keyLength) {
                        count = keyLength;
                    }
                    // rest is the key after the digits, e.g. "2abc" → "abc". It must be non-empty
                    // and a prefix of the Telugu name with spaces removed, and that name must also
                    // contain the ordinal string chosen above.
                    String rest = key.substring(count);
                    if (rest.length() > 0 && StringsKt.startsWith(StringsKt.replace(teluguName, " ", "", false), rest, false) && StringsKt.contains(teluguName, ordinal, false)) {
                        break;
                    }
                }
                book = (BilingualText) found;
                if (book == null) {
                    return null;
                }
            }
        }
        // weight is the chapter count from books.tsv, so chapter 0 or a chapter past the last
        // returns null.
        if (1 > chapter || chapter > book.weight) {
            return null;
        }
        PositionedText position = new PositionedText(book, chapter, verse);
        // The verse is checked against the English text only, so a verse past the end of the
        // chapter returns null. This call also loads the book's English file into the cache.
        return getVerseText(context, "en", position) == null ? null : position;
    }

    /** Load (and cache) the chapter → (verse → text) map of one book in one language. */
    public final synchronized Map loadChapter(Context context, String lang, int bookOrder) {
        try {
            // Builds the key from the language and the zero-padded order, e.g. "en" and 3 give
            // "en/03", read from bible/en/03.txt.
            String key = String.format(lang.concat("/%02d"), Arrays.copyOf(new Object[]{Integer.valueOf(bookOrder)}, 1));
            BoundedStringMap cache = chapterCache;
            // A cached book is returned as the same mutable map every time, so callers must not
            // change it.
            Map map = (Map) cache.get(key);
            if (map != null) {
                return map;
            }
            HashMap hashMap = new HashMap();
            InputStreamReader inputStreamReader = new InputStreamReader(context.getAssets().open("bible/" + key + ".txt"), StandardCharsets.UTF_8);
            // TabRowParser receives each line along with hashMap. The map is cached only after the
            // whole file has been read, so a failed read caches nothing.
            kotlin.io.TextStreamsKt.forEachLine(new BufferedReader(inputStreamReader, 8192), new TabRowParser(hashMap, 0));
            cache.put(key, hashMap);
            return hashMap;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Shift a verse reference by n verses (±), wrapping across chapters/books. */
    public final PositionedText shiftReference(Context context, PositionedText r, int n) {
        List books = loadBooks(context);
        // Starts at the current verse plus n, then moves a whole chapter at a time until the verse
        // lies inside a chapter; verse counts come from the English text.
        int verse = r.column + n;
        BilingualText book = r.text;
        int chapter = r.row;
        while (true) {
            int order = book.order;
            Map map = (Map) loadChapter(context, "en", order).get(Integer.valueOf(chapter));
            // A missing chapter counts as 0 verses.
            int size = map != null ? map.size() : 0;
            if (1 <= verse && verse <= size) {
                return new PositionedText(book, chapter, verse);
            }
            // Overflow does not carry the remainder: from verse 15 of a 16-verse chapter with n =
            // 5, the result is verse 1 of the next chapter, not verse 4.
            if (verse > size) {
                chapter++;
                if (chapter > book.weight) {
                    // orders start at 1, so list index "order" is the next book
                    book = (BilingualText) CollectionsKt.getOrNull(books, order);
                    if (book == null) {
                        return null;
                    }
                    chapter = 1;
                    // Past a book's last chapter, the next book starts at chapter 1, verse 1; past
                    // the last listed book, the result is null.
                    verse = 1;
                    continue;
                }
                verse = 1;
                continue;
            }
            // Underflow lands on the last verse of the previous chapter, e.g. verse 2 with n = −5
            // gives that chapter's final verse.
            if (--chapter < 1) {
                // order is this book's order, so order − 2 is the list index of the previous book:
                // order 2 sits at index 1 and its predecessor at index 0. Before the first book,
                // getOrNull returns null.
                order -= 2;
                book = (BilingualText) CollectionsKt.getOrNull(books, order);
                if (book == null) {
                    return null;
                }
                chapter = book.weight;
            }
            Map previous = (Map) loadChapter(context, "en", book.order).get(Integer.valueOf(chapter));
            if (previous == null) {
                return null;
            }
            // The loop runs once more to confirm this verse; a chapter with no verses gives 0 and
            // keeps stepping backwards.
            verse = previous.size();
        }
    }

    public final String getVerseText(Context context, String lang, PositionedText pos) {
        // Returns null when either the chapter or the verse is missing from that language's file.
        Map map = (Map) loadChapter(context, lang, pos.text.order).get(Integer.valueOf(pos.row));
        if (map != null) {
            return (String) map.get(Integer.valueOf(pos.column));
        }
        return null;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so a checked throwable passes
        // without a throws clause. Callers write "throw sneakyThrow(...)" so the compiler sees
        // that path end, although this method never returns.
        throw (T) thrown;
    }
}

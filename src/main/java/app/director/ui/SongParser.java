/*
 * Turns song text and JSON into Song objects, splits lyrics into labelled sections and fixed-size
 * slides, searches and sorts song lists, and writes songs back to JSON. parseSections cuts a lyric
 * into StringListHolder sections at blank lines and at heading lines matched by sectionPattern.
 * buildSlides runs parseSections on both languages, pairs the sections into LabelSet entries and
 * chunks those into TextPair slides. parseSongsJson reads several JSON layouts with fallback key
 * names, and songsToJson writes the keys that parseSongsJson tries first, so its output can be
 * read back. The methods keep no state, and the only shared value is the final sectionPattern.
 */
package app.director.ui;

import app.account.TextHelpers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.sequences.SequencesKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.RegexKt;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SongParser {

    /**
     * Builds the slide list for one song: i is lines per slide, text is the primary lyric and
     * englishText is the secondary one. Each slide carries a tag and up to i lines of each
     * language, joined by newlines.
     */
    public static final ArrayList buildSlides(int i, String text, String englishText) {

        Intrinsics.checkNotNullParameter(text, "te");

        Intrinsics.checkNotNullParameter(englishText, "en");

        int i2 = i;

        // A value below 1 becomes 1. The chunk loop steps by this value, so 0 would never advance.
        if (i2 < 1) {
            i2 = 1;
        }

        ArrayList arrayListParseSections = parseSections(text);

        ArrayList arrayListParseSections2 = parseSections(englishText);

        ArrayList arrayList;

        // With no primary sections, each English section becomes a set whose primary side is
        // empty.
        if (arrayListParseSections.isEmpty()) {

            arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayListParseSections2, 10));

            for (Object obj : arrayListParseSections2) {

                arrayList.add(new LabelSet(((StringListHolder) obj).label, EmptyList.INSTANCE, ((StringListHolder) obj).items));

            }

        } else if (arrayListParseSections.size() == arrayListParseSections2.size()) {

            // With equal section counts, sections are paired by position.
            arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayListParseSections, 10));

            int i3 = 0;

            for (Object obj2 : arrayListParseSections) {

                int i4 = i3 + 1;

                // Can only fire if the index counter overflowed int.
                if (i3 < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }

                StringListHolder stringListHolder = (StringListHolder) obj2;

                String labelNotBlank = stringListHolder.label;

                // A primary section without a heading takes the label of its English partner.
                if (labelNotBlank.length() == 0) {
                    labelNotBlank = ((StringListHolder) arrayListParseSections2.get(i3)).label;
                }

                arrayList.add(new LabelSet(labelNotBlank, stringListHolder.items, ((StringListHolder) arrayListParseSections2.get(i3)).items));

                i3 = i4;
            }

        } else {

            // Section counts differ: pour all English lines into the primary sections in order.
            ArrayList arrayList2 = new ArrayList();

            for (Object obj3 : arrayListParseSections2) {

                CollectionsKt.addAll(arrayList2, ((StringListHolder) obj3).items);

            }

            ArrayList sectionSets = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayListParseSections, 10));

            int i5 = 0;

            for (Object obj4 : arrayListParseSections) {

                List enList = arrayList2.subList(Math.min(i5, arrayList2.size()), Math.min(i5 + ((StringListHolder) obj4).items.size(), arrayList2.size()));

                i5 += ((StringListHolder) obj4).items.size();

                sectionSets.add(new LabelSet(((StringListHolder) obj4).label, ((StringListHolder) obj4).items, enList));

            }

            arrayList = (ArrayList) CollectionsKt.toMutableList(sectionSets);

            // English lines left over, for example 10 English lines against 8 primary lines, form
            // one extra set with no label and no primary lines.
            if (i5 < arrayList2.size()) {
                arrayList.add(new LabelSet("", EmptyList.INSTANCE, arrayList2.subList(i5, arrayList2.size())));
            }
        }

        ArrayList arrayList3 = new ArrayList();

        Iterator it = arrayList.iterator();

        int i6 = 0;

        while (it.hasNext()) {

            Object next = it.next();

            int i7 = i6 + 1;

            if (i6 < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }

            LabelSet labelSet = (LabelSet) next;

            // A set yields slides for its longer side. Once the shorter side runs out, its later
            // slides join an empty list into an empty string.
            int iMax = Math.max(labelSet.localNames.size(), labelSet.englishNames.size());

            for (int i8 = 0; i8 < iMax; i8 += i2) {

                String stringValueOfInt = labelSet.tag;
                // An unlabelled set gets a tag built from "Stanza " and its 1-based position in
                // the set list.
                if (stringValueOfInt.length() == 0) {
                    stringValueOfInt = TextHelpers.concatIntString(i7, "Stanza ");
                }

                // A limit of -1 means no truncation, so the "..." marker is never added.
                arrayList3.add(new TextPair(stringValueOfInt, CollectionsKt.joinToString(CollectionsKt.take(CollectionsKt.drop(labelSet.localNames, i8), i2), "\n", "", "", -1, "...", null), CollectionsKt.joinToString(CollectionsKt.take(CollectionsKt.drop(labelSet.englishNames, i8), i2), "\n", "", "", -1, "...", null)));
            }

            i6 = i7;
        }

        return arrayList3;
    }

    /**
     * Reads plain text whose first line is the title and whose remaining lines are the primary
     * lyric. resultHandler supplies the id.
     */
    public static final Song parseSong(String text, Function0 resultHandler) {

        String string = StringsKt.trim(StringsKt.replace(text, "\r", "", false)).toString();

        Intrinsics.checkNotNullParameter(string, "<this>");

        List listLines = SequencesKt.toList(StringsKt.lineSequence(string));

        // After carriage returns are removed and the text is trimmed, the first line can only be
        // blank when the whole text is empty, so this returns null for empty or blank input.
        if (listLines.isEmpty() || StringsKt.isBlank((CharSequence) CollectionsKt.first(listLines))) {
            return null;
        }

        // The remaining lines are rejoined with newlines and trimmed. Blank lines between the
        // title and the lyric are dropped, but inner blank lines stay, and parseSections later
        // reads them as section breaks.
        return new Song((String) resultHandler.invoke(), null, StringsKt.trim((String) CollectionsKt.first(listLines)).toString(), null, StringsKt.trim(CollectionsKt.joinToString(CollectionsKt.drop(listLines, 1), "\n", "", "", -1, "...", null)).toString(), null, 0, null, 234);
    }

    // A song that is really binary data: an MP4 "ftyp" header, NUL characters or many replacement characters.
    public static final boolean isCorrupt(Song s) {

        Intrinsics.checkNotNullParameter(s, "s");

        // Case-sensitive, and applied to the title only.
        if (StringsKt.contains(s.title, "ftyp", false)) {
            return true;
        }

        // Only the first 20000 characters of the primary lyric are scanned, which bounds the cost
        // on very long text.
        List listAsList = CollectionsKt.listOf(new String[]{s.title, StringsKt.take(s.lyricsTe, 20000)});

        if (listAsList.isEmpty()) {
            return false;
        }

        Iterator it = listAsList.iterator();

        while (it.hasNext()) {

            String string = (String) it.next();

            if (StringsKt.contains(string, (char) 0, false)) {
                return true;
            }

            int length = string.length();

            int rep = 0;

            // Counts U+FFFD, the character text decoders put in place of bytes they cannot read.
            for (int i = 0; i < length; i++) {
                if (string.charAt(i) == 65533) {
                    rep++;
                }
            }

            // Counted separately for each string: 4 in the title marks the song as corrupt, but 2
            // in the title and 2 in the lyric do not.
            if (rep > 3) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null document is read as an empty array. Any parse failure yields an empty list, not an
     * exception. ConstantSupplier(2) supplies ids for songs that have none.
     */
    public static final ArrayList parseSongs(String songsJson) {

        try {
            return (ArrayList) CollectionsKt.toMutableList(parseSongsJson(songsJson == null ? "[]" : songsJson, new ConstantSupplier(2)));
        } catch (Exception e) {
            return new ArrayList();
        }
    }

    // Accepts a bare array, {"songs": [...]}, {"state": {"songs": [...]}} or a single song object.
    public static final ArrayList parseSongsJson(String songsJson, Function0 genId) {

        try {

            JSONArray jSONArray;

            // Whitespace is trimmed first, so an array that follows spaces or a newline is still
            // recognised by its bracket.
            String string = StringsKt.trim(songsJson).toString();

            if (StringsKt.startsWith(string, "[", false)) {

                jSONArray = new JSONArray(string);

            } else {

                JSONObject jSONObject = new JSONObject(string);

                // Lookup order is songs, then state.songs, then the object itself wrapped as a
                // one-song list.
                jSONArray = jSONObject.optJSONArray("songs");

                if (jSONArray == null) {

                    JSONObject jSONObjectOptJSONObject = jSONObject.optJSONObject("state");

                    JSONArray jSONArrayOptJSONArray = jSONObjectOptJSONObject != null ? jSONObjectOptJSONObject.optJSONArray("songs") : null;

                    jSONArray = jSONArrayOptJSONArray == null ? new JSONArray().put(jSONObject) : jSONArrayOptJSONArray;

                }

                Intrinsics.checkNotNull(jSONArray);
            }

            IntRange intRangeDownToRange = kotlin.ranges.RangesKt.until(0, jSONArray.length());

            ArrayList arrayList = new ArrayList();

            Iterator it = intRangeDownToRange.iterator();

            while (it.hasNext()) {

                // Entries that are not objects give null and are skipped.
                JSONObject jSONObjectOptJSONObject2 = jSONArray.optJSONObject(((IntProgressionIterator) it).nextInt());

                Song song = null;

                if (jSONObjectOptJSONObject2 != null) {

                    // The title falls back through primaryTitle and name. optString returns an
                    // empty string for a missing key, so a song can start with an empty title.
                    String string2 = jSONObjectOptJSONObject2.optString("title");

                    if (string2.length() == 0) {

                        string2 = jSONObjectOptJSONObject2.optString("primaryTitle");

                        if (string2.length() == 0) {
                            string2 = jSONObjectOptJSONObject2.optString("name");
                        }
                    }

                    String string3 = jSONObjectOptJSONObject2.optString("id");

                    if (string3.length() == 0) {
                        // A missing or empty id is replaced by genId, which is called once for
                        // each such song.
                        string3 = (String) genId.invoke();
                    }

                    Intrinsics.checkNotNullExpressionValue(string3, "ifEmpty(...)");

                    // The number is taken from number, songNumber or no, in that order, and may be
                    // a JSON number or a string.
                    Object objectOpt = jSONObjectOptJSONObject2.opt("number");

                    if (objectOpt == null && (objectOpt = jSONObjectOptJSONObject2.opt("songNumber")) == null) {
                        objectOpt = jSONObjectOptJSONObject2.opt("no");
                    }

                    String string4 = "";

                    if (objectOpt != null) {

                        String string5 = objectOpt.toString();

                        if (string5 != null) {

                            // JSON null prints as "null" and is treated as absent. A number 7
                            // becomes "7", and " 012 " becomes "012".
                            if (string5.equals("null")) {
                                string5 = null;
                            }

                            if (string5 != null) {

                                string4 = StringsKt.trim(string5).toString();

                                if (string4 == null) {
                                    string4 = "";
                                }
                            }
                        }
                    }

                    Intrinsics.checkNotNull(string2);

                    // The English title falls back through secondaryTitle and secondary.
                    String title = jSONObjectOptJSONObject2.optString("titleEnglish");

                    if (title.length() == 0) {
                        title = jSONObjectOptJSONObject2.optString("secondaryTitle");
                        if (title.length() == 0) {
                            title = jSONObjectOptJSONObject2.optString("secondary");
                        }
                    }

                    Intrinsics.checkNotNullExpressionValue(title, "ifEmpty(...)");

                    String telugu = jSONObjectOptJSONObject2.optString("lyricsPrimary");

                    Intrinsics.checkNotNullExpressionValue(telugu, "optString(...)");

                    String english = jSONObjectOptJSONObject2.optString("lyricsSecondary");

                    Intrinsics.checkNotNullExpressionValue(english, "optString(...)");

                    // linesPerSlide defaults to 2 and is clamped to 1..4, so 6 becomes 4 and 0
                    // becomes 1.
                    Song song2 = new Song(string3, string4, string2, title, telugu, english, kotlin.ranges.RangesKt.coerceIn(jSONObjectOptJSONObject2.optInt("linesPerSlide", 2), 1, 4), null, 128);

                    JSONArray jSONArrayOptJSONArray = jSONObjectOptJSONObject2.optJSONArray("sections");

                    // A non-empty sections array wins over slides. An empty array of either kind
                    // counts as absent.
                    if (jSONArrayOptJSONArray == null || jSONArrayOptJSONArray.length() <= 0) {
                        jSONArrayOptJSONArray = null;
                    }

                    JSONArray array = jSONArrayOptJSONArray == null ? jSONObjectOptJSONObject2.optJSONArray("slides") : jSONArrayOptJSONArray;

                    if (array == null || array.length() <= 0) {
                        array = null;
                    }

                    ArrayList arrayList2 = new ArrayList();

                    if (array != null) {

                        int length = array.length();

                        for (int i = 0; i < length; i++) {

                            JSONObject jSONObjectOptJSONObject3 = array.optJSONObject(i);

                            if (jSONObjectOptJSONObject3 != null) {

                                // For each entry the first non-empty key wins: tag or label, then
                                // primary, primaryText or telugu, then secondary, secondaryText or
                                // english.
                                String title2 = jSONObjectOptJSONObject3.optString("tag");

                                if (title2.length() == 0) {
                                    title2 = jSONObjectOptJSONObject3.optString("label");
                                }

                                Intrinsics.checkNotNullExpressionValue(title2, "ifEmpty(...)");

                                String local = jSONObjectOptJSONObject3.optString("primary");

                                if (local.length() == 0) {

                                    local = jSONObjectOptJSONObject3.optString("primaryText");
                                    if (local.length() == 0) {
                                        local = jSONObjectOptJSONObject3.optString("telugu");
                                    }
                                }

                                Intrinsics.checkNotNullExpressionValue(local, "ifEmpty(...)");

                                String english2 = jSONObjectOptJSONObject3.optString("secondary");

                                if (english2.length() == 0) {

                                    english2 = jSONObjectOptJSONObject3.optString("secondaryText");
                                    if (english2.length() == 0) {
                                        english2 = jSONObjectOptJSONObject3.optString("english");
                                    }
                                }

                                Intrinsics.checkNotNullExpressionValue(english2, "ifEmpty(...)");

                                arrayList2.add(new TextPair(title2, local, english2));
                            }
                        }

                    } else {

                        // With no slide array, a single slide is built from the top-level tag,
                        // primaryText and secondaryText, but only when either text is non-empty.
                        String string6 = jSONObjectOptJSONObject2.optString("primaryText");
                        Intrinsics.checkNotNullExpressionValue(string6, "optString(...)");

                        boolean hasText = string6.length() > 0;

                        if (!hasText) {

                            String string7 = jSONObjectOptJSONObject2.optString("secondaryText");

                            Intrinsics.checkNotNullExpressionValue(string7, "optString(...)");

                            hasText = string7.length() > 0;
                        }

                        if (hasText) {

                            String string8 = jSONObjectOptJSONObject2.optString("tag");

                            Intrinsics.checkNotNullExpressionValue(string8, "optString(...)");

                            String string9 = jSONObjectOptJSONObject2.optString("primaryText");

                            Intrinsics.checkNotNullExpressionValue(string9, "optString(...)");

                            String string10 = jSONObjectOptJSONObject2.optString("secondaryText");

                            Intrinsics.checkNotNullExpressionValue(string10, "optString(...)");

                            arrayList2.add(new TextPair(string8, string9, string10));
                        }
                    }

                    // Parsed slides become customSlides only when the song has no lyrics at all or
                    // when splitMode is "custom". Otherwise they are discarded.
                    if (StringsKt.isBlank(song2.lyricsTe) && StringsKt.isBlank(song2.lyricsEn)) {

                        ArrayList arrayList3 = new ArrayList();

                        for (Object next : arrayList2) {

                            TextPair textPair = (TextPair) next;

                            // A slide is kept if either side has non-blank text.
                            if (!StringsKt.isBlank(textPair.firstLine) || !StringsKt.isBlank(textPair.secondLine)) {
                                arrayList3.add(next);
                            }
                        }

                        song2.customSlides = arrayList3;

                    } else if (Intrinsics.areEqual(jSONObjectOptJSONObject2.optString("splitMode"), "custom")) {

                        ArrayList arrayList4 = new ArrayList();

                        for (Object next2 : arrayList2) {

                            TextPair textPair2 = (TextPair) next2;

                            if (!StringsKt.isBlank(textPair2.firstLine) || !StringsKt.isBlank(textPair2.secondLine)) {
                                arrayList4.add(next2);
                            }
                        }

                        song2.customSlides = arrayList4;
                    }

                    // A song is dropped when its title is blank and getSlides is empty.
                    song = !StringsKt.isBlank(song2.title) || !song2.getSlides().isEmpty() ? song2 : null;

                    if (song != null && StringsKt.isBlank(song.title)) {

                        // A blank title is replaced by the first line of the first slide's primary
                        // text, with a fixed one-character fallback.
                        String str = (String) SequencesKt.firstOrNull(StringsKt.lineSequence(((TextPair) CollectionsKt.first(song.getSlides())).firstLine));
                        if (str == null) {
                            str = "\u266a";
                        }
                        song.title = str;
                    }
                }

                if (song != null) {
                    arrayList.add(song);
                }
            }

            return arrayList;

        } catch (Throwable th) {
            // Any failure, including malformed JSON, reaches the caller unwrapped. parseSongs is
            // the wrapper that turns such a failure into an empty list.
            throw rethrow(th);
        }
    }

    /**
     * Splits a lyric into sections of trimmed, non-empty lines. Each section carries the label of
     * the heading that opened it, or an empty label. Sections with no lines are never added.
     */
    public static final ArrayList parseSections(String text) {

        Intrinsics.checkNotNullParameter(text, "text");

        ArrayList arrayList = new ArrayList();

        StringListHolder stringListHolder = new StringListHolder();

        // For example, "[Chorus]\nA\nB\n\nVerse 2:\nC" gives a Chorus section with A and B, and a
        // Verse 2 section with C.
        for (String str : (List<String>) StringsKt.split(StringsKt.replace(text, "\r", "", false), new char[]{'\n'}, false, 0)) {

            String string = StringsKt.trim(str).toString();

            // A blank line ends the current section. A blank line right after a heading therefore
            // starts a fresh unlabelled section, so a label reaches only the lines that directly
            // follow its heading.
            if (string.length() == 0) {

                if (!stringListHolder.items.isEmpty()) {
                    arrayList.add(stringListHolder);
                }

                stringListHolder = new StringListHolder();

            } else {

                // A heading line also ends the previous section and is not stored as a lyric line.
                MatchResult matchResultFindMatch = sectionPattern.find(string, 0);

                if (matchResultFindMatch != null) {

                    if (!stringListHolder.items.isEmpty()) {
                        arrayList.add(stringListHolder);
                    }

                    stringListHolder = new StringListHolder();

                    // Group 1 is a bracketed label, group 2 a named section such as "Chorus 2".
                    CharSequence label = matchResultFindMatch.getGroupValues().get(1);

                    if (label.length() == 0) {
                        label = matchResultFindMatch.getGroupValues().get(2);
                    }

                    String string2 = StringsKt.trim((String) label).toString();

                    Intrinsics.checkNotNullParameter(string2, "<set-?>");

                    stringListHolder.label = string2;

                } else {
                    stringListHolder.items.add(string);
                }
            }
        }

        // Flushes the last section, which has no blank line after it.
        if (!stringListHolder.items.isEmpty()) {
            arrayList.add(stringListHolder);
        }

        new StringListHolder();

        return arrayList;
    }

    /**
     * Filters songs by the query and always returns them sorted by the two LabelFormatter keys. An
     * empty or blank query only sorts. Matching is case-insensitive via Locale.ROOT lowercasing.
     */
    public static final List searchSongs(String q, List songs) {

        Intrinsics.checkNotNullParameter(q, "q");

        // Trimmed and lowercased with Locale.ROOT, so results do not depend on the device
        // language.
        String lowerCase = StringsKt.trim(q).toString().toLowerCase(Locale.ROOT);

        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");

        if (lowerCase.length() != 0) {

            int i = 0;

            // Scans the query. Reaching the end means every character was a digit, which selects
            // number search. The first non-digit selects text search.
            while (true) {

                // An all-digit query matches song numbers, ignoring leading zeros.
                if (i >= lowerCase.length()) {

                    ArrayList arrayList = new ArrayList();

                    for (Object next : songs) {

                        Song song = (Song) next;

                        // A song matches when its number equals the query, or when, with leading
                        // zeros stripped from both, the number starts with the query. So 12
                        // matches 12, 012 and 123, but not 312.
                        if (!song.number.equals(lowerCase)) {

                            String strTrimLeading = StringsKt.trimStart(song.number, '0');

                            if (!StringsKt.startsWith(strTrimLeading, StringsKt.trimStart(lowerCase, '0'), false)) {
                                continue;
                            }
                        }

                        arrayList.add(next);
                    }

                    songs = arrayList;

                    break;
                }

                // Character.isDigit also accepts digits from other scripts.
                if (!Character.isDigit(lowerCase.charAt(i))) {

                    ArrayList arrayList2 = new ArrayList();

                    for (Object next2 : songs) {

                        Song song2 = (Song) next2;

                        // Text search checks the title, the English title and both lyrics first,
                        // then both sides of each slide, and stops at the first substring hit.
                        List listAsList = CollectionsKt.listOf(new String[]{song2.title, song2.titleEn, song2.lyricsTe, song2.lyricsEn});

                        boolean matches = false;

                        Iterator it = listAsList.iterator();

                        while (it.hasNext()) {

                            String lowerCase4 = ((String) it.next()).toLowerCase(Locale.ROOT);

                            Intrinsics.checkNotNullExpressionValue(lowerCase4, "toLowerCase(...)");

                            if (StringsKt.contains(lowerCase4, lowerCase, false)) {
                                matches = true;
                                break;
                            }
                        }

                        if (!matches) {

                            Iterator it2 = song2.getSlides().iterator();

                            while (it2.hasNext()) {

                                TextPair textPair = (TextPair) it2.next();

                                String lowerCase2 = textPair.firstLine.toLowerCase(Locale.ROOT);

                                Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");

                                if (StringsKt.contains(lowerCase2, lowerCase, false)) {
                                    matches = true;
                                    break;
                                }

                                String lowerCase3 = textPair.secondLine.toLowerCase(Locale.ROOT);

                                Intrinsics.checkNotNullExpressionValue(lowerCase3, "toLowerCase(...)");

                                if (StringsKt.contains(lowerCase3, lowerCase, false)) {
                                    matches = true;
                                    break;
                                }
                            }
                        }

                        if (matches) {
                            arrayList2.add(next2);
                        }
                    }

                    songs = arrayList2;

                    break;
                }

                i++;
            }
        }

        // Applied to both filtered and unfiltered lists. sortedWith is stable, so songs that are
        // equal on both keys keep their input order.
        Function1[] selectors = {new LabelFormatter(9), new LabelFormatter(10)};

        return CollectionsKt.sortedWith(songs, ComparisonsKt.compareBy(selectors));
    }

    /**
     * Serialises songs with the keys that parseSongsJson tries first. customSlides are written as
     * slides entries with tag, primary and secondary.
     */
    public static final String songsToJson(List songs) {

        try {

            Intrinsics.checkNotNullParameter(songs, "songs");

            JSONArray jSONArray = new JSONArray();

            Iterator it = songs.iterator();

            while (it.hasNext()) {

                Song song = (Song) it.next();

                // linesPerSlide is written from song.style.
                JSONObject jSONObjectPut = new JSONObject().put("id", song.id).put("number", song.number).put("title", song.title).put("titleEnglish", song.titleEn).put("lyricsPrimary", song.lyricsTe).put("lyricsSecondary", song.lyricsEn).put("linesPerSlide", song.style);

                JSONArray jSONArray2 = new JSONArray();

                for (Object obj : song.customSlides) {

                    jSONArray2.put(new JSONObject().put("tag", ((TextPair) obj).tag).put("primary", ((TextPair) obj).firstLine).put("secondary", ((TextPair) obj).secondLine));
                }

                // splitMode "custom" is written only when there are custom slides, which makes
                // parseSongsJson restore them even when the lyrics are non-empty.
                if (!song.customSlides.isEmpty()) {
                    jSONObjectPut.put("splitMode", "custom");
                }

                // slides is always present, and empty when there are no custom slides. On reading,
                // an empty array is treated as absent.
                JSONObject jSONObjectPut3 = jSONObjectPut.put("slides", jSONArray2);

                Intrinsics.checkNotNullExpressionValue(jSONObjectPut3, "put(...)");

                jSONArray.put(jSONObjectPut3);
            }

            String string = jSONArray.toString();

            Intrinsics.checkNotNullExpressionValue(string, "toString(...)");

            return string;

        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Matches a whole line that is a heading. The first form is any text in square brackets: group
     * 1, so "[Verse 1]" gives "Verse 1". The second form is one of the listed keywords, four of
     * them in escaped Unicode, with optional digits, optional parentheses and an optional trailing
     * colon: group 2, so "(Chorus 2):" gives "Chorus 2". Case is ignored.
     */
    public static final Regex sectionPattern = new Regex("^\\s*(?:\\[(.+?)\\]|\\(?((?:pallavi|anupallavi|charanam|chorus|pre-?chorus|verse|bridge|intro|outro|ending|\u0c2a\u0c32\u0c4d\u0c32\u0c35\u0c3f|\u0c05\u0c28\u0c41\u0c2a\u0c32\u0c4d\u0c32\u0c35\u0c3f|\u0c1a\u0c30\u0c23\u0c02|\u0c15\u0c4b\u0c30\u0c38\u0c4d)\\s*\\d*)\\)?)\\s*:?\\s*$", RegexOption.IGNORE_CASE);
}

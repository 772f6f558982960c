/*
 * Holds one song's number, titles, two lyric texts, slide style and optional custom slides.
 * getSlides returns the custom slides when there are any and otherwise builds slides from both
 * lyric texts with SongParser, and getDisplayTitle composes a numbered title with fallbacks.
 */
package app.director.ui;

import app.account.TextHelpers;

import kotlin.collections.EmptyList;
import kotlin.text.Regex;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.List;

/** One song. */
public final class Song {

    public final String id;

    /** Song number. */
    public String number;

    public String title;

    /** English title. */
    public String titleEn;

    /** Telugu lyrics. */
    public String lyricsTe;

    /** English lyrics. */
    public String lyricsEn;

    /** Style passed to the slide builder. */
    public int style;

    /** Custom slides; empty means they are built from the lyrics. */
    public List customSlides;

    public Song(String id, String number, String title, String titleEn, String lyricsTe, String lyricsEn, int style, List custom, int mask) {
        // Each set mask bit replaces one argument with its default: 2 number, 4 title, 8 titleEn,
        // 0x10 lyricsTe, 0x20 lyricsEn, 0x40 style 2, 0x80 an empty custom list. For example mask
        // 0x60 gives lyricsEn "" and style 2. id has no bit.
        if ((mask & 2) != 0) {
            number = "";
        }
        if ((mask & 4) != 0) {
            title = "";
        }
        if ((mask & 8) != 0) {
            titleEn = "";
        }
        if ((mask & 0x10) != 0) {
            lyricsTe = "";
        }
        if ((mask & 0x20) != 0) {
            lyricsEn = "";
        }
        if ((mask & 0x40) != 0) {
            style = 2;
        }
        if ((mask & 0x80) != 0) {
            custom = EmptyList.INSTANCE;
        }
        // The null checks run after the defaults, so a null argument whose mask bit is set is
        // accepted.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(number, "number");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(titleEn, "titleEn");
        Intrinsics.checkNotNullParameter(lyricsTe, "lyricsTe");
        Intrinsics.checkNotNullParameter(lyricsEn, "lyricsEn");
        Intrinsics.checkNotNullParameter(custom, "custom");
        this.id = id;
        this.number = number;
        this.title = title;
        this.titleEn = titleEn;
        this.lyricsTe = lyricsTe;
        this.lyricsEn = lyricsEn;
        this.style = style;
        this.customSlides = custom;
    }

    public final List getSlides() {
        List source = this.customSlides;
        if (source.isEmpty()) {
            Regex p = SongParser.sectionPattern;
            String str = this.lyricsTe;
            String str2 = this.lyricsEn;
            int style = this.style;
            // Nothing is cached: slides are rebuilt on every call, so edits to lyricsTe, lyricsEn
            // or style show up on the next call.
            source = SongParser.buildSlides(style, str, str2);
        }
        return source;
    }

    public final String getDisplayTitle() {
        // Example: number "12", blank title and titleEn "Grace" give "12. Grace"; a blank number
        // drops the prefix, and all-blank titles leave only the fallback symbol.
        String prefix = !StringsKt.isBlank(this.number) ? TextHelpers.plusStrings(this.number, ". ") : "";
        CharSequence fallback = this.title;
        if (StringsKt.isBlank(fallback)) {
            fallback = this.titleEn;
            if (StringsKt.isBlank(fallback)) {
                fallback = (CharSequence) "\u266a";
            }
        }
        return prefix + fallback;
    }
}

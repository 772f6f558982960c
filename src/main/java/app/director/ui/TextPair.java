/*
 * Holds a required tag and two optional text lines, and joins the lines that carry text into one
 * string.
 */
package app.director.ui;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;

/** A tag with up to two lines of text. */
public final class TextPair {
    public final String tag;
    public final String firstLine;
    public final String secondLine;

    public TextPair(String str, String first, String second) {
        Intrinsics.checkNotNullParameter(str, "tag");
        this.tag = str;
        this.firstLine = first;
        this.secondLine = second;
    }

    /** Joins the non-blank lines with newlines. */
    public final String joinNonBlank() {
        // Null lines are dropped first, then blank ones; first "Amen" and second "  " give "Amen",
        // and two nulls give an empty string.
        Iterable items = ArraysKt.filterNotNull(new String[]{this.firstLine, this.secondLine});
        ArrayList list = new ArrayList();
        for (Object item : items) {
            if (!StringsKt.isBlank((String) item)) {
                list.add(item);
            }
        }
        return CollectionsKt.joinToString(list, "\n", "", "", -1, "...", null);
    }
}

package app.director.ui;

import collections.ArrayUtils;
import collections.CollectionUtils;
import runtime.Intrinsics;
import text.TextUtils2;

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
        // Null lines are dropped first, so a null line is skipped the same way as a blank one.
        Iterable items = ArrayUtils.filterNotNull(new String[]{this.firstLine, this.secondLine});
        ArrayList list = new ArrayList();
        for (Object item : items) {
            if (!TextUtils2.isBlank((String) item)) {
                list.add(item);
            }
        }
        // If both lines are blank or null the result is empty. A single usable line comes back
        // with no newline.
        return CollectionUtils.joinToString(list, "\n", null, null, null, 62);
    }
}

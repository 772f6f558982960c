/*
 * Holds a tag with two parallel name lists, one local and one English. The constructor rejects
 * null arguments and keeps the given lists by reference, without copying them.
 */
package app.director.ui;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class LabelSet {
    public final String tag;
    public final List localNames;
    public final List englishNames;

    public LabelSet(String tag, List localNames, List englishNames) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(localNames, "te");
        Intrinsics.checkNotNullParameter(englishNames, "en");
        this.tag = tag;
        this.localNames = localNames;
        this.englishNames = englishNames;
    }
}

/*
 * Holds a numeric id with an English and a Telugu string; the constructor checks both strings for
 * null before assigning any field.
 */
package app.director.ui;

import kotlin.jvm.internal.Intrinsics;

public final class BilingualLabel {
    public final int id;
    public final String english;
    public final String telugu;

    public BilingualLabel(int i, String str, String str2) {
        Intrinsics.checkNotNullParameter(str, "en");
        Intrinsics.checkNotNullParameter(str2, "te");
        this.id = i;
        this.english = str;
        this.telugu = str2;
    }
}

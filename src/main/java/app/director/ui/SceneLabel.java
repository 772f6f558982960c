/*
 * Holds a scene's kind, title and detail and builds a one-line label: an icon chosen by kind, a
 * space, then text also chosen by kind.
 */
package app.director.ui;

import app.account.LicenseKt;
import app.account.TextHelpers;
import kotlin.jvm.internal.Intrinsics;

public final class SceneLabel {
    public final String title;
    public final String detail;
    public final String kind;

    /**
     * Title and detail must be non-null, while kind is stored as given.
     */
    public SceneLabel(String str, String str2, String str3) {
        Intrinsics.checkNotNullParameter(str2, "a");
        Intrinsics.checkNotNullParameter(str3, "b");
        this.kind = str;
        this.title = str2;
        this.detail = str3;
    }

    public final String label() {
        String str;
        String str2 = this.kind;
        int hashCode = str2.hashCode();
        // Picks the icon for "verse", "text" or "song". Every other kind, including a hash match
        // whose equals check fails, gets the same fallback icon.
        if (hashCode != 3536149) {
            if (hashCode != 3556653) {
                if (hashCode == 112097589 && str2.equals("verse")) {
                    str = "\ud83d\udcd6";
                } else {
                    str = "\ud83d\udcf7";
                }
            } else {
                if (str2.equals("text")) {
                    str = "\ud83d\udcdd";
                } else {
                    str = "\ud83d\udcf7";
                }
            }
        } else {
            if (str2.equals("song")) {
                str = "\ud83c\udfb5";
            } else {
                str = "\ud83d\udcf7";
            }
        }
        String str3 = this.kind;
        int hashCode2 = str3.hashCode();
        String str4 = this.detail;
        String str5 = this.title;
        if (hashCode2 == 3536149) {
            if (str3.equals("song")) {
                // A song shows its detail, or its title when the detail is blank.
                if (kotlin.text.StringsKt.isBlank(str4)) {
                    str4 = str5;
                }
                return TextHelpers.concatThreeStrings(str, " ", str4);
            }
        } else if (hashCode2 == 3556653) {
            if (str3.equals("text")) {
                // Text scenes join title and detail with a middle dot when the detail is
                // non-blank. For example, "Welcome" and "Hall B" give the icon, a space and
                // "Welcome · Hall B".
                str5 = TextHelpers.plusStrings(str5, !kotlin.text.StringsKt.isBlank(str4) ? TextHelpers.concatStrings(" \u00b7 ", str4) : "");
                return TextHelpers.concatThreeStrings(str, " ", str5);
            }
        } else if (hashCode2 == 112097589 && str3.equals("verse")) {
            // Verse scenes show only the title and ignore their detail.
            return TextHelpers.concatThreeStrings(str, " ", str5);
        }
        // Unknown kinds show the title, or a localized "Camera only" when it is blank.
        if (kotlin.text.StringsKt.isBlank(str5)) {
            str5 = LicenseKt.localized("Camera only", "\u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e \u0c2e\u0c3e\u0c24\u0c4d\u0c30\u0c2e\u0c47");
        }
        return TextHelpers.concatThreeStrings(str, " ", str5);
    }
}

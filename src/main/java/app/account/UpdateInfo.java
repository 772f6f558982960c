/*
 * Immutable description of an available app update: version code, name, download URL, release
 * notes and their translation, and whether the update is required. equals, hashCode and toString
 * use all six fields. equals compares the strings null-safely, but hashCode calls hashCode on each
 * string directly, so all four strings must be non-null before an instance is hashed.
 * UpdateDialogListener reads code and url from it.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateInfo {
    public final int code;
    public final String name;
    public final String notes;
    public final String notesTranslated;
    public final boolean required;
    public final String url;

    public UpdateInfo(int i, String str, String str2, String str3, String str4, boolean z) {
        this.code = i;
        this.name = str;
        this.url = str2;
        this.notes = str3;
        this.notesTranslated = str4;
        this.required = z;
    }

    @Override
    public final boolean equals(Object obj) {
        // Two updates are equal only when all six fields match, checked in declaration order.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateInfo)) {
            return false;
        }
        UpdateInfo updateInfo = (UpdateInfo) obj;
        if (this.code != updateInfo.code) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, updateInfo.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.url, updateInfo.url)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.notes, updateInfo.notes)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.notesTranslated, updateInfo.notesTranslated)) {
            return false;
        }
        if (this.required != updateInfo.required) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // This unrolls to (((((code*31 + name)*31 + url)*31 + notes)*31 + notesTranslated)*31 +
        // hash(required)). The fields are combined in the same order that equals checks them.
        return Boolean.hashCode(this.required) + ((this.notesTranslated.hashCode() + ((this.notes.hashCode() + ((this.url.hashCode() + ((this.name.hashCode() + (Integer.hashCode(this.code) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        int i = this.code;
        String str = this.name;
        String str2 = this.url;
        String str3 = this.notes;
        String str4 = this.notesTranslated;
        boolean z = this.required;
        // The output has the form Update(code=..., name=..., ...) with the fields in declaration
        // order.
        StringBuilder sb = new StringBuilder("Update(code=");
        sb.append(i);
        sb.append(", name=");
        sb.append(str);
        sb.append(", url=");
        sb.append(str2);
        sb.append(", notes=");
        sb.append(str3);
        sb.append(", notesTe=");
        sb.append(str4);
        sb.append(", required=");
        sb.append(z);
        sb.append(")");
        return sb.toString();
    }
}

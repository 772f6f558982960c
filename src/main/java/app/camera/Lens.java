/*
 * Value type for one selectable lens: a key, a zoom factor and an optional camera id. Equality and
 * hashing cover all three fields, and the lens can produce a short button label.
 */
package app.camera;

import app.account.TextHelpers;

public final class Lens {
    public final String camId;
    public final String key;
    public final float zoom;

    public Lens(String key, float zoom, String camId) {
        this.key = key;
        this.zoom = zoom;
        this.camId = camId;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Lens)) {
            return false;
        }
        Lens lens = (Lens) obj;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.key, lens.key)
                && Float.compare(this.zoom, lens.zoom) == 0
                && kotlin.jvm.internal.Intrinsics.areEqual(this.camId, lens.camId);
    }

    public final int hashCode() {
        int result = (Float.hashCode(this.zoom) + (this.key.hashCode() * 31)) * 31;
        String id = this.camId;
        // A null camId contributes 0, matching the null-tolerant areEqual used in equals.
        return result + (id == null ? 0 : id.hashCode());
    }

    /**
     * A lens counts as wide only when it has no camera id and its key is "wide" or starts with
     * "wide", compared case-sensitively. Any lens with a camId returns false.
     */
    public final boolean isWideLens() {
        String id = this.camId;
        if (id == null) {
            String lensKey = this.key;
            return kotlin.jvm.internal.Intrinsics.areEqual(lensKey, "wide") || kotlin.text.StringsKt.startsWith(lensKey, "wide", false);
        }
        return false;
    }

    public final String label() {
        String lensKey = this.key;
        if (kotlin.jvm.internal.Intrinsics.areEqual(lensKey, "auto")) {
            return "Auto";
        }
        if (kotlin.jvm.internal.Intrinsics.areEqual(lensKey, "main")) {
            return "1\u00d7";
        }
        // "auto" and "main" return fixed labels above. Otherwise the zoom is rounded to one
        // decimal and a trailing .0 is dropped: 3.0 gives 30, then 3.0, then i=3, so the label is
        // "3×"; 2.46 gives 24.6, rounded to 25, then 2.5, so the label is "2.5×".
        float f = Math.round(this.zoom * 10) / 10.0f;
        int i = (int) f;
        return f == i ? TextHelpers.plusStrings(String.valueOf(i), "\u00d7") : TextHelpers.plusStrings(String.valueOf(f), "\u00d7");
    }

    public final String toString() {
        return "Lens(key=" + this.key + ", zoom=" + this.zoom + ", camId=" + this.camId + ")";
    }
}

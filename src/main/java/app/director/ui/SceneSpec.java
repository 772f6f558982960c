/*
 * Immutable value for one scene: its index and entries list, repeat and locked flags, a start and
 * end index and a crop flag.
 */
package app.director.ui;

import java.util.List;

public final class SceneSpec {
    public final int endIndex;
    public final int index;
    public final List entries;
    public final boolean locked;
    public final boolean repeat;
    public final int startIndex;
    public final boolean crop;

    public SceneSpec(int index, List entries, boolean repeat, boolean locked, int startIndex, int endIndex, boolean crop) {
        this.index = index;
        this.entries = entries;
        this.repeat = repeat;
        this.locked = locked;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.crop = crop;
    }

    // Bits 16, 32 and 64 of the mask reset startIndex, endIndex and crop to their defaults.
    public SceneSpec(int index, List entries, boolean repeat, boolean locked, int startIndex, int endIndex, boolean crop, int defaultsMask) {
        // Example: mask 48 sets both startIndex and endIndex to 0 and keeps crop. Bits other than
        // 16, 32 and 64 have no effect here.
        this(index, entries, repeat, locked, (defaultsMask & 16) != 0 ? 0 : startIndex, (defaultsMask & 32) != 0 ? 0 : endIndex, (defaultsMask & 64) != 0 ? false : crop);
    }
}

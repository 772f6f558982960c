package app.director.ui;

import java.util.ArrayList;

/**
 * The rectangles of the multiview grid, each [x, y, w, h] in pixels: the main (program) box, the
 * secondary (preview) box, the 9:16 box above it (null when absent), the source thumbnails and the
 * top area. The constructor stores the given references without copying them.
 */
public final class GridLayout2 {
    public final int[] mainRect;
    public final int[] secondaryRect;
    public final int[] overlayRect;
    public final ArrayList itemRects;
    public final int[] topRect;

    public GridLayout2(int[] mainRect, int[] secondaryRect, int[] overlayRect, ArrayList itemRects, int[] topRect) {
        this.mainRect = mainRect;
        this.secondaryRect = secondaryRect;
        this.overlayRect = overlayRect;
        this.itemRects = itemRects;
        this.topRect = topRect;
    }
}

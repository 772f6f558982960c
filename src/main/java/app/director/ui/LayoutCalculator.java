/*
 * Pure layout arithmetic for a director screen, returning integer rectangles as {x, y, width,
 * height} arrays. A 16:9 main view sits bottom-left on two thirds of the width and a smaller 16:9
 * side view sits bottom-right. An optional 9:16 slide fills the side column above it, up to four
 * thumbnails run in a row above the main view, and a top area takes the space that is left. The
 * class also holds the mode names and gives the output size for a mode.
 */
package app.director.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public abstract class LayoutCalculator {
    public static final List MODES = CollectionsKt.listOf(new String[]{"program", "vertical", "multi", "words"});

    public static GridLayout2 layoutRects(int width, int height, int count, boolean slide) {
        // The margin is width/160 with a floor of 2; a width of 1280 gives 8.
        int dp = width / 160 < 2 ? 2 : width / 160;
        int[] sideRect = new int[4];
        int[] mainRect = new int[4];
        // With width 1280 and margin 8, usable width is 1256, the main view is 837x470 and the
        // side view is 419x235, both bottom-aligned one margin above the bottom edge.
        int usableWidth = width - (dp * 3);
        int mainWidth = (usableWidth * 2) / 3;
        int mainHeight = (mainWidth * 9) / 16;
        int bottom = height - dp;
        mainRect[0] = dp;
        mainRect[1] = bottom - mainHeight;
        mainRect[2] = mainWidth;
        mainRect[3] = mainHeight;
        sideRect[0] = mainWidth + dp + dp;
        int sideWidth = usableWidth - mainWidth;
        int sideHeight = (sideWidth * 9) / 16;
        sideRect[1] = bottom - sideHeight;
        sideRect[2] = sideWidth;
        sideRect[3] = sideHeight;
        int slideHeight = (height - sideHeight) - (dp * 3);
        int slideWidth = (slideHeight * 9) / 16;
        // The slide exists only when it is requested and there is positive height above the side
        // view. Its 9:16 width is capped at the side width and centred within the side column.
        int[] slideRect = (!slide || slideHeight <= 0) ? null : new int[]{((sideWidth - (slideWidth > sideWidth ? sideWidth : slideWidth)) / 2) + dp + mainWidth + dp, dp, slideWidth > sideWidth ? sideWidth : slideWidth, slideHeight};
        int thumbWidth = (mainWidth - (dp * 3)) / 4;
        int thumbHeight = (thumbWidth * 9) / 16;
        int thumbTop = (mainRect[1] - dp) - thumbHeight;
        // At most four thumbnails are placed, left to right, one margin above the main view; each
        // is a quarter of the main width after three gaps, at 16:9.
        int coerceInInt = RangesKt.coerceIn(count, 0, 4);
        IntRange intRange = RangesKt.until(0, coerceInInt);
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(intRange, 10));
        Iterator it = intRange.iterator();
        while (it.hasNext()) {
            int index = ((IntIterator) it).nextInt();
            arrayList.add(new int[]{(index * (thumbWidth + dp)) + dp, thumbTop, thumbWidth, thumbHeight});
        }
        // The top area runs from the top margin to one margin above the thumbnails, with its
        // height clamped to zero.
        int topHeight = thumbTop - (dp * 2);
        return new GridLayout2(mainRect, sideRect, slideRect, arrayList, new int[]{dp, dp, mainWidth, topHeight >= 0 ? topHeight : 0});
    }

    public static int[] sizeForMode(String mode) {
        Intrinsics.checkNotNullParameter(mode, "mode");
        // "vertical" gives 576x1024, and every other mode gives 1280x720.
        return mode.equals("vertical") ? new int[]{576, 1024} : new int[]{1280, 720};
    }
}

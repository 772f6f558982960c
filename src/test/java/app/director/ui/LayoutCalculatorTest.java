/*
 * Checks the pixel rectangles LayoutCalculator lays out for the multiview and the output size it
 * picks for each monitor mode.
 */
package app.director.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutCalculatorTest {
    @Test
    public void multiviewGridAt720p() {
        GridLayout2 g = LayoutCalculator.layoutRects(1280, 720, 6, true);
        // The arrays fit x, y, width, height: the secondary box ends at 853 + 419 = 1272 and 477 +
        // 235 = 712, 8 pixels inside 1280×720, and the main box also ends at 242 + 470 = 712.
        assertArrayEquals(new int[] {8, 242, 837, 470}, g.mainRect);
        assertArrayEquals(new int[] {853, 477, 419, 235}, g.secondaryRect);
        assertArrayEquals(new int[] {933, 8, 259, 461}, g.overlayRect);
        // at most four thumbnails, in a row just above the main box
        assertEquals(4, g.itemRects.size());
        // The first thumbnail ends at 120 + 114 = 234, 8 pixels above the main box's top at 242.
        assertArrayEquals(new int[] {8, 120, 203, 114}, (int[]) g.itemRects.get(0));
        // With false, no overlay box is laid out.
        assertNull(LayoutCalculator.layoutRects(1280, 720, 2, false).overlayRect);
    }

    @Test
    public void onlyTheVerticalMonitorIsPortrait() {
        assertArrayEquals(new int[] {576, 1024}, LayoutCalculator.sizeForMode("vertical"));
        assertArrayEquals(new int[] {1280, 720}, LayoutCalculator.sizeForMode("words"));
    }
}

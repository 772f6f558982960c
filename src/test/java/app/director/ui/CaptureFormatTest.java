/*
 * Checks how CaptureFormat turns a VideoFormat and a frame interval into a text label and a frame
 * rate.
 */
package app.director.ui;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureFormatTest {
    @Test
    public void labelsAModeWithSizeRateAndPixelFormat() {
        // Intervals are in 100-nanosecond units: 10,000,000 / 333,333 gives 30 fps and 10,000,000
        // / 166,666 gives 60.
        VideoFormat mjpeg = new VideoFormat(1, 1, 1920, 1080, 333333, Arrays.asList(333333, 166666), true, 0);
        assertEquals("1920x1080p30 MJPEG", new CaptureFormat(mjpeg, 333333).toString());
        assertEquals(60, new CaptureFormat(mjpeg, 166666).getFps());
        // No interval means 30 fps.
        assertEquals(30, new CaptureFormat(mjpeg, 0).getFps());
        // YUY2 (0x32595559) is named by its FourCC.
        VideoFormat yuy2 = new VideoFormat(2, 1, 1280, 720, 400000, Arrays.asList(400000), false, 844715353);
        // 400,000 units are 40 ms, so 25 fps.
        assertEquals("1280x720p25 YUY2", new CaptureFormat(yuy2, 400000).toString());
    }
}

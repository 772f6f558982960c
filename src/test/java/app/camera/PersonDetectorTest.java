/*
 * Runs PersonDetector on synthetic 320×180 frames of four bytes per pixel. A frame with one red
 * block must give exactly one detection whose box, in frame fractions, matches the block and whose
 * features sum to 1. A uniform grey frame must give none.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersonDetectorTest {
    /** A grey 320×180 frame with one tall red figure at x 100..139, y 40..159. */
    private static ByteBuffer frameWithFigure() {
        // Bytes go red, green, blue, then 255, in that order for each pixel; byte order does not
        // affect single-byte puts.
        ByteBuffer frame = ByteBuffer.allocateDirect(320 * 180 * 4).order(ByteOrder.nativeOrder());
        for (int y = 0; y < 180; y++) {
            for (int x = 0; x < 320; x++) {
                boolean figure = x >= 100 && x < 140 && y >= 40 && y < 160;
                frame.put((byte) (figure ? 200 : 90)).put((byte) (figure ? 40 : 90)).put((byte) (figure ? 40 : 90)).put((byte) 255);
            }
        }
        // rewind sets the position back to 0 after filling, so detect reads from the first pixel.
        frame.rewind();
        return frame;
    }

    @Test
    public void findsTheFigureWithItsAppearance() throws Exception {
        PersonDetector detector = new PersonDetector(RuntimeEnvironment.getApplication());
        assertTrue(detector.isReady());
        List people = detector.detect(frameWithFigure(), true);
        assertEquals(1, people.size());
        Detection person = (Detection) people.get(0);
        // Expected box as fractions: 100/320 = 0.3125, 40/180 ≈ 0.222, width 40/320 = 0.125,
        // height 120/180 ≈ 0.667. The 0.01 tolerance allows about 3 pixels across and 2 down.
        assertEquals(100 / 320f, person.left, 0.01f);
        assertEquals(40 / 180f, person.top, 0.01f);
        assertEquals(40 / 320f, person.width, 0.01f);
        assertEquals(120 / 180f, person.height, 0.01f);
        float sum = 0f;
        for (float bin : person.features) {
            sum += bin;
        }
        // The appearance histogram is normalised, so the tracker can compare it with another.
        assertEquals(1f, sum, 0.001f);
    }

    @Test
    public void anEmptyFrameHasNobody() throws Exception {
        PersonDetector detector = new PersonDetector(RuntimeEnvironment.getApplication());
        // Every byte, the fourth included, is 90, so no pixel differs from another.
        ByteBuffer grey = ByteBuffer.allocateDirect(320 * 180 * 4);
        for (int i = 0; i < 320 * 180 * 4; i++) {
            grey.put((byte) 90);
        }
        grey.rewind();
        assertTrue(detector.detect(grey, true).isEmpty());
    }
}

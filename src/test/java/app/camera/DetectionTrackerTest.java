/*
 * Checks that DetectionTracker picks the tall centred detection as its target and keeps that
 * track's id when the person moves between updates.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetectionTrackerTest {
    /**
     * Boxes are fractions of the frame; every detection gets confidence 0.9 and the same two-bin
     * appearance, so appearance cannot tell people apart here.
     */
    private static Detection person(float left, float top, float width, float height) {
        return new Detection(left, top, width, height, 0.9f, new float[]{0.5f, 0.5f});
    }

    @Test
    public void followsTheTallCentredPersonAsTheyMove() {
        DetectionTracker tracker = new DetectionTracker();
        // The speaker is centred (0.45 + 0.1 / 2 = 0.5) and 0.6 tall; the side person sits near
        // the left edge at half that height.
        Detection speaker = person(0.45f, 0.2f, 0.1f, 0.6f);
        Detection side = person(0.05f, 0.5f, 0.08f, 0.3f);
        // Timestamps are in milliseconds, 100 apart.
        tracker.update(Arrays.asList(speaker, side), 1000L);
        tracker.update(Arrays.asList(speaker, side), 1100L);
        BoxTrack target = tracker.findTargetTrack(1100L);
        assertNotNull(target);
        assertEquals(0.45f, target.box.left, 0.001f);
        int id = target.trackId;

        // The speaker walks right; the track (and so the framing) stays on them.
        tracker.update(Arrays.asList(person(0.48f, 0.2f, 0.1f, 0.6f), side), 1200L);
        BoxTrack moved = tracker.findTargetTrack(1200L);
        assertNotNull(moved);
        assertEquals(id, moved.trackId);
        assertEquals(0.48f, moved.box.left, 0.001f);
        assertTrue("leads in the walking direction", moved.score > 0f);
    }
}

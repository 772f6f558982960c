package app.director.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioResamplerTest {
    @Test
    public void downsamplesToFortyEightKiloHertzStereoAndCarriesThePosition() {
        AudioResampler r = new AudioResampler();
        // 96 kHz mono: every second frame, duplicated into both channels
        short[] out = r.resample(new short[] {0, 100, 200, 300, 400}, 1, 96000);
        assertArrayEquals(new short[] {0, 0, 200, 200}, out);
        assertEquals(-1.0, r.readPosition, 1e-9);
        assertEquals(400f, r.lastLeft, 0f);
        // the next call starts on the last frame of this one, so no frame is lost at the join
        assertArrayEquals(new short[] {400, 400, 600, 600}, r.resample(new short[] {500, 600, 700}, 1, 96000));
    }
}

package app.director.ui;

/**
 * Converts PCM from any source rate to 48 kHz stereo by linear interpolation, keeping a fractional
 * read-position and the last frame across calls so streamed audio stays continuous.
 */
public final class AudioResampler {

    /**
     * Carried between calls: readPosition is the fractional frame index into the next buffer, and
     * lastLeft/lastRight are read for negative indices.
     */
    public double readPosition = 0.0;
    public float lastLeft = 0f;
    public float lastRight = 0f;

    /** @param channels 1 = mono, 2 = stereo */
    public short[] resample(final short[] inPcm, final int channels, final int sampleRate) {
        // A channel count below 1 counts as mono, which avoids division by zero; a trailing
        // partial frame is dropped.
        final int chan = Math.max(1, channels);
        final int inFrames = inPcm.length / chan;
        if (inFrames == 0) return new short[0];

        // Input frames advanced per output frame. Example: at 96000 Hz this is 2.0, so 5 input
        // frames give outputs at 0 and 2 and leave readPosition at -1.
        final double ratio = (double) sampleRate / 48000;
        final int guessOut = (int) (inFrames / ratio);
        final java.util.ArrayList<Short> out = new java.util.ArrayList<>(guessOut * 2 + 4);

        double pos = readPosition;
        while (pos < inFrames - 1) {
            final int idx = (int) Math.floor(pos);
            final float frac = (float) (pos - idx);
            final float lL = (idx < 0) ? lastLeft : inPcm[idx * chan];
            final int next = idx + 1;
            // next >= 1 here; but handle symmetric everywhere safely
            final float hL = (next < 0) ? lastLeft : inPcm[next * chan];
            final int l = (int) (lL + (hL - lL) * frac);
            out.add((short) l);
            // Mono input reads offset 0 for both channels, so the output is always interleaved
            // stereo.
            final float lR = sampleAt(this, inPcm, chan, idx);
            final float hR = sampleAt(this, inPcm, chan, next);
            final int r = (int) (lR + (hR - lR) * frac);
            out.add((short) r);
            pos += ratio;
        }
        readPosition = pos - inFrames;
        lastLeft = inPcm[(inFrames - 1) * chan];
        lastRight = inPcm[(inFrames - 1) * chan + (chan > 1 ? 1 : 0)];

        final short[] result = new short[out.size()];
        int i = 0;
        for (final short s : out) {
            result[i++] = s;
        }
        return result;
    }

    /** Right-channel sample of a frame; frames before the buffer use the last frame of the previous call. */
    public static float sampleAt(final AudioResampler resampler, final short[] inPcm, final int chan, final int idx) {
        return idx < 0 ? resampler.lastRight : inPcm[idx * chan + (chan > 1 ? 1 : 0)];
    }
}

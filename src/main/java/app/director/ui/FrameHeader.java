/*
 * Immutable holder pairing a byte payload with a live flag, a start time in milliseconds and a
 * repeat flag, all set once in the constructor.
 */
package app.director.ui;

public final class FrameHeader {
    public final boolean isLive;
    public final long startMs;
    public final boolean repeat;
    public final byte[] data;

    public FrameHeader(final boolean isLive, final long startMs, final boolean repeat, final byte[] data) {
        this.isLive = isLive;
        this.startMs = startMs;
        this.repeat = repeat;
        this.data = data;
    }
}

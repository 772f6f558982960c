package app.director.ui;

/**
 * Mutable holder with no behaviour of its own. Every field starts at zero or null.
 */
public final class TimingRecord {

    public long endNanos;

    public long firstFrameNanos;

    public long lastFrameNanos;

    public AudioClass source;

    public LayoutMode clock;

    public long startNanos;
}

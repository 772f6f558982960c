package app.director.ui;

/** Problems a live stream can have. */
public enum StreamIssue {
    /**
     * ordinal() and values() follow this declaration order.
     */
    STREAM_DOWN, LIVE_MISSING, NO_FACE, QUALITY_LOW
}

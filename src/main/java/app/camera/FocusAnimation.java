package app.camera;

/**
 * One zoom (and optionally pan) ramp of the camera engine, eased from start to end over
 * durationNanos; keepPan also moves the pan from (startX, startY) to (endX, endY).
 */
public final class FocusAnimation {
    public final float startZoom;
    public final float endZoom;
    public final long startNanos;
    public final long durationNanos;
    public final float startX;
    public final float startY;
    public final float endX;
    public final float endY;
    public final boolean keepPan;

    public FocusAnimation(float startZoom, float endZoom, long startNanos, long durationNanos, float startX, float startY, float endX, float endY, boolean keepPan) {
        this.startZoom = startZoom;
        this.endZoom = endZoom;
        this.startNanos = startNanos;
        this.durationNanos = durationNanos;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.keepPan = keepPan;
    }
}

package app.director.ui;

/**
 * One camera's figures in an activity log summary (SlideRenderer.summarizeLog): the frame count
 * first and last seen (-1 until one is seen) and the highest value of its third column.
 */
public final class CameraStats {
    public int firstCount;
    public int lastCount;
    public double peak;
}

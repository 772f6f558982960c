/*
 * Mutable holder for a frame's integer width and height and a ratio.
 */
package app.director.ui;

public final class FrameStats {
    public int width;
    public int height;
    public double ratio;
}

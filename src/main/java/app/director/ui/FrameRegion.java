/*
 * Immutable frame area fixed at construction: an enabled flag, float position x,y and size width
 * by height, plus flipped and mirrored flags.
 */
package app.director.ui;

public final class FrameRegion {
    public final boolean enabled;
    public final float x;
    public final float y;
    public final float width;
    public final float height;
    public final boolean flipped;
    public final boolean mirrored;

    public FrameRegion(boolean enabled, float x, float y, float width, float height, boolean flipped, boolean mirrored) {
        this.enabled = enabled;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.flipped = flipped;
        this.mirrored = mirrored;
    }
}

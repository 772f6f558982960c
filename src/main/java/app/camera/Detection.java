package app.camera;

/**
 * One person found by the detector, in 0..1 frame fractions measured from the top-left corner.
 * features is the appearance histogram used to tell people apart; it may be empty.
 */
public final class Detection {
    public final float left;
    public final float top;
    public final float width;
    public final float height;
    public final float confidence;
    public final float[] features;

    public Detection(float left, float top, float width, float height, float confidence, float[] features) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.confidence = confidence;
        this.features = features;
    }

    public final float centerX() {
        return left + width / 2f;
    }

    public final float centerY() {
        return top + height / 2f;
    }
}

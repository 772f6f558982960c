package app.director.ui;

/** One uploaded ticker segment: its GL texture and its width in pixels. */
public final class TextureItem {
    public final int texture;
    public final int width;

    public TextureItem(int texture, int width) {
        this.texture = texture;
        this.width = width;
    }
}

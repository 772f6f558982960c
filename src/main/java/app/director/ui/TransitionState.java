package app.director.ui;

/**
 * A lower-third card on the GL thread: its layout and the textures uploaded from its bitmaps. A
 * texture id of 0 means the card has no such bitmap.
 */
public final class TransitionState {
    public final CardData spec;
    public final int imageTexture;
    public final int thumbTexture;
    public final int iconTexture;
    public final int flagTexture;
    public final int overlayTexture;

    public TransitionState(CardData spec, int imageTexture, int thumbTexture, int iconTexture, int flagTexture, int overlayTexture) {
        this.spec = spec;
        this.imageTexture = imageTexture;
        this.thumbTexture = thumbTexture;
        this.iconTexture = iconTexture;
        this.flagTexture = flagTexture;
        this.overlayTexture = overlayTexture;
    }
}

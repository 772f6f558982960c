package app.director.ui;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * One rendered lower-third card, as CardRenderer.render leaves it: the layers, each
 * width × height unless noted, that composite stacks and the mixer uploads as textures.
 */
public final class CardData {
    /** Theme id ("glory", "scroll", ...). */
    public final String title;
    /** The theme's animation ("wipe", "scroll", "slide", ...). */
    public final String subtitle;
    public final String cacheKey;
    public final int width;
    public final int height;
    /** The card shell within the bitmap. */
    public final RectF bounds;
    /** Background layer. */
    public final Bitmap image;
    /** Overlay layer, null for themes without one. */
    public final Bitmap thumbImage;
    /** Text layer. */
    public final Bitmap iconImage;
    /** Icon, drawn at contentBounds; null when the icon is hidden. */
    public final Bitmap flagImage;
    public final RectF contentBounds;
    /** Roller drawn centred on the left and right edges of bounds ("scroll" only), else null. */
    public final Bitmap overlayImage;
    /** Whether the card gets the shine sweep while held. */
    public final boolean visible;

    public CardData(String title, String subtitle, String cacheKey, int width, int height, RectF bounds, Bitmap image,
            Bitmap thumbImage, Bitmap iconImage, Bitmap flagImage, RectF contentBounds, Bitmap overlayImage, boolean visible) {
        this.title = title;
        this.subtitle = subtitle;
        this.cacheKey = cacheKey;
        this.width = width;
        this.height = height;
        this.bounds = bounds;
        this.image = image;
        this.thumbImage = thumbImage;
        this.iconImage = iconImage;
        this.flagImage = flagImage;
        this.contentBounds = contentBounds;
        this.overlayImage = overlayImage;
        this.visible = visible;
    }
}

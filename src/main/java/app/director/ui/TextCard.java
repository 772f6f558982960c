package app.director.ui;

/**
 * One built-in card theme of CardRenderer: its id, English and Telugu names, the kind of words it
 * is made for (0 verse, 1 song, 2 plain text), its entrance animation, its default icon, and
 * whether its card is light (dark text, no drop shadow).
 */
public final class TextCard {
    /** Theme id, e.g. "glory"; render and drawBackground switch on it. */
    public final String title;
    /** English display name. */
    public final String subtitle;
    /** Telugu display name. */
    public final String key;
    /** 0 verse, 1 song, 2 plain text; sample words and sort order follow it. */
    public final int index;
    /** Entrance animation of the card, e.g. "wipe" or "glow". */
    public final String label;
    /** Default detail icon, used when the style's icon is "auto". */
    public final String icon;
    /** Light card: text is drawn without a drop shadow. */
    public final boolean selected;

    public TextCard(String title, String subtitle, String key, int index, String label, String icon, boolean selected) {
        this.title = title;
        this.subtitle = subtitle;
        this.key = key;
        this.index = index;
        this.label = label;
        this.icon = icon;
        this.selected = selected;
    }
}

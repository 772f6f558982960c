package app.director.ui;

/** Text colours of a card theme: main line, second line, reference and the accent bar. */
public final class TextColors {
    public final int mainColor;
    public final int subColor;
    public final int refColor;
    public final int barColor;

    public TextColors(int mainColor, int subColor, int refColor, int barColor) {
        this.mainColor = mainColor;
        this.subColor = subColor;
        this.refColor = refColor;
        this.barColor = barColor;
    }
}

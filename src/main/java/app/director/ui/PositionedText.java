/*
 * Immutable pairing of a BilingualText with the row and column where it is placed.
 */
package app.director.ui;

public final class PositionedText {
    public final BilingualText text;
    public final int row;
    public final int column;

    public PositionedText(BilingualText bilingualText, int row, int column) {
        this.text = bilingualText;
        this.row = row;
        this.column = column;
    }
}

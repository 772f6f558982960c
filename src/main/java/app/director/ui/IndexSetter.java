package app.director.ui;

import java.util.List;

// Writes the value picked from a preset list into one field of a title style; the mode selects
// the field: 0 band colour, 1 band opacity, 2 bottom margin, other accent colour.
public final class IndexSetter implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final TitleStyle style;
    public final List values;

    public IndexSetter(TitleStyle style, List values, int mode) {
        this.mode = mode;
        this.style = style;
        this.values = values;
    }

    @Override
    public final Object invoke(Object obj) {
        // The index must lie within values or get() throws; the entry is read as a Number and cut
        // to an int.
        int index = (Integer) obj;
        switch (mode) {
            case 0:
                style.bandColor = ((Number) values.get(index)).intValue();
                return kotlin.Unit.INSTANCE;
            case 1:
                style.bandOpacity = ((Number) values.get(index)).intValue();
                return kotlin.Unit.INSTANCE;
            case 2:
                style.bottomMargin = ((Number) values.get(index)).intValue();
                return kotlin.Unit.INSTANCE;
            // Any mode other than 0, 1 or 2, including negatives, sets the accent colour.
            default:
                style.accentColor = ((Number) values.get(index)).intValue();
                return kotlin.Unit.INSTANCE;
        }
    }
}

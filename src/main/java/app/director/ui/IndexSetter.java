package app.director.ui;

import java.util.List;

// Writes the value picked from a preset list into one field of a title style;
// the mode selects the field.
public final class IndexSetter implements o.l_2 {
    public final int mode;
    public final TitleStyle style;
    public final List values;

    public IndexSetter(TitleStyle style, List values, int mode) {
        this.mode = mode;
        this.style = style;
        this.values = values;
    }

    @Override
    public final Object b(Object obj) {
        // The index must lie within values or get() throws; the entry is read as a Number and cut
        // to an int.
        int index = (Integer) obj;
        switch (mode) {
            case 0:
                style.textColor = ((Number) values.get(index)).intValue();
                return g.g_2.a;
            case 1:
                style.accentColor = ((Number) values.get(index)).intValue();
                return g.g_2.a;
            case 2:
                style.scale = ((Number) values.get(index)).intValue();
                return g.g_2.a;
            // Any mode other than 0, 1 or 2, including negatives, sets dim.
            default:
                style.dim = ((Number) values.get(index)).intValue();
                return g.g_2.a;
        }
    }
}

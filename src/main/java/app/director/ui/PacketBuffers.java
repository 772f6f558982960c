package app.director.ui;

import java.util.ArrayList;

/**
 * Holds the arrays for one packet. The constructor stores the given references without copying
 * them.
 */
public final class PacketBuffers {
    public final int[] dw;
    public final int[] ends;
    public final int[] widths;
    public final ArrayList items;
    public final int[] mantissaInt;

    public PacketBuffers(int[] dw, int[] ends, int[] widths, ArrayList items, int[] mantissaInt) {
        this.dw = dw;
        this.ends = ends;
        this.widths = widths;
        this.items = items;
        this.mantissaInt = mantissaInt;
    }
}

package app.director.ui;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.ArrayList;

/**
 * Every kind runs the same code. It calls a() on the b field of the ids element at the given
 * index.
 */
public final class ItemInvoker
implements o.l_2 {
    public final int kind;
    public final ArrayList ids;

    public ItemInvoker(ArrayList arrayList, int n) {
        this.kind = n;
        this.ids = arrayList;
    }

    @Override
    public final Object b(Object object) {
        int kind = this.kind;
        // The argument must be a non-null Integer within ids' range. Otherwise the unboxing or the
        // get throws.
        int n = (Integer)object;
        switch (kind) {
            default: {
                boolean foreground = DirectorActivity.isForeground;
                ((o.a_2)((g.b_2)this.ids.get(n)).b).a();
                return g.g_2.a;
            }
            case 4: {
                boolean foreground = DirectorActivity.isForeground;
                ((o.a_2)((g.b_2)this.ids.get(n)).b).a();
                return g.g_2.a;
            }
            case 3: {
                boolean foreground = DirectorActivity.isForeground;
                ((o.a_2)((g.b_2)this.ids.get(n)).b).a();
                return g.g_2.a;
            }
            case 2: {
                boolean foreground = DirectorActivity.isForeground;
                ((o.a_2)((g.b_2)this.ids.get(n)).b).a();
                return g.g_2.a;
            }
            case 1: {
                boolean foreground = DirectorActivity.isForeground;
                ((o.a_2)((g.b_2)this.ids.get(n)).b).a();
                return g.g_2.a;
            }
            case 0: 
        }
        boolean foreground = DirectorActivity.isForeground;
        ((o.a_2)((g.b_2)this.ids.get(n)).b).a();
        return g.g_2.a;
    }
}

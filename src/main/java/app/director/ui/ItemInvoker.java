/*
 * Adapts a list of paired entries to a one-argument callback. The Integer argument is an index
 * into ids, the matching action runs once per call, and Unit is returned.
 */
package app.director.ui;

import java.util.ArrayList;

/**
 * Every kind runs the same code. It invokes the second component of the ids element at the given
 * index.
 */
public final class ItemInvoker
implements kotlin.jvm.functions.Function1 {
    public final int kind;
    /**
     * Must hold kotlin Pairs whose second value is a Function0; other contents fail with a
     * ClassCastException.
     */
    public final ArrayList ids;

    public ItemInvoker(ArrayList arrayList, int n) {
        this.kind = n;
        this.ids = arrayList;
    }

    @Override
    public final Object invoke(Object object) {
        int kind = this.kind;
        // The argument must be a non-null Integer. An index outside ids throws
        // IndexOutOfBoundsException and nothing runs.
        int n = (Integer)object;
        switch (kind) {
            default: {
                ((kotlin.jvm.functions.Function0)((kotlin.Pair)this.ids.get(n)).getSecond()).invoke();
                return kotlin.Unit.INSTANCE;
            }
            case 4: {
                ((kotlin.jvm.functions.Function0)((kotlin.Pair)this.ids.get(n)).getSecond()).invoke();
                return kotlin.Unit.INSTANCE;
            }
            case 3: {
                ((kotlin.jvm.functions.Function0)((kotlin.Pair)this.ids.get(n)).getSecond()).invoke();
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                ((kotlin.jvm.functions.Function0)((kotlin.Pair)this.ids.get(n)).getSecond()).invoke();
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                ((kotlin.jvm.functions.Function0)((kotlin.Pair)this.ids.get(n)).getSecond()).invoke();
                return kotlin.Unit.INSTANCE;
            }
            case 0: 
        }
        ((kotlin.jvm.functions.Function0)((kotlin.Pair)this.ids.get(n)).getSecond()).invoke();
        return kotlin.Unit.INSTANCE;
    }
}

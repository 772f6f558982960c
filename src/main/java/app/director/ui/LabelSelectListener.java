/*
 * Records a choice made by index. The value at that index goes into the shared holder, and the
 * button shows the matching label after a fixed prefix character.
 */
package app.director.ui;

import android.widget.Button;

import java.util.List;

public final class LabelSelectListener
implements kotlin.jvm.functions.Function1 {
    public final kotlin.jvm.internal.Ref.ObjectRef holder;
    public final List values;
    public final Button button;
    /**
     * Must be index-aligned with values; the same index selects both.
     */
    public final List labels;
    public final int kind;

    public LabelSelectListener(kotlin.jvm.internal.Ref.ObjectRef holder, List list, Button button, List list2, int n) {
        this.kind = n;
        this.holder = holder;
        this.values = list;
        this.button = button;
        this.labels = list2;
    }

    @Override
    public final Object invoke(Object object) {
        int kind = this.kind;
        int n = (Integer)object;
        switch (kind) {
            default: {
                // The holder is set before labels is read, so a labels index out of range throws
                // with the holder already changed and the button text unchanged.
                this.holder.element = this.values.get(n);
                String text = "\u25a3 " + this.labels.get(n);
                this.button.setText(text);
                return kotlin.Unit.INSTANCE;
            }
            case 0: 
        }
        this.holder.element = this.values.get(n);
        String text = "\u25a3 " + this.labels.get(n);
        this.button.setText(text);
        return kotlin.Unit.INSTANCE;
    }
}

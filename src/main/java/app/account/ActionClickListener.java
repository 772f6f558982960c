/*
 * Adapts a Function0 into a view click listener: every click calls the stored action's invoke and
 * drops its result, whichever mode value was given.
 */
package app.account;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ActionClickListener implements View.OnClickListener {
    public final Function0 action;
    public final int mode;

    public ActionClickListener(Function0 action2, int i) {
        this.mode = i;
        this.action = action2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.action.invoke();
                return;
            default:
                this.action.invoke();
                return;
        }
    }
}

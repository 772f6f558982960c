package app.account;

import android.view.View;

import com.fenviria.switcher.HomeActivity;
import com.fenviria.switcher.director.DirectorActivity;

import o.Action;

/**
 * Runs the wrapped action on click. Both modes run it the same way and differ only in which static
 * field they read first.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final Action action;
    public final int mode;

    public ActionClickListener(Action action2, int i) {
        this.mode = i;
        this.action = action2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                int i = HomeActivity.NONE;
                this.action.run();
                return;
            default:
                boolean z = DirectorActivity.isForeground;
                this.action.run();
                return;
        }
    }
}

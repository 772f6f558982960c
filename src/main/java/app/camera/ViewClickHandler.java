package app.camera;

import android.view.View;

import com.fenviria.switcher.camera.CameraActivity;
import com.fenviria.switcher.director.DirectorActivity;

import g.Unit;
import o.Action;
import o.Callback;

/**
 * Adapts a callback that receives the clicked View to a no-argument Action. Every kind checks that
 * the view is non-null and then invokes the action. A null view throws before the action runs.
 */
public final class ViewClickHandler implements Callback {
    public final int kind;
    public final Action callback;

    public ViewClickHandler(Action action, int i) {
        this.kind = i;
        this.callback = action;
    }

    @Override // o.Callback
    public final Object invoke(Object obj) {
        int i = this.kind;
        View it = (View) obj;
        switch (i) {
            case 0: {
                boolean z = CameraActivity.resumed;
                p.Intrinsics.checkNotNullParameter(it, "it");
                this.callback.invoke();
                return Unit.INSTANCE;
            }
            case 1: {
                boolean z = DirectorActivity.isForeground;
                p.Intrinsics.checkNotNullParameter(it, "it");
                this.callback.invoke();
                return Unit.INSTANCE;
            }
            case 2: {
                boolean z = DirectorActivity.isForeground;
                p.Intrinsics.checkNotNullParameter(it, "it");
                this.callback.invoke();
                return Unit.INSTANCE;
            }
            default: {
                p.Intrinsics.checkNotNullParameter(it, "it");
                this.callback.invoke();
                return Unit.INSTANCE;
            }
        }
    }
}

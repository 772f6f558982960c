/*
 * Click listener in Kotlin function form that runs its stored no-argument callback and ignores the
 * clicked view apart from a null check. Kinds 0 to 3 and any other value all do the same thing,
 * and each call returns Unit.
 */
package app.camera;

import android.view.View;

import com.fenviria.switcher.camera.CameraActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ViewClickHandler implements Function1 {
    public final int kind;
    public final Function0 callback;

    public ViewClickHandler(Function0 action, int i) {
        this.kind = i;
        this.callback = action;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        // The argument is cast to View before the switch, so a non-View argument fails with
        // ClassCastException, and null fails the parameter check that follows.
        View it = (View) obj;
        switch (i) {
            case 0: {
                boolean z = CameraActivity.running;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
                this.callback.invoke();
                return Unit.INSTANCE;
            }
            case 1: {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
                this.callback.invoke();
                return Unit.INSTANCE;
            }
            case 2: {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
                this.callback.invoke();
                return Unit.INSTANCE;
            }
            default: {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
                this.callback.invoke();
                return Unit.INSTANCE;
            }
        }
    }
}

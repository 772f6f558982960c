/*
 * Adapts a one-argument callback into a PtzCamera request or a label update, chosen by mode. Mode
 * 0 takes a clicked View and calls connectAsync on the camera in owner, passing a LabelFormatter
 * and an action built from index with code 2. Any other mode takes a String and posts ActionTask
 * mode 1 to the panel's UI thread, where index becomes the preset number in the fallback text.
 */
package app.director.ui;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DelayedActionHandler implements Function1 {
    public final int mode;
    public final Object owner;
    public final int index;

    public DelayedActionHandler(Object instance, int position, int kind) {
        this.mode = kind;
        this.owner = instance;
        this.index = position;
    }

    @Override
    public final Object invoke(Object value) {
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter((View) value, "it");
                IntCallbackAction presetAction = new IntCallbackAction(index, 2);
                LabelFormatter validator = new LabelFormatter(7);
                PtzCamera camera = (PtzCamera) owner;
                camera.connectAsync(validator, presetAction);
                return Unit.INSTANCE;
            default:
                String message = (String) value;
                LiveControlPanel panel = (LiveControlPanel) owner;
                panel.activity.runOnUiThread(new ActionTask(panel, message, index, 1));
                return Unit.INSTANCE;
        }
    }
}

/*
 * Kotlin function object that forwards its stored int to the CameraEvents listener passed to
 * invoke and returns Unit; modes 1 and 2 call onRotation, while mode 0 and every other mode call
 * onMode.
 */
package app.director.ui;

import app.audio.CameraEvents;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** Passes its value to a CameraEvents listener; the mode picks onMode or onRotation. */
public final class IntCallbackAction implements Function1 {
    public final int mode;
    public final int value;

    /**
     * The first argument is the value and the second the mode, the reverse of the field order.
     */
    public IntCallbackAction(int i, int mode) {
        this.mode = mode;
        this.value = i;
    }

    @Override
    public final Object invoke(Object p1) {
        CameraEvents p = (CameraEvents) p1;
        switch (this.mode) {
            case 0:
                // A null listener fails this check and neither callback runs.
                Intrinsics.checkNotNullParameter(p, "it");
                p.onMode(this.value);
                return Unit.INSTANCE;
            case 1:
                Intrinsics.checkNotNullParameter(p, "it");
                p.onRotation(this.value);
                return Unit.INSTANCE;
            case 2:
                Intrinsics.checkNotNullParameter(p, "it");
                p.onRotation(this.value);
                return Unit.INSTANCE;
            default:
                Intrinsics.checkNotNullParameter(p, "it");
                p.onMode(this.value);
                return Unit.INSTANCE;
        }
    }
}

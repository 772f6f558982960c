/*
 * Scales three stored values by a shared factor and delivers them to a CameraEvents listener
 * through onLevels.
 */
package app.director.ui;

import app.audio.CameraEvents;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;

/** Passes three values, each scaled by the shared factor, to the given target. */
public final class ScaledUpdate implements Function1 {
    public final float x;
    public final Ref.FloatRef factor;
    public final float y;
    public final float z;

    public ScaledUpdate(float f, Ref.FloatRef element, float f2,
            float f3) {
        super();
        this.x = f;
        this.factor = element;
        this.y = f2;
        this.z = f3;
    }

    @Override
    public Object invoke(Object obj) {
        CameraEvents cameraEvents = (CameraEvents) obj;
        Intrinsics.checkNotNullParameter(cameraEvents, "it");
        // The factor is read at call time, so changes to the shared ref after construction apply;
        // e.g. x 0.5 with factor 2 sends 1.0.
        float f = this.factor.element;
        cameraEvents.onLevels(this.x * f, this.y * f, this.z * f);
        return Unit.INSTANCE;
    }
}

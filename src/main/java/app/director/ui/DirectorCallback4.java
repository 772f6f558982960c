/*
 * Adapts a director-activity action to a no-argument Kotlin function: invoking it asks the
 * activity to start following the stored camera stream, passing mode 2 when kind is 0 and mode 3
 * for any other kind, and returns Unit.
 */
package app.director.ui;

import com.fenviria.switcher.director.DirectorActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DirectorCallback4 implements Function0 {
    public final int kind;
    public final DirectorActivity activity;
    public final CameraStream cameraStream;

    public DirectorCallback4(DirectorActivity activity, CameraStream cameraStream, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.cameraStream = cameraStream;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                boolean foreground = DirectorActivity.foregroundActivity;
                this.activity.startFollow(this.cameraStream, 2);
                return Unit.INSTANCE;
            }
            // Every kind except 0, negative values included, selects mode 3.
            default: {
                boolean foreground = DirectorActivity.foregroundActivity;
                this.activity.startFollow(this.cameraStream, 3);
                return Unit.INSTANCE;
            }
        }
    }
}

/*
 * Function1 tied to one camera stream and the director activity, with behaviour fixed by mode.
 * Mode 0 stores a received text as the camera's status and refreshes item views. Mode 1 sends the
 * text as a message to the camera. Any other mode takes a zero-based index and asks to save a shot
 * for that camera. Every branch returns Unit.
 */
package app.director.ui;

import com.fenviria.switcher.director.DirectorActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CameraActionCallback implements Function1 {

    public final int mode;

    public final CameraStream camera;

    public final DirectorActivity activity;

    /**
     * The two-argument form always builds mode 0.
     */
    public CameraActionCallback(DirectorActivity activity, CameraStream camera) {
        this.mode = 0;
        this.camera = camera;
        this.activity = activity;
    }

    public CameraActionCallback(DirectorActivity activity, CameraStream camera, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.camera = camera;
    }

    @Override
    public final Object invoke(Object value) {
        switch (mode) {
            case 0: {
                CameraStream cam = camera;
                DirectorActivity director = activity;
                String n = (String) value;
                Intrinsics.checkNotNullParameter(n, "n");
                // The status is stored before refreshItemViews runs, so the refresh shows the new
                // text.
                cam.statusText = n;
                director.refreshItemViews();
                return Unit.INSTANCE;
            }
            case 1: {
                String text = (String) value;
                Intrinsics.checkNotNullParameter(text, "t");
                activity.sendMessage(camera, text);
                return Unit.INSTANCE;
            }
            default: {
                int which = ((Number) value).intValue();
                // which is zero-based; adding one numbers shots from 1, so index 0 becomes shot 1.
                activity.promptSaveShot(camera, which + 1);
                return Unit.INSTANCE;
            }
        }
    }
}

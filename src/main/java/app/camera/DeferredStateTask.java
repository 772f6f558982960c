/*
 * Runnable that sets two boolean fields on a target and then refreshes it, for posting to a
 * handler. Kind 0 sets live and previewing on a CameraActivity and updates the tally. Any other
 * kind sets wideActive and fastFocus on a CameraController and calls updateFocusState(true).
 */
package app.camera;

import com.fenviria.switcher.camera.CameraActivity;

public final class DeferredStateTask implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean flagA;
    public final boolean flagB;

    public DeferredStateTask(Object obj, boolean z, boolean z2, int i) {
        this.kind = i;
        this.target = obj;
        this.flagA = z;
        this.flagB = z2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // The target's type must match the kind, or the cast throws ClassCastException.
                CameraActivity cameraActivity = (CameraActivity) this.target;
                cameraActivity.live = this.flagA;
                cameraActivity.previewing = this.flagB;
                cameraActivity.updateTally();
                return;
            default:
                CameraController cameraController = (CameraController) this.target;
                cameraController.wideActive = this.flagA;
                cameraController.fastFocus = this.flagB;
                cameraController.updateFocusState(true);
                return;
        }
    }
}

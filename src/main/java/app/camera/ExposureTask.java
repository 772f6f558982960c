/*
 * Turns a controller feature on or off, where it counts as active only if it was requested,
 * zoomSupport is nonzero and the controller is not released. Turning it on with a wide back lens
 * first resets to the auto lens at 1x with no pan. On a change of state it clears candidates and
 * timing, eases zoom back to 1 when turning off, and reapplies the request. While active it posts
 * repeatRunnable once.
 */
package app.camera;


public final class ExposureTask implements Runnable {
    public final boolean started;
    public final CameraController target;
    public final int value;

    @Override // java.lang.Runnable
    public final void run() {
        boolean started = this.started;
        CameraController controller = this.target;
        boolean z;
        if (started && controller.zoomSupport != 0 && !controller.released) {
            z = true;
        } else {
            z = false;
        }
        if (z && controller.useBackCamera) {
            Lens currentLens = controller.currentLens();
            if (currentLens != null && currentLens.isWideLens()) {
                controller.lensId = "auto";
                controller.zoomRatio = controller.clampZoom(1.0f);
                controller.panX = 0.0f;
                controller.panY = 0.0f;
            }
        }
        // Stored whatever the active state, and clamped to 0..1, so 5 becomes 1 and -2 becomes 0.
        controller.pickMode = kotlin.ranges.RangesKt.coerceIn(this.value, 0, 1);
        if (z && controller.focusPending) {
            controller.focusPending = false;
            controller.updateFocusState(false);
        }
        // The tracking state is cleared only when the active state flips, so repeated runs with
        // the same state keep the candidates.
        if (z != controller.wasActive) {
            controller.wasActive = z;
            controller.candidates = kotlin.collections.CollectionsKt.emptyList();
            controller.lastTouchNanos = 0L;
            controller.lastTarget = null;
            controller.lastFocusTime = 0L;
            if (!z) {
                controller.meteringRegion = null;
                controller.postZoom(1.0f, 1500);
            }
            controller.applyRequest();
            // The repeatPosted flag stops repeatRunnable from being posted to the handler a second
            // time.
            if (z && !controller.repeatPosted) {
                controller.repeatPosted = true;
                controller.cameraHandler.post(controller.repeatRunnable);
                return;
            }
            return;
        }
        if (z && !controller.repeatPosted) {
            controller.repeatPosted = true;
            controller.cameraHandler.post(controller.repeatRunnable);
        }
    }

    public ExposureTask(int i, CameraController controller, boolean z) {
        this.started = z;
        this.target = controller;
        this.value = i;
    }
}

/*
 * Applies one float value to a target, with the mode picking both the target type and the effect.
 * The controller-first constructor fixes mode 1. In the panel mode the value is clamped to 0..1.
 * It can start a manual transition, move it along, complete it at 1 or cancel it at 0.
 */
package app.camera;

import app.account.LicenseKt;
import app.director.ui.ControlPanel2;

public final class ValueTask implements Runnable {
    public final int mode;
    public final float value;
    public final Object target;

    /**
     * mode 0 sets zoom velocity on a CameraController, 1 sets focus distance on one, and any other
     * value sets manual transition progress on a ControlPanel2.
     */
    public ValueTask(float f, Object obj, int i) {
        this.mode = i;
        this.value = f;
        this.target = obj;
    }

    public ValueTask(CameraController cameraController, float f) {
        this.mode = 1;
        this.target = cameraController;
        this.value = f;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                CameraController cc = (CameraController) target;
                float x = this.value;
                // Any non-zero pinch restarts focus; a zero value only stops zooming.
                if (x != 0.0f) {
                    cc.restartFocus();
                }
                // Velocity is capped to -1..1, so 1.4 becomes 1.0.
                cc.zoomVelocity = kotlin.ranges.RangesKt.coerceIn(x, -1.0f, 1.0f);
                cc.lastPinchNanos = System.nanoTime();
                if (cc.zoomVelocity != 0.0f) {
                    // A running zoom animation is dropped so the pinch takes over, and repeats are
                    // scheduled only while the velocity is non-zero.
                    cc.zoomAnim = null;
                    cc.scheduleRepeat();
                    break;
                }
                break;
            case 1:
                CameraController focusController = (CameraController) target;
                focusController.focusDistance = this.value;
                // The value is stored unchecked and pushed at once with the next request.
                focusController.applyRequest();
                break;
            default:
                ControlPanel2 glowRenderer = (ControlPanel2) target;
                float progress = kotlin.ranges.RangesKt.coerceIn(this.value, 0.0f, 1.0f);
                // During a transition a negative override marks an automatic one, which the value
                // leaves alone.
                if (glowRenderer.transitioning) {
                    if (glowRenderer.transitionOverride < 0.0f) {
                        break;
                    }
                } else if (progress > 0.0f && glowRenderer.previewLayer != glowRenderer.currentLayer) {
                    glowRenderer.outgoingLayer = glowRenderer.currentLayer;
                    glowRenderer.incomingLayer = glowRenderer.previewLayer;
                    glowRenderer.activeTransitionType = glowRenderer.transitionType;
                    glowRenderer.transitioning = true;
                    glowRenderer.transitionOverride = progress;
                    glowRenderer.callback.requestRender();
                } else {
                    break;
                }
                // Progress 0.4 holds the blend at 40%; 1.0 completes by advancing the layers; 0
                // cancels and restores the current layer.
                glowRenderer.transitionOverride = progress;
                if (progress >= 1.0f) {
                    glowRenderer.advanceLayers();
                    break;
                } else if (progress <= 0.0f) {
                    // -1 means no manual override, so later values can start a fresh transition.
                    glowRenderer.transitionOverride = -1.0f;
                    glowRenderer.transitioning = false;
                    glowRenderer.outgoingLayer = null;
                    glowRenderer.incomingLayer = null;
                    glowRenderer.callback.requestRender();
                    break;
                }
                break;
        }
    }
}

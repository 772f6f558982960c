/*
 * Applies one camera-controller setting per task, picked by mode. Mode 0 adds or removes the
 * preview surface as a request target, 1 turns off video stabilization, 2 sets the auto-exposure
 * lock, 3 switches subject tracking, and any other mode sets flash. Each branch stores its flag on
 * the controller and then calls applyRequest to push the change. Modes 0, 1 and 3 do nothing when
 * the flag or computed state is already in place; modes 2 and flash apply unconditionally.
 */
package app.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

public final class EngineSettingTask implements Runnable {
    public final int mode;
    public final CameraController engine;
    public final boolean value;

    /**
     * The mode is passed explicitly here; the boolean-first constructor is the one for tracking.
     */
    public EngineSettingTask(int i, CameraController cameraController, boolean z) {
        this.mode = i;
        this.engine = cameraController;
        this.value = z;
    }

    /**
     * Fixes mode 3, tracking.
     */
    public EngineSettingTask(boolean z, CameraController cameraController) {
        this.mode = 3;
        this.value = z;
        this.engine = cameraController;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                CameraController cameraController = this.engine;
                boolean enabled = this.value;
                // An unchanged value returns early and sends no request.
                if (cameraController.keepPreviewTarget != enabled) {
                    cameraController.keepPreviewTarget = enabled;
                    WideRenderer wideRenderer = cameraController.wideRenderer;
                    if (wideRenderer != null) {
                        // The wide renderer's overlay follows the same flag as the preview target.
                        wideRenderer.overlayEnabled = enabled;
                    }
                    CaptureRequest.Builder builder = cameraController.requestBuilder;
                    if (builder != null) {
                        Surface surface = cameraController.previewSurface;
                        // With no request builder or preview surface, only the flag is stored and
                        // no request is sent.
                        if (surface != null) {
                            // Failures from addTarget or removeTarget are swallowed; applyRequest
                            // still runs with the builder as it stands.
                            try {
                                if (enabled) {
                                    builder.addTarget(surface);
                                } else {
                                    builder.removeTarget(surface);
                                }
                            } catch (Exception unused) {
                            }
                            cameraController.applyRequest();
                        }
                    }
                }
                break;
            case 1:
                CameraController cameraController2 = this.engine;
                boolean enabled2 = this.value;
                if (cameraController2.disableStabilization != enabled2) {
                    cameraController2.disableStabilization = enabled2;
                    CaptureRequest.Builder builder2 = cameraController2.requestBuilder;
                    if (builder2 != null) {
                        CameraCharacteristics cameraCharacteristics = cameraController2.characteristics;
                        int[] iArr = null;
                        if (cameraCharacteristics != null) {
                            iArr = (int[]) cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
                        }
                        // Value 1 is CONTROL_VIDEO_STABILIZATION_MODE_ON; the key is only written
                        // when the camera lists that mode.
                        if (iArr != null && kotlin.collections.ArraysKt.contains(iArr, 1)) {
                            // ON only when stabilization is wanted and not disabled:
                            // stabilization=true, enabled2=false gives 1; enabled2=true gives 0.
                            builder2.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, Integer.valueOf((!cameraController2.stabilization || enabled2) ? 0 : 1));
                        }
                        // The request is pushed even if the device lacks the mode, so other
                        // pending fields still go out.
                        cameraController2.applyRequest();
                    }
                    break;
                } else {
                    break;
                }
            case 2:
                boolean x = this.value;
                CameraController aeController = this.engine;
                aeController.aeLocked = x;
                aeController.applyRequest();
                break;
            case 3:
                boolean enabled3 = this.value;
                CameraController cameraController3 = this.engine;
                // Tracking is active only when requested, zoom is supported and the controller is
                // not busy; for example enabled but busy gives false.
                boolean active = enabled3 && cameraController3.zoomSupport != 0 && (true ^ cameraController3.busy);
                if (active != cameraController3.trackingActive) {
                    cameraController3.trackingActive = active;
                    // Candidates and the touch time are cleared only when tracking stops while no
                    // lock holds; a locked track keeps them.
                    if (!active && !cameraController3.trackingLocked) {
                        cameraController3.candidates = kotlin.collections.CollectionsKt.emptyList();
                        cameraController3.lastTouchNanos = 0L;
                    }
                    cameraController3.applyRequest();
                    break;
                }
                break;
            default:
                // Reached for mode 4 and any other unlisted mode, including negatives.
                boolean x2 = this.value;
                CameraController flashController = this.engine;
                flashController.flashEnabled = x2;
                flashController.applyRequest();
                break;
        }
    }
}

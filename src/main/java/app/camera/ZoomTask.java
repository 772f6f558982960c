/*
 * Kind 0 stores a white balance name and reapplies the request. Other kinds switch the back camera
 * to the lens whose key matches the value, or to "auto". An unknown key, a released controller or
 * the front camera leaves everything unchanged. A lens on a different camera id makes the camera
 * reopen. Otherwise the zoom is set to the lens zoom for a wide lens, or to the clamped current
 * zoom, and the pan is reset near 1x before the request is reapplied.
 */
package app.camera;

import java.util.Collection;
import java.util.Iterator;


public final class ZoomTask implements Runnable {
    public final int kind;
    public final CameraController target;
    public final String value;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                CameraController controller = this.target;
                controller.whiteBalanceName = this.value;
                controller.applyRequest();
                return;
            default:
                CameraController controller2 = this.target;
                String str = this.value;
                if (controller2.released) {
                    return;
                }
                if (controller2.useBackCamera) {
                    // Lens ids other than "auto" must be in the known lens list
                    if (!str.equals("auto")) {
                        Object lenses = controller2.lensList;
                        // An empty lens list means no key can match, so the request is ignored.
                        if (lenses != null && ((Collection) lenses).isEmpty()) {
                            return;
                        }
                        Iterator iterator = ((Iterable) lenses).iterator();
                        // Returns without changes if no lens key equals the requested id.
                        do {
                            if (!iterator.hasNext()) {
                                return;
                            }
                        } while (!kotlin.jvm.internal.Intrinsics.areEqual(((Lens) iterator.next()).key, str));
                    }
                    Lens currentLens = controller2.currentLens();
                    // The camera id of the old lens is captured before lensId changes, so the two
                    // ids can be compared.
                    String str2 = currentLens != null ? currentLens.camId : null;
                    controller2.lensId = str;
                    Lens currentLens2 = controller2.currentLens();
                    // A running zoom animation and its velocity are cancelled, so they cannot
                    // carry the old zoom onto the new lens.
                    controller2.zoomAnim = null;
                    controller2.zoomVelocity = 0.0f;
                    // Choosing a wide lens clears the active state that ExposureTask tracks
                    // through wasActive, and also clears the metering region.
                    if (currentLens2 != null && currentLens2.isWideLens() && controller2.wasActive) {
                        controller2.wasActive = false;
                        controller2.meteringRegion = null;
                    }
                    // A lens on another camera needs the camera to be reopened
                    if (!kotlin.jvm.internal.Intrinsics.areEqual(currentLens2 != null ? currentLens2.camId : null, str2)) {
                        // Returns right after reopening, so the zoom, pan and applyRequest steps
                        // below are skipped on this path.
                        controller2.openCamera(controller2.surfaceTexture, true);
                        return;
                    }
                    controller2.zoomRatio = (currentLens2 != null && currentLens2.isWideLens()) ? currentLens2.zoom : controller2.clampZoom(controller2.zoomRatio);
                    // The pan is reset for wide lenses and at or below 1.01x, so a zoomRatio of
                    // 1.005 centres the view.
                    if ((currentLens2 != null && currentLens2.isWideLens()) || controller2.zoomRatio <= 1.01f) {
                        controller2.panX = 0.0f;
                        controller2.panY = 0.0f;
                    }
                    controller2.applyRequest();
                    return;
                }
                return;
        }
    }

    public ZoomTask(CameraController controller, String str, int i) {
        this.kind = i;
        this.target = controller;
        this.value = str;
    }
}

/*
 * Each task holds one int value and, when run, applies it to a camera controller or a layer
 * renderer. Kinds 0 and 1 store an antibanding value or a clamped exposure compensation and then
 * reapply the capture request. Kind 2 clamps and stores the bitrate, then pushes it to a running
 * encoder. Other kinds start a timed transition from the current layer to the preview layer. The
 * constructor takes the target first, then the value, then the kind.
 */
package app.camera;

import android.media.MediaCodec;
import android.os.Bundle;

import app.director.ui.ControlPanel2;

/**
 * Runs one of several actions chosen by kind on a target whose type depends on kind. Kinds 0 to 2
 * expect a CameraController, and any other kind expects a ControlPanel2.
 */
public final class CameraTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                CameraController controller = (CameraController) this.target;
                controller.antibandingHz = this.value;
                controller.applyRequest();
                return;
            case 1:
                CameraController controller2 = (CameraController) this.target;
                int i = this.value;
                Comparable lower = controller2.exposureRange.getLower();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lower, "getLower(...)");
                int intValue = ((Number) lower).intValue();
                Comparable upper = controller2.exposureRange.getUpper();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(upper, "getUpper(...)");
                // Clamped to the controller's exposure range, so a request of 20 with a range of
                // -12 to 12 is stored as 12.
                controller2.exposureCompensation = kotlin.ranges.RangesKt.coerceIn(i, intValue, ((Number) upper).intValue());
                controller2.applyRequest();
                return;
            case 2:
                CameraController controller3 = (CameraController) this.target;
                // Clamped to 800000..20000000, so 50000000 becomes 20000000. It is stored before
                // the encoder check, so it is kept even when there is no encoder or setParameters
                // fails.
                controller3.bitrate = kotlin.ranges.RangesKt.coerceIn(this.value, 800000, 20000000);
                try {
                    MediaCodec mediaCodec = controller3.videoEncoder;
                    if (mediaCodec != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("video-bitrate", controller3.bitrate);
                        mediaCodec.setParameters(bundle);
                        return;
                    }
                    return;
                } catch (Exception unused) {
                    return;
                }
            default:
                ControlPanel2 renderer = (ControlPanel2) this.target;
                int i2 = this.value;
                // The request is ignored while a transition is running or when preview and current
                // are already the same layer.
                if (renderer.transitioning || renderer.previewLayer == renderer.currentLayer) {
                    return;
                }
                renderer.outgoingLayer = renderer.currentLayer;
                renderer.incomingLayer = renderer.previewLayer;
                renderer.startTime = System.nanoTime();
                // The value is in milliseconds, so 500 becomes 500000000 ns.
                renderer.durationNanos = i2 * 1000000L;
                renderer.activeTransitionType = renderer.transitionType;
                renderer.transitionOverride = -1.0f;
                renderer.transitioning = true;
                // Requests a frame so that the renderer starts drawing the transition.
                renderer.callback.requestRender();
                return;
        }
    }

    public CameraTask(Object obj, int i, int i2) {
        this.kind = i2;
        this.target = obj;
        this.value = i;
    }
}

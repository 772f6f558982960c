/*
 * Starts an animated zoom from the current ratio to a clamped target while moving the pan from its
 * current values to a target, then calls scheduleRepeat on the controller. Focus is restarted
 * before the animation begins.
 */
package app.camera;


public final class PanTask implements Runnable {
    public final CameraController controller;
    public final float value;
    public final int durationMs;
    public final float panX;
    public final float panY;

    @Override // java.lang.Runnable
    public final void run() {
        CameraController controller = this.controller;
        boolean z;
        controller.restartFocus();
        float clampZoom = controller.clampZoom(this.value);
        // Panning only applies while zoomed in within the allowed range
        if (clampZoom > 1.02f && clampZoom <= controller.maxZoom()) {
            z = true;
        } else {
            z = false;
        }
        // The duration is clamped to 200..15000 ms and converted to nanoseconds, so 1000 becomes
        // 1000000000. Pan targets are clamped to -1..1.
        controller.zoomAnim = new FocusAnimation(controller.zoomRatio, clampZoom, System.nanoTime(), kotlin.ranges.RangesKt.coerceIn(this.durationMs, 200, 15000) * 1000000L, controller.panX, controller.panY, z ? kotlin.ranges.RangesKt.coerceIn(this.panX, -1.0f, 1.0f) : 0.0f, z ? kotlin.ranges.RangesKt.coerceIn(this.panY, -1.0f, 1.0f) : 0.0f, true);
        controller.scheduleRepeat();
    }

    public PanTask(CameraController controller, float f, int i, float f2, float f3) {
        this.controller = controller;
        this.value = f;
        this.durationMs = i;
        this.panX = f2;
        this.panY = f3;
    }
}

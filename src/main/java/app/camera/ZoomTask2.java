/*
 * Starts an animated zoom to a requested ratio. The ratio is clamped by the controller and the
 * duration is limited to 50..5000 ms. A FocusAnimation running from the current zoom to the target
 * is stored, and repeats are scheduled to drive it.
 */
package app.camera;

import app.account.LicenseKt;

public final class ZoomTask2 implements Runnable {
    public final CameraController engine;
    public final float zoomRatio;
    public final int timeoutMs;

    public ZoomTask2(CameraController cameraController, float zoomRatio, int timeoutMs) {
        this.engine = cameraController;
        this.zoomRatio = zoomRatio;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public final void run() {
        float clamped;
        CameraController engine = this.engine;
        float targetZoom = this.zoomRatio;
        int timeout = this.timeoutMs;
        engine.restartFocus();
        clamped = engine.clampZoom(targetZoom);
        // A 10 ms request becomes 50 ms and 8000 ms becomes 5000 ms; 300 ms gives 300,000,000 ns
        // below.
        int durMs = kotlin.ranges.RangesKt.coerceIn(timeout, 50, 5000);
        long cur_time = System.nanoTime();
        long dur_time = durMs * 1000000L;
        // Zooming back out to 1x also glides the focus offset back to centre
        engine.zoomAnim = (clamped <= 1.01F) && ((engine.panX != 0.0F) || (engine.panY != 0.0F)) ?
                new FocusAnimation(engine.zoomRatio, clamped, cur_time, dur_time, engine.panX, engine.panY, 0.0F, 0.0F, true) :
                new FocusAnimation(engine.zoomRatio, clamped, cur_time, dur_time, 0.0F, 0.0F, 0.0F, 0.0F, false);
        // Only scheduling happens here; the animation is advanced by the repeated work.
        engine.scheduleRepeat();
    }
}

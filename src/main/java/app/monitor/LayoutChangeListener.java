/*
 * Lays the monitor tiles out again when a watched view changes size, posting the work to the main
 * handler so it runs after the current layout callback returns.
 */
package app.monitor;

import android.view.View;

import com.fenviria.switcher.monitor.MonitorActivity;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final MonitorActivity activity;

    public LayoutChangeListener(MonitorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int slots = MonitorActivity.slots;
        // Only width or height counts, so a view that moves from left 0 to 100 with the same width
        // does not trigger a relayout.
        boolean sizeChanged = (right - left) != (oldRight - oldLeft)
                || (bottom - top) != (oldBottom - oldTop);
        if (sizeChanged) {
            MonitorActivity monitorActivity = this.activity;
            monitorActivity.mainHandler.post(new DeferredAction(monitorActivity, 1));
        }
    }
}

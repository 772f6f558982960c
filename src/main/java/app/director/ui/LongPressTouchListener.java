/*
 * Turns touches on one view into tap, long-press and swipe-up actions for a studio overlay. Down
 * records the raw start point, clears the moved and opened flags and posts the long-press task to
 * the activity's main handler 350 ms later. A move cancels that task once the finger drifts more
 * than 10 dp, and opens the overlay on an upward drag past swipeThreshold. Up or cancel removes
 * the task and either hides a peek or, for an unmoved tap ending in up, opens the overlay. The Ref
 * holders carry gesture state from event to event.
 */
package app.director.ui;

import android.view.MotionEvent;
import android.view.View;

import com.fenviria.switcher.director.DirectorActivity;

import app.account.UiKit;
import kotlin.jvm.internal.Ref;

public final class LongPressTouchListener implements View.OnTouchListener {
    public final Ref.FloatRef downX;
    public final Ref.FloatRef downY;
    public final Ref.BooleanRef moved;
    public final Ref.BooleanRef opened;
    public final StudioOverlay overlay;
    public final BackgroundTask longPressTask;
    public final int swipeThreshold;

    public LongPressTouchListener(Ref.FloatRef downX, Ref.FloatRef downY, Ref.BooleanRef moved, Ref.BooleanRef opened, StudioOverlay overlay, BackgroundTask longPressTask, int swipeThreshold) {
        this.downX = downX;
        this.downY = downY;
        this.moved = moved;
        this.opened = opened;
        this.overlay = overlay;
        this.longPressTask = longPressTask;
        this.swipeThreshold = swipeThreshold;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Masked codes are 0 down, 1 up, 2 move and 3 cancel; any other code, such as an extra
        // pointer, is consumed with no effect.
        int actionMasked = motionEvent.getActionMasked();
        Ref.FloatRef downX = this.downX;
        Ref.FloatRef downY = this.downY;
        Ref.BooleanRef moved = this.moved;
        Ref.BooleanRef opened = this.opened;
        StudioOverlay studioOverlay = this.overlay;
        BackgroundTask backgroundTask = this.longPressTask;
        DirectorActivity activity = studioOverlay.activity;
        if (actionMasked != 0) {
            if (actionMasked != 1) {
                if (actionMasked == 2) {
                    float dy = motionEvent.getRawY() - downY.element;
                    if (!opened.element && !moved.element) {
                        DirectorActivity hostActivity = studioOverlay.hostActivity;
                        // Slop is tested on each axis separately against 10 dp, and once moved or
                        // opened is set the test is skipped for the rest of the gesture.
                        if (Math.abs(dy) > UiKit.dpToPx(hostActivity, 10) || Math.abs(motionEvent.getRawX() - downX.element) > UiKit.dpToPx(hostActivity, 10)) {
                            moved.element = true;
                            activity.mainHandler.removeCallbacks(backgroundTask);
                        }
                    }
                    // An upward swipe past the threshold opens the overlay.
                    if (!opened.element && dy < -this.swipeThreshold) {
                        // Setting opened makes this fire once per gesture and also blocks the
                        // tap-to-open path on release.
                        activity.mainHandler.removeCallbacks(backgroundTask);
                        opened.element = true;
                        StudioOverlay.hapticTap(view);
                        studioOverlay.open();
                    }
                    return true;
                }
                if (actionMasked != 3) {
                    return true;
                }
            }
            activity.mainHandler.removeCallbacks(backgroundTask);
            view.setPressed(false);
            if (studioOverlay.peeking) {
                studioOverlay.hidePeek();
            } else if (!opened.element && !moved.element && motionEvent.getActionMasked() == 1) {
                StudioOverlay.hapticTap(view);
                studioOverlay.open();
            }
            // Only a real up counts as a click, so a cancelled gesture never reaches performClick.
            if (motionEvent.getActionMasked() == 1) {
                view.performClick();
            }
        } else {
            downX.element = motionEvent.getRawX();
            downY.element = motionEvent.getRawY();
            moved.element = false;
            opened.element = false;
            view.setPressed(true);
            activity.mainHandler.postDelayed(backgroundTask, 350L);
        }
        return true;
    }
}

/*
 * Interprets horizontal swipes on a view to open or close the side sections of a live control
 * panel, while passing every event to a gesture detector first. Down stores the start point,
 * clears swiping and records which edge strip the touch began in. The first move that is clearly
 * horizontal sets swiping and triggers at most one panel action for that gesture.
 */
package app.director.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.internal.Ref;

public final class SwipeTouchListener2 implements View.OnTouchListener {
    public final GestureDetector gestureDetector;
    public final Ref.FloatRef downX;
    public final Ref.FloatRef downY;
    public final Ref.BooleanRef swiping;
    public final Ref.IntRef edge;
    public final int edgeWidth;
    public final int touchSlop;
    public final LiveControlPanel panel;

    public SwipeTouchListener2(GestureDetector gestureDetector, Ref.FloatRef downX, Ref.FloatRef downY, Ref.BooleanRef swiping, Ref.IntRef edge, int edgeWidth, int touchSlop, LiveControlPanel panel) {
        this.gestureDetector = gestureDetector;
        this.downX = downX;
        this.downY = downY;
        this.swiping = swiping;
        this.edge = edge;
        this.edgeWidth = edgeWidth;
        this.touchSlop = touchSlop;
        this.panel = panel;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.gestureDetector.onTouchEvent(motionEvent);
        int actionMasked = motionEvent.getActionMasked();
        Ref.FloatRef downX = this.downX;
        Ref.FloatRef downY = this.downY;
        Ref.BooleanRef swiping = this.swiping;
        Ref.IntRef edge = this.edge;
        if (actionMasked != 0) {
            if (actionMasked == 2 && !swiping.element) {
                float dx = motionEvent.getX() - downX.element;
                float dy = motionEvent.getY() - downY.element;
                // Example: with touchSlop 16, dx 40 and dy 25 give 40 > 16 and 40 > 32.5, so the
                // move counts as a swipe; dy 35 would need dx above 45.5 and fails.
                if (Math.abs(dx) > this.touchSlop && Math.abs(dx) > Math.abs(dy) * 1.3f) {
                    swiping.element = true;
                    LiveControlPanel liveControlPanel = this.panel;
                    // Swiping toward an open side closes it before any opening is considered.
                    if (liveControlPanel.leftOpen && dx < 0.0f) {
                        liveControlPanel.closeSides();
                    } else if (liveControlPanel.rightOpen && dx > 0.0f) {
                        liveControlPanel.closeSides();
                    } else if ((edge.element == -1 && dx > 0.0f) || (edge.element == 0 && !liveControlPanel.rightOpen && dx > 0.0f && downX.element < view.getWidth() * 0.2f)) {
                        liveControlPanel.openLeft();
                    } else if ((edge.element == 1 && dx < 0.0f) || (edge.element == 0 && !liveControlPanel.leftOpen && dx < 0.0f && downX.element > view.getWidth() * 0.8f)) {
                        liveControlPanel.openRight();
                    }
                }
            }
        } else {
            downX.element = motionEvent.getX();
            downY.element = motionEvent.getY();
            swiping.element = false;
            int side;
            // If a view is narrower than twice edgeWidth, the left strip wins.
            if (motionEvent.getX() < this.edgeWidth) {
                side = -1;
            } else {
                side = motionEvent.getX() > view.getWidth() - this.edgeWidth ? 1 : 0;
            }
            edge.element = side;
        }
        return true;
    }
}

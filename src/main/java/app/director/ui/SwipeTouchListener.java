/*
 * Closes the panel's side areas when a horizontal swipe on a view is longer than a set distance in
 * the chosen direction. The press position is kept in a shared FloatRef between the down and up
 * events.
 */
package app.director.ui;

import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.internal.Ref;

public final class SwipeTouchListener implements View.OnTouchListener {
    /**
     * +1 accepts right swipes and -1 accepts left swipes, because it multiplies the X change.
     */
    public final int direction;
    /**
     * Kept in a Ref so the value from the down event is still there at the up event.
     */
    public final Ref.FloatRef downX;
    public final int minDistance;
    public final LiveControlPanel listener;

    public SwipeTouchListener(Ref.FloatRef downX, int direction, int minDistance, LiveControlPanel liveControlPanel) {
        this.downX = downX;
        this.direction = direction;
        this.minDistance = minDistance;
        this.listener = liveControlPanel;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // 0 is ACTION_DOWN and 1 is ACTION_UP. Raw screen X is used, so moving the view does not
        // change the distance.
        if (action == 0) {
            this.downX.element = event.getRawX();
        } else if (action == 1) {
            int dir = direction;
            // Example: direction -1, down at 500, up at 300 gives (300 - 500) * -1 = 200; with
            // minDistance 120, closeSides runs.
            float dx = (event.getRawX() - downX.element) * dir;
            if (dx > minDistance) {
                this.listener.closeSides();
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // works.
        return false;
    }
}

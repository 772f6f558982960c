/*
 * Touch handler for one source row in LiveControlPanel's source list. It tells apart a tap, a
 * scroll, a long press and a long-press drag. The state lives in Ref holders passed in: this
 * listener resets the three flags on touch down and reads longPressed, but never sets longPressed
 * itself. On lift, a drag moves the layer to a new position, a long press without a drag adds the
 * source to the mixer, and a tap selects the row.
 */
package app.director.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.account.DispatchTask;
import com.fenviria.switcher.director.DirectorActivity;
import kotlin.jvm.internal.Ref;

public final class DragTouchListener implements View.OnTouchListener {

    public final Ref.FloatRef startY;

    public final Ref.BooleanRef longPressed;

    public final Ref.BooleanRef dragging;

    public final Ref.BooleanRef scrolled;

    public final DispatchTask longPressTask;

    public final float touchSlop;

    public final LiveControlPanel listHost;

    public final SurfaceSource2 item;

    public final LinearLayout container;

    public DragTouchListener(Ref.FloatRef startY, Ref.BooleanRef longPressed, Ref.BooleanRef dragging, Ref.BooleanRef scrolled, DispatchTask longPressTask, float touchSlop, LiveControlPanel listHost, SurfaceSource2 item, LinearLayout container) {
        this.startY = startY;
        this.longPressed = longPressed;
        this.dragging = dragging;
        this.scrolled = scrolled;
        this.longPressTask = longPressTask;
        this.touchSlop = touchSlop;
        this.listHost = listHost;
        this.item = item;
        this.container = container;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        float delta;
        // The action codes are MotionEvent's DOWN 0, UP 1, MOVE 2 and CANCEL 3.
        switch (event.getActionMasked()) {
            case 0:
                startY.element = event.getRawY();
                longPressed.element = false;
                dragging.element = false;
                scrolled.element = false;
                // The long-press task runs 450 ms after touch down, unless a scroll or the finger
                // lifting removes it first.
                view.postDelayed(longPressTask, 450);
                return true;
            case 2:
                // Raw screen Y is used, so the row's own translation while dragging does not
                // change the measured distance.
                delta = event.getRawY() - startY.element;
                if (!longPressed.element) {
                    // Moving past touchSlop before a long press counts as a scroll. It cancels the
                    // long press, and lifting the finger then does nothing.
                    if (Math.abs(delta) > touchSlop) {
                        scrolled.element = true;
                        view.removeCallbacks(longPressTask);
                    }
                } else {
                    // After a long press the row follows the finger. It only counts as a drag
                    // beyond touchSlop, so small jitter still counts as a plain long press.
                    if (Math.abs(delta) > touchSlop) {
                        dragging.element = true;
                    }
                    view.setTranslationY(delta);
                }
                return true;
            case 1:
                view.removeCallbacks(longPressTask);
                if (longPressed.element && dragging.element) {
                    // new position: the number of other rows whose center lies above the dragged row's center
                    float top = view.getTop() + view.getHeight() / 2f + view.getTranslationY();
                    int target = 0;
                    for (int i = 0, n = listHost.sourceList.getChildCount(); i < n; i++) {
                        View sibling = listHost.sourceList.getChildAt(i);
                        if (sibling != view && sibling.getTop() + sibling.getHeight() / 2f < top)
                            target++;
                    }
                    LiveControlPanel.endDrag(container, longPressTask);
                    LiveControlPanel host = listHost;
                    // The order matters: the layer is moved first, then the cached key is cleared,
                    // then the list is rebuilt and refreshed.
                    host.activity.moveLayer(item, target);
                    host.lastSourceKey = "";
                    host.rebuildSources();
                    host.refresh();
                } else if (longPressed.element) {
                    LiveControlPanel.endDrag(container, longPressTask);
                    listHost.selectedSource = item;
                    DirectorActivity activity = listHost.activity;
                    ControlPanel2 sourceMixer = activity.getMixer();
                    SurfaceSource2 source = item;
                    // A long press without a drag selects the row and adds its source to the
                    // mixer.
                    sourceMixer.addSource(source);
                    listHost.refresh();
                } else if (!scrolled.element) {
                    LiveControlPanel host = listHost;
                    host.selectedSource = item;
                    // On a tap, SceneConfig rows go through selectCamera, while other sources are
                    // only set as the mixer's preview.
                    if (item instanceof SceneConfig)
                        host.activity.selectCamera((SceneConfig) item);
                    else
                        host.activity.getMixer().setPreview(item);
                    host.refresh();
                }
                return true;
            case 3:
                // A cancelled gesture only undoes the drag state, without selecting or moving
                // anything.
                LiveControlPanel.endDrag(container, longPressTask);
                return true;
        }
        return true;
    }
}

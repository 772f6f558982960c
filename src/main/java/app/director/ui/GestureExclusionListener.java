/*
 * Layout listener for a LiveControlPanel view that, on each layout change, excludes a vertically
 * centred band at both side edges from system back gestures, so swipes there reach the view.
 */
package app.director.ui;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import app.account.UiKit;

import kotlin.collections.CollectionsKt;

public final class GestureExclusionListener implements View.OnLayoutChangeListener {
    public final LiveControlPanel owner;
    public final int edgeWidth;

    public GestureExclusionListener(LiveControlPanel liveControlPanel, int i) {
        this.owner = liveControlPanel;
        this.edgeWidth = i;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // setSystemGestureExclusionRects exists only from API 29, so on earlier versions this does
        // nothing.
        if (Build.VERSION.SDK_INT >= 29) {
            int i = UiKit.bgDeep;
            Rect[] rectArr = new Rect[2];
            // The band is at most 200 dp tall and centred. For example, a 1000 px view where 200
            // dp is 500 px gives top 250 and bottom 750. Each rect spans edgeWidth pixels at the
            // left or right edge.
            int min = Math.min(UiKit.dpToPx(this.owner.ctx, 200), view.getHeight());
            int exclusionTop = (view.getHeight() - min) / 2;
            int exclusionBottom = min + exclusionTop;
            rectArr[0] = new Rect(0, exclusionTop, this.edgeWidth, exclusionBottom);
            rectArr[1] = new Rect(view.getWidth() - this.edgeWidth, exclusionTop, view.getWidth(), exclusionBottom);
            view.setSystemGestureExclusionRects(CollectionsKt.listOf(rectArr));
        }
    }
}

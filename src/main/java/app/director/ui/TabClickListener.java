/*
 * Handles a tap on a group tab: gives haptic feedback, then selects that group, or passes -1 when
 * the tapped group is the one already open.
 */
package app.director.ui;

import android.view.View;

public final class TabClickListener implements View.OnClickListener {
    public final LiveControlPanel selector;
    public final int index;

    public TabClickListener(LiveControlPanel selector, int index) {
        this.selector = selector;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        if (view != null) {
            view.performHapticFeedback(1);
        }
        // Tapping the open group closes it
        this.selector.selectGroup(this.selector.openGroup == this.index ? -1 : this.index, true);
    }
}

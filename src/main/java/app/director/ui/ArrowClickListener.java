package app.director.ui;

import android.view.View;

/**
 * The tabs on the full-screen panel's edges: side 0 (the left "›") opens the left panel, side 1
 * (the right "‹") the right one; a tap on the tab of the panel already open closes it.
 */
public final class ArrowClickListener implements View.OnClickListener {
    public final LiveControlPanel panel;
    public final int side;

    public ArrowClickListener(LiveControlPanel panel, int side) {
        this.panel = panel;
        this.side = side;
    }

    @Override
    public final void onClick(View view) {
        LiveControlPanel panel = this.panel;
        if (this.side == 0) {
            if (panel.leftOpen) {
                panel.closeSides();
            } else {
                panel.openLeft();
            }
        } else if (panel.rightOpen) {
            panel.closeSides();
        } else {
            panel.openRight();
        }
    }
}

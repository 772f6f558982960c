/*
 * Long-click listener that opens one of six menus or dialogs for the panel's activity, chosen by
 * the code fixed at construction. Codes 0 to 4 pick specific ones, and any other code opens the
 * logo menu. Every case returns true, which consumes the long press.
 */
package app.director.ui;

import android.view.View;

public final class LongPressAction implements View.OnLongClickListener {
    public final int action;
    public final LiveControlPanel owner;

    public LongPressAction(LiveControlPanel liveControlPanel, int i) {
        this.action = i;
        this.owner = liveControlPanel;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.action) {
            case 0:
                // Code 0 opens the verse store's dialog rather than a menu on the activity itself.
                this.owner.activity.getVerseStore().showDialog();
                return true;
            case 1:
                this.owner.activity.showMoreMenu();
                return true;
            case 2:
                this.owner.activity.showSourceMenu();
                return true;
            case 3:
                this.owner.activity.showLowerThirdMenu();
                return true;
            case 4:
                this.owner.activity.showQuickSettings();
                return true;
            default:
                this.owner.activity.showLogoMenu();
                return true;
        }
    }
}

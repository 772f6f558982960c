/*
 * Function0 that runs one action of a LiveControlPanel, picked by the integer code fixed at
 * construction. Codes 0 through 8 each have a case, and any other code opens the settings dialog.
 * Cases that open a dialog or report call closeSides first, so the side panels close before the
 * activity shows its screen.
 */
package app.director.ui;

import com.fenviria.switcher.director.DirectorActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ButtonAction implements Function0 {
    public final int action;
    public final LiveControlPanel owner;

    public ButtonAction(LiveControlPanel liveControlPanel, int i) {
        this.action = i;
        this.owner = liveControlPanel;
    }

    @Override
    public final Object invoke() {
        switch (this.action) {
            // Codes 0 and 1 both just refresh the panel.
            case 0:
                this.owner.refresh();
                return Unit.INSTANCE;
            case 1:
                this.owner.refresh();
                return Unit.INSTANCE;
            case 2:
                this.owner.activity.startLowerThird();
                return Unit.INSTANCE;
            case 3:
                DirectorActivity directorActivity = this.owner.activity;
                // Code 3 toggles the ticker. When auto cue is on, it clears the flag, removes the
                // mixer's ticker by passing nulls and refreshes the item views; otherwise it
                // starts the ticker.
                if (directorActivity.autoCueEnabled) {
                    directorActivity.autoCueEnabled = false;
                    directorActivity.getMixer().setTicker(null, null, null);
                    directorActivity.refreshItemViews();
                } else {
                    directorActivity.startTicker();
                }
                return Unit.INSTANCE;
            case 4:
                this.owner.activity.toggleLogo();
                return Unit.INSTANCE;
            case 5:
                this.owner.closeSides();
                this.owner.activity.showLowerThirdDesigns(null);
                return Unit.INSTANCE;
            case 6:
                this.owner.hide();
                return Unit.INSTANCE;
            case 7:
                this.owner.activity.showQuickMenu();
                return Unit.INSTANCE;
            case 8:
                this.owner.closeSides();
                this.owner.activity.showReports();
                return Unit.INSTANCE;
            // Any code above 8 or below 0 lands here.
            default:
                this.owner.closeSides();
                this.owner.activity.showSettingsDialog();
                return Unit.INSTANCE;
        }
    }
}

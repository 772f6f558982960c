/*
 * A Function0 that performs one home-screen action chosen by mode and always returns Unit. Modes 0
 * and 1 open the director and camera screens through launchWithPermissions. Mode 2 opens the
 * monitor with a plain intent, without that step. Any other mode rebuilds the layout.
 */
package app.account;

import android.content.Intent;

import com.fenviria.switcher.HomeActivity;
import com.fenviria.switcher.camera.CameraActivity;
import com.fenviria.switcher.director.DirectorActivity;
import com.fenviria.switcher.monitor.MonitorActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class HomeAction implements Function0 {
    public final HomeActivity activity;
    public final int mode;

    public HomeAction(HomeActivity homeActivity, int i) {
        this.mode = i;
        this.activity = homeActivity;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        HomeActivity homeActivity = this.activity;
        switch (this.mode) {
            case 0:
                homeActivity.launchWithPermissions(DirectorActivity.class);
                return unit;
            case 1:
                homeActivity.launchWithPermissions(CameraActivity.class);
                return unit;
            case 2:
                homeActivity.startActivity(new Intent(homeActivity, MonitorActivity.class));
                return unit;
            default:
                // The rebuild is skipped once the activity is finishing, so a delayed call after
                // close does nothing.
                if (!homeActivity.isFinishing()) {
                    homeActivity.buildLayout();
                }
                return unit;
        }
    }
}

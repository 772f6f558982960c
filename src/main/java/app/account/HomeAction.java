package app.account;

import android.content.Intent;

import com.fenviria.switcher.HomeActivity;
import com.fenviria.switcher.camera.CameraActivity;
import com.fenviria.switcher.director.DirectorActivity;
import com.fenviria.switcher.monitor.MonitorActivity;

import g.Unit;
import o.Action;

/**
 * Home-screen action chosen by mode. Mode 0 opens the director screen and mode 1 opens the camera
 * screen, both through the permission check. Mode 2 opens the monitor directly. Any other mode
 * rebuilds the layout.
 */
public final class HomeAction implements Action {
    public final HomeActivity activity;
    public final int mode;

    public HomeAction(HomeActivity homeActivity, int i) {
        this.mode = i;
        this.activity = homeActivity;
    }

    @Override
    public final Object run() {
        Unit unit = Unit.INSTANCE;
        HomeActivity homeActivity = this.activity;
        switch (this.mode) {
            case 0:
                int i = HomeActivity.NONE;
                homeActivity.launchWithPermissions(DirectorActivity.class);
                return unit;
            case 1:
                int i2 = HomeActivity.NONE;
                homeActivity.launchWithPermissions(CameraActivity.class);
                return unit;
            case 2:
                int i3 = HomeActivity.NONE;
                homeActivity.startActivity(new Intent(homeActivity, MonitorActivity.class));
                return unit;
            default:
                int i4 = HomeActivity.NONE;
                // Skip the rebuild once the activity is finishing.
                if (!homeActivity.isFinishing()) {
                    homeActivity.buildLayout();
                }
                return unit;
        }
    }
}

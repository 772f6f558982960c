/*
 * Handles the two buttons of an update prompt. Mode 0 opens the update's download address, passed
 * through SessionManager.localUrl, in a viewing app. Any other mode records the offered version
 * code under "updSkip" in the private "app" preferences.
 */
package app.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fenviria.switcher.HomeActivity;

public final class UpdateDialogListener implements DialogInterface.OnClickListener {
    public final HomeActivity activity;
    public final UpdateInfo info;
    public final int mode;

    public UpdateDialogListener(HomeActivity homeActivity, UpdateInfo updateInfo, int i) {
        this.mode = i;
        this.activity = homeActivity;
        this.info = updateInfo;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                Activity activity2 = this.activity;
                UpdateInfo updateInfo = this.info;
                try {
                    // Any failure, such as no app able to view the URI, is swallowed and the click
                    // does nothing.
                    activity2.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(app.api.SessionManager.localUrl(updateInfo.url))));
                    return;
                } catch (Exception e) {
                    return;
                }
            default:
                // Only the last skipped code is kept, and each skip overwrites the previous one.
                this.activity.getSharedPreferences("app", 0).edit().putInt("updSkip", this.info.code).apply();
                return;
        }
    }
}

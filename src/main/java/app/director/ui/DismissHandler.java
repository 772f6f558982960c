/*
 * Clears the owning activity's dialog state when a dialog closes, with kind choosing which
 * activity and field, and kind 0 additionally starts deferred file work.
 */
package app.director.ui;

import android.app.Activity;
import android.content.DialogInterface;

import app.account.DispatchTask;
import com.fenviria.switcher.camera.CameraActivity;
import com.fenviria.switcher.director.DirectorActivity;

import java.io.File;

// Dismiss hooks keyed on kind:
//   0 — DirectorActivity: clears the dialog flag and runs the pending file action
//   1 — DirectorActivity: clears the dialog reference
//   other — CameraActivity: clears the dialog flag
public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Activity owner;

    public DismissHandler(Activity owner, int kind) {
        this.kind  = kind;
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch (this.kind) {
            // owner must be a DirectorActivity for kinds 0 and 1 and a CameraActivity otherwise,
            // or the cast throws.
            case 0:
                DirectorActivity act0 = (DirectorActivity) this.owner;
                act0.dialogShowing = false;
                File pendingFile = act0.pendingFile;
                if (pendingFile != null) {
                    // pendingFile is cleared before posting so a later dismiss cannot run the same
                    // work twice. The task gets the file and pendingFileExtra and runs 300 ms
                    // after the dismiss.
                    act0.pendingFile = null;
                    act0.handler.postDelayed(
                        new DispatchTask(act0, pendingFile, act0.pendingFileExtra, 11), 300);
                }
                break;
            case 1:
                ((DirectorActivity) this.owner).openDialog = null;
                break;
            default:
                ((CameraActivity) this.owner).pinDialogShowing = false;
                break;
        }
    }
}

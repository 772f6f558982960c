package app.director.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import app.account.ActionHandler2;

import com.fenviria.switcher.director.DirectorActivity;

import kotlin.collections.SetsKt;

/**
 * Sends key presses from a dialog to the activity's cameraState handler.
 */
public final class DirectorKeyListener implements DialogInterface.OnKeyListener {

    public final DirectorActivity activity;

    public DirectorKeyListener(DirectorActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only key-down events (action 0) are forwarded, so each press reaches the handler once.
        // Returning true consumes the key. Excluded keys return false and keep the dialog's
        // default handling.
        ActionHandler2 actionHandler = this.activity.cameraState;
        boolean handled;
        // Forward key presses except back, shift and ctrl keys
        if (actionHandler != null && event.getAction() == 0 && keyCode != 4 && !SetsKt.setOf(new Integer[]{59, 60, 113, 114}).contains(keyCode)) {
            actionHandler.invoke(keyCode, event.getMetaState());
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }
}

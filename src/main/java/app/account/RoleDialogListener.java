/*
 * Turns a dialog button into a role string for ActionDispatcher: kind 0 sends "operator" and any
 * other kind sends "admin".
 */
package app.account;

import android.content.DialogInterface;

import com.fenviria.switcher.AccountActivity;

public final class RoleDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ActionDispatcher listener;

    public RoleDialogListener(ActionDispatcher actionDispatcher, int i) {
        this.kind = i;
        this.listener = actionDispatcher;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ActionDispatcher listener = this.listener;
        // The which argument is ignored; the role depends only on the kind fixed at construction.
        switch (this.kind) {
            case 0: {
                int zero = AccountActivity.ZERO_VALUE;
                listener.invoke("operator");
                return;
            }
            default: {
                int zero = AccountActivity.ZERO_VALUE;
                listener.invoke("admin");
                return;
            }
        }
    }
}

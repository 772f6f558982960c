/*
 * A checkbox listener whose kind picks what a checked change does: it shows or hides an EditText,
 * saves the hkOn preference of DirectorActivity, or sets animate on a TitleStyle. target is cast
 * in each branch, so it must match the kind given to the constructor.
 */
package app.account;

import android.widget.CompoundButton;
import android.widget.EditText;

import com.fenviria.switcher.AccountActivity;
import com.fenviria.switcher.director.DirectorActivity;

import app.director.ui.TitleStyle;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckChangeListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (this.kind) {
            case 0: {
                int zero = AccountActivity.ZERO_VALUE;
                // hide the field while the box is checked
                int visibility = checked ? 8 : 0;
                ((EditText) this.target).setVisibility(visibility);
                return;
            }
            case 1: {
                ((DirectorActivity) this.target).prefs().edit().putBoolean("hkOn", checked).apply();
                return;
            }
            // Any kind other than 0 or 1 treats target as a TitleStyle.
            default: {
                ((TitleStyle) this.target).animate = checked;
                return;
            }
        }
    }
}

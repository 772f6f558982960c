/*
 * Keeps a phone field's visibility and the activity's resumeEnabled flag in step with a checkbox.
 */
package app.account;

import android.widget.CompoundButton;
import android.widget.EditText;

import com.fenviria.switcher.AccountActivity;

// Hides the phone field while the checkbox says the own number is used.
public final class WhatsAppToggle implements android.widget.CompoundButton.OnCheckedChangeListener {
    public final AccountActivity activity;
    public final EditText phoneField;

    public WhatsAppToggle(AccountActivity activity, EditText phoneField) {
        this.activity = activity;
        this.phoneField = phoneField;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Stores the new checked state on the activity before changing the field, so the flag
        // follows every toggle.
        activity.resumeEnabled = z;
        phoneField.setVisibility(z ? 8 : 0);
    }
}

/*
 * Recomputes a part count whenever the watched text changes. It does this by passing its two edit
 * fields, the target list, the radio group and the label to DirectorActivity.updatePartCount, so
 * the fields it passes are those given at construction, whichever field it watches.
 */
package app.director.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.ArrayList;

public final class SettingsTextWatcher implements TextWatcher {
   public final TextView label;
   public final EditText first;
   public final ArrayList targets;
   public final EditText second;
   public final RadioGroup radioGroup;

   public SettingsTextWatcher(EditText first, EditText second, ArrayList targets, RadioGroup radioGroup, TextView label) {
      this.first = first;
      this.second = second;
      this.targets = targets;
      this.radioGroup = radioGroup;
      this.label = label;
   }

   @Override
   public final void afterTextChanged(Editable editable) {
      // Runs once each edit has been applied, including setText calls made by code, so the count
      // always reflects the settled text.
      DirectorActivity.updatePartCount(this.first, this.second, this.targets, this.radioGroup, this.label);
   }

   /**
    * Both before and during hooks are left empty because only the finished text is needed.
    */
   @Override
   public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   @Override
   public final void onTextChanged(CharSequence text, int start, int before, int count) {
   }
}

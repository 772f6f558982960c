/*
 * Recomputes the part count whenever the radio selection changes, by passing the stored two text
 * fields, option ids, group and label to DirectorActivity.updatePartCount. The group and checked
 * id passed to onCheckedChanged are ignored; the stored group is read instead.
 */
package app.director.ui;

import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.ArrayList;

public final class RadioRefreshListener implements RadioGroup.OnCheckedChangeListener {
	public final EditText titleInput;
	public final EditText subtitleInput;
	public final ArrayList<Integer> options;
	public final RadioGroup group;
	public final TextView label;

	public RadioRefreshListener(EditText titleEdit, EditText subtitleEdit, ArrayList<Integer> options, RadioGroup group, TextView label) {
		this.titleInput = titleEdit;
		this.subtitleInput = subtitleEdit;
		this.options = options;
		this.group = group;
		this.label = label;
	}

	@Override
	public final void onCheckedChanged(RadioGroup radioGroup, int checkId) {
		DirectorActivity.updatePartCount(this.titleInput, this.subtitleInput, this.options, this.group, this.label);
	}
}

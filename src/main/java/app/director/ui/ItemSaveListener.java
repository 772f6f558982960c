/*
 * Saves the add/edit dialog for a web scene. It reads the checked radio buttons and text fields,
 * builds the scene's JSON with SlideRenderer.buildServiceJson, then either creates a new SlideView
 * tile or updates the one being edited. Each radio group is turned into a value by finding the
 * checked button's id in a parallel id list and reading the same position in a value list, so
 * valueIds/values and keyIds/keys must line up. After either path, the scenes are saved, item
 * views are refreshed and the dialog closes.
 */
package app.director.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.account.LicenseKt;
import app.account.TextHelpers;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class ItemSaveListener implements View.OnClickListener {
	public final DirectorActivity activity;
	public final List<String> keys;
	public final ArrayList<Integer> keyIds;
	public final List<String> labels;
	public final RadioGroup typeGroup;
	public final List<String> values;
	public final ArrayList<Integer> valueIds;
	public final EditText nameInput;
	public final EditText artistInput;
	public final EditText albumInput;
	public final EditText durationInput;
	public final CheckBox autoSwitchBox;
	public final RadioGroup slotGroup;
	public final SlideView existingSession;
	public final AlertDialog dialog;

	public ItemSaveListener(List<String> values, ArrayList<Integer> cameraIds, RadioGroup checkGroup, EditText nameEdit, EditText titleEdit, EditText subtitleEdit, DirectorActivity activity, EditText textEdit, List<String> keys, ArrayList<Integer> keyIds, RadioGroup radioGroup, CheckBox autoSwitch, SlideView session, AlertDialog dialog, List<String> labels) {
		this.values = values;
		this.valueIds = cameraIds;
		this.typeGroup = checkGroup;
		this.nameInput = nameEdit;
		this.artistInput = titleEdit;
		this.albumInput = subtitleEdit;
		this.activity = activity;
		this.durationInput = textEdit;
		this.keys = keys;
		this.keyIds = keyIds;
		this.slotGroup = radioGroup;
		this.autoSwitchBox = autoSwitch;
		this.existingSession = session;
		this.dialog = dialog;
		this.labels = labels;
	}

	@Override
	public final void onClick(View view) {
		try {
			DirectorActivity activity = this.activity;
			Integer checkedId = this.typeGroup.getCheckedRadioButtonId();
			// When no button is checked, getCheckedRadioButtonId returns -1, indexOf gives -1, and
			// the first value is used.
			int index = this.valueIds.indexOf(checkedId);
			if (index < 0) {
				index = 0;
			}
			String cameraId = this.values.get(index);
			String nameText = TextHelpers.readText(this.nameInput);
			if (nameText.length() == 0) {
				// A blank name uses the label at the chosen value's position. indexOf finds the
				// first match, so if values has duplicates, the first one's label is used.
				int titleIndex = this.values.indexOf(cameraId);
				nameText = this.labels.get(titleIndex);
			}
			String artistText = TextHelpers.readText(this.artistInput);
			String albumText = TextHelpers.readText(this.albumInput);
			String sessionId = activity.currentServiceId();
			// toIntOrNull gives null for empty or non-numeric text, which defaults to 5. Numbers
			// are clamped to 0..600, for example 900 becomes 600 and -3 becomes 0.
			Integer durationInt = StringsKt.toIntOrNull(this.durationInput.getText().toString());
			int duration = durationInt != null ? RangesKt.coerceIn(durationInt.intValue(), 0, 600) : 5;
			Integer slotId = this.slotGroup.getCheckedRadioButtonId();
			int slotIndex = this.keyIds.indexOf(slotId);
			if (slotIndex < 0) {
				slotIndex = 0;
			}
			JSONObject meta = SlideRenderer.buildServiceJson(cameraId, nameText, artistText, albumText, sessionId, duration, this.keys.get(slotIndex));
			// autoSwitch is added to the same meta object, so both branches below store it.
			meta.put("autoSwitch", this.autoSwitchBox.isChecked());
			SlideView session = this.existingSession;
			// A null existingSession means the dialog is adding a new scene rather than editing
			// one.
			if (session == null) {
				// Post-increment: the new tile takes the current selectedIndex, and the next tile
				// gets the following number.
				int id = activity.selectedIndex++;
				String title = meta.optString("name");
				FrameLayout webHost = activity.previewContainer;
				// If previewContainer was never set, this throws before any tile is built.
				if (webHost == null) {
					Intrinsics.throwUninitializedPropertyAccessException("webHost");
					throw null;
				}
				SlideView newSession = new SlideView(id, title, "", false, activity, webHost, meta);
				activity.addWebTile(newSession);
			}
			else {
				String title = meta.optString("name");
				Intrinsics.checkNotNullParameter(title, "<set-?>");
				// Editing keeps the same view object: its title and meta are replaced, and
				// reload() renders it again.
				session.title = title;
				session.meta = meta;
				session.reload();
			}
			// Runs after both branches, so an added tile and an edited tile go through the same
			// save and refresh.
			activity.saveWebScenes();
			activity.refreshItemViews();
			this.dialog.dismiss();
		}
		catch (Throwable thrown) {
			// Every throwable, checked or not, leaves onClick unchanged and unwrapped.
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows checked exceptions such as JSONException unchanged
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable is thrown as is. The
		// return type only lets callers write "throw".
		throw (T) thrown;
	}
}

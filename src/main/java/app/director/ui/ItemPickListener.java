/*
 * Handles a tap in a list dialog. It passes the tapped string to activity.setCountry with false,
 * then closes the dialog. The list is read from the shared Ref when the tap happens, so it uses
 * whatever list the Ref holds at that moment.
 */
package app.director.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;

public final class ItemPickListener implements AdapterView.OnItemClickListener {
	public final Ref.ObjectRef items;
	public final AlertDialog dialog;
	public final DirectorActivity activity;

	public ItemPickListener(Ref.ObjectRef items, AlertDialog dialog, DirectorActivity activity) {
		this.items = items;
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
		List items = (List) this.items.element;
		DirectorActivity activity = this.activity;
		// getOrNull gives null for an index outside the list, and a null entry is skipped the same
		// way.
		String selected = (String) CollectionsKt.getOrNull(items, index);
		if (selected != null) {
			activity.setCountry(selected, false);
		}
		// The dialog closes whether or not a country was set.
		this.dialog.dismiss();
	}
}

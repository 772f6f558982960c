/*
 * Groups one row's root layout with its title and subtitle text views. It only stores them and
 * adds no behaviour.
 */
package app.director.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

// ---- row views ----
public final class RowViews {
	public final LinearLayout root;
	public final TextView titleView;
	public final TextView subtitleView;

	public RowViews(LinearLayout root, TextView titleView, TextView subtitleView) {
		this.root = root;
		this.titleView = titleView;
		this.subtitleView = subtitleView;
	}
}

/*
 * Holds the title and subtitle text views and their container; the layout argument is not stored.
 */
package app.director.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class TitleViewHolder {
    public final LinearLayout container;
    public final TextView subtitleView;
    public final TextView titleView;

    public TitleViewHolder(LinearLayout layout, TextView textView, TextView textView2, LinearLayout container) {
        this.titleView = textView;
        this.subtitleView = textView2;
        this.container = container;
    }
}

/*
 * Builds one list row per FontEntry, each a TextView showing the entry's name above a sample line
 * drawn in that entry's typeface. Rows are created fresh on every getView call rather than reusing
 * convertView.
 */
package app.director.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.account.UiKit;
import com.fenviria.switcher.director.DirectorActivity;

import java.util.List;

public final class CameraListAdapter extends BaseAdapter {
    public final List items;
    public final DirectorActivity activity;

    public CameraListAdapter(List items, DirectorActivity activity) {
        this.items    = items;
        this.activity = activity;
    }

    @Override public int getCount() { return this.items.size(); }
    @Override public Object getItem(int position) { return (FontEntry) this.items.get(position); }
    @Override public long getItemId(int position) { return (long) position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every element of items must be a FontEntry, or this cast throws.
        FontEntry entry = (FontEntry) this.items.get(position);
        DirectorActivity ctx = this.activity;
        TextView row = new TextView(ctx);
        // Entries flagged telugu get a Telugu-script sample in front of the English one, so the
        // row shows both scripts in that font.
        String prefix = entry.telugu ? "యేసు ప్రభువు నా కాపరి · " : "";
        row.setText(entry.name + "\n" + prefix + "Jesus is Lord");
        // The typeface comes from the shared FontCatalog instance, looked up by the entry's path.
        row.setTypeface(FontCatalog.instance.loadTypeface(ctx, entry.path));
        row.setTextSize(18.0f);
        int bg = UiKit.bgDeep;
        int h = UiKit.dpToPx(ctx, 18);
        int v = UiKit.dpToPx(ctx, 10);
        int h2 = UiKit.dpToPx(ctx, 18);
        int v2 = UiKit.dpToPx(ctx, 10);
        // The padding is 18 dp horizontally and 10 dp vertically, converted to pixels for this
        // display.
        row.setPadding(h, v, h2, v2);
        return row;
    }
}

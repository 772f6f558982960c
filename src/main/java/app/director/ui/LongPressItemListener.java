/*
 * Long-click listener that toasts the layout description at its fixed index from
 * DirectorActivity's description list and returns true to consume the press; the index must lie
 * within that list.
 */
package app.director.ui;

import android.view.View;

import com.fenviria.switcher.director.DirectorActivity;

public final class LongPressItemListener implements View.OnLongClickListener {
    public final StudioOverlay host;
    public final int index;

    public LongPressItemListener(StudioOverlay studioOverlay, int i) {
        this.host = studioOverlay;
        this.index = i;
    }

    @Override
    public final boolean onLongClick(View view) {
        DirectorActivity directorActivity = this.host.activity;

        int i = this.index;
        directorActivity.toast((String) DirectorActivity.getLayoutDescriptions().get(i));
        return true;
    }
}

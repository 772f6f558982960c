/*
 * Starts an asynchronous PTZ camera connection when a preview is long-pressed, passing handlers
 * built from the tile's position, label and activity.
 */
package app.director.ui;

import android.view.View;
import android.widget.TextView;

import com.fenviria.switcher.director.DirectorActivity;

public final class PreviewLongClickListener implements View.OnLongClickListener {
    public final DirectorActivity activity;
    public final TextView label;
    public final PtzCamera host;
    public final int position;

    public PreviewLongClickListener(int i, TextView textView, DirectorActivity directorActivity, PtzCamera ptzCamera) {
        this.host = ptzCamera;
        this.position = i;
        this.activity = directorActivity;
        this.label = textView;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        this.host.connectAsync(new DirectorActionHandler3(this.position, this.label, this.activity), new IntCallbackAction(this.position, 0));
        // Returning true consumes the long press, so no regular click is delivered after it.
        return true;
    }
}

package app.director.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.account.ValueFormatter;

import com.fenviria.switcher.director.DirectorActivity;

import kotlin.jvm.internal.Ref;

/** Touch handler: sends one command on press and another on release or cancel. */
public final class PressTouchListener implements View.OnTouchListener {
    public final PtzCamera commands;
    public final DirectorActivity activity;
    public final TextView label;
    public final float startX;
    public final Ref.FloatRef viewport;
    public final float offsetX;
    public final float offsetY;

    public PressTouchListener(PtzCamera commands, DirectorActivity activity, TextView label, float startX, Ref.FloatRef viewport, float offsetX, float offsetY) {
        this.commands = commands;
        this.activity = activity;
        this.label = label;
        this.startX = startX;
        this.viewport = viewport;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean z = DirectorActivity.isForeground;
        int msg = event.getActionMasked();
        // Masked actions 0, 1 and 3 are Android's DOWN, UP and CANCEL. A cancel sends the same
        // release command as a lift, so the camera never keeps moving after the gesture ends.
        if (msg == 0) {    // press
            this.commands.connectAsync(new PtzReportFunction(2, this.label, this.activity), new ScaledUpdate(this.startX, this.viewport, this.offsetX, this.offsetY));
        } else if (msg == 1 || msg == 3) {    // release or cancel
            this.commands.connectAsync(new PtzReportFunction(3, this.label, this.activity), new ValueFormatter(26));
            // This also runs on cancel, so click listeners fire even when the touch was taken
            // away.
            view.performClick();
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}

/*
 * Touch listener for a PTZ control: on press it sends a ScaledUpdate built from x, y, z and the
 * shared speed, and on release or cancel it sends the ValueFormatter(26) command, each through
 * camera.connectAsync with a PtzReportFunction tied to the label.
 */
package app.director.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.account.ValueFormatter;

import com.fenviria.switcher.director.DirectorActivity;

import kotlin.jvm.internal.Ref;

/** Touch handler: sends one command on press and another on release or cancel. */
public final class PressTouchListener implements View.OnTouchListener {
    public final PtzCamera camera;
    public final DirectorActivity activity;
    public final TextView label;
    public final float x;
    /**
     * A Ref holder, so a speed changed elsewhere reaches this listener without rebuilding it.
     */
    public final Ref.FloatRef speed;
    public final float y;
    public final float z;

    public PressTouchListener(PtzCamera camera, DirectorActivity activity, TextView label, float x, Ref.FloatRef speed, float y, float z) {
        this.camera = camera;
        this.activity = activity;
        this.label = label;
        this.x = x;
        this.speed = speed;
        this.y = y;
        this.z = z;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // 0 is ACTION_DOWN, 1 ACTION_UP and 3 ACTION_CANCEL; moves and other actions send nothing.
        int msg = event.getActionMasked();
        if (msg == 0) {    // press
            this.camera.connectAsync(new PtzReportFunction(2, this.label, this.activity), new ScaledUpdate(this.x, this.speed, this.y, this.z));
        } else if (msg == 1 || msg == 3) {    // release or cancel
            this.camera.connectAsync(new PtzReportFunction(3, this.label, this.activity), new ValueFormatter(26));
            view.performClick();
        }
        // Returning false leaves the event unconsumed, so the view's own handling still runs.
        return false;
    }
}

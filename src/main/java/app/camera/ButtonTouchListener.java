/*
 * Hold-to-talk touch handling: the listener starts or stops activity.talkMic from the gesture's
 * masked action and repaints the button to match.
 */
package app.camera;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import app.account.UiKit;
import com.fenviria.switcher.camera.CameraActivity;

/**
 * Press-and-hold button. Pressing starts activity.talkMic and switches to the danger background, and
 * releasing ends it and restores the normal background.
 */
public final class ButtonTouchListener implements android.view.View.OnTouchListener {
    public final CameraActivity activity;
    public final Button button;
    public final CameraActivity host;

    public ButtonTouchListener(CameraActivity activity, Button button, CameraActivity host) {
        this.activity = activity;
        this.button = button;
        this.host = host;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        CameraActivity activity = this.activity;
        Button button = this.button;
        CameraActivity host = this.host;
        // Masked actions: 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL; moves and any
        // other action fall through and change nothing.
        int action = event.getActionMasked();
        if (action != 0) {
            // Cancel is handled like a lift, so the mic is not left on when the gesture is taken
            // away from the view.
            if (action == 1 || action == 3) {
                activity.talkMic.started = false;
                int accent = UiKit.bgDeep;
                button.setBackground(
                        UiKit.roundedBackground(
                                android.graphics.Color.argb(190, 28, 45, 78),
                                40.0F, host, UiKit.accent, 1.5F));
                // The click is reported after the gesture ends, on lift and on cancel alike.
                v.performClick();
            }
        } else {
            activity.talkMic.start();
            int accent2 = UiKit.bgDeep;
            button.setBackground(
                    UiKit.roundedBackground(
                            UiKit.danger, 40.0F, host,
                            UiKit.accent, 1.5F));
        }
        // Consuming every event, the down included, keeps the rest of the gesture coming to this
        // listener.
        return true;
    }
}

/*
 * One touch listener serves three screens, chosen by mode, and casts target to the matching type.
 * In mode 0, on the camera preview, a finger lift becomes a tap-to-focus. The tap is normalised to
 * 0..1 of the view and flipped when the stream is turned 180 degrees. It is then posted as a
 * metering task to the camera handler, and a toast is shown. Mode 1, on the director screen, and
 * any other mode, on the live control panel, are push-to-talk: press starts talking and lift or
 * cancel stops it. Every branch returns true, so the view consumes the whole gesture.
 */
package app.camera;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import app.account.LicenseKt;
import app.director.ui.LiveControlPanel;
import com.fenviria.switcher.camera.CameraActivity;
import com.fenviria.switcher.director.DirectorActivity;

/**
 * Touch handling for tap-to-focus and hold-to-talk controls.
 */
public final class CameraTouchListener implements View.OnTouchListener {
    /**
     * The mode must match the type of target: 0 needs a CameraActivity, 1 a DirectorActivity,
     * anything else a LiveControlPanel, or the cast throws.
     */
    public final int mode;
    public final Object target;

    public CameraTouchListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (mode) {
            case 0:
                CameraActivity cameraActivity = (CameraActivity) this.target;
                boolean z = CameraActivity.running;
                // Only ACTION_UP (1) acts, so focus is requested once per tap rather than on every
                // move event.
                if (motionEvent.getActionMasked() == 1) {
                    // Math.max(1, ...) avoids dividing by zero before layout; a tap at x=270 on a
                    // 1080-pixel-wide view gives 0.25.
                    float x = motionEvent.getX() / Math.max(1, view.getWidth());
                    float y = motionEvent.getY() / Math.max(1, view.getHeight());
                    // With the stream turned 180 degrees both axes are mirrored, so 0.25 becomes
                    // 0.75 in sensor orientation.
                    if (cameraActivity.streamTurn() == 180) {
                        x = 1.0f - x;
                        y = 1.0f - y;
                    }
                    CameraController cameraController = cameraActivity.engine;
                    // The constructor taking the controller first selects MeteringTask mode 2, the
                    // tap-to-focus region.
                    cameraController.cameraHandler.post(new MeteringTask(cameraController, x, y));
                    Toast.makeText(cameraActivity, LicenseKt.localized("\ud83c\udfaf Focus", "\ud83c\udfaf \u0c2b\u0c4b\u0c15\u0c38\u0c4d"), 0).show();
                    view.performClick();
                }
                return true;
            case 1:
                int actionMasked = motionEvent.getActionMasked();
                DirectorActivity directorActivity = (DirectorActivity) this.target;
                // ACTION_DOWN (0) starts talking; ACTION_UP (1) and ACTION_CANCEL (3) both
                // release, so a cancelled gesture does not leave talk stuck on.
                if (actionMasked == 0) {
                    directorActivity.startTalking();
                } else if (actionMasked == 1 || actionMasked == 3) {
                    directorActivity.onTalkReleased();
                    view.performClick();
                }
                return true;
            default:
                int action = motionEvent.getActionMasked();
                LiveControlPanel panel = (LiveControlPanel) this.target;
                if (action == 0) {
                    if (view != null) {
                        // HapticFeedbackConstants value 1 (VIRTUAL_KEY) gives a short key-press
                        // buzz when talk starts.
                        view.performHapticFeedback(1);
                    }
                    panel.activity.startTalking();
                } else if (action == 1 || action == 3) {
                    panel.activity.onTalkReleased();
                    view.performClick();
                }
                return true;
        }
    }
}

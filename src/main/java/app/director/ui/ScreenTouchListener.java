/*
 * Handles touches in one of three ways, chosen by mode. Modes 0 and 1 record the finger's screen Y
 * on ACTION_DOWN in a FloatRef, then close the StudioOverlay host if ACTION_UP lands far enough
 * below it. Any other mode sends the tap position to a CameraStream and shows a toast on the
 * DirectorActivity host. The types of state and host must match the mode; otherwise a cast throws
 * ClassCastException, which the catch rethrows unchanged.
 */
package app.director.ui;

import android.view.MotionEvent;
import android.view.View;

import app.account.LicenseKt;
import app.account.TextHelpers;
import app.account.UiKit;

import com.fenviria.switcher.director.DirectorActivity;

import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

/** Closes a sheet on a downward swipe (modes 0 and 1), or picks the person to follow on the camera preview. */
public final class ScreenTouchListener implements View.OnTouchListener {
    /**
     * A FloatRef for the down position in modes 0 and 1, and a CameraStream in every other mode.
     */
    public final Object state;
    public final Object host;
    public final int mode;

    public ScreenTouchListener(Object state, Object host, int mode) {
        this.mode = mode;
        this.state = state;
        this.host = host;
    }


    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        try {
            switch (this.mode) {
                case 0:
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            ((Ref.FloatRef) this.state).element = event.getRawY();
                            return true;
                        case MotionEvent.ACTION_UP:
                            // Raw Y is in screen coordinates, so the distance is unaffected if the
                            // view moves. Only a downward drag of more than 40 dp closes the
                            // sheet; an upward drag gives a negative difference, which never does.
                            if (event.getRawY() - ((Ref.FloatRef) this.state).element > UiKit.dpToPx(((StudioOverlay) this.host).hostActivity, 40)) {
                                ((StudioOverlay) this.host).close();
                            }
                            return true;
                    }
                    return true;
                case 1:
                    // Only the initial ACTION_DOWN is reported as consumed.
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            Ref.FloatRef startY = (Ref.FloatRef) this.state;

                            startY.element = event.getRawY();
                            return true;
                        case MotionEvent.ACTION_UP:
                            // The same test as mode 0, with a 60 dp threshold.
                            if (event.getRawY() - ((Ref.FloatRef) this.state).element > UiKit.dpToPx(((StudioOverlay) this.host).hostActivity, 60)) {
                                ((StudioOverlay) this.host).close();
                            }
                            return false;
                    }
                    return false;
                default:
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        // x and y are sent as fractions of the view's size. For example, a tap at
                        // 540 px in a view 1080 px wide sends x 0.5.
                        JSONObject pick = TextHelpers.jsonOfPair("t", "aiPick").put("x", event.getX() / view.getWidth()).put("y", event.getY() / view.getHeight());
                        ((CameraStream) this.state).sendJson(pick);
                        ((DirectorActivity) this.host).toast(LicenseKt.localized("🏃 Following this person",
                                "\ud83c\udfc3 \u0c08 \u0c35\u0c4d\u0c2f\u0c15\u0c4d\u0c24\u0c3f\u0c28\u0c3f \u0c2b\u0c3e\u0c32\u0c4b \u0c1a\u0c47\u0c38\u0c4d\u0c24\u0c4b\u0c02\u0c26\u0c3f"));
                        view.performClick();
                    }
                    return true;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows the original exception unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

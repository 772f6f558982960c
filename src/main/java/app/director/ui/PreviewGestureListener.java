/*
 * Handles gestures on the LiveControlPanel preview. A single tap closes any open side panel, or
 * otherwise fades the hints. A long press hides the panel unless a side is open. A double tap
 * turns the tap point into 0..1 coordinates and sends a focus command to the camera stream on air,
 * after checking that such a stream exists and that the plan allows it. Every handler that returns
 * a value returns true and consumes the event.
 */
package app.director.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.LicenseKt;
import app.account.TextHelpers;
import kotlin.jvm.internal.Intrinsics;

public final class PreviewGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final LiveControlPanel owner;

    public PreviewGestureListener(LiveControlPanel liveControlPanel) {
        this.owner = liveControlPanel;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onDown(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onSingleTapUp(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        LiveControlPanel liveControlPanel = this.owner;
        if (liveControlPanel.leftOpen || liveControlPanel.rightOpen) {
            liveControlPanel.closeSides();
        } else {
            liveControlPanel.fadeHints();
        }
        return true;
    }

    /**
     * Ignored while either side panel is open, so a long press there does not hide the whole
     * panel.
     */
    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final void onLongPress(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        LiveControlPanel liveControlPanel = this.owner;
        if (liveControlPanel.leftOpen || liveControlPanel.rightOpen) {
            return;
        }
        liveControlPanel.hide();
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public final boolean onDoubleTap(MotionEvent e) {
        try {
            Intrinsics.checkNotNullParameter(e, "e");
            LiveControlPanel liveControlPanel = this.owner;
            if (liveControlPanel.leftOpen || liveControlPanel.rightOpen) {
                return true;
            }
            float x = e.getX();
            float y = e.getY();
            View view = liveControlPanel.previewFrame;
            if (view == null) {
                return true;
            }
            // Only the mixer's current layer counts, and only if it is a CameraStream that is
            // active and not quiet.
            Object activeSource = liveControlPanel.activity.getMixer().currentLayer;
            CameraStream cameraStream = activeSource instanceof CameraStream ? (CameraStream) activeSource : null;
            if (cameraStream == null || !cameraStream.active || cameraStream.quiet) {
                liveControlPanel.activity.toast(LicenseKt.localized("🎯 Double-tap works when a phone camera is on air", "🎯 ఫోన్ కెమెరా లైవ్\u200cలో ఉన్నప్పుడే డబుల్-టాప్ ఫోకస్"));
                return true;
            }
            // Without cameraPro, the locked dialog is shown and no command is sent.
            if (!LicenseKt.getPlan(liveControlPanel.ctx).cameraPro) {
                LicenseKt.showLockedDialog(liveControlPanel.activity, LicenseKt.localized("🎯 Touch focus", "🎯 టచ్ ఫోకస్"));
                return true;
            }
            // Tap position relative to the preview, in 0..1
            float width = x - view.getLeft();
            // A size below 1, as in a view not yet laid out, is clamped to 1 to avoid dividing by
            // zero. Example: left 100, width 800 and a tap at x 500 give f = 0.5.
            int width2 = view.getWidth();
            if (width2 < 1) {
                width2 = 1;
            }
            float f = width / width2;
            float top = y - view.getTop();
            int height = view.getHeight();
            float f2 = top / (height >= 1 ? height : 1);
            // A tap outside the preview bounds sends nothing and shows no toast.
            if (0.0f <= f && f <= 1.0f && 0.0f <= f2 && f2 <= 1.0f) {
                // At rotation 0 the point is sent as it is. At 180 both axes are mirrored, so f
                // 0.25 becomes 0.75. Any other rotation sends focus with no coordinates.
                int rotation = cameraStream.rotation;
                if (rotation != 0) {
                    if (rotation != 180) {
                        JSONObject put = new JSONObject().put("t", "focus");
                        Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                        cameraStream.sendJson(put);
                    } else {
                        JSONObject put2 = TextHelpers.jsonOfPair("t", "focus").put("x", 1 - f).put("y", 1 - f2);
                        Intrinsics.checkNotNullExpressionValue(put2, "put(...)");
                        cameraStream.sendJson(put2);
                    }
                } else {
                    JSONObject put3 = TextHelpers.jsonOfPair("t", "focus").put("x", f).put("y", f2);
                    Intrinsics.checkNotNullExpressionValue(put3, "put(...)");
                    cameraStream.sendJson(put3);
                }
                liveControlPanel.activity.toast("🎯 " + cameraStream.getName());
            }
            return true;
        } catch (JSONException jsonException) {
            throw sneakyThrow(jsonException);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

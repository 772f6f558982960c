/*
 * Dispatches by kind to one of several UI or camera actions, using a stored target, value and
 * flag. It can open the camera on a SurfaceTexture, pass recognized text with its flag to a lyrics
 * or verse controller, or update the status label of a MonitorActivity. A wrong kind and target
 * pairing fails with ClassCastException when run.
 */
package app.camera;

import android.graphics.SurfaceTexture;

import com.fenviria.switcher.monitor.MonitorActivity;

import app.director.ui.AutoLyricsController;
import app.director.ui.VerseCardController;

public final class ViewUpdateTask implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean flag;
    public final Object value;

    @Override // java.lang.Runnable
    public final void run() {
        Object value = this.value;
        boolean flag = this.flag;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                ((CameraController) target).openCamera((SurfaceTexture) value, flag);
                return;
            case 1:
                ((AutoLyricsController) target).onRecognized((String) value, flag);
                return;
            case 2:
                ((VerseCardController) target).onRecognizedText((String) value, flag);
                return;
            default:
                MonitorActivity monitorActivity = (MonitorActivity) target;
                // When the flag is set, the label is cleared and hidden. Otherwise it shows the
                // value after a fixed prefix and the controls are shown for a while.
                monitorActivity.statusLabel().setText(flag ? "" : "\ud83d\udda5 ".concat((String) value));
                // The values 8 and 0 are View.GONE and View.VISIBLE.
                monitorActivity.statusLabel().setVisibility(flag ? 8 : 0);
                if (!flag) {
                    monitorActivity.showControlsTemporarily();
                    return;
                }
                return;
        }
    }

    /**
     * Fixes kind 3, the monitor status update.
     */
    public ViewUpdateTask(MonitorActivity monitorActivity, boolean z, String str) {
        this.kind = 3;
        this.target = monitorActivity;
        this.flag = z;
        this.value = str;
    }

    /**
     * The arguments come in the order target, value, flag, kind, which is not the order of the
     * fields.
     */
    public ViewUpdateTask(Object obj, Object obj2, boolean z, int i) {
        this.kind = i;
        this.target = obj;
        this.value = obj2;
        this.flag = z;
    }
}

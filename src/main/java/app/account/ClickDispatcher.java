package app.account;

import android.view.View;

import com.fenviria.switcher.monitor.MonitorActivity;

import app.director.ui.StudioOverlay;

import o.Callback;

/**
 * Click listener picked by mode. Mode 0 passes the clicked view to a Callback, 1 hides the
 * StudioOverlay peek, and any other mode briefly shows the MonitorActivity controls. target must
 * be the type its mode casts to.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public ClickDispatcher(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        Object obj = this.target;
        switch (this.mode) {
            case 0:
                ((Callback) obj).accept(view);
                return;
            case 1:
                ((StudioOverlay) obj).hidePeek();
                return;
            default:
                int i = MonitorActivity.slots;
                ((MonitorActivity) obj).showControlsTemporarily();
                return;
        }
    }
}

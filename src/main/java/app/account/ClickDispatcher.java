package app.account;

import android.view.View;

import com.fenviria.switcher.monitor.MonitorActivity;

import app.director.ui.StudioOverlay;

import kotlin.jvm.functions.Function1;

/**
 * Click listener picked by mode. Mode 0 passes the clicked view to a Function1, 1 hides the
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
                ((Function1) obj).invoke(view);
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

/*
 * Runs deferred work on the activity: kind 0 hides the settings button once the link reports it is
 * connected, and any other kind lays the tiles out again, which is what LayoutChangeListener posts
 * with kind 1.
 */
package app.monitor;

import android.widget.Button;

import com.fenviria.switcher.monitor.MonitorActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DeferredAction implements Runnable {
    public final int kind;
    public final MonitorActivity activity;

    public DeferredAction(MonitorActivity monitorActivity, int kind) {
        this.kind = kind;
        this.activity = monitorActivity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MonitorActivity monitorActivity = this.activity;
                WifiLinkClient wifiLinkClient = monitorActivity.link;
                // A null link means it was never set, which throws
                // UninitializedPropertyAccessException instead of returning.
                if (wifiLinkClient != null) {
                    // While the link is unconnected nothing changes; once connected, the button is
                    // set to View.GONE (8).
                    if (!wifiLinkClient.connected) return;
                    ((Button) monitorActivity.buttonHolder.getValue()).setVisibility(8);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("link");
                throw null;
            }
        }
        int slots = MonitorActivity.slots;
        this.activity.layoutTiles();
    }
}

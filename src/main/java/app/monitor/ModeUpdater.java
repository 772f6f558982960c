/*
 * Switches the monitor between the words image and the video area for a mode, then either resizes
 * the video view by an animation fraction or lays the tiles out again.
 */
package app.monitor;

import android.view.View;
import android.widget.ImageView;

import com.fenviria.switcher.monitor.MonitorActivity;

public final class ModeUpdater implements Runnable {
    public final String mode;
    public final MonitorActivity activity;
    public final boolean animated;
    public final int position;
    public final int duration;

    public ModeUpdater(String mode, MonitorActivity activity, boolean animated, int position, int duration) {
        this.mode = mode;
        this.activity = activity;
        this.animated = animated;
        this.position = position;
        this.duration = duration;
    }

    @Override
    public final void run() {
        int slots = MonitorActivity.slots;
        boolean equals = this.mode.equals("words");
        // 0 is View.VISIBLE and 8 is View.GONE, so only one of the image and the video container
        // is shown; a null container is left alone.
        MonitorActivity monitorActivity = this.activity;
        ((ImageView) monitorActivity.logoHolder.getValue()).setVisibility(equals ? 0 : 8);
        View videoContainer = monitorActivity.videoContainer;
        if (videoContainer != null) {
            videoContainer.setVisibility(!equals ? 0 : 8);
        }
        if (!equals && this.animated) {
            // Float division, so position 3 of duration 10 gives 0.3; a duration of 0 yields
            // infinity or NaN instead of an exception.
            float f = (float)this.position / (float)this.duration;
            monitorActivity.rebuildVideoView(f);
        } else {
            monitorActivity.layoutTiles();
        }
        if (equals) {
            ((ImageView) monitorActivity.logoHolder.getValue()).setImageBitmap(null);
        }
    }
}

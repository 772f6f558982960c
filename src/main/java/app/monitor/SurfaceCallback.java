/*
 * Ties the decoder to the life of a surface, holding the activity's lock so that the surface field
 * and the decoder's start and stop change together.
 */
package app.monitor;

import android.view.SurfaceHolder;

import com.fenviria.switcher.monitor.MonitorActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SurfaceCallback implements SurfaceHolder.Callback {
    public final MonitorActivity activity;

    public SurfaceCallback(MonitorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // A size or format change needs no action here; only the null check runs.
        Intrinsics.checkNotNullParameter(surfaceHolder, "h");
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        Intrinsics.checkNotNullParameter(surfaceHolder, "h");
        MonitorActivity monitorActivity = this.activity;
        synchronized (monitorActivity.lock) {
            // The surface is set first so that it is in place when startDecoder runs.
            monitorActivity.surface = surfaceHolder.getSurface();
            monitorActivity.startDecoder();
            return;
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Intrinsics.checkNotNullParameter(surfaceHolder, "h");
        MonitorActivity monitorActivity = this.activity;
        synchronized (monitorActivity.lock) {
            // In the reverse order of surfaceCreated, the surface reference is dropped and the
            // decoder stopped before the lock is released.
            monitorActivity.surface = null;
            monitorActivity.stopDecoder();
            return;
        }
    }
}

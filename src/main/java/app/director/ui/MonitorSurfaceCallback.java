/*
 * Keeps the mixer's output for one stream name in step with a SurfaceHolder's lifecycle, using the
 * width and height fixed at construction rather than the sizes the holder reports.
 */
package app.director.ui;

import android.view.Surface;
import android.view.SurfaceHolder;

import kotlin.jvm.internal.Intrinsics;

/** Attaches a holder's surface to the mixer under one stream name and detaches it again. */
public final class MonitorSurfaceCallback implements SurfaceHolder.Callback {
    public final int height;
    public final PresentationController owner;
    public final String streamName;
    public final int width;

    public MonitorSurfaceCallback(PresentationController presentationController,
            String string, int i, int i2) {
        super();
        this.owner = presentationController;
        this.streamName = string;
        this.width = i;
        this.height = i2;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
        Intrinsics.checkNotNullParameter(surfaceHolder, "holder");
        PresentationController owner = this.owner;
        ControlPanel2 mixer = owner.switcher;
        String stream = this.streamName;
        int w = this.width;
        int h = this.height;
        mixer.addSurface(stream, null, w, h);
        owner.switcher.bindSurface(stream, surfaceHolder.getSurface(), w, h);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Intrinsics.checkNotNullParameter(surfaceHolder, "holder");
        PresentationController owner = this.owner;
        ControlPanel2 mixer = owner.switcher;
        Surface surface = surfaceHolder.getSurface();
        int w = this.width;
        int h = this.height;
        mixer.addSurface(this.streamName, surface, w, h);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Intrinsics.checkNotNullParameter(surfaceHolder, "holder");
        PresentationController owner = this.owner;
        owner.switcher.addSurface(streamName, null, width, height);
    }
}

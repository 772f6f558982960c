/*
 * Replaces one output surface on a WideRenderer. Mode 0 replaces secondSurface and any other mode
 * replaces outputSurface, each through recreateSurface given the old and the new surface.
 */
package app.camera;

import android.view.Surface;

public final class SurfaceTask implements Runnable {
    public final int mode;
    public final WideRenderer target;
    public final Surface surface;

    public SurfaceTask(WideRenderer renderer, Surface surface, int i) {
        this.mode = i;
        this.target = renderer;
        this.surface = surface;
    }

    @Override // java.lang.Runnable
    public final void run() {
        WideRenderer renderer;
        switch (this.mode) {
            case 0:
                renderer = target;
                Surface newSurface = surface;
                // Nothing happens while the renderer is not ready, so a surface passed before then
                // is not applied by this task.
                if (renderer.ready) {
                    renderer.secondSurface = renderer.recreateSurface(renderer.secondSurface, newSurface);
                }
                return;
            default:
                renderer = target;
                newSurface = surface;
                if (renderer.ready) {
                    renderer.outputSurface = renderer.recreateSurface(renderer.outputSurface, newSurface);
                }
        }
    }
}

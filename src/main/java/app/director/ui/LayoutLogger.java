/*
 * Runnable that writes an info log line under the tag "LiveMixer" with the layout's design and
 * whether the mixer's lower third is hidden. Both mode branches log the same text. The mixer state
 * is read when the task runs, not when it is built.
 */
package app.director.ui;

import android.util.Log;

import com.fenviria.switcher.director.DirectorActivity;

public final class LayoutLogger implements Runnable {
    public final int mode;
    public final SceneConfig layout;
    public final DirectorActivity activity;

    public LayoutLogger(int mode, DirectorActivity directorActivity, SceneConfig sceneConfig) {
        this.mode = mode;
        this.layout = sceneConfig;
        this.activity = directorActivity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Log.i("LiveMixer", "CI: layout " + this.layout.design + " lower third hidden " + this.activity.getMixer().isLowerThirdHidden());
                return;
            default:
                Log.i("LiveMixer", "CI: layout " + this.layout.design + " lower third hidden " + this.activity.getMixer().isLowerThirdHidden());
                return;
        }
    }
}

/*
 * Handles a scene button tap: action 0 loads the scene into the mixer preview, and any other
 * action switches the mixer's shown layer to it directly.
 */
package app.director.ui;

import android.view.View;

import com.fenviria.switcher.director.DirectorActivity;

public final class SceneSelectListener
        implements View.OnClickListener {
    public final int action;
    public final DirectorActivity activity;
    public final SurfaceSource scene;

    public SceneSelectListener(DirectorActivity directorActivity, SurfaceSource program2, int n) {
        this.action = n;
        this.activity = directorActivity;
        this.scene = program2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            default:
                DirectorActivity directorActivity = this.activity;
                SurfaceSource s = this.scene;
                // Tapping the scene already shown does nothing; otherwise the outgoing layer is
                // kept in activeScene before the switch, and the UI is refreshed after it.
                if (directorActivity.getMixer().currentLayer != s) {
                    directorActivity.activeScene = directorActivity.getMixer().currentLayer;
                    directorActivity.getMixer().showLayer(s);
                    directorActivity.refreshUi();
                }
                return;
            case 0:
                this.activity.getMixer().setPreview(this.scene);
        }
    }
}

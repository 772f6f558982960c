package app.director.ui;

import android.content.DialogInterface;

import com.fenviria.switcher.director.DirectorActivity;

/**
 * Dialog button handler that deletes the stored layout (the confirmed Delete of its long-press
 * menu). The clicked button index is ignored.
 */
public final class ItemActionListener
implements DialogInterface.OnClickListener {
    public final int switching_field;
    public final DirectorActivity activity;
    public final SceneConfig scene;

    public ItemActionListener(int n, DirectorActivity directorActivity, SceneConfig scene) {
        this.switching_field = n;
        this.activity = directorActivity;
        this.scene = scene;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // Every value of switching_field ends in the same removeLayout call, so the field does not
        // change the outcome.
        switch (this.switching_field) {
            default: {
                DirectorActivity directorActivity3 = this.activity;
                SceneConfig scene2 = this.scene;
                directorActivity3.removeLayout(scene2);
                return;
            }
            case 0:
        }
        DirectorActivity directorActivity4 = this.activity;
        SceneConfig scene3 = this.scene;
        directorActivity4.removeLayout(scene3);
    }
}

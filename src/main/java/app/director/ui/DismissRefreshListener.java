package app.director.ui;

/** On dialog dismiss, adds the stream's surface back to the mixer. */
public final class DismissRefreshListener implements android.content.DialogInterface.OnDismissListener {
    public final com.fenviria.switcher.director.DirectorActivity activity;
    public final String key;
    public final app.director.ui.CameraStream owner;

    public DismissRefreshListener(final com.fenviria.switcher.director.DirectorActivity activity, final String key, final app.director.ui.CameraStream owner) {
        this.activity = activity;
        this.key = key;
        this.owner = owner;
    }

    @Override
    public final void onDismiss(final android.content.DialogInterface it) {
        // Runs on every dismissal, whatever closed the dialog, and re-adds the surface under key
        // with this stream's id.
        this.activity.getMixer().addSurface(this.key, null, 3, this.owner.textureId);
    }
}

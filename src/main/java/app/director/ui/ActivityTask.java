package app.director.ui;

import com.fenviria.switcher.director.DirectorActivity;

/**
 * Small steps posted to the Director's main thread, by kind. Kind 1 follows a song taken off air
 * (DirectorTask5 20): the words panel and the tiles show the new state. Kind 6 follows a new
 * logo picture saved as files/logo.png (FileLoadTask): the logo is switched on with it.
 */
public final class ActivityTask implements Runnable {
    public final DirectorActivity activity;
    public final int kind;

    public ActivityTask(DirectorActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        DirectorActivity activity = this.activity;
        switch (this.kind) {
            case 6:
                activity.getPrefs().edit().putString("logoFile", "logo.png").putBoolean("logoOn", true).apply();
                activity.loadLogoSettings();
                activity.refreshItemViews();
                return;
            default:
                activity.refreshWordsPanel();
                activity.refreshItemViews();
                return;
        }
    }
}

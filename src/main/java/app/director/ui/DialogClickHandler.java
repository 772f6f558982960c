/*
 * Handles a dialog button press by asking the owning DirectorActivity to remove the slide view
 * given at construction.
 */
package app.director.ui;

import android.content.DialogInterface;

import com.fenviria.switcher.director.DirectorActivity;

/** Dialog button listener that removes the given slide. */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * Selector kept from construction; all three branches of onClick make the same removeSlide
     * call, so its value does not change the outcome.
     */
    public final int id;
    public final DirectorActivity activity;
    public final SlideView item;

    public DialogClickHandler(DirectorActivity activity,
            SlideView item, int i) {
        super();
        this.id = i;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int witch) {
        DirectorActivity directorActivity;
        SlideView item;
        switch (this.id) {
            case 0:
                directorActivity = this.activity;
                item = this.item;
                directorActivity.removeSlide(item);
                return;
            case 1:
                directorActivity = this.activity;
                item = this.item;
                directorActivity.removeSlide(item);
                return;
            default:
                directorActivity = this.activity;
                item = this.item;
                directorActivity.removeSlide(item);
                return;
        }
    }
}

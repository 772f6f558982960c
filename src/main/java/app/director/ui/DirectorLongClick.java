package app.director.ui;

import android.view.View;

import com.fenviria.switcher.director.DirectorActivity;

/**
 * Long-press on a tile of the director screen, picked by kind. Kind 6 (the verse slide's tile,
 * "hold: Bible") opens the Bible book chooser. Every long-press is consumed.
 */
public final class DirectorLongClick implements View.OnLongClickListener {
    public final int kind;
    public final DirectorActivity activity;

    public DirectorLongClick(DirectorActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        switch (this.kind) {
            case 6:
            default:
                new DirectorTask5(this.activity, 16).invoke();
                return true;
        }
    }
}

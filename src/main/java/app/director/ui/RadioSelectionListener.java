/*
 * Reports radio choices as list positions and refreshes a preview after each change. The checked
 * button's id is looked up in options, and its index is passed to callback before the preview work
 * runs. Mode 0 redraws the theme preview from ThemeSettings. Mode 1 starts a Bible task with the
 * shared ObjectRef and a TitleStyle.
 */
package app.director.ui;

import android.widget.ImageView;
import android.widget.RadioGroup;

import com.fenviria.switcher.director.DirectorActivity;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

public final class RadioSelectionListener implements RadioGroup.OnCheckedChangeListener {
    public final Function1 callback;
    public final ArrayList options;
    /**
     * Holds ThemeSettings in mode 0 and a Ref.ObjectRef in mode 1. In the same modes, target holds
     * the second DirectorActivity or the TitleStyle.
     */
    public final Object state;
    public final DirectorActivity activity;
    public final Object target;
    public final ImageView preview;
    public final int mode;

    public RadioSelectionListener(Function1 callback, ArrayList options, DirectorActivity activity, kotlin.jvm.internal.Ref.ObjectRef state, TitleStyle target, ImageView preview) {
        this.mode = 1;
        this.callback = callback;
        this.options = options;
        this.activity = activity;
        this.state = state;
        this.target = target;
        this.preview = preview;
    }

    public RadioSelectionListener(Function1 callback, ArrayList options, ThemeSettings state, DirectorActivity activity, DirectorActivity target, ImageView preview) {
        this.mode = 0;
        this.callback = callback;
        this.options = options;
        this.state = state;
        this.activity = activity;
        this.target = target;
        this.preview = preview;
    }

    @Override
    public final void onCheckedChanged(RadioGroup rg, int checkedId) {
        switch (mode) {
            case 0: {
                Integer idx = Integer.valueOf(checkedId);
                // An id that is not in options gives -1, which is passed to callback unchanged.
                // For ids [11, 12, 13] and checkedId 12, the index is 1.
                Integer indexOf = options.indexOf(idx);
                callback.invoke(indexOf);
                DirectorActivity.updateThemePreview((ThemeSettings) state, activity, (DirectorActivity) target, preview);
                break;
            }
            default: {
                Integer idx = Integer.valueOf(checkedId);
                Integer indexOf = options.indexOf(idx);
                callback.invoke(indexOf);
                DirectorActivity.startBibleTask(activity, (kotlin.jvm.internal.Ref.ObjectRef) state, (TitleStyle) target, preview);
                break;
            }
        }
    }
}

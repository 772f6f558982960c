/*
 * Relays a bold checkbox toggle: the checked state is written to the bold field of the target
 * style, then DirectorActivity starts a verse task or a Bible task with the stored activity, extra
 * object and image view.
 */
package app.director.ui;

import android.widget.CompoundButton;
import android.widget.ImageView;

import com.fenviria.switcher.director.DirectorActivity;

/**
 * Kind 0 casts target to ThemeSettings and extra to DirectorActivity; any other kind needs
 * TitleStyle and kotlin.jvm.internal.Ref.ObjectRef, or the casts throw.
 */
public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final Object extra;
    public final ImageView toggleView;
    public final Object target;
    public final DirectorActivity activity;

    public final int kind;

    public CheckedChangeHandler(Object o, DirectorActivity activity, Object o2, ImageView img, int kind) {
    	this.kind = kind;
    	target = o;
        this.activity = activity;
        extra = o2;
        toggleView = img;
    }

    @Override
    public void onCheckedChanged(CompoundButton b, boolean checked) {
    	// The kind fixed at construction picks both the style type and the task to start.
    	switch (kind) {
	    	case 0: ((ThemeSettings)target).bold = checked;
		    		DirectorActivity.startVerseTask((ThemeSettings)target, activity, (DirectorActivity)extra, toggleView);
		            break;
	    	// Any kind other than 0 lands here, including negative values.
	    	default: ((TitleStyle)target).bold = checked;
		            DirectorActivity.startBibleTask(activity, (kotlin.jvm.internal.Ref.ObjectRef) extra, ((TitleStyle)target), toggleView);
		            break;
    	}
    }
}

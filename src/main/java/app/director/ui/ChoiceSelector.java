/*
 * Function1 callback that receives a selected index and looks up the string at that index in the
 * choice list. It stores that string on a SceneConfig, then resets, saves and refreshes the
 * director activity and finally runs the completion callback.
 */
package app.director.ui;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ChoiceSelector implements Function1 {
    public final int kind;
    public final SceneConfig target;
    public final List choices;
    public final DirectorActivity activity;
    public final Function0 onDone;

    public ChoiceSelector(int i, SceneConfig sceneConfig, List list, DirectorActivity directorActivity, Function0 action) {
        this.kind = i;
        this.target = sceneConfig;
        this.choices = list;
        this.activity = directorActivity;
        this.onDone = action;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be an Integer within the bounds of choices; otherwise the cast or the
        // list lookup throws.
        int intValue = ((Integer) obj).intValue();
        int i = this.kind;
        SceneConfig sceneConfig = this.target;
        List list = this.choices;
        String str = (String) list.get(intValue);
        sceneConfig.getClass();
        // Kind 1 sets the camera field; every other kind sets content.
        if (i == 1) {
            Intrinsics.checkNotNullParameter(str, "<set-?>");
            sceneConfig.camera = str;
        } else {
            Intrinsics.checkNotNullParameter(str, "<set-?>");
            sceneConfig.content = str;
        }
        // The preview reset, template save and view refresh run after the field is set, so each
        // sees the new value; onDone runs last.
        this.activity.resetPreview();
        this.activity.saveTemplates();
        this.activity.refreshItemViews();
        this.onDone.invoke();
        return Unit.INSTANCE;
    }
}

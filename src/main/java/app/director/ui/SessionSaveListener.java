/*
 * Saves the dialog's choices when its button is clicked. It reads the design from the radio group,
 * the name field, and the camera, content and background held in shared references. It then either
 * adds a new scene or updates the edited one, saves templates, refreshes the item views and
 * dismisses the dialog.
 */
package app.director.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.ArrayList;
import java.util.List;

import app.account.TextHelpers;

public final class SessionSaveListener
implements View.OnClickListener {
    public final kotlin.jvm.internal.Ref.ObjectRef backgroundHolder;
    public final EditText nameField;
    /**
     * Null when the dialog creates a new scene; otherwise the scene edited in place.
     */
    public final SceneConfig scene;
    public final DirectorActivity activity;
    public final kotlin.jvm.internal.Ref.ObjectRef cameraHolder;
    public final kotlin.jvm.internal.Ref.ObjectRef contentHolder;
    public final AlertDialog dialog;
    /**
     * Radio button ids in the same order as SceneConfig.designIds, so a button's position selects
     * its design.
     */
    public final ArrayList ids;
    public final RadioGroup group;

    public SessionSaveListener(kotlin.jvm.internal.Ref.ObjectRef backgroundHolder, EditText editText, SceneConfig scene, DirectorActivity directorActivity, kotlin.jvm.internal.Ref.ObjectRef cameraHolder, kotlin.jvm.internal.Ref.ObjectRef contentHolder, AlertDialog alertDialog, ArrayList arrayList, RadioGroup radioGroup) {
        this.backgroundHolder = backgroundHolder;
        this.nameField = editText;
        this.scene = scene;
        this.activity = directorActivity;
        this.cameraHolder = cameraHolder;
        this.contentHolder = contentHolder;
        this.dialog = alertDialog;
        this.ids = arrayList;
        this.group = radioGroup;
    }

    @Override
    public final void onClick(View view) {
        ArrayList arrayList = this.ids;
        RadioGroup radioGroup = this.group;
        List list = SceneConfig.designIds;
        int n = arrayList.indexOf(radioGroup.getCheckedRadioButtonId());
        // An unchecked or unknown button gives index -1 and falls back to the first design. For
        // example, ids [7, 8, 9] with 8 checked gives designIds[1].
        int n2 = ((Number)list.get(n < 0 ? 0 : n)).intValue();
        String background = (String)this.backgroundHolder.element;
        String text = TextHelpers.readText(this.nameField);
        // An empty name falls back to the design's default layout name.
        String string2 = text.length() == 0 ? SlideRenderer.layoutName(n2) : text;
        kotlin.jvm.internal.Ref.ObjectRef camera = this.cameraHolder;
        kotlin.jvm.internal.Ref.ObjectRef content = this.contentHolder;
        SceneConfig scene = this.scene;
        DirectorActivity directorActivity = this.activity;
        if (scene == null) {
            // The current selectedIndex goes into the new scene, and the counter then advances by
            // one.
            directorActivity.addScene(new SceneConfig(directorActivity.selectedIndex++, string2, n2, (String)camera.element, (String)content.element, background));
        } else {
            scene.name = string2;
            scene.design = n2;
            scene.camera = (String)camera.element;
            scene.content = (String)content.element;
            scene.background = background;
            directorActivity.resetPreview();
        }
        directorActivity.saveTemplates();
        directorActivity.refreshItemViews();
        this.dialog.dismiss();
    }
}

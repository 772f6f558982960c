/*
 * Turns a one-argument Kotlin callback into actions on a scene in the director screen. With mode 0
 * the argument is a clicked View and the scene's layout editor opens. With any other mode the
 * argument is a menu position, and a switch picks the action: select the camera, reset and set the
 * mixer preview, open item menu kind 1 or 2, dispatch action 11, open the layout editor, or ask
 * before deleting. Every path returns Unit.
 */
package app.director.ui;

import android.app.AlertDialog;
import android.view.View;

import app.account.ActionDispatcher;
import app.account.LicenseKt;
import app.account.TextHelpers;

import com.fenviria.switcher.director.DirectorActivity;

public final class DirectorActionHandler implements kotlin.jvm.functions.Function1<Object, Object> {
    public final int mode; // 0 -> layout editor, otherwise item menu picks
    public final DirectorActivity activity;
    public final SceneConfig item;

    public DirectorActionHandler(int mode, DirectorActivity activity, SceneConfig item) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                View v = (View) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(v, "it");
                SceneConfig s = this.item;
                this.activity.showLayoutEditor(s);
                return kotlin.Unit.INSTANCE;

            default:
                // In a non-zero mode the argument must be an Integer or the cast throws; positions
                // outside 0 to 6 do nothing and still return Unit.
                int i = ((Integer) obj).intValue();
                SceneConfig s2 = this.item;
                DirectorActivity activity = this.activity;
                switch (i) {
                    case 0:
                        activity.selectCamera(s2);
                        break;

                    case 1:
                        // The preview is reset before the scene goes to preview.
                        activity.resetPreview();
                        ControlPanel2 mix = activity.getMixer();
                        mix.setPreview(s2);
                        break;

                    case 2:
                        ConstantSupplier ro = new ConstantSupplier(0);
                        // Cases 2 and 3 differ only in the menu kind passed to showItemMenu, 1 or
                        // 2, each with a fresh ConstantSupplier holding 0.
                        activity.showItemMenu(s2, 1, ro);
                        break;

                    case 3:
                        ConstantSupplier ro2 = new ConstantSupplier(0);
                        activity.showItemMenu(s2, 2, ro2);
                        break;

                    case 4:
                        ConstantSupplier ro3 = new ConstantSupplier(0);
                        // getClass here works only as a null check on activity before it is handed
                        // to the dispatcher.
                        activity.getClass();
                        ActionDispatcher dispatcher = new ActionDispatcher(s2, activity, ro3, 11);
                        activity.runAction(dispatcher);
                        break;

                    case 5:
                        activity.showLayoutEditor(s2);
                        break;

                    case 6:
                        // Title and button text each come as a pair, English first, chosen between
                        // by LicenseKt.localized; both title variants wrap the scene name in curly
                        // quotes.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                                .setTitle(LicenseKt.localized(
                                        TextHelpers.joinStrings("Delete \u201c", s2.name, "\u201d?"),
                                        "\u201c" + s2.name + "\u201d \u0c24\u0c4a\u0c32\u0c17\u0c3f\u0c02\u0c1a\u0c3e\u0c32\u0c3e?"))
                                .setPositiveButton(
                                        LicenseKt.localized("Delete", "\u0c24\u0c4a\u0c32\u0c17\u0c3f\u0c02\u0c1a\u0c41"),
                                        new ItemActionListener(1, activity, s2));
                        // Only the positive button acts on the scene, through ItemActionListener
                        // mode 1 with this activity and scene; the cancel button is added with a
                        // null listener.
                        TextHelpers.showNegativeDialog("Cancel", "\u0c30\u0c26\u0c4d\u0c26\u0c41", builder, null);
                        break;

                    default:
                        break;
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}

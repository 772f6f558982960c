package app.director.ui;

import android.util.Log;

import com.fenviria.switcher.director.DirectorActivity;

import app.account.LicenseKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Text typed into one of the activity's input dialogs. Kind 19: a Bible reference ("John 3:16"),
 * shown as a verse, or a toast when it names no verse.
 */
public final class ActivityInputHandler implements Function1 {
    public final DirectorActivity activity;
    public final int kind;

    public ActivityInputHandler(DirectorActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object input) {
        String text = ((String) input).trim();
        if (text.length() == 0) {
            return Unit.INSTANCE;
        }
        DirectorActivity activity = this.activity;
        PositionedText reference = BibleLookup.instance.parseReference(activity, text);
        if (reference != null) {
            activity.showVerse(reference, null);
        } else {
            Log.i("FenviRia", "bible not found ".concat(text));
            activity.toast(LicenseKt.localized("Reference not found: ", "\u0c30\u0c3f\u0c2b\u0c30\u0c46\u0c28\u0c4d\u0c38\u0c4d \u0c26\u0c4a\u0c30\u0c15\u0c32\u0c47\u0c26\u0c41: ").concat(text));
        }
        return Unit.INSTANCE;
    }
}

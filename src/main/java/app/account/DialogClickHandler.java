/*
 * Handles dialog button and item clicks. The mode picks the action, and the two Object fields hold
 * that action's inputs, cast to whatever the mode expects. The actions are: trimmed text input, a
 * new camera PIN, sharing text, clearing the director's order, saving a theme, turning off a
 * preference, marking the director ready to go live, replacing the title style, and picking a list
 * item. Callers must pass types that match the mode, or the casts fail when the click arrives.
 */
package app.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import app.camera.SwitcherLink;

import app.director.ui.ThemeSettings;
import app.director.ui.TitleStyle;
import app.director.ui.VerseCardController;

import com.fenviria.switcher.camera.CameraActivity;
import com.fenviria.switcher.director.DirectorActivity;

import java.net.Socket;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;


public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final Object first;
    public final Object second;
    public final int mode;

    public DialogClickHandler(EditText editText, CameraActivity cameraActivity) {
        this.mode = 1;
        this.first = editText;
        this.second = cameraActivity;
    }

    /**
     * The arguments are stored swapped: obj goes to second and obj2 to first. For example, UiKit
     * passes (callback, editText, 0), which leaves the EditText in first and the callback in
     * second, as mode 0 reads them.
     */
    public DialogClickHandler(Object obj, Object obj2, int i) {
        this.mode = i;
        this.second = obj;
        this.first = obj2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                // The text is trimmed at both ends before it reaches the callback, so "  abc " is
                // delivered as "abc".
                String t = kotlin.text.StringsKt.trim((CharSequence) ((EditText) this.first).getText().toString()).toString();
                ((Function1) this.second).invoke(t);
                return;
            case 1:
                EditText editText = (EditText) this.first;
                CameraActivity cameraActivity = (CameraActivity) this.second;
                boolean z = CameraActivity.running;
                // The PIN is saved under "pin" in the activity prefs before the live link is
                // updated. A later start can then reuse it.
                String readText = TextHelpers.readText(editText);
                SharedPreferences.Editor edit = cameraActivity.prefs().edit();
                edit.putString("pin", readText).apply();
                SwitcherLink switcherLink = cameraActivity.client;
                if (switcherLink != null) {
                    Intrinsics.checkNotNullParameter(readText, "p");
                    switcherLink.pinCode = readText;
                    // Clearing pinRejected lets the link try the new PIN.
                    switcherLink.pinRejected = false;
                    // Dropping the socket makes the link reconnect with the new PIN.
                    try {
                        Socket socket = switcherLink.socket;
                        if (socket != null) {
                            socket.close();
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        return;
                    }
                } else {
                    // A camera activity whose client was never set throws here, after the PIN has
                    // already been saved.
                    Intrinsics.throwUninitializedPropertyAccessException("client");
                    throw null;
                }
            case 2:
                VerseCardController verseCardController = (VerseCardController) this.second;
                String str = (String) this.first;
                try {
                    // The chooser shares the given text under a fixed heading. Failures, for
                    // example no app that can take the intent, are silently ignored.
                    verseCardController.activity.startActivity(Intent.createChooser(new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.TEXT", "Live Mixer \ud83c\udf99\ufe0f\n" + str), "\ud83c\udf99\ufe0f"));
                    return;
                } catch (Exception e2) {
                    return;
                }
            case 3:
                ((List) this.second).clear();
                DirectorActivity directorActivity = (DirectorActivity) this.first;
                directorActivity.currentIndex = -1;
                directorActivity.saveOrder();
                return;
            case 4:
                DirectorActivity directorActivity2 = (DirectorActivity) this.second;
                SharedPreferences.Editor edit2 = directorActivity2.getPrefs().edit();
                // The theme is stored as JSON under "fsLook". Verse text is redrawn only on a
                // camera phone with a non-empty bookOverride. The scene labels are refreshed in
                // every case.
                edit2.putString("fsLook", ((ThemeSettings) this.first).toJson().toString()).apply();
                if (directorActivity2.isCameraPhone() && directorActivity2.bookOverride.length() > 0) {
                    directorActivity2.showVerseText(directorActivity2.bookOverride, directorActivity2.activeBibleText, "");
                }
                directorActivity2.updateSceneLabels(directorActivity2.statusText, directorActivity2.deviceName);
                return;
            case 5:
                ((DirectorActivity) this.second).getPrefs().edit().putBoolean("vIgOn", false).apply();
                ((Function0) this.first).invoke();
                return;
            case 6:
                ((kotlin.jvm.internal.Ref.BooleanRef) this.second).element = true;
                DirectorActivity directorActivity3 = (DirectorActivity) this.first;
                directorActivity3.ready = true;
                directorActivity3.checkNetworkAndGoLive();
                return;
            case 7:
                DirectorActivity directorActivity4 = (DirectorActivity) this.first;
                // The chosen style takes over the current default's label text, speed and colour
                // before it replaces the default. Picking a new style therefore keeps the existing
                // label settings, and saveLtStyle then persists the result.
                String str2 = directorActivity4.defaultStyle.labelText;
                TitleStyle titleStyle = (TitleStyle) this.second;
                Intrinsics.checkNotNullParameter(str2, "<set-?>");
                titleStyle.labelText = str2;
                TitleStyle titleStyle2 = directorActivity4.defaultStyle;
                titleStyle.labelSpeed = titleStyle2.labelSpeed;
                titleStyle.labelColor = titleStyle2.labelColor;
                directorActivity4.defaultStyle = titleStyle;
                directorActivity4.saveLtStyle();
                return;
            default:
                ((Function1) this.second).invoke(((List) this.first).get(i));
                return;
        }
    }
}

/*
 * Click handler for dialog buttons, where kind decides what the clicked button does with payload.
 * It can run a RequestTask or BackgroundTask, open a help topic picker, pass the clicked index to
 * a callback, turn on auto lyrics, turn on auto verse and start listening, or run a plain
 * Function0. payload is cast in each branch, so whoever builds the listener must pair each kind
 * with the matching type.
 */
package app.account;

import android.app.Activity;
import android.content.DialogInterface;

import com.fenviria.switcher.AccountActivity;

import app.director.ui.AutoLyricsController;
import app.director.ui.VerseCardController;

import java.util.List;

public final class DialogOptionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object payload;

    public DialogOptionListener(int i, Object obj) {
        this.kind = i;
        this.payload = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0: {
                int zero = AccountActivity.ZERO_VALUE;
                ((RequestTask) this.payload).invoke();
                return;
            }
            case 1: {
                Activity activity = (Activity) this.payload;
                // Four localized topic titles; their order is the order shown in the picker, and
                // CaseLambda kind 1 gets this same list to match the pick.
                List topics = kotlin.collections.CollectionsKt.listOf(new String[]{LicenseKt.localized("\ud83d\udd0d Check this phone",
                        "\ud83d\udd0d \u0c08 \u0c2b\u0c4b\u0c28\u0c4d\u200c\u0c28\u0c3f \u0c1a\u0c46\u0c15\u0c4d \u0c1a\u0c47\u0c2f\u0c3f"),
                        LicenseKt.localized("\ud83d\udcfa HDMI OUT \u2014 Program on a TV / projector",
                        "\ud83d\udcfa HDMI \u0c05\u0c35\u0c41\u0c1f\u0c4d \u2014 Program \u0c28\u0c3f TV / \u0c2a\u0c4d\u0c30\u0c4a\u0c1c\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d\u200c\u0c32\u0c4b"),
                        LicenseKt.localized("\ud83c\udfa5 HDMI IN \u2014 an HDMI camera into the phone",
                        "\ud83c\udfa5 HDMI \u0c07\u0c28\u0c4d \u2014 HDMI \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e\u0c28\u0c3f \u0c2b\u0c4b\u0c28\u0c4d\u200c\u0c32\u0c4b\u0c15\u0c3f"),
                        LicenseKt.localized("\ud83d\udcf1 Which phone for Director / Camera?",
                        "\ud83d\udcf1 \u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d / \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e\u0c15\u0c3f \u0c0f \u0c2b\u0c4b\u0c28\u0c4d?")});
                int bg = UiKit.bgDeep;
                UiKit.showChoiceDialog(activity, LicenseKt.localized("\u2753 Help", "\u2753 \u0c38\u0c39\u0c3e\u0c2f\u0c02"), topics,
                        new CaseLambda(activity, topics, 1));
                return;
            }
            case 2: {
                // which is the clicked position in a list dialog, or a negative button id such as
                // -1 for the positive button; it is boxed and passed on unchanged.
                Integer index = which;
                ((kotlin.jvm.functions.Function1) this.payload).invoke(index);
                return;
            }
            case 3:
                // AutoLyricsController does the enabling itself; this branch only forwards the
                // payload to it.
                AutoLyricsController.enableAutoLyrics((AutoLyricsController) this.payload);
                return;
            case 4: {
                VerseCardController controller = (VerseCardController) this.payload;
                // Both flags are set together before listening starts; apply() updates the
                // in-memory prefs at once.
                controller.activity.prefs().edit().putBoolean("autoVerseOk", true).putBoolean("autoVerse", true).apply();
                controller.startListening();
                return;
            }
            case 5: {
                ((BackgroundTask) this.payload).invoke();
                return;
            }
            default: {
                // Every kind above 5 expects an kotlin.jvm.functions.Function0 payload.
                ((kotlin.jvm.functions.Function0) this.payload).invoke();
                return;
            }
        }
    }
}

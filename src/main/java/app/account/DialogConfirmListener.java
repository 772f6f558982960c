/*
 * Confirm handler for a dialog, with two kinds fixed by its two constructors. Kind 0 takes a phone
 * number from a stored string or from a typed field and starts a background WhatsApp request. Kind
 * 1 checks a pasted stream URL and key, saves them in DirectorActivity prefs, and runs a
 * completion action. The text and activity fields hold different types in the two kinds, so each
 * branch casts them back to what its constructor stored.
 */
package app.account;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenviria.switcher.AccountActivity;
import com.fenviria.switcher.director.DirectorActivity;

import java.util.regex.Pattern;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final TextView secondary;
    public final Object text;
    public final EditText field;
    public final Object activity;

    public DialogConfirmListener(CheckBox secondary, String text, EditText field, AccountActivity activity) {
        this.kind = 0;
        this.secondary = secondary;
        this.text = text;
        this.field = field;
        this.activity = activity;
    }

    public DialogConfirmListener(EditText field, EditText secondary, DirectorActivity activity, kotlin.jvm.functions.Function0 action) {
        this.kind = 1;
        this.field = field;
        this.secondary = secondary;
        this.text = activity;
        this.activity = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0: {
                int zero = AccountActivity.ZERO_VALUE;
                String number;
                // When the box is checked the stored text is sent as it is, without the cleanup
                // done on typed input.
                if (((CheckBox) this.secondary).isChecked()) {
                    number = (String) this.text;
                } else {
                    String input = this.field.getText().toString();
                    Pattern pattern = Pattern.compile("[\\s\\-().]");
                    // The same cleanup as the phone field: spaces, dashes, dots and brackets are
                    // removed.
                    number = pattern.matcher(input).replaceAll("");
                }
                AccountActivity account = (AccountActivity) this.activity;
                // MemberRequestTask kind 2 posts action whatsapp with this number, and
                // ActionHandler kind 12 receives the result.
                account.runInBackground(new MemberRequestTask(account, number, 2), new ActionHandler(account, 12));
                return;
            }
            default: {
                String url = TextHelpers.readText(this.field);
                String key = TextHelpers.readText((EditText) this.secondary);
                boolean isRtmp = kotlin.text.StringsKt.startsWith(url, "rtmp", false);
                kotlin.jvm.functions.Function0 done = (kotlin.jvm.functions.Function0) this.activity;
                DirectorActivity director = (DirectorActivity) this.text;
                // Both conditions must hold; an empty key or a URL not starting with rtmp only
                // shows a toast and saves nothing.
                if (isRtmp && key.length() != 0) {
                    // vIgAt stores the save time in milliseconds, and vIgOn and vLive are set true
                    // in the same edit as the URL and key.
                    director.prefs().edit().putString("vIgUrl", url).putString("vIgKey", key)
                            .putLong("vIgAt", System.currentTimeMillis()).putBoolean("vIgOn", true)
                            .putBoolean("vLive", true).apply();
                    done.invoke();
                } else {
                    director.toast(LicenseKt.localized("Paste both the Stream URL and the key",
                            "Stream URL, key \u0c30\u0c46\u0c02\u0c21\u0c42 \u0c2a\u0c47\u0c38\u0c4d\u0c1f\u0c4d \u0c1a\u0c47\u0c2f\u0c02\u0c21\u0c3f"));
                    // done runs on both paths, so the caller's next step happens whether or not
                    // the values were saved.
                    done.invoke();
                }
                return;
            }
        }
    }
}

/*
 * Handles a dialog button press in one of two ways, chosen by which constructor built the
 * listener. Mode 0 saves two trimmed key texts and a checkbox state into the activity's
 * preferences, derives a vLive flag from them, and toasts whether 9:16 live is on. Mode 1 treats
 * the same two fields as a main and sub text, optionally appends the pair to the saved ltItems
 * JSON list, and passes it to DirectorActivity.notifyWithDefaultKind.
 */
package app.director.ui;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import app.account.LicenseKt;
import app.account.TextHelpers;
import com.fenviria.switcher.director.DirectorActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SettingsClickListener implements DialogInterface.OnClickListener {
    public final DirectorActivity activity;
    public final CheckBox ignoreToggle;
    public final EditText facebookKeyField;
    public final EditText youtubeKeyField;
    /**
     * Fixed by the constructor: the fields-first signature gives 1, the activity-first one gives
     * 0.
     */
    public final int mode;

    /**
     * Same parameter types as the constructor below, in a different order; argument order alone
     * selects mode 1.
     */
    public SettingsClickListener(EditText youtubeKeyField, EditText facebookKeyField, CheckBox ignoreToggle, DirectorActivity activity) {
        mode = 1;
        this.youtubeKeyField = youtubeKeyField;
        this.facebookKeyField = facebookKeyField;
        this.ignoreToggle = ignoreToggle;
        this.activity = activity;
    }

    public SettingsClickListener(DirectorActivity activity,
                                 EditText youtubeKeyField,
                                 EditText facebookKeyField,
                                 CheckBox ignoreToggle) {
        this.mode = 0;
        this.activity = activity;
        this.youtubeKeyField = youtubeKeyField;
        this.facebookKeyField = facebookKeyField;
        this.ignoreToggle = ignoreToggle;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        try {
            SettingsClickListener settingsClickListener = this;
            switch (settingsClickListener.mode) {
                case 0: {
                    // vLive uses isBlank on the raw text, which agrees with the trimmed values
                    // stored: a key of only spaces is saved as empty and does not turn vLive on.
                    settingsClickListener.activity.getPrefs().edit()
                            .putString("vYtKey", kotlin.text.StringsKt.trim(settingsClickListener.youtubeKeyField.getText().toString()).toString())
                            .putString("vFbKey", kotlin.text.StringsKt.trim(settingsClickListener.facebookKeyField.getText().toString()).toString())
                            .putBoolean("vIgOn", settingsClickListener.ignoreToggle.isChecked())
                            .putBoolean("vLive", !kotlin.text.StringsKt.isBlank(settingsClickListener.youtubeKeyField.getText())
                                    || !kotlin.text.StringsKt.isBlank(settingsClickListener.facebookKeyField.getText())
                                    || settingsClickListener.ignoreToggle.isChecked())
                            .apply();

                    // The off message is chosen only when the activity builds no stream targets
                    // and the checkbox is unchecked.
                    boolean liveOff = settingsClickListener.activity.buildStreamTargets().isEmpty() && !settingsClickListener.ignoreToggle.isChecked();
                    settingsClickListener.activity.toast(LicenseKt.localized(liveOff ? "No 9:16 live keys \u2014 9:16 live off" : "\ud83d\udce1 9:16 goes live with GO LIVE", liveOff ? "9:16 \u0c32\u0c48\u0c35\u0c4d \u0c15\u0c40\u0c32\u0c41 \u0c32\u0c47\u0c35\u0c41 \u2014 9:16 \u0c32\u0c48\u0c35\u0c4d \u0c06\u0c2b\u0c4d" : "\ud83d\udce1 GO LIVE \u0c24\u0c4b 9:16 \u0c15\u0c42\u0c21\u0c3e \u0c32\u0c48\u0c35\u0c4d\u200c\u0c15\u0c3f \u0c35\u0c46\u0c33\u0c4d\u0c24\u0c41\u0c02\u0c26\u0c3f"));
                    return;
                }
                case 1: {
                    String mainText = TextHelpers.readText(settingsClickListener.youtubeKeyField);
                    String subText = TextHelpers.readText(settingsClickListener.facebookKeyField);
                    // With both texts empty nothing is saved or sent, and the click does nothing.
                    if (!mainText.isEmpty() || !subText.isEmpty()) {
                        // Remember the pair in the saved list unless it is already there
                        if (settingsClickListener.ignoreToggle.isChecked()) {
                            JSONArray items = settingsClickListener.activity.loadLtItems();
                            boolean found = false;
                            // Linear scan; a pair counts as present only when both main and sub
                            // match exactly. optString gives an empty string for a missing key, so
                            // an entry without sub matches an empty subText.
                            for (int index = 0; index < items.length(); index++) {
                                JSONObject item = items.optJSONObject(index);
                                if (item != null && kotlin.jvm.internal.Intrinsics.areEqual(item.optString("main"), mainText) && kotlin.jvm.internal.Intrinsics.areEqual(item.optString("sub"), subText)) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                items.put(new JSONObject().put("main", mainText).put("sub", subText));
                                // The whole list is written back as one JSON string.
                                settingsClickListener.activity.getPrefs().edit().putString("ltItems", items.toString()).apply();
                            }
                        }
                        // Sent whether or not the pair was saved.
                        DirectorActivity.notifyWithDefaultKind(settingsClickListener.activity, mainText, subText, null, 12);
                        return;
                    }
                    break;
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions thrown above leave onClick unchanged through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

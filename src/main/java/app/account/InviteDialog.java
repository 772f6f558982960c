/*
 * Runs an account-screen callback chosen by kind. Kind 0 takes a tapped view and builds a dialog
 * asking whether the shown mobile number has WhatsApp. It offers a number field when it does not,
 * and passes the choice to DialogConfirmListener on Save. Other kinds take an ApiResponse, list
 * its members and pending invites as text, and show a team dialog with an email field; both invite
 * buttons share one ActionDispatcher. A failed response only shows a localized error toast.
 * Exceptions from JSON reading leave invoke unchanged through sneakyThrow.
 */
package app.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.ApiResponse;
import app.audio.CountryUtils;

import com.fenviria.switcher.AccountActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;

// Kind 0 opens the WhatsApp number dialog; any other kind shows the team dialog for a members response.
public final class InviteDialog implements Function1 {
    public final int kind;
    public final AccountActivity activity;
    /**
     * Shown in the checkbox label and the team dialog title, and compared with savedPhone.
     */
    public final String phone;
    /**
     * Null or equal to phone means the shown number is chosen; any other value is a separate
     * number to prefill. The team branch passes it to ActionDispatcher.
     */
    public final String savedPhone;

    public InviteDialog(AccountActivity activity, String phone, String savedPhone, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.phone = phone;
        this.savedPhone = savedPhone;
    }

    @Override
    public Object invoke(Object obj) {
        // Any Throwable, including a JSONException from getJSONObject, goes through sneakyThrow,
        // so invoke need not declare it.
        try {
            Unit unit2 = Unit.INSTANCE;
            switch (this.kind) {
                case 0: {
                    View view = (View) obj;
                    int i = AccountActivity.ZERO_VALUE;
                    Intrinsics.checkNotNullParameter(view, "it");
                    int i2 = UiKit.bgDeep;
                    LinearLayout vBox3 = UiKit.createVerticalLayout(this.activity, 0);
                    AccountActivity activity = this.activity;
                    // Padding is converted from dp: 18 on each side, 6 on top and none at the
                    // bottom.
                    vBox3.setPadding(UiKit.dpToPx(activity, 18), UiKit.dpToPx(activity, 6), UiKit.dpToPx(activity, 18), 0);
                    CheckBox checkBox = new CheckBox(this.activity);
                    checkBox.setText(LicenseKt.localized("My mobile " + this.phone + " has WhatsApp", "నా మొబైల్ " + this.phone + " కి WhatsApp ఉంది"));
                    // Example: a savedPhone that is null or equal to phone gives a checked box,
                    // while a different saved number gives an unchecked one.
                    checkBox.setChecked(this.savedPhone == null || this.savedPhone.equals(this.phone));
                    EditText editText = new EditText(this.activity);
                    String str2 = this.savedPhone;
                    // The checked case prefills the dial code of the detected country; otherwise
                    // the saved number is shown for editing.
                    editText.setText((str2 == null || str2.equals(this.phone)) ? AccountActivity.countryDialCode(CountryUtils.detectCountry(this.activity)) : this.savedPhone);
                    String strInputNumber = "+91 98765 43210";
                    editText.setHint(strInputNumber);
                    editText.setInputType(3);
                    // The field starts hidden when the box is checked, matching the initial
                    // choice; CheckChangeListener receives the field for later changes.
                    editText.setVisibility(checkBox.isChecked() ? 8 : 0);
                    checkBox.setOnCheckedChangeListener(new CheckChangeListener(0, editText));
                    vBox3.addView(checkBox);
                    vBox3.addView(editText);
                    // The Save listener is given the checkbox, the phone, the field and the
                    // activity.
                    TextHelpers.showNegativeDialog("Cancel", "రద్దు", new AlertDialog.Builder(this.activity).setTitle("🟢 WhatsApp").setView(vBox3).setPositiveButton(LicenseKt.localized("Save", "సేవ్"), new DialogConfirmListener(checkBox, this.phone, editText, this.activity)), null);
                    break;
                }

                default: {
                    ApiResponse apiResponse = (ApiResponse) obj;
                    int i = AccountActivity.ZERO_VALUE;
                    Intrinsics.checkNotNullParameter(apiResponse, "r");
                    // Only a successful response opens the team dialog; otherwise the error code
                    // becomes a toast.
                    if (apiResponse.isSuccess()) {
                        StringBuilder lines = new StringBuilder();
                        JSONObject body = apiResponse.body;
                        JSONArray members = body.optJSONArray("members");
                        // A missing members array is skipped and adds no member lines; invites
                        // below are handled the same way.
                        if (members != null) {
                            int length = members.length();
                            for (int i3 = 0; i3 < length; i3++) {
                                JSONObject member = members.getJSONObject(i3);
                                lines.append("• ");
                                String gmail = member.optString("name");
                                Intrinsics.checkNotNull(gmail);
                                // optString yields "" for a missing name and "null" for a JSON
                                // null, so both fall back to the email; e.g.
                                // {"name":null,"email":"a@x"} shows "a@x".
                                if (gmail.length() <= 0 || gmail.equals("null")) gmail = null;
                                if (gmail == null) gmail = member.optString("email");
                                lines.append(gmail);
                                lines.append(" — ");
                                String role = member.optString("role");
                                Intrinsics.checkNotNullExpressionValue(role, "optString(...)");
                                // Each member line reads "• name — role label", with the raw role
                                // mapped through roleLabel.
                                lines.append(AccountActivity.roleLabel(role));
                                lines.append('\n');
                            }
                        }
                        JSONArray invites = body.optJSONArray("invites");
                        if (invites != null) {
                            int length2 = invites.length();
                            for (int i4 = 0; i4 < length2; i4++) {
                                JSONObject invite = invites.getJSONObject(i4);
                                lines.append("✉ ");
                                lines.append(invite.optString("email"));
                                lines.append(" — ");
                                String inviteRole = invite.optString("role");
                                Intrinsics.checkNotNullExpressionValue(inviteRole, "optString(...)");
                                lines.append(AccountActivity.roleLabel(inviteRole));
                                // Invite lines carry an envelope mark and a localized "(invited)"
                                // suffix, which tell them apart from member lines.
                                lines.append(LicenseKt.localized(" (invited)", " (ఆహ్వానించారు)"));
                                lines.append('\n');
                            }
                        }
                        int i5 = UiKit.bgDeep;
                        AccountActivity accountActivity = this.activity;
                        LinearLayout vBox = UiKit.createVerticalLayout(accountActivity, 0);
                        vBox.setPadding(UiKit.dpToPx(accountActivity, 20), UiKit.dpToPx(accountActivity, 8), UiKit.dpToPx(accountActivity, 20), 0);
                        String string = lines.toString();
                        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
                        // Trimming drops the trailing newline of the last line; with no members
                        // and no invites the text view is empty.
                        vBox.addView(UiKit.createTextViewDefaults(accountActivity, kotlin.text.StringsKt.trim((CharSequence) string).toString(), 14.0f, -12303292, 16));
                        TextView hintView = UiKit.createTextViewDefaults(accountActivity, LicenseKt.localized("Invite a Gmail address. They sign in with it on their phone and tap Accept.", "Gmail అడ్రస్\u200cని ఆహ్వానించండి. వాళ్ళు తమ ఫోన్\u200cలో అదే Gmail తో సైన్ ఇన్ అయ్యి 'అంగీకరించు' నొక్కుతారు."), 13.0f, -7829368, 16);
                        hintView.setPadding(0, UiKit.dpToPx(this.activity, 12), 0, 0);
                        vBox.addView(hintView);
                        EditText editText2 = new EditText(this.activity);
                        editText2.setHint("name@gmail.com");
                        editText2.setInputType(33);
                        editText2.setSingleLine(true);
                        vBox.addView(editText2);
                        // One ActionDispatcher serves both invite buttons; RoleDialogListener's
                        // second argument, 0 for operator and 1 for admin, tells them apart.
                        ActionDispatcher lambdaInviteHelper = new ActionDispatcher(editText2, this.activity, this.savedPhone);
                        AlertDialog.Builder builderView = new AlertDialog.Builder(this.activity).setTitle("👥 " + LicenseKt.localized("Team", "టీమ్") + " — " + this.phone).setView(vBox);
                        String localizedInviteOperator = LicenseKt.localized("Invite operator", "ఆపరేటర్\u200cగా ఆహ్వానించు");
                        String localizedClose = "మూసివేయి";
                        // Close is given no listener.
                        builderView.setPositiveButton(localizedInviteOperator, new RoleDialogListener(lambdaInviteHelper, 0)).setNegativeButton(LicenseKt.localized("Close", localizedClose), (DialogInterface.OnClickListener) null);
                        // Only the owner may invite admins.
                        if (Intrinsics.areEqual(body.optString("role"), "owner")) {
                            builderView.setNeutralButton(LicenseKt.localized("Invite admin", "అడ్మిన్\u200cగా ఆహ్వానించు"), new RoleDialogListener(lambdaInviteHelper, 1));
                        }
                        builderView.show();
                    } else {
                        String errorCode = apiResponse.getErrorCode();
                        // The error code goes through localizeError before it is shown.
                        this.activity.showToast(AccountActivity.localizeError(errorCode));
                    }
                    break;
                }
            }
            return unit2;
        } catch (Throwable thrown) {
            // Written as a throw so that this branch needs no return value after it.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) unchanged through the unchecked callback.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked and the original throwable is thrown as
        // is; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}

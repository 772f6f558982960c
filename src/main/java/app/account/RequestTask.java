/*
 * A background task with four kinds, each built by its own constructor, that sends account
 * requests through ApiClient and returns the result for a callback. Kind 0 checks a phone code,
 * kind 1 registers a church and then the device, kind 2 queues a DeferredAction instead of
 * posting, and kind 3 invites a member by email and role. The three argument fields hold different
 * types in each kind, so each branch casts them in the layout its constructor wrote.
 */
package app.account;

import android.widget.EditText;

import com.fenviria.switcher.AccountActivity;

import app.api.ApiClient;
import app.api.ApiResponse;
import app.api.SessionManager;

import java.io.Serializable;

import org.json.JSONObject;

public final class RequestTask implements kotlin.jvm.functions.Function0 {
    /**
     * Set by the constructor that was used; each branch of invoke depends on that pairing.
     */
    public final int kind;
    public final AccountActivity account;
    public final Object firstArg;
    /**
     * Typed Serializable because it holds a String in some kinds and a Ref.ObjectRef in kind 1.
     */
    public final Serializable secondArg;
    public final Object thirdArg;

    /**
     * Kind 1: the country is read from the ref only when invoke runs, so a country picked after
     * construction is still sent.
     */
    public RequestTask(AccountActivity account, EditText nameField, kotlin.jvm.internal.Ref.ObjectRef country, EditText referralField) {
        this.kind = 1;
        this.account = account;
        this.firstArg = nameField;
        this.secondArg = country;
        this.thirdArg = referralField;
    }

    /**
     * Kind 2: the JSON goes in firstArg and the second activity in thirdArg, the reverse of the
     * parameter order.
     */
    public RequestTask(AccountActivity account, AccountActivity activity, String text, JSONObject json) {
        this.kind = 2;
        this.account = account;
        this.thirdArg = activity;
        this.secondArg = text;
        this.firstArg = json;
    }

    /**
     * Kind 0: the code is read from codeField when invoke runs, not when the task is built.
     */
    public RequestTask(AccountActivity account, String phone, EditText codeField, String whatsapp) {
        this.kind = 0;
        this.account = account;
        this.secondArg = phone;
        this.firstArg = codeField;
        this.thirdArg = whatsapp;
    }

    /**
     * Kind 3: firstArg holds the role and thirdArg the email.
     */
    public RequestTask(AccountActivity account, String church, String email, String role) {
        this.kind = 3;
        this.account = account;
        this.secondArg = church;
        this.thirdArg = email;
        this.firstArg = role;
    }

    @Override
    public final Object invoke() {
        try {
            Object first = this.firstArg;
            Object third = this.thirdArg;
            Serializable second = this.secondArg;
            AccountActivity account = this.account;
            switch (this.kind) {
                case 0: {
                    int zero = AccountActivity.ZERO_VALUE;
                    ApiResponse notSignedIn = ApiClient.NOT_SIGNED_IN;
                    String code = TextHelpers.readText((EditText) first);
                    String phone = (String) second;
                    JSONObject body = new JSONObject().put("action", "verify").put("phone", phone).put("code", code);
                    String whatsapp = (String) third;
                    // The whatsapp key is left out of the body when the value is null or is
                    // blank.
                    if (whatsapp != null && !kotlin.text.StringsKt.isBlank(whatsapp)) {
                        body.put("whatsapp", whatsapp);
                    }
                    return ApiClient.post(account, "phone", body, 10000);
                }
                case 1: {
                    int zero = AccountActivity.ZERO_VALUE;
                    ApiResponse notSignedIn = ApiClient.NOT_SIGNED_IN;
                    // The name is read straight from getText, not through TextHelpers.readText like the
                    // other fields.
                    String name = ((EditText) first).getText().toString();
                    String country = (String) ((kotlin.jvm.internal.Ref.ObjectRef) second).element;
                    String referral = TextHelpers.readText((EditText) third);
                    JSONObject body = new JSONObject().put("action", "register").put("name", name).put("country", country)
                            .put("referral_code", referral).put("device_key_hash", SessionManager.INSTANCE.getKeyFingerprint());
                    ApiResponse response = ApiClient.post(account, "church", body, 10000);
                    kotlin.Pair result;
                    // The result is a Pair of the register response and the device response; the
                    // second part is null when registration failed, so the callback must check it.
                    if (!response.isSuccess()) {
                        result = new kotlin.Pair(response, null);
                    } else {
                        JSONObject church = response.body.optJSONObject("church");
                        // A successful body with no church object falls back to an empty one, so
                        // optString returns empty id and name instead of throwing.
                        if (church == null) {
                            church = new JSONObject();
                        }
                        String id = church.optString("id");
                        String churchName = church.optString("name");
                        // registerDevice runs right after on the same thread, so both requests
                        // finish before invoke returns.
                        ApiResponse selected = LicenseKt.registerDevice(account, id, churchName);
                        result = new kotlin.Pair(response, selected);
                    }
                    return result;
                }
                case 2: {
                    int zero = AccountActivity.ZERO_VALUE;
                    JSONObject json = (JSONObject) first;
                    AccountActivity activity = (AccountActivity) third;
                    String text = (String) second;
                    // No request is made here; it queues DeferredAction and returns at once, so the
                    // caller never sees that task's result.
                    account.runInBackground(new DeferredAction(activity, text, json, 0), new CaseLambda(account, activity, 0));
                    return kotlin.Unit.INSTANCE;
                }
                default: {
                    int zero = AccountActivity.ZERO_VALUE;
                    ApiResponse notSignedIn = ApiClient.NOT_SIGNED_IN;
                    String church = (String) second;
                    String email = (String) third;
                    String role = (String) first;
                    JSONObject body = new JSONObject().put("action", "invite").put("church_id", church)
                            .put("email", email).put("role", role);
                    return ApiClient.post(account, "members", body, 10000);
                }
            }
        } catch (Throwable thrown) {
            // Any throwable, such as JSONException from put, is rethrown unwrapped so the
            // background runner sees its original type.
            throw rethrow(thrown);
        }
    }

    // rethrows checked exceptions such as JSONException without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

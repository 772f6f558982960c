/*
 * Builds one of three JSON request bodies and sends it with ApiClient.post; callers pass it to
 * AccountActivity.runInBackground, and the ApiResponse it returns goes to the paired callback.
 * Kind 0 lists the members of the church id held in phone, kind 1 starts phone verification, and
 * any other kind sends a WhatsApp number. Every kind posts with the activity as context and the
 * same 10000 argument.
 */
package app.account;

import com.fenviria.switcher.AccountActivity;

import app.api.ApiClient;
import app.api.ApiResponse;

import org.json.JSONObject;

public final class MemberRequestTask implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final AccountActivity account;
    /**
     * Holds the value put in the body: a church id for kind 0, a phone for kind 1, and a WhatsApp
     * number for any other kind.
     */
    public final String phone;

    public MemberRequestTask(AccountActivity accountActivity, String str, int i) {
        this.kind = i;
        this.account = accountActivity;
        this.phone = str;
    }

    @Override
    public final Object invoke() {
        try {
            String value = this.phone;
            AccountActivity account = this.account;
            switch (this.kind) {
                case 0: {
                    int zero = AccountActivity.ZERO_VALUE;
                    ApiResponse notSignedIn = ApiClient.NOT_SIGNED_IN;
                    JSONObject body = new JSONObject().put("action", "list").put("church_id", value);
                    return ApiClient.post(account, "members", body, 10000);
                }
                case 1: {
                    int zero = AccountActivity.ZERO_VALUE;
                    ApiResponse notSignedIn = ApiClient.NOT_SIGNED_IN;
                    JSONObject body = new JSONObject().put("action", "start").put("phone", value);
                    return ApiClient.post(account, "phone", body, 10000);
                }
                default: {
                    int zero = AccountActivity.ZERO_VALUE;
                    ApiResponse notSignedIn = ApiClient.NOT_SIGNED_IN;
                    JSONObject body = new JSONObject().put("action", "whatsapp").put("whatsapp", value);
                    return ApiClient.post(account, "phone", body, 10000);
                }
            }
        } catch (Throwable thrown) {
            // Any throwable, including a checked JSONException from put, leaves unwrapped, so the
            // background runner sees its original type.
            throw rethrow(thrown);
        }
    }

    // rethrows checked exceptions such as JSONException without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T lets the compiler treat the throw as unchecked; at runtime the same object
        // is thrown, so the declared RuntimeException is never returned.
        throw (T) thrown;
    }
}

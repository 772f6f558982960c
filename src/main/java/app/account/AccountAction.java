/*
 * A Function0 that runs one of four account tasks chosen by mode and returns that task's result
 * object. Mode 0 fetches the signed-in profile, mode 1 runs the license check, mode 2 signs out
 * and wipes the stored credentials, and any other mode posts an accept action to the members
 * endpoint. Modes 0 and 2 read tokens through the SessionManager singleton, so they see whatever
 * it stored at sign-in.
 */
package app.account;

import com.fenviria.switcher.AccountActivity;

import app.api.ApiClient;
import app.api.ApiResponse;
import app.api.SessionManager;

import kotlin.Unit;


import java.util.List;

import kotlin.jvm.functions.Function0;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class AccountAction implements Function0 {
    public final AccountActivity activity;
    public final int mode;

    public AccountAction(AccountActivity accountActivity, int i) {
        this.mode = i;
        this.activity = accountActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                int i = AccountActivity.ZERO_VALUE;
                ApiResponse apiResponse = ApiClient.NOT_SIGNED_IN;
                AccountActivity accountActivity = this.activity;
                Intrinsics.checkNotNullParameter(accountActivity, "ctx");
                SessionManager sessionManager = SessionManager.INSTANCE;
                String accessToken = sessionManager.getAccessToken(accountActivity);
                // With no access token, a stored refresh token gives an ApiResponse with code -1
                // and an empty JSON body rather than NOT_SIGNED_IN. Callers can then tell that
                // case apart from having no credentials at all.
                if (accessToken == null) {
                    if (SessionManager.INSTANCE.readEncrypted(accountActivity, "refresh") != null) {
                        return new ApiResponse(-1, new JSONObject());
                    }
                    return ApiClient.NOT_SIGNED_IN;
                }
                String concat = "https://backend.example/functions/v1/".concat("me");
                Intrinsics.checkNotNullParameter(concat, "url");
                // With a token, the GET goes to the me path under the functions base URL, carries
                // the token, and passes 10000 as the last argument, as modes 1 and 3 also do.
                return SessionManager.sendRequest("GET", concat, null, accessToken, 10000);
            case 1:
                int i2 = AccountActivity.ZERO_VALUE;
                AccountActivity accountActivity2 = this.activity;
                return LicenseKt.checkLicense(accountActivity2, 10000);
            case 2:
                // Sign out on the server, then wipe the stored credentials.
                int i3 = AccountActivity.ZERO_VALUE;
                AccountActivity accountActivity3 = this.activity;
                Intrinsics.checkNotNullParameter(accountActivity3, "ctx");
                SessionManager sessionManager2 = SessionManager.INSTANCE;
                // This reads the stored access entry directly rather than through getAccessToken.
                // The logout POST is sent only when that entry exists, and it passes the shorter
                // 4000.
                String readEncrypted = sessionManager2.readEncrypted(accountActivity3, "access");
                if (readEncrypted != null) {
                    SessionManager.sendRequest("POST", "https://backend.example/auth/v1/logout", null, readEncrypted, 4000);
                }
                // Writing null under each of the five keys clears them. The loop runs after the
                // logout call returns, and it runs even when no access token was stored.
                for (String writeEncrypted : (List<String>) kotlin.collections.ArraysKt.asList(new String[]{"access", "refresh", "expires", "email", "pkce"})) {
                    sessionManager2.writeEncrypted(accountActivity3, writeEncrypted, null);
                }
                return Unit.INSTANCE;
            default:
                int i4 = AccountActivity.ZERO_VALUE;
                ApiResponse apiResponse2 = ApiClient.NOT_SIGNED_IN;
                AccountActivity accountActivity4 = this.activity;
                Intrinsics.checkNotNullParameter(accountActivity4, "ctx");
                JSONObject put;
                try {
                    // The request body is {"action":"accept"}. The checked JSONException that put
                    // declares is rethrown unchecked.
                    put = new JSONObject().put("action", "accept");
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                return ApiClient.post(accountActivity4, "members", put, 10000);
        }
    }
}

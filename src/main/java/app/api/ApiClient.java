package app.api;

import android.content.Context;

import org.json.JSONObject;

/** POSTs JSON to the backend functions with the current access token. */
public final class ApiClient {

    /**
     * One shared 401 response whose getErrorCode() yields "not_signed_in".
     */
    public static final ApiResponse NOT_SIGNED_IN;

    static {
        try {
            NOT_SIGNED_IN = new ApiResponse(401, new JSONObject().put("error", new JSONObject().put("code", "not_signed_in")));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * slug is appended to the functions base path as given, and option is passed through unchanged
     * to sendRequest.
     */
    public static ApiResponse post(Context context, String slug, JSONObject jsonObject, int option) {
        String token = SessionManager.INSTANCE.getAccessToken(context);

        if (token == null) {
            // No access token: a transient failure (-1) while a refresh token is still stored, else not signed in.
            return SessionManager.INSTANCE.readEncrypted(context, "refresh") != null
                    ? new ApiResponse(-1, new JSONObject()) : NOT_SIGNED_IN;
        }
        String url = "https://project.example/functions/v1/".concat(slug);
        return SessionManager.sendRequest("POST", url, jsonObject, token, option);
    }

    // Rethrows the original exception unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

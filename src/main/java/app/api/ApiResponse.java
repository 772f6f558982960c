/*
 * Wraps one result as a status plus a JSON body and reduces a failure to one error-code string.
 * ApiClient builds these objects, and uses status -1 when there is no access token but a refresh
 * token is still stored; getErrorCode reports that case as offline.
 */
package app.api;

import app.account.TextHelpers;

import org.json.JSONObject;

public final class ApiResponse {
    public final int status;
    public final JSONObject body;

    public ApiResponse(int status, JSONObject body) {
        this.status = status;
        this.body = body;
    }


    /**
     * The server's error code: the nested `error.code` first, else `error_code`, else the bare `error` string on a
     * failure, else `offline` or `http_<status>`.
     */
    public final String getErrorCode() {
        JSONObject json = this.body;
        JSONObject nested = json.optJSONObject("error");
        String nestedCode;

        if (nested != null) {
            // optString returns an empty string when the key is missing, so the length checks here
            // and below stand for absence rather than null tests.
            String code = nested.optString("code");

            nestedCode = code != null && code.length() > 0 ? code : null;
            if (nestedCode != null) {
                return nestedCode;
            }
        }
        String errorCode = json.optString("error_code");

        String result = errorCode.length() > 0 ? errorCode : null;
        if (result == null) {
            String error = json.optString("error");

            boolean hasError = error.length() > 0;
            String message = null;
            // A bare error string counts only on failure. For example, status 200 with body
            // {"error":"x"} falls through to the empty-string result.
            if (hasError && !this.isSuccess()) {
                message = error;
            }
            result = message;
            if (result == null) {
                int status = this.status;
                if (status == -1) {
                    result = "offline";
                } else if (!this.isSuccess()) {
                    result = TextHelpers.concatIntString(status, "http_");
                } else {
                    result = "";
                }
            }
        }

        return result;
    }

    /** Whether the status is 2xx. */
    public final boolean isSuccess() {
        return 200 <= this.status && this.status < 300;
    }

}

/*
 * Takes the ApiResponse of a background request and reports it to the user through
 * AccountActivity. Kind 0 follows a phone start request: it stores the pending number and the
 * resend cooldown that ActionClickListener2 checks, then refreshes the screen. Any other kind
 * reports an invite result, using value as the invited address.
 */
package app.account;

import com.fenviria.switcher.AccountActivity;

import app.api.ApiResponse;

public final class ResponseCallback implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final AccountActivity account;
    public final String value;

    public ResponseCallback(AccountActivity accountActivity, String str, int i) {
        this.kind = i;
        this.account = accountActivity;
        this.value = str;
    }

    @Override
    public final Object invoke(Object obj) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        String value = this.value;
        AccountActivity account = this.account;
        ApiResponse response = (ApiResponse) obj;
        switch (this.kind) {
            case 0: {
                int zero = AccountActivity.ZERO_VALUE;
                // already_verified counts as success for the cooldown, but not for the pending
                // number.
                if (!response.isSuccess() && !"already_verified".equals(response.getErrorCode())) {
                    String error = response.getErrorCode();
                    account.showToast(AccountActivity.localizeError(error));
                } else {
                    account.pendingText = value;
                    long now = System.currentTimeMillis();
                    // resend_after is read as seconds with a default of 30; a reply of 45 at now =
                    // 1000000 gives resendAt 1045000.
                    account.resendAt = response.body.optLong("resend_after", 30L) * 1000 + now;
                    if (response.isSuccess()) {
                        account.showToast(LicenseKt.localized("Code sent", "\u0c15\u0c4b\u0c21\u0c4d \u0c2a\u0c02\u0c2a\u0c3e\u0c02"));
                    } else {
                        // For already_verified the pending number set above is cleared again, and
                        // no "Code sent" toast is shown.
                        account.pendingText = null;
                    }
                }
                // Runs on every outcome, errors included, so the screen shows the new state either
                // way.
                account.refreshOrShowSignIn();
                return unit;
            }
            default: {
                int zero = AccountActivity.ZERO_VALUE;
                String message;
                if (response.isSuccess()) {
                    // The address is appended right after the localized prefix, which is why the
                    // English form ends in a space.
                    message = LicenseKt.localized("Invited ",
                            "\u0c06\u0c39\u0c4d\u0c35\u0c3e\u0c28\u0c3f\u0c02\u0c1a\u0c3e\u0c30\u0c41: ") + value;
                } else {
                    String error = response.getErrorCode();
                    message = AccountActivity.localizeError(error);
                }
                account.showToast(message);
                return unit;
            }
        }
    }
}

package app.account;

import com.fenviria.switcher.AccountActivity;

import app.api.ApiResponse;

public final class ResponseCallback implements o.l_2 {
    public final int kind;
    public final AccountActivity account;
    public final String value;

    public ResponseCallback(AccountActivity accountActivity, String str, int i) {
        this.kind = i;
        this.account = accountActivity;
        this.value = str;
    }

    @Override
    public final Object b(Object obj) {
        g.g_2 unit = g.g_2.a;
        String value = this.value;
        AccountActivity account = this.account;
        ApiResponse response = (ApiResponse) obj;
        switch (this.kind) {
            case 0: {
                int zero = AccountActivity.ZERO_VALUE;
                // already_verified is not shown as an error; it still sets the resend timer.
                if (!response.isOk() && !"already_verified".equals(response.errorCode())) {
                    String error = response.errorCode();
                    account.showMessage(AccountActivity.errorText(error));
                } else {
                    account.pendingPhone = value;
                    long now = System.currentTimeMillis();
                    // resend_after is in seconds and defaults to 30; a value of 45 gives now +
                    // 45000 ms.
                    account.resendAt = response.body.optLong("resend_after", 30L) * 1000 + now;
                    if (response.isOk()) {
                        account.showMessage(LicenseKt.localized("Code sent", "\u0c15\u0c4b\u0c21\u0c4d \u0c2a\u0c02\u0c2a\u0c3e\u0c02"));
                    } else {
                        // Already verified means no code is pending, so the stored number is
                        // cleared.
                        account.pendingPhone = null;
                    }
                }
                // Runs on every outcome so the screen shows the new state.
                account.refresh();
                return unit;
            }
            default: {
                int zero = AccountActivity.ZERO_VALUE;
                String message;
                if (response.isOk()) {
                    // value is appended to the confirmation text.
                    message = LicenseKt.localized("Invited ",
                            "\u0c06\u0c39\u0c4d\u0c35\u0c3e\u0c28\u0c3f\u0c02\u0c1a\u0c3e\u0c30\u0c41: ") + value;
                } else {
                    String error = response.errorCode();
                    message = AccountActivity.errorText(error);
                }
                account.showMessage(message);
                return unit;
            }
        }
    }
}

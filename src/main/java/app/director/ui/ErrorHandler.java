package app.director.ui;

import android.util.Log;

import com.fenviria.switcher.director.DirectorActivity;

import app.account.LicenseKt;

/**
 * Posted to the main thread when a background file job fails; tells the user what failed and
 * why. kind: 0 a background picture, 1 a songs file, 2 an imported picture, any other a logo.
 */
public final class ErrorHandler implements Runnable {
    public final DirectorActivity activity;
    public final Exception error;
    public final int kind;

    public ErrorHandler(DirectorActivity activity, Exception error, int kind) {
        this.activity = activity;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public final void run() {
        String what;
        switch (this.kind) {
            case 0:
                what = LicenseKt.localized("Could not use the picture: ", "\u0c1a\u0c3f\u0c24\u0c4d\u0c30\u0c02 \u0c35\u0c3e\u0c21\u0c32\u0c47\u0c15\u0c2a\u0c4b\u0c2f\u0c3e\u0c02: ");
                break;
            case 1:
                what = LicenseKt.localized("Could not read the songs file: ", "\u0c2a\u0c3e\u0c1f\u0c32 \u0c2b\u0c48\u0c32\u0c4d \u0c1a\u0c26\u0c35\u0c32\u0c47\u0c15\u0c2a\u0c4b\u0c2f\u0c3e\u0c02: ");
                break;
            case 2:
                what = LicenseKt.localized("Could not add the picture: ", "\u0c1a\u0c3f\u0c24\u0c4d\u0c30\u0c02 \u0c1c\u0c4b\u0c21\u0c3f\u0c02\u0c1a\u0c32\u0c47\u0c15\u0c2a\u0c4b\u0c2f\u0c3e\u0c02: ");
                break;
            default:
                what = LicenseKt.localized("Could not use the logo: ", "\u0c32\u0c4b\u0c17\u0c4b \u0c35\u0c3e\u0c21\u0c32\u0c47\u0c15\u0c2a\u0c4b\u0c2f\u0c3e\u0c02: ");
                break;
        }
        // The exception's own message says why (too big, not a picture ...); a bare exception
        // shows its class instead.
        String why = this.error.getMessage();
        if (why == null) {
            why = this.error.toString();
        }
        Log.w("FenviRia", what + why);
        this.activity.toast(what + why);
    }
}

/*
 * Runnable that shows a toast with a fallback message. When seconds is positive, it first prepends
 * a localized highlight label.
 */
package app.director.ui;

import app.account.LicenseKt;
import app.account.TextHelpers;

import com.fenviria.switcher.director.DirectorActivity;

public final class HighlightNotifier implements Runnable {
    public final DirectorActivity activity;
    public final int seconds;
    public final int highlightIndex;
    public final String fallbackMessage;

    public HighlightNotifier(int seconds, int highlightIndex, DirectorActivity directorActivity, String str) {
        this.activity = directorActivity;
        this.seconds = seconds;
        this.highlightIndex = highlightIndex;
        this.fallbackMessage = str;
    }

    @Override
    public final void run() {
        int i = this.seconds;
        String str = this.fallbackMessage;
        // For index 2 and 15 seconds, the English prefix reads "⭐ Highlight 2: 15 s Short — "
        // followed by the message. With zero or fewer seconds, only the message is shown.
        if (i > 0) {
            int index = this.highlightIndex;
            str = TextHelpers.plusStrings(LicenseKt.localized("\u2b50 Highlight " + index + ": " + i + " s Short \u2014 ", "\u2b50 \u0c39\u0c48\u0c32\u0c48\u0c1f\u0c4d " + index + ": " + i +
                    " \u0c38\u0c46\u0c15\u0c28\u0c4d\u0c32 Short \u2014 "), str);
        }
        this.activity.toast(str);
    }
}

/*
 * Saves whether verses are shown as a lower third or full screen, then confirms the choice in a
 * toast.
 */
package app.director.ui;

import app.account.LicenseKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.fenviria.switcher.director.DirectorActivity;

public final class BibleDisplayToggle implements Function0 {
    public final DirectorActivity activity;
    public final boolean lowerThird;

    public BibleDisplayToggle(DirectorActivity activity, boolean lowerThird) {
        this.activity = activity;
        this.lowerThird = lowerThird;
    }

    @Override
    public final Object invoke() {
        // Stored as "lt" or "full" under bibleShowAs; apply writes to disk in the background.
        this.activity.getPrefs().edit().putString("bibleShowAs", this.lowerThird ? "lt" : "full").apply();
        DirectorActivity directorActivity = this.activity;
        String str = "Verses: full screen";
        String telugu = "వచనాలు: ఫుల్ స్క్రీన్";
        if (this.lowerThird) {
            str = "Verses: lower third";
            telugu = "వచనాలు: లోయర్ థర్డ్";
        }
        // The English text and its telugu pair go through LicenseKt.localized, and the result is
        // toasted.
        directorActivity.toast(LicenseKt.localized(str, telugu));
        return Unit.INSTANCE;
    }
}

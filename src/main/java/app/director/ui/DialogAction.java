/*
 * Opens one of five prompts for the activity's list of items, chosen by caseIndex: a song search,
 * a Bible reference, a two-line text, a named entry, or a confirmation to clear the order of
 * service. Text prompts go through UiKit.showTextInputDialog with a DirectorCallback2 that carries
 * the activity, the same list and its own kind number, so what happens to the typed text is
 * decided there, not here. Every visible string comes from LicenseKt.localized with an English and
 * a Telugu form. Every branch returns Unit after starting its dialog or toast.
 */
package app.director.ui;

import android.app.AlertDialog;

import app.account.DialogClickHandler;
import app.account.LicenseKt;
import app.account.TextHelpers;
import app.account.UiKit;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DialogAction implements Function0 {
    public final int caseIndex;
    public final DirectorActivity activity;
    public final List items;

    /**
     * The list is kept by reference, not copied, so callbacks built later work on the caller's own
     * list.
     */
    public DialogAction(DirectorActivity directorActivity, List list, int i) {
        this.caseIndex = i;
        this.activity = directorActivity;
        this.items = list;
    }

    @Override
    public final Object invoke() {
        switch (this.caseIndex) {
            case 0: {
                DirectorActivity directorActivity = this.activity;
                // With no songs stored, only a toast appears; the search prompt would have nothing
                // to match, so it is skipped entirely.
                if (directorActivity.loadSongs().isEmpty()) {
                    directorActivity.toast(LicenseKt.localized("No songs yet \u2014 add or import them in \ud83c\udfb5 Songs", "\u0c07\u0c02\u0c15\u0c3e \u0c2a\u0c3e\u0c1f\u0c32\u0c41 \u0c32\u0c47\u0c35\u0c41 \u2014 \ud83c\udfb5 \u0c2a\u0c3e\u0c1f\u0c32\u0c41 \u0c32\u0c4b \u0c1c\u0c4b\u0c21\u0c3f\u0c02\u0c1a\u0c02\u0c21\u0c3f / \u0c07\u0c02\u0c2a\u0c4b\u0c30\u0c4d\u0c1f\u0c4d \u0c1a\u0c47\u0c2f\u0c02\u0c21\u0c3f"));
                } else {
                    int bgDeep = UiKit.bgDeep;
                    String localized = LicenseKt.localized("Song number or words (empty = all)", "\u0c2a\u0c3e\u0c1f \u0c28\u0c02\u0c2c\u0c30\u0c4d \u0c32\u0c47\u0c26\u0c3e \u0c2e\u0c3e\u0c1f\u0c32\u0c41 (\u0c16\u0c3e\u0c33\u0c40 = \u0c05\u0c28\u0c4d\u0c28\u0c40)");
                    List list = this.items;
                    // Kind 7 receives the typed number or words; the prompt tells the user that
                    // empty input means all songs.
                    DirectorCallback2 directorCallback2 = new DirectorCallback2(directorActivity, list, 7);
                    // The field starts empty; the null and 24 are passed through to
                    // showTextInputDialog unchanged, here as in the other text prompts.
                    UiKit.showTextInputDialog(directorActivity, localized, "", null, directorCallback2, 24);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                int bgDeep = UiKit.bgDeep;
                String localized2 = LicenseKt.localized("Reference, e.g. John 3:16-18", "\u0c30\u0c3f\u0c2b\u0c30\u0c46\u0c28\u0c4d\u0c38\u0c4d, \u0c09\u0c26\u0c3e: \u0c2f\u0c4b\u0c39\u0c3e\u0c28\u0c41 3:16-18");
                List list2 = this.items;
                DirectorActivity directorActivity2 = this.activity;
                // Kind 8 handles a reference typed in a form such as John 3:16-18.
                DirectorCallback2 directorCallback22 = new DirectorCallback2(directorActivity2, list2, 8);
                UiKit.showTextInputDialog(directorActivity2, localized2, "", null, directorCallback22, 24);
                return Unit.INSTANCE;
            }
            case 2: {
                int bgDeep = UiKit.bgDeep;
                // The prompt shows a pipe between the main and second line, so the user types both
                // in one field, e.g. Welcome | Sunday service.
                String localized3 = LicenseKt.localized("Main line | second line", "\u0c2a\u0c4d\u0c30\u0c27\u0c3e\u0c28 \u0c32\u0c48\u0c28\u0c41 | \u0c30\u0c46\u0c02\u0c21\u0c4b \u0c32\u0c48\u0c28\u0c41");
                List list3 = this.items;
                DirectorActivity directorActivity3 = this.activity;
                // This DirectorCallback2 constructor takes the list before the activity, the
                // reverse of cases 0 and 1.
                DirectorCallback2 directorCallback23 = new DirectorCallback2(list3, directorActivity3, 11);
                UiKit.showTextInputDialog(directorActivity3, localized3, "", null, directorCallback23, 24);
                return Unit.INSTANCE;
            }
            case 3: {
                int bgDeep = UiKit.bgDeep;
                String localized4 = LicenseKt.localized("Name (e.g. Sermon)", "\u0c2a\u0c47\u0c30\u0c41 (\u0c09\u0c26\u0c3e: \u0c2a\u0c4d\u0c30\u0c38\u0c02\u0c17\u0c02)");
                // The field is prefilled with Sermon in the current language, so confirming at
                // once hands that name to kind 6.
                String localized5 = LicenseKt.localized("Sermon", "\u0c2a\u0c4d\u0c30\u0c38\u0c02\u0c17\u0c02");
                List list4 = this.items;
                DirectorActivity directorActivity4 = this.activity;
                DirectorCallback2 directorCallback24 = new DirectorCallback2(list4, directorActivity4, 6);
                UiKit.showTextInputDialog(directorActivity4, localized4, localized5, null, directorCallback24, 24);
                return Unit.INSTANCE;
            }
            // Any caseIndex above 3, or below 0, lands here and asks before clearing.
            default: {
                DirectorActivity directorActivity5 = this.activity;
                AlertDialog.Builder title = new AlertDialog.Builder(directorActivity5).setTitle(LicenseKt.localized("Clear the order of service?", "\u0c06\u0c30\u0c3e\u0c27\u0c28 \u0c15\u0c4d\u0c30\u0c2e\u0c02 \u0c2e\u0c4a\u0c24\u0c4d\u0c24\u0c02 \u0c24\u0c40\u0c38\u0c47\u0c2f\u0c3e\u0c32\u0c3e?"));
                String localized6 = LicenseKt.localized("Clear", "\u0c24\u0c40\u0c38\u0c47\u0c2f\u0c4d");
                List list5 = this.items;
                // Only the positive button runs DialogClickHandler kind 3 with the list and
                // activity; the Cancel text is passed in both languages to
                // TextHelpers.showNegativeDialog together with the built dialog.
                TextHelpers.showNegativeDialog("Cancel", "\u0c30\u0c26\u0c4d\u0c26\u0c41", title.setPositiveButton(localized6, new DialogClickHandler(list5, directorActivity5, 3)), null);
                return Unit.INSTANCE;
            }
        }
    }
}

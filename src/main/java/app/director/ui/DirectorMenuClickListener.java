/*
 * Dispatches taps from the director screen's menu buttons: each instance carries a fixed action
 * code, and onClick switches on it to run one handler against the same DirectorActivity. Most
 * codes forward to a single activity method. Code 6 checks the license plan and backup readiness
 * before it starts a cloud settings backup. Codes 5, 4 and 0 build their dialogs here (keyboard
 * shortcuts, the web scenes list, the help menu) and hand the dialog's events to separate handler
 * objects. Any code without its own case goes to the camera-add path.
 */
package app.director.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fenviria.switcher.director.DirectorActivity;

import app.account.CaseLambda;
import app.account.CheckChangeListener;
import app.account.LicenseKt;
import app.account.UiKit;
import app.api.Plan;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DirectorMenuClickListener
        implements View.OnClickListener {
    /**
     * Selects the branch in onClick and is fixed at construction; 0 to 11 have their own cases,
     * while any other value, such as 12 or -1, falls to default.
     */
    public final int action;
    /**
     * Every branch reads or calls into this activity; the listener keeps no other state.
     */
    public final DirectorActivity activity;

    public DirectorMenuClickListener(DirectorActivity directorActivity, int n) {
        this.action = n;
        this.activity = directorActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            // Catch-all for unlisted codes: a connected camera link opens the add-camera menu,
            // otherwise link setup is shown, so this button never opens the add menu without a
            // link.
            default:
                if (this.activity.getCameraLink().isConnected()) {
                    this.activity.getCamImport().showCameraAddMenu();
                } else {
                    this.activity.showCameraLinkSetup();
                }
                return;
            case 11:
                this.activity.openImagePicker();
                return;
            // Codes 9 and 10 run the same handler, so either code may be given to a sound button.
            case 10:
                this.activity.showSoundOptions();
                return;
            case 9:
                this.activity.showSoundOptions();
                return;
            case 8:
                this.activity.openPanel(false);
                return;
            case 7:
                this.activity.startBackup(true);
                return;
            case 6: {
                DirectorActivity directorActivity = this.activity;
                Plan plan = LicenseKt.getPlan(directorActivity);
                // Plan gate: without cloudBackup the locked-feature dialog is shown and the branch
                // ends, so backup availability is not checked for such plans.
                if (!plan.cloudBackup) {
                    LicenseKt.showLockedDialog(directorActivity, LicenseKt.localized("\u2601 Settings backup in the church account", "\u2601 \u0c1a\u0c30\u0c4d\u0c1a\u0c3f \u0c05\u0c15\u0c4c\u0c02\u0c1f\u0c4d\u200c\u0c32\u0c4b \u0c38\u0c46\u0c1f\u0c4d\u0c1f\u0c3f\u0c02\u0c17\u0c4d\u0c38\u0c4d \u0c2c\u0c4d\u0c2f\u0c3e\u0c15\u0c2a\u0c4d"));
                    return;
                }
                // Second gate, reached only on an allowed plan; when no backup is available the
                // user is told to sign in and act as the Director, and no flags change.
                if (!BackupUtil.isBackupAvailable(directorActivity)) {
                    directorActivity.toast(LicenseKt.localized("Sign in and use this tablet as the Director first (\ud83d\udc64 Account)", "\u0c2e\u0c41\u0c02\u0c26\u0c41 \u0c38\u0c48\u0c28\u0c4d \u0c07\u0c28\u0c4d \u0c1a\u0c47\u0c38\u0c3f \u0c08 \u0c1f\u0c3e\u0c2c\u0c4d\u0c32\u0c46\u0c1f\u0c4d\u200c\u0c28\u0c3f \u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d\u200c\u0c17\u0c3e \u0c2a\u0c46\u0c1f\u0c4d\u0c1f\u0c02\u0c21\u0c3f (\ud83d\udc64 \u0c16\u0c3e\u0c24\u0c3e)"));
                    return;
                }
                directorActivity.toast(LicenseKt.localized("Saving\u2026", "\u0c38\u0c47\u0c35\u0c4d \u0c05\u0c35\u0c41\u0c24\u0c4b\u0c02\u0c26\u0c3f\u2026"));
                // Both activity flags are set before startBackup is called, so they are already in
                // place when the backup begins.
                directorActivity.paused = true;
                directorActivity.isPaused = false;
                Context applicationContext = directorActivity.getApplicationContext();
                // checkNotNullExpressionValue throws a NullPointerException on a null value, so
                // the backup never receives a null context; the prefs check below works the same
                // way.
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                SharedPreferences preferences = directorActivity.getPrefs();
                Intrinsics.checkNotNullExpressionValue(preferences, "<get-prefs>(...)");
                // The application context, not the activity, is passed on together with the
                // activity's prefs and a DirectorHandler built with code 3.
                BackupUtil.startBackup(applicationContext, preferences, new DirectorHandler(directorActivity, 3));
                return;
            }
            case 5: {
                DirectorActivity directorActivity = this.activity;
                // Keyboard shortcuts dialog: a vertical layout padded 14 dp left and right and 6
                // dp top and bottom holds a toggle, a help note and the option rows.
                LinearLayout linearLayout = UiKit.createVerticalLayout(directorActivity, 0);
                linearLayout.setPadding(UiKit.dpToPx(directorActivity, 14), UiKit.dpToPx(directorActivity, 6), UiKit.dpToPx(directorActivity, 14), UiKit.dpToPx(directorActivity, 6));
                CheckBox checkBox = new CheckBox(directorActivity);
                checkBox.setText(LicenseKt.localized("Use keyboard shortcuts (USB keyboard / one-hand keypad)", "\u0c15\u0c40\u0c2c\u0c4b\u0c30\u0c4d\u0c21\u0c4d \u0c37\u0c3e\u0c30\u0c4d\u0c1f\u0c4d\u200c\u0c15\u0c1f\u0c4d\u200c\u0c32\u0c41 \u0c35\u0c3e\u0c21\u0c41 (USB \u0c15\u0c40\u0c2c\u0c4b\u0c30\u0c4d\u0c21\u0c4d / \u0c12\u0c15 \u0c1a\u0c47\u0c24\u0c3f \u0c15\u0c40\u0c2a\u0c4d\u0c2f\u0c3e\u0c21\u0c4d)"));
                // The toggle reads the hkOn preference and shows as checked when the key was never
                // written, so shortcuts count as on by default.
                checkBox.setChecked(directorActivity.getPrefs().getBoolean("hkOn", true));
                checkBox.setOnCheckedChangeListener(new CheckChangeListener(1, directorActivity));
                linearLayout.addView(checkBox);
                linearLayout.addView(UiKit.createTextViewDefaults(directorActivity, LicenseKt.localized("Connect the keyboard with a USB-C OTG adapter (or a USB-C hub with the sound card). Touch an action, then press the key you want. Stopping the live / recording always needs Ctrl.", "\u0c15\u0c40\u0c2c\u0c4b\u0c30\u0c4d\u0c21\u0c4d\u200c\u0c28\u0c3f USB-C OTG \u0c05\u0c21\u0c3e\u0c2a\u0c4d\u0c1f\u0c30\u0c4d\u200c\u0c24\u0c4b (\u0c32\u0c47\u0c26\u0c3e \u0c38\u0c4c\u0c02\u0c21\u0c4d \u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c4d\u200c\u0c24\u0c4b \u0c15\u0c32\u0c3f\u0c2a\u0c3f USB-C \u0c39\u0c2c\u0c4d\u200c\u0c24\u0c4b) \u0c15\u0c32\u0c2a\u0c02\u0c21\u0c3f. \u0c12\u0c15 \u0c2a\u0c28\u0c3f \u0c1f\u0c1a\u0c4d \u0c1a\u0c47\u0c38\u0c3f, \u0c26\u0c3e\u0c28\u0c3f\u0c15\u0c3f \u0c15\u0c3e\u0c35\u0c32\u0c38\u0c3f\u0c28 \u0c15\u0c40 \u0c28\u0c4a\u0c15\u0c4d\u0c15\u0c02\u0c21\u0c3f. \u0c32\u0c48\u0c35\u0c4d / \u0c30\u0c3f\u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c3f\u0c02\u0c17\u0c4d \u0c06\u0c2a\u0c21\u0c3e\u0c28\u0c3f\u0c15\u0c3f \u0c0e\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c42 Ctrl \u0c15\u0c3e\u0c35\u0c3e\u0c32\u0c3f."), 12.0f, UiKit.textMuted, 16));
                LinearLayout linearLayout2 = new LinearLayout(directorActivity);
                // Orientation 1 is LinearLayout.VERTICAL, so buildOptionRows stacks its rows in a
                // single column.
                linearLayout2.setOrientation(1);
                DirectorActivity.buildOptionRows(linearLayout2, directorActivity, directorActivity);
                linearLayout.addView(linearLayout2);
                AlertDialog.Builder builder = new AlertDialog.Builder(directorActivity).setTitle(LicenseKt.localized("\u2328 Keyboard shortcuts", "\u2328 \u0c15\u0c40\u0c2c\u0c4b\u0c30\u0c4d\u0c21\u0c4d \u0c37\u0c3e\u0c30\u0c4d\u0c1f\u0c4d\u200c\u0c15\u0c1f\u0c4d\u200c\u0c32\u0c41"));
                ScrollView scrollView = new ScrollView(directorActivity);
                scrollView.addView(linearLayout);
                // Done has no listener and only closes the dialog; the neutral reset button is
                // handled by DirectorDialogAction with code 5.
                AlertDialog alertDialog = builder.setView(scrollView).setPositiveButton(LicenseKt.localized("Done", "\u0c38\u0c30\u0c47"), null).setNeutralButton(LicenseKt.localized("Reset to the defaults", "\u0c2e\u0c4a\u0c26\u0c1f\u0c3f \u0c15\u0c40\u0c32\u0c15\u0c41 \u0c2e\u0c3e\u0c30\u0c4d\u0c1a\u0c41"), new DirectorDialogAction(directorActivity, 5)).create();
                if (alertDialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("d");
                    throw null;
                }
                // Key and dismiss listeners are attached after create() and before show(), so key
                // presses reach DirectorKeyListener from the moment the dialog appears.
                alertDialog.setOnKeyListener(new DirectorKeyListener(directorActivity));
                alertDialog.setOnDismissListener(new DismissHandler(directorActivity, 1));
                alertDialog.show();
                return;
            }
            case 4: {
                DirectorActivity directorActivity = this.activity;
                ArrayList<SlideView> activeSessions = directorActivity.activeSessions;
                // collectionSizeOrDefault returns the size of activeSessions here, since it is a
                // collection, so the list is sized for one row per session.
                ArrayList<String> arrayList = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(activeSessions, 10));
                Iterator<SlideView> iterator = activeSessions.iterator();
                while (iterator.hasNext()) {
                    SlideView slideView = iterator.next();
                    // A session with meta gets the first icon; otherwise enabled picks the second
                    // and disabled the third. Meta sessions also show the word slide instead of
                    // their url, so a session titled News with no meta and enabled false reads as
                    // the third icon, News, a spaced dash, then its url.
                    String icon = slideView.hasMeta() ? "\ud83d\uddbc " : (slideView.enabled ? "\ud83d\udd24 " : "\ud83c\udf10 ");
                    arrayList.add(icon + slideView.title + "  \u2014  " + (slideView.hasMeta() ? LicenseKt.localized("slide", "\u0c38\u0c4d\u0c32\u0c48\u0c21\u0c4d") : slideView.url));
                }
                // plus returns a new list with the add entry last: for three sessions, rows 0 to 2
                // match activeSessions positions and row 3 is the add-a-link row.
                List<String> arrayList2 = CollectionsKt.plus(arrayList, LicenseKt.localized("\uff0b Add a link", "\uff0b \u0c32\u0c3f\u0c02\u0c15\u0c4d \u0c1c\u0c4b\u0c21\u0c3f\u0c02\u0c1a\u0c41"));
                // The choice dialog is given DirectorActionHandler2 with code 18 as its handler.
                UiKit.showChoiceDialog(directorActivity, LicenseKt.localized("Web scenes", "\u0c35\u0c46\u0c2c\u0c4d \u0c38\u0c40\u0c28\u0c4d\u0c38\u0c4d"), arrayList2, new DirectorActionHandler2(directorActivity, 18));
                return;
            }
            case 3:
                this.activity.showAutoCameraMenu();
                return;
            case 2:
                this.activity.showReports();
                return;
            case 1:
                this.activity.showToolsMenu();
                return;
            case 0: {
                DirectorActivity directorActivity = this.activity;
                Intrinsics.checkNotNullParameter(directorActivity, "a");
                List<String> list = CollectionsKt.listOf(new String[]{LicenseKt.localized("\ud83d\udd0d Check this phone", "\ud83d\udd0d \u0c08 \u0c2b\u0c4b\u0c28\u0c4d\u200c\u0c28\u0c3f \u0c1a\u0c46\u0c15\u0c4d \u0c1a\u0c47\u0c2f\u0c3f"), LicenseKt.localized("\ud83d\udcfa HDMI OUT \u2014 Program on a TV / projector", "\ud83d\udcfa HDMI \u0c05\u0c35\u0c41\u0c1f\u0c4d \u2014 Program \u0c28\u0c3f TV / \u0c2a\u0c4d\u0c30\u0c4a\u0c1c\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d\u200c\u0c32\u0c4b"), LicenseKt.localized("\ud83c\udfa5 HDMI IN \u2014 an HDMI camera into the phone", "\ud83c\udfa5 HDMI \u0c07\u0c28\u0c4d \u2014 HDMI \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e\u0c28\u0c3f \u0c2b\u0c4b\u0c28\u0c4d\u200c\u0c32\u0c4b\u0c15\u0c3f"), LicenseKt.localized("\ud83d\udcf1 Which phone for Director / Camera?", "\ud83d\udcf1 \u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d / \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e\u0c15\u0c3f \u0c0f \u0c2b\u0c4b\u0c28\u0c4d?")});
                // Help menu of four fixed topics; CaseLambda receives the same list instance that
                // the dialog shows.
                UiKit.showChoiceDialog(directorActivity, LicenseKt.localized("\u2753 Help", "\u2753 \u0c38\u0c39\u0c3e\u0c2f\u0c02"), list, new CaseLambda(directorActivity, list, 1));
            }
        }
    }
}

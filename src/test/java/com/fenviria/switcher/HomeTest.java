/*
 * Checks HomeActivity under Robolectric: the sign-in redirect without a session, the
 * English–Telugu switch, the device report under Help, the update offer from UpdateStub, the
 * background licence refresh against LicenseStub, permission handling for the camera card and for
 * role starts, and the plan lock dialog. Most tests start from signedIn and build the activity
 * with the testNoUpdate extra; the update test alone leaves it out and gets the update dialog.
 * AccountTest supplies the text, root and until helpers.
 */
package com.fenviria.switcher;

import static com.fenviria.switcher.AccountTest.a;
import static com.fenviria.switcher.AccountTest.root;
import static com.fenviria.switcher.AccountTest.text;
import static com.fenviria.switcher.AccountTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import app.account.LicenseKt;
import app.api.SessionManager;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Home screen: sign-in wall, language, help with the device report, update check, plan lock dialog. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeTest {
    @Before
    public void english() {
        // English first, so the labels asserted below are the English ones.
        a().getSharedPreferences("app", Context.MODE_PRIVATE).edit().putBoolean("telugu", false).commit();
    }

    /** A signed-in tablet that finished onboarding. */
    static void signedIn() throws Exception {
        // The session is stored with no user object, unlike AccountTest's signIn, and the
        // onboarded flag is set as well.
        SessionManager.saveSession(a(), new JSONObject().put("access_token", "stub.x.t").put("refresh_token", "r").put("expires_in", 3600));
        a().getSharedPreferences("app", Context.MODE_PRIVATE).edit().putBoolean("onboarded", true).commit();
    }

    static HomeActivity home(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /**
     * Searches depth-first for the first TextView whose text equals the label exactly, and returns
     * null when none does.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void withoutASessionHomeSendsToTheSignInWall() {
        HomeActivity h = home(new Intent(Intent.ACTION_MAIN).putExtra("testNoUpdate", true));
        // Home finishes during setup and starts the sign-in wall with the onboard extra.
        assertTrue(h.isFinishing());
        Intent next = shadowOf(h).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("onboard", false));
    }

    @Test
    public void theLanguageButtonSwitchesEveryLabelAndIsRemembered() throws Exception {
        signedIn();
        HomeActivity h = home(new Intent(Intent.ACTION_MAIN).putExtra("testNoUpdate", true));
        assertTrue(text(h).contains("🎬  DIRECTOR"));
        // The Telugu button relabels the screen. The button then reads English for switching back,
        // and the choice is stored under telugu.
        assertTrue(Start.tap(root(h), "తెలుగు"));
        assertTrue(text(h).contains("🎬  డైరెక్టర్"));
        assertTrue(text(h).contains("English"));
        assertTrue(h.getSharedPreferences("app", Context.MODE_PRIVATE).getBoolean("telugu", false));
    }

    @Test
    public void helpChecksThisPhone() throws Exception {
        signedIn();
        HomeActivity h = home(new Intent(Intent.ACTION_MAIN).putExtra("testNoUpdate", true));
        assertTrue(Start.tap(root(h), "❓ Help"));
        // The first item of the Help list opens the device report.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This phone", shadowOf(report).getTitle().toString());
        // The report is a TextView inside a ScrollView. Its CPU count must match the JVM's, while
        // the other lines are checked only by their fixed text.
        String shown = ((TextView) ((ScrollView) shadowOf(report).getView()).getChildAt(0)).getText().toString();
        assertTrue(shown, shown.contains(" GB · " + Runtime.getRuntime().availableProcessors() + " CPU cores"));
        assertTrue(shown, shown.contains("📺 HDMI output: nothing connected now."));
        assertTrue(shown, shown.contains("🎞 H.264 hardware encoder: "));
        assertTrue(shown, shown.contains("🎬 As Director: about "));
    }

    @Test
    public void anUpdateFromTheUpdateServerIsOfferedAndCanBeSkipped() throws Exception {
        Stubs.startFree("UpdateStub", 8783);
        try {
            signedIn();
            // No testNoUpdate extra here, so Home asks UpdateStub and shows its offer.
            HomeActivity h = home(new Intent(Intent.ACTION_MAIN));
            until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("🔄 New version 0.2.80 is ready", shadowOf(d).getTitle().toString());
            assertTrue(shadowOf(d).getMessage().toString().startsWith("Smoother camera switching."));
            // The neutral button skips this version. The test expects 180 stored under updSkip
            // once the looper has run the click.
            d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(180, h.getSharedPreferences("app", Context.MODE_PRIVATE).getInt("updSkip", 0));
        } finally {
            Stubs.stop(8783);
        }
    }

    @Test
    public void homeRefreshesTheLicenceInTheBackgroundAndRecordsTheRefusal() throws Exception {
        Stubs.startFree("LicenseStub", 8782);
        try {
            signedIn();
            SharedPreferences license = a().getSharedPreferences("gc_license", Context.MODE_PRIVATE);
            license.edit().putString("church_id", "c1").putString("church_name", "Grace Church").commit();
            HomeActivity h = home(new Intent(Intent.ACTION_MAIN).putExtra("testNoUpdate", true));
            // The stored church shows with the STARTER plan as soon as the screen is set up.
            assertTrue(text(h).contains("👤 STARTER"));
            // The refresh runs in the background. LicenseStub's refusal is recorded as
            // not_registered, and licenseLoaded ends false.
            until(() -> "not_registered".equals(license.getString("problem", "")) && !LicenseKt.licenseLoaded);
        } finally {
            Stubs.stop(8782);
        }
    }

    @Test
    public void theCameraCardAsksForTheCameraAndOpensNothingWithoutIt() throws Exception {
        signedIn();
        HomeActivity h = home(new Intent(Intent.ACTION_MAIN).putExtra("testNoUpdate", true));
        ((View) find(root(h), "📷  CAMERA").getParent()).performClick();
        // Clicking the camera label's parent, the card, leads to a permission request whose first
        // entry is CAMERA.
        ShadowActivity.PermissionsRequest asked = shadowOf(h).getLastRequestedPermission();
        assertEquals("android.permission.CAMERA", asked.requestedPermissions[0]);
        // -1 is PackageManager.PERMISSION_DENIED, so both requested permissions are refused.
        h.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1, -1});
        assertEquals("Camera permission is needed", ShadowToast.getTextOfLatestToast());
        // Robolectric records the permission request as a started activity. After it nothing else
        // is started, so no camera screen opens.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(h).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(h).getNextStartedActivity());
    }

    @Test
    public void aRoleStartThatAsksForPermissionsKeepsItsExtras() throws Exception {
        signedIn();
        // A role start asks for permissions first. Even with them refused, DirectorActivity is
        // started and the lang extra carries over.
        HomeActivity h = home(new Intent(Intent.ACTION_MAIN).putExtra("testNoUpdate", true).putExtra("role", "director").putExtra("lang", "en"));
        ShadowActivity.PermissionsRequest asked = shadowOf(h).getLastRequestedPermission();
        h.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1, -1});
        Intent next = shadowOf(h).getNextStartedActivity();
        assertEquals(com.fenviria.switcher.director.DirectorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("en", next.getStringExtra("lang"));
    }

    @Test
    public void aLockedFeatureNamesTheEnforcedPlan() throws Exception {
        signedIn();
        try {
            // Started with the testEnforce extra, the lock dialog names STARTER as the current
            // plan.
            HomeActivity h = home(new Intent(Intent.ACTION_MAIN).putExtra("testEnforce", true));
            LicenseKt.showLockedDialog(h, "📐 Sermon layouts");
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("🔒 Not in this church's plan", shadowOf(d).getTitle().toString());
            assertTrue(shadowOf(d).getMessage().toString().startsWith("📐 Sermon layouts\n\nCurrent plan: STARTER\n"));
        } finally {
            // Static licence state outlives the test, so it is reset here for the tests that
            // follow.
            LicenseKt.logEnabled = false;
            LicenseKt.cachedPlan = null;
        }
    }
}

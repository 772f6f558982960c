/*
 * Runs AccountActivity under Robolectric against backend, auth and licence stub servers and checks
 * its jobs end to end: Google sign-in, phone and WhatsApp verification, churches, invitations, the
 * team, church registration, the Director licence and sign-out. Setup goes straight through
 * SessionManager and the backend API, so each test starts from the account state it needs, then
 * opens the screen and taps by visible label. The static helpers, which AccountErrorsTest and
 * HomeTest import, read the window's text, find inputs by hint, pull SMS codes from the stub
 * output and pump the paused main looper until a condition holds.
 */
package com.fenviria.switcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import app.account.LicenseKt;
import app.api.SessionManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screen's jobs against the backend, sign-in and licence stand-ins, each on a free port. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountTest {
    /**
     * All three stubs run for the whole class, and tests stay apart by using distinct e-mails and
     * phone numbers.
     */
    @BeforeClass
    public static void servers() throws Exception {
        Stubs.startFree("BackendStub", 8780);
        Stubs.startFree("AuthStub", 8781);
        Stubs.startFree("LicenseStub", 8782);
    }

    @AfterClass
    public static void stopServers() {
        Stubs.stop(8780);
        Stubs.stop(8781);
        Stubs.stop(8782);
    }

    @Before
    public void english() {
        // Pins the language to English so the English labels and toasts asserted below match.
        RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE).edit().putBoolean("telugu", false).commit();
    }

    @Test
    public void signInWithGoogleComesBackSignedIn() throws Exception {
        // The activity is started with the onboard extra, as the sign-in wall is started
        // elsewhere.
        ActivityController<AccountActivity> c = Robolectric.buildActivity(AccountActivity.class, new Intent().putExtra("onboard", true)).setup();
        until(() -> text(c.get()).contains("Sign in with Google"));
        assertTrue(Start.tap(root(c.get()), "Sign in with Google"));
        Intent browser = shadowOf(c.get()).getNextStartedActivity();
        // Follows the browser step by hand. The login URL is fetched with redirects off so the
        // 302's Location can be delivered to the activity as a new intent.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getData().toString()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))));
        until(() -> text(c.get()).contains("tester@example.com"));
        // A freshly signed-in account still has to verify its mobile number, so the screen asks
        // for it.
        assertTrue(text(c.get()).contains("Verify your mobile number"));
        assertTrue(SessionManager.INSTANCE.readEncrypted(c.get(), "refresh") != null);
    }

    @Test
    public void phoneIsVerifiedWithTheSmsCodeAndAWrongCodeIsRefused() throws Exception {
        signIn("phone@example.com");
        AccountActivity a = open();
        until(() -> text(a).contains("Send code"));
        field(a, "+1").setText("+1 555 010 0001");
        Start.tap(root(a), "Send code");
        until(() -> ShadowToast.showedToast("Code sent") && text(a).contains("Verify"));
        // A code that is certainly different from the real one must be refused, and the Verify
        // button comes back for a second try.
        field(a, "6-digit code").setText(wrong(code("+15550100001")));
        Start.tap(root(a), "Verify");
        until(() -> ShadowToast.showedToast("That code is not right"));
        until(() -> text(a).contains("Verify"));
        field(a, "6-digit code").setText(code("+15550100001"));
        Start.tap(root(a), "Verify");
        // The number entered with spaces is shown with the spaces removed.
        until(() -> text(a).contains("+15550100001 ✅"));
        assertTrue(ShadowToast.showedToast("Number verified"));
    }

    @Test
    public void aMalformedWhatsAppNumberIsRefusedAndAGoodOneSaved() throws Exception {
        // The phone is verified through the API first, so the screen opens straight at the
        // WhatsApp line.
        verifiedPhone(signIn("wa@example.com"), "+15550100002");
        AccountActivity a = open();
        until(() -> text(a).contains("WhatsApp: same number"));
        Start.tap(root(a), "WhatsApp…");
        // Five digits with no plus sign and no country code are refused.
        whatsAppDialog("12345");
        until(() -> ShadowToast.showedToast("Enter the WhatsApp number with the country code, e.g. +91 98765 43210"));
        until(() -> text(a).contains("WhatsApp…"));
        Start.tap(root(a), "WhatsApp…");
        whatsAppDialog("+44 7700 900123");
        until(() -> text(a).contains("WhatsApp: +447700900123"));
        assertTrue(ShadowToast.showedToast("WhatsApp number saved"));
    }

    @Test
    public void theScreenShowsChurchesPlanAndInvitations() throws Exception {
        // Two owners each register a church, and Hope's owner invites Grace's owner as admin.
        // Grace's owner signed in last, so the screen shows Grace as owned and Hope as an
        // invitation.
        String hope = church("owner2@example.com", "+15550100004", "Hope Church");
        church("owner1@example.com", "+15550100003", "Grace Church");
        api(hope, "members", new JSONObject().put("action", "invite").put("church_id", id(hope)).put("email", "owner1@example.com").put("role", "admin"));
        onboarded();
        AccountActivity a = open();
        until(() -> text(a).contains("Invitations"));
        String shown = text(a);
        assertTrue(shown, shown.contains("⛪ Hope Church · admin"));
        // An owned church shows its ID on the next line instead of a role.
        assertTrue(shown, shown.contains("⛪ Grace Church\nChurch ID "));
        assertTrue(shown, shown.contains("Plan: PRO (trial) until "));
        assertTrue(shown, shown.contains("Use this tablet as Director"));
        assertTrue(shown, shown.contains("Not a Director yet."));
    }

    @Test
    public void acceptingAnInvitationJoinsTheChurchAndEndsOnboarding() throws Exception {
        String owner = church("owner3@example.com", "+15550100006", "Zion Church");
        api(owner, "members", new JSONObject().put("action", "invite").put("church_id", id(owner)).put("email", "op@example.com").put("role", "operator"));
        // The invited operator signs in after the owner, so the screen opens as the operator.
        verifiedPhone(signIn("op@example.com"), "+15550100005");
        AccountActivity a = open();
        until(() -> text(a).contains("⛪ Zion Church · operator"));
        Start.tap(root(a), "Accept");
        until(() -> ShadowToast.showedToast("Welcome!"));
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.getSharedPreferences("app", Context.MODE_PRIVATE).getBoolean("onboarded", false));
        // The owner's member list, fetched with the owner's token, now holds the operator with the
        // operator role.
        assertTrue(api(owner, "members", new JSONObject().put("action", "list").put("church_id", id(owner))).toString().contains("\"email\":\"op@example.com\",\"role\":\"operator\""));
    }

    @Test
    public void theTeamListsTheMembersAndInvitesAnOperator() throws Exception {
        String owner = church("owner4@example.com", "+15550100007", "Team Church");
        onboarded();
        AccountActivity a = open();
        until(() -> text(a).contains("👥 Team"));
        Start.tap(root(a), "👥 Team");
        until(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ViewGroup box = (ViewGroup) shadowOf(d).getView();
        // The dialog lists members first as bullet lines, and child 2 is the e-mail input. The
        // list check below shows the invite carries the operator role.
        assertEquals("• owner4@example.com — owner", ((TextView) box.getChildAt(0)).getText().toString());
        ((EditText) box.getChildAt(2)).setText("cam1@example.com");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> ShadowToast.showedToast("Invited cam1@example.com"));
        assertTrue(api(owner, "members", new JSONObject().put("action", "list").put("church_id", id(owner))).toString()
                .contains("{\"email\":\"cam1@example.com\",\"role\":\"operator\"}"));
    }

    @Test
    public void registeringAChurchStartsTheTrialAndShowsTheLicenceRefusal() throws Exception {
        String token = signIn("new@example.com");
        verifiedPhone(token, "+15550100008");
        AccountActivity a = open();
        until(() -> text(a).contains("Register your church"));
        field(a, "Church name").setText("Bethel Church");
        Start.tap(root(a), "Register and use this tablet as Director");
        until(() -> ShadowToast.showedToast("Welcome!"));
        // Registration toasts the trial start and then tries to make this tablet the Director.
        // LicenseStub refuses that, so no church id is saved locally.
        assertTrue(ShadowToast.showedToast("Church registered — 14-day PRO trial started"));
        assertTrue(ShadowToast.showedToast("The license service is not ready yet"));
        assertNull(LicenseKt.getChurchId(a));
        // The backend still holds the church, with the new user as owner.
        assertTrue(api(token, "members", new JSONObject().put("action", "list").put("church_id", id(token))).toString().contains("\"role\":\"owner\""));
    }

    @Test
    public void usingThisTabletAsDirectorShowsTheLicenceServersRefusal() throws Exception {
        church("owner5@example.com", "+15550100009", "Shalom Church");
        onboarded();
        AccountActivity a = open();
        until(() -> text(a).contains("Use this tablet as Director"));
        Start.tap(root(a), "Use this tablet as Director");
        // A confirmation dialog comes up before the licence request is made.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Use this tablet as Director?", shadowOf(d).getTitle().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> ShadowToast.showedToast("The license service is not ready yet"));
        // After the refusal the button returns and the Director line never appears.
        until(() -> text(a).contains("Use this tablet as Director"));
        assertNull(LicenseKt.getChurchId(a));
        assertFalse(text(a).contains("This tablet is the Director"));
    }

    @Test
    public void checkLicenseNowShowsTheRefusalAndRecordsTheProblem() throws Exception {
        String token = church("owner6@example.com", "+15550100010", "Grace Church");
        onboarded();
        // Writing the licence preferences by hand makes the tablet look like Grace Church's
        // Director without going through the licence server.
        a().getSharedPreferences("gc_license", Context.MODE_PRIVATE).edit().putString("church_id", id(token)).putString("church_name", "Grace Church").commit();
        AccountActivity a = open();
        until(() -> text(a).contains("Check license now"));
        assertTrue(text(a).contains("🎬 Director of Grace Church"));
        Start.tap(root(a), "Check license now");
        until(() -> ShadowToast.showedToast("This tablet is not the church's Director"));
        // The refusal is recorded as the problem code not_registered, and the shown plan drops to
        // STARTER.
        assertEquals("not_registered", a.getSharedPreferences("gc_license", Context.MODE_PRIVATE).getString("problem", ""));
        until(() -> text(a).contains("Plan: STARTER"));
    }

    @Test
    public void signingOutClearsTheSessionAndReturnsToTheSignInWall() throws Exception {
        signIn("out@example.com");
        AccountActivity a = open();
        until(() -> text(a).contains("Sign out"));
        Start.tap(root(a), "Sign out");
        // Sign-out finishes the activity before the stored refresh token and e-mail are checked.
        until(a::isFinishing);
        assertNull(SessionManager.INSTANCE.readEncrypted(a, "refresh"));
        assertNull(SessionManager.INSTANCE.readEncrypted(a, "email"));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("onboard", false));
    }

    private static String wrong(String code) {
        // Returns a six-digit code other than the real one: 000000, or 111111 when the real code
        // is 000000.
        return code.equals("000000") ? "111111" : "000000";
    }

    // ------------------------------------------------------------ helpers

    /** A signed-in session for {email} as AuthStub hands it out; returns its access token. */
    static String signIn(String email) throws Exception {
        // The token is "stub.", then the e-mail in unpadded URL-safe Base64, then ".t"; for a@b
        // that is stub.YUBi.t. The session is saved with refresh token r and a lifetime of 3600.
        String token = "stub." + Base64.getUrlEncoder().withoutPadding().encodeToString(email.getBytes(StandardCharsets.UTF_8)) + ".t";
        SessionManager.saveSession(RuntimeEnvironment.getApplication(), new JSONObject().put("access_token", token)
                .put("refresh_token", "r").put("expires_in", 3600).put("user", new JSONObject().put("email", email)));
        return token;
    }

    static JSONObject api(String token, String slug, JSONObject body) {
        // Posts the body to the named function with the given bearer token and a 5000 timeout, and
        // returns the JSON body of the reply.
        return SessionManager.sendRequest("POST", "https://project.example/functions/v1/" + slug, body, token, 5000).body;
    }

    /** The code BackendStub printed for {phone}. */
    static String code(String phone) throws Exception {
        // Scans the stubs' captured output for this phone's code line, quoting the phone so its
        // plus sign is matched literally. The last match wins, so a resent code replaces an older
        // one.
        Pattern p = Pattern.compile("verification code for " + Pattern.quote(phone) + " .*: (\\d{6})");
        for (int i = 0; i < 100; i++) {
            String found = null;
            // Reads under the list's own lock so lines appended meanwhile don't break the
            // iteration.
            synchronized (Stubs.output) {
                for (String line : Stubs.output) {
                    Matcher m = p.matcher(line);
                    if (m.find()) found = m.group(1);
                }
            }
            if (found != null) return found;
            // Makes up to 100 tries 50 ms apart, about 5 s, before giving up.
            Thread.sleep(50);
        }
        throw new AssertionError("no code for " + phone);
    }

    static void verifiedPhone(String token, String phone) throws Exception {
        // The start call makes BackendStub print the code, and the verify call then reads it from
        // that output.
        api(token, "phone", new JSONObject().put("action", "start").put("phone", phone));
        api(token, "phone", new JSONObject().put("action", "verify").put("phone", phone).put("code", code(phone)));
    }

    /** An owner with a verified phone and a registered church; returns the owner's token. */
    static String church(String email, String phone, String name) throws Exception {
        String token = signIn(email);
        verifiedPhone(token, phone);
        // Sends an empty referral code and an empty device key hash, with country IN.
        api(token, "church", new JSONObject().put("action", "register").put("name", name).put("country", "IN").put("referral_code", "").put("device_key_hash", ""));
        return token;
    }

    static String id(String token) throws Exception {
        // Takes the first church in the me reply, so for a user with several churches the result
        // depends on their order there.
        return SessionManager.sendRequest("GET", "https://backend.example/functions/v1/me", null, token, 5000).body
                .getJSONArray("churches").getJSONObject(0).getString("id");
    }

    static Context a() {
        return RuntimeEnvironment.getApplication();
    }

    static void onboarded() {
        // Committed synchronously so the activity started next sees the flag.
        a().getSharedPreferences("app", Context.MODE_PRIVATE).edit().putBoolean("onboarded", true).commit();
    }

    static AccountActivity open() {
        // Uses a plain intent without the onboard extra; setup creates, starts and resumes the
        // activity.
        return Robolectric.buildActivity(AccountActivity.class, new Intent()).setup().get();
    }

    private void whatsAppDialog(String number) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Child 0 is the same-number box, and unchecking it makes the number typed into child 1
        // the one saved.
        ViewGroup box = (ViewGroup) shadowOf(d).getView();
        ((CheckBox) box.getChildAt(0)).setChecked(false);
        ((EditText) box.getChildAt(1)).setText(number);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static View root(android.app.Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The visible texts of the activity's window, one a line. */
    static String text(android.app.Activity a) {
        List<String> out = new ArrayList<>();
        collect(root(a), out);
        return String.join("\n", out);
    }

    private static void collect(View v, List<String> out) {
        // A hidden view hides its whole subtree, because its children are never visited.
        if (v.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextViews too, so their labels and typed text appear; empty
        // texts add no line.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The input whose hint or text starts with {hint}. */
    static EditText field(android.app.Activity a, String hint) {
        List<EditText> all = new ArrayList<>();
        fields(root(a), all);
        for (EditText e : all) {
            // The first visible match in tree order wins. A missing hint becomes the string "null"
            // through String.valueOf instead of throwing.
            if (e.getVisibility() == View.VISIBLE && (String.valueOf(e.getHint()).startsWith(hint) || e.getText().toString().startsWith(hint))) return e;
        }
        throw new AssertionError("no field " + hint);
    }

    private static void fields(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) fields(((ViewGroup) v).getChildAt(i), out);
    }

    /** Runs the main looper (the background threads are real) until {done} holds, at most 10 s. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Each round advances the paused main looper by 100 ms and runs what is due, then sleeps
        // 20 ms of real time so background threads can post their results. The 500 rounds add up
        // to 10 s of sleep.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a late success still passes and a
        // timeout fails with this message.
        assertTrue("condition not met in time", done.getAsBoolean());
    }
}

/*
 * Drives AccountActivity through failure cases against backend and auth stub servers, using
 * AccountTest's shared helpers to sign in, open the screen, find inputs and pump the main looper
 * until a condition holds. Each case checks the toast or text the screen shows and, where it
 * applies, that no refresh token was stored.
 */
package com.fenviria.switcher;

import static com.fenviria.switcher.AccountTest.a;
import static com.fenviria.switcher.AccountTest.field;
import static com.fenviria.switcher.AccountTest.open;
import static com.fenviria.switcher.AccountTest.root;
import static com.fenviria.switcher.AccountTest.signIn;
import static com.fenviria.switcher.AccountTest.text;
import static com.fenviria.switcher.AccountTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import app.api.SessionManager;
import java.net.InetAddress;
import java.net.ServerSocket;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Error paths of sign-in and the account screen: refused or replayed sign-in, no server, asking for codes too fast, malformed numbers and addresses. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountErrorsTest {
    /**
     * The stubs start once for the whole class and serve every test, so each test uses its own
     * e-mail and phone number.
     */
    @BeforeClass
    public static void servers() throws Exception {
        Stubs.startFree("BackendStub", 8780);
        Stubs.startFree("AuthStub", 8781);
    }

    @AfterClass
    public static void stopServers() {
        Stubs.stop(8780);
        Stubs.stop(8781);
    }

    @Before
    public void english() {
        // Each test starts in English so the asserted labels and toasts match, and commit writes
        // synchronously before the activity reads it.
        a().getSharedPreferences("app", Context.MODE_PRIVATE).edit().putBoolean("telugu", false).commit();
    }

    @Test
    public void aRefusedSignInSaysWhyAndStaysSignedOut() throws Exception {
        // The redirect carries an error and its description, and the screen shows the description
        // after "Sign-in failed:" with the plus decoded as a space.
        ActivityController<AccountActivity> c = Robolectric.buildActivity(AccountActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("in.fenviria.switcher://auth?error=access_denied&error_description=Cancelled+by+user"))).setup();
        until(() -> ShadowToast.showedToast("Sign-in failed: Cancelled by user"));
        until(() -> text(c.get()).contains("Sign in with Google"));
        assertNull(SessionManager.INSTANCE.readEncrypted(c.get(), "refresh"));
    }

    @Test
    public void aSignInRedirectWithoutItsVerifierIsRefusedAsExpired() throws Exception {
        // A code arriving with no verifier saved on this side, as a replayed redirect would, must
        // be refused with the expiry message.
        ActivityController<AccountActivity> c = Robolectric.buildActivity(AccountActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("in.fenviria.switcher://auth?code=replayed"))).setup();
        until(() -> ShadowToast.showedToast("Sign-in failed: The code expired. Ask for a new one."));
        assertNull(SessionManager.INSTANCE.readEncrypted(c.get(), "refresh"));
    }

    @Test
    public void noServerShowsTheOfflineTextAndTryAgain() throws Exception {
        signIn("offline@example.com");
        int closed;
        // Binds an ephemeral loopback port and closes it at once, which leaves a port number on
        // which nothing listens.
        try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        String backend = System.getProperty("gc.port.8780");
        // Pointing the backend's port property at that dead port makes every backend call fail, so
        // the screen falls back to its offline text.
        System.setProperty("gc.port.8780", "" + closed);
        try {
            AccountActivity a = open();
            until(() -> text(a).contains("Try again"));
            assertTrue(text(a).contains("No internet or the server is busy. Try again."));
            // The property is restored before the tap so the retry reaches the stub again. The
            // finally block restores it too if an assertion fails first.
            System.setProperty("gc.port.8780", backend);
            Start.tap(root(a), "Try again");
            until(() -> text(a).contains("offline@example.com"));
        } finally {
            System.setProperty("gc.port.8780", backend);
        }
    }

    @Test
    public void aSecondCodeIsNotAskedForBeforeTheServersWaitEnds() throws Exception {
        signIn("twice@example.com");
        AccountActivity a = open();
        until(() -> text(a).contains("Send code"));
        field(a, "+1").setText("+1 555 010 0020");
        Start.tap(root(a), "Send code");
        until(() -> ShadowToast.showedToast("Code sent") && text(a).contains("Verify"));
        // The second tap comes right after the first code was sent, so the count taken here shows
        // when a new toast appears.
        int shown = ShadowToast.shownToastCount();
        Start.tap(root(a), "Send code");
        until(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("Wait a few seconds", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMalformedWhatsAppNumberIsRefusedBeforeTheCodeIsChecked() throws Exception {
        signIn("wa2@example.com");
        AccountActivity a = open();
        until(() -> text(a).contains("Send code"));
        field(a, "+1").setText("+15550100021");
        Start.tap(root(a), "Send code");
        until(() -> ShadowToast.showedToast("Code sent") && text(a).contains("Verify"));
        Start.tap(root(a), "This number has WhatsApp");
        field(a, "WhatsApp number (if different)").setText("+0 12");
        field(a, "6-digit code").setText("123456");
        Start.tap(root(a), "Verify");
        assertEquals("Enter the WhatsApp number with the country code, e.g. +91 98765 43210", ShadowToast.getTextOfLatestToast());
        // pendingCode holds the WhatsApp input with its spaces removed, while pendingText still
        // holds the verified phone number.
        assertEquals("+012", a.pendingCode);
        assertEquals("+15550100021", a.pendingText);
    }

    @Test
    public void aMalformedInviteAddressIsRefused() throws Exception {
        AccountTest.church("owner7@example.com", "+15550100022", "Hope Church");
        AccountTest.onboarded();
        AccountActivity a = open();
        until(() -> text(a).contains("👥 Team"));
        Start.tap(root(a), "👥 Team");
        until(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(2)).setText("not-an-address");
        // Child 2 of the team dialog's view is the e-mail input, as in AccountTest's team test.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> ShadowToast.showedToast("Enter a valid e-mail address"));
    }
}

/*
 * Checks the Director's settings backup to the church account and the restore offer a fresh
 * install sees. Before each test a local backend is started, a session is saved for a random new
 * email, a church is registered through the API with its id stored, and the plan is set to one
 * that includes backup. Tests open the activity, change preferences and back up through the Tools
 * menu or the automatic path, then wipe the preferences and reopen to answer the restore offer.
 * idle keeps the main looper and the background backend calls moving together.
 */
package com.fenviria.switcher.director;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import app.api.ApiClient;
import app.api.SessionManager;
import com.fenviria.switcher.Stubs;
import java.time.Duration;
import java.util.UUID;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Cloud backup of the Director's setup to the church account (the backend stand-in) and its restore offer. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BackupTest {
    private ActivityController<DirectorActivity> controller;

    /** A signed-in operator of a newly registered church whose plan holds the cloud backup. */
    @Before
    public void signIn() throws Exception {
        // Started first, since the register call below needs it.
        Stubs.start("BackendStub", 8780);
        Context ctx = RuntimeEnvironment.getApplication();
        // A random address per test gives each test its own new church.
        String email = UUID.randomUUID() + "@example.com";
        // Three dot-separated parts, the middle one the email in URL-safe base64 without padding
        // or line breaks.
        String token = "stub." + Base64.encodeToString(email.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".t";
        SessionManager.saveSession(ctx, new JSONObject().put("access_token", token).put("refresh_token", "r").put("expires_in", 3600)
                .put("user", new JSONObject().put("email", email)));
        JSONObject church = ApiClient.post(ctx, "church", new JSONObject().put("action", "register").put("name", "Grace"), 10000).body;
        ctx.getSharedPreferences("gc_license", 0).edit().putString("church_id", church.getJSONObject("church").getString("id")).apply();
        // A static plan cache; close sets it back to null so later tests don't keep the unlimited
        // plan.
        app.account.LicenseKt.cachedPlan = app.api.Plan.UNLIMITED;
        app.account.LicenseKt.useTelugu = false;
    }

    @After
    public void close() {
        app.account.LicenseKt.cachedPlan = null;
        if (controller != null) controller.pause().stop().destroy();
    }

    private DirectorActivity open() throws Exception {
        // Destroys any earlier instance first, so a second call acts like reopening the app.
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(DirectorActivity.class, new Intent().putExtra("role", "director")).setup();
        // 1.5 s lets the startup backup check and any restore offer complete.
        idle(1500);
        return controller.get();
    }

    /** Runs the main looper while background threads (the backend calls) finish. */
    private static void idle(long ms) throws Exception {
        // Each 100 ms of looper time is paired with 20 ms of real sleep, so backend calls on other
        // threads can finish and post their results.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Saves the setup to the church account with a row of the Menu's 🛠 Tools and waits for the answer. */
    private void backUp(DirectorActivity a, String row) throws Exception {
        // key is included to show stream keys stay out of the backup; the apply alone must mark
        // the setup dirty, as the next assert checks.
        a.getPrefs().edit().putString("ltMain", "Welcome").putInt("fadeMs", 1000).putString("key", "secret").apply();
        assertTrue(a.getPrefs().getBoolean("backupDirty", false));
        a.showMenu();
        DirectorHarness.pick("\ud83d\udee0 Tools");
        DirectorHarness.pick(row);
        // Waits up to 50 slices of 100 ms for the first version, then one more so the toast posted
        // after it is shown.
        for (int i = 0; i < 50 && a.getPrefs().getInt("backupVersion", 0) == 0; i++) idle(100);
        idle(100);
        assertEquals("\u2601 Saved in the church account", ShadowToast.getTextOfLatestToast());
        // The first backup of a church is version 1.
        assertEquals(1, a.getPrefs().getInt("backupVersion", 0));
    }

    /** This tablet forgets its setup (a new tablet of the same church) and the Director opens again. */
    private AlertDialog reopenAsNewTablet(DirectorActivity a) throws Exception {
        // commit, not apply, so the wipe is written before the next instance reads it.
        a.getPrefs().edit().clear().commit();
        // Cleared so the latest dialog can only come from the new instance.
        ShadowAlertDialog.reset();
        DirectorActivity b = open();
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(offer);
        assertEquals("\u2601 Restore your church's settings?", shadowOf(offer).getTitle().toString());
        return offer;
    }

    @Test
    public void backupToTheChurchAccountIsRestoredOnAnotherTablet() throws Exception {
        DirectorActivity a = open();
        assertTrue(a.getPrefs().getBoolean("backupChecked", false)); // nothing saved yet: asked once
        backUp(a, "\u2601 Settings backup in the church account");
        AlertDialog offer = reopenAsNewTablet(a);
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Restoring goes through the backend, so time passes before the preferences are read.
        idle(500);
        DirectorActivity b = controller.get();
        assertEquals("Welcome", b.getPrefs().getString("ltMain", ""));
        assertEquals(1000, b.getPrefs().getInt("fadeMs", 0));
        assertEquals("", b.getPrefs().getString("key", "")); // stream keys are never saved
        assertEquals(1, b.getPrefs().getInt("backupVersion", 0));
        assertTrue(b.getPrefs().getBoolean("backupChecked", false));
    }

    @Test
    public void aDeclinedRestoreIsNotOfferedAgain() throws Exception {
        DirectorActivity a = open();
        backUp(a, "\u2601 Back up now");
        AlertDialog offer = reopenAsNewTablet(a);
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        DirectorActivity b = controller.get();
        // The declined backup's version is stored, so that version is not offered again.
        assertEquals(1, b.getPrefs().getInt("backupDeclined", 0));
        assertEquals("", b.getPrefs().getString("ltMain", ""));
        b.getPrefs().edit().remove("backupChecked").commit(); // even when asked again, version 1 stays declined
        ShadowAlertDialog.reset();
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void automaticBackupRunsAfterAChangeAndAFailureIsRetriedLater() throws Exception {
        DirectorActivity a = open();
        a.getPrefs().edit().putInt("fadeMs", 1500).apply();
        // The apply records when the setup became dirty.
        assertTrue(a.backupDirtySince > 0);
        a.maybeAutoBackup(true);
        for (int i = 0; i < 50 && a.getPrefs().getInt("backupVersion", 0) == 0; i++) idle(100);
        assertEquals(1, a.getPrefs().getInt("backupVersion", 0));
        // Another church's id: the backend refuses, and automatic backups stop.
        RuntimeEnvironment.getApplication().getSharedPreferences("gc_license", 0).edit().putString("church_id", UUID.randomUUID().toString()).apply();
        // With the other church's id in place, this change leads to a backup the backend refuses.
        a.getPrefs().edit().putInt("fadeMs", 300).apply();
        a.maybeAutoBackup(true);
        idle(1500);
        // The version stays at 1 because nothing new was saved.
        assertEquals(1, a.getPrefs().getInt("backupVersion", 0));
        assertTrue(a.backupDirtySince > 0); // not_found: tried again later
    }
}

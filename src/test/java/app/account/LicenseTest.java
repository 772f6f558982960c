/*
 * Checks the licence logic under Robolectric. A stored token yields a plan only when its signature
 * verifies, and planFromJson drops expired or non-active plans to STARTER. The stored server time
 * never moves backwards, and checkLicense stops early, writing nothing, without a church or
 * without the server. The tests share state with LicenseKt through the gc_license preferences and
 * SessionManager's encrypted store.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import app.api.Plan;
import app.api.SessionManager;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The licence rules the plan rests on: only a token the licence key signed counts, expiry and status, the server's clock. */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences license = ctx.getSharedPreferences("gc_license", Context.MODE_PRIVATE);

    /**
     * URL-safe Base64 without padding, the encoding of each dot-separated part of the compact
     * token built below.
     */
    private static String b64(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void aTokenTheLicenceKeyDidNotSignGivesStarter() throws Exception {
        license.edit().putString("church_id", "c1").commit();
        // Every claim would pass on its own: plan and status are active, expiry is 86400 s past
        // now, dev equals this device's key fingerprint and sub equals the stored church_id c1. So
        // only the header and the signature can make the token fail.
        String claims = b64(new JSONObject().put("plan", "PRO").put("status", "ACTIVE").put("exp", System.currentTimeMillis() / 1000 + 86400)
                .put("dev", SessionManager.INSTANCE.getKeyFingerprint()).put("sub", "c1").put("ent", new JSONObject().put("max_cameras", -1)).toString());
        // Each header is tried with the same claims and a signature part that is plain text; none
        // may verify, whatever alg or kid the header names.
        for (String header : new String[] {"{\"alg\":\"RS256\",\"kid\":\"k2026-11-13-0547\"}", "{\"alg\":\"none\"}", "{\"alg\":\"RS256\",\"kid\":\"other\"}"}) {
            // The token goes through SessionManager's encrypted store under license_token, where
            // loadVerifiedLicense reads it.
            SessionManager.INSTANCE.writeEncrypted(ctx, "license_token", b64(header) + "." + claims + "." + b64("not a signature"));
            assertNull(LicenseKt.loadVerifiedLicense(ctx));
            // A token that fails verification leaves the plan at STARTER, not the PRO it claims.
            assertEquals("STARTER", LicenseKt.loadPlan(ctx).code);
        }
    }

    @Test
    public void anExpiredTokenOrAnInactiveStatusGivesStarter() throws Exception {
        // A fixed clock in milliseconds; exp is in seconds, hence now / 1000.
        long now = 1_800_000_000_000L;
        JSONObject pro = new JSONObject().put("plan", "PRO").put("status", "TRIAL").put("ent", new JSONObject().put("max_quality", "1080p60"));
        // Copying pro through its string keeps each case's puts out of the shared object. One
        // second past exp gives STARTER with status EXPIRED.
        Plan expired = LicenseKt.planFromJson(new JSONObject(pro.toString()).put("exp", now / 1000 - 1), now);
        assertEquals("STARTER EXPIRED", expired.code + " " + expired.status);
        // Still inside exp, but SUSPENDED drops to STARTER and its 720p30 limit instead of the
        // 1080p60 entitlement.
        Plan suspended = LicenseKt.planFromJson(new JSONObject(pro.toString()).put("exp", now / 1000 + 60).put("status", "SUSPENDED"), now);
        assertEquals("STARTER SUSPENDED 720p30", suspended.code + " " + suspended.status + " " + suspended.maxQuality);
        // TRIAL counts as active, so PRO and its entitlement stay.
        Plan trial = LicenseKt.planFromJson(new JSONObject(pro.toString()).put("exp", now / 1000 + 60), now);
        assertEquals("PRO TRIAL 1080p60", trial.code + " " + trial.status + " " + trial.maxQuality);
    }

    @Test
    public void theServersClockOnlyMovesForward() throws Exception {
        // The second call is older and the third cannot be parsed; neither replaces the first
        // value.
        LicenseKt.storeServerTime(ctx, new JSONObject().put("server_time", "2027-01-02T00:00:00Z"));
        LicenseKt.storeServerTime(ctx, new JSONObject().put("server_time", "2026-01-01T00:00:00Z"));
        LicenseKt.storeServerTime(ctx, new JSONObject().put("server_time", "yesterday"));
        // 1_798_848_000_000 is the first, latest timestamp in epoch milliseconds.
        assertEquals(1_798_848_000_000L, license.getLong("server_time", 0));
    }

    @Test
    public void aCheckWithoutAChurchOrWithoutTheServerChangesNothing() throws Exception {
        assertEquals("no_church", LicenseKt.checkLicense(ctx, 2000));
        license.edit().putString("church_id", "c1").commit();
        System.setProperty("gc.port.8782", "1");
        try {
            assertEquals("offline", LicenseKt.checkLicense(ctx, 2000));
        } finally {
            // Cleared in finally so a failed assertion does not leave the property set for later
            // tests.
            System.clearProperty("gc.port.8782");
        }
        // Neither early return writes a problem or a last_check entry.
        assertFalse(license.contains("problem"));
        assertFalse(license.contains("last_check"));
    }
}

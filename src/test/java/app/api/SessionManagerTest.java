/*
 * Checks SessionManager's encrypted preference storage, its saving of a session, and its rewrite
 * of fixed remote URLs to loopback ports. Values go through writeEncrypted into the gc_session
 * preferences and come back through readEncrypted. saveSession stores the tokens and user fields
 * that getAccessToken and readEncrypted then return.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    @Test
    public void tokensAreStoredEncryptedAndNullRemovesThem() {
        Context ctx = RuntimeEnvironment.getApplication();
        SessionManager.INSTANCE.writeEncrypted(ctx, "refresh", "r-123");
        // Reading the raw preference shows that the stored value is not the plain text.
        String stored = ctx.getSharedPreferences("gc_session", Context.MODE_PRIVATE).getString("refresh", null);
        assertNotEquals("r-123", stored);
        assertEquals("r-123", SessionManager.INSTANCE.readEncrypted(ctx, "refresh"));
        // Writing null removes the entry, so a later read gives null.
        SessionManager.INSTANCE.writeEncrypted(ctx, "refresh", null);
        assertNull(SessionManager.INSTANCE.readEncrypted(ctx, "refresh"));
    }

    @Test
    public void savedSessionGivesItsAccessTokenUntilItExpires() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // With no session saved there is no access token.
        assertNull(SessionManager.INSTANCE.getAccessToken(ctx));
        // expires_in is 3600 seconds, long enough for the token to be returned straight after; the
        // user's email is kept encrypted under the key email.
        SessionManager.saveSession(ctx, new JSONObject("{\"access_token\":\"a-1\",\"refresh_token\":\"r-1\",\"expires_in\":3600,\"user\":{\"email\":\"x@example.com\"}}"));
        assertEquals("a-1", SessionManager.INSTANCE.getAccessToken(ctx));
        assertEquals("x@example.com", SessionManager.INSTANCE.readEncrypted(ctx, "email"));
    }

    @Test
    public void exampleHostsGoToTheStandInsOnThisMachine() {
        assertEquals("http://127.0.0.1:8782/functions/v1/license", SessionManager.localUrl("https://license-api.example/functions/v1/license"));
        assertEquals("http://127.0.0.1:8781/auth/v1/token?grant_type=pkce", SessionManager.localUrl("https://auth-project.example/auth/v1/token?grant_type=pkce"));
        assertEquals("http://127.0.0.1:8780/functions/v1/me", SessionManager.localUrl("https://backend.example/functions/v1/me"));
        assertEquals("http://127.0.0.1:8783/app/version.json", SessionManager.localUrl("https://updates.example/app/version.json"));
        assertEquals("http://127.0.0.1:8784/__up", SessionManager.localUrl("https://speed.cloudflare.com/__up"));
    }
}

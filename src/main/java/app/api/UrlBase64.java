package app.api;

import java.util.Base64;

/** RFC 4648 base64url encoder without padding. */
public abstract class UrlBase64 {
    /**
     * Uses '-' and '_' instead of '+' and '/' and drops trailing '=', so the output can go into
     * URLs unescaped.
     */
    public static final Base64.Encoder URL_ENCODER = Base64.getUrlEncoder().withoutPadding();
}

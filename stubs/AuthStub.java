// Plain stand-in for the sign-in service (auth/v1 authorize, token, logout), for tests on this
// machine only. Plain JDK; no Google, no passwords.
// Start: java stubs/AuthStub.java [PORT] [EMAIL]   (default 8781 and tester@example.com)
// authorize signs in EMAIL (or the `email` query parameter) at once and redirects to redirect_to
// with a one-time code; token?grant_type=pkce checks the PKCE verifier (S256) against the
// challenge and returns tokens of the form stub.<base64url(email)>.<random>, which BackendStub reads.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthStub {
    static final SecureRandom RANDOM = new SecureRandom();
    /** code → {challenge, email}; refresh token → email. */
    static final Map<String, String[]> codes = new HashMap<>();
    static final Map<String, String> refreshTokens = new HashMap<>();
    static String defaultEmail = "tester@example.com";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8781;
        if (args.length > 1) defaultEmail = args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", AuthStub::handle);
        server.start();
        System.out.println("sign-in stand-in on 127.0.0.1:" + port + " signing in " + defaultEmail);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        System.out.println(ex.getRequestMethod() + " " + path);
        synchronized (AuthStub.class) {
            if (path.equals("/auth/v1/authorize")) {
                String redirect = query.getOrDefault("redirect_to", "");
                String challenge = query.get("code_challenge");
                if (redirect.isEmpty() || challenge == null) {
                    reply(ex, 400, "{\"error\":\"invalid_request\",\"error_description\":\"redirect_to and code_challenge are needed\"}");
                    return;
                }
                String code = random();
                codes.put(code, new String[] {challenge, query.getOrDefault("email", defaultEmail)});
                ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
                ex.sendResponseHeaders(302, -1);
                ex.close();
                return;
            }
            if (path.equals("/auth/v1/token")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String email;
                if ("pkce".equals(query.get("grant_type"))) {
                    String[] entry = codes.remove(field(body, "auth_code"));
                    String verifier = field(body, "code_verifier");
                    if (entry == null || verifier == null || !entry[0].equals(s256(verifier))) {
                        reply(ex, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"Invalid code or verifier\"}");
                        return;
                    }
                    email = entry[1];
                } else if ("refresh_token".equals(query.get("grant_type"))) {
                    email = refreshTokens.remove(field(body, "refresh_token"));
                    if (email == null) {
                        reply(ex, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"Invalid refresh token\"}");
                        return;
                    }
                } else {
                    reply(ex, 400, "{\"error\":\"unsupported_grant_type\"}");
                    return;
                }
                String refresh = random();
                refreshTokens.put(refresh, email);
                String access = "stub." + Base64.getUrlEncoder().withoutPadding().encodeToString(email.getBytes(StandardCharsets.UTF_8)) + "." + random();
                // expires_in is always 3600, yet nothing in this server ever expires or checks an
                // access token.
                reply(ex, 200, "{\"access_token\":\"" + access + "\",\"token_type\":\"bearer\",\"expires_in\":3600,\"refresh_token\":\""
                        + refresh + "\",\"user\":{\"email\":\"" + email.replace("\"", "") + "\"}}");
                return;
            }
            if (path.equals("/auth/v1/logout")) {
                // Logout reads no token and revokes nothing: refresh tokens already issued stay in
                // refreshTokens and keep working.
                ex.sendResponseHeaders(204, -1);
                ex.close();
                return;
            }
        }
        reply(ex, 404, "{\"error\":\"not_found\"}");
    }

    static String s256(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String random() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** A top-level string field of a flat JSON object, or null. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\/", "/") : null;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}

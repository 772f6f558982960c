// Stand-in for the licence service (functions/v1/license: challenge, register, check), for tests on
// this machine only. It always refuses: a challenge gets a nonce so the app's signed request can be
// made, but register answers license_unavailable and check answers not_registered. No token is
// ever issued. Every reply carries server_time, as the real service's do.
// Start: java stubs/LicenseStub.java [PORT]   (default 8782)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LicenseStub {
    static final Pattern ACTION = Pattern.compile("\"action\"\\s*:\\s*\"([a-z_]+)\"");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8782;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/functions/v1/license", LicenseStub::handle);
        server.start();
        System.out.println("licence stand-in (always refuses) on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        Matcher m = ACTION.matcher(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String action = m.find() ? m.group(1) : "";
        String time = ",\"server_time\":\"" + Instant.now() + "\"}";
        int status;
        String body;
        switch (action) {
            case "challenge":
                status = 200;
                body = "{\"nonce\":\"" + UUID.randomUUID() + "\"" + time;
                break;
            case "register":
                status = 503;
                body = "{\"error\":{\"code\":\"license_unavailable\"}" + time;
                break;
            case "check":
                status = 403;
                body = "{\"error\":{\"code\":\"not_registered\"}" + time;
                break;
            default:
                status = 400;
                body = "{\"error\":{\"code\":\"bad_request\"}" + time;
        }
        System.out.println("license " + action + " -> " + status);
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}

// Stand-in for the upload speed test host (POST /__up), for tests on this machine only.
// Start: java stubs/SpeedStub.java [PORT]   (default 8784; the app reaches it through system property gc.stubHost)
// It reads the whole upload as it comes, at loopback speed, and answers with the bytes and milliseconds it took.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class SpeedStub {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8784;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/__up", SpeedStub::handle);
        server.start();
        System.out.println("speed test stand-in on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        long start = System.currentTimeMillis(), bytes = 0;
        byte[] buffer = new byte[65536];
        try (InputStream in = ex.getRequestBody()) {
            for (int n; (n = in.read(buffer)) > 0; ) bytes += n;
        }
        long ms = System.currentTimeMillis() - start;
        System.out.println(ex.getRequestMethod() + " /__up " + bytes + " bytes in " + ms + " ms");
        byte[] out = ("{\"bytes\":" + bytes + ",\"ms\":" + ms + "}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}

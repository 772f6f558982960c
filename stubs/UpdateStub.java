// Stand-in for the update server: serves app/version.json (and any other file) from a folder, for
// tests on this machine only.
// Start: java stubs/UpdateStub.java [PORT] [FOLDER]   (default 8783 and stubs/updates)
// GET /app/version.json reads FOLDER/app/version.json; edit that file to offer another version.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class UpdateStub {
    static Path root;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8783;
        root = Path.of(args.length > 1 ? args[1] : "stubs/updates").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", UpdateStub::handle);
        server.start();
        System.out.println("update stand-in on 127.0.0.1:" + port + " serving " + root);
    }

    static void handle(HttpExchange ex) throws IOException {
        Path file = root.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
        boolean found = file.startsWith(root) && Files.isRegularFile(file);
        byte[] out = found ? Files.readAllBytes(file) : "not found".getBytes();
        System.out.println("GET " + ex.getRequestURI().getPath() + " -> " + (found ? 200 : 404));
        ex.getResponseHeaders().set("Content-Type", file.toString().endsWith(".json") ? "application/json" : "application/octet-stream");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(found ? 200 : 404, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}

package com.fenviria.switcher;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** Starts the stand-ins of stubs/ (java stubs/Name.java PORT) on loopback for the start and the tests. */
public final class Stubs {
    private static final List<Process> started = new ArrayList<>();

    /** Starts stubs/{name}.java on {port} unless something listens there already; waits for its first line. */
    public static synchronized void start(String name, int port) throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return;
        } catch (Exception free) {
            // nothing listens: start it
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "stubs/" + name + ".java", "" + port).redirectErrorStream(true).start();
        started.add(p);
        InputStream out = p.getInputStream();
        int c;
        while ((c = out.read()) != '\n' && c != -1) {
        }
        Thread drain = new Thread(() -> {
            try {
                out.transferTo(System.out);
            } catch (Exception ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
    }

    /** The servers of the account, licence and update jobs on their default ports. */
    public static void startServers() throws Exception {
        start("BackendStub", 8780);
        start("AuthStub", 8781);
        start("LicenseStub", 8782);
        start("UpdateStub", 8783);
        start("SpeedStub", 8784);
    }

    public static synchronized void stopAll() {
        for (Process p : started) p.destroy();
        started.clear();
    }
}

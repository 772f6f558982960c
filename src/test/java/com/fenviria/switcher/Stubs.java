package com.fenviria.switcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Starts the stand-ins of stubs/ (java stubs/Name.java PORT) on loopback for the start and the tests. */
public final class Stubs {
    private static final List<Process> started = new ArrayList<>();
    private static final Map<Integer, Process> onFreePorts = new HashMap<>();
    /** Every line the stand-ins started here have printed (e.g. BackendStub's verification codes). */
    public static final List<String> output = Collections.synchronizedList(new ArrayList<>());

    /** Starts stubs/{name}.java on {port} unless something listens there already; waits for its first line. */
    public static synchronized void start(String name, int port) throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return;
        } catch (Exception free) {
            // nothing listens: start it
        }
        started.add(launch(name, port));
    }

    /**
     * Starts stubs/{name}.java on a free port and points the code's requests for the stand-in of {port} at it
     * (system property gc.port.{port}, read by SessionManager.localUrl) until stop(port).
     */
    public static synchronized void startFree(String name, int port) throws Exception {
        int free;
        try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            free = s.getLocalPort();
        }
        onFreePorts.put(port, launch(name, free));
        System.setProperty("gc.port." + port, "" + free);
    }

    public static synchronized void stop(int port) {
        Process p = onFreePorts.remove(port);
        if (p != null) p.destroy();
        System.clearProperty("gc.port." + port);
    }

    private static Process launch(String name, int port) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "stubs/" + name + ".java", "" + port).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        out.readLine();
        Thread drain = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    output.add(line);
                    System.out.println(line);
                }
            } catch (Exception ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        return p;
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

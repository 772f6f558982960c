/*
 * Runs one of three director network loops, chosen by mode, each repeating while service.started
 * is true. Mode 0 binds the camera port and passes each accepted socket to its own hello thread.
 * Mode 1 sends the announcement payload once a second to broadcast addresses and to every address
 * stored in service.connections. The default mode listens for discovery packets, adds each
 * accepted sender's IP to that same connections collection and replies with the announcement. The
 * responder therefore fills the list the announcer unicasts to. Failures drop the socket and retry
 * after a pause, and an interrupt during a pause ends modes 1 and default.
 */
package app.director.ui;

import android.net.Network;
import android.util.Log;

import app.account.LicenseKt;
import app.account.TaskRunner;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONObject;

/**
 * Network loops of the director, picked by mode: 0 accepts camera
 * connections on TCP 48701, 1 announces on UDP 48700, any other value
 * answers discovery packets on UDP 48700.
 */
public final class DiscoveryTask implements Runnable {
    public final int mode;
    public final DirectorNetwork service;

    public DiscoveryTask(DirectorNetwork service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                DirectorNetwork d0 = this.service;
                while (d0.started) {
                    try {
                        // A new server socket is made on each outer pass. Reuse-address is set
                        // before bind, where it takes effect, so the port can be rebound soon
                        // after a close.
                        ServerSocket ss = new ServerSocket();
                        ss.setReuseAddress(true);
                        ss.bind(new InetSocketAddress(48701));
                        // The bound socket is published on the service, and lastAddress is
                        // cleared. A failed pass sets lastAddress to the "port busy" text instead.
                        d0.serverSocket = ss;
                        d0.lastAddress = (String) null;
                        while (d0.started) {
                            // accept blocks. Any exception from it leaves the inner loop, and the
                            // outer loop binds again while still started.
                            Socket client = ss.accept();
                            Thread hello = new Thread(
                                new TaskRunner(d0, client, 25),
                                "gc-hello");
                            hello.setDaemon(true);
                            hello.start();
                        }
                    } catch (Exception e0) {
                        // The failure is reported and retried after 2 s only while still started.
                        // Once stopped, the loop simply ends.
                        if (d0.started) {
                            d0.lastAddress = "Camera port busy: " + e0.getMessage();
                            Log.w("FenviRia", "accept: " + e0.getMessage());
                            try {
                                Thread.sleep(2000L);
                            } catch (InterruptedException e1) {
                                // An interrupt during the pause ends the thread through an
                                // unchecked exception, after finally has run.
                                throw new RuntimeException(e1);
                            }
                        }
                    } finally {
                        try {
                            // Closes the socket held by the service field, not the local ss.
                            ServerSocket ss2 = d0.serverSocket;
                            if (ss2 != null) { ss2.close(); }
                        } catch (Exception ignored) {}
                    }
                }
                return;
            }
            case 1: {
                DirectorNetwork d1 = this.service;
                DatagramSocket ds = null;
                Network lastNet = null;
                while (d1.started) {
                    try {
                        // The Wi-Fi network is looked up on every pass. When it differs from the
                        // one the socket was bound to (null included), the socket is closed and
                        // rebuilt below.
                        Network net = LicenseKt.findWifiNetwork(d1.context);
                        if (ds != null && !Intrinsics.areEqual(net, lastNet)) {
                            ds.close();
                            ds = null;
                        }
                        if (ds == null) {
                            ds = new DatagramSocket();
                            ds.setBroadcast(true);
                            if (net != null) {
                                // A failed bind is ignored, leaving the socket on the default
                                // route.
                                try { net.bindSocket(ds); } catch (Exception ignored3) {}
                            }
                            lastNet = net;
                        }
                        byte[] announce = d1.announcePayload();
                        AbstractCollection targets = new LinkedHashSet<>();
                        targets.add(InetAddress.getByName("255.255.255.255"));
                        targets.addAll(LicenseKt.listBroadcastAddresses());
                        // Runs and tests keep the beacon on the shared discovery host (system property gc.stubHost; this machine when unset).
                        String stubHost = app.camera.SwitcherLink.discoveryHost;
                        // A non-null discoveryHost replaces every broadcast target with that
                        // single host.
                        if (stubHost != null) {
                            targets.clear();
                            targets.add(InetAddress.getByName(stubHost));
                        }
                        Iterator it0 = targets.iterator();
                        Intrinsics.checkNotNullExpressionValue(it0, "iterator(...)");
                        while (it0.hasNext()) {
                            Object next = it0.next();
                            Intrinsics.checkNotNullExpressionValue(next, "next(...)");
                            InetAddress addr = (InetAddress) next;
                            try {
                                // Send failures are ignored per target, so one unreachable address
                                // does not skip the rest.
                                ds.send(new DatagramPacket(
                                    announce, announce.length, addr, 48700));
                            } catch (Exception ignored4) {}
                        }
                        // Unicast to every address that answered discovery, for
                        // subnets a broadcast cannot reach.
                        Iterator it1 = d1.connections.iterator();
                        Intrinsics.checkNotNullExpressionValue(it1, "iterator(...)");
                        while (it1.hasNext()) {
                            String conn = (String) it1.next();
                            try {
                                ds.send(new DatagramPacket(
                                    announce, announce.length,
                                    InetAddress.getByName(conn), 48700));
                            } catch (Exception ignored5) {}
                        }
                    } catch (Exception e1) {
                        // Any other failure discards the socket, and the next pass rebuilds it.
                        if (ds != null) {
                            try { ds.close(); } catch (Exception ignored5) {}
                        }
                        ds = null;
                    }
                    try {
                        // One announcement round per second. An interrupt leaves the loop, and the
                        // socket is then closed.
                        Thread.sleep(1000L);
                    } catch (InterruptedException e2) {
                        break;
                    }
                }
                if (ds != null) {
                    try { ds.close(); } catch (Exception ignored4) {}
                }
                return;
            }
            default: {
                DirectorNetwork d2 = this.service;
                DatagramSocket dsock = null;
                while (d2.started) {
                    try {
                        if (dsock == null) {
                            DatagramSocket created = null;
                            try {
                                // The socket is created unbound so reuse-address can be set before
                                // bind. The 1 s timeout makes receive return regularly so started
                                // is checked again.
                                created = new DatagramSocket((SocketAddress) null);
                                created.setReuseAddress(true);
                                created.setBroadcast(true);
                                created.setSoTimeout(1000);
                                created.bind(new InetSocketAddress(48700));
                                Network wifi = LicenseKt.findWifiNetwork(d2.context);
                                if (wifi != null) {
                                    // A failed bind to Wi-Fi is ignored, and the socket keeps its
                                    // plain port binding.
                                    try { wifi.bindSocket(created); } catch (Exception ignored6) {}
                                }
                                dsock = created;
                            } catch (Exception ex) {
                                // A socket that failed to set up is closed before retrying.
                                if (created != null) { try { created.close(); } catch (Exception ignored7) {} }
                                throw ex;
                            }
                        }
                        // Datagrams longer than 1024 bytes are truncated to that size.
                        DatagramPacket pkt = new DatagramPacket(new byte[1024], 1024);
                        try {
                            dsock.receive(pkt);
                        } catch (SocketTimeoutException e3) {
                            // idle tick — no broadcast this second
                            continue;
                        }
                        JSONObject msg;
                        try {
                            msg = new JSONObject(new String(
                                pkt.getData(), 0, pkt.getLength(), Charsets.UTF_8));
                        } catch (Exception ignored6) {
                            // Packets that are not valid UTF-8 JSON are skipped without a reply.
                            continue;
                        }
                        // Only this app's cameras and monitors get an answer.
                        String gc = msg.optString("gc");
                        // Replies only when gc matches the expected marker and role is camera or
                        // monitor. Every other role is ignored.
                        if (Intrinsics.areEqual(gc, "fenviria-switcher") &&
                            (Intrinsics.areEqual(msg.optString("role"), "camera") ||
                             Intrinsics.areEqual(msg.optString("role"), "monitor"))) {
                            String ip = pkt.getAddress().getHostAddress();
                            if (ip == null) {
                                continue;
                            } else {
                                // The collection is cleared whenever it holds more than 32 entries
                                // before an add, so it never exceeds 33. For example, with 33
                                // stored, the next sender, even a repeat, clears it and becomes
                                // the sole entry.
                                if (d2.connections.size() > 32) { d2.connections.clear(); }
                                d2.connections.add(ip);
                                byte[] payload = d2.announcePayload();
                                try {
                                    // The reply goes to the sender's address on port 48700, not to
                                    // its source port. Send errors are ignored.
                                    dsock.send(new DatagramPacket(
                                        payload, payload.length,
                                        pkt.getAddress(), 48700));
                                } catch (Exception ignored7) {}
                            }
                        }
                    } catch (Exception e4) {
                        // Socket setup or receive failed: drop it and retry after a pause.
                        if (dsock != null) {
                            try { dsock.close(); } catch (Exception ignored9) {}
                        }
                        // Clearing the reference here means the next pass builds a new socket, and
                        // an interrupt during the 1.5 s pause leaves nothing open.
                        dsock = null;
                        try {
                            Thread.sleep(1500L);
                        } catch (InterruptedException e5) {
                            return;
                        }
                    }
                }
                if (dsock != null) {
                    try { dsock.close(); } catch (Exception ignored10) {}
                }
            }
        }
    }
}

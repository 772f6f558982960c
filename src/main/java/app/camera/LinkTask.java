/*
 * Runs one of three background loops for a camera's link to a Director, chosen by mode and all
 * driven by the shared SwitcherLink state and its running flag. Mode 0 does UDP discovery: it
 * announces the camera, collects Director replies into peers and adopts one as status. Mode 1
 * takes status, opens a TCP connection, sends a hello, blocks in readLoop, then tears down and
 * retries when the link drops. Any other mode drains sendQueue and writes each entry as a framed
 * packet to the current output. The loops coordinate only through SwitcherLink fields such as
 * status, connecting, output, socket and pinRejected.
 */
package app.camera;

import android.net.Network;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import org.json.JSONObject;

import app.account.LicenseKt;
import app.account.SortComparator;
import app.account.TextHelpers;
import app.audio.H264Codec;

public final class LinkTask implements Runnable {
    public final int mode;
    public final SwitcherLink state;

    public LinkTask(SwitcherLink switcherLink, int i) {
        this.mode = i;
        this.state = switcherLink;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Checked exceptions, such as InterruptedException from the sleeps and from poll outside
        // the inner try blocks, escape through sneakyThrow and end the thread.
        try {
            int i = this.mode;
            SwitcherLink switcherLink = this.state;
            switch (i) {
                case 0:
                    long lastBroadcast = 0;
                    DatagramSocket datagramSocket = null;
                    Network network = null;
                    // Each pass rebuilds the socket if needed, may send announcements, waits up to
                    // 700 ms for one reply, prunes stale peers and republishes the list.
                    while (switcherLink.running) {
                        try {
                            Network activeNetwork = LicenseKt.getActiveNetwork(switcherLink.appContext);
                            // When the active network changes, the old socket is closed so that a
                            // new one is bound on the new network. The network variable remembers
                            // which network the current socket belongs to.
                            if ((datagramSocket != null) && !kotlin.jvm.internal.Intrinsics.areEqual(activeNetwork, network)) {
                                datagramSocket.close();
                                datagramSocket = null;
                            }
                            if (datagramSocket == null) {
                                // The socket is created unbound so SO_REUSEADDR and broadcast can
                                // be set before binding to port 48700; reuse must be set before
                                // bind to take effect. The 700 ms timeout bounds each receive so
                                // the loop keeps cycling.
                                DatagramSocket newSocket = new DatagramSocket(null);
                                newSocket.setReuseAddress(true);
                                newSocket.setBroadcast(true);
                                newSocket.setSoTimeout(700);
                                newSocket.bind(new InetSocketAddress(48700));
                                if (activeNetwork != null) {
                                    // Binding to the Network is best effort; a failure leaves the
                                    // socket as bound above.
                                    try {
                                        activeNetwork.bindSocket(newSocket);
                                    } catch (Exception ignored) {
                                    }
                                }
                                network = activeNetwork;
                                datagramSocket = newSocket;
                            }
                            long now = System.currentTimeMillis();
                            // announce this camera only while no Director is selected
                            if (switcherLink.status == null && now - lastBroadcast > 1500L) {
                                // The 1500 ms gap limits announcements to at most one per 1.5 s,
                                // however fast the loop turns, because a received packet ends a
                                // pass early.
                                lastBroadcast = now;
                                String announce = new JSONObject()
                                        .put("gc", "fenviria-switcher").put("role", "camera").toString();
                                byte[] bytes = announce.getBytes(kotlin.text.Charsets.UTF_8);
                                // A LinkedHashSet keeps the send order and drops duplicates, for
                                // example when discoveryHost equals the gateway address.
                                LinkedHashSet targets = new LinkedHashSet();
                                String discoveryHost = SwitcherLink.discoveryHost;
                                // A fixed discoveryHost replaces broadcasting. Otherwise the
                                // limited broadcast address and every address from
                                // listBroadcastAddresses are tried. The gateway is added in both
                                // cases.
                                if (discoveryHost != null) {
                                    targets.add(InetAddress.getByName(discoveryHost));
                                } else {
                                    targets.add(InetAddress.getByName("255.255.255.255"));
                                    targets.addAll(LicenseKt.listBroadcastAddresses());
                                }
                                String gatewayAddress = switcherLink.gatewayAddress();
                                if (gatewayAddress != null) {
                                    targets.add(InetAddress.getByName(gatewayAddress));
                                }
                                Iterator iterator = targets.iterator();
                                while (iterator.hasNext()) {
                                    Object target = iterator.next();
                                    // Each send failure is ignored so that one unreachable target
                                    // does not stop the rest.
                                    try {
                                        datagramSocket.send(
                                                new DatagramPacket(bytes, bytes.length, (InetAddress) target, 48700));
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                            // A packet on this port that is not JSON throws past the
                            // SocketTimeoutException catch into the outer catch, which closes the
                            // socket and pauses 1.5 s.
                            DatagramPacket datagramPacket = new DatagramPacket(new byte[2048], 2048);
                            try {
                                datagramSocket.receive(datagramPacket);
                                byte[] data = datagramPacket.getData();
                                JSONObject reply = new JSONObject(
                                        new String(data, 0, datagramPacket.getLength(), kotlin.text.Charsets.UTF_8));
                                // Only packets carrying the same gc marker with role director are
                                // accepted. Announcements with role camera, including any echo of
                                // this socket's own, are ignored.
                                if (kotlin.jvm.internal.Intrinsics.areEqual(reply.optString("gc"), "fenviria-switcher")
                                        && kotlin.jvm.internal.Intrinsics.areEqual(reply.optString("role"), "director")) {
                                    String hostAddress = datagramPacket.getAddress().getHostAddress();
                                    if (hostAddress == null) {
                                        // The continue skips pruning and the showDirectors update
                                        // for this pass.
                                        continue;
                                    }
                                    ConcurrentHashMap concurrentHashMap = switcherLink.peers;
                                    Object existing = concurrentHashMap.get(hostAddress);
                                    // Name and port come only from the first reply from an
                                    // address; later replies just refresh lastSeen. putIfAbsent
                                    // covers another thread inserting the same address between get
                                    // and put, and whichever endpoint ends up in the map is the
                                    // one refreshed.
                                    if (existing == null) {
                                        String optString = reply.optString("name", "Director");
                                        DirectorEndpoint directorEndpoint = new DirectorEndpoint(hostAddress, optString,
                                                reply.optInt("port", 48701), 0L);
                                        Object putIfAbsent = concurrentHashMap.putIfAbsent(hostAddress,
                                                directorEndpoint);
                                        existing = putIfAbsent == null ? directorEndpoint : putIfAbsent;
                                    }
                                    DirectorEndpoint seenEndpoint = (DirectorEndpoint) existing;
                                    seenEndpoint.lastSeen = System.currentTimeMillis();
                                    // Adopts this Director when none is selected, or replaces a
                                    // gateway guess still marked connecting with an endpoint that
                                    // actually answered.
                                    if ((switcherLink.status == null) || switcherLink.connecting) {
                                        switcherLink.connecting = false;
                                        switcherLink.status = seenEndpoint;
                                    }
                                }
                            } catch (SocketTimeoutException ignored) {
                            }
                            // Drops any peer not heard from for over 6 s; for example, lastSeen
                            // 10000 is removed once the clock passes 16000. The survivors are
                            // sorted with SortComparator(2) and sent to the listener on every
                            // pass.
                            Iterator peerIterator = switcherLink.peers.values().iterator();
                            while (peerIterator.hasNext()) {
                                Object peer = peerIterator.next();
                                if (System.currentTimeMillis() - ((DirectorEndpoint) peer).lastSeen
                                        > 6000L) {
                                    peerIterator.remove();
                                }
                            }
                            LinkListener linkListener = switcherLink.listener;
                            Collection values = switcherLink.peers.values();
                            linkListener.showDirectors(kotlin.collections.CollectionsKt.sortedWith(values, new SortComparator(2)));
                        } catch (Exception e) {
                            TextHelpers.logWarning("discovery: ", e.getMessage(), "FenviRia");
                            if (datagramSocket != null) {
                                try {
                                    datagramSocket.close();
                                } catch (Exception ignored) {
                                }
                            }
                            datagramSocket = null;
                            Thread.sleep(1500L);
                        }
                    }
                    // Releases the port once running is cleared.
                    if (datagramSocket != null) {
                        try {
                            datagramSocket.close();
                            return;
                        } catch (Exception ignored) {
                            return;
                        }
                    }
                    return;
                case 1:
                    // Each pass either waits out a PIN rejection, reports searching, or makes one
                    // connect attempt and then blocks in readLoop until the link drops.
                    while (switcherLink.running) {
                        // While the PIN is rejected, no connection is attempted; the loop only
                        // re-posts the status every 500 ms until pinRejected is cleared.
                        if (switcherLink.pinRejected) {
                            switcherLink.listener.showStatus(LicenseKt.localized(
                                    "Waiting for the Director's PIN\u2026",
                                    "\u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d PIN \u0c15\u0c4b\u0c38\u0c02 \u0c35\u0c47\u0c1a\u0c3f \u0c09\u0c02\u0c26\u0c3f\u2026"));
                            Thread.sleep(500L);
                        } else {
                            DirectorEndpoint director = switcherLink.status;
                            if (director == null) {
                                String gatewayAddress = switcherLink.gatewayAddress();
                                // With no Director selected, the gateway is tried as a guessed
                                // Director at most once every 3 s, and sentAt marks the last
                                // guess. Between guesses, or when there is no gateway, the loop
                                // only shows a status and waits 700 ms.
                                if (gatewayAddress == null || System.currentTimeMillis() - switcherLink.sentAt <= 3000) {
                                    String localIp = LicenseKt.getLocalIpv4Address(switcherLink.appContext);
                                    LinkListener linkListener2 = switcherLink.listener;
                                    String message;
                                    if (localIp == null) {
                                        message = LicenseKt.localized(
                                                "Not on Wi-Fi \u2014 join the Director phone's hotspot (or the same Wi-Fi)",
                                                "Wi-Fi \u0c32\u0c4b \u0c32\u0c47\u0c26\u0c41 \u2014 \u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d \u0c2b\u0c4b\u0c28\u0c4d hotspot \u0c15\u0c3f (\u0c32\u0c47\u0c26\u0c3e \u0c05\u0c26\u0c47 Wi-Fi \u0c15\u0c3f) \u0c15\u0c28\u0c46\u0c15\u0c4d\u0c1f\u0c4d \u0c1a\u0c47\u0c2f\u0c02\u0c21\u0c3f");
                                    } else {
                                        String searching = LicenseKt.localized(
                                                "Searching for the Director\u2026  this phone ".concat(localIp),
                                                "\u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d \u0c15\u0c4b\u0c38\u0c02 \u0c35\u0c46\u0c24\u0c41\u0c15\u0c41\u0c24\u0c4b\u0c02\u0c26\u0c3f\u2026  \u0c08 \u0c2b\u0c4b\u0c28\u0c4d "
                                                        .concat(localIp));
                                        String hotspot = gatewayAddress == null
                                                ? ""
                                                : " \u00b7 hotspot/router ".concat(gatewayAddress);
                                        message = TextHelpers.joinStrings(searching, hotspot, LicenseKt.localized(
                                                " \u00b7 or tap Director \u2192 type its IP",
                                                " \u00b7 \u0c32\u0c47\u0c26\u0c3e \u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d \u0c2c\u0c1f\u0c28\u0c4d \u2192 IP \u0c1f\u0c48\u0c2a\u0c4d \u0c1a\u0c47\u0c2f\u0c02\u0c21\u0c3f"));
                                    }
                                    linkListener2.showStatus(message);
                                    Thread.sleep(700L);
                                    continue;
                                } else {
                                    // A guessed endpoint is marked connecting, which shortens the
                                    // connect timeout and lets discovery replace it with a
                                    // Director that really replied.
                                    switcherLink.sentAt = System.currentTimeMillis();
                                    director = new DirectorEndpoint(gatewayAddress, "Director", 48701,
                                            switcherLink.sentAt);
                                    switcherLink.connecting = true;
                                    switcherLink.status = director;
                                }
                            }
                            try {
                                switcherLink.listener.showStatus(LicenseKt.localized(
                                        "Connecting to " + director.name + " (" + director.ip + ")\u2026",
                                        director.name + " (" + director.ip
                                                + ") \u0c15\u0c3f \u0c15\u0c28\u0c46\u0c15\u0c4d\u0c1f\u0c4d \u0c05\u0c35\u0c41\u0c24\u0c4b\u0c02\u0c26\u0c3f\u2026"));
                                Network activeNetwork2 = LicenseKt.getActiveNetwork(switcherLink.appContext);
                                // Uses the active Network's socket factory so the TCP connection
                                // goes over that network, and falls back to a plain Socket when
                                // there is no network or factory.
                                SocketFactory socketFactory = activeNetwork2 == null ? null
                                        : activeNetwork2.getSocketFactory();
                                Socket socket;
                                if (socketFactory == null || (socket = socketFactory.createSocket()) == null) {
                                    socket = new Socket();
                                }
                                // Nagle's algorithm is disabled so small frames go out
                                // immediately, and a 256 KB send buffer is requested.
                                socket.setTcpNoDelay(true);
                                socket.setSendBufferSize(262144);
                                // Guessed endpoints get 1.5 s to connect and chosen ones 4 s.
                                socket.connect(new InetSocketAddress(InetAddress.getByName(director.ip),
                                        (int) director.port), switcherLink.connecting
                                                ? 1500
                                                : 4000);
                                // A successful connect clears connecting, so even a gateway guess
                                // stays as status from here on.
                                switcherLink.connecting = false;
                                switcherLink.socket = socket;
                                DataOutputStream dataOutputStream =
                                        new DataOutputStream(new BufferedOutputStream(socket.getOutputStream(), 131072));
                                DataInputStream dataInputStream =
                                        new DataInputStream(new BufferedInputStream(socket.getInputStream(), 16384));
                                H264Codec h264Codec = H264Codec.instance;
                                // lastMessage is updated in place with t=hello and the PIN, then
                                // sent as the first text frame.
                                String hello = switcherLink.lastMessage.put("t", "hello")
                                        .put("pin", switcherLink.pinCode).toString();
                                h264Codec.sendText(dataOutputStream, hello);
                                // pendingBytes, when set, follows the hello as a type-2 frame.
                                // Both go out before output is published, so the send loop cannot
                                // write ahead of them.
                                byte[] pending = switcherLink.pendingBytes;
                                if (pending != null) {
                                    H264Codec.send(h264Codec, dataOutputStream, 2, pending);
                                }
                                switcherLink.output = dataOutputStream;
                                // Entries queued before this connection are discarded, then the
                                // accepting and streaming flags are raised and the listener is
                                // told.
                                switcherLink.sendQueue.clear();
                                switcherLink.accepting = true;
                                switcherLink.streaming = true;
                                switcherLink.listener.onConnected();
                                switcherLink.listener.showStatus(LicenseKt.localized(
                                        "Connected to " + director.name + " \u2713",
                                        director.name
                                                + " \u0c15\u0c3f \u0c15\u0c28\u0c46\u0c15\u0c4d\u0c1f\u0c4d \u0c05\u0c2f\u0c3f\u0c02\u0c26\u0c3f \u2713"));
                                // A daemon thread running TaskRunner mode 5 shares this output
                                // stream; as a daemon it does not keep the JVM alive.
                                Thread thread = new Thread(new app.account.TaskRunner(switcherLink, dataOutputStream, 5),
                                        "gc-ping");
                                thread.setDaemon(true);
                                thread.start();
                                // readLoop blocks this thread for the life of the connection. When
                                // it returns or throws, the teardown below runs.
                                switcherLink.readLoop(dataInputStream);
                            } catch (Exception e) {
                                Log.i("FenviRia", "link: " + e.getMessage());
                            }
                            // Teardown after any exit clears output and socket before the listener
                            // sees the link as down. The send loop reads output for each entry, so
                            // it stops writing to this stream.
                            switcherLink.streaming = false;
                            switcherLink.output = null;
                            try {
                                Socket openSocket = switcherLink.socket;
                                if (openSocket != null) {
                                    openSocket.close();
                                }
                            } catch (Exception ignored) {
                            }
                            switcherLink.socket = null;
                            switcherLink.listener.setLinkState(false, false);
                            // A failed guess returns status to null with no pause, unless
                            // discovery has already replaced it, so the loop goes back to
                            // searching. A failed chosen Director keeps status and retries after
                            // 1.5 s. No message or pause follows while pinRejected is set or
                            // running is cleared.
                            if (switcherLink.connecting) {
                                switcherLink.connecting = false;
                                if (switcherLink.status == director) {
                                    switcherLink.status = null;
                                }
                            } else if (!switcherLink.pinRejected && switcherLink.running) {
                                LinkListener linkListener3 = switcherLink.listener;
                                linkListener3.showStatus(LicenseKt.localized(
                                        TextHelpers.concatThreeStrings("Director ", director.ip,
                                                " not reachable \u2014 retrying\u2026 (is the Director screen open?)"),
                                        "\u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d " + director.ip
                                                + " \u0c26\u0c4a\u0c30\u0c15\u0c32\u0c47\u0c26\u0c41 \u2014 \u0c2e\u0c33\u0c4d\u0c33\u0c40 \u0c2a\u0c4d\u0c30\u0c2f\u0c24\u0c4d\u0c28\u0c3f\u0c38\u0c4d\u0c24\u0c4b\u0c02\u0c26\u0c3f\u2026 (\u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d screen \u0c24\u0c46\u0c30\u0c3f\u0c1a\u0c3f \u0c09\u0c02\u0c26\u0c3e?)"));
                                Thread.sleep(1500L);
                            }
                        }
                    }
                    return;
                default:
                    // Records when setSearching(false) was last called, starting from now.
                    Object lastReport = Long.valueOf(System.currentTimeMillis());
                    DataOutputStream output;
                    while (switcherLink.running) {
                        OutgoingMessage outgoingMessage =
                                (OutgoingMessage) switcherLink.sendQueue.poll(500L, TimeUnit.MILLISECONDS);
                        // An entry taken while output is null, meaning no connection, is dropped
                        // rather than requeued.
                        if (outgoingMessage != null && (output = switcherLink.output) != null) {
                            try {
                                long timestamp = outgoingMessage.timestamp;
                                boolean flag = outgoingMessage.flag;
                                byte[] payload = outgoingMessage.payload;
                                int length = payload.length;
                                // Locking the stream keeps this frame from interleaving with any
                                // other writer that locks the same stream.
                                synchronized (output) {
                                    output.writeByte(3);
                                    // Frame layout: type byte 3, then an int length covering the
                                    // 8-byte timestamp, the 1 flag byte and the payload. For
                                    // example, a 100-byte payload is sent with length 109 and
                                    // takes 114 bytes on the wire.
                                    output.writeInt((length + 9));
                                    output.writeLong(timestamp);
                                    output.writeByte(flag ? 1 : 0);
                                    output.write(payload, 0, length);
                                    output.flush();
                                }
                                // Adds the payload bytes sent to resetCount.
                                switcherLink.resetCount += outgoingMessage.payload.length;
                                // Once the queue is empty and more than 5 s have passed since the
                                // last call, setSearching(false) is called again.
                                if (switcherLink.sendQueue.isEmpty() && System.currentTimeMillis()
                                        - ((Number) lastReport).longValue() > 5000) {
                                    lastReport = Long.valueOf(System.currentTimeMillis());
                                    switcherLink.listener.setSearching(false);
                                }
                            } catch (Exception e) {
                                try {
                                    Socket openSocket = switcherLink.socket;
                                    if (openSocket != null) {
                                        openSocket.close();
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions (such as InterruptedException) without declaring them
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}

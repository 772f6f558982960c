/*
 * Runs one of three jobs against a shared WifiLinkClient, picked by mode: 0 stops the client, 1
 * runs UDP discovery on port 48700, and any other value runs the TCP connect-and-read loop on port
 * 48701. Discovery and the connect loop both run until the client's active flag turns false, and
 * they talk only through its fields. Discovery fills host and name from the first director reply.
 * The connect loop reads label, host or the gateway, publishes socket, output and connected during
 * a session, then clears them and retries. Checked exceptions, including interrupts from the
 * sleeps, leave run through sneakyThrow.
 */
package app.director.ui;

import android.content.Context;
import android.net.Network;
import android.os.Build;
import android.util.Log;

import app.account.LicenseKt;
import app.audio.H264Codec;
import app.camera.SwitcherLink;
import app.monitor.WifiLinkClient;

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
import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.LinkedHashSet;

import javax.net.SocketFactory;

import org.json.JSONObject;

public final class DirectorMonitorTask implements Runnable {
    /**
     * 0 stops the client, 1 runs discovery, and every other value runs the connect loop.
     */
    public final int mode;
    public final WifiLinkClient state;

    public DirectorMonitorTask(WifiLinkClient state, int mode) {
        this.mode = mode;
        this.state = state;
    }

    @Override
    public final void run() {
        // Sleeps and socket calls throw checked exceptions; the catch below rethrows them
        // unchanged, so an interrupt ends this task instead of being swallowed.
        try {
            WifiLinkClient wifiLinkClient = this.state;
            switch (mode) {
                case 0:
                    wifiLinkClient.stop();
                    return;
                case 1: {
                    // Discovery: broadcast on UDP 48700 and wait for a Director to answer
                    DatagramSocket datagramSocket = null;
                    long lastBroadcast = 0L;
                    while (wifiLinkClient.active) {
                        // A fixed label makes discovery unnecessary, so the loop idles and
                        // re-checks each second; a socket that is already open stays open
                        // meanwhile.
                        if (wifiLinkClient.label != null) {
                            Thread.sleep(1000L);
                            continue;
                        }
                        // Any failure below closes the socket, waits and starts over
                        failed:
                        {
                            // The socket is built lazily and reused across passes; only a failed
                            // pass closes it and sets it back to null.
                            if (datagramSocket == null) {
                                DatagramSocket newSocket;
                                try {
                                    // Created unbound so reuse-address can be set before bind. The
                                    // same port 48700 both sends probes and receives replies, and
                                    // the 700 ms timeout wakes the loop to re-check active and the
                                    // broadcast timer.
                                    newSocket = new DatagramSocket(null);
                                    newSocket.setReuseAddress(true);
                                    newSocket.setBroadcast(true);
                                    newSocket.setSoTimeout(700);
                                    newSocket.bind(new InetSocketAddress(48700));
                                } catch (Exception e) {
                                    break failed;
                                }
                                Network activeNetwork;
                                try {
                                    Context context = wifiLinkClient.context;
                                    activeNetwork = LicenseKt.getActiveNetwork(context);
                                } catch (Exception e) {
                                    // If the network lookup throws, the socket is kept only so the
                                    // failure path can close it.
                                    datagramSocket = newSocket;
                                    break failed;
                                }
                                if (activeNetwork != null) {
                                    try {
                                        activeNetwork.bindSocket(newSocket);
                                    } catch (Exception e) {
                                    }
                                }
                                datagramSocket = newSocket;
                            }
                            long now = System.currentTimeMillis();
                            // Probes go out only while unconnected and more than 1500 ms after the
                            // last one. lastBroadcast starts at 0, so the first pass always sends.
                            // If nothing arrives, passes repeat at t+0.7 s and t+1.4 s (not over
                            // 1500), so the next probe goes at about t+2.1 s.
                            if (!wifiLinkClient.connected && now - lastBroadcast > 1500L) {
                                try {
                                    byte[] bytes = new JSONObject().put("gc", "fenviria-switcher").put("role", "monitor").toString().getBytes(kotlin.text.Charsets.UTF_8);
                                    // The set drops an address listed twice, so no target gets two
                                    // probes in one round, and it keeps insertion order.
                                    AbstractCollection targets = new LinkedHashSet();
                                    targets.add(InetAddress.getByName("255.255.255.255"));
                                    targets.addAll(LicenseKt.listBroadcastAddresses());
                                    Context context = wifiLinkClient.context;
                                    String gatewayAddress = LicenseKt.getGatewayAddress(context);
                                    if (gatewayAddress != null) {
                                        targets.add(InetAddress.getByName(gatewayAddress));
                                    }
                                    // Runs and tests keep the probe on the discovery host (gc.stubHost; unset = this machine).
                                    String stubHost = SwitcherLink.discoveryHost;
                                    // When SwitcherLink.discoveryHost is set, every other target
                                    // is dropped and the probe goes only to that host.
                                    if (stubHost != null) {
                                        targets.clear();
                                        targets.add(InetAddress.getByName(stubHost));
                                    }
                                    Iterator iterator = targets.iterator();
                                    while (iterator.hasNext()) {
                                        InetAddress inetAddress = (InetAddress) iterator.next();
                                        // A failed send to one target is ignored so the remaining
                                        // targets still get the probe.
                                        try {
                                            DatagramPacket datagramPacket = new DatagramPacket(bytes, bytes.length, inetAddress, 48700);
                                            try {
                                                datagramSocket.send(datagramPacket);
                                            } catch (Exception e) {
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                    lastBroadcast = now;
                                } catch (Exception e) {
                                    // The timestamp still advances when the target list cannot be
                                    // built, for example on a failed name lookup, and the pass
                                    // then fails, closing the socket.
                                    lastBroadcast = now;
                                    break failed;
                                }
                            }
                            DatagramPacket packet;
                            try {
                                // Replies longer than 2048 bytes are cut off, which normally
                                // breaks the JSON parse and fails the pass.
                                packet = new DatagramPacket(new byte[2048], 2048);
                                datagramSocket.receive(packet);
                            } catch (SocketTimeoutException e) {
                                // A timeout is the normal idle case: the loop continues with the
                                // same socket.
                                continue;
                            } catch (Exception e) {
                                break failed;
                            }
                            try {
                                JSONObject reply = new JSONObject(new String(packet.getData(), 0, packet.getLength(), kotlin.text.Charsets.UTF_8));
                                // Probes from this or other monitors arrive on the same port but
                                // carry role monitor, so only director replies are used.
                                if (kotlin.jvm.internal.Intrinsics.areEqual(reply.optString("gc"), "fenviria-switcher")) {
                                    if (kotlin.jvm.internal.Intrinsics.areEqual(reply.optString("role"), "director")) {
                                        // The first director seen wins; later replies are ignored
                                        // until the connect loop clears host after a session ends.
                                        if (wifiLinkClient.host == null) {
                                            wifiLinkClient.host = packet.getAddress().getHostAddress();
                                            wifiLinkClient.name = reply.optString("name", "Director");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any datagram on the port that is not valid JSON fails the pass,
                                // closing the socket and pausing 1.5 s.
                                break failed;
                            }
                            continue;
                        }
                        if (datagramSocket != null) {
                            try {
                                datagramSocket.close();
                            } catch (Exception e) {
                            }
                        }
                        // Nulling after the pause makes the next pass build and bind a new socket.
                        Thread.sleep(1500L);
                        datagramSocket = null;
                    }
                    if (datagramSocket != null) {
                        try {
                            datagramSocket.close();
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    }
                    return;
                }
                default:
                    while (wifiLinkClient.active) {
                        // While the PIN is rejected no connection is tried; the loop polls every
                        // 500 ms until the flag is cleared or active turns false.
                        if (wifiLinkClient.pinRejected) {
                            Thread.sleep(500L);
                        } else {
                            // Address order is the fixed label, then the discovered host, then the
                            // discovery host or gateway as a fallback.
                            String address = wifiLinkClient.label;
                            if (address == null && (address = wifiLinkClient.host) == null) {
                                Context context = wifiLinkClient.context;
                                String gatewayAddress = SwitcherLink.discoveryHost != null ? SwitcherLink.discoveryHost : LicenseKt.getGatewayAddress(context);
                                // Try the gateway only every other 3 s slot
                                address = gatewayAddress != null ? System.currentTimeMillis() / 3000 % 2 == 0 ? gatewayAddress : null : null;
                            }
                            // With no address, the status reports whether this device has a local
                            // IPv4 address; the loop then waits 700 ms and retries.
                            if (address == null) {
                                Context context = wifiLinkClient.context;
                                String localIpv4Address = LicenseKt.getLocalIpv4Address(context);
                                if (localIpv4Address == null) {
                                    wifiLinkClient.listener.onModeChanged(LicenseKt.localized("Not on Wi-Fi \u2014 join the same Wi-Fi as the Director (or its hotspot)", "Wi-Fi \u0c32\u0c4b \u0c32\u0c47\u0c26\u0c41 \u2014 \u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d \u0c09\u0c28\u0c4d\u0c28 Wi-Fi (\u0c32\u0c47\u0c26\u0c3e \u0c26\u0c3e\u0c28\u0c3f hotspot) \u0c15\u0c3f \u0c15\u0c32\u0c2a\u0c02\u0c21\u0c3f"), false);
                                } else {
                                    wifiLinkClient.listener.onModeChanged(LicenseKt.localized("Searching for the Director\u2026  this screen ".concat(localIpv4Address), "\u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d \u0c15\u0c4b\u0c38\u0c02 \u0c35\u0c46\u0c24\u0c41\u0c15\u0c41\u0c24\u0c4b\u0c02\u0c26\u0c3f\u2026  \u0c08 \u0c38\u0c4d\u0c15\u0c4d\u0c30\u0c40\u0c28\u0c4d ".concat(localIpv4Address)), false);
                                }
                                Thread.sleep(700L);
                            } else {
                                try {
                                    wifiLinkClient.listener.onModeChanged(LicenseKt.localized("Connecting to " + wifiLinkClient.name + " (" + address + ")\u2026", wifiLinkClient.name + " (" + address + ") \u0c15\u0c3f \u0c15\u0c28\u0c46\u0c15\u0c4d\u0c1f\u0c4d \u0c05\u0c35\u0c41\u0c24\u0c4b\u0c02\u0c26\u0c3f\u2026"), false);
                                    Socket socket = null;
                                    // Loopback uses a plain socket. Any other address goes through
                                    // the active network's socket factory when there is one,
                                    // falling back to a plain socket.
                                    if (!address.equals("127.0.0.1")) {
                                        Context context = wifiLinkClient.context;
                                        Network activeNetwork = LicenseKt.getActiveNetwork(context);
                                        if (activeNetwork != null) {
                                            SocketFactory socketFactory = activeNetwork.getSocketFactory();
                                            if (socketFactory != null) {
                                                socket = socketFactory.createSocket();
                                            }
                                        }
                                    }
                                    if (socket == null) {
                                        socket = new Socket();
                                    }
                                    socket.setTcpNoDelay(true);
                                    // The receive buffer is set before connect, since sizes above
                                    // 64 KB only affect TCP window scaling when set before the
                                    // handshake.
                                    socket.setReceiveBufferSize(1048576);
                                    socket.connect(new InetSocketAddress(InetAddress.getByName(address), 48701), 3000);
                                    // Stored before the handshake so the cleanup below can close
                                    // it even if the hello or read loop throws.
                                    wifiLinkClient.socket = socket;
                                    DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream(), 16384));
                                    DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(socket.getInputStream(), 262144));
                                    H264Codec h264Codec = H264Codec.instance;
                                    // The hello carries role, device model, PIN and the client's
                                    // kind; output and connected are set only after it is written.
                                    h264Codec.sendText(dataOutputStream, new JSONObject().put("t", "hello").put("role", "monitor").put("name", Build.MODEL == null ? "Monitor" : Build.MODEL).put("pin", wifiLinkClient.pin).put("mode", wifiLinkClient.kind).toString());
                                    wifiLinkClient.output = dataOutputStream;
                                    wifiLinkClient.connected = true;
                                    wifiLinkClient.listener.onModeChanged(LicenseKt.localized("Connected to " + wifiLinkClient.name + " \u2713", wifiLinkClient.name + " \u0c15\u0c3f \u0c15\u0c28\u0c46\u0c15\u0c4d\u0c1f\u0c4d \u0c05\u0c2f\u0c3f\u0c02\u0c26\u0c3f \u2713"), true);
                                    // readLoop blocks for the whole session; returning or throwing
                                    // both fall through to the cleanup below.
                                    wifiLinkClient.readLoop(dataInputStream);
                                } catch (Exception e) {
                                    Log.i("FenviRia", "monitor link: " + e.getMessage());
                                }
                                wifiLinkClient.connected = false;
                                wifiLinkClient.output = null;
                                try {
                                    Socket openSocket = wifiLinkClient.socket;
                                    if (openSocket != null) {
                                        openSocket.close();
                                    }
                                } catch (Exception e) {
                                }
                                wifiLinkClient.socket = null;
                                // A fixed label is kept. A discovered host is cleared so
                                // discovery, which only writes host while it is null, can pick a
                                // director again.
                                if (wifiLinkClient.label == null) {
                                    wifiLinkClient.host = null;
                                }
                                // There is no retry message or pause when stopping or after a PIN
                                // rejection; the rejected case is handled by the 500 ms poll at
                                // the top.
                                if (wifiLinkClient.active && !wifiLinkClient.pinRejected) {
                                    wifiLinkClient.listener.onModeChanged(LicenseKt.localized("Director not reachable \u2014 retrying\u2026", "\u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d \u0c26\u0c4a\u0c30\u0c15\u0c32\u0c47\u0c26\u0c41 \u2014 \u0c2e\u0c33\u0c4d\u0c33\u0c40 \u0c2a\u0c4d\u0c30\u0c2f\u0c24\u0c4d\u0c28\u0c3f\u0c38\u0c4d\u0c24\u0c4b\u0c02\u0c26\u0c3f\u2026"), false);
                                    Thread.sleep(1500L);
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

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged; the declared
        // RuntimeException is never returned and only lets callers write throw.
        throw (T) thrown;
    }
}

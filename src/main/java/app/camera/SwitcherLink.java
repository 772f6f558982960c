package app.camera;

import android.content.Context;

import app.account.LicenseKt;
import app.audio.AmfReader;
import app.audio.H264Codec;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * The camera's link to the Director: finds it by UDP on 48700 (LinkTask mode 0), keeps one TCP
 * connection on its port (mode 1: hello with the PIN, codec config, then readLoop) and sends the
 * encoded frames from a queue (mode 2). Events go to the listener.
 */
public final class SwitcherLink {
    /**
     * Where discovery datagrams and the gateway fallback go instead of the broadcast addresses and
     * the router: the stand-in host of the system property gc.stubHost, this machine when it is
     * unset (empty restores the broadcast).
     */
    public static volatile String discoveryHost = emptyToNull(System.getProperty("gc.stubHost", "127.0.0.1"));

    /** Frames queued beyond this many bytes mean the link can't keep up. */
    public static final int MAX_QUEUED_BYTES = 1500000;

    public final Context appContext;
    public final LinkListener listener;
    public volatile boolean running;
    public volatile DirectorEndpoint status;
    public final ConcurrentHashMap peers = new ConcurrentHashMap();
    public volatile boolean connecting;
    public volatile long sentAt;
    public volatile Socket socket;
    public volatile DataOutputStream output;
    public final LinkedBlockingQueue sendQueue = new LinkedBlockingQueue();
    /** Latest codec config (SPS/PPS); sent first on every new connection. */
    public volatile byte[] pendingBytes;
    /** The hello fields (id, name, model, w, h, fps[, wideOf]); "t" and "pin" are added when sending. */
    public volatile JSONObject lastMessage = new JSONObject();
    public volatile String pinCode = "";
    public volatile boolean pinRejected;
    /** A status message is on its way; the next one waits for it. */
    public volatile boolean ready;
    public volatile boolean accepting;
    public volatile boolean streaming;
    /** Bytes of frame data sent on the current connection. */
    public volatile long resetCount;
    /** Frame bytes queued on the current connection; less resetCount, what still waits. */
    public volatile long queuedBytes;
    public volatile long lastPingRttMs;

    public SwitcherLink(Context context, LinkListener listener) {
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
    }

    private static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    /** The router address, or the discovery host while one is set. */
    public final String gatewayAddress() {
        String host = discoveryHost;
        return host != null ? host : LicenseKt.getGatewayAddress(appContext);
    }

    public final void start() {
        if (running) {
            return;
        }
        running = true;
        startThread(0, "gc-discovery");
        startThread(1, "gc-link");
        startThread(2, "gc-send");
    }

    private void startThread(int mode, String name) {
        Thread thread = new Thread(new LinkTask(this, mode), name);
        thread.setDaemon(true);
        thread.start();
    }

    public final void stop() {
        running = false;
        closeSocket();
    }

    public final void closeSocket() {
        try {
            Socket open = socket;
            if (open != null) {
                open.close();
            }
        } catch (Exception ignored) {
        }
    }

    /** Connects to the given Director instead of the current one. */
    public final void connect(int port, String host, String name) {
        pinRejected = false;
        connecting = false;
        status = new DirectorEndpoint(host, name, port, System.currentTimeMillis());
        closeSocket();
    }

    /** Queues one access unit; while the queue is over its limit, frames are dropped up to the next key frame. */
    public final void sendFrame(long pts, boolean key, byte[] data) {
        if (output == null || (!accepting && !key)) {
            return;
        }
        if (sendQueue.isEmpty()) {
            queuedBytes = resetCount;
        }
        if (queuedBytes - resetCount + data.length > MAX_QUEUED_BYTES) {
            accepting = false;
            listener.setSearching(true);
            if (!key) {
                return;
            }
            sendQueue.clear();
            queuedBytes = resetCount;
        }
        accepting = true;
        queuedBytes += data.length;
        sendQueue.offer(new OutgoingMessage(pts, key, data));
    }

    /** Reads the Director's packets until the connection ends; the listener hears the link go up and down. */
    public final void readLoop(DataInputStream input) throws Exception {
        listener.setBusy(true);
        try {
            readPackets(input);
        } finally {
            listener.setBusy(false);
        }
    }

    private void readPackets(DataInputStream input) throws Exception {
        while (running) {
            AmfReader packet = H264Codec.readPacket(input);
            byte[] payload = packet.data;
            switch (packet.position) {
                case 1: {
                    JSONObject message = new JSONObject(new String(payload, StandardCharsets.UTF_8));
                    String type = message.optString("t");
                    if (type.equals("key")) {
                        listener.onConnected();
                    } else if (type.equals("pin") && !message.optBoolean("ok", true)) {
                        pinRejected = true;
                        closeSocket();
                        return;
                    } else if (type.equals("tally")) {
                        listener.setLinkState(message.optBoolean("live"), message.optBoolean("preview"));
                    } else {
                        listener.onMessage(message);
                    }
                    break;
                }
                case 4: {
                    // Our ping echoed back (flag byte 1): the round trip tells how congested the link is.
                    if (payload.length >= 9 && payload[8] == 1) {
                        lastPingRttMs = System.currentTimeMillis() - H264Codec.readTimestamp(payload);
                        if (lastPingRttMs > 600) {
                            listener.setSearching(true);
                        }
                    } else {
                        DataOutputStream out = output;
                        if (out != null) {
                            H264Codec.send(H264Codec.instance, out, 4, H264Codec.withKeyFlag(payload));
                        }
                    }
                    break;
                }
                case 5:
                    listener.onData(payload);
                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * Holds one monitor client connection: its socket and streams, the pin that keys its feed in the
 * server, and a bounded queue of (type, data) pairs filled by enqueue. Video frames (type 3) are
 * gated so that after a start or a backlog reset only a key frame reopens the stream, and a large
 * backlog triggers a key frame request to the feed's encoder. close shuts the socket once, drops
 * the session from the server's client list and posts a notice to the main handler.
 */
package app.director.ui;

import android.util.Log;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;

public final class MonitorSession {
    public final DataInputStream input;
    public final String name;
    public volatile boolean open;
    public final DataOutputStream output;
    public volatile String pin;
    public final ArrayBlockingQueue queue;
    /**
     * While true, non-key video frames are dropped; it starts true, so the first video frame
     * queued must be a key frame.
     */
    public volatile boolean accepting;
    public final MonitorServer server;
    public final Socket socket;

    public MonitorSession(MonitorServer server, Socket sock,
                          DataOutputStream output, DataInputStream input,
                          String ip, String pin) {
        Intrinsics.checkNotNullParameter(sock, "sock");
        this.server = server;
        this.socket = sock;
        this.output = output;
        this.input = input;
        this.name = ip;
        this.pin = pin;
        this.accepting = true;
        this.open = true;
        this.queue = new ArrayBlockingQueue(64);
    }

    public final void close() {
        // open guards repeated calls, so socket close, list removal and the posted MonitorTask
        // happen only once.
        if (!this.open) {
            return;
        }
        this.open = false;
        try {
            this.socket.close();
        } catch (Exception e) {
        }
        this.server.clients.remove(this);
        MonitorServer monitorServer = this.server;
        monitorServer.activity.mainHandler.post(new MonitorTask(monitorServer, this, 1));
        Log.i("LumenLink", "monitor: " + this.name + " left");
    }

    public final void enqueue(int type, byte[] data, boolean isKey) {
        Intrinsics.checkNotNullParameter(data, "data");
        if (this.open) {
            if (type == 3) { // video frame
                if (this.accepting) {
                    if (!isKey) {
                        // receiver catching up: hold everything until a key frame
                        return;
                    }
                }
                this.accepting = false;
                // With more than 20 queued, e.g. 21, the queue is cleared and this frame is
                // dropped too, even when it is a key frame.
                if (this.queue.size() > 20) {
                    // falling behind: drop the backlog, restart at a key frame, and
                    // ask the encoder for one
                    this.queue.clear();
                    this.accepting = true;

                    MonitorFeed feed = (MonitorFeed) this.server.monitors.get(this.pin);
                    if (feed != null) {
                        AvcEncoder encoder = feed.encoder;
                        if (encoder != null) {
                            encoder.requestKeyFrame();
                        }
                    }
                    return;
                }
            }
            // offer fails once all 64 slots are full; the queue is then emptied and gating
            // restarts. Non-video types skip the gating and the 20 check and meet only this limit.
            if (!this.queue.offer(new Pair(type, data))) {
                this.queue.clear();
                this.accepting = true;
            }
        }
    }
}

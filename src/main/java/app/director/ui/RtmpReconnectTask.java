/*
 * Runs one of two background loops for an RTMP sender, chosen by kind. Kind 0 connects, sends
 * metadata and the video and audio decoder headers, then drains the session's frame queue into
 * packets until sending stops or an error occurs, retrying after a delay that starts at 1.5 s,
 * doubles after each failure and is capped at 10 s. Any other kind is a watchdog that each second
 * closes the current connection if it is sending and has not sent for over 8 s. Both loops read
 * and write the shared session fields and stop once sending is false.
 */
package app.director.ui;

import app.account.TextHelpers;
import app.audio.H264Codec;
import app.audio.MonitorListener;
import app.audio.RtmpConnection;
import kotlin.collections.ArraysKt;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public final class RtmpReconnectTask implements Runnable {
    public final int kind; // 0 -> reconnect loop, otherwise stall watchdog
    public final RtmpSender session;

    public RtmpReconnectTask(RtmpSender session, int kind) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                RtmpSender session = this.session;
                long delayMs = 1500L;
                while (session.sending) {
                    RtmpConnection rtmp = new RtmpConnection(session.clock);
                    session.connection = rtmp;
                    try {
                        // sequence counts reconnects, so only the very first attempt shows
                        // Connecting….
                        session.statusText = session.sequence == 0 ? "Connecting…" : "Reconnecting…";
                        RtmpConnection.connect(rtmp, session.target);
                        int wait = 0;
                        // Waits for the encoder's parameter set, polling every 100 ms up to 50
                        // times, about 5 s, and fails the attempt with an IOException if it is
                        // still missing.
                        while (session.sending && session.owner.sps == null && wait < 50) {
                            Thread.sleep(100L);
                            wait++;
                        }
                        MonitorListener sps = session.owner.sps;
                        if (sps == null) throw new IOException("Video encoder not ready");
                        EncoderSink o = session.owner;
                        rtmp.sendMetadata(o.width, o.height, o.fps, o.bitrateKbps);
                        byte[] dec = H264Codec.buildAvcDecoderConfig(sps);
                        // The video decoder config goes out once per connection at timestamp 0,
                        // ahead of any frame; the audio header follows only when an audio config
                        // exists.
                        rtmp.sendPacket(6, 9, rtmp.streamId, 0L,
                                ArraysKt.plus(new byte[]{0x17, 0x00, 0, 0, 0}, dec), null);
                        byte[] asc = o.audioAsc;
                        if (asc != null) rtmp.sendPacket(4, 8, rtmp.streamId, 0L,
                                ArraysKt.plus(new byte[]{(byte) 0xAF, 0x00}, asc), null);
                        // Frames queued before this connection are dropped and the byte count
                        // zeroed, so nothing left from an earlier attempt is sent.
                        session.frameQueue.clear();
                        session.queuedBytes.set(0);
                        session.waitingKeyFrame = true;
                        session.connected = true;
                        session.stats.invoke();
                        session.running = true;
                        session.lastFrameAt = System.currentTimeMillis();
                        session.statusText = "LIVE";
                        session.streamName = null;
                        // base holds the start time of the first sent frame, and timestamps are
                        // offsets from it; e.g. base 5,000,000 and a frame at 5,040,000 give ts
                        // 40.
                        long base = -1L, lastV = -1L, lastA = -1L;
                        // once connected, the next reconnect starts again from the shortest delay
                        delayMs = 1500L;
                        while (session.sending) {
                            // The 500 ms poll timeout lets the loop see sending turn false even
                            // when no frames arrive.
                            FrameHeader f = session.frameQueue.poll(500L, TimeUnit.MILLISECONDS);
                            if (f == null) continue;
                            session.queuedBytes.addAndGet(-f.data.length);
                            if (f.isLive) {
                                // Until a frame with repeat set arrives, base stays negative, so
                                // both isLive frames and the others are dropped.
                                if (base < 0) { if (!f.repeat) continue; base = f.startMs; }
                                long ts = (f.startMs - base) / 1000;
                                // A frame whose timestamp is negative or earlier than the last one
                                // sent on the same branch is dropped, keeping each branch's
                                // timestamps non-decreasing.
                                if (ts < 0 || ts < lastA) continue;
                                boolean key = f.repeat;
                                byte[] body = H264Codec.stripParameterSets(f.data);
                                rtmp.sendPacket(6, 9, rtmp.streamId, ts,
                                        new byte[]{key ? (byte) 0x17 : (byte) 0x27, 1, 0, 0, 0}, body);
                                lastA = ts;
                            } else {
                                if (base < 0) continue;
                                long ts = (f.startMs - base) / 1000;
                                if (ts < 0 || ts < lastV) continue;
                                byte[] ad = f.data;
                                rtmp.sendPacket(4, 8, rtmp.streamId, ts,
                                        new byte[]{(byte) 0xAF, 1}, ad);
                                lastV = ts;
                            }
                            session.lastSentAt = rtmp.bytesSent;
                        }
                    } catch (Exception e) {
                        // When sending has already stopped, the error is not reported and the loop
                        // exits; otherwise the connection's own errorMessage is preferred over the
                        // exception's message or text.
                        if (!session.sending) break;
                        String m = rtmp.errorMessage;
                        if (m == null) { m = e.getMessage(); if (m == null) m = e.toString(); }
                        session.streamName = m;
                        session.clock.invoke("RTMP: " + session.streamName);
                    }
                    session.connected = false;
                    session.running = false;
                    rtmp.close();
                    if (!session.sending) break;
                    session.sequence++;
                    String why = session.streamName;
                    if (why == null) why = "network";
                    session.statusText = TextHelpers.joinStrings("Reconnecting… (", why, ")");
                    // An interrupt during the backoff ends the loop. Delays run 1500, 3000, 6000,
                    // then 10000 ms for every later retry.
                    try { Thread.sleep(delayMs); } catch (InterruptedException ignored) { break; }
                    delayMs *= 2L;
                    if (delayMs > 10000L) delayMs = 10000L;
                }
                // The break after an error skips the close inside the loop, so the current
                // connection is closed again here and the status set to Stopped however the loop
                // ended.
                session.running = false;
                RtmpConnection t = session.connection;
                if (t != null) t.close();
                session.statusText = "Stopped";
                return;

            case 1:
            default:
                RtmpSender s = this.session;
                while (s.sending) {
                    RtmpConnection r = s.connection;
                    // A connection counts as stalled when it is marked sending and more than 8000
                    // ms have passed since its lastSendTime.
                    if (r != null && r.sending && System.currentTimeMillis() - r.lastSendTime > 8000L) {
                        s.clock.invoke("RTMP stalled — reconnecting");
                        r.close();
                    }
                    try { Thread.sleep(1000L); } catch (InterruptedException ignored) { break; }
                }
        }
    }
}

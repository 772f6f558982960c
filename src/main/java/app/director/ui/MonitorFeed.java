/*
 * Feeds one monitor mode: the constructor creates a 25 fps H.264 encoder sized for the mode and
 * registers its input surface with the mixer under "wmon_" plus the mode. The encoder's callbacks
 * then send codec config and frames to every session in host.clients whose pin equals the mode.
 * Only onFormatUpdate and onFrameData act; the other two callbacks are empty.
 */
package app.director.ui;

import android.media.MediaFormat;
import android.util.Log;

import app.audio.AudioTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Encodes one monitor mix to H.264 and sends its codec config and frames to
 * the sessions pinned to that mode.
 */
public final class MonitorFeed implements CodecCallback {
    public final MonitorServer host;
    public final String mode;
    public final String streamName;
    public final AvcEncoder encoder;
    public long frameCount;
    /**
     * Holds the latest config bytes from onFormatUpdate; volatile so a write from the callback is
     * seen by reads on other threads.
     */
    public volatile byte[] latestFrame;

    public MonitorFeed(MonitorServer host, String mode) throws IOException {
        this.host = host;
        this.mode = mode;
        streamName = "wmon_" + mode;
        int[] dims = LayoutCalculator.sizeForMode(mode);
        AvcEncoder created;
        // The vertical feed is encoded at a lower bitrate than the others.
        int boost = mode.equals("vertical") ? 2_000_000 : 2_500_000;
        created = new AvcEncoder(dims[0], dims[1], 25, boost, this);
        encoder = created;
        host.activity.getMixer().addSurface(streamName, encoder.inputSurface,
                mode.equals("vertical") ? 4 : mode.equals("multi") ? 5 : 1, -1);
        Log.i("FenviRia", "monitor feed " + mode + " " + dims[0] + "x" + dims[1]);
    }

    public void restart() {
        // Detaches the stream by registering a null surface, then schedules AudioTask on the main
        // handler 400 ms later.
        host.activity.getMixer().addSurface(streamName, null, 1, -1);
        host.activity.mainHandler.postDelayed(new AudioTask(12, this), 400);
    }

    @Override
    public void onFormatConfig(byte[] asc, MediaFormat fmt) {
    }

    @Override
    public void onFormatUpdate(byte[] sps, MediaFormat fmt) {
        latestFrame = sps;
        for (MonitorSession c : host.clients) {
            if (c.pin.equals(mode)) {
                // Message type 2 carries the config and is sent without the key-frame flag.
                c.enqueue(2, sps, false);
            }
        }
    }

    @Override
    public void onFrameData(long ptsMs, boolean keyFrame, byte[] annexB) {
        List<MonitorSession> targets = new ArrayList<>();
        for (MonitorSession c : host.clients) {
            if (c.pin.equals(mode)) {
                targets.add(c);
            }
        }
        // Counted even when no session listens, so the first-frame log fires once per feed whether
        // or not clients exist.
        frameCount++;
        if (frameCount == 1) {
            Log.i("FenviRia", "monitor feed " + mode + " first frame");
        }
        if (targets.isEmpty()) {
            return;
        }
        // 8-byte big-endian timestamp, a key-frame flag byte, then the frame data.
        byte[] framePayload = new byte[9 + annexB.length];
        for (int i = 0; i < 8; i++) {
            // Shifts by 56, 48 and so on down to 0 bits, most significant byte first: ptsMs 1000
            // (0x3E8) gives six zero bytes, then 0x03, 0xE8.
            framePayload[i] = (byte) (ptsMs >> (56 - i * 8));
        }
        framePayload[8] = (byte) (keyFrame ? 1 : 0);
        System.arraycopy(annexB, 0, framePayload, 9, annexB.length);
        for (MonitorSession c : targets) {
            // One payload array is shared by all targets; type 3 marks a frame, and the key-frame
            // flag is passed separately as well.
            c.enqueue(3, framePayload, keyFrame);
        }
    }

    @Override
    public void onTimedData(long ptsMs, byte[] adtsFrame) {}
}

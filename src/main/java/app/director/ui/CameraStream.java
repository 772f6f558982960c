/*
 * Receives one camera's H.264 stream over a socket and decodes it into a Surface that serves as a
 * texture source. attach(Socket, ...) records the connection and pushes the director's fps, mains
 * and white-balance settings. It then starts a source thread and a ping thread, both given the
 * connection's generation number. Config arriving through onConfig or inside keyframes in onFrame,
 * and any new SurfaceTexture, lead to restartDecoder, which builds a new MediaCodec and starts a
 * decode thread for it. Decoder, surface and config changes happen under lock, and after any
 * decoder restart or input failure, frames are dropped until a keyframe arrives.
 */
package app.director.ui;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import app.account.TaskRunner;
import app.audio.H264Codec;
import app.audio.MonitorListener;
import app.audio.WorkerTask;
import app.camera.JsonSender;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class CameraStream extends SurfaceSource2 {

    public final DirectorCommand         listener;

    // Shared between the socket, decoder and UI threads, hence volatile.
    public volatile String  cameraId;
    public volatile String  cameraName;
    public volatile String  statusText;
    public volatile float   zoom;
    public volatile int     width;
    public volatile int     height;
    public volatile boolean active;
    public volatile boolean needsKeyFrame;
    public volatile long    lastFrameTime;
    public volatile int     frameCount2, bitrate;
    public volatile long    lastSeenTime;
    public volatile JSONObject helloInfo;
    /**
     * Incremented under lock on each socket attach. The new value is passed to that connection's
     * source and ping threads as gen.
     */
    public int connectionCount;
    public Socket           socket;
    public volatile DataOutputStream outputStream;
    public MonitorListener  codecConfig;
    public MediaCodec       decoder;
    public Surface          surface;
    /**
     * Guards socket, surface, decoder and codecConfig updates. Every caller of restartDecoder in
     * this class holds it.
     */
    public final Object     lock             = new Object();

    /** Target fps sent to each camera on connect. */
    public static volatile int    targetFps = 30;
    /** Mains frequency sent to each camera on connect (0 = not sent). */
    public static volatile int    targetHz  = 0;
    /** White-balance mode sent to each camera on connect ("" and "lock" are not sent). */
    public static volatile String wbMode    = "";
    /** When set, no control messages are sent to the camera. */
    public volatile boolean quiet;
    public volatile DirectorHandler lastState;
    public volatile DirectorHandler pendingState;

    public CameraStream(int textureId, DirectorCommand listener) {
        super(textureId);
        this.listener = listener;
        cameraId   = "";
        // The default name counts from 1, so texture id 0 gives "CAM 1".
        cameraName = "CAM " + (textureId + 1);
        zoom       = -1;
        lastFrameTime = -1;
        // These sizes feed the decoder format until a hello message supplies w and h.
        width      = 1920;
        height     = 1080;
        statusText = "";
        // Starts true, so the first sample fed to a decoder has to be a keyframe.
        needsKeyFrame = true;
    }

    /**
     * Builds an H.264 decoder rendering into the given surface. Both codec
     * config buffers get an Annex B start code in front.
     */
    public static final MediaCodec createDecoder(CameraStream stream, MonitorListener config, Surface surface, boolean lowLatency) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", stream.width, stream.height);
        // session becomes csd-0 and counters becomes csd-1, each prefixed with the 00 00 00 01
        // start code.
        format.setByteBuffer("csd-0", ByteBuffer.wrap(kotlin.collections.ArraysKt.plus(new byte[]{0, 0, 0, 1}, (byte[]) config.session)));
        format.setByteBuffer("csd-1", ByteBuffer.wrap(kotlin.collections.ArraysKt.plus(new byte[]{0, 0, 0, 1}, (byte[]) config.counters)));
        // A priority of 0 asks MediaCodec for realtime operation.
        format.setInteger("priority", 0);
        // The low-latency key exists only from API 30, so older devices build the format without
        // it.
        if (lowLatency && Build.VERSION.SDK_INT >= 30) {
            format.setInteger("low-latency", 1);
        }
        MediaCodec codec = MediaCodec.createDecoderByType("video/avc");
        try {
            codec.configure(format, surface, null, 0);
            codec.start();
            return codec;
        } catch (Exception e) {
            codec.release();
            throw e;
        }
    }

    public static void setActive(CameraStream stream, boolean active) {
        int width = stream.width;
        int height = stream.height;
        if (active) {
            stream.width = width;
            stream.height = height;
            // Turning a stream on forces decoding to wait for the next keyframe.
            stream.needsKeyFrame = true;
        }
        // The listener runs only on an actual change, so repeating the same value notifies no one.
        if (stream.active != active) {
            stream.active = active;
            stream.listener.invoke();
        }
    }

    @Override
    public String getName()         { String s = statusText; return s.isEmpty() ? cameraName : s; }
    @Override public int  getHeight2()  { return height; }
    @Override public int  getWidth2()     { return width;  }

    // ── Surface attachment ──

    @Override
    public void attach(SurfaceTexture st) {
        synchronized (lock) {
            // The previous Surface is released before the new texture is wrapped.
            if (surface != null) surface.release();
            surface = new Surface(st);
            // With a known config the decoder is rebuilt onto the new surface. Without one,
            // decoder creation waits for onConfig or a keyframe carrying config.
            if (codecConfig != null) restartDecoder();
        }
    }

    // ── Camera connection ─────────────────

    /**
     * Called after the hello JSON has been read; the input stream is handed
     * to the source thread.
     */
    public void attach(Socket s, DataOutputStream out, DataInputStream in, JSONObject hello) throws JSONException {
        int gen;
        synchronized (lock) {
            // The previous connection's socket is closed, so blocking reads on it fail. Close
            // errors are ignored.
            try { if (socket != null) socket.close(); } catch (Exception e) {}
            socket       = s;
            outputStream = out;
            // Fields missing from the hello keep their current values. For example, a hello
            // without "w" leaves width unchanged.
            cameraId     = hello.optString("id", cameraId);
            cameraName   = hello.optString("name", cameraName);
            String model = hello.optString("model", "");
            String ip    = s.getInetAddress() != null ? s.getInetAddress().getHostAddress() : "";
            width  = hello.optInt("w", width);
            height = hello.optInt("h", height);
            active        = true;
            needsKeyFrame = true;
            // A later attach increments the counter again, so each connection's threads carry
            // their own number.
            gen = ++connectionCount;
        }

        // The listener is invoked outside lock.
        listener.invoke();
        // Re-apply the director's settings to the freshly connected camera.
        if (!quiet) {
            // Each setting goes out through sendJson, which starts one thread per message.
            sendJson(new JSONObject().put("t", "fps").put("v", targetFps));
            if (targetHz != 0) sendJson(new JSONObject().put("t", "hz").put("v", targetHz));
            if (!wbMode.isEmpty() && !wbMode.equals("lock")) sendJson(new JSONObject().put("t", "wb").put("m", wbMode));
        }

        // Source thread — uses the SAME input stream as the hello.
        Thread source = new Thread(new WorkerTask(this, s, in, gen), "gc-src" + textureId);
        // Daemon threads do not keep the process alive.
        source.setDaemon(true);
        source.start();
        // Per-connection ping thread.
        Thread ping = new Thread(
            new ActionTask(this, out, gen, 2),
            "gc-ping" + textureId
        );
        ping.setDaemon(true);
        ping.start();
    }

    public void onFrame(long pts, boolean keyFrame, final byte[] data, int offset, int length) {
        // Keyframes are scanned for inline config. The decoder is rebuilt only when session or
        // counters differs byte-wise from the stored config, so an unchanged config repeated at
        // every keyframe costs only the comparison.
        if (keyFrame) {
            MonitorListener cfg = H264Codec.extractConfig(data, offset, length);
            if (cfg != null) {
                MonitorListener cur = codecConfig;
                boolean changed = cur == null
                    || !Arrays.equals((byte[]) cur.session, (byte[]) cfg.session)
                    || !Arrays.equals((byte[]) cur.counters, (byte[]) cfg.counters);
                if (changed) {
                    synchronized (lock) {
                        codecConfig = cfg;
                        restartDecoder();
                    }
                }
            }
        }

        synchronized (lock) {
            // Without a decoder (no config or no surface yet) the frame is discarded. A keyframe
            // discarded here also triggers a request for another.
            if (decoder == null) {
                if (keyFrame) requestKeyFrame();
                return;
            }
            // While a keyframe is needed (decoder restart, dequeue failure,
            // dropped sample), drop everything until the next keyframe
            // arrives.
            if (needsKeyFrame && !keyFrame) {
                return;
            }

                int index;
            // Waits up to 15000 µs (15 ms) for an input buffer. An exception is treated the same
            // as no buffer.
            try { index = decoder.dequeueInputBuffer(15000); }
            catch (Exception e) { index = -1; }
            // The sample is lost, so later delta frames are dropped until the requested keyframe
            // is queued.
            if (index < 0) {
                needsKeyFrame = true;
                requestKeyFrame();
                return;
            }
            try {
                java.nio.ByteBuffer inBuf = decoder.getInputBuffer(index);
                if (inBuf == null) return;
                ((Buffer) inBuf).clear();
                if (length > inBuf.capacity()) {
                    // Sample is bigger than the decoder input buffer: queue an
                    // empty buffer and wait for the next keyframe.
                    decoder.queueInputBuffer(index, 0, 0, 0, 0);
                    needsKeyFrame = true;
                    return;
                }
                inBuf.put(data, offset, length);
                // pts becomes the presentation time, with no flags.
                decoder.queueInputBuffer(index, 0, length, pts, 0);
                // One successfully queued sample ends the wait for a keyframe.
                needsKeyFrame = false;
                System.currentTimeMillis();
            } catch (Exception e) {
                Log.w("FenviRia", "decode " + getName() + ": " + e.getMessage());
                // Rebuild the decoder after a failed queue.
                restartDecoder();
            }
        }
    }

    public void onConfig(byte[] buf) {
        // Config delivered separately from frames, covering the whole buffer.
        MonitorListener cfg = H264Codec.extractConfig(buf, 0, buf.length);
        if (cfg == null) return;
        synchronized (lock) {
            MonitorListener cur = codecConfig;
            boolean changed = cur == null
                || !Arrays.equals((byte[]) cur.session, (byte[]) cfg.session)
                || !Arrays.equals((byte[]) cur.counters, (byte[]) cfg.counters);
            // The new config is stored even when unchanged. A missing decoder is also rebuilt
            // here, for example one that an earlier restart skipped because no surface existed
            // yet.
            codecConfig = cfg;
            if (changed || decoder == null) restartDecoder();
        }
    }

    // ── Internals ───────────────────────────────────────────────────────

    public void requestKeyFrame() {
        // Suppressed while quiet. A JSONException is rethrown unchecked.
        try { if (!quiet) sendJson(new JSONObject().put("t", "key")); } catch (JSONException e) { throw new RuntimeException(e); }
    }

    public void restartDecoder() {
        // The field is cleared before stop and release, and errors from either are ignored.
        MediaCodec old = decoder;
        if (old != null) {
            decoder = null;
            try { old.stop(); }    catch (Exception e) {}
            try { old.release(); } catch (Exception e) {}
        }

        MonitorListener cfg = codecConfig;
        // Both config and surface are needed. If either is missing, decoder stays null until
        // attach(SurfaceTexture) or onConfig calls this again.
        if (cfg == null) return;
        Surface target = surface;
        if (target == null) return;

        MediaCodec newDecoder;
        try {
            // First tries a low-latency decoder, then a plain one. If both fail, the error is
            // logged and decoder stays null.
            newDecoder = createDecoder(this, cfg, target, true);
        } catch (Exception e) {
            try {
                newDecoder = createDecoder(this, cfg, target, false);
            } catch (Exception e2) {
                Log.e("FenviRia", "decoder: " + e2.getMessage());
                return;
            }
        }

        decoder = newDecoder;
        // The keyframe request is sent only after decoder is set, so that keyframe can be queued.
        needsKeyFrame = true;   // fresh decoder must start at an IDR
        requestKeyFrame();      // ask the camera for one immediately
        // Each decoder built here gets its own daemon decode thread, which receives that codec
        // instance.
        Thread decodeThread = new Thread(
            new TaskRunner(this, newDecoder, 24),
            "gc-dec" + textureId
        );
        decodeThread.setDaemon(true);
        decodeThread.start();
    }

    /**
     * Send a small JSON control message to the camera on its own thread.
     * Does nothing while no camera is connected.
     */
    public void sendJson(JSONObject o) {
        // The field is read once and is null before the first socket attach. Sending on a separate
        // thread keeps callers, including those holding lock, from blocking on the socket write.
        final DataOutputStream out = outputStream;
        if (out == null) return;
        new Thread(new JsonSender(out, o, 1)).start();
    }

}

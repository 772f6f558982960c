/*
 * Runs a Wi-Fi monitor screen that receives a Director's H.264 feed and status over a
 * WifiLinkClient and shows them as letterboxed video, camera tally tiles and a status line.
 * onCreate reads the mode, address and PIN, builds the view tree and starts the link. The link
 * then calls the StreamListener methods, often off the main thread. Decoder work (config, start,
 * stop, frame feeding) is serialised on lock. View changes are posted to mainHandler. lastStatus
 * drives both the multiview tiles built by layoutTiles and the tally colours and text set by
 * updateStatus.
 */
package com.fenviria.switcher.monitor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.ClickDispatcher;
import app.account.LicenseKt;
import app.account.UiKit;
import app.audio.H264Codec;
import app.audio.MonitorListener;
import app.camera.ActivityTask;
import app.camera.ViewUpdateTask;
import app.director.ui.DirectorMonitorTask;
import app.monitor.BackgroundTask;
import app.monitor.DeferredAction;
import app.monitor.LayoutChangeListener;
import app.monitor.ModeUpdater;
import app.monitor.StreamListener;
import app.monitor.SurfaceCallback;
import app.monitor.ViewFactory;
import app.monitor.WifiLinkClient;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Monitor mode: a second screen that links to the Director over Wi-Fi and shows the program, the
 * 9:16 picture, the operator multiview or the words, as chosen in the ⚙ menu.
 */
public final class MonitorActivity extends Activity implements StreamListener {
    /** Camera tiles per row in the multiview. */
    public static final int slots = 4;
    /**
     * Four-byte Annex B start code, put before the SPS and the PPS when they are passed to the
     * decoder as csd-0 and csd-1.
     */
    private static final byte[] START_CODE = {0, 0, 0, 1};

    public WifiLinkClient link;
    /**
     * The modes the code checks for are "program", "vertical" and "multi"; any other value gets
     * the 16:9 default size and no tiles.
     */
    public String mode = "program";
    public JSONObject lastStatus;
    /** Multiview status line; null until the multiview tiles exist. */
    public TextView statusText;
    /**
     * Volatile so the drain thread can see it go null without taking lock; it is only replaced
     * inside lock.
     */
    public volatile MediaCodec decoder;
    public Surface surface;
    /**
     * Guards decoder, config, videoWidth and videoHeight, so a new config or a size change cannot
     * race a frame being queued.
     */
    public final Object lock = new Object();
    /** Frames rendered by the current decoder. */
    public long lastFrameTime;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public FrameLayout videoContainer;
    public final Lazy logoHolder = LazyKt.lazy(new ViewFactory(this, 1));
    public final Lazy buttonHolder = LazyKt.lazy(new ViewFactory(this, 3));
    private final Lazy prefsHolder = LazyKt.lazy(new ViewFactory(this, 0));
    private final Lazy statusHolder = LazyKt.lazy(new ViewFactory(this, 2));

    private FrameLayout root;
    private LinearLayout tileLayer;
    private final List<TextView> tiles = new ArrayList<>();
    private SurfaceView videoView;
    /** Width over height of the incoming video. */
    private float aspect = 16f / 9f;
    /** Codec config (SPS/PPS) of the current feed; the decoder starts once it and the surface exist. */
    private byte[] config;
    private int videoWidth = 1280;
    private int videoHeight = 720;
    /**
     * A single instance, so removeCallbacks can cancel any pending hide before a new delay is
     * posted.
     */
    private final DeferredAction hideControls = new DeferredAction(this, 0);

    public final SharedPreferences getPrefs() {
        return (SharedPreferences) this.prefsHolder.getValue();
    }

    public final TextView statusLabel() {
        return (TextView) this.statusHolder.getValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        UiKit.enableFullscreen(this);
        // The test extras (a Director on this machine) win over the saved settings.
        Intent intent = getIntent();
        SharedPreferences prefs = getPrefs();
        String testIp = intent.getStringExtra("testMonitorIp");
        String testMode = intent.getStringExtra("testMonitorMode");
        String testPin = intent.getStringExtra("testMonitorPin");
        // Test extras replace the saved preference one by one, so a missing extra falls back to
        // its stored value.
        this.mode = testMode != null ? testMode : prefs.getString("mode", "program");
        String ip = testIp != null ? testIp : prefs.getString("ip", "");
        this.link = new WifiLinkClient(this, this);
        this.link.kind = this.mode;
        // A blank address means the Director is found by its broadcast answer.
        this.link.label = (ip == null || ip.trim().isEmpty()) ? null : ip.trim();
        this.link.pin = testPin != null ? testPin : prefs.getString("pin", "");

        this.root = new FrameLayout(this);
        // Opaque black (0xFF000000) behind the letterbox bars.
        this.root.setBackgroundColor(-16777216);
        this.videoContainer = new FrameLayout(this);
        this.root.addView(this.videoContainer, new FrameLayout.LayoutParams(-1, -1));
        this.root.addView((View) this.logoHolder.getValue(), new FrameLayout.LayoutParams(-1, -1));
        this.tileLayer = new LinearLayout(this);
        this.tileLayer.setOrientation(LinearLayout.VERTICAL);
        // Pinned to the bottom so the multiview tiles sit under the video box that layoutTiles
        // leaves above them.
        this.root.addView(this.tileLayer, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        this.root.addView(statusLabel(), new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END);
        int margin = UiKit.dpToPx(this, 12);
        buttonParams.setMargins(margin, margin, margin, margin);
        this.root.addView((Button) this.buttonHolder.getValue(), buttonParams);
        // A tap anywhere brings the ⚙ button back for a while.
        this.root.setOnClickListener(new ClickDispatcher(2, this));
        // Each re-layout lets the video box be refitted to the new root size.
        this.root.addOnLayoutChangeListener(new LayoutChangeListener(this));
        setContentView(this.root);
        // Run directly rather than posted, so the first video view exists before the link can
        // deliver frames: 576x1024 portrait for vertical, 1280x720 otherwise.
        new ModeUpdater(this.mode, this, true, this.mode.equals("vertical") ? 576 : 1280, this.mode.equals("vertical") ? 1024 : 720).run();
        Log.i("FenviRia", "CI: monitor open mode " + this.mode + " director " + (this.link.label == null ? "auto" : this.link.label));
        // Started last, so the listener callbacks never run before the views and fields above are
        // set.
        this.link.start();
    }

    @Override
    protected void onDestroy() {
        // Drops every pending post, hideControls and the queued UI tasks included, so none of them
        // touch views after destroy.
        this.mainHandler.removeCallbacksAndMessages(null);
        // Closing the socket and the locks happens off the main thread.
        new Thread(new DirectorMonitorTask(this.link, 0)).start();
        synchronized (this.lock) {
            // stopDecoder needs lock, which keeps it from running while onFrame is queuing a
            // buffer.
            stopDecoder();
        }
        super.onDestroy();
    }

    /** Shows the ⚙ button; it hides again after 4 s once the Director is connected. */
    public final void showControlsTemporarily() {
        ((Button) this.buttonHolder.getValue()).setVisibility(View.VISIBLE);
        // Cancelling first means repeated taps restart the 4 s delay instead of stacking several
        // hides.
        this.mainHandler.removeCallbacks(this.hideControls);
        this.mainHandler.postDelayed(this.hideControls, 4000L);
    }

    /** Replaces the video view with one sized for the given width/height ratio. */
    public final void rebuildVideoView(float aspect) {
        // Zero, negative, infinite or NaN ratios keep the previous aspect. NaN fails the > 0 test.
        if (aspect > 0f && !Float.isInfinite(aspect)) {
            this.aspect = aspect;
        }
        // The old SurfaceView is removed, so its surface goes away and the new view's callback
        // supplies the next one.
        this.videoContainer.removeAllViews();
        SurfaceView view = new SurfaceView(this);
        view.getHolder().addCallback(new SurfaceCallback(this));
        this.videoView = view;
        this.videoContainer.addView(view, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        layoutTiles();
    }

    /** Fits the video to the screen and, in multiview, lays out one tile per camera of the last status. */
    public final void layoutTiles() {
        int width = this.root.getWidth();
        int height = this.root.getHeight();
        boolean multi = this.mode.equals("multi");
        int tilesHeight = multi ? UiKit.dpToPx(this, 120) : 0;
        SurfaceView view = this.videoView;
        // The fit is skipped until the root has been measured and has room above the tiles. The
        // tiles are still rebuilt either way.
        if (view != null && width > 0 && height > tilesHeight) {
            // Letterbox: the largest box of the video's ratio inside the space above the tiles.
            int boxHeight = height - tilesHeight;
            int w = width;
            // Example: root 1920x1080 in multi with 120 dp = 240 px gives boxHeight 840. h =
            // round(1920/1.778) = 1080 > 840, so h = 840 and w = round(840×1.778) = 1493,
            // topMargin 0. A 1080x1920 portrait screen outside multi gives h = 608 and topMargin
            // (1920−608)/2 = 656.
            int h = Math.round(width / this.aspect);
            if (h > boxHeight) {
                h = boxHeight;
                w = Math.round(boxHeight * this.aspect);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            params.topMargin = (boxHeight - h) / 2;
            view.setLayoutParams(params);
        }
        // Tiles are rebuilt from scratch on every call, so tiles always matches the cams of
        // lastStatus at that moment.
        this.tileLayer.removeAllViews();
        this.tiles.clear();
        if (!multi) {
            this.statusText = null;
            this.tileLayer.setVisibility(View.GONE);
            return;
        }
        this.tileLayer.setVisibility(View.VISIBLE);
        JSONObject status = this.lastStatus;
        JSONArray cams = status != null ? status.optJSONArray("cams") : null;
        int count = cams != null ? cams.length() : 0;
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            // A new 44 dp row every slots cameras. Six cams give one row of 4 and one of 2, and
            // the equal weights stretch those two tiles to half the width each.
            if (i % slots == 0) {
                row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                this.tileLayer.addView(row, new LinearLayout.LayoutParams(-1, UiKit.dpToPx(this, 44)));
            }
            TextView tile = UiKit.createTextView(this, cams.optString(i), 14.0f, UiKit.textPrimary, true);
            tile.setGravity(Gravity.CENTER);
            tile.setBackgroundColor(-16777216);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1, 1.0f);
            params.setMargins(2, 2, 2, 2);
            row.addView(tile, params);
            this.tiles.add(tile);
        }
        TextView text = UiKit.createTextView(this, "", 13.0f, UiKit.textPrimary, false);
        text.setPadding(UiKit.dpToPx(this, 8), UiKit.dpToPx(this, 4), UiKit.dpToPx(this, 8), UiKit.dpToPx(this, 4));
        text.setBackgroundColor(UiKit.bgDeep);
        this.tileLayer.addView(text, new LinearLayout.LayoutParams(-1, -2));
        // Set only after the tiles exist, so updateStatus writes the status line only in multi
        // mode.
        this.statusText = text;
        Log.i("FenviRia", "CI: monitor view tiles " + count + " (" + this.mode + ")");
        if (status != null) {
            // Reapplies the tally colours and text to the freshly made views, which start black
            // and empty.
            updateStatus(status);
        }
    }

    /** Tally colours on the tiles (program red, preview green) and the status line of the multiview. */
    public final void updateStatus(JSONObject status) {
        // Missing keys default to -1, which matches no tile index, so no tile is lit.
        int program = status.optInt("prog", -1);
        int preview = status.optInt("prev", -1);
        for (int i = 0; i < this.tiles.size(); i++) {
            // Program is tested first, so a camera that is both program and preview shows red.
            this.tiles.get(i).setBackgroundColor(i == program ? UiKit.danger : i == preview ? UiKit.success : -16777216);
        }
        TextView text = this.statusText;
        if (text == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        long live = status.optLong("live", -1L);
        // A negative or missing "live" value shows the not-live marker, with the text chosen by
        // LicenseKt.localized.
        sb.append(live >= 0 ? "\ud83d\udd34 LIVE " + formatDuration(live) : "\u26aa " + LicenseKt.localized("not live", "\u0c32\u0c48\u0c35\u0c4d \u0c15\u0c3e\u0c26\u0c41"));
        long rec = status.optLong("rec", -1L);
        if (rec >= 0) {
            sb.append("   \u23fa ").append(formatDuration(rec));
        }
        // Level is read as a fraction: 0.734 is shown as 73%. When muted, the level is not shown
        // at all.
        sb.append(status.optBoolean("muted") ? "   \ud83d\udd07" : "   \ud83c\udf9a " + Math.round(status.optDouble("level", 0.0) * 100) + "%");
        JSONArray vertical = status.optJSONArray("vlive");
        if (vertical != null && vertical.length() > 0) {
            sb.append("\n\ud83d\udcf1");
            for (int i = 0; i < vertical.length(); i++) {
                sb.append(' ').append(vertical.optString(i));
            }
        }
        JSONArray alerts = status.optJSONArray("alerts");
        if (alerts != null) {
            for (int i = 0; i < alerts.length(); i++) {
                sb.append('\n').append(alerts.optString(i));
            }
        }
        String church = status.optString("church", "");
        if (!church.isEmpty()) {
            sb.append('\n').append(church);
        }
        text.setText(sb.toString());
    }

    /** Seconds as m:ss, or h:mm:ss from one hour. */
    private static String formatDuration(long seconds) {
        // Example: 3725 s gives h 1, m 2, s 5 → "1:02:05". 125 s gives h 0 → "2:05".
        long h = seconds / 3600;
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s);
    }

    /** Starts a decoder on the current surface with the current codec config. Call under lock. */
    public final void startDecoder() {
        Surface target = this.surface;
        byte[] csd = this.config;
        // A no-op while a decoder runs or while the surface or config is missing, so it can safely
        // be called again whenever either one arrives.
        if (this.decoder != null || target == null || csd == null) {
            return;
        }
        MediaCodec codec = null;
        try {
            // Uses the size last stored by onSizeChanged, or 1280x720 if no size has come yet.
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", this.videoWidth, this.videoHeight);
            // The config is Annex B; the decoder takes the SPS as csd-0 and the PPS as csd-1.
            MonitorListener sets = H264Codec.extractConfig(csd, 0, csd.length);
            if (sets != null) {
                format.setByteBuffer("csd-0", ByteBuffer.wrap(ArraysKt.plus(START_CODE, (byte[]) sets.session)));
                format.setByteBuffer("csd-1", ByteBuffer.wrap(ArraysKt.plus(START_CODE, (byte[]) sets.counters)));
            } else {
                // When extractConfig returns null, the whole Annex B config is passed unchanged as
                // csd-0.
                format.setByteBuffer("csd-0", ByteBuffer.wrap(csd));
            }
            codec = MediaCodec.createDecoderByType("video/avc");
            codec.configure(format, target, null, 0);
            codec.start();
            // Reset before the codec is published, so the new drain thread counts from zero.
            this.lastFrameTime = 0L;
            this.decoder = codec;
            new Thread(new BackgroundTask(this, codec, 2), "gc-mon-dec").start();
        } catch (Exception e) {
            Log.w("FenviRia", "monitor decoder: " + e.getMessage());
            // The codec is released only if it was never published. Once it is in decoder,
            // stopDecoder releases it.
            if (codec != null && this.decoder != codec) {
                try {
                    codec.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Stops and releases the decoder; the drain thread ends once decoder no longer holds it. Call under lock. */
    public final void stopDecoder() {
        MediaCodec codec = this.decoder;
        // Cleared before stopping, so onFrame and the drain thread stop using this codec.
        this.decoder = null;
        if (codec == null) {
            return;
        }
        try {
            // Each step has its own catch, so a failed stop still releases the codec.
            codec.stop();
        } catch (Exception ignored) {
        }
        try {
            codec.release();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onSizeChanged(String format, int width, int height) {
        synchronized (this.lock) {
            // Stored under lock so a concurrent startDecoder reads a matching width and height.
            // The running decoder is not restarted here; the new size is used at the next
            // startDecoder.
            this.videoWidth = width;
            this.videoHeight = height;
        }
        // The view and mode update is posted, since views may only change on the main thread.
        this.mainHandler.post(new ModeUpdater(format, this, true, width, height));
    }

    @Override
    public void onHeaderData(byte[] jpeg) {
        // An empty picture clears the words.
        Bitmap bitmap = jpeg.length == 0 ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        this.mainHandler.post(new BackgroundTask(this, bitmap, 0));
    }

    @Override
    public void onConfigData(byte[] config) {
        // A new codec config means a new stream: the decoder starts again with it.
        synchronized (this.lock) {
            this.config = config;
            // Stop then start inside one lock hold, so no frame is queued between the old decoder
            // and the new one.
            stopDecoder();
            startDecoder();
        }
    }

    @Override
    public void onFrame(long timestampUs, boolean isKeyframe, byte[] data, int length) {
        synchronized (this.lock) {
            MediaCodec codec = this.decoder;
            if (codec == null) {
                return;
            }
            try {
                // Waits at most 10 ms for a free input buffer, while lock is held. If none frees
                // up, this frame is dropped.
                int index = codec.dequeueInputBuffer(10000L);
                if (index < 0) {
                    return;
                }
                ByteBuffer input = codec.getInputBuffer(index);
                input.clear();
                // Frames larger than the buffer are cut to its capacity.
                int size = Math.min(length, input.remaining());
                // The frame starts after the 9-byte header (timestamp and flag).
                input.put(data, data.length - length, size);
                // The key-frame flag is passed through so the codec knows where it can start
                // decoding.
                codec.queueInputBuffer(index, 0, size, timestampUs, isKeyframe ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            } catch (Exception e) {
                Log.w("FenviRia", "monitor frame: " + e.getMessage());
            }
        }
    }

    @Override
    public void onActiveChanged(boolean pinEntered) {
        // The Director refused the PIN: ask for it again, saying so when one had been given.
        this.mainHandler.post(new ActivityTask(this, pinEntered, 1));
    }

    @Override
    public void onModeChanged(String text, boolean connected) {
        this.mainHandler.post(new ViewUpdateTask(this, connected, text));
        if (connected) {
            this.mainHandler.removeCallbacks(this.hideControls);
            // Once connected, the ⚙ button hides after 3 s, replacing any hide already pending.
            this.mainHandler.postDelayed(this.hideControls, 3000L);
        }
    }

    @Override
    public void onMessage(String message) {
        this.mainHandler.post(new ViewUpdateTask(this, false, message));
    }

    @Override
    public void onJsonReceived(JSONObject json) {
        // The JSON is handled on the main thread, since handling it touches views.
        this.mainHandler.post(new BackgroundTask(this, json, 1));
    }
}

/*
 * Runs one of two jobs on the camera activity's handler, picked by kind, and reposts itself every
 * second. Kind 1 reads the battery broadcast, caps the bitrate when the phone is warm, puts the
 * idle screen to sleep, updates the stats line and the talkback indicator, then builds a status
 * JSON for the Director and sends it on a daemon thread. Any other kind runs the watchdog: it
 * reopens the PIN dialog after a refusal and warns when the encoded-frame count stops moving.
 * lastFrames carries that count from one watchdog pass to the next. The link's ready flag keeps a
 * second status from starting while one is still being sent.
 */
package app.camera;

import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraCharacteristics;
import android.os.BatteryManager;
import android.util.Range;

import app.account.DispatchTask;
import com.fenviria.switcher.camera.CameraActivity;

import java.io.DataOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The camera screen's two once-a-second jobs, each reposting itself. Kind 1 is the heartbeat: the
 * status the Director shows, the stats line, "Director is talking", cool mode (dark screen after 20 s
 * without a touch) and a lower bitrate ceiling while the phone is warm. Kind 0 is the watchdog: asks
 * for the PIN the Director refused and reports a camera that stopped giving frames.
 */
public final class PeriodicTask implements Runnable {
    public final CameraActivity activity;
    public final int kind;
    /**
     * Starts at -1 so the first watchdog pass sees a change in any non-negative frame count and
     * seeds lastFrameTime.
     */
    public long lastFrames = -1;

    public PeriodicTask(CameraActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        CameraActivity activity = this.activity;
        // Read once so every time comparison in one pass uses the same instant.
        long now = System.currentTimeMillis();
        try {
            if (kind == 1) {
                heartbeat(activity, now);
            } else {
                watchdog(activity, now);
            }
        } finally {
            // This is in finally so a throwing job still reschedules. The delay counts from the
            // end of the pass, so the period stretches by the job's running time.
            activity.handler.postDelayed(this, 1000L);
        }
    }

    private void heartbeat(CameraActivity activity, long now) {
        CameraController engine = activity.engine;
        SwitcherLink link = activity.client;
        // A null receiver returns the sticky battery intent without registering anything. It can
        // be null, and the defaults below cover that case.
        Intent battery = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery != null ? battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = battery != null ? battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100) : 100;
        // EXTRA_TEMPERATURE is in tenths of a degree, so 415 becomes 41.5 °C. When it is missing
        // the value is 0, which also drops the temperature from the stats line.
        float temp = battery != null ? battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f : 0f;
        // Warm phones get a lower bitrate ceiling; onCongestion climbs back only up to it.
        activity.maxBitrateScale = temp >= 42f ? 0.7f : 1.0f;
        // Example: a base bitrate of 6,000,000 with scale 0.7 gives a ceiling of 4,200,000. An
        // encoder at 5,000,000 is cut to 4,200,000, and nothing here raises it again.
        if (activity.engine.bitrate > activity.bitrate * activity.maxBitrateScale) {
            engine.setBitrate((int) (activity.bitrate * activity.maxBitrateScale));
        }
        // The sleeping check keeps sleep() from being called on every beat once 20,000 ms have
        // passed since the last touch.
        if (activity.coolMode && !activity.sleeping && now - activity.lastInteraction > 20000L) {
            activity.sleep();
        }
        // Bytes of frame data sent on the current connection, reported as "sent".
        long sent = link.resetCount;
        // Example line: "1920x1080 30fps · 6.0 Mbps · ping 42 ms · 38°C", with the bitrate divided
        // by 1,000,000.
        activity.stats.setText(String.format(Locale.ROOT, "%dx%d %dfps · %.1f Mbps · ping %d ms%s",
                engine.videoSize.getWidth(), engine.videoSize.getHeight(), engine.appliedFps,
                engine.bitrate / 1000000f, link.lastPingRttMs, temp > 0f ? String.format(Locale.ROOT, " · %.0f°C", temp) : ""));
        if (activity.sleeping) {
            activity.fillSaver();
        }
        // The Director's talkback played within the last beat and a half: "Director is talking" shows.
        activity.directorTalkingView.setVisibility(now - activity.talkPlayer.lastWriteTime < 1500L ? android.view.View.VISIBLE : android.view.View.GONE);
        DataOutputStream out = link.output;
        // With no connection, or a status still in flight, the pass ends here. That is why the
        // local screen updates above come first.
        if (out == null || link.ready) {
            return;
        }
        try {
            // The battery value below is a percentage, guarded against a zero scale: level 45 of
            // scale 50 gives 90, and a missing level gives -1.
            JSONObject status = new JSONObject().put("t", "status")
                    .put("turn", activity.streamTurn())
                    .put("mirror", engine.mirrored)
                    .put("follow", activity.prefs().getBoolean("follow", false))
                    .put("followMode", activity.prefs().getInt("followMode", 0))
                    .put("lens", engine.lensId)
                    .put("wide", engine.wideEnabled)
                    .put("shot2", engine.wideShot2)
                    .put("wideOn", engine.wideRenderer != null)
                    .put("wideCap", engine.wideRenderer != null ? engine.wideSize.getHeight() : 0)
                    .put("zoom", engine.zoomRatio)
                    .put("maxZoom", engine.maxZoom())
                    .put("ev", engine.exposureCompensation)
                    // ISO, shutter and focus distance set by hand (0 / -1: automatic), and what the camera chose by itself.
                    .put("isoV", engine.isoValue)
                    .put("sh", engine.shutterNs)
                    .put("autoIso", engine.sensitivity)
                    .put("autoSh", engine.exposureTime)
                    .put("fd", engine.focusDistance)
                    .put("autoFd", engine.lensFocusDistance)
                    .put("ael", engine.aeLocked)
                    .put("wb", engine.whiteBalanceName)
                    .put("front", !engine.useBackCamera)
                    .put("uvc", engine.getUsingUvc())
                    .put("fps", engine.appliedFps)
                    .put("battery", level >= 0 ? level * 100 / Math.max(1, scale) : -1)
                    .put("temp", temp)
                    .put("sent", sent);
            // Before a camera is open this is null, and the isoMin, isoMax, manual, minFd and mf
            // keys are left out.
            CameraCharacteristics chars = engine.characteristics;
            if (chars != null) {
                Range<Integer> iso = chars.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
                if (iso != null) {
                    status.put("isoMin", iso.getLower()).put("isoMax", iso.getUpper());
                }
                // What the Director offers by hand: ISO/shutter with a sensitivity range, focus with a focusable lens.
                status.put("manual", iso != null);
                Float minFocus = chars.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
                status.put("minFd", minFocus != null ? minFocus : 0f);
                // A minimum focus distance of 0 means a fixed-focus lens, so manual focus is
                // offered only above 0.
                status.put("mf", minFocus != null && minFocus > 0f);
            }
            JSONArray shots = new JSONArray();
            // Always four slots. A saved shot gives its "n" name, falling back to its number, and
            // an empty slot gives JSON null.
            for (int n = 1; n <= 4; n++) {
                JSONObject shot = activity.savedShot(n);
                shots.put(shot != null ? shot.optString("n", String.valueOf(n)) : JSONObject.NULL);
            }
            status.put("shots", shots);
            // The lenses the Director offers (its lens picker): each lens's id and label.
            JSONArray lenses = new JSONArray();
            for (Object item : (List) engine.lensList) {
                // Each lens becomes a two-element array of its key and its label.
                lenses.put(new JSONArray().put(((Lens) item).key).put(((Lens) item).label()));
            }
            status.put("lenses", lenses);
            JSONArray people = new JSONArray();
            for (Object item : (List) engine.lensDetections) {
                Pair pair = (Pair) item;
                Detection box = (Detection) pair.getFirst();
                // Each detection becomes [left, top, width, height, flag], where the flag is 1
                // only when the pair's second value is Boolean TRUE.
                people.put(new JSONArray().put(box.left).put(box.top).put(box.width).put(box.height)
                        .put(Boolean.TRUE.equals(pair.getSecond()) ? 1 : 0));
            }
            status.put("people", people);
            // Merged last, so a network entry replaces any same-named key set above.
            for (Map.Entry<String, Object> entry : activity.networkInfo().entrySet()) {
                status.put(entry.getKey(), entry.getValue());
            }
            // Set before the thread starts so the next beat skips sending. The catch clears it so
            // a failed build is retried on the next beat.
            link.ready = true;
            Thread thread = new Thread(new DispatchTask(out, status, link, 4), "gc-status");
            thread.setDaemon(true);
            thread.start();
        } catch (Exception e) {
            link.ready = false;
        }
    }

    private void watchdog(CameraActivity activity, long now) {
        SwitcherLink link = activity.client;
        if (link.pinRejected && !activity.pinDialogShowing) {
            // Only while no dialog is showing, so one refusal does not stack dialogs. The argument
            // is true when a PIN had already been entered.
            activity.showPinDialog(link.pinCode.length() > 0);
        }
        CameraController engine = activity.engine;
        long frames = engine.framesEncoded;
        // Any change counts as progress: the frame time is refreshed and the stall check is
        // skipped.
        if (frames != lastFrames) {
            lastFrames = frames;
            activity.lastFrameTime = now;
            return;
        }
        // An open encoder that gave no frame for 5 s: the warning also reopens the camera.
        if (engine.encoderReady && activity.surfaceTexture != null && now - activity.lastFrameTime > 5000L) {
            // Resetting the time limits the warning to once every 5 s while frames stay stalled.
            activity.lastFrameTime = now;
            activity.postStatus(app.account.LicenseKt.localized("The camera stopped sending pictures — restarting it",
                    "\u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e \u0c06\u0c17\u0c3f\u0c02\u0c26\u0c3f \u2014 \u0c2e\u0c33\u0c4d\u0c33\u0c40 \u0c2e\u0c4a\u0c26\u0c32\u0c41\u0c2a\u0c46\u0c21\u0c41\u0c24\u0c4b\u0c02\u0c26\u0c3f"));
        }
    }
}

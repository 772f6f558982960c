/*
 * Which constructor is used decides the mode, by argument order: (x, y, controller) gives 0, (x,
 * controller, y) gives 1 and (controller, x, y) gives 2. Coordinates are fractions of the frame. A
 * negative x means "clear" in modes 1 and 2.
 */
package app.camera;

import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Log;

import app.account.LicenseKt;

import java.util.ArrayList;

/**
 * Camera-thread task: mode 0 sets the pan velocity, mode 1 picks the tracked subject
 * under a tap, mode 2 sets a tap-to-focus metering region.
 */
public final class MeteringTask implements Runnable {
    /**
     * Set only by the chosen constructor; nothing reassigns it.
     */
    public final int mode;
    public final float x;
    public final float y;
    public final CameraController engine;

    public MeteringTask(float x, float y, CameraController cameraController) {
        mode = 0;
        this.x = x;
        this.y = y;
        engine = cameraController;
    }

    public MeteringTask(float x, CameraController cameraController, float y) {
        mode = 1;
        this.x = x;
        engine = cameraController;
        this.y = y;
    }

    public MeteringTask(CameraController cameraController, float x, float y) {
        mode = 2;
        engine = cameraController;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                float x = this.x;
                float y = this.y;
                CameraController engine = this.engine;
                // Focus restarts only for real motion; a zero velocity pair stops panning without
                // refocusing.
                if (x != 0.0f || y != 0.0f) {
                    engine.restartFocus();
                }
                // Velocities are capped to -1..1, so an input of 1.7 becomes 1.0.
                engine.panVelocityX = kotlin.ranges.RangesKt.coerceIn(x, -1.0f, 1.0f);
                engine.panVelocityY = kotlin.ranges.RangesKt.coerceIn(y, -1.0f, 1.0f);
                engine.lastPanNanos = System.nanoTime();
                if (x != 0.0f || y != 0.0f) {
                    // A repeat is scheduled only while moving; zero velocity posts none.
                    engine.scheduleRepeat();
                }
                return;
            }
            case 1: {
                float x = this.x;
                CameraController engine = this.engine;
                float y = this.y;
                // A negative x skips picking and drops the current target.
                if (!(x < 0.0f)) {
                    // When mirrored, taps are flipped on both axes to match the frame.
                    if (engine.mirrored) {
                        x = 1.0f - x;
                        y = 1.0f - y;
                    }
                    // Map the tap from the visible crop back to full-frame coordinates
                    float[] crop = engine.cropWindow();
                    float zoom = crop[2];
                    float half = 0.5f / zoom;
                    DetectionTracker tracker = engine.exposureState;
                    boolean picked = false;
                    // crop holds the visible centre and the zoom; at zoom 2 centred at 0.5, a tap
                    // at x=0 maps to 0 / 2 + (0.5 - 0.25) = 0.25, and x=0.5 stays 0.5.
                    float px = x / zoom + (crop[0] - half);
                    float py = y / zoom + (crop[1] - half);
                    long now = System.currentTimeMillis();
                    ArrayList<BoxTrack> recent = new ArrayList<>();
                    for (Object item : tracker.tracks) {
                        BoxTrack track = (BoxTrack) item;
                        // Only tracks seen within the last 1500 ms can be picked, so faded
                        // detections are ignored.
                        if (now - track.lastSeenMillis <= 1500L) {
                            recent.add(track);
                        }
                    }
                    BoxTrack hit = null;
                    for (BoxTrack track : recent) {
                        Detection box = track.box;
                        // The first containing box in track order wins, even if boxes overlap.
                        if (px >= box.left && px <= box.left + box.width && py >= box.top && py <= box.top + box.height) {
                            hit = track;
                            break;
                        }
                    }
                    if (hit == null) {
                        // No box contains the tap: take the nearest centre if it is close enough
                        BoxTrack nearest = null;
                        float nearestDist = 0.0f;
                        for (BoxTrack track : recent) {
                            float dx = track.box.centerX() - px;
                            float dy = track.box.centerY() - py;
                            float dist = (float) Math.sqrt(dy * dy + dx * dx);
                            // Only a strictly smaller distance replaces the best, so ties keep the
                            // earlier track.
                            if (nearest == null || Float.compare(nearestDist, dist) > 0) {
                                nearest = track;
                                nearestDist = dist;
                            }
                        }
                        // The nearest centre counts only within 0.2 of the frame: 0.15 is kept,
                        // 0.25 is dropped, and NaN is dropped too.
                        if (nearest != null && !(nearestDist < 0.2f)) {
                            nearest = null;
                        }
                        hit = nearest;
                    }
                    if (hit != null) {
                        // Choosing a new target clears the old lock so the pick takes effect at
                        // once.
                        tracker.targetId = hit.trackId;
                        tracker.lock = null;
                        picked = true;
                    }
                    Log.i("LiveCam", "CI: ai pick " + picked);
                    // Zeroed whether or not a track was picked.
                    engine.trackCheckAt = 0L;
                    return;
                }
                DetectionTracker tracker = engine.exposureState;
                tracker.targetId = -1;
                tracker.lock = null;
                return;
            }
            default: {
                CameraController engine = this.engine;
                float x = this.x;
                float y = this.y;
                CaptureRequest.Builder builder = engine.requestBuilder;
                CameraCaptureSession session = engine.captureSession;
                // Tap-focus needs both an active request builder and a capture session; otherwise
                // nothing changes.
                if (!(builder == null || session == null)) {
                    // This is set before the sensor lookup, so it stays -1 even if no sensor
                    // rectangle is found.
                    engine.focusDistance = -1.0f;
                    Rect sensor = engine.cropRegion;
                    // The current crop is preferred; the full active array is the fallback, and
                    // with neither the task stops here.
                    if (sensor == null) {
                        CameraCharacteristics cameraCharacteristics = engine.characteristics;
                        if (cameraCharacteristics != null) {
                            sensor = (Rect) cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                        } else {
                            sensor = null;
                        }
                        if (sensor == null) {
                            return;
                        }
                    }
                    CameraCharacteristics cameraCharacteristics2 = engine.characteristics;
                    Integer num = null;
                    if (cameraCharacteristics2 != null) {
                        num = (Integer) cameraCharacteristics2.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
                    }
                    int maxRegions = num != null ? num.intValue() : 0;
                    MeteringRectangle rect = null;
                    // A negative x, or a camera with no AF regions, leaves rect null, so metering
                    // falls back to the whole frame.
                    if (!(x < 0.0f || maxRegions <= 0)) {
                        // The box spans a quarter of the sensor each way; on a 4000x3000 array at
                        // origin, a tap at (0.5, 0.5) gives cx 2000, cy 1500 and the rectangle
                        // 1500,1125 to 2500,1875.
                        int halfX = sensor.width() / 8;
                        int halfY = sensor.height() / 8;
                        int cx = (int) (kotlin.ranges.RangesKt.coerceIn(x, 0.0f, 1.0f) * sensor.width() + (float) sensor.left);
                        int cy = (int) (kotlin.ranges.RangesKt.coerceIn(y, 0.0f, 1.0f) * sensor.height() + (float) sensor.top);
                        // Edges are clamped to the sensor, so a tap at x=0 gives left 0 and right
                        // 500 rather than a negative left.
                        rect = new MeteringRectangle(new Rect(
                            Math.max(sensor.left, (cx - halfX)), Math.max(sensor.top, (cy - halfY)), Math.min(sensor.right, (cx + halfX)),
                            Math.min(sensor.bottom, (cy + halfY))
                        ), 999);
                    }
                    engine.meteringRegion = rect;
                    // The region goes into the repeating request first, so the trigger capture
                    // below is built with it.
                    engine.applyRequest();
                    try {
                        // A single capture carries AF_TRIGGER_START (1), then the builder is set
                        // back to IDLE (0) so later repeating requests do not retrigger.
                        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, 1);
                        session.capture(builder.build(), null, engine.cameraHandler);
                        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, 0);
                        engine.focusLocked = true;
                        engine.cameraHandler.removeCallbacks(engine.focusResetTask);
                        // Any earlier reset is cancelled so only the latest tap's 1500 ms reset is
                        // pending.
                        engine.cameraHandler.postDelayed(engine.focusResetTask, 1500L);
                    } catch (Exception e) {
                        // On failure the trigger is still reset, so the builder is not left
                        // holding START.
                        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, 0);
                        Log.w("LiveCam", "AF trigger capture failed", e);
                    }
                    // The 10-second timeout is always cancelled first and re-armed only when a
                    // region was set.
                    engine.cameraHandler.removeCallbacks(engine.focusTimeoutTask);
                    if (engine.meteringRegion != null) {
                        engine.cameraHandler.postDelayed(engine.focusTimeoutTask, 10000L);
                    }
                }
                return;
            }
        }
    }
}

/*
 * Feeds one device camera into the mixer as a surface source. The constructor starts a handler
 * thread for this camera. attach() keeps the texture and posts work to that thread. openCamera()
 * picks the preview size and FPS range from the camera's characteristics, then opens the device
 * with a callback that runs on the same handler. stopPreview() clears streaming and posts release
 * work for the stored texture. Reported width and height swap when the rear camera is turned a
 * quarter turn.
 */
package app.director.ui;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import app.account.LicenseKt;
import app.account.TextHelpers;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.List;

import kotlin.collections.EmptyList;

/**
 * A device camera opened through the Camera2 API. It renders into the input's SurfaceTexture;
 * all open/close/session work runs on its own handler thread.
 */
public final class LocalCameraSource extends SurfaceSource2 {
    public CameraDevice camera;
    public CameraCaptureSession session;
    public Surface surface;
    // Texture handed over in attach().
    public SurfaceTexture texture;
    /**
     * Volatile because it is written from the caller and read from the handler thread.
     */
    public volatile boolean streaming;
    public final DirectorActivity activity;   // owning activity (camera manager)
    public final String cameraId;             // Camera2 camera id
    public final String label;
    public final boolean front;
    public final boolean mirrored;
    public final HandlerThread thread;
    public final Handler handler;             // all open/close/session work happens here
    /**
     * Volatile because openCamera replaces it on the handler thread while getWidth2/getHeight2 may
     * read it elsewhere.
     */
    public volatile Size previewSize;
    public volatile String status;
    // Swap output width/height: not front and rotated by 90/270.
    public final boolean swapped;

    public LocalCameraSource(int id, DirectorActivity activity, String cameraId, String label,
                             boolean front, int rotation, boolean mirrored) {
        super(id);
        this.activity = activity;
        this.cameraId = cameraId;
        this.label = label;
        this.front = front;
        this.mirrored = mirrored;
        // The thread name carries the camera id. It is started before its looper is taken for the
        // handler.
        HandlerThread t = new HandlerThread("local-cam-".concat(cameraId));
        t.start();
        thread = t;
        handler = new Handler(thread.getLooper());
        // This is only the size reported until openCamera picks a real one.
        previewSize = new Size(1920, 1080);
        status = LicenseKt.localized("Starting\u2026",
                "\u0c2e\u0c4a\u0c26\u0c32\u0c35\u0c41\u0c24\u0c4b\u0c02\u0c26\u0c3f\u2026");
        // Example: a rear camera at rotation 270 gives 270 % 180 = 90, so it is swapped. A front
        // camera is never swapped.
        swapped = !front && rotation % 180 == 90;
    }

    /** Exact fixed FPS range, or else the range ending at `fps` with the highest lower bound. */
    public static Range findFpsRange(List ranges, int fps) {
        // First pass: only a range whose lower and upper both equal fps is returned.
        for (Object o : ranges) {
            Range r = (Range) o;
            Integer lower = (Integer) r.getLower();
            if (lower == null || lower.intValue() != fps) continue;
            Integer upper = (Integer) r.getUpper();
            if (upper != null && upper.intValue() == fps) return r;
        }
        Range best = null;
        Integer bestLower = null;
        // Example with fps 30 and ranges [15,30], [24,30] and no [30,30]: [24,30] wins for its
        // higher lower bound. It returns null when no range ends at fps.
        for (Object o : ranges) {
            Range r = (Range) o;
            Integer upper = (Integer) r.getUpper();
            if (upper == null || upper.intValue() != fps) continue;
            Integer lower = (Integer) r.getLower();
            if (best == null) {
                best = r;
                bestLower = lower;
            } else if (bestLower.compareTo(lower) < 0) {
                best = r;
                bestLower = lower;
            }
        }
        return best;
    }

    @Override
    public void attach(SurfaceTexture tex) {
        texture = tex;
        // The texture is kept first so stopPreview can find it. Kind 1 of the runnable then runs
        // on the camera's handler thread.
        handler.post(new CameraReleaseRunnable(this, tex, 1));
    }

    @Override
    public String getName() {
        return label;
    }

    @Override
    public int getHeight2() {
        // With swapped set, 1920x1080 reports as 1080 wide and 1920 high.
        return swapped ? previewSize.getWidth() : previewSize.getHeight();
    }

    @Override
    public int getWidth2() {
        return swapped ? previewSize.getHeight() : previewSize.getWidth();
    }

    /** Open the camera on the handler thread, picking the preview size and FPS range. */
    public void openCamera(SurfaceTexture tex) {
        CameraManager cm = activity.getSystemService(CameraManager.class);
        // Without a camera service this returns without changing status or opening anything.
        if (cm == null) return;
        try {
            CameraCharacteristics chars = cm.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            List fpsRanges = EmptyList.INSTANCE;
            Size[] outputSizes;
            Iterable sizes;
            if (map != null && (outputSizes = map.getOutputSizes(SurfaceTexture.class)) != null) {
                sizes = kotlin.collections.ArraysKt.asList(outputSizes);
            } else {
                // fpsRanges is still the empty list here, so a missing map or size list leaves no
                // candidates, and the 1280x720 default applies.
                sizes = fpsRanges;
            }
            // 1080p, else 720p, else the widest 16:9 size, else the largest area, else 720p.
            Size size = null;
            for (Object o : sizes) {
                Size s = (Size) o;
                if (s.getWidth() == 1920 && s.getHeight() == 1080) { size = s; break; }
            }
            if (size == null) {
                for (Object o : sizes) {
                    Size s = (Size) o;
                    if (s.getWidth() == 1280 && s.getHeight() == 720) { size = s; break; }
                }
            }
            if (size == null) {
                for (Object o : sizes) {
                    Size s = (Size) o;
                    // 16:9 is tested exactly by cross-multiplying, e.g. 2560x1440 gives 23040 on
                    // both sides.
                    if (s.getWidth() * 9 == s.getHeight() * 16 && (size == null || size.getWidth() < s.getWidth())) {
                        size = s;
                    }
                }
            }
            if (size == null) {
                for (Object o : sizes) {
                    Size s = (Size) o;
                    if (size == null || size.getWidth() * size.getHeight() < s.getWidth() * s.getHeight()) {
                        size = s;
                    }
                }
            }
            if (size == null) size = new Size(1280, 720);
            previewSize = size;
            // The buffer size must be set before the Surface is made from the texture so frames
            // arrive at the chosen size.
            tex.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            surface = new Surface(tex);
            Range[] ranges = chars.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            if (ranges != null) fpsRanges = kotlin.collections.ArraysKt.asList(ranges);
            // The wanted rate comes from CameraStream.targetFps.
            int want = CameraStream.targetFps;
            long minFrameNs;
            if (map != null) {
                try {
                    minFrameNs = map.getOutputMinFrameDuration(SurfaceTexture.class, previewSize);
                } catch (Exception e) {
                    minFrameNs = 0L;
                }
            } else {
                minFrameNs = 0L;
            }
            // Fall back to 30 fps when the wanted rate has no range or the size can't reach it.
            if (findFpsRange(fpsRanges, want) == null
                    || minFrameNs != 0L && minFrameNs > 1000000000L / want + 100000L) {
                want = 30;
            }
            Range fpsRange = findFpsRange(fpsRanges, want);
            // With no range for the target at all, the range with the highest upper bound is used.
            // It stays null only when the camera lists no ranges.
            if (fpsRange == null) {
                Integer bestUpper = null;
                for (Object o : fpsRanges) {
                    Range r = (Range) o;
                    Integer upper = (Integer) r.getUpper();
                    if (fpsRange == null) {
                        fpsRange = r;
                        bestUpper = upper;
                    } else if (bestUpper.compareTo(upper) < 0) {
                        fpsRange = r;
                        bestUpper = upper;
                    }
                }
            }
            // The callback gets the chosen range, characteristics and rate. Passing handler makes
            // its events run on the camera thread.
            cm.openCamera(cameraId, new CameraDeviceCallback(this, fpsRange, chars, want), handler);
        } catch (Exception e) {
            // Any failure in setup is shown through status with a warning sign and logged. The
            // camera stays closed.
            status = TextHelpers.concatStrings("\u26a0 ", e.getMessage());
            Log.w("FenviRia", "local camera " + cameraId + ": " + e.getMessage());
        }
    }

    /** Close the session and camera on the handler thread, then open the camera again on the same texture. */
    public void stopPreview() {
        SurfaceTexture t = texture;
        // Nothing is posted if attach() never supplied a texture.
        if (t == null) return;
        streaming = false;
        handler.post(new CameraReleaseRunnable(this, t, 0));
    }
}

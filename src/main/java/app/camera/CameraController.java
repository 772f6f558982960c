/*
 * Runs a phone camera, or a USB capture, into an H.264 encoder, with all camera work on one
 * dedicated handler thread. openCamera first tears down any earlier session through closeCamera.
 * It then picks a camera by facing and lens and copies that camera's characteristics into fields.
 * It picks the stream size and frame-rate range and creates the main encoder. Its input surface
 * goes either to a preview-sized SurfaceTexture path or to a wide renderer, which can also feed a
 * second 1280×720 encoder. Opening the device is asynchronous, and its callbacks run on
 * cameraHandler. After that, applyRequest rebuilds the one repeating request from the volatile
 * fields whenever settings, focus, zoom or pan change. Zoom and pan go through cropWindow, either
 * into the sensor crop region or onto the renderer's centre and zoom.
 */
package app.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import app.account.CaseLambda;
import app.director.ui.UvcCapture;
import com.fenviria.switcher.camera.CameraActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The camera engine of the camera screen: opens the camera2 device (or takes frames from a USB
 * capture), keeps one repeating request built from its state, and feeds the H.264 encoder that
 * the link streams to the Director. All camera work runs on cameraThread; the fields are its
 * state, read by the tasks posted to cameraHandler.
 */
public final class CameraController {
    /**
     * Used for the camera system service, the preferences and on-screen status messages.
     */
    public final CameraActivity activityRef;
    /**
     * Started in the constructor and never replaced; encoder and capture callbacks, and every task
     * posted here, run on its looper in order.
     */
    public final HandlerThread cameraThread;
    public final Handler cameraHandler;

    // Settings, from the activity's preferences.
    public volatile int height = 1080;
    /**
     * Requested rate; it is used only if the camera lists an exact fixed range such as [60, 60],
     * otherwise the stream runs at 30.
     */
    public volatile int fps = 30;
    /**
     * 50 or 60 selects that antibanding mode in applyRequest; any other value, including 0,
     * selects auto.
     */
    public volatile int antibandingHz;
    public volatile boolean stabilization = true;
    public volatile boolean fastFocus = true;
    /**
     * Matched against Lens.key by currentLens; with an empty lens list nothing matches and the
     * main camera is used.
     */
    public volatile String lensId = "auto";
    /**
     * applyRequest knows "lock", "daylight", "cloudy", "tungsten"/"incandescent" and
     * "fluorescent"; any other name means auto.
     */
    public volatile String whiteBalanceName = "auto";
    /**
     * Manual exposure applies only when both isoValue and shutterNs are above zero; otherwise auto
     * exposure stays on.
     */
    public volatile int isoValue;
    public volatile long shutterNs;
    /**
     * Read only when the main encoder is created.
     */
    public volatile int bitrate = 6000000;
    public volatile boolean useBackCamera = true;
    /**
     * Takes effect only with the back camera; wideShot2 additionally adds the 1280×720 encoder.
     */
    public volatile boolean wideEnabled;
    public volatile boolean wideShot2;
    public volatile boolean wideChanged;

    // Device and session.
    public CameraDevice cameraDevice;
    /**
     * applyRequest does nothing while this, requestBuilder or ready is unset.
     */
    public CameraCaptureSession captureSession;
    public CaptureRequest.Builder requestBuilder;
    public CameraCharacteristics characteristics;
    public SurfaceTexture surfaceTexture;
    public Surface previewSurface;
    public Surface encoderSurface;
    public Surface wideSurface;
    public volatile MediaCodec videoEncoder;
    public volatile MediaCodec wideEncoder;
    /**
     * Set once the main encoder has started; closeCamera clears it first.
     */
    public volatile boolean encoderReady;
    /**
     * Gate for applyRequest; closeCamera clears it before closing anything.
     */
    public volatile boolean ready;
    public volatile boolean released;
    public volatile UvcCapture videoStream;
    /**
     * Always 16:9, derived from height in openCamera: 1920×1080 or 1280×720.
     */
    public volatile Size videoSize = new Size(1920, 1080);
    /**
     * 3840×2160 only when the sensor offers it and height is at least 1080.
     */
    public volatile Size wideSize = new Size(1920, 1080);
    /**
     * Becomes the encoders' KEY_FRAME_RATE; equals fps only when an exact range matched.
     */
    public volatile int appliedFps = 30;
    /**
     * Null when the camera lists no ranges or none fits.
     */
    public Range fpsRange;
    /**
     * Falls back to 90 for back and 270 for front when the camera does not report it.
     */
    public volatile int sensorOrientation = 90;
    public volatile boolean realtimeTimestamps;
    /**
     * Only ever true for the front camera with the "mirror" preference set.
     */
    public volatile boolean mirrored;
    /**
     * Copied to the wide renderer's overlayEnabled when one is created.
     */
    public volatile boolean keepPreviewTarget = true;
    public volatile boolean disableStabilization;
    public volatile WideRenderer wideRenderer;
    /**
     * Holds Lens objects; always empty for the front camera.
     */
    public List lensList = Collections.emptyList();
    public volatile boolean lensBusy;

    // Exposure, focus, white balance.
    public volatile int exposureCompensation;
    /**
     * (0, 0) when the camera reports no compensation range.
     */
    public Range exposureRange = new Range(0, 0);
    public volatile boolean aeLocked;
    public volatile boolean flashEnabled;
    /**
     * Negative means autofocus; zero or more turns AF off and sets this lens distance.
     */
    public volatile float focusDistance = -1.0f;
    public volatile float lensFocusDistance;
    public volatile int sensitivity;
    public volatile long exposureTime;
    public volatile int sensorPollCount;
    /**
     * Null clears both the AF and AE regions in the next request.
     */
    public volatile MeteringRectangle meteringRegion;
    /**
     * Last crop sent to the sensor; only written when there is no wide renderer.
     */
    public volatile Rect cropRegion;
    public volatile boolean focusLocked;
    public volatile boolean focusPending;
    public volatile int frameState;
    public volatile long frameStateTime;
    /**
     * Reposted by restartFocus when a tap-focus lock is held.
     */
    public final Runnable focusResetTask = new EngineTask(this, 4);
    public final Runnable focusTimeoutTask = new EngineTask(this, 3);

    // Zoom and pan: the crop centre is 0.5 + pan × (0.5 − 0.5 / zoom), pan in −1..1 (y up).
    public volatile float zoomRatio = 1.0f;
    public volatile float panX;
    public volatile float panY;
    public volatile float defaultZoom = 1.0f;
    public volatile FocusAnimation zoomAnim;
    public volatile float zoomVelocity;
    public volatile float panVelocityX;
    public volatile float panVelocityY;
    public volatile long lastPinchNanos;
    public volatile long lastPanNanos;
    public volatile long lastFrameNanos;
    /**
     * Set 4 s into the future by restartFocus.
     */
    public volatile long nextAllowedNanos;
    /**
     * True while zoomLoop is scheduled; scheduleRepeat posts nothing while it is set.
     */
    public volatile boolean busy;
    public final Runnable zoomLoop = new HoldAction(this, 2);

    // Camera2 face follow (follow modes 0 and 1) and face statistics.
    public volatile int zoomSupport;
    public volatile boolean wasActive;
    public volatile int pickMode;
    public volatile List candidates = Collections.emptyList();
    public volatile long lastTouchNanos;
    public volatile float[] lastTarget;
    public volatile long lastFocusTime;
    public volatile boolean repeatPosted;
    public final Runnable repeatRunnable = new HoldAction(this, 1);
    public volatile boolean trackingActive;
    public volatile boolean trackingLocked;

    // AI follow (follow modes 2 and 3) on the wide renderer.
    public volatile boolean wideActive;
    public volatile boolean multiTouch;
    /**
     * Guards the one-time post of HoldAction 0 in postAutoMode.
     */
    public volatile boolean focusStarted;
    /**
     * Handed wide frames only when isReady() is true at hand-over time.
     */
    public volatile PersonDetector focusTracker;
    public final DetectionTracker exposureState = new DetectionTracker();
    public final TimeBox frameBuffer = new TimeBox();
    public volatile long lastFocusMillis;
    public volatile long lastRegionMillis;
    public volatile long trackCheckAt;
    public volatile long ticks;
    public volatile List lensDetections = Collections.emptyList();
    /** Encoded frames so far; the watchdog sees a stalled camera by it. */
    public volatile long framesEncoded;

    /**
     * The thread is started before its looper is read, so the handler has a live looper.
     */
    public CameraController(Context context, CameraActivity activity) {
        this.activityRef = activity;
        HandlerThread thread = new HandlerThread("gc-camera");
        thread.start();
        this.cameraThread = thread;
        this.cameraHandler = new Handler(thread.getLooper());
    }

    /** Mirrors a box through the frame centre (both axes), as the mirrored stream shows it. */
    public static Detection mirrorRect(boolean mirrored, Detection box) {
        // Unmirrored boxes come back as the same instance.
        if (!mirrored) {
            return box;
        }
        // Flips both axes: left 0.1, width 0.2 gives left 1 − 0.1 − 0.2 = 0.7; the size,
        // confidence and features are kept.
        return new Detection(1.0f - box.left - box.width, 1.0f - box.top - box.height, box.width, box.height, box.confidence, box.features);
    }

    /** Opens the camera facing the given way and starts streaming into the encoder; runs on cameraThread. */
    public final void openCamera(SurfaceTexture texture, boolean back) {
        // Releases any previous device, encoders, renderer and surfaces so reopening, for example
        // on a camera flip, does not hold two of them.
        closeCamera();
        released = false;
        surfaceTexture = texture;
        useBackCamera = back;
        wideChanged = false;
        CameraManager manager = (CameraManager) activityRef.getSystemService(Context.CAMERA_SERVICE);
        try {
            String mainId = null;
            // The first id whose facing matches wins; later cameras of the same facing are reached
            // only through findLenses.
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == (back ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT)) {
                    mainId = id;
                    break;
                }
            }
            // Returns with nothing opened; the status tells the user why.
            if (mainId == null) {
                activityRef.postStatus("No " + (back ? "back" : "front") + " camera on this phone");
                return;
            }
            lensList = back ? findLenses(manager, mainId) : Collections.emptyList();
            Lens lens = currentLens();
            // A lens with its own camera id opens that camera; auto, main and the zoom-ratio wide
            // lens open the main id.
            String cameraId = lens != null && lens.camId != null ? lens.camId : mainId;
            CameraCharacteristics chars = manager.getCameraCharacteristics(cameraId);
            characteristics = chars;
            Integer orientation = chars.get(CameraCharacteristics.SENSOR_ORIENTATION);
            sensorOrientation = orientation != null ? orientation : (back ? 90 : 270);
            mirrored = !back && activityRef.prefs().getBoolean("mirror", false);
            Range<Integer> ev = chars.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
            exposureRange = ev != null ? ev : new Range(0, 0);
            Float maxDigital = chars.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            // Capped to 1..10: a reported 8 gives 8, 12 gives 10, and a missing value gives 1.
            defaultZoom = maxDigital != null ? Math.max(1.0f, Math.min(maxDigital, 10.0f)) : 1.0f;
            int[] faceModes = chars.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
            // Keeps the highest listed mode (camera2 OFF 0, SIMPLE 1, FULL 2), so FULL is used
            // when offered.
            zoomSupport = 0;
            if (faceModes != null) {
                for (int mode : faceModes) {
                    zoomSupport = Math.max(zoomSupport, mode);
                }
            }
            Integer timestampSource = chars.get(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE);
            // True only when the sensor reports REALTIME; an unknown or missing source counts as
            // false.
            realtimeTimestamps = timestampSource != null && timestampSource == CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME;
            // Any height under 1080 becomes 720: 1080 gives 1920×1080, and 900 gives 1280×720.
            int wantedHeight = height >= 1080 ? 1080 : 720;
            videoSize = new Size(wantedHeight * 16 / 9, wantedHeight);
            fpsRange = null;
            appliedFps = 30;
            // Looks for an exact fixed range first; if several match, the last one listed is kept.
            Range<Integer>[] ranges = chars.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            if (ranges != null) {
                for (Range<Integer> range : ranges) {
                    if (range.getLower() == fps && range.getUpper() == fps) {
                        fpsRange = range;
                        appliedFps = fps;
                    }
                }
                // Fallback when fps is unmatched: the range topping out at 30 with the highest
                // floor, so [15, 30] and [24, 30] give [24, 30], while appliedFps stays 30.
                if (fpsRange == null) {
                    for (Range<Integer> range : ranges) {
                        if (range.getUpper() == 30 && (fpsRange == null || range.getLower() > ((Integer) fpsRange.getLower()))) {
                            fpsRange = range;
                        }
                    }
                }
            }
            // Created before the preview and renderer setup because it fills encoderSurface, which
            // the renderer is handed below.
            videoEncoder = createPreviewEncoder();
            // With wide on, the camera feeds only the wide renderer; it draws the preview itself.
            boolean wide = wideEnabled && back;
            // Sizing the texture to videoSize keeps the preview at the stream's resolution.
            if (texture != null && !wide) {
                texture.setDefaultBufferSize(videoSize.getWidth(), videoSize.getHeight());
                previewSurface = new Surface(texture);
            }
            if (wide) {
                StreamConfigurationMap map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                Size uhd = new Size(3840, 2160);
                boolean has4k = false;
                if (map != null) {
                    // 4K counts only as an exact 3840×2160 SurfaceTexture output size.
                    for (Size size : map.getOutputSizes(SurfaceTexture.class)) {
                        has4k |= size.equals(uhd);
                    }
                }
                wideSize = has4k && wantedHeight >= 1080 ? uhd : new Size(1920, 1080);
                WideRenderer renderer = new WideRenderer(wideSize.getWidth(), wideSize.getHeight());
                // A renderer that failed to set up is dropped, and the camera falls back to the
                // plain preview below.
                if (renderer.ready) {
                    wideRenderer = renderer;
                    renderer.overlayEnabled = keepPreviewTarget;
                    // Passes the main encoder's input surface to the renderer on the renderer's
                    // own thread.
                    renderer.handler.post(new SurfaceTask(renderer, encoderSurface, 1));
                    if (wideShot2) {
                        // The second encoder exists only with a working renderer; its surface is
                        // posted right after it is created.
                        wideEncoder = createWideEncoder();
                        renderer.handler.post(new SurfaceTask(renderer, wideSurface, 0));
                    }
                    renderer.handler.post(new app.account.TaskRunner(renderer, texture, 6));
                    PersonDetector detector = focusTracker;
                    if (detector != null && detector.isReady()) {
                        // If the detector is not ready yet, postAutoMode hands the frames over
                        // later.
                        renderer.frameSink = new CaseLambda(detector, this, 2);
                    }
                    // Pushes the current zoom and pan to the new renderer.
                    updateCropRegion();
                } else if (texture != null) {
                    // No GL here: the camera feeds the preview directly after all.
                    texture.setDefaultBufferSize(videoSize.getWidth(), videoSize.getHeight());
                    previewSurface = new Surface(texture);
                }
            }
            // Returns at once; the device callbacks continue on cameraHandler.
            manager.openCamera(cameraId, new DeviceStateCallback(this), cameraHandler);
        } catch (SecurityException e) {
            activityRef.postStatus("Camera permission is needed");
        } catch (Exception e) {
            activityRef.postStatus("Camera: " + e.getMessage());
        }
    }

    /** The lenses a back camera offers: auto, the main 1× lens and the zoom-ratio wide lens or other back cameras. */
    public final List findLenses(CameraManager manager, String mainId) throws Exception {
        // The first two entries are always auto and main, both at zoom 1 with no camera id of
        // their own.
        ArrayList lenses = new ArrayList();
        lenses.add(new Lens("auto", 1.0f, null));
        lenses.add(new Lens("main", 1.0f, null));
        CameraCharacteristics main = manager.getCameraCharacteristics(mainId);
        // From API 30, a zoom-ratio floor under 0.99 means the main camera can zoom out; that
        // floor becomes the wide lens's zoom.
        if (Build.VERSION.SDK_INT >= 30) {
            Range<Float> zoomRange = main.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
            if (zoomRange != null && zoomRange.getLower() < 0.99f) {
                lenses.add(new Lens("wide", zoomRange.getLower(), null));
            }
        }
        float[] mainFocal = main.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        for (String id : manager.getCameraIdList()) {
            if (id.equals(mainId)) {
                continue;
            }
            CameraCharacteristics other = manager.getCameraCharacteristics(id);
            Integer facing = other.get(CameraCharacteristics.LENS_FACING);
            float[] focal = other.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
            // Skips non-back cameras and any camera where either side lacks focal lengths, since
            // the ratio below needs both.
            if (facing == null || facing != CameraCharacteristics.LENS_FACING_BACK || focal == null || focal.length == 0
                    || mainFocal == null || mainFocal.length == 0) {
                continue;
            }
            // Ratio of first focal lengths: 2.2 / 4.4 = 0.5 names it "wide" + id, and 8.8 / 4.4 =
            // 2 names it "tele" + id; exactly 1 counts as tele.
            float eq = focal[0] / mainFocal[0];
            lenses.add(new Lens(eq < 1.0f ? "wide" + id : "tele" + id, eq, id));
        }
        return lenses;
    }

    /** Stops the session, the device, the encoders, the wide renderer and a USB capture. */
    public final void closeCamera() {
        // Cleared first so applyRequest stops touching the session while it is closed.
        ready = false;
        encoderReady = false;
        requestBuilder = null;
        try {
            // Close failures are ignored, and the fields are nulled regardless, so a later open
            // starts from nothing.
            if (captureSession != null) {
                captureSession.close();
            }
        } catch (Exception ignored) {
        }
        captureSession = null;
        try {
            if (cameraDevice != null) {
                cameraDevice.close();
            }
        } catch (Exception ignored) {
        }
        cameraDevice = null;
        // Read and nulled before stop, so readers see no capture while it shuts down.
        UvcCapture capture = videoStream;
        videoStream = null;
        if (capture != null) {
            capture.stop();
        }
        WideRenderer renderer = wideRenderer;
        wideRenderer = null;
        if (renderer != null) {
            // Waits up to 2 s for the renderer's own thread to shut it down; on timeout or
            // interrupt it carries on.
            CountDownLatch latch = new CountDownLatch(1);
            renderer.handler.post(new WideRenderTask(renderer, latch, 1));
            try {
                latch.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }
        // Encoders are released only after the renderer has had its chance to stop drawing into
        // their surfaces.
        videoEncoder = release(videoEncoder);
        wideEncoder = release(wideEncoder);
        if (encoderSurface != null) {
            encoderSurface.release();
            encoderSurface = null;
        }
        if (wideSurface != null) {
            wideSurface.release();
            wideSurface = null;
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
    }

    /**
     * Returns null so callers clear the field in the same statement; a failed stop does not
     * prevent release.
     */
    private static MediaCodec release(MediaCodec codec) {
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception ignored) {
            }
            try {
                codec.release();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * H.264 with surface input, a key frame every second and appliedFps as the rate; callbacks go
     * to cameraHandler with mode 0 for main and 1 for wide. A configure failure releases the codec
     * before rethrowing.
     */
    private MediaCodec createEncoder(int width, int height, int rate, int mode) throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, rate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, appliedFps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec codec = MediaCodec.createEncoderByType("video/avc");
        try {
            codec.setCallback(new EncoderCallback(this, mode), cameraHandler);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            codec.release();
            throw e;
        }
        return codec;
    }

    /** The main encoder at videoSize; its input surface becomes encoderSurface. */
    public final MediaCodec createPreviewEncoder() throws Exception {
        // MediaCodec only allows createInputSurface between configure and start.
        MediaCodec codec = createEncoder(videoSize.getWidth(), videoSize.getHeight(), bitrate, 0);
        try {
            encoderSurface = codec.createInputSurface();
            codec.start();
        } catch (Exception e) {
            codec.release();
            throw e;
        }
        // Set only after start succeeds; on failure the exception reaches openCamera's catch.
        encoderReady = true;
        return codec;
    }

    /** The Shot 2 encoder: the whole wide picture at 1280×720 for the second link. */
    public final MediaCodec createWideEncoder() throws Exception {
        // Fixed at 3.5 Mb/s, independent of the bitrate setting.
        MediaCodec codec = createEncoder(1280, 720, 3500000, 1);
        try {
            wideSurface = codec.createInputSurface();
            codec.start();
        } catch (Exception e) {
            codec.release();
            throw e;
        }
        return codec;
    }

    /**
     * Posted, so the change happens on cameraThread in order with other camera work.
     */
    public final void setBitrate(int value) {
        cameraHandler.post(new CameraTask(this, value, 2));
    }

    /** Builds the repeating request from the current state and sends it; does nothing before the session is ready. */
    public final void applyRequest() {
        // Snapshotted into locals, so a concurrent closeCamera cannot null them halfway through.
        CaptureRequest.Builder builder = requestBuilder;
        CameraCaptureSession session = captureSession;
        if (builder == null || session == null || !ready) {
            return;
        }
        try {
            // The sensitivity and exposure time are set only in manual mode; under AE on, the
            // camera ignores any values left in the builder.
            boolean manualExposure = isoValue > 0 && shutterNs > 0;
            builder.set(CaptureRequest.CONTROL_AE_MODE, manualExposure ? CaptureRequest.CONTROL_AE_MODE_OFF : CaptureRequest.CONTROL_AE_MODE_ON);
            if (manualExposure) {
                builder.set(CaptureRequest.SENSOR_SENSITIVITY, isoValue);
                builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, shutterNs);
            }
            builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureCompensation);
            builder.set(CaptureRequest.CONTROL_AE_LOCK, aeLocked);
            builder.set(CaptureRequest.FLASH_MODE, flashEnabled ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            builder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, antibandingHz == 50 ? CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_50HZ
                    : antibandingHz == 60 ? CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_60HZ : CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_AUTO);
            String wb = whiteBalanceName;
            // "lock" keeps AWB mode auto but freezes its current result.
            builder.set(CaptureRequest.CONTROL_AWB_LOCK, "lock".equals(wb));
            builder.set(CaptureRequest.CONTROL_AWB_MODE, "daylight".equals(wb) ? CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT
                    : "cloudy".equals(wb) ? CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT
                    : "tungsten".equals(wb) || "incandescent".equals(wb) ? CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT
                    : "fluorescent".equals(wb) ? CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT : CaptureRequest.CONTROL_AWB_MODE_AUTO);
            if (focusDistance >= 0.0f) {
                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, focusDistance);
            } else {
                // With no manual distance, fastFocus chooses the quicker continuous-picture mode
                // over continuous-video.
                builder.set(CaptureRequest.CONTROL_AF_MODE, fastFocus ? CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE : CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            }
            MeteringRectangle region = meteringRegion;
            MeteringRectangle[] regions = region != null ? new MeteringRectangle[]{region} : null;
            builder.set(CaptureRequest.CONTROL_AF_REGIONS, regions);
            builder.set(CaptureRequest.CONTROL_AE_REGIONS, regions);
            // Face statistics are requested only while a camera2 follow mode is on, at the best
            // mode the camera offers.
            builder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, (wasActive || trackingActive) ? zoomSupport : 0);
            Lens lens = currentLens();
            // The wide renderer crops itself, so the sensor crop is set only without one.
            if (wideRenderer == null) {
                float[] crop = cropWindow();
                Rect active = characteristics != null ? characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) : null;
                if (active != null) {
                    // For a 4000×3000 array at zoom 2 centred: w 2000, h 1500, left 2000 − 1000 =
                    // 1000, top 1500 − 750 = 750, giving Rect(1000, 750, 3000, 2250).
                    int w = (int) (active.width() / crop[2]);
                    int h = (int) (active.height() / crop[2]);
                    int left = active.left + (int) (crop[0] * active.width()) - w / 2;
                    int top = active.top + (int) (crop[1] * active.height()) - h / 2;
                    cropRegion = new Rect(left, top, left + w, top + h);
                    builder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
                }
            }
            // Applies CONTROL_ZOOM_RATIO only for a lens without its own camera whose isWideLens
            // is true.
            if (Build.VERSION.SDK_INT >= 30 && lens != null && lens.camId == null && lens.isWideLens()) {
                builder.set(CaptureRequest.CONTROL_ZOOM_RATIO, lens.zoom);
            }
            // Replaces the previous repeating request; each result goes to CaptureResultCallback.
            session.setRepeatingRequest(builder.build(), new CaptureResultCallback(this), cameraHandler);
        } catch (Exception e) {
            // A closed session or a refused value leaves the previous request running.
        }
    }

    /** Sets the autofocus mode for the current follow state and reapplies; before the session it is only remembered. */
    public final void updateFocusState(boolean apply) {
        // Before the session exists, the request is only marked pending.
        if (requestBuilder == null) {
            focusPending = true;
            return;
        }
        // Both follow modes force autofocus by clearing any manual distance.
        if (wideActive || wasActive) {
            focusDistance = -1.0f;
        }
        if (apply) {
            applyRequest();
        }
    }

    /** Cancels a tap-to-focus lock and hands focus back to the continuous mode. */
    public final void triggerAutoFocus() {
        focusLocked = false;
        CaptureRequest.Builder builder = requestBuilder;
        CameraCaptureSession session = captureSession;
        if (builder == null || session == null) {
            return;
        }
        try {
            // The cancel goes out as a single capture, then the trigger goes back to idle so later
            // repeating requests do not resend it.
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            session.capture(builder.build(), null, cameraHandler);
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        } catch (Exception ignored) {
        }
        applyRequest();
    }

    /** A manual zoom or pan holds automatic framing off for 4 s and drops a tap-focus lock. */
    public final void restartFocus() {
        // 4,000,000,000 ns is 4 s from now.
        nextAllowedNanos = System.nanoTime() + 4000000000L;
        if (focusLocked) {
            // Removing first keeps at most one reset queued.
            cameraHandler.removeCallbacks(focusResetTask);
            cameraHandler.post(focusResetTask);
        }
    }

    /** Starts the zoom/pan animation loop unless it already runs. */
    public final void scheduleRepeat() {
        if (!busy) {
            busy = true;
            // Start time for the loop's first frame step.
            lastFrameNanos = System.nanoTime();
            cameraHandler.post(zoomLoop);
        }
    }

    public final void postZoom(float zoom, int ms) {
        cameraHandler.post(new ZoomTask2(this, zoom, ms));
    }

    /** AI follow (modes 2 and 3); group frames everyone instead of one person. */
    public final void postAutoMode(boolean on, boolean group) {
        // Runs on cameraThread so the follow fields change in order with the other camera tasks.
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                wideActive = on;
                multiTouch = group;
                // The detector may have loaded after the camera opened: hand it the wide frames now.
                WideRenderer renderer = wideRenderer;
                PersonDetector detector = focusTracker;
                if (on && renderer != null && renderer.frameSink == null && detector != null && detector.isReady()) {
                    renderer.frameSink = new CaseLambda(detector, CameraController.this, 2);
                }
                // Only the first turn-on posts HoldAction 0.
                if (on && !focusStarted) {
                    focusStarted = true;
                    cameraHandler.post(new HoldAction(CameraController.this, 0));
                } else if (!on) {
                    // Turning off returns to zoom 1, clamped, and a centred crop.
                    zoomRatio = clampZoom(1.0f);
                    panX = 0.0f;
                    panY = 0.0f;
                    updateCropRegion();
                }
            }
        });
    }

    /** Lowest and highest zoom: the wide picture allows up to 4× (2160 rows) or 2×, the sensor its own digital zoom. */
    public final float[] zoomLimits() {
        WideRenderer renderer = wideRenderer;
        if (renderer != null) {
            // A 3840×2160 wide picture allows 4×, and 1920×1080 allows 2×.
            return new float[]{1.0f, wideSize.getHeight() >= 2160 ? 4.0f : 2.0f};
        }
        return new float[]{1.0f, defaultZoom};
    }

    public final float maxZoom() {
        return zoomLimits()[1];
    }

    public final float clampZoom(float zoom) {
        float[] limits = zoomLimits();
        return Math.max(limits[0], Math.min(zoom, limits[1]));
    }

    /** Crop centre x, centre y (0..1, from the top-left) and zoom of the current framing. */
    public final float[] cropWindow() {
        // A zoom below 1 is treated as 1, so the range below is never negative.
        float zoom = Math.max(zoomRatio, 1.0f);
        // At zoom 2 the range is 0.25; panX 1 gives x 0.75 and panY 1 gives y 0.25 (y up), so the
        // crop edge just meets the frame edge.
        float range = 0.5f - 0.5f / zoom;
        return new float[]{0.5f + panX * range, 0.5f - panY * range, zoom};
    }

    /** The part of the sensor's active array the stream shows, per axis (a 16:9 stream on a 4:3 sensor shows 0.75 of its height). */
    public final float[] viewScale() {
        Rect active = characteristics != null ? characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) : null;
        Size size = wideRenderer != null ? wideSize : videoSize;
        // Without sizes, the full array is assumed, which also avoids dividing by zero.
        if (active == null || active.height() == 0 || size.getHeight() == 0) {
            return new float[]{1.0f, 1.0f};
        }
        float sensorRatio = (float) active.width() / active.height();
        float streamRatio = (float) size.getWidth() / size.getHeight();
        // A 4000×3000 sensor (1.333) with a 16:9 stream (1.778) gives {1, 0.75}; a stream narrower
        // than the sensor scales x instead.
        return streamRatio >= sensorRatio ? new float[]{1.0f, sensorRatio / streamRatio} : new float[]{streamRatio / sensorRatio, 1.0f};
    }

    /** A rect given in stream fractions, on the sensor's active array; null without one. */
    public final Rect meteringRect(float left, float top, float right, float bottom) {
        Rect active = characteristics != null ? characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) : null;
        if (active == null) {
            return null;
        }
        float[] scale = viewScale();
        // Centres the shown band: a scale of 0.75 leaves 0.125 above and below.
        float x0 = (1.0f - scale[0]) / 2.0f;
        float y0 = (1.0f - scale[1]) / 2.0f;
        // The inputs are clamped to 0..1; top 0 on a 3000-row array with scale 0.75 maps to row
        // 375.
        int l = active.left + (int) ((x0 + Math.max(0.0f, left) * scale[0]) * active.width());
        int t = active.top + (int) ((y0 + Math.max(0.0f, top) * scale[1]) * active.height());
        int r = active.left + (int) ((x0 + Math.min(1.0f, right) * scale[0]) * active.width());
        int b = active.top + (int) ((y0 + Math.min(1.0f, bottom) * scale[1]) * active.height());
        // An empty or inverted rect, for example from inputs outside the frame, gives null.
        if (r <= l || b <= t) {
            return null;
        }
        return new Rect(l, t, r, b);
    }

    /** Moves the crop: on the wide renderer directly, else through the request's crop region. */
    public final void updateCropRegion() {
        // Without a renderer, the crop goes into a full request rebuild.
        WideRenderer renderer = wideRenderer;
        if (renderer == null) {
            applyRequest();
            return;
        }
        float[] crop = cropWindow();
        renderer.centerX = crop[0];
        renderer.centerY = crop[1];
        renderer.zoom = crop[2];
    }

    /**
     * "auto" is in the list but does not count as a selectable lens.
     */
    public final boolean hasLens(String key) {
        if ("auto".equals(key)) {
            return false;
        }
        for (Object item : lensList) {
            if (((Lens) item).key.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null when lensId matches no key, for example on the front camera's empty list.
     */
    public final Lens currentLens() {
        for (Object item : lensList) {
            Lens lens = (Lens) item;
            if (lens.key.equals(lensId)) {
                return lens;
            }
        }
        return null;
    }

    /** A USB (HDMI) capture stands in for the phone's camera. */
    public final boolean getUsingUvc() {
        // Only set while a USB capture is running; closeCamera nulls it.
        return videoStream != null;
    }

    /** The preview comes from the wide renderer's overlay rather than straight from the camera. */
    public final boolean isWidePreview() {
        // Same test that zoomLimits and viewScale use to choose the wide sizes.
        return wideRenderer != null;
    }
}

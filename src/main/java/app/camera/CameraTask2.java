/*
 * Runnable posted for the camera screen, where kind selects one step. Kinds 0, 3 and 6 reapply the
 * preview transform, and 6 also refreshes the wide stream. The other kinds load the person
 * detector, show the AI failure toast, call sleep, reopen the camera, or hide the banner. Loading
 * installs the detector as the engine's focus tracker and clears aiStarting. It then either
 * resumes the follow mode saved in preferences or posts the kind 2 toast when the detector is not
 * ready. An optional test image named by the launch intent is then run once through the detector
 * and a tracker, and its result only reaches the log.
 */
package app.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.account.ValueFormatter;
import app.account.LicenseKt;
import app.account.TextHelpers;

import com.fenviria.switcher.camera.CameraActivity;


import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Work posted for the camera screen; kind picks the step. */
public final class CameraTask2 implements Runnable {
    public final int kind;
    public final CameraActivity activity;

    public CameraTask2(CameraActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                boolean z = CameraActivity.running;
                this.activity.applyPreviewTransform();
                return;
            case 1:
                CameraActivity this_warmAi = this.activity;
                boolean z2 = CameraActivity.running;
                // Constructing the detector does the loading, and the result is checked only
                // through isReady. A detector that is not ready is still installed as the focus
                // tracker.
                PersonDetector detector = new PersonDetector(this_warmAi);
                CameraController cameraController = this_warmAi.engine;
                if (cameraController == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                    throw null;
                }
                cameraController.focusTracker = detector;
                this_warmAi.aiStarting = false;
                Log.i("FenviRia", "CI: ai loaded " + detector.isReady());
                // Auto mode resumes only when the detector is ready, follow is on and followMode
                // is 2 or 3. With followMode 3 the second argument is true.
                if (detector.isReady() && this_warmAi.prefs().getBoolean("follow", false) && this_warmAi.prefs().getInt("followMode", 0) >= 2) {
                    CameraController cameraController2 = this_warmAi.engine;
                    if (cameraController2 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                        throw null;
                    }
                    cameraController2.postAutoMode(true, this_warmAi.prefs().getInt("followMode", 0) == 3);
                } else if (!detector.isReady() && this_warmAi.prefs().getInt("followMode", 0) >= 2) {
                    this_warmAi.handler.post(new CameraTask2(this_warmAi, 2));
                }
                // Optional test image from the launch intent, run once through the detector
                String testImage = this_warmAi.getIntent().getStringExtra("testAiImage");
                if (testImage != null) {
                    try {
                        File file = new File(this_warmAi.getExternalFilesDir(null), testImage);
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                        // decodeFile returns null for a missing or undecodable file; that case is
                        // only logged.
                        if (bitmap == null) {
                            Log.w("FenviRia", "CI: ai image missing " + file.getPath());
                        } else {
                            List people = detector.detectBitmap(bitmap);
                            Log.i("FenviRia",
                                    "CI: ai image people " + people.size() + " "
                                    + kotlin.collections.CollectionsKt.<Object>joinToString(people, " ", "", "", -1, "...", new ValueFormatter(7))
                                    + " " + detector.lastInferenceMs + " ms");
                            // The same detections are fed to the tracker twice, at times 1000 and
                            // 1100, and the target is then looked up at 1100.
                            DetectionTracker tracker = new DetectionTracker();
                            tracker.update(people, 1000L);
                            tracker.update(people, 1100L);
                            BoxTrack target = tracker.findTargetTrack(1100L);
                            if (target != null) {
                                Object[] values = new Object[3];
                                // The target box goes through framingCrop with 0 and 3. The first
                                // three values are logged to two decimals.
                                float[] clamped = LicenseKt.framingCrop(target.box, 0.0F, 3.0F);
                                values[0] = clamped[0];
                                values[1] = clamped[1];
                                values[2] = clamped[2];
                                Log.i("FenviRia",
                                        String.format("CI: ai frame %.2f %.2f %.2f", Arrays.copyOf(values, 3)));
                            }
                        }
                    } catch (Throwable t) {
                        // Any failure in the test path, errors included, is logged as a warning
                        // and does not undo the detector already installed.
                        TextHelpers.logWarning("CI: ai image failed ", t.getMessage(), "FenviRia");
                    }
                }
                return;
            case 2:
                boolean z3 = CameraActivity.running;
                String message = LicenseKt.localized("\ud83c\udfc3 AI could not start on this phone",
                        "\ud83c\udfc3 \u0c08 \u0c2b\u0c4b\u0c28\u0c4d\u200c\u0c32\u0c4b AI \u0c2e\u0c4a\u0c26\u0c32\u0c35\u0c32\u0c47\u0c26\u0c41");
                Toast.makeText(this.activity, message, 1).show();
                return;
            case 3:
                boolean z4 = CameraActivity.running;
                this.activity.applyPreviewTransform();
                return;
            case 4:
                boolean z5 = CameraActivity.running;
                this.activity.sleep();
                return;
            case 5:
                CameraActivity this_showFatal = this.activity;
                this_showFatal.openCamera(this_showFatal.surfaceTexture);
                return;
            case 6:
                boolean z7 = CameraActivity.running;
                this.activity.applyPreviewTransform();
                this.activity.updateWideStream();
                return;
            default:
                View view = this.activity.bannerLabel;
                if (view == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("message");
                    throw null;
                }
                // 8 is View.GONE, so the hidden banner also stops taking layout space.
                view.setVisibility(8);
                return;
        }
    }
}

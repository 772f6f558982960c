/*
 * Runnable that applies one JSON command to the camera screen, with kind naming the command. The
 * commands are follow/auto mode, wide lens, second wide shot, saved framing shots, frame rate,
 * recording, talkback audio and banner text. Each branch reads its arguments with opt calls, so a
 * missing key falls back to false, 0 or the given default instead of failing. Several branches
 * save the new setting in the activity's preferences before acting on the engine. Engine work is
 * either posted to engine.cameraHandler or done through activity methods called directly. The
 * whole switch sits in a try whose catch rethrows any throwable unchanged.
 */
package app.camera;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.account.LicenseKt;
import app.account.TextHelpers;

import com.fenviria.switcher.camera.CameraActivity;


import org.json.JSONObject;

/** Applies one JSON command to the camera screen; kind picks the command. */
public final class JsonCommandTask implements Runnable {
    public final int kind;
    public final CameraActivity activity;
    public final JSONObject json;

    public JsonCommandTask(CameraActivity cameraActivity, JSONObject jSONObject, int i) {
        this.kind = i;
        this.activity = cameraActivity;
        this.json = jSONObject;
    }

    /**
     * Takes the same two values as the other constructor in swapped order; both build identical
     * tasks.
     */
    public JsonCommandTask(JSONObject jSONObject, CameraActivity cameraActivity, int i) {
        this.kind = i;
        this.json = jSONObject;
        this.activity = cameraActivity;
    }

    @Override
    public final void run() {
        try {
            switch (this.kind) {
                case 0: {
                    JSONObject jSONObject = this.json;
                    CameraActivity this_autoMode = this.activity;
                    boolean bl = CameraActivity.running;
                    boolean bl2 = jSONObject.optBoolean("on");
                    // The mode is clamped to 0..3, so 7 becomes 3 and -1 becomes 0. Only modes 2
                    // and 3 start the AI below.
                    int n = kotlin.ranges.RangesKt.coerceIn(jSONObject.optInt("mode", 0), 0, 3);
                    if (bl2) {
                        CameraController cameraController = this_autoMode.engine;
                        if (cameraController != null) {
                            // When follow is turned on and the engine has the saved lens (default
                            // "auto"), the lens preference is reset to "auto".
                            String string = this_autoMode.prefs().getString("lens", "auto");
                            if (string == null) {
                                string = "auto";
                            }
                            if (cameraController.hasLens(string)) {
                                this_autoMode.prefs().edit().putString("lens", "auto").apply();
                            }
                        } else {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                            throw null;
                        }
                    }
                    // Both values are saved in one edit, so the detector-loading step in
                    // CameraTask2 later reads the matching follow and followMode pair.
                    this_autoMode.prefs().edit().putBoolean("follow", bl2).putInt("followMode", n).apply();
                    // For modes 2 and 3 the order is fixed. First, if the engine wasActive and
                    // follow is on, an ExposureTask of mode 0 with false is posted. Next, auto
                    // mode is posted, with its second argument true only for mode 3. Finally, when
                    // turning on, wide is enabled if off and the AI is started.
                    if (n >= 2) {
                        if (bl2) {
                            CameraController controller = this_autoMode.engine;
                            if (controller == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                                throw null;
                            }
                            if (controller.wasActive) {
                                CameraController controller2 = this_autoMode.engine;
                                if (controller2 == null) {
                                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                                    throw null;
                                }
                                controller2.cameraHandler.post(new ExposureTask(0, controller2, false));
                            }
                        }
                        CameraController controller3 = this_autoMode.engine;
                        if (controller3 == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                            throw null;
                        }
                        controller3.postAutoMode(bl2, n == 3);
                        if (bl2) {
                            CameraController controller4 = this_autoMode.engine;
                            if (controller4 == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                                throw null;
                            }
                            if (!controller4.wideEnabled) {
                                this_autoMode.setWide(true);
                            }
                        }
                        if (bl2) {
                            this_autoMode.startAi();
                        }
                        // Turning follow off in modes 2 and 3 ends after auto mode is posted off.
                        // Turning it on shows a long toast when a detector exists but is not
                        // ready; a null detector gives no toast.
                        if (!bl2) break;
                        CameraController controller5 = this_autoMode.engine;
                        if (controller5 == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                            throw null;
                        }
                        PersonDetector detector = controller5.focusTracker;
                        if (detector == null || detector.isReady()) break;
                        Toast.makeText(this_autoMode, (CharSequence)LicenseKt.localized("\ud83c\udfc3 AI could not start on this phone", "\ud83c\udfc3 \u0c08 \u0c2b\u0c4b\u0c28\u0c4d\u200c\u0c32\u0c4b AI \u0c2e\u0c4a\u0c26\u0c32\u0c35\u0c32\u0c47\u0c26\u0c41"), (int)1).show();
                        break;
                    }
                    // Only modes 0 and 1 reach here. Switching off posts auto mode off only while
                    // wideActive is set. An ExposureTask carrying the mode and the on flag is then
                    // posted whether follow is on or off.
                    if (!bl2) {
                        CameraController controller6 = this_autoMode.engine;
                        if (controller6 == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                            throw null;
                        }
                        if (controller6.wideActive) {
                            CameraController controller7 = this_autoMode.engine;
                            if (controller7 == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                                throw null;
                            }
                            controller7.postAutoMode(false, false);
                        }
                    }
                    CameraController controller8 = this_autoMode.engine;
                    if (controller8 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                        throw null;
                    }
                    controller8.cameraHandler.post(new ExposureTask(n, controller8, bl2));
                    break;
                }
                case 1: {
                    boolean z = CameraActivity.running;
                    boolean on = this.json.optBoolean("on");
                    // setWide receives the flag directly, so a missing "on" key means false and
                    // turns wide off.
                    this.activity.setWide(on);
                    break;
                }
                case 2: {
                    JSONObject obj = this.json;
                    CameraActivity this_setWideShot = this.activity;
                    boolean resumed = CameraActivity.running;
                    boolean z = obj.optBoolean("on");
                    // The preference is saved first. If the shot is turned on while wide is
                    // disabled, wide is switched on and the stream updated, and the branch returns
                    // without reopening the camera.
                    this_setWideShot.prefs().edit().putBoolean("wideShot2", z).apply();
                    if (z) {
                        CameraController cameraController = this_setWideShot.engine;
                        if (cameraController == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                            throw null;
                        }
                        if (!cameraController.wideEnabled) {
                            this_setWideShot.setWide(true);
                            this_setWideShot.updateWideStream();
                            break;
                        }
                    }
                    CameraController controller = this_setWideShot.engine;
                    if (controller == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                        throw null;
                    }
                    // Otherwise the engine flag is true only when requested and wide is already
                    // enabled. The camera is then reopened on the current surface texture and the
                    // wide stream refreshed.
                    controller.wideShot2 = z && controller.wideEnabled;
                    this_setWideShot.openCamera(this_setWideShot.surfaceTexture);
                    this_setWideShot.updateWideStream();
                    break;
                }
                case 3: {
                    JSONObject json = this.json;
                    CameraActivity this_shot = this.activity;
                    boolean resumed = CameraActivity.running;
                    int n = json.optInt("n", 0);
                    // The slot n must be 1 to 4; 0 (also the value when the key is missing) or 5
                    // and above do nothing. Within a slot, save wins over clear, and a command
                    // with neither flag recalls the slot.
                    if (!(1 > n || n >= 5)) {
                        if (json.optBoolean("save")) {
                            JSONObject jSONObject = new JSONObject();
                            String string = json.optString("name");
                            // An empty or missing name becomes the localized "Shot " prefix plus
                            // the slot, for example "Shot 2".
                            JSONObject string2 = jSONObject.put("n", string.length() == 0 ? LicenseKt.localized("Shot ", "షాట్ ") + n : string);
                            CameraController controller = this_shot.engine;
                            if (controller == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                                throw null;
                            }
                            // The stored object keeps zoom under z, pan under x and y, and the
                            // lens id under l. Recall reads the same keys back.
                            JSONObject jSONObject2 = string2.put("z", controller.zoomRatio);
                            CameraController controller2 = this_shot.engine;
                            if (controller2 == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                                throw null;
                            }
                            JSONObject jSONObject3 = jSONObject2.put("x", controller2.panX);
                            CameraController controller3 = this_shot.engine;
                            if (controller3 == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                                throw null;
                            }
                            JSONObject jSONObject4 = jSONObject3.put("y", controller3.panY);
                            CameraController controller4 = this_shot.engine;
                            if (controller4 == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                                throw null;
                            }
                            JSONObject body = jSONObject4.put("l", controller4.lensId);
                            // The save key comes from TextHelpers.concatIntString(n, "shot"),
                            // while clear removes "shot" + n. Both must produce the same key for
                            // clear to remove a saved slot.
                            this_shot.prefs().edit().putString(TextHelpers.concatIntString(n, "shot"), body.toString()).apply();
                            Toast.makeText(this_shot, (CharSequence)("\ud83c\udfac " + body.optString("n") + LicenseKt.localized(" saved", " సేవ్ అయింది")), (int)0).show();
                        } else if (json.optBoolean("clear")) {
                            this_shot.prefs().edit().remove("shot" + n).apply();
                        } else {
                            JSONObject jSONObject = this_shot.savedShot(n);
                            if (jSONObject != null) {
                                // A saved lens that differs from the current one is switched only
                                // on the back camera, and only when no lens change is already in
                                // progress.
                                final String string = jSONObject.optString("l", "auto");
                                CameraController controller = this_shot.engine;
                                if (controller == null) {
                                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                                    throw null;
                                }
                                if (!kotlin.jvm.internal.Intrinsics.areEqual((Object)string, (Object)controller.lensId)) {
                                    CameraController controller2 = this_shot.engine;
                                    if (controller2 == null) {
                                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                                        throw null;
                                    }
                                    if (controller2.useBackCamera) {
                                        CameraController controller3 = this_shot.engine;
                                        if (controller3 == null) {
                                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                                            throw null;
                                        }
                                        if (!controller3.lensBusy) {
                                            kotlin.jvm.internal.Intrinsics.checkNotNull((Object)string);
                                            this_shot.setLens(string);
                                        }
                                    }
                                }
                                CameraController controller4 = this_shot.engine;
                                if (controller4 == null) {
                                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                                    throw null;
                                }
                                // Missing values fall back to zoom 1.0 and pan 0,0, and the move
                                // time is 3000 ms unless the command gives ms. The PanTask runs on
                                // the camera handler.
                                float f = (float) jSONObject.optDouble("z", 1.0);
                                float f2 = (float) jSONObject.optDouble("x", 0.0);
                                float f3 = (float) jSONObject.optDouble("y", 0.0);
                                int n2 = json.optInt("ms", 3000);
                                controller4.cameraHandler.post(new PanTask(controller4, f, n2, f2, f3));
                            }
                        }
                    }
                    break;
                }
                case 4: {
                    boolean resumed = CameraActivity.running;
                    JSONObject json = this.json;
                    int fps = json.optInt("v", 30);
                    // Only 25, 30, 50 and 60 are accepted; any other value, such as 24, falls back
                    // to 30.
                    fps = kotlin.collections.CollectionsKt.listOf(new Integer[]{25, 30, 50, 60}).contains(Integer.valueOf(fps)) ? fps : 30;
                    final CameraActivity activity = this.activity;
                    CameraController controller = activity.engine;
                    if (controller != null) {
                        // A changed rate is saved, the bitrate is recomputed from the engine's
                        // height and pushed to the engine, and the camera is reopened. An
                        // unchanged rate does nothing.
                        if (fps != controller.fps) {
                            controller.fps = fps;
                            activity.prefs().edit().putInt("fps", fps).apply();
                            CameraController controller2 = activity.engine;
                            if (controller2 == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                                throw null;
                            }
                            activity.bitrate = activity.bitrateFor(controller2.height);
                            CameraController controller3 = activity.engine;
                            if (controller3 == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                                throw null;
                            }
                            int currentBitrate = activity.bitrate;
                            controller3.setBitrate(currentBitrate);
                            activity.openCamera(activity.surfaceTexture);
                            break;
                        }
                        break;
                    } else {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                        throw null;
                    }
                }
                case 5: {
                    boolean isResumed = CameraActivity.running;
                    JSONObject json = this.json;
                    // A true "on" starts a recording with the tag, which is an empty string when
                    // absent because optString defaults to empty. Otherwise recording is stopped.
                    if (json.optBoolean("on")) {
                        String tag = json.optString("tag");
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object)tag, "optString(...)");
                        this.activity.startRecording(tag);
                    } else {
                        this.activity.stopRecording();
                    }
                    break;
                }
                case 6: {
                    final CameraActivity activity2 = this.activity;
                    final JSONObject _json2 = this.json;
                    boolean resumed = CameraActivity.running;
                    // The talking flag gates audio sending in CameraCallback kind 4;
                    // updateAudioCapture is called after it is set.
                    activity2.talking = _json2.optBoolean("on");
                    activity2.updateAudioCapture();
                    break;
                }
                default: {
                    boolean isResumed = CameraActivity.running;
                    String JSONObject = this.json.optString("text");
                    kotlin.jvm.internal.Intrinsics.checkNotNull((Object)JSONObject);
                    // Non-empty text calls wake and shows the banner (0 is VISIBLE). Empty text
                    // hides it (8 is GONE).
                    boolean z = JSONObject.length() > 0;
                    CameraActivity activity = this.activity;
                    if (z) {
                        activity.wake();
                    }
                    TextView textView = activity.bannerLabel;
                    if (textView == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("message");
                        throw null;
                    }
                    textView.setText((CharSequence)JSONObject);
                    View view = activity.bannerLabel;
                    if (view == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("message");
                        throw null;
                    }
                    int i = JSONObject.length() == 0 ? 8 : 0;
                    view.setVisibility(i);
                    // hide the banner again after 8 seconds
                    Handler handler = activity.handler;
                    Runnable tickTask = activity.tick;
                    // Removing the pending tick before reposting it restarts the 8000 ms timer.
                    // Each new message therefore gets the full delay instead of being hidden early
                    // by an earlier message's timer.
                    handler.removeCallbacks(tickTask);
                    handler.postDelayed(tickTask, 8000L);
                    break;
                }
            }
        } catch (Throwable undeclared) {
            // The original throwable, checked or not, is rethrown without wrapping, so callers of
            // run see the same exception object.
            throw sneakyThrow(undeclared);
        }
    }

    // JSONObject.put declares a checked exception; pass it on unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so this throws the same object. The
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}

/*
 * Runs one director action on the main activity, chosen by the integer taskId given at
 * construction; each call to run executes a single switch branch and returns. The branches reach
 * into DirectorActivity's control panel, studio, outputs, camera set, preferences and session
 * lists, and several hand work elsewhere: a background executor, a new thread or a new activity.
 * The object holds only the activity and the id and never changes them, so one instance repeats
 * the same branch each time it is run.
 */
package app.director.ui;

import android.content.Intent;
import android.util.Log;

import app.account.TaskRunner;
import app.account.ValueFormatter;

import com.fenviria.switcher.director.DirectorActivity;
import com.fenviria.switcher.monitor.MonitorActivity;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

public final class DirectorTask implements Runnable {
    public final DirectorActivity activity;
    /**
     * Selects the branch in run; ids 0 through 28 each have their own case and any other value
     * falls to the default highlight branch.
     */
    public final int taskId;

    public DirectorTask(DirectorActivity activity, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (taskId) {
            // Cases 9, 10, 11, 12, 13 and 21 all go through audioController: 10 opens the left
            // side, 11 the right, 9 and 13 show it (9 also logs), and 12 and 21 hide it.
            case 10:
                LiveControlPanel ps = activity.audioController;
                if (ps != null) {
                    ps.openLeft();
                    return;
                }
                // A null controller is not skipped: this call throws Kotlin's
                // UninitializedPropertyAccessException naming "fs", so the throw null after it is
                // never reached.
                Intrinsics.throwUninitializedPropertyAccessException("fs");
                throw null;
            case 9:
                LiveControlPanel ps2 = activity.audioController;
                if (ps2 != null) {
                    ps2.show();
                    Log.i("LumenLink", "CI: full screen");
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("fs");
                throw null;
            case 13:
                LiveControlPanel ps3 = activity.audioController;
                if (ps3 != null) {
                    ps3.show();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("fs");
                throw null;
            case 12:
                LiveControlPanel ps4 = activity.audioController;
                if (ps4 != null) {
                    ps4.hide();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("fs");
                throw null;
            case 21:
                LiveControlPanel ps5 = activity.audioController;
                if (ps5 != null) {
                    ps5.hide();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("fs");
                throw null;
            case 11:
                LiveControlPanel ps6 = activity.audioController;
                if (ps6 != null) {
                    ps6.openRight();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("fs");
                throw null;
            case 26: {
                DirectorActivity directorActivity = activity;
                // Linear search for the first session whose title equals "CI overlay"; only that
                // first match is tapped, and with no match nothing happens. Case 27 does the same
                // for "CI scene".
                Iterator it = directorActivity.activeSessions.iterator();
                Object found = null;
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Object next = it.next();
                    if (Intrinsics.areEqual(((SlideView) next).title, "CI overlay")) {
                        found = next;
                        break;
                    }
                }
                SlideView slide = (SlideView) found;
                if (slide != null) {
                    directorActivity.onSceneTapped(slide);
                }
                return;
            }
            case 18:
                // Cases 14, 16, 17, 18 and 19 each make a single studio call: refresh, equal
                // layout on or off, close and open.
                activity.getStudio().close();
                return;
            case 15:
                DirectorActivity directorActivity2 = activity;
                // The blur layout is set before the peek opens, so the peek shows it. Case 20 closes
                // the peek first and sets auto afterwards.
                directorActivity2.setVideoMode("blur");
                directorActivity2.getStudio().showPeek();
                return;
            case 20:
                DirectorActivity directorActivity3 = activity;
                directorActivity3.getStudio().hidePeek();
                directorActivity3.setVideoMode("auto");
                return;
            case 28: {
                DirectorActivity directorActivity4 = activity;
                // Picks the first stream in the camera set's listeners whose quiet flag is set and
                // selects it; if none is quiet the current selection is left as it is.
                DirectorNetwork set = directorActivity4.getCameraSet();
                Iterator it2 = set.listeners.iterator();
                Object found;
                while (true) {
                    if (!it2.hasNext()) {
                        found = null;
                        break;
                    }
                    Object next = it2.next();
                    if (((CameraStream) next).quiet) {
                        found = next;
                        break;
                    }
                }
                CameraStream quietCam = (CameraStream) found;
                if (quietCam != null) {
                    directorActivity4.selectStream(quietCam);
                }
                return;
            }
            case 27: {
                DirectorActivity directorActivity5 = activity;
                Iterator it3 = directorActivity5.activeSessions.iterator();
                Object found = null;
                while (true) {
                    if (!it3.hasNext()) {
                        break;
                    }
                    Object next = it3.next();
                    if (Intrinsics.areEqual(((SlideView) next).title, "CI scene")) {
                        found = next;
                        break;
                    }
                }
                SlideView slide = (SlideView) found;
                if (slide != null) {
                    directorActivity5.onSceneTapped(slide);
                }
                return;
            }
            case 4: {
                DirectorActivity directorActivity8 = activity;
                // The flag is written before the thread starts, and Thread.start makes earlier
                // writes visible to the new thread, so the auto-cam job sees autoCamRunning as
                // true.
                directorActivity8.autoCamRunning = true;
                directorActivity8.setAutoCam(true);
                new Thread(new DirectorJob(directorActivity8, 20), "ci-autocam").start();
                return;
            }
            case 5:
                ValueFormatter formatter = new ValueFormatter(12);
                activity.applyFormatter(formatter);
                return;
            case 25:
                activity.checkNetworkAndGoLive();
                return;
            case 2: {
                DirectorActivity activity2 = activity;
                // Case 2 toggles only while recorder is null and case 3 only while it is set. Each
                // case therefore acts from one state only and does nothing when repeated from the
                // other.
                if (activity2.getOutputs().recorder == null) {
                    activity2.toggleRecording();
                }
                return;
            }
            case 3: {
                DirectorActivity activity3 = activity;
                if (activity3.getOutputs().recorder != null) {
                    activity3.toggleRecording();
                }
                return;
            }
            case 6: {
                DirectorActivity directorActivity6 = activity;
                // apply updates the in-memory preferences at once and writes to disk later, so
                // saveLastClip sees vShortSec as 15 if it reads the same preferences object.
                directorActivity6.getPrefs().edit().putInt("vShortSec", 15).apply();
                directorActivity6.saveLastClip();
                return;
            }
            case 24:
                DirectorActivity directorActivity7 = activity;
                // The monitor is pointed at the loopback address, so it connects to a server on
                // this same device, and is asked for the multi layout.
                Intent intent = new Intent(directorActivity7, MonitorActivity.class).putExtra("testMonitorIp", "127.0.0.1").putExtra("testMonitorMode", "multi");
                String pin = directorActivity7.getCameraSet().pin;
                // A camera set without a pin sends an empty string rather than null as
                // testMonitorPin.
                if (pin == null) {
                    pin = "";
                }
                directorActivity7.startActivity(intent.putExtra("testMonitorPin", pin));
                return;
            case 16:
                activity.getStudio().setEqual(true);
                return;
            case 17:
                activity.getStudio().setEqual(false);
                return;
            case 19:
                activity.getStudio().open();
                return;
            case 14:
                activity.getStudio().refresh();
                return;
            case 22:
                DirectorActivity.notifyWithDefaultKind(activity, "CI words on the projector", "John 3:16", null, 12);
                return;
            case 1:
                activity.clearAllGraphics();
                return;
            case 23: {
                DirectorActivity activity4 = activity;
                // The DirectorAction2 job runs on bgExecutor, not on the thread calling run, so
                // this branch returns before that job finishes.
                activity4.bgExecutor.execute(new DirectorAction2(activity4, 5));
                return;
            }
            case 0:
                activity.moveSelection(1);
                return;
            case 8: {
                DirectorActivity next = activity;
                OutputEntry resolveCamera = (OutputEntry) CollectionsKt.firstOrNull(SlideRenderer.listCameras(next));
                ArrayList cameras = next.activeTasks;
                // add the first listed camera unless it is already among the local sources
                if (resolveCamera != null) {
                    Iterator it4 = cameras.iterator();
                    while (true) {
                        // The loop reaches the end only when no source's cameraId equals the
                        // camera's url, and only then is the camera added; a match breaks out
                        // without adding.
                        if (!it4.hasNext()) {
                            next.addLocalCamera(resolveCamera, false);
                            break;
                        }
                        Object next2 = it4.next();
                        if (Intrinsics.areEqual(((LocalCameraSource) next2).cameraId, resolveCamera.url)) {
                            break;
                        }
                    }
                }
                // The preview is taken from the first entry of activeTasks, not from the camera
                // resolved above, so it is that camera only if it ends up first in the list; an
                // empty list leaves the preview unchanged.
                LocalCameraSource cam = (LocalCameraSource) CollectionsKt.firstOrNull(cameras);
                if (cam != null) {
                    next.getMixer().setPreview(cam);
                    return;
                }
                return;
            }
            case 7: {
                DirectorActivity activity5 = activity;
                // The runner thread is given the result of defaultStyle.copy() rather than
                // defaultStyle itself.
                TitleStyle mode = activity5.defaultStyle.copy();
                new Thread(new TaskRunner(activity5, mode, 12)).start();
                return;
            }
            default:
                DirectorActivity activity6 = activity;
                // Reached for any id outside 0 to 28, for example -1 or 29: both highlight margins
                // are stored as 5 before markHighlight runs.
                activity6.getPrefs().edit().putInt("hlBefore", 5).putInt("hlAfter", 5).apply();
                activity6.markHighlight();
                return;
        }
    }
}

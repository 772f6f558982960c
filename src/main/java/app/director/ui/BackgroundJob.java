/*
 * Runs one of three background jobs chosen by mode, packing each job's inputs into shared untyped
 * fields that run() casts back. Mode 0 registers a captured image as a new thumbnail source on the
 * director activity and saves the image list. Mode 1 replaces the EGL window surface stored under
 * a key in the mixer's surface map, then releases a latch. The first constructor always builds
 * mode 2, which records a range of replay frames into a video file and reports the result and a
 * duration through a status callback.
 */
package app.director.ui;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.opengl.EGLSurface;
import android.util.Log;

import app.account.LicenseKt;
import app.account.TextHelpers;
import com.fenviria.switcher.director.DirectorActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.CountDownLatch;

public final class BackgroundJob implements Runnable {
    public final int mode;
    /**
     * Holds the activity, the mixer or the replay buffer, depending on mode. The extra, list and
     * callback fields are also reused with a different type per mode, so a constructor and its
     * matching case in run() must agree on what goes where.
     */
    public final Object source;
    public final Object extra;
    public final int start;
    public final int end;
    public final Object list;
    public final Object callback;

    public BackgroundJob(ReplayBuffer replayBuffer, MediaFormat mediaFormat, int i, int i2, ArrayList arrayList, StatusMessenger statusMessenger) {
        this.mode = 2;
        this.source = replayBuffer;
        this.extra = mediaFormat;
        this.start = i;
        this.end = i2;
        this.list = arrayList;
        this.callback = statusMessenger;
    }

    /**
     * The argument order differs from the field order: obj2 goes into list, obj3 into callback,
     * and the last int chooses the mode.
     */
    public BackgroundJob(Object obj, String str, Object obj2, int i, int i2, Object obj3, int i3) {
        this.mode = i3;
        this.source = obj;
        this.extra = str;
        this.list = obj2;
        this.start = i;
        this.end = i2;
        this.callback = obj3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                DirectorActivity directorActivity = (DirectorActivity) this.source;
                // Uses the current index as the new source's id and advances it, so the next
                // source gets a fresh id.
                int i = directorActivity.selectedIndex;
                directorActivity.selectedIndex = i + 1;
                String absolutePath = ((File) this.list).getAbsolutePath();
                Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                directorActivity.addThumbnail(new SurfaceSource(i, (String) this.extra, absolutePath, this.start, this.end), (Bitmap) ((kotlin.jvm.internal.Ref.ObjectRef) this.callback).element);
                directorActivity.saveImages();
                return;
            case 1:
                int i2 = this.start;
                int i3 = this.end;
                ControlPanel2 glowRenderer = (ControlPanel2) this.source;
                EglCore eglCore = glowRenderer.eglCore;
                LinkedHashMap linkedHashMap = glowRenderer.surfaces;
                String str = (String) this.extra;
                // Removing the entry first detaches any old surface for this key. Its EGL surface
                // is then released, and a release failure is ignored so the replacement still goes
                // ahead.
                EglWindowSurface eglWindowSurface = (EglWindowSurface) linkedHashMap.remove(str);
                if (eglWindowSurface != null) {
                    EGLSurface eGLSurface = eglWindowSurface.surface;
                    if (eGLSurface != null && eglCore != null) {
                        try {
                            eglCore.releaseSurface(eGLSurface);
                        } catch (Exception unused) {
                        }
                    }
                }
                Object surface = this.list;
                if (surface != null && eglCore != null) {
                    try {
                        // A replacement is stored only when a new surface object is given; passing
                        // null just drops the old entry. A creation failure is logged and leaves
                        // the key absent.
                        linkedHashMap.put(str, new EglWindowSurface(surface, eglCore.createWindowSurface(surface), i2, i3));
                    } catch (Exception e) {
                        Log.w("FenviRia", "surface " + str + ": " + e.getMessage());
                    }
                }
                ((CountDownLatch) this.callback).countDown();
                return;
            default:
                ReplayBuffer replayBuffer = (ReplayBuffer) this.source;
                MediaFormat mediaFormat = (MediaFormat) this.extra;
                int i4 = this.start;
                int i5 = this.end;
                ArrayList arrayList = (ArrayList) this.list;
                StatusMessenger statusMessenger = (StatusMessenger) this.callback;
                try {
                    DirectorActivity activity = replayBuffer.activity;
                    MediaFormat mediaFormat2 = replayBuffer.audioFormat;
                    ConstantSupplier constantSupplier = new ConstantSupplier(5);
                    VideoRecorder videoRecorder = new VideoRecorder(activity, mediaFormat, mediaFormat2, constantSupplier, "GC_HIGHLIGHT");
                    videoRecorder.start();
                    // Enqueues frames start through end inclusive; when start is past end, nothing
                    // is enqueued.
                    if (i4 <= i5) {
                        int i6 = i4;
                        try {
                            while (true) {
                                videoRecorder.enqueue((FrameHeader) arrayList.get(i6));
                                if (i6 == i5) {
                                    break;
                                } else {
                                    i6++;
                                }
                            }
                        } catch (Exception e3) {
                            // Stops the recorder before rethrowing, so a failed enqueue does not
                            // leave it running; the outer catch then reports the error.
                            videoRecorder.stop();
                            throw e3;
                        }
                    }
                    String stop = videoRecorder.stop();
                    // Scans the same inclusive range and keeps the last index whose frame is live.
                    // For example, range 10..14 with frames 12 and 13 live gives 13; with no live
                    // frame it stays null.
                    IntProgression intProgression = new IntProgression(i4, i5, 1);
                    Iterator it = intProgression.iterator();
                    Object num = null;
                    while (it.hasNext()) {
                        Object next = it.next();
                        if (((FrameHeader) arrayList.get(((Number) next).intValue())).isLive) {
                            num = next;
                        }
                    }
                    Integer num2 = (Integer) num;
                    // seconds from the first frame to the last live frame in the range
                    FrameHeader frameHeader = num2 != null ? (FrameHeader) arrayList.get(num2.intValue()) : (FrameHeader) arrayList.get(i4);
                    FrameHeader frameHeader2 = (FrameHeader) arrayList.get(i4);
                    // The difference in start values is divided by 1,000,000 and truncated, so
                    // 5,500,000 reports 5. With no live frame, both headers are the first frame
                    // and the result is 0.
                    int i7 = (int) ((frameHeader.startMs - frameHeader2.startMs) / 1000000L);
                    Log.i("FenviRia", "CI: highlight saved " + i7 + "s " + videoRecorder.fileName);
                    statusMessenger.invoke(stop, i7);
                    return;
                } catch (Exception e2) {
                    // Any failure, including a rethrown enqueue error, reports a localized message
                    // with the exception text and a duration of 0.
                    statusMessenger.invoke(TextHelpers.plusStrings(LicenseKt.localized("Could not save the highlight: ",
                            "\u0c39\u0c48\u0c32\u0c48\u0c1f\u0c4d \u0c38\u0c47\u0c35\u0c4d \u0c15\u0c3e\u0c32\u0c47\u0c26\u0c41: "),
                            e2.getMessage()), 0);
                    return;
                }
        }
    }
}

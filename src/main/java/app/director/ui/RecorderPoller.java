/*
 * Runnable that polls on the activity's main handler until a condition holds or a retry limit is
 * reached, and kind chooses what it waits for. Kind 0 waits for the remote controller's page to be
 * ready and then steps the GC scene. Any other kind waits briefly for an HD output format and then
 * starts recording, from that format if it arrived or from the live encoder otherwise.
 */
package app.director.ui;

import android.media.MediaFormat;
import android.util.Log;

import com.fenviria.switcher.director.DirectorActivity;

/**
 * Reposts itself on mainHandler. counter.element counts attempts, so it must start at 0 for each poll.
 */
public final class RecorderPoller implements Runnable {
    public final int kind;
    public final DirectorActivity activity;
    public final kotlin.jvm.internal.Ref.IntRef counter;

    public RecorderPoller(DirectorActivity directorActivity, kotlin.jvm.internal.Ref.IntRef intRef, int i) {
        this.kind = i;
        this.activity = directorActivity;
        this.counter = intRef;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                RemoteController remoteController = this.activity.camera;
                if (remoteController == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("gc");
                    throw null;
                }
                if (!remoteController.pageReady) {
                    int i = this.counter.element;
                    this.counter.element++;
                    // The check uses the count before the increment, so counts 0 through 20
                    // repost. That gives at most 21 one-second waits, after which the scene steps
                    // anyway.
                    if (i <= 20) {
                        this.activity.mainHandler.postDelayed(this, 1000L);
                        break;
                    } else {
                        this.activity.stepGcScene(1);
                        break;
                    }
                } else {
                    this.activity.stepGcScene(1);
                    break;
                }
            default:
                DirectorActivity directorActivity = this.activity;
                // Once hdStarting is cleared below, any later run of this poller does nothing.
                if (directorActivity.hdStarting) {
                    MediaFormat mediaFormat = directorActivity.outputFormat;
                    // Wait a little for the HD format (or, with no HD encoder, the live one's) before falling back to the live encoder
                    if (mediaFormat == null && (directorActivity.hdEncoder != null || directorActivity.getOutputs().videoFormat == null)) {
                        int i2 = this.counter.element;
                        this.counter.element++;
                        // At most 15 reposts of 150 ms each, about 2.25 s, are made before the HD
                        // format is given up.
                        if (i2 < 15) {
                            this.activity.mainHandler.postDelayed(this, 150L);
                            break;
                        }
                    }
                    DirectorActivity directorActivity2 = this.activity;
                    directorActivity2.hdStarting = false;
                    String strDescribe;
                    if (mediaFormat != null) {
                        strDescribe = directorActivity2.getOutputs().startRecording(mediaFormat);
                    } else {
                        // Without an HD format, the live encoder is prepared first and recording
                        // starts with a null format.
                        directorActivity2.prepareLiveRecording();
                        strDescribe = this.activity.getOutputs().startRecording(null);
                    }
                    // A null result means recording started. Otherwise the returned text is shown
                    // as a toast and the listener is not told.
                    if (strDescribe == null) {
                        RecordingListener recordingListener = this.activity.recordingListener;
                        if (recordingListener != null) {
                            recordingListener.onStarted();
                        }
                        Log.i("FenviRia", "CI: recording " + (mediaFormat != null ? "HD copy" : "from the live encoder"));
                    } else {
                        this.activity.toast(strDescribe);
                    }
                }
                break;
        }
    }
}

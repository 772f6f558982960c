/*
 * Runs one of three UI updates on the camera screen, chosen by kind, with the stored message as
 * its text.
 */
package app.camera;

import android.os.Handler;
import android.widget.TextView;

import com.fenviria.switcher.camera.CameraActivity;

public final class StatusRunnable implements Runnable {
    public final int kind;
    public final CameraActivity activity;
    public final String message;

    public StatusRunnable(CameraActivity activity, String message, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                CameraActivity host = this.activity;
                // Duration 1 is Toast.LENGTH_LONG; updateAudioCapture is called right after the
                // toast is shown.
                android.widget.Toast.makeText(host, this.message, 1).show();

                host.updateAudioCapture();
                break;
            case 1:
                CameraActivity labelHost = this.activity;
                TextView textView = labelHost.previewLabel;

                if (textView != null) {
                    textView.setText(this.message);
                } else {
                    // previewLabel is a lateinit property; an unset label throws the Kotlin
                    // uninitialized-property exception, and the throw null is never reached.
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                break;
            default:
                CameraActivity warningHost = this.activity;
                TextView textView2 = warningHost.previewLabel;

                if (textView2 != null) {
                    // Any kind other than 0 or 1 shows the message as a warning.
                    textView2.setText("⚠ " + this.message);

                    long now = System.currentTimeMillis();
                    // Retries are rate-limited: CameraTask2 kind 5 is scheduled 3 s out at most
                    // once per 8 s, because lastRetryTime is stamped before posting; a second
                    // warning 5 s later only updates the text.
                    if (now - warningHost.lastRetryTime > 8000L) {
                        warningHost.lastRetryTime = now;
                        Handler handler = warningHost.handler;
                        Runnable task = new CameraTask2(warningHost, 5);
                        handler.postDelayed(task, 3000L);
                    }
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                break;
        }
    }
}

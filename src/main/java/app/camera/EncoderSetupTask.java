/*
 * Finishes encoder setup for a UVC capture once its frame size is known, and runs as a posted
 * task. It proceeds only while the capture held in the ref is still the controller's current video
 * stream. It then records size and frame rate and builds the preview encoder. Next it sizes the
 * display texture and gives the capture a list of output surfaces made from the encoder surface
 * and the display surface. Only after that does it mark the encoder ready and report that the
 * camera has started.
 */
package app.camera;

import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.Surface;

import app.director.ui.UvcCapture;

public final class EncoderSetupTask implements Runnable {
    public final kotlin.jvm.internal.Ref.ObjectRef holder;
    public final CameraController engine;
    public final int width;
    public final int height;
    public final SurfaceTexture surfaceTexture;

    public EncoderSetupTask(kotlin.jvm.internal.Ref.ObjectRef holder, CameraController cameraController, int i, int i2, SurfaceTexture surfaceTexture) {
        this.holder = holder;
        this.engine = cameraController;
        this.width = i;
        this.height = i2;
        this.surfaceTexture = surfaceTexture;
    }

    @Override
    public final void run() {
        UvcCapture cap = (UvcCapture) holder.element;
        // A capture that has since been replaced or cleared is ignored, so stale setups cannot
        // overwrite the controller's state.
        if (cap != null && engine.videoStream == cap) {
            engine.videoSize = new Size(width, height);
            engine.appliedFps = cap.frameRate;
            try {
                engine.videoEncoder = engine.createPreviewEncoder();
            } catch (Exception e) {
                // On encoder failure the message is shown and encoderReady stays unchanged, so the
                // camera is not reported as started.
                engine.activityRef.postStatus("Video encoder: " + e.getMessage());
                return;
            }
            if (surfaceTexture != null) {
                // The texture's buffers are set to the capture size before a Surface is made from
                // it.
                surfaceTexture.setDefaultBufferSize(width, height);
            }
            Surface displaySurface = surfaceTexture != null ? new Surface(surfaceTexture) : null;
            engine.previewSurface = displaySurface;
            // listOfNotNull drops null entries, so without a display texture the capture feeds
            // only the encoder surface.
            cap.outputSurfaces = kotlin.collections.CollectionsKt.listOfNotNull(new Surface[] {engine.encoderSurface, displaySurface});
            // The ready flag is set only after the outputs are assigned.
            engine.encoderReady = true;
            engine.activityRef.onCameraStarted(engine.videoSize, engine.appliedFps);
        }
    }
}

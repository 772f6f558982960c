/*
 * Runs one camera-controller action on the camera handler, chosen by mode. Mode 0 closes the
 * camera, and 1 and 2 ask the main or wide encoder for a sync frame. Mode 3 clears the metering
 * region, 4 triggers auto focus, and any other mode closes the camera and then quits the camera
 * thread.
 */
package app.camera;

import android.media.MediaCodec;
import android.os.Bundle;

public final class EngineTask implements Runnable {
    public final int mode;
    public final CameraController engine;

    public EngineTask(CameraController engine, int mode) {
        this.mode = mode;
        this.engine = engine;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                this.engine.closeCamera();
                break;
            }
            case 1: {
                try {
                    MediaCodec encoder = engine.videoEncoder;
                    if (encoder != null) {
                        Bundle os = new Bundle();
                        // "request-sync" is MediaCodec's sync-frame request key; its value is
                        // ignored and the next encoded frame is made a key frame.
                        os.putInt("request-sync", 0);
                        encoder.setParameters(os);
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 2: {
                try {
                    MediaCodec encoder = engine.wideEncoder;
                    if (encoder != null) {
                        Bundle os = new Bundle();
                        os.putInt("request-sync", 0);
                        encoder.setParameters(os);
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 3: {
                // Clearing the region and reapplying drops any tap-to-focus area from the
                // repeating request.
                engine.meteringRegion = null;
                engine.applyRequest();
                break;
            }
            case 4: {
                engine.triggerAutoFocus();
                break;
            }
            default: {
                engine.closeCamera();
                // quitSafely lets messages already due finish, then stops the looper; anything
                // posted later is discarded.
                engine.cameraThread.quitSafely();
                break;
            }
        }
    }
}

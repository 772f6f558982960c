/*
 * Receives link and codec events for the camera activity. Only three callbacks act. A new
 * connection posts EngineTask mode 2, which asks the wide encoder for a sync frame on the camera
 * handler. Timed data goes into the activity's recorder, and a format config replaces the
 * activity's stored video format. The remaining callbacks have empty bodies.
 */
package app.camera;

import android.media.MediaFormat;

import app.director.ui.CodecCallback;
import app.director.ui.FrameHeader;
import app.director.ui.VideoRecorder;
import com.fenviria.switcher.camera.CameraActivity;

import java.util.List;

import org.json.JSONObject;

public final class RecorderCallbacks implements LinkListener, CodecCallback {
    public final CameraActivity activity;

    public RecorderCallbacks(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnected() {
        CameraController cameraController = this.activity.engine;
        // Requesting a key frame on connect gives the new peer a frame it can decode from.
        cameraController.cameraHandler.post(new EngineTask(cameraController, 2));
    }

    @Override
    public void onTimedData(long pts, byte[] annexB) {
        VideoRecorder videoRecorder = this.activity.recorder;
        if (videoRecorder != null) {
            // Data is dropped while no recorder exists; the header is built with both flags false
            // and the given timestamp.
            videoRecorder.enqueue(new FrameHeader(false, pts, false, annexB));
        }
    }

    @Override
    public void onFormatConfig(byte[] config, MediaFormat mediaFormat) {
        // Only the MediaFormat is kept; the config bytes are not stored.
        this.activity.videoFormat = mediaFormat;
    }

    @Override
    public void showStatus(String text) {
    }

    @Override
    public void onFrameData(long pts, boolean keyFrame, byte[] annexB) {
    }

    @Override
    public void setLinkState(boolean ready, boolean peerVisible) {
    }

    @Override
    public void setBusy(boolean busy) {
    }

    @Override
    public void setSearching(boolean searching) {
    }

    @Override
    public void showDirectors(List list) {
    }

    @Override
    public void onMessage(JSONObject msg) {
    }

    @Override
    public void onData(byte[] payload) {
    }

    @Override
    public void onFormatUpdate(byte[] encodedFormat, MediaFormat mediaFormat) {
    }
}

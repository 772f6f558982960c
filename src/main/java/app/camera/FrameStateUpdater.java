/*
 * Records a frame state and its timestamp on the controller and pushes a new request, so the
 * camera thread sees both values together.
 */
package app.camera;

public final class FrameStateUpdater implements Runnable {
    public final CameraController engine;
    public final int state;
    public final long timestamp;

    public FrameStateUpdater(CameraController cameraController, int i, long j) {
        this.engine = cameraController;
        this.state = i;
        this.timestamp = j;
    }

    @Override
    public final void run() {
        CameraController engine = this.engine;
        engine.frameState = this.state;
        engine.frameStateTime = this.timestamp;
        engine.applyRequest();
    }
}

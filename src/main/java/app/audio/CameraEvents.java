/*
 * Callbacks for camera level readings, mode, rotation in degrees, readiness and stop.
 */
package app.audio;

public interface CameraEvents {
    public void onLevels(float lux, float r, float g);
    public void onMode(int mode);
    public void onReady();
    public void onRotation(int degrees);
    public void onStop();
}

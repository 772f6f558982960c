package app.director.ui;

/**
 * Told once a recording has really started (RecorderPoller, after the HD format or the live
 * encoder fallback); held by the activity while someone waits for that moment.
 */
public interface RecordingListener {
    void onStarted();
}

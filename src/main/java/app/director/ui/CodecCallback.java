package app.director.ui;

/**
 * Receives codec output: format data, timed samples and timed byte chunks.
 */
public interface CodecCallback {

    void onFormatConfig(byte[] avcc, android.media.MediaFormat fmt);

    void onFormatUpdate(byte[] avcc, android.media.MediaFormat fmt);

    /**
     * Timestamps are in microseconds, and isKey marks a key frame.
     */
    void onFrameData(long ptsUs, boolean isKey, byte[] annexB);

    void onTimedData(long tsUs, byte[] pcm);
}

/*
 * Holds one video frame's bytes, size, timestamp and key-frame flag.
 */
package app.audio;

public final class Frame {
    public byte[] data;
    public int height;
    public boolean keyFrame;
    public int timestamp;
    public int width;
}

/*
 * Immutable send-queue entry: a timestamp, a flag and a payload, which the send loop writes as one
 * type-3 frame.
 */
package app.camera;

public final class OutgoingMessage {
    public final boolean flag;
    public final byte[] payload;
    public final long timestamp;

    public OutgoingMessage(long timestamp, boolean flag, byte[] payload) {
        this.timestamp = timestamp;
        this.flag = flag;
        this.payload = payload;
    }
}

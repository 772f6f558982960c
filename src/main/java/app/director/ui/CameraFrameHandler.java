package app.director.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Ref;

/**
 * Takes the access units of an IP camera's RTSP stream (ConnectionHolder) into the camera's
 * tile: (presentation time in µs, key frame, Annex B data). Key frames carry SPS/PPS, from which
 * the stream builds its decoder.
 */
public final class CameraFrameHandler implements Function3 {
    public final CameraStream stream;
    public final PtzCamera camera;
    /** The reconnect delay of the loop in AudioTask kind 3; frames arriving start it over at 1 s. */
    public final Ref.LongRef backoff;

    public CameraFrameHandler(CameraStream stream, PtzCamera camera, Ref.LongRef backoff) {
        this.stream = stream;
        this.camera = camera;
        this.backoff = backoff;
    }

    @Override
    public final Object invoke(Object ptsUs, Object keyFrame, Object annexB) {
        // Frames still in flight after the camera was stopped are dropped.
        if (!this.camera.running) {
            return Unit.INSTANCE;
        }
        this.backoff.element = 1000L;
        CameraStream stream = this.stream;
        if (!stream.active) {
            CameraStream.setActive(stream, true);
        }
        byte[] data = (byte[]) annexB;
        stream.onFrame(((Number) ptsUs).longValue(), ((Boolean) keyFrame).booleanValue(), data, 0, data.length);
        return Unit.INSTANCE;
    }
}

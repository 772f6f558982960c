package app.camera;

import kotlin.jvm.internal.Intrinsics;

public final class BoxTrack {
    public final int trackId;
    public Detection box;
    public float[] boxCoords;
    public float score;
    public long lastSeenMillis;
    public int hits;

    /**
     * A new track starts with one hit. boxCoords holds the same array as box.features.
     */
    public BoxTrack(int trackId, Detection box, long seenAtMillis) {
        Intrinsics.checkNotNullParameter(box, "box");
        this.trackId = trackId;
        this.box = box;
        this.lastSeenMillis = seenAtMillis;
        this.hits = 1;
        this.boxCoords = box.features;
    }
}

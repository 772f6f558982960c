/*
 * Base for a video input that delivers frames through a SurfaceTexture bound to a fixed texture
 * id; subclasses attach the texture and report a name and size. Shared flags and counters are
 * volatile or atomic so other threads see their latest values, and the transform matrix starts as
 * the 4x4 identity.
 */
package app.director.ui;

import android.graphics.SurfaceTexture;
import android.opengl.Matrix;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class SurfaceSource2 {
    public int frameCount;
    /**
     * Starts at zero and can be changed from any thread without locking.
     */
    public final AtomicInteger pendingFrames;
    public volatile boolean released;
    public volatile boolean running;
    public volatile boolean active;
    public final float[] transformMatrix;
    public volatile int state;
    public SurfaceTexture surfaceTexture;
    public final int textureId;
    public volatile boolean ready;
    public volatile int rotation;
    public volatile boolean flipped;
    public volatile boolean frameAvailable;

    public abstract void attach(SurfaceTexture surfaceTexture);

    public abstract String getName();

    public abstract int getHeight2();

    public abstract int getWidth2();

    public SurfaceSource2(int i) {
        this.textureId = i;
        this.pendingFrames = new AtomicInteger();
        float[] fArr = new float[16];
        Matrix.setIdentityM(fArr, 0);
        this.transformMatrix = fArr;
    }
}

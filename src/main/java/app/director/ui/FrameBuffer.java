/*
 * Holds one of two unrelated shapes of state, depending on the constructor. The first gives an 8
 * MiB byte buffer (8388608 = 8 × 1024 × 1024) whose filled prefix flush hands to a
 * CallbackAdapter. The second stores two lists, a length, an index and a flag. flush casts data to
 * byte[] and sink to CallbackAdapter, which only the first constructor provides.
 */
package app.director.ui;

import app.camera.CallbackAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public final class FrameBuffer {
    public boolean closed;
    public final Object data;
    public int index;
    public int length;
    public final Object sink;

    public FrameBuffer(CallbackAdapter callbackAdapter) {
        this.sink = callbackAdapter;
        this.data = new byte[8388608];
        this.index = -1;
    }

    public void flush() {
        if (this.length > 0 && !this.closed) {
            // The sink gets a copy of just the filled bytes, so the buffer can be refilled right
            // after flush without changing what was handed over.
            byte[] bArrCopyOf = Arrays.copyOf((byte[]) this.data, this.length);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bArrCopyOf, "copyOf(...)");
            ((CallbackAdapter) this.sink).invoke(bArrCopyOf, Integer.valueOf(this.length));
        }
        // length and closed are reset even when nothing was sent, so one flush reopens a closed
        // buffer.
        this.length = 0;
        this.closed = false;
    }

    public int getIndex() {
        return this.index;
    }

    public boolean isClosed() {
        return this.closed;
    }

    public FrameBuffer(int i, int i2, ArrayList arrayList, ArrayList arrayList2, boolean z) {
        this.length = i;
        this.index = i2;
        this.sink = arrayList;
        this.data = arrayList2;
        this.closed = z;
    }
}

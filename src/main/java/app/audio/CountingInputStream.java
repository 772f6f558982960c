/*
 * Wraps an input stream and keeps in count the number of bytes delivered through the two read
 * methods.
 */
package app.audio;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.io.InputStream;

public final class CountingInputStream extends InputStream {
    public final InputStream input;
    public long count;

    public CountingInputStream(InputStream input) {
        this.input = input;
    }

    @Override
    public final int read() throws IOException {
        int value = this.input.read();
        // End of stream (-1) is not counted.
        if (value >= 0) {
            this.count++;
        }
        return value;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        Intrinsics.checkNotNullParameter(buffer, "b");
        int read = this.input.read(buffer, offset, length);
        // Only positive results add to the count, so -1 at end of stream and 0-byte reads leave it
        // unchanged.
        if (read > 0) {
            this.count += read;
        }
        return read;
    }
}

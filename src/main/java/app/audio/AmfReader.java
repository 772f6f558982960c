/*
 * Decodes AMF0 values from a byte array through one shared cursor, position, which every read
 * method advances past the bytes it consumes. readValue reads a one-byte type marker and
 * dispatches on it, and it recurses through readObject for objects and ECMA arrays and through
 * itself for strict array elements. All multi-byte numbers are big-endian. There is no end-of-data
 * check except for strict array counts, so a truncated buffer surfaces as an index exception
 * rather than an IOException.
 */
package app.audio;

import app.account.TextHelpers;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class AmfReader {
    public final byte[] data;
    /**
     * Index of the next unread byte. H264Codec.readPacket uses the two-argument constructor to
     * store the packet type here, and WorkerTask dispatches on that value.
     */
    public int position;

    public AmfReader(byte[] data, int position) {
        this.position = position;
        this.data = data;
    }

    /**
     * Position keeps its default of 0, so reading starts at the first byte.
     */
    public AmfReader(byte[] data) {
        Intrinsics.checkNotNullParameter(data, "b");
        this.data = data;
    }

    // Reads name/value pairs until an empty name followed by the object-end marker (9).
    public final LinkedHashMap readObject() throws IOException {
        LinkedHashMap properties = new LinkedHashMap();
        while (true) {
            String name = readString(readU16());
            // The end marker is checked only after an empty name. An empty name not followed by 9
            // is stored as an ordinary key with the value that follows.
            if (name.length() == 0 && this.data[this.position] == 9) {
                this.position++;
                return properties;
            }
            properties.put(name, readValue());
        }
    }

    public final String readString(int length) {
        // Bytes are decoded as UTF-8, so the length counts bytes, not characters.
        String str = new String(this.data, this.position, length, Charsets.UTF_8);
        this.position += length;
        return str;
    }

    public final int readU16() {
        // The left operand is evaluated first, so the first byte is the high byte: bytes 0x01 0x02
        // give 258.
        return readU8() << 8 | readU8();
    }

    public final int readU8() {
        int position = this.position;
        this.position = position + 1;
        return this.data[position] & 255;
    }

    /**
     * Number (marker 0) is handled last: eight big-endian bytes reinterpreted as an IEEE 754
     * double.
     */
    public final Object readValue() throws IOException {
        int index;
        Object value;
        int type = readU8();
        if (type != 0) {
            boolean flag = true;
            if (type == 1) {
                // Any non-zero byte is true.
                if (readU8() == 0) {
                    flag = false;
                }
                return Boolean.valueOf(flag);
            }
            if (type == 2) {
                return readString(readU16());
            }
            if (type != 3) {
                // Null and undefined carry no payload and both decode to Java null.
                if (type == 5 || type == 6) {
                    return null;
                }
                // ECMA array: the four-byte count is skipped, and the entries are read like an
                // object up to the empty-name end marker.
                if (type == 8) {
                    readU16();
                    readU16();
                    value = readObject();
                } else if (type == 10) {
                    // Two 16-bit halves form a 32-bit count. A count with the top bit set becomes
                    // negative and is rejected below.
                    int count = (readU16() << 16) | readU16();
                    // Each element takes at least one byte, so a count larger than the bytes left
                    // cannot be valid. This also caps the ArrayList capacity.
                    if (count < 0 || count > this.data.length - this.position) {
                        throw new IOException(TextHelpers.concatIntString(count, "AMF0 array length "));
                    }
                    ArrayList list = new ArrayList(count);
                    for (index = 0; index < count; index++) {
                        list.add(readValue());
                    }
                    value = list;
                } else {
                    if (type != 12) {
                        throw new IOException(TextHelpers.concatIntString(type, "AMF0 type "));
                    }
                    // Long string: a 32-bit byte length followed by UTF-8 bytes.
                    value = readString((readU16() << 16) | readU16());
                }
                return value;
            }
            return readObject();
        }
        long bits = 0;
        for (int byteIndex = 0; byteIndex < 8; byteIndex++) {
            bits = (bits << 8) | ((long) readU8());
        }
        return Double.valueOf(Double.longBitsToDouble(bits));
    }

}

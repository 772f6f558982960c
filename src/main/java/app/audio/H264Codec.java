/*
 * Implements a simple packet protocol over data streams: a one-byte type, a four-byte big-endian
 * length and the payload, with writes serialized per stream. It also parses H.264 Annex B byte
 * streams into NAL unit ranges. From those ranges it extracts SPS/PPS into an avcC configuration
 * record, or rewrites the data as length-prefixed units. Frame and ping payloads begin with an
 * eight-byte big-endian millisecond timestamp and a flag byte at index 8.
 */
package app.audio;

import app.account.TextHelpers;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class H264Codec {
    /**
     * Shared instance passed to send; send keeps no state in it.
     */
    public static final H264Codec instance = new H264Codec();
    /**
     * 8 MiB (8 × 1024 × 1024) cap on an incoming payload, checked before the buffer is allocated.
     */
    private static final int MAX_PACKET = 8388608;

    // Builds an avcC record from an SPS/PPS pair: profile bytes from the SPS, 4-byte NAL lengths, one SPS, one PPS.
    public static byte[] buildAvcDecoderConfig(MonitorListener parameterSets) throws IOException {
        Intrinsics.checkNotNullParameter(parameterSets, "p");
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(1);
        // The session field holds the SPS and counters holds the PPS, as extractConfig builds
        // them. sps[1..3] needs an SPS of at least 4 bytes, which extractConfig guarantees.
        byte[] sps = (byte[]) parameterSets.session;
        output.write(sps[1]);
        output.write(sps[2]);
        output.write(sps[3]);
        // Under the avcC layout, 0xFF sets the reserved bits with a NAL length size of four bytes.
        // 0xE1 sets the reserved bits with an SPS count of one.
        output.write(255);
        output.write(225);
        output.write(sps.length >>> 8);
        output.write(sps.length & 255);
        output.write(sps);
        output.write(1);
        byte[] pps = (byte[]) parameterSets.counters;
        output.write(pps.length >>> 8);
        output.write(pps.length & 255);
        output.write(pps);
        byte[] byteArray = output.toByteArray();
        Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
        return byteArray;
    }

    // Returns the [start, end) ranges of the NAL units that follow Annex B start codes.
    public static ArrayList findNalUnits(byte[] data, int offset, int length) {
        Intrinsics.checkNotNullParameter(data, "b");
        ArrayList units = new ArrayList();
        int end = offset + length;
        int start = -1;
        int pos = offset;
        while (true) {
            // The loop stops once fewer than three bytes remain, so a start code in the last two
            // bytes is not recognized.
            int third = pos + 2;
            if (third >= end) {
                break;
            }
            if (data[pos] == 0 && data[pos + 1] == 0) {
                byte next = data[third];
                int codeLength = 3;
                if (next != 1) {
                    int fourth = pos + 3;
                    // A four-byte code is 00 00 00 01. Anything else here is data, and the scan
                    // moves on by one byte.
                    codeLength = (fourth >= end || next != 0 || data[fourth] != 1) ? 0 : 4;
                }
                if (codeLength > 0) {
                    // Closes the previous unit at this start code. Empty units between adjacent
                    // start codes are skipped.
                    if (start >= 0 && pos > start) {
                        units.add(new int[]{start, pos});
                    }
                    pos += codeLength;
                    start = pos;
                    continue;
                }
            }
            pos++;
        }
        // Without any start code, the whole non-empty range is returned as one unit.
        if (start < 0) {
            if (length > 0) {
                units.add(new int[]{offset, end});
            }
            return units;
        }
        if (end > start) {
            units.add(new int[]{start, end});
        }
        return units;
    }

    public static MonitorListener extractConfig(byte[] data, int offset, int length) {
        Intrinsics.checkNotNullParameter(data, "b");
        Iterator it = findNalUnits(data, offset, length).iterator();
        byte[] pps = null;
        byte[] sps = null;
        while (it.hasNext()) {
            int[] range = (int[]) it.next();
            // The low five bits of the first NAL byte give the unit type: 7 is SPS and 8 is PPS.
            // Only the first of each is kept.
            int nalType = data[range[0]] & 31;
            if (nalType != 7) {
                if (nalType == 8 && pps == null) {
                    pps = kotlin.collections.ArraysKt.copyOfRange(data, range[0], range[1]);
                }
            } else if (sps == null) {
                sps = kotlin.collections.ArraysKt.copyOfRange(data, range[0], range[1]);
            }
        }
        // Returns null unless both are present. The 4-byte minimum covers the profile bytes read
        // by buildAvcDecoderConfig.
        if (sps == null || pps == null || sps.length < 4) {
            return null;
        }
        return new MonitorListener(sps, pps);
    }

    public static boolean isKeyFrame(byte[] packet) {
        // Only a flag byte exactly equal to 1 counts. Packets shorter than the 9-byte header never
        // do.
        return packet.length >= 9 && packet[8] == 1;
    }

    // 8-byte big-endian current time in milliseconds followed by a zero flag byte.
    public static byte[] newTimestamp() {
        long now = System.currentTimeMillis();
        byte[] stamp = new byte[8];
        for (int index = 0; index < 8; index++) {
            // Index 0 takes a shift of 56, so the most significant byte comes first.
            stamp[index] = (byte) (now >>> (56 - (index * 8)));
        }
        return kotlin.collections.ArraysKt.plus(stamp, new byte[]{0});
    }

    public static long readTimestamp(byte[] packet) {
        long value = 0;
        // Reads at most the first 8 bytes big-endian. A shorter packet gives a value from fewer
        // bytes, and an empty one gives 0.
        for (int index = 0; index < Math.min(8, packet.length); index++) {
            value = (value << 8) | (((long) packet[index]) & 255);
        }
        return value;
    }

    public static AmfReader readPacket(DataInputStream input) throws IOException {
        int type = input.readUnsignedByte();
        int length = input.readInt();
        if (length < 0 || length > MAX_PACKET) {
            throw new IOException(TextHelpers.concatIntString(length, "bad packet length "));
        }
        byte[] payload = new byte[length];
        // readFully throws EOFException if the stream ends before the full payload arrives.
        input.readFully(payload);
        // The packet type is carried in the reader's position field; callers dispatch on it.
        return new AmfReader(payload, type);
    }

    public static void send(H264Codec codec, DataOutputStream out, int type, byte[] payload) {
        try {
            int length = payload.length;
            codec.getClass();
            Intrinsics.checkNotNullParameter(out, "out");
            Intrinsics.checkNotNullParameter(payload, "payload");
            // Locking on the stream keeps header and payload from different threads from
            // interleaving. Each packet is flushed at once.
            synchronized (out) {
                out.writeByte(type);
                out.writeInt(length);
                out.write(payload, 0, length);
                out.flush();
            }
        } catch (Throwable thrown) {
            // IOException escapes unchecked, so callers must catch Exception rather than
            // IOException.
            throw sneakyThrow(thrown);
        }
    }

    // Converts Annex B data to 4-byte length-prefixed NAL units, dropping SPS, PPS and access unit delimiters.
    public static byte[] stripParameterSets(byte[] data) {
        ByteArrayOutputStream output = new ByteArrayOutputStream(data.length + 16);
        Iterator it = findNalUnits(data, 0, data.length).iterator();
        while (it.hasNext()) {
            int[] range = (int[]) it.next();
            int nalType = data[range[0]] & 31;
            if (nalType != 7 && nalType != 8 && nalType != 9) {
                // Each kept unit gets a 4-byte big-endian size prefix, for example 300 bytes gives
                // 00 00 01 2C.
                int size = range[1] - range[0];
                output.write(size >>> 24);
                output.write((size >>> 16) & 255);
                output.write((size >>> 8) & 255);
                output.write(size & 255);
                output.write(data, range[0], size);
            }
        }
        byte[] byteArray = output.toByteArray();
        Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
        return byteArray;
    }

    public static byte[] withKeyFlag(byte[] packet) {
        // copyOf truncates or zero-pads to exactly 9 bytes, so the reply keeps only the timestamp
        // and flag byte.
        byte[] copy = Arrays.copyOf(packet, 9);
        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
        copy[8] = 1;
        return copy;
    }

    public void sendText(DataOutputStream out, String text) {
        Intrinsics.checkNotNullParameter(out, "out");
        byte[] bytes = text.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        // Type 1 carries UTF-8 text, which WorkerTask parses as JSON.
        send(this, out, 1, bytes);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast is unchecked and the original throwable is thrown. The
        // return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}

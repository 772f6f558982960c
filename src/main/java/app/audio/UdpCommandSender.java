/*
 * Turns control values into byte commands and sends each one as a single UDP datagram to a fixed
 * address and port. When `withHeader` is set, each datagram also gets an eight-byte VISCA-over-IP
 * header with a running sequence number. The CameraEvents callbacks only build command bytes, and
 * all of them go through `send`, which owns the socket and the sequence counter.
 */
package app.audio;

import kotlin.collections.ArraysKt;
import kotlin.ranges.RangesKt;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class UdpCommandSender implements CameraEvents {
    /**
     * Advances only when `withHeader` is set. It starts at zero and wraps past `Integer.MAX_VALUE`
     * into negatives, and the header carries its low 32 bits.
     */
    public int sequence;
    public final int port;
    public final boolean withHeader;
    public final InetAddress address;
    public final DatagramSocket socket;

    public UdpCommandSender(String ip, int port, boolean header) {
        try {
            this.port = port;
            this.withHeader = header;
            this.address = InetAddress.getByName(ip);
            this.socket = new DatagramSocket();
        } catch (Throwable t) {
            // `sneakyThrow` rethrows a host-lookup or socket failure unchanged and unchecked, so
            // the constructor declares no exceptions.
            throw sneakyThrow(t);
        }
    }

    public final void send(int... values) {
        try {
            int length = values.length;
            byte[] byArray = new byte[length];
            for (int i = 0; i < length; ++i) {
                // Each value keeps only its low eight bits, so 255 becomes the byte 0xFF and 256
                // would become 0.
                byArray[i] = (byte) values[i];
            }
            if (this.withHeader) {
                int seq = this.sequence;
                this.sequence = seq + 1;
                // VISCA-over-IP header: payload type, payload length, sequence number
                byArray = ArraysKt.plus(new byte[]{1, 0, (byte) (length >>> 8), (byte) length, (byte) (seq >>> 24),
                        (byte) (seq >>> 16), (byte) (seq >>> 8), (byte) seq}, byArray);
            }
            this.socket.send(new DatagramPacket(byArray, byArray.length, this.address, this.port));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void onLevels(float x, float y, float tilt) {
        // Speeds come from magnitudes and are never below 1. For example, x = -0.5 gives (int)12.0
        // = 12 with direction code 1. x = 0.01 gives (int)0.24 = 0, which is raised to 1, with
        // code 3 because it lies inside the ±0.05 dead zone.
        int xi = RangesKt.coerceIn((int) (Math.abs(x) * 24.0f), 1, 24);
        int yi = RangesKt.coerceIn((int) (Math.abs(y) * 20.0f), 1, 20);
        int direction = x < -0.05f ? 1 : (x > 0.05f ? 2 : 3);
        int elevating = y > 0.05f ? 1 : (y < -0.05f ? 2 : 3);
        this.send(129, 1, 6, 1, xi, yi, direction, elevating, 255);
        // For example, tilt = 0.5 gives (int)3.5 = 3, which is sent as 3 | 0x20 = 35. Inside the
        // dead zone the byte is 0 whatever this value is.
        xi = RangesKt.coerceIn((int) (Math.abs(tilt) * 7.0f), 0, 7);
        if (tilt > 0.05f) {
            this.send(129, 1, 4, 7, xi | 0x20, 255);
        } else if (tilt < -0.05f) {
            this.send(129, 1, 4, 7, xi | 0x30, 255);
        } else {
            this.send(129, 1, 4, 7, 0, 255);
        }
    }

    @Override
    public void onReady() {
        this.send(129, 1, 6, 4, 255);
    }

    @Override
    public void onStop() {
        this.send(129, 1, 6, 1, 1, 1, 3, 3, 255);
        this.send(129, 1, 4, 7, 0, 255);
    }

    @Override
    public void onRotation(int degrees) {
        this.send(129, 1, 4, 63, 2, RangesKt.coerceIn(degrees, 0, 127), 255);
    }

    @Override
    public void onMode(int mode) {
        this.send(129, 1, 4, 63, 1, RangesKt.coerceIn(mode, 0, 127), 255);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

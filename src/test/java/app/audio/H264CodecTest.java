/*
 * Checks H264Codec's packet framing, its Annex B to avcC conversion of H.264 key frames, and its
 * timestamp pings. readPacket reads back a packet written by send or sendText as an AmfReader,
 * with the type byte in position and the payload in data. extractConfig pulls the SPS and PPS out
 * of a start-code stream for buildAvcDecoderConfig, and stripParameterSets keeps only
 * length-prefixed slices.
 */
package app.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class H264CodecTest {
    /**
     * NAL type 7 (low five bits of 0x67) is a sequence parameter set; bytes 1 to 3 are profile
     * 0x42, constraint flags 0xC0 and level 0x1E, which reappear in the avcC record.
     */
    private static final byte[] SPS = {0x67, 0x42, (byte) 0xC0, 0x1E, 0x11};
    /**
     * NAL type 8 (0x68), a picture parameter set.
     */
    private static final byte[] PPS = {0x68, (byte) 0xCE, 0x3C, (byte) 0x80};

    @Test
    public void packetsGoOutAndComeBackWithTheirType() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(wire);
        H264Codec.send(H264Codec.instance, out, 3, new byte[] {1, 2, 3});
        // sendText writes type 1, as the second read shows.
        H264Codec.instance.sendText(out, "{\"t\":\"st\"}");
        // type byte, 4-byte big-endian length, payload
        assertArrayEquals(new byte[] {3, 0, 0, 0, 3, 1, 2, 3}, java.util.Arrays.copyOf(wire.toByteArray(), 8));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(wire.toByteArray()));
        AmfReader frame = H264Codec.readPacket(in);
        assertEquals(3, frame.position);
        assertArrayEquals(new byte[] {1, 2, 3}, frame.data);
        AmfReader text = H264Codec.readPacket(in);
        assertEquals(1, text.position);
        assertEquals("{\"t\":\"st\"}", new String(text.data, "UTF-8"));
    }

    @Test
    public void annexBKeyFrameGivesTheAvcConfigAndLengthPrefixedSlices() throws Exception {
        // NAL type 5 (0x65), an IDR slice four bytes long.
        byte[] idr = {0x65, (byte) 0x88, (byte) 0x84, 0x00};
        ByteArrayOutputStream annexB = new ByteArrayOutputStream();
        for (byte[] nal : new byte[][] {SPS, PPS, idr}) {
            // Each NAL unit is preceded by the four-byte start code 0 0 0 1.
            annexB.write(new byte[] {0, 0, 0, 1});
            annexB.write(nal);
        }
        byte[] data = annexB.toByteArray();
        MonitorListener config = H264Codec.extractConfig(data, 0, data.length);
        assertArrayEquals(SPS, (byte[]) config.session);
        assertArrayEquals(PPS, (byte[]) config.counters);
        byte[] avcC = H264Codec.buildAvcDecoderConfig(config);
        // version 1, profile/compat/level from the SPS, 4-byte lengths, one SPS, one PPS
        assertArrayEquals(new byte[] {1, 0x42, (byte) 0xC0, 0x1E, (byte) 0xFF, (byte) 0xE1, 0, 5}, java.util.Arrays.copyOf(avcC, 8));
        // The record holds 8 header bytes, the 5-byte SPS, a PPS count byte and a two-byte PPS
        // length (3), then the 4-byte PPS: 8 + 5 + 3 + 4 = 20.
        assertEquals(8 + SPS.length + 3 + PPS.length, avcC.length);
        // SPS and PPS leave the frame; the IDR slice gets its 4-byte length
        assertArrayEquals(new byte[] {0, 0, 0, 4, 0x65, (byte) 0x88, (byte) 0x84, 0x00}, H264Codec.stripParameterSets(data));
        // A lone IDR slice with no start code and no parameter sets gives no config.
        assertNull(H264Codec.extractConfig(idr, 0, idr.length));
    }

    @Test
    public void pingCarriesItsTimeBackFlagged() {
        byte[] ping = H264Codec.newTimestamp();
        // A fresh ping is 9 bytes without the key flag; withKeyFlag marks the echo and
        // readTimestamp recovers the send time in milliseconds.
        assertEquals(9, ping.length);
        assertTrue(!H264Codec.isKeyFrame(ping));
        byte[] echo = H264Codec.withKeyFlag(ping);
        assertTrue(H264Codec.isKeyFrame(echo));
        long sent = H264Codec.readTimestamp(echo);
        // Five seconds of slack allows for a slow test machine.
        assertTrue(Math.abs(System.currentTimeMillis() - sent) < 5000);
    }
}

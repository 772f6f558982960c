/*
 * Feeds a hand-built USB Video Class descriptor blob to UsbVideoHelper and checks three things:
 * the parsed streaming interface with its formats and isochronous endpoint, the ranking of capture
 * modes for a wanted height and frame rate, and the insertion of a Huffman table into MJPEG frames
 * that lack one. The small writers emit little-endian fields so the blob keeps the byte order of
 * USB descriptors.
 */
package app.director.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsbVideoHelperTest {
    /**
     * ByteArrayOutputStream.write keeps only the low 8 bits, so the low byte goes first and then v
     * >> 8. u32 does the same for the upper half.
     */
    private static void u16(ByteArrayOutputStream o, int v) { o.write(v); o.write(v >> 8); }
    private static void u32(ByteArrayOutputStream o, int v) { u16(o, v); u16(o, v >> 16); }

    /**
     * Writes one frame descriptor whose length byte grows by 4 per interval, for example 34 with
     * two intervals. The first interval is also written once more as the default, and the
     * buffer-size field is w*h*2.
     */
    private static void frame(ByteArrayOutputStream o, int subtype, int index, int w, int h, int... intervals) {
        o.write(26 + 4 * intervals.length); o.write(36); o.write(subtype); o.write(index); o.write(0);
        u16(o, w); u16(o, h); u32(o, 0); u32(o, 0); u32(o, w * h * 2);
        u32(o, intervals[0]); o.write(intervals.length);
        for (int i : intervals) u32(o, i);
    }

    /** A capture card: control and streaming interfaces, MJPEG 1080p30/60 and 720p30, YUY2 1080p5, one isochronous alt. */
    private static byte[] card() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(new byte[] {9, 4, 0, 0, 1, 14, 1, 0, 0}, 0, 9);           // VideoControl interface 0
        o.write(new byte[] {13, 36, 1, 0x10, 0x01, 0, 0, 0, 0, 0, 0, 0, 0}, 0, 13); // VC header, UVC 1.10
        o.write(new byte[] {9, 4, 1, 0, 0, 14, 2, 0, 0}, 0, 9);           // VideoStreaming interface 1, alt 0
        o.write(new byte[] {11, 36, 6, 1, 2, 0, 1, 0, 0, 0, 0}, 0, 11);  // VS_FORMAT_MJPEG index 1
        // Intervals are in 100-ns units, so 333333 is about 1/30 s and 166666 about 1/60 s.
        frame(o, 7, 1, 1920, 1080, 333333, 166666);
        frame(o, 7, 2, 1280, 720, 333333);
        o.write(27); o.write(36); o.write(4); o.write(2); o.write(1);     // VS_FORMAT_UNCOMPRESSED index 2
        o.write(new byte[] {'Y', 'U', 'Y', '2', 0, 0, 0x10, 0, (byte) 0x80, 0, 0, (byte) 0xaa, 0, 0x38, (byte) 0x9b, 0x71}, 0, 16);
        o.write(new byte[] {16, 1, 0, 0, 0, 0}, 0, 6);
        frame(o, 5, 1, 1920, 1080, 2000000);
        o.write(new byte[] {9, 4, 1, 1, 1, 14, 2, 0, 0}, 0, 9);           // alt 1
        o.write(7); o.write(5); o.write(0x81); o.write(5); u16(o, 0x1400 | 1024); o.write(1); // iso IN, 3 x 1024
        return o.toByteArray();
    }

    @Test
    public void parsesTheStreamingInterfaceItsFramesAndItsIsochronousAlt() {
        UvcConfig c = UsbVideoHelper.INSTANCE.parseUvcDescriptors(card());
        assertNotNull(c);
        assertEquals(1, c.interfaceNumber);
        assertEquals(0x110, c.uvcVersion);
        // There are three entries, one per frame descriptor rather than per format descriptor, so
        // index 2 is the YUY2 frame.
        assertEquals(3, c.formats.size());
        VideoFormat yuy2 = c.formats.get(2);
        assertEquals("YUY2", UsbVideoHelper.fourCcToString(yuy2.fourcc));
        assertEquals(2, yuy2.formatIndex);
        assertEquals(1, c.endpoints.size());
        assertEquals(3072, c.endpoints.get(0).maxBytes);
        assertEquals(1, c.endpoints.get(0).altSetting);
        // A blob with only a control interface and no streaming interface yields null.
        assertNull(UsbVideoHelper.INSTANCE.parseUvcDescriptors(new byte[] {9, 4, 0, 0, 1, 14, 1, 0, 0}));
    }

    @Test
    public void ranksMjpegAtTheWantedHeightAndRateFirst() {
        UvcConfig c = UsbVideoHelper.INSTANCE.parseUvcDescriptors(card());
        List<CaptureFormat> modes = UsbVideoHelper.INSTANCE.selectBestMode(c, 1080, 30);
        CaptureFormat best = modes.get(0);
        assertTrue(best.format.mjpeg);
        assertEquals(1920, best.format.width);
        assertEquals(30, best.getFps());
        // YUY2 at 5 fps is dropped: modes of 20 fps and more exist.
        for (CaptureFormat m : modes) assertTrue(m.getFps() >= 20);
        // Asking for 60 puts the 1080p interval of 166666 first instead.
        assertEquals(60, UsbVideoHelper.INSTANCE.selectBestMode(c, 1080, 60).get(0).getFps());
    }

    @Test
    public void insertsTheHuffmanTableOnlyWhenTheFrameHasNone() {
        byte[] bare = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xDA, 0, 2, 1, 2, 3};
        byte[] fixed = UsbVideoHelper.INSTANCE.insertHuffmanTable(bare, bare.length);
        assertEquals(bare.length + UsbVideoHelper.INSTANCE.getJPEG_HUFFMAN_TABLE().length, fixed.length);
        // The table lands right after the FF D8 start marker, so its own FF C4 marker begins at
        // offset 2.
        assertEquals((byte) 0xC4, fixed[3]);
        byte[] withTable = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xC4, 0, 2, 9, 9};
        // Only the first 6 of the 8 bytes are counted, and a frame that already has a C4 marker
        // comes back at that length with nothing added.
        assertEquals(6, UsbVideoHelper.INSTANCE.insertHuffmanTable(withTable, 6).length);
    }
}

package com.fenviria.switcher.director;

import app.director.ui.CodecCallback;
import android.media.MediaFormat;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Encoder output for the tests of the Director's outputs (GO LIVE, REC, shorts). */
final class Frames {
    /** The NAL units of a 64x64 H.264 clip (x264, baseline, a key frame every 5 frames), with their start codes. */
    private static List<byte[]> nals() throws Exception {
        byte[] b;
        try (InputStream in = Frames.class.getResourceAsStream("/director/clip64.264")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            b = out.toByteArray();
        }
        List<byte[]> units = new ArrayList<>();
        int start = -1;
        for (int i = 0; i + 2 < b.length; i++) {
            if (b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1) {
                if (start >= 0) units.add(annexB(b, start, i > 0 && b[i - 1] == 0 ? i - 1 : i));
                start = i + 3;
            }
        }
        units.add(annexB(b, start, b.length));
        return units;
    }

    private static byte[] annexB(byte[] b, int from, int to) {
        byte[] unit = new byte[4 + to - from];
        unit[3] = 1;
        System.arraycopy(b, from, unit, 4, to - from);
        return unit;
    }

    /**
     * What the host's hardware encoders would hand the sink (Robolectric has none): the H.264 codec config and
     * frames of the clip, the AAC config (AAC-LC 48 kHz stereo) and silent AAC frames, 40 ms apart.
     */
    static void encode(CodecCallback sink, long startUs) throws Exception {
        ByteArrayOutputStream config = new ByteArrayOutputStream();
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 64, 64);
        List<byte[]> frames = new ArrayList<>();
        for (byte[] nal : nals()) {
            int type = nal[4] & 31;
            if (type == 7 || type == 8) config.write(nal);
            if (type == 7 || type == 8) format.setByteBuffer(type == 7 ? "csd-0" : "csd-1", java.nio.ByteBuffer.wrap(nal));
            else if (type == 1 || type == 5) frames.add(nal);
        }
        sink.onFormatUpdate(config.toByteArray(), format); // with the output format the host's encoder reports
        sink.onFormatConfig(new byte[] {0x11, (byte) 0x90}, MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2));
        long t = startUs;
        for (byte[] f : frames) {
            sink.onFrameData(t, (f[4] & 31) == 5, f);
            sink.onTimedData(t, new byte[] {0x21, 0x00, 0x49, (byte) 0x90, 0x02, 0x19, 0x00, 0x23, (byte) 0x80});
            t += 40_000;
            Thread.sleep(5);
        }
    }

    /** The host's H.264 encoder, listed before the app first reads the codec list (its output is what encode hands on: Robolectric has no GL to draw its input). */
    static void hostEncoder() {
        org.robolectric.shadows.ShadowMediaCodecList.addCodec(org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder().setName("c2.host.avc.encoder").setIsEncoder(true)
                .setCapabilities(org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1920)).setColorFormats(new int[]{0x7f000789}).build()).build());
        org.robolectric.shadows.ShadowMediaCodec.addEncoder("video/avc", new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
    }
}

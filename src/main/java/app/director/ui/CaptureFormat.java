package app.director.ui;

/** One selectable capture mode: a video format and its frame interval. */
public final class CaptureFormat {
    public final VideoFormat format;    // size + FourCC
    public final int frameDuration;     // 100ns units

    public CaptureFormat(VideoFormat format, int frameDuration) {
        this.format = format;
        this.frameDuration = frameDuration;
    }

    /** Frames per second; 30 when no frame interval is given. */
    public int getFps() {
        int frameDuration = this.frameDuration;
        // frameDuration is in 100 ns units: 333333 gives 30.00003, so 30; 166666 gives 60. Zero or
        // negative gives 30.
        return frameDuration > 0 ? Math.round(1.0E7f / frameDuration) : 30;
    }

    @Override
    public String toString() {
        VideoFormat format = this.format;
        int fps1 = getFps();
        String codec = format.mjpeg ? "MJPEG" : UsbVideoHelper.fourCcToString(format.fourcc);
        // The result reads "1920x1080p30 MJPEG", or the FourCC text for other codecs.
        return format.width + "x" + format.height + "p" + fps1 + " " + codec;
    }
}

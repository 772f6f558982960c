package app.director.ui

/**
 * One frame size of a UVC format: the format and frame indexes the PROBE block names, the size, the
 * frame intervals in 100 ns units, and the pixel format (fourcc 0 for MJPEG).
 */
class VideoFormat(
    @JvmField val formatIndex: Int,
    @JvmField val frameIndex: Int,
    @JvmField val width: Int,
    @JvmField val height: Int,
    @JvmField val defaultInterval: Int,
    @JvmField val intervals: List<Int>,
    @JvmField val mjpeg: Boolean,
    @JvmField val fourcc: Int,
)

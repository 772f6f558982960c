/*
 * Turns a USB device's raw configuration descriptors into video formats, frames and streaming
 * endpoints, then ranks the capture modes they allow. findUsbCameras and isUvcDevice pick attached
 * devices that have a video-class interface. parseUvcDescriptors walks their descriptor bytes with
 * u16 and u32 into a UvcConfig. selectBestMode then scores that config against a wanted height and
 * frame rate, within a bandwidth budget taken from the largest isochronous packet.
 * insertHuffmanTable works on MJPEG frames, adding the default tables when no DHT segment comes
 * before the scan; the object holds no mutable state.
 */
package app.director.ui

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import kotlin.math.abs

/** USB Video Class helpers: device detection, descriptor parsing and capture mode selection. */
object UsbVideoHelper {

    /** JPEG default Huffman tables (a DHT segment), inserted by [insertHuffmanTable]. */
    val JPEG_HUFFMAN_TABLE: ByteArray = "ffc401a20000010501010101010100000000000000000102030405060708090a0b0100030101010101010101010000000000000102030405060708090a0b100002010303020403050504040000017d01020300041105122131410613516107227114328191a1082342b1c11552d1f02433627282090a161718191a25262728292a3435363738393a434445464748494a535455565758595a636465666768696a737475767778797a838485868788898a92939495969798999aa2a3a4a5a6a7a8a9aab2b3b4b5b6b7b8b9bac2c3c4c5c6c7c8c9cad2d3d4d5d6d7d8d9dae1e2e3e4e5e6e7e8e9eaf1f2f3f4f5f6f7f8f9fa1100020102040403040705040400010277000102031104052131061241510761711322328108144291a1b1c109233352f0156272d10a162434e125f11718191a262728292a35363738393a434445464748494a535455565758595a636465666768696a737475767778797a82838485868788898a92939495969798999aa2a3a4a5a6a7a8a9aab2b3b4b5b6b7b8b9bac2c3c4c5c6c7c8c9cad2d3d4d5d6d7d8d9dae2e3e4e5e6e7e8e9eaf2f3f4f5f6f7f8f9fa"
        .chunked(2)
        .map { it.toInt(16).toByte() }.toByteArray()

    /** Attached USB devices that expose a video interface. */
    @JvmStatic
    fun findUsbCameras(ctx: Context): List<UsbDevice> {
        // Any exception from the USB service, including the cast, gives an empty list instead of
        // propagating.
        try {
            val m = ctx.getSystemService(Context.USB_SERVICE) as UsbManager
            return m.deviceList.values.filter { isUvcDevice(it) }
        } catch (e: Exception) {
            return emptyList()
        }
    }

    /** Little-endian four-character code as text, keeping letters and digits only. */
    @JvmStatic
    fun fourCcToString(code: Int): String {
        // Bytes are taken low byte first: 844715353 (0x32595559) gives 59 55 59 32, read as
        // "YUY2".
        val bytes = ByteArray(4)
        bytes[0] = code.toByte()
        bytes[1] = (code shr 8).toByte()
        bytes[2] = (code shr 16).toByte()
        bytes[3] = (code shr 24).toByte()
        // Characters that are not letters or digits are dropped, so the result can be shorter than
        // four characters.
        return String(bytes, Charsets.UTF_8).filter { it.isLetterOrDigit() }
    }

    /** True when the device has a video-class (14) interface; class 239 is the miscellaneous/IAD device class. */
    fun isUvcDevice(device: UsbDevice): Boolean {
        if (device.deviceClass == 239 &&
            (0 until device.interfaceCount).any { device.getInterface(it).interfaceClass == 14 }
        ) return true
        return (0 until device.interfaceCount).any { device.getInterface(it).interfaceClass == 14 }
    }

    /**
     * Capture modes ranked best first for the wanted height and frame rate, one per size and
     * pixel format. Modes of at least 20 fps are preferred when there are any.
     */
    fun selectBestMode(config: UvcConfig, targetHeight: Int, targetFps: Int): ArrayList<CaptureFormat> {
        // Largest isochronous packet on an alternate setting, in bytes per second at 8000 microframes.
        val maxPacket = config.endpoints.filter { !it.bulk && it.altSetting > 0 }.maxOfOrNull { it.maxBytes }
        // Without an isochronous alternate setting the budget falls back to a fixed 3.5E8 for
        // SuperSpeed or 3.5E7 otherwise; a maxBytes of 3072 gives 3072 × 8000 = 24,576,000.
        val budget = if (maxPacket != null) maxPacket * 8000.0 else if (config.superSpeed) 3.5E8 else 3.5E7
        val scored = ArrayList<Pair<CaptureFormat, Double>>()
        for (format in config.formats) {
            val fourcc = format.fourcc
            // MJPEG, YUY2 (844715353) or NV12 (842094158) only.
            if (!format.mjpeg && fourcc != 844715353 && fourcc != 842094158) continue
            // The default interval joins the listed ones, and intervals of zero or less are
            // dropped; duplicates are removed so each distinct interval is scored once.
            for (interval in (format.intervals + format.defaultInterval).filter { it > 0 }.distinct()) {
                val mode = CaptureFormat(format, interval)
                val width = format.width
                val mjpeg = format.mjpeg
                val height = format.height
                // Uncompressed modes have to fit into the link bandwidth with some headroom.
                if (mjpeg || !(width.toDouble() * height * (if (fourcc == 842094158) 1.5 else 2.0) * mode.fps > 0.85 * budget)) {
                    // Lower scores rank first. Each line of height difference costs 0.25, plus 30
                    // for being taller than wanted; each fps short of the target costs 2 and each
                    // fps above it 0.5. Uncompressed adds 3 and non-16:9 adds 20. For a 720/30
                    // target, 1080p30 MJPEG scores 360 × 0.25 + 30 = 120, while 1280×720 YUY2 at
                    // 30 scores 3.
                    val heightCost = abs(height - targetHeight) * 0.25 + (if (height > targetHeight) 30 else 0)
                    val fpsCost = if (mode.fps < targetFps) (targetFps - mode.fps) * 2.0 else (mode.fps - targetFps) * 0.5
                    val score = heightCost + fpsCost + (if (mjpeg) 0 else 3) + (if (width * 9 == height * 16) 0 else 20)
                    scored.add(Pair(mode, score))
                }
            }
        }
        // sortedBy is stable, so equal scores keep the order in which formats and intervals appear
        // in the config.
        val ordered = scored.sortedBy { it.second }.map { it.first }
        val seen = HashSet<String>()
        val unique = ArrayList<CaptureFormat>()
        for (mode in ordered) {
            val f = mode.format
            // Only the best-scoring interval of each width, height and fourcc is kept; MJPEG
            // formats from parseUvcDescriptors carry fourcc 0, so they group by size alone.
            if (seen.add("${f.width}x${f.height}${f.fourcc}")) unique.add(mode)
        }
        // If no mode reaches 20 fps the whole ranked list is returned; the result is empty only
        // when no mode passed the format and bandwidth checks.
        val fluid = unique.filterTo(ArrayList()) { it.fps >= 20 }
        return if (fluid.isNotEmpty()) fluid else unique
    }

    fun deviceLabel(device: UsbDevice): String {
        // A null or blank product name falls back to a generic label; IDs print as four lowercase
        // hex digits, so vendor 0x1234 and product 0xab give "(1234:00ab)".
        val product = device.productName?.ifBlank { null } ?: "USB Video"
        return "$product (${"%04x:%04x".format(device.vendorId, device.productId)})"
    }

    /**
     * Walks the raw configuration descriptors and collects the video streaming interface,
     * its formats and frames, and its IN endpoints. Null without a streaming interface or frames.
     */
    fun parseUvcDescriptors(desc: ByteArray): UvcConfig? {
        val formats = ArrayList<VideoFormat>()
        val endpoints = ArrayList<UvcEndpoint>()
        // Kept when no video-control header is seen; otherwise it holds the header's bcdUVC field
        // as read.
        var uvcVersion = 256
        var streamingInterface = -1
        var superSpeed = false
        var pos = 0
        var controlInterface = -1
        var ifaceClass = -1
        var ifaceSubclass = -1
        var ifaceNumber = -1
        var altSetting = 0
        // Frames are tagged with the latest format descriptor's index; -1 after a frame-based
        // format makes the following frames be skipped.
        var formatIndex = 0
        var mjpeg = false
        var fourcc = 0
        // Each descriptor starts with its length and type bytes; a length under 2, or one running
        // past the buffer, ends the walk and keeps what was already collected.
        while (pos + 2 <= desc.size) {
            val len = desc[pos].toInt() and 0xFF
            if (len < 2) break
            val end = pos + len
            if (end > desc.size) break
            when (desc[pos + 1].toInt() and 0xFF) {
                4 -> { // INTERFACE
                    // Interface number, alternate setting, class and subclass persist, so later
                    // endpoint and class-specific descriptors belong to the latest interface; only
                    // the first control and streaming interfaces are recorded.
                    ifaceNumber = desc[pos + 2].toInt() and 0xFF
                    altSetting = desc[pos + 3].toInt() and 0xFF
                    ifaceClass = desc[pos + 5].toInt() and 0xFF
                    ifaceSubclass = desc[pos + 6].toInt() and 0xFF
                    if (ifaceClass == 14 && ifaceSubclass == 1 && controlInterface < 0) controlInterface = ifaceNumber
                    if (ifaceClass == 14 && ifaceSubclass == 2 && streamingInterface < 0) streamingInterface = ifaceNumber
                }

                5 -> if (ifaceClass == 14 && ifaceSubclass == 2 && ifaceNumber == streamingInterface && len >= 7) { // ENDPOINT
                    val address = desc[pos + 2].toInt()
                    val transfer = desc[pos + 3].toInt() and 3
                    // Bits 11–12 of wMaxPacketSize give extra transactions per microframe, so
                    // maxBytes = (mult + 1) × size; for example 0x1400 gives (2 + 1) × 1024 =
                    // 3072.
                    val maxPacket = u16(desc, pos + 4)
                    // IN endpoints, isochronous (1) or bulk (2)
                    if ((address and 0x80) != 0 && (transfer == 1 || transfer == 2)) {
                        endpoints.add(
                            UvcEndpoint(altSetting, address and 0xFF, (((maxPacket shr 11) and 3) + 1) * (maxPacket and 0x7FF), transfer == 2)
                        )
                    }
                }

                36 -> if (ifaceClass == 14 && len >= 3) { // CS_INTERFACE
                    val subtype = desc[pos + 2].toInt() and 0xFF
                    if (ifaceSubclass == 1 && subtype == 1 && len >= 5) uvcVersion = u16(desc, pos + 3) // VC_HEADER bcdUVC
                    if (ifaceSubclass == 2) {
                        when (subtype) {
                            4, 6 -> { // VS_FORMAT_UNCOMPRESSED / VS_FORMAT_MJPEG
                                formatIndex = desc[pos + 3].toInt() and 0xFF
                                mjpeg = subtype == 6
                                // The fourcc is the first four bytes of the format's GUID; MJPEG
                                // formats store 0.
                                fourcc = if (subtype == 4 && len >= 9) u32(desc, pos + 5) else 0
                            }

                            5, 7 -> if (len >= 26) { // VS_FRAME_UNCOMPRESSED / VS_FRAME_MJPEG
                                val intervalType = desc[pos + 25].toInt() and 0xFF
                                val intervals: List<Int> = if (intervalType == 0) {
                                    // Continuous range: its ends plus the common rates inside it.
                                    val min = u32(desc, pos + 26)
                                    // A continuous range keeps its two ends plus the fixed values
                                    // inside it; min 333333 and max 666666 give 333333, 666666 and
                                    // 400000.
                                    val max = if (len >= 34) u32(desc, pos + 30) else min
                                    (listOf(min, max) + listOf(166667, 200000, 333333, 400000).filter { it in min..max }).distinct()
                                } else {
                                    (0 until intervalType).mapNotNull { k ->
                                        val off = pos + 26 + k * 4
                                        // A discrete list that is shorter than its declared count
                                        // is cut at the descriptor's end.
                                        if (off + 4 <= end) u32(desc, off) else null
                                    }
                                }
                                // Frames seen before any format (index 0) or under a frame-based
                                // format (-1) are dropped.
                                if (formatIndex > 0) {
                                    formats.add(
                                        VideoFormat(
                                            formatIndex, desc[pos + 3].toInt() and 0xFF, u16(desc, pos + 5),
                                            u16(desc, pos + 7), u32(desc, pos + 21), intervals, mjpeg, if (mjpeg) 0 else fourcc
                                        )
                                    )
                                }
                            }

                            16 -> formatIndex = -1 // VS_FORMAT_FRAME_BASED: its frames are skipped
                        }
                    }
                }

                48 -> if (ifaceClass == 14 && ifaceSubclass == 2 && ifaceNumber == streamingInterface && len >= 6) { // SuperSpeed endpoint companion
                    val bytesPerInterval = u16(desc, pos + 4)
                    val last = endpoints.lastOrNull()
                    // A companion descriptor replaces the preceding isochronous endpoint's size
                    // when its bytes-per-interval is larger. It also marks the config as
                    // SuperSpeed, which raises the fallback budget in selectBestMode.
                    if (last != null && last.altSetting == altSetting && !last.bulk && bytesPerInterval > last.maxBytes) {
                        endpoints[endpoints.size - 1] = UvcEndpoint(last.altSetting, last.address, bytesPerInterval, false)
                    }
                    superSpeed = true
                }
            }
            pos = end
        }
        // A control interface alone is not enough; with no streaming interface or no frames the
        // result is null.
        if (streamingInterface >= 0 && formats.isNotEmpty()) {
            return UvcConfig(streamingInterface, uvcVersion, formats, endpoints, superSpeed)
        }
        return null
    }

    /** Little-endian unsigned 16-bit value at [offset]. */
    fun u16(bytes: ByteArray, offset: Int): Int {
        val low = bytes[offset].toInt() and 0xFF
        return ((bytes[offset + 1].toInt() and 0xFF) shl 8) or low
    }

    /** Little-endian 32-bit value at [offset]. */
    fun u32(bytes: ByteArray, offset: Int): Int {
        val low = u16(bytes, offset)
        // A value with the top bit set comes out negative, since the result is an Int.
        return (u16(bytes, offset + 2) shl 16) or low
    }

    /**
     * Returns the first [len] bytes of an MJPEG frame, with [JPEG_HUFFMAN_TABLE] inserted after
     * the SOI marker unless a DHT segment comes before the start of scan.
     */
    fun insertHuffmanTable(jpg: ByteArray, len: Int): ByteArray {
        // Scanning starts after the two-byte SOI marker. It also stops at any byte that is not
        // 0xFF, which leads to the table being inserted.
        var pos = 2
        while (pos + 4 <= len && (jpg[pos].toInt() and 0xFF) == 0xFF) {
            val marker = jpg[pos + 1].toInt() and 0xFF
            if (marker == 0xC4) { // DHT already present
                // Returns the same array when len covers all of it, otherwise a copy trimmed to
                // len.
                return if (len != jpg.size) jpg.copyOf(len) else jpg
            }
            if (marker == 0xDA) break // start of scan
            // Segment lengths are big-endian and count themselves but not the two marker bytes,
            // hence the +2.
            pos += (((jpg[pos + 2].toInt() and 0xFF) shl 8) or (jpg[pos + 3].toInt() and 0xFF)) + 2
        }
        val table = JPEG_HUFFMAN_TABLE
        // The table goes right after SOI, so the result is table.size bytes longer than len.
        val out = ByteArray(table.size + len)
        System.arraycopy(jpg, 0, out, 0, 2)
        System.arraycopy(table, 0, out, 2, table.size)
        System.arraycopy(jpg, 2, out, table.size + 2, len - 2)
        return out
    }
}

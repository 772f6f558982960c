package app.director.ui

import android.app.Activity
import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.util.Log
import app.account.DispatchTask
import app.account.TaskRunner
import app.account.localized
import app.camera.CallbackAdapter
import com.fenviria.switcher.director.UvcNative
import android.view.Surface
import kotlin.jvm.internal.Ref
import java.util.concurrent.ArrayBlockingQueue

class UvcCapture(
    val activity: Activity,
    @Volatile @JvmField var device: UsbDevice,
    val wantedHeight: Int,
    @Volatile @JvmField var wantedFps: Int,
    val frameSink: Function2<in Int, in Int, *>,
) {
    @JvmField val log = StringBuilder()
    /**
     * The capacity of 2 means at most two frames wait for the decoders. Older ones are dropped in
     * onFrame.
     */
    val frameQueue = ArrayBlockingQueue<Pair<Long, ByteArray>>(2)
    var expectedSeq = -1L
    val lock = Any()
    @Volatile @JvmField var width = 1920
    @Volatile @JvmField var height = 1080
    // Actual frames/sec the card streams (the dwFrameInterval it chose).
    @Volatile @JvmField var frameRate = 30
    @Volatile var format = 0
    @Volatile var candidate: CaptureFormat? = null
    var connection: UsbDeviceConnection? = null
    var streamInterface: UsbInterface? = null
    @JvmField var streamHandle = 0L
    @Volatile @JvmField var running = false
    var bulkThread: Thread? = null
    var decodeThreads: List<Thread> = emptyList()
    var startTime = 0L
    var frameSeq = 0L
    // Frames received; the rate is counted over windows of at least 2 seconds.
    @Volatile @JvmField var framesIn = 0L
    @Volatile var fps = 0
    var framesInWindow = 0
    var windowStart = 0L
    @Volatile var framesShown = 0L
    @Volatile var decodeErrors = 0L
    @Volatile @JvmField var outputSurfaces: List<Surface> = emptyList()
    @Volatile @JvmField var status = localized("Starting…", "మొదలవుతోంది…")
    // How long JPEG decode / screen drawing take.
    @Volatile var decodeMs = 0f
    @Volatile var drawMs = 0f
    var watchdogThread: Thread? = null
    @JvmField var altCandidates: List<UvcEndpoint> = emptyList()
    @JvmField var altIndex = 0
    @JvmField var description = ""
    @Volatile @JvmField var summary = ""


    fun stop() {
        running = false
        watchdogThread?.interrupt()
        // Stop the native stream and join the threads first; the connection
        // is released and closed last, when no thread uses it any more.
        val handle = streamHandle
        if (handle != 0L) runCatching { UvcNative.stop(handle) }
        streamHandle = 0L
        // Each join waits at most 1.5 s. A thread still busy after that is not waited for any
        // longer.
        try { bulkThread?.join(1500) } catch (e: Exception) {}
        bulkThread = null
        for (thread in decodeThreads) {
            try { thread.join(1500) } catch (e: Exception) {}
        }

        // The queue is emptied and the sequence reset, so a later start numbers frames from 0
        // again.
        frameQueue.clear()
        expectedSeq = -1L
        frameSeq = 0L
        val conn = connection
        // The interface is set back to the claimed alt (alt 0 when the card has one) before it is
        // released, and the connection is closed last.
        try { streamInterface?.let { conn?.setInterface(it); conn?.releaseInterface(it) } } catch (e: Exception) {}
        try { conn?.close() } catch (e: Exception) {}
        connection = null
    }

    // Text for the on-screen diagnostics panel.
    fun diagnostics(): String {
        val handle = streamHandle
        val s = if (handle != 0L) runCatching { UvcNative.stats(handle) }.getOrNull() else null
        return buildString {
            append(UsbVideoHelper.deviceLabel(device)).append(" · ").append(candidate?.toString() ?: "-")
            append("\n").append(summary)
            // altIndex is shown 1-based against the number of candidate alts.
            append("\nalt tried: ").append(altCandidates.getOrNull(altIndex)?.let { "${it.altSetting}:${it.maxBytes}" } ?: "-").append(" (").append(altIndex + 1).append("/").append(altCandidates.size).append(")")
            if (s == null) append("\nusb: not streaming")
            else append("\nusb: transfers ").append(s[0]).append(", data packets ").append(s[1])
                .append(", bytes ").append(s[2]).append(", frames ").append(s[3])
                .append(", errors ").append(s[4]).append(", header-only ").append(s[5])
                .append(", bad ").append(s[6])
            append("\napp: frames in ").append(framesIn).append(" (").append(fps).append(" fps)")
                .append(", shown ").append(framesShown)
                .append(", could not decode ").append(decodeErrors)
                .append(" · decode ").append(decodeMs.toInt()).append(" ms, draw ").append(drawMs.toInt()).append(" ms")
            if (firstBytes.isNotEmpty()) append("\nfirst bytes: ").append(firstBytes)
            append("\nstatus: ").append(status)
        }
    }
    @Volatile var firstBytes = ""

    /**
     * start holds this object's monitor, so two start calls never run their setup at the same
     * time.
     */
    @Synchronized
    fun start() {
        try {
            if (!UvcNative.isLibraryLoaded()) {
                status = localized(
                    "⚠ USB video part missing in this build",
                    "⚠ ఈ వెర్షన్\u200cలో USB వీడియో భాగం లేదు"
                )
                return
            }
            val manager = activity.getSystemService(Context.USB_SERVICE) as UsbManager
            // Without the USB permission the card cannot be opened.
            if (!manager.hasPermission(device)) {
                status = localized(
                    "⚠ allow USB access (add it again)",
                    "⚠ USB అనుమతి ఇవ్వండి (మళ్ళీ జోడించండి)"
                )
                return
            }
            val conn = manager.openDevice(device) ?: run {
                status = localized(
                    "⚠ could not open the card",
                    "⚠ కార్డ్ తెరవలేకపోయాం"
                )
                return
            }
            connection = conn

            val info = UsbVideoHelper.parseUvcDescriptors(conn.rawDescriptors) ?: run {
                status = localized(
                    "⚠ not a video card",
                    "⚠ ఇది వీడియో కార్డ్ కాదు"
                )
                return
            }
            val tries = UsbVideoHelper.selectBestMode(info, wantedHeight, wantedFps)
            if (tries.isEmpty()) {
                status = localized(
                    "⚠ the card has no video format we can show (MJPEG / YUY2 / NV12)",
                    "⚠ కార్డ్\u200cలో మనం చూపించగల వీడియో ఫార్మాట్ లేదు (MJPEG / YUY2 / NV12)"
                )
                return
            }
            // All alternate settings of the streaming interface.
            val sids = (0 until device.interfaceCount).map { device.getInterface(it) }
                .filter { it.id == info.interfaceNumber }
            // Alt 0 is preferred, or the first alt found if there is none. It is claimed with
            // force = true, which detaches any kernel driver bound to the interface.
            val iface = sids.firstOrNull { it.alternateSetting == 0 } ?: sids.first()
            streamInterface = iface
            if (!conn.claimInterface(iface, true)) {
                status = localized(
                    "⚠ the card is busy (close other camera apps)",
                    "⚠ కార్డ్ వేరే యాప్\u200cలో ఉంది (ఆ యాప్ మూసేయండి)"
                )
                return
            }
            conn.setInterface(iface)

            val transports = info.endpoints.filter { it.altSetting > 0 && !it.bulk }
            description = buildString {
                append("UVC ").append(Integer.toHexString(info.uvcVersion))
                append(" · ").append(if (info.superSpeed) "USB 3" else "USB 2")
                append(" · stream if ").append(info.interfaceNumber)
                // What the card's own descriptors advertise.
                val advMjpeg = info.formats.filter { it.mjpeg }
                append("\nMJPEG: ").append(formatSummary(advMjpeg))
                info.formats.filter { !it.mjpeg }.groupBy { it.fourcc }
                    .forEach { (f, list) ->
                        append("\n").append(UsbVideoHelper.fourCcToString(f)).append(": ").append(formatSummary(list))
                    }
                append("\nalts ").append(info.endpoints.joinToString(", ") {
                    "${it.altSetting}:${it.maxBytes}" +
                    (if (it.bulk) "(bulk)" else "")
                })
                append("\nwanted ").append(wantedHeight).append("p").append(wantedFps)
                append(" · tries: ").append(tries.take(4).joinToString(", "))
            }
            log.setLength(0)
            // running is set before the attempts begin, so a stop() during start ends the loop at
            // the next try.
            running = true

            // The decode threads run before the stream starts.
            startDecodeThreads()

            // At most four format candidates are tried. The loop stops at the first one that gives
            // a native handle or a bulk thread.
            for (attempt in tries.take(4)) {
                if (!running) return
                conn.setInterface(iface) // reset stream state before SET_CUR
                val payloadSize = probeFormat(conn, info, attempt)
                width = attempt.format.width
                height = attempt.format.height
                format = attempt.format.fourcc
                candidate = attempt

                if (transports.isNotEmpty()) {
                    // Isochronous: first the smallest alt whose packet holds the
                    // negotiated payload (else the largest), then the others.
                    val first = transports.sortedBy { it.maxBytes }
                        .firstOrNull { it.maxBytes >= payloadSize }
                        ?: transports.maxByOrNull { it.maxBytes }!!
                    altCandidates = listOf(first) +
                        transports.filter { it !== first }.sortedBy { it.maxBytes }
                    altIndex = 0
                    startIsochronous(conn, sids)
                } else {
                    // No isochronous alt: stream from the bulk endpoint.
                    startBulk(conn, iface, payloadSize)
                }
                if (streamHandle != 0L || bulkThread != null) break
            }
            summary = description + log
            if (streamHandle == 0L && bulkThread == null) {
                val code = UvcNative.lastError()
                val advice = if (code == 28) localized(
                    " — plug the card straight into the tablet / a powered USB 3 hub",
                    " — కార్డ్\u200cని నేరుగా ట్యాబ్\u200cకి / పవర్ ఉన్న USB 3 హబ్\u200cకి పెట్టండి"
                ) else ""
                status = localized(
                    "⚠ the card did not start: ",
                    "⚠ కార్డ్ మొదలవలేదు: "
                ) + UvcNative.errorName(code) + advice
                return
            }
            // Tell the sink the real frame size.
            frameSink.invoke(width, height)
            // Isochronous streams also get a watchdog thread.
            if (transports.isNotEmpty()) startWatchdog(conn, sids)

            status = "$width×$height · $frameRate fps"
        } catch (e: Exception) {
            status = "⚠ ${e.message}"
            Log.w("CamDesk", "uvc: " + e.message)
        }
    }

    // UVC PROBE/COMMIT for the chosen format, frame and interval.
    // Returns the negotiated dwMaxPayloadTransferSize (bandwidth the alt must carry).
    fun probeFormat(conn: UsbDeviceConnection, info: UvcConfig, attempt: CaptureFormat): Int {
        val frame = attempt.format
        // UVC 1.5 uses the 48-byte probe block, UVC 1.1 the 34-byte block, older cards 26 bytes.
        val size = if (info.uvcVersion >= 0x150) 0x30 else if (info.uvcVersion >= 0x110) 0x22 else 0x1A
        val devInterval = attempt.frameDuration
        val get = ByteArray(size)
        var set = ByteArray(size).also {
            // The first 8 bytes hold our choice: byte 0 is bmHint (bit 0 keeps dwFrameInterval
            // fixed), bytes 2 and 3 are frame.formatIndex and frame.frameIndex, and bytes 4 to 7
            // are the interval, little-endian.
            it[0] = 0x01
            it[2] = frame.formatIndex.toByte()
            it[3] = frame.frameIndex.toByte()
            // Example: an interval of 333333 (30 fps) is written as 15 16 05 00.
            for (i in 0..3) it[4 + i] = (devInterval shr (8 * i)).toByte()
        }
        // GET_CUR on the probe control: start from the card's own block.
        val getRes = conn.controlTransfer(0xA1, 0x81, 0x0100, info.interfaceNumber, get, size, 1000)
        // The card's block is used only when at least 26 bytes came back. Its first 8 bytes are
        // then overwritten with ours, and the rest is kept as the card set it.
        if (getRes >= 0x1A) {
            // Keep the card's block, with our format, frame and interval in it.
            set.copyInto(get, 0, 0, 8)
            set = get
        }
        // SET_CUR probe.
        val setRes = conn.controlTransfer(0x21, 0x01, 0x0100, info.interfaceNumber, set, set.size, 1000)
        // Request the same block back before committing.
        val refreshed = ByteArray(set.size)
        val refreshRes = conn.controlTransfer(0xA1, 0x81, 0x0100, info.interfaceNumber, refreshed, refreshed.size, 1000)
        // If the refresh read is short or fails, the block we sent is committed instead.
        val data = if (refreshRes >= 0x1A) refreshed else set
        // SET_CUR commit.
        val commitRes = conn.controlTransfer(0x21, 0x01, 0x0200, info.interfaceNumber, data, data.size, 1000)
        // Offsets: 22 -> dwMaxPayloadTransferSize, 4 -> dwFrameInterval, 18 -> dwMaxVideoFrameSize
        val payload = if (data.size >= 26) UsbVideoHelper.u32(data, 22) else 0
        val frameInterval = if (data.size >= 8) UsbVideoHelper.u32(data, 4) else 0
        // The interval is in 100 ns units. Only 1 to 200 fps is accepted, and any other value
        // falls back to the candidate's own fps. Example: 333333 gives 30 and 166667 gives 60.
        frameRate = if (frameInterval in 50000..10_000_000)
            Math.round(10_000_000f / frameInterval) else attempt.fps
        val videoFrame = if (data.size >= 22) UsbVideoHelper.u32(data, 18) else 0
        log.append("\n${attempt}: probe $getRes/$setRes/$refreshRes/$commitRes" +
            " payload $payload frame $videoFrame fps $frameRate →")
        return payload
    }

    // Bulk transport: the native reader first, a Java reader thread if that fails.
    fun startBulk(conn: UsbDeviceConnection, iface: UsbInterface, packet: Int) {
        val ep = (0 until iface.endpointCount).map { iface.getEndpoint(it) }
            .firstOrNull { it.direction == UsbConstants.USB_DIR_IN &&
                    it.type == UsbConstants.USB_ENDPOINT_XFER_BULK }
        if (ep == null) { log.append(" no bulk endpoint"); return }
        // Block of 16 KB to 16 MB; 2 to 8 blocks, about 12 MB together.
        val block = packet.coerceIn(16384, 16 * 1024 * 1024)
        val queue = (12 * 1024 * 1024 / block).coerceIn(2, 8)
        val handle = UvcNative.start(conn.fileDescriptor, ep.address, block, 0, queue, true, this)
        streamHandle = handle
        log.append(" bulk ${block / 1024} KB x$queue=")
            .append(if (handle != 0L) "✓" else UvcNative.errorName(UvcNative.lastError()).substringBefore(' '))
        if (handle != 0L) return

        // Java fallback: a reader thread on the bulk IN endpoint.
        val assembler = FrameBuffer(CallbackAdapter(4, this))
        val thread = Thread(PollTask(block, this, conn, ep, assembler, 1))
        thread.name = "uvc-bulk"
        thread.start()
        bulkThread = thread
        log.append(" java bulk ✓")
    }

    // Background thread that watches the running stream.
    fun startWatchdog(conn: UsbDeviceConnection, sids: List<UsbInterface>) {
        watchdogThread = Thread(
            DispatchTask(this, conn, sids, 17)
        ).apply { name = "uvc-watchdog"; isDaemon = true; start() }
    }

    // Try each candidate alt in turn until the native stream starts.
    fun startIsochronous(conn: UsbDeviceConnection, sids: List<UsbInterface>) {
        while (altIndex < altCandidates.size) {
            val attempt = altCandidates[altIndex]
            val aid = sids.firstOrNull { it.alternateSetting == attempt.altSetting }
            // If the alt is missing or setInterface fails, the start is still tried, and "(set✗)"
            // marks it in the log.
            val setResult = aid?.let { conn.setInterface(it) } ?: false
            // Buffer sizes to try: the first scales with the packet size
            // (about 6 MB over 16), then two fixed fallbacks.
            val attempts = listOf(
                Pair((6 * 1024 * 1024 / (attempt.maxBytes * 16)).coerceIn(8, 32), 16),
                Pair(32, 8),
                Pair(8, 4),
            ).distinct()
            for ((NS, queue) in attempts) {
                val handle = UvcNative.start(conn.fileDescriptor, attempt.address,
                    attempt.maxBytes, NS, queue, false, this)
                streamHandle = handle
                log.append(" ${attempt.altSetting}:${attempt.maxBytes}" +
                    (if (setResult) "" else "(set✗)") +
                    "x$NS=").append(
                    if (handle != 0L) "✓" else UvcNative.errorName(UvcNative.lastError()).substringBefore(' ')
                )
                if (handle != 0L) {
                    Log.i("CamDesk", "uvc: " +
                        UsbVideoHelper.deviceLabel(device) + " ${width}x$height alt ${attempt.altSetting} packet ${attempt.maxBytes}")
                    return
                }
            }
            altIndex++
        }
        // When every alt fails, altIndex is left on the last candidate, so diagnostics shows the
        // last one tried. It stays 0 when there are none.
        altIndex = (altCandidates.size - 1).coerceAtLeast(0)
    }

    // Frame callback: counts the frame and queues it for the decode threads.
    fun onFrame(data: ByteArray, length: Int) {
        framesIn++
        if (firstBytes.isEmpty()) firstBytes = data.take(minOf(12, length))
            .joinToString(" ") { "%02x".format(it) } + " · $length bytes"
        // Trim the buffer to the frame's real length.
        val exact = if (length == data.size) data else data.copyOf(length)
        val now = System.currentTimeMillis()
        val inWindow = ++framesInWindow
        val elapsed = now - windowStart
        // Example: 61 frames over 2034 ms gives 61 * 1000 / 2034 = 29 fps. The first window starts
        // when the decode threads start.
        if (elapsed >= 2000) {
            fps = (inWindow * 1000 / elapsed.coerceAtLeast(1L)).toInt()
            framesInWindow = 0
            windowStart = now
        }
        val seq = frameSeq++
        // Keep only the latest frames: drop the oldest when the queue is full.
        while (!frameQueue.offer(seq to exact)) frameQueue.poll()
    }

    fun startDecodeThreads() {
        val now0 = System.currentTimeMillis()
        windowStart = now0
        startTime = now0
        // Both decode threads share one state object.
        val session = Ref.IntRef()
        decodeThreads = List(2) { index ->
            Thread(TaskRunner(this, session, 26)).apply {
                name = "uvc-decode-$index"
                priority = Thread.MAX_PRIORITY - 1
                start()
            }
        }
    }

    companion object {
        // "WxH@fps/fps" for each frame size, frame rates from the intervals.
        fun formatSummary(list: List<VideoFormat>): String =
            list.groupBy { "${it.width}x${it.height}" }
                .map { (res, items) -> "$res@" + items.flatMap { it.intervals }
                    .map { Math.round(10_000_000f / it) }
                    .distinct().sorted().joinToString("/") }
                .joinToString(", ")
    }
}

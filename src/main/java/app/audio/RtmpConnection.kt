package app.audio

import app.account.amfEncode

import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

import kotlin.math.min
import kotlin.random.Random

/**
 * A minimal RTMP publisher client (RTMP version 3 over TCP, optionally over TLS).
 * It performs the handshake (C0/C1 -> S0/S1/S2 -> C2), then connect,
 * releaseStream/FCPublish, createStream and publish, and sends AMF0 metadata
 * (@setDataFrame onMetaData).
 */
class RtmpConnection(private val logger: (String) -> Unit) {

    private var socket: Socket? = null
    private lateinit var out: BufferedOutputStream
    lateinit var inp: DataInputStream
    @JvmField var streamId = 0
    private var transactionId = 1
    private val replies = LinkedBlockingQueue<List<Any?>>()
    private val lock = Any()

    /** Incoming chunk size, updated by the server's Set Chunk Size message. */
    @JvmField var chunkSize = 128

    /** Server-granted acknowledgement window from SetWindowAckSize (0 until the server sends it). */
    @JvmField var windowAckSize = 0L

    /** Counts the bytes received; acknowledgements report this back to the server. */
    @JvmField var countingInput: CountingInputStream? = null

    /** bytes received at the last ack we sent */
    @JvmField var lastAckPosition = 0L

    /** true while a message is being written */
    @Volatile @JvmField
    var sending = false
    @Volatile @JvmField
    var lastSendTime = 0L
    @Volatile @JvmField
    var bytesSent = 0L
    @Volatile @JvmField
    var closed = false

    @Volatile @JvmField
    var errorMessage: String? = null

    /** Reader thread: parses incoming chunks, acknowledges the server's window and passes every
     *  complete message to handleMessage. */
    class AudioTask(private val owner: RtmpConnection) : Runnable {
        override fun run() {
            // the last timestamp, length and type on each chunk stream, for the headers that leave them out
            val lastHeaders = HashMap<Int, IntArray>()
            while (!owner.closed) {
                try {
                    if (owner.windowAckSize > 0 &&
                        owner.countingInput!!.count - owner.lastAckPosition >= owner.windowAckSize) {
                        owner.sendPacket(2, 3, 0, 0,
                                                    RtmpConnection.int32ToBytes((owner.countingInput!!.count and 0xFFFFFFFFL).toInt()),
                                                    null)
                        owner.lastAckPosition = owner.countingInput!!.count
                    }
                } catch (e: Exception) { /* socket may be closing */ }

                try {
                    val b0 = owner.inp.readUnsignedByte()
                    val fmt = b0 shr 6
                    var chunkId = b0 and 0x3F
                    when (chunkId) {
                        0 -> chunkId = 64 + owner.inp.readUnsignedByte()
                        1 -> chunkId = 64 + owner.inp.readUnsignedByte() + owner.inp.readUnsignedByte() * 256
                    }

                    // a missing header field means "same as the previous message on this chunk stream":
                    // fmt 1 leaves out the stream id, fmt 2 also length and type, fmt 3 the whole header.
                    val last = lastHeaders.getOrPut(chunkId) { IntArray(3) }
                    if (fmt < 3) last[0] = owner.readUInt24()
                    if (fmt < 2) { last[1] = owner.readUInt24(); last[2] = owner.readUInt8() }
                    if (fmt == 0) owner.readUInt32() // message stream id - irrelevant to the control messages we handle
                    val timestamp = last[0]
                    val length = last[1]
                    val type = last[2]
                    val extendedTimestamp = if (timestamp == 0xFFFFFF) owner.readUInt32() else 0L

                    val payload = ByteArray(length)
                    var pos = 0
                    var toRead = min(length, owner.chunkSize)
                    // RTMP continuation chunks may carry the extended timestamp again:
                    // compare and skip it when present.
                    while (true) {
                        if (toRead > 0) {
                            owner.inp.readFully(payload, pos, toRead)
                            pos += toRead
                        }
                        if (pos == length) break

                        val cont = owner.readUInt8()
                        check(cont shr 6 == 3) { "expected a type-3 continuation chunk from the server" }
                        val contExt = if ((cont and 0x3F) == 0) 64 + owner.inp.readUnsignedByte() else cont and 0x3F
                        check(contExt == chunkId) { "chunk stream mismatch" }
                        if (timestamp == 0xFFFFFF) {
                            val echoed = owner.readUInt32()
                            check(echoed == extendedTimestamp) { "extended timestamp mismatch" }
                        }
                        toRead = min(length - pos, owner.chunkSize)
                    }

                    owner.handleMessage(payload, type)
                } catch (e: Exception) {
                    if (!owner.closed) owner.fail("server connection lost: ${e.message}")
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun connect(owner: RtmpConnection, target: RtmpTarget) {
            owner.logger("RTMP connect ${target.host}:${target.port} app=${target.app} tls=${target.secure}")

            val newSocket = Socket().apply {
                tcpNoDelay = true
                sendBufferSize = 512 * 1024
                connect(InetSocketAddress(target.host, target.port), 10_000)
                soTimeout = 10_000 // handshake/replies are bounded; lifted for the reader below
            }
            val sock = if (target.secure) {
                (SSLSocketFactory.getDefault() as SSLSocketFactory)
                    .createSocket(newSocket, target.host, target.port, true)
                    .also {
                        val ssl = it as SSLSocket
                        ssl.sslParameters = ssl.sslParameters.apply { endpointIdentificationAlgorithm = "HTTPS" }
                        ssl.startHandshake()
                    }
            } else newSocket
            owner.socket = sock

            owner.out = BufferedOutputStream(sock.getOutputStream(), 65536)
            owner.countingInput = CountingInputStream(sock.getInputStream())
            owner.inp = DataInputStream(owner.countingInput)

            // C0 + C1 (1536 bytes: 8 zero time/zero bytes, then random).
            val clientHandshake = ByteArray(1536).also { Random.nextBytes(it) }
            for (i in 0..7) clientHandshake[i] = 0 // time + zero, per spec
            owner.out.write(3)
            owner.out.write(clientHandshake)
            owner.out.flush()

            // read S0 + S1 (S2 is the echo of C1, ignored)
            val serverVersion = owner.inp.readUnsignedByte()
            if (serverVersion != 3) throw IOException("Not an RTMP server (version $serverVersion)")
            val serverHandshake = ByteArray(1536)
            owner.inp.readFully(serverHandshake)
            // C2 echo
            owner.out.write(serverHandshake)
            owner.out.flush()
            val serverEcho = ByteArray(1536)
            owner.inp.readFully(serverEcho) // discard (could verify)
            sock.soTimeout = 0

            // The reader answers server pings and tracks acknowledgement windows.
            Thread(AudioTask(owner), "rtmp-read").also { it.isDaemon = true }.start()

            // outgoing chunk size 4096
            owner.sendPacket(2, /* Set Chunk Size */ 0x01, 0, 0, int32ToBytes(4096), null)

            val tcUrl = target.tcUrl
            owner.sendCommand(0, "connect", owner.transactionId++, mapOf(
                Pair("app", target.app),
                Pair("type", "nonprivate"),
                Pair("flashVer", "FMLE/3.0 (compatible; DemoStreamer)"),
                Pair("tcUrl", tcUrl),
                Pair("swfUrl", tcUrl),
            ))
            owner.awaitReply(10_000, "connect")

            owner.sendCommand(0, "releaseStream", owner.transactionId++, null, target.streamKey)
            owner.sendCommand(0, "FCPublish", owner.transactionId++, null, target.streamKey)

            owner.sendCommand(0, "createStream", owner.transactionId++, null)
            val createResult = owner.awaitReply(10_000, "createStream")
            owner.streamId = createResult.getOrNull(3).let { (it as? Number)?.toInt() } ?: 1

            // publish <streamKey> live
            owner.sendCommand(owner.streamId, "publish", owner.transactionId++, null, target.streamKey, "live")
            val deadline = System.currentTimeMillis() + 10_000
            while (true) {
                val remaining = deadline - System.currentTimeMillis()
                if (remaining <= 0L) throw IOException("The server did not start the stream (check the stream key)")
                val msg = owner.replies.poll(remaining, TimeUnit.MILLISECONDS)
                    ?: throw IOException(owner.errorMessage ?: "The server did not start the stream (check the stream key)")
                if (msg[0] == "onStatus") {
                    val info = msg.getOrNull(3) as? Map<*, *>
                    val code = info?.get("code") as? String ?: ""
                    when {
                        code == "NetStream.Publish.Start" -> {
                            owner.logger("RTMP publishing (stream ${owner.streamId})")
                            return
                        }
                        code.contains("Publish") ->
                            throw IOException("Stream refused: $code ${info?.get("description") ?: ""}".trim())
                    }
                } else if (msg[0] == "_error") {
                    break
                }
            }
            throw IOException("Stream refused")
        }

        @JvmStatic
        fun readBigEndianInt(b: ByteArray) =
            ((b[0].toInt() and 0xFF) shl 24) or
            ((b[1].toInt() and 0xFF) shl 16) or
            ((b[2].toInt() and 0xFF) shl 8) or
            (b[3].toInt() and 0xFF)

        @JvmStatic
         fun int32ToBytes(v: Int): ByteArray =
            ByteArray(4).also {b ->
                b[0] = (v ushr 24).toByte()
                b[1] = (v ushr 16).toByte()
                b[2] = (v ushr 8).toByte()
                b[3] = (v).toByte()
            }
    }

    /** Tears down the connection: best-effort "deleteStream", then the socket is closed.
     *  Does nothing once the connection is closed. */
    fun close() {
        if (closed) return
        try { if (streamId != 0) sendCommand(streamId, "deleteStream", transactionId++, null, streamId) } catch (e: Exception) {}
        closed = true
        try { socket?.close() } catch (e: Exception) {}
    }

    //region RTMP framing
    /** Sends an AMF0 command message (type 20). */
    @Throws(IOException::class)
    fun sendCommand(streamId: Int, name: String, transactionId: Int, vararg args: Any?) {
        val content = amfEncode(name, transactionId, *args)
        // Command messages go on chunk stream 3; commands targeted at a stream go on 5.
        val csid = if (streamId == 0) 3 else 5
        sendPacket(csid, 0x14, streamId, 0, content, null)
    }

    @Throws(IOException::class, InterruptedException::class)
    fun awaitReply(timeoutMs: Int, forCommand: String): List<Any?> {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            val remaining = deadline - System.currentTimeMillis()
            if (remaining <= 0L) break
            val msg = replies.poll(remaining, TimeUnit.MILLISECONDS)
                ?: throw IOException(errorMessage ?: "No reply to $forCommand")
            // a reply to an earlier command (releaseStream, FCPublish) is not the one awaited
            if ((msg.getOrNull(1) as? Number)?.toInt() != transactionId - 1) continue
            when (msg[0]) {
                "_result" -> return msg
                "_error" -> {
                    val info = msg.getOrNull(3) as? Map<*, *>
                    throw IOException("$forCommand refused: ${info?.get("code") ?: ""} ${info?.get("description") ?: ""}".trim())
                }
            }
        }
        throw IOException("No reply to $forCommand")
    }

    /** A fatal error: the first message is recorded, the connection is marked closed and the
     *  socket is closed. */
    fun fail(msg: String) {
        if (errorMessage == null) errorMessage = msg
        logger("RTMP error: $msg")
        closed = true
        try { socket?.close() } catch (e: Exception) {} // unblocks any pending read or write
    }

    fun handleMessage(body: ByteArray, type: Int) {
        when (type) {
            5 -> if (body.size >= 4) windowAckSize = readBigEndianInt(body).toLong() and 0xFFFFFFFFL // Set Window Ack Size
            1 -> if (body.size >= 4) chunkSize = readBigEndianInt(body) and 0x7FFFFFFF  // Set Chunk Size
            4 -> if (body.size >= 6 && (((body[0].toInt() and 0xFF) shl 8) or (body[1].toInt() and 0xFF)) == 6) { // ping -> pong
                try {
                    sendPacket(2, 4, 0, 0, byteArrayOf(0, 7) + body.copyOfRange(2, 6), null)
                } catch (e: Exception) {
                }
            }
            6 -> if (body.size >= 4) { // Set Peer Bandwidth -> Window Ack Size
                try {
                    sendPacket(2, 5, 0, 0, body.copyOfRange(0, 4), null)
                } catch (e: Exception) {
                }
            }
            20 -> { // AMF0 command
                val args = ArrayList<Any?>()
                try {
                    val reader = AmfReader(body)
                    while (reader.position < body.size) args.add(reader.readValue())
                } catch (e: Exception) {
                    // tolerate trailing garbage
                }
                val name = args.getOrNull(0) as? String ?: return
                when (name) {
                    "_result", "_error", "onStatus" -> replies.offer(args) // read by awaitReply and the publish wait in connect
                }
                if (name == "onStatus") {
                    val info = args.getOrNull(3) as? Map<*, *>
                    val code = (info?.get("code") as? String)
                    logger("RTMP status: $code")
                    if (code != null && (code.contains("Failed") || code.contains("BadName") ||
                                         code.contains("Rejected") || code.contains("UnpublishNotify"))) {
                        fail("server: $code")
                    }
                }
            }
        }
    }

    @Throws(IOException::class)
    fun sendMetadata(width: Int, height: Int, fps: Int, videoBitrate: Int) {
        val m = linkedMapOf(
            Pair("duration", 0),
            Pair("width", width),
            Pair("height", height),
            Pair("videodatarate", videoBitrate),
            Pair("framerate", fps),
            Pair("videocodecid", 7),     // AVC
            Pair("audiodatarate", 128),
            Pair("audiosamplerate", 48000),
            Pair("audiosamplesize", 16),
            Pair("stereo", true),
            Pair("audiocodecid", 10),    // AAC
            Pair("encoder", "DemoStreamer Studio"),
        )
        val content = amfEncode("@setDataFrame", "onMetaData", AmfObject(m))
        sendPacket(5, 0x12, streamId, 0, content, null) // Csid 5, Data message(AMF0) 18
    }

    fun readUInt24() = (readUInt8() shl 16) or (readUInt8() shl 8) or readUInt8()
    fun readUInt32() = inp.readInt().toLong() and 0xFFFFFFFF
    fun readUInt8() = inp.readUnsignedByte()

    /**
     *  Writes one RTMP message: a type-0 chunk header (with an extended timestamp when needed),
     *  then the payload in 4096-byte chunks, each further chunk starting with a type-3 header.
     *  A write error fails the connection.
     **/
    fun sendPacket(
        chunkBasicHeader: Int,        // 1-byte, csid 1-63
        type: Int,
        messageStreamId: Int,
        timestamp: Long,
        data: ByteArray,
        dataPart2: ByteArray?         // optional second part, written right after data
    ) {
        val dataPart2Size = (dataPart2?.size ?: 0)
        val totalSize = data.size + dataPart2Size
        synchronized(lock) {
            if (closed) throw IOException("closed")
            sending = true
            lastSendTime = System.currentTimeMillis()
            val extended = (timestamp >= 0xFFFFFF)
            try {
                val header3Bytes = if (extended) 0xFFFFFF else timestamp.toInt()

                //region Message header
                try {
                    out.write(chunkBasicHeader)
                    out.write(header3Bytes ushr 16 and 0xFF)
                    out.write(header3Bytes ushr 8 and 0xFF)
                    out.write(header3Bytes and 0xFF)
                    
                    out.write(totalSize ushr 16 and 0xFF)
                    out.write(totalSize ushr 8 and 0xFF)
                    out.write(totalSize and 0xFF)
                    
                    out.write(type)
                    
                    out.write(messageStreamId and 0xFF)
                    out.write(messageStreamId ushr 8 and 0xFF)
                    out.write(messageStreamId ushr 16 and 0xFF)
                    out.write(messageStreamId ushr 24 and 0xFF)

                    if (extended) out.write(int32ToBytes(timestamp.toInt()))
                } catch (e: IOException) {
                    fail("send: ${e.message}")
                    throw e
                }
                //endregion

                // position within the current 4096-byte chunk, shared by both payload parts
                var chunkPos = 0
                fun writeChunks(body: ByteArray) {
                    var off = 0
                    while (off < body.size) {
                        if (chunkPos == 4096) {
                            out.write(0xC0 or chunkBasicHeader)
                            if (extended) out.write(int32ToBytes(timestamp.toInt()))
                            chunkPos = 0
                        }
                        val n = min(4096 - chunkPos, body.size - off)
                        out.write(body, off, n)
                        off += n; chunkPos += n
                    }
                }

                //region payload chunks
                try {
                    writeChunks(data)
                    if (dataPart2 != null) {
                        writeChunks(dataPart2)
                    }
                    out.flush()
                    bytesSent += totalSize // Statistics
                } catch (e: IOException) {
                    fail("send: ${e.message}")
                    throw e
                }
                //endregion
            } finally {
                sending = false
            }
        }
    }
    //endregion
}

/*
 * Runs a Wi-Fi monitor client. start takes multicast and high-performance Wi-Fi locks, then
 * launches two daemon threads, each running a DirectorMonitorTask that is given this client and
 * the mode 1 or 2. readLoop decodes packets from a stream and routes them to the StreamListener by
 * their position value. It runs until active is cleared or a read or parse throws. stop clears
 * active, closes the socket and releases both locks.
 */
package app.monitor

import android.app.Activity
import android.content.Context
import android.net.wifi.WifiManager
import app.audio.H264Codec
import app.director.ui.DirectorMonitorTask
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.Socket
import org.json.JSONException
import org.json.JSONObject

/**
 * Wi-Fi client that links to the Director and passes the received packets on to a [StreamListener].
 */
class WifiLinkClient(
    activity: Activity,
    @JvmField val listener: StreamListener,
) {
    @JvmField val context: Context = activity.applicationContext

    /**
     * Gates start against a second launch and ends readLoop. It is volatile so the worker threads
     * see the write made by stop.
     */
    @Volatile @JvmField var active = false
    @Volatile @JvmField var kind = "program"
    @Volatile @JvmField var pin = ""
    @Volatile @JvmField var name = "Director"

    @Volatile @JvmField var socket: Socket? = null
    @Volatile @JvmField var output: DataOutputStream? = null
    @Volatile @JvmField var connected = false
    @Volatile @JvmField var host: String? = null
    @Volatile @JvmField var label: String? = null
    @Volatile @JvmField var pinRejected: Boolean = false

    var wifiLock: WifiManager.WifiLock? = null
    var multicastLock: WifiManager.MulticastLock? = null

    fun start() {
        if (active) return
        active = true
        // Hold multicast and high-performance Wi-Fi locks while active.
        val wm = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        try {
            multicastLock = wm.createMulticastLock("gc-monitor").apply {
                // Not reference-counted, so the single release in stop frees the lock however many
                // times it was acquired.
                setReferenceCounted(false); acquire()
            }
        } catch (_: Exception) {}
        try {
            @Suppress("DEPRECATION")
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "gc-monitor")
                .apply { setReferenceCounted(false); acquire() }
        } catch (_: Exception) {}

        Thread(DirectorMonitorTask(this, 1), "gc-mon-find").apply { isDaemon = true; start() }
      Thread(DirectorMonitorTask(this, 2), "gc-mon-link").apply { isDaemon = true; start() }
    }

    fun stop() {
        active = false
        // Closing the socket makes a read blocked inside readLoop throw, so the loop ends without
        // waiting for the next packet.
        try { socket?.close() } catch (_: Exception) {}
        try { multicastLock?.release() } catch (_: Exception) {}
        try { wifiLock?.release() } catch (_: Exception) {}
    }

    @Throws(IOException::class, JSONException::class)
    fun readLoop(input: DataInputStream) {
        while (active) {
            val p = H264Codec.readPacket(input)
            when (p.position) {
                2 -> listener.onConfigData(p.data)
                7 -> listener.onHeaderData(p.data)
                3 -> {
                    val data = p.data
                    // Frame layout is bytes 0–7 holding a big-endian PTS and bit 0 of byte 8
                    // holding the key-frame flag. Payloads shorter than 9 bytes are dropped
                    // silently.
                    if (data.size >= 9) {
                        var pts = 0L
                        // Shifts each byte in most-significant first. For example, bytes 00 00 00
                        // 00 00 00 01 00 give pts 256.
                        for (i in 0 until 8) pts = (pts shl 8) or (data[i].toLong() and 0xFF)
                        val key = (data[8].toInt() and 1) != 0
                        // Passes the whole array plus a length that excludes the 9-byte header, so
                        // a 100-byte packet reports 91.
                        listener.onFrame(pts, key, data, data.size - 9)
                    }
                }
                1 -> {
                    // Malformed JSON throws JSONException out of readLoop, ending the loop.
                    val json = JSONObject(String(p.data, Charsets.UTF_8))
                    when (json.optString("t")) {
                        "st" -> listener.onJsonReceived(json)
                        "msg" -> listener.onMessage(json.optString("text"))
                        "fmt" -> listener.onSizeChanged(json.optString("mode"), json.optInt("w"), json.optInt("h"))
                        "pin" -> if (!json.optBoolean("ok")) {
                            // PIN rejected; report whether a PIN had been entered.
                            pinRejected = true
                            listener.onActiveChanged(pin.isNotEmpty())
                        }
                    }
                }
            }
        }
    }
}

/*
 * Sets up the director's end of a local-network link. start() keeps the Wi-Fi radio awake with
 * Wi-Fi locks and launches three daemon threads named accept, announce and probe, each given this
 * instance and a task index. announcePayload builds the JSON beacon, and ipv4Addresses lists the
 * local addresses. Fields read across threads are @Volatile or copy-on-write collections, so they
 * can be read without explicit locking.
 */
package app.director.ui

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import app.account.isVirtualInterface
import com.fenviria.switcher.director.DirectorActivity
import java.net.Inet4Address
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import org.json.JSONObject

/** The director side of the LAN link: runs the accept, announce and probe threads. */
class DirectorNetwork(activity: DirectorActivity, val name: String, val settings: DirectorCommand, val handler: DirectorActionHandler2) {
    @Volatile @JvmField var started = false
    @JvmField var serverSocket: ServerSocket? = null
    @Volatile @JvmField var lastAddress: String? = null
    @Volatile var client: DirectorActionHandler2? = null
    /**
     * announcePayload reports only whether this is non-null, never its value.
     */
    @Volatile @JvmField var pin: String? = null
    @Suppress("UNCHECKED_CAST") @Volatile var acceptExecutor: () -> Boolean = ConstantSupplier(3) as () -> Boolean
    @Suppress("UNCHECKED_CAST") @Volatile var announceExecutor: () -> String = ConstantSupplier(4) as () -> String
    @JvmField val listeners = CopyOnWriteArrayList<CameraStream>()
    /** Addresses of the cameras and monitors that probed for this Director; the beacon also goes to each. */
    @JvmField val connections = CopyOnWriteArraySet<String>()
    @JvmField val context: Context = activity.applicationContext
    val wifiManager = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    /**
     * Holds only the locks whose creation and acquire succeeded. A refused mode leaves no entry.
     */
    val wifiLocks = ArrayList<WifiManager.WifiLock>()
    /** A camera is linked (DirectorMenuClickListener: else the link setup with the PIN is shown). */
    fun isConnected() = listeners.isNotEmpty()

    /**
     * For example, name "Stage A" with a pin set gives
     * {"gc":"fenviria-switcher","v":1,"role":"director","name":"Stage A","port":48701,"pin":true}
     * as bytes in the platform default charset.
     */
    fun announcePayload(): ByteArray = JSONObject()
        .put("gc", "fenviria-switcher").put("v", 1).put("role", "director")
        .put("name", name).put("port", 48701).put("pin", pin != null)
        .toString().toByteArray()

    fun start() {
        // Makes repeat calls no-ops, so locks are not acquired twice and no duplicate threads are
        // spawned.
        if (started) return
        started = true
        // Hold the Wi-Fi radio out of power-save for the session: a high-perf lock, plus a
        // low-latency lock on API 29+. A mode that is refused is skipped.
        val modes = if (Build.VERSION.SDK_INT >= 29) listOf(
            WifiManager.WIFI_MODE_FULL_HIGH_PERF, WifiManager.WIFI_MODE_FULL_LOW_LATENCY) else listOf(
            WifiManager.WIFI_MODE_FULL_HIGH_PERF)
        for (mode in modes) {
            try {
                val lock = wifiManager.createWifiLock(mode, "gc-director$mode")
                // With reference counting off, a single release() frees the lock however many
                // times acquire() ran.
                lock.setReferenceCounted(false)
                lock.acquire()
                wifiLocks.add(lock)
            } catch (_: Exception) { /* that mode was refused — try the next */ }
        }
        // Daemon threads do not keep the process alive on their own.
        Thread(DiscoveryTask(this, 0), "gc-accept").apply { isDaemon = true }.start()
        Thread(DiscoveryTask(this, 1), "gc-announce").apply { isDaemon = true }.start()
        Thread(DiscoveryTask(this, 2), "gc-probe").apply { isDaemon = true }.start()
    }

    companion object {
        /** IPv4 addresses of the interfaces that are up, not loopback and not virtual, sorted by interface. */
        fun ipv4Addresses(): List<String> = try {
            java.net.NetworkInterface.getNetworkInterfaces().toList()
                .filter { it.isUp && !it.isLoopback && !isVirtualInterface(it.name) }
                .flatMap { iface -> iface.inetAddresses.toList()
                    .filterIsInstance<Inet4Address>().map { iface.name to (it.hostAddress ?: "") } }
                .filter { it.second.isNotEmpty() }
                .sortedBy { it.first }
        } catch (_: Exception) { emptyList() }
            .map { it.second }
            .distinct()
    }
}

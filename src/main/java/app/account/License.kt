/*
 * Decides which plan this device may use and holds helpers for streaming, framing, codecs and
 * networking. registerDevice and checkLicense post nonce-bound, signed requests, then store the
 * returned token in encrypted storage and the church, check state and server_time in the
 * "gc_license" preferences. loadVerifiedLicense checks that token offline, and planFromJson and
 * parsePlan turn its claims into a Plan. fetchPlan puts that Plan in cachedPlan, which getPlan
 * reads. A plan above STARTER needs a stored token whose signature verifies and whose church ID
 * and key fingerprint match this install. The other functions parse RTMP URLs, write AMF0 values,
 * compute crop boxes, find H.264 codecs and read local network addresses.
 */
package app.account

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.media.MediaCodecList
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.util.Log
import android.widget.ScrollView
import app.api.ApiResponse
import app.api.Plan
import app.api.PublicKeyRegistry
import app.api.SessionManager
import app.audio.AmfObject
import app.audio.RtmpTarget
import app.camera.Detection
import com.fenviria.switcher.GcService
import java.io.ByteArrayOutputStream
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.URI
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.time.OffsetDateTime
import java.util.Base64
import java.util.Collections
import java.util.Locale
import org.json.JSONObject

/** Persist `server_time` reported by a license response; it only moves forward. */
internal fun storeServerTime(ctx: Context, body: JSONObject) {
    // parseIsoTime gives null for a missing key (optString returns ""), an empty value or an
    // unparseable one, so such a body leaves the stored time untouched.
    val st = parseIsoTime(body.optString("server_time")) ?: return
    val p = ctx.getSharedPreferences("gc_license", Context.MODE_PRIVATE)
    // Only a strictly later time is written, so an older response can't pull the floor back:
    // stored 2000, response 1500, nothing changes. The default of 0 lets the first positive time
    // through.
    if (st > p.getLong("server_time", 0L)) {
        p.edit().putLong("server_time", st).apply()
    }
}

/** Wording language: Telugu while set, English otherwise. */
@JvmField @Volatile internal var useTelugu = true
/**
 * The flag is read on every call, so only text built after a change picks up the other language.
 */
internal fun localized(en: String, te: String) = if (useTelugu) te else en

/** When set, the plan taken from the verified license token is logged. */
@JvmField @Volatile internal var logEnabled = false

@Volatile internal var appVisible = false

/** Set while the background licence refresh runs; TaskRunner 28 clears it when the check ends. */
@JvmField @Volatile internal var licenseLoaded = false

/** Cached plan, set by fetchPlan(). */
@JvmField @Volatile internal var cachedPlan: Plan? = null
/**
 * The cached plan is returned without rechecking expiry. Only fetchPlan replaces it, so a plan
 * cached before its exp stays until fetchPlan runs again.
 */
internal fun getPlan(ctx: Context): Plan = cachedPlan ?: fetchPlan(ctx)

/**
 * Plan from the verified token, judged against the later of the device
 * clock and the last stored server_time. Any failure gives STARTER.
 */
internal fun loadPlan(ctx: Context): Plan =
    try {
        // A device clock behind the last server time is ignored: device 1,000,000 ms with stored
        // server_time 2,000,000 ms judges expiry at 2,000,000.
        planFromJson(loadVerifiedLicense(ctx),
            Math.max(System.currentTimeMillis(),
                ctx.getSharedPreferences("gc_license", Context.MODE_PRIVATE).getLong("server_time", 0L)))
    } catch (e: Exception) {
        // Any exception from preferences, decryption or claim parsing gives STARTER instead of
        // propagating.
        Plan.STARTER
    }

/**
 * Resolve the verified claims to a Plan. An expired token gives STARTER
 * marked EXPIRED; a status outside the active ones gives STARTER with that
 * status and the token expiry. Missing claims give STARTER.
 */
internal fun planFromJson(json: JSONObject?, now: Long): Plan {
    if (json == null) return Plan.STARTER
    // The claim is in seconds and becomes milliseconds here. A missing exp gives 0, so every
    // non-negative now counts as expired.
    val exp = json.optLong("exp", 0L) * 1000L
    // Equality counts as expired: exp 1700 s is 1,700,000 ms, and now = 1,700,000 gives EXPIRED.
    if (now >= exp)
        return Plan.copy(Plan.STARTER, "EXPIRED", null, 32768)
    // Status is checked only after expiry, so an expired token reports EXPIRED whatever its
    // status.
    val status = json.optString("status")
    if (status !in Plan.ACTIVE_STATUSES) {
        // The token's exp in milliseconds is kept, so callers still see when this token ends, even
        // with starter entitlements.
        return Plan.copy(Plan.STARTER, status, exp, 0)
    }
    return parsePlan(json)
}

/**
 * Maps claims to a Plan by position, so the order must match Plan's constructor. Each entitlement
 * missing from "ent" takes the STARTER value, so a token without "ent" keeps its own plan code and
 * status but has starter entitlements.
 */
internal fun parsePlan(json: JSONObject): Plan {
    // A missing or non-object "ent" becomes an empty object, so every opt call below returns its
    // fallback.
    val ent = json.optJSONObject("ent") ?: JSONObject()
    val starter = Plan.STARTER
    // Layouts is true only for the exact string "all". plan_expires_at is null when it is missing,
    // empty, the text "null" (what optString gives for a JSON null) or unparseable.
    return Plan(
        json.optString("plan", "STARTER"),
        json.optString("status", "NONE"),
        ent.optInt("max_cameras", starter.maxCameras),
        ent.optString("max_quality", starter.maxQuality),
        ent.optBoolean("watermark", starter.watermark),
        ent.optBoolean("bible_verses", starter.bibleVerses),
        ent.optBoolean("songs_lyrics", starter.songsLyrics),
        ent.optString("layouts", "basic") == "all",
        ent.optInt("direct_destinations", starter.directDestinations),
        ent.optInt("hdmi_inputs", starter.hdmiInputs),
        ent.optBoolean("hdmi_out", starter.hdmiOut),
        ent.optBoolean("vertical_9x16", starter.vertical),
        ent.optBoolean("iso_recording", starter.isoRecording),
        ent.optBoolean("ptz_control", starter.ptz),
        json.optString("plan_expires_at").takeIf { it.isNotEmpty() && it != "null" }?.let { parseIsoTime(it) },
        // Token exp, in milliseconds.
        json.optLong("exp", 0L) * 1000L,
        ent.optBoolean("transitions_pro", starter.transitionsPro),
        ent.optBoolean("auto_framing", starter.autoFraming),
        ent.optBoolean("bible_builtin", starter.bibleBuiltin),
        ent.optBoolean("cloud_backup", starter.cloudBackup),
        ent.optBoolean("camera_pro", starter.cameraPro),
        ent.optBoolean("sound_pro", starter.soundPro),
        ent.optBoolean("graphics_pro", starter.graphicsPro)
    )
}

/** Resolve the plan again and store it in the cache. */
internal fun fetchPlan(ctx: Context): Plan {
    // loadPlan reads the token and preferences again each time. Even a STARTER result overwrites
    // the cache, so a failed verification downgrades cachedPlan.
    val p = loadPlan(ctx)
    cachedPlan = p
    // The enforced plan is logged only when logEnabled is set.
    if (logEnabled) Log.i("FenviRia", "CI: plan ${p.code} enforced")
    return p
}

/** Tells the user that a feature is not in the current plan. */
internal fun Activity.showLockedDialog(detail: String) {
    // The plan is read before the finishing check, so this may run fetchPlan's token verification
    // on the calling thread even when no dialog is shown.
    val plan = getPlan(this)
    Log.i("FenviRia", "CI: locked $detail")
    // A dialog on a finishing activity can fail to attach to its window, so nothing is shown then.
    if (isFinishing) return
    AlertDialog.Builder(this)
        .setTitle("🔒 " + localized("Not in this church's plan",
            "\u0c08 \u0c1a\u0c30\u0c4d\u0c1a\u0c3f \u0c2a\u0c4d\u0c32\u0c3e\u0c28\u0c4d\u200c\u0c32\u0c4b \u0c32\u0c47\u0c26\u0c41"))
        .setMessage(detail + "\n\n" +
            localized("Current plan: ", "\u0c07\u0c2a\u0c4d\u0c2a\u0c1f\u0c3f \u0c2a\u0c4d\u0c32\u0c3e\u0c28\u0c4d: ") + plan.code +
            localized("\nThe church owner can see the plan in 👤 Account.",
                "\n\u0c1a\u0c30\u0c4d\u0c1a\u0c3f \u0c2f\u0c1c\u0c2e\u0c3e\u0c28\u0c3f 👤 \u0c16\u0c3e\u0c24\u0c3e\u0c32\u0c4b \u0c2a\u0c4d\u0c32\u0c3e\u0c28\u0c4d \u0c1a\u0c42\u0c21\u0c35\u0c1a\u0c4d\u0c1a\u0c41."))
        .setPositiveButton("OK", null)
        .show()
}

/** Scrollable, selectable text in a dialog. */
internal fun showTextDialog(activity: Activity, title: String, text: String) {
    // The text uses 14 sp in the primary colour. Padding of 20 dp at the sides and 8 dp at top and
    // bottom is converted to pixels for this display.
    val view = UiKit.createTextView(activity, text, 14f, UiKit.textPrimary, false)
    view.setPadding(UiKit.dpToPx(activity, 20), UiKit.dpToPx(activity, 8), UiKit.dpToPx(activity, 20), UiKit.dpToPx(activity, 8))
    view.setTextIsSelectable(true)
    val builder = AlertDialog.Builder(activity).setTitle(title)
    // The ScrollView lets text longer than the dialog scroll instead of being cut off.
    val scroll = ScrollView(activity)
    scroll.addView(view)
    // OK only dismisses the dialog. Back also finishes the host activity.
    builder.setView(scroll).setPositiveButton("OK", null)
        .setNeutralButton(localized("Back", "\u0c35\u0c46\u0c28\u0c15\u0c4d\u0c15\u0c3f")) { _, _ -> activity.finish() }
        .show()
}

/** Starts the foreground service in the given role; failures are ignored. */
internal fun startGcService(activity: Activity, role: String, text: String) {
    // Role and text go to the service as intent extras named "role" and "text".
    val intent = Intent(activity, GcService::class.java).putExtra("role", role).putExtra("text", text)
    try {
        // Any exception thrown while starting is swallowed, so the caller gets no sign that the
        // service did not start.
        activity.startForegroundService(intent)
    } catch (e: Exception) {
    }
}

// ==========================================================
// RTMP target
// ==========================================================

/**
 * Split a server URL and stream key into an RTMP target. When the key is
 * empty, the last path segment of the URL is taken as the key.
 */
internal fun parseRtmpUrl(serverUrl: String, streamKey: String): RtmpTarget {
    // A malformed URL makes URI throw URISyntaxException, which reaches the caller along with the
    // IllegalArgumentExceptions below.
    val uri = URI(serverUrl.trim())
    // A scheme-less input such as "host/live" is read by URI as a bare path with no host, so it
    // fails at the host check, not here.
    val scheme = (uri.scheme ?: "rtmp").lowercase(Locale.ROOT)
    if (scheme != "rtmp" && scheme != "rtmps") {
        throw IllegalArgumentException("URL must start with rtmp:// or rtmps://")
    }
    val secure = scheme == "rtmps"
    val host = uri.host ?: throw IllegalArgumentException("No server in the URL")
    // With no explicit port, URI reports -1, and the default is 443 for rtmps or 1935 for rtmp.
    val port = if (uri.port > 0) uri.port else if (secure) 443 else 1935
    // rawPath keeps percent-escapes. Slashes are trimmed at both ends, so "/live2/" becomes
    // "live2".
    var app = (uri.rawPath ?: "").trim('/')
    var key = streamKey.trim()
    if (key.isEmpty() && app.contains('/')) {
        key = app.substringAfterLast('/')
        app = app.substringBeforeLast('/')
    }
    if (app.isEmpty()) {
        throw IllegalArgumentException("The URL needs an app name, for example /live2")
    }
    if (key.isEmpty()) {
        throw IllegalArgumentException("Stream key is empty")
    }
    // An explicit port is kept only when the URL had one, and default ports are not written. Query
    // and fragment are dropped.
    val url = scheme + "://" + host + (if (uri.port > 0) ":$port" else "") + "/" + app
    // Arguments are positional: port, host, app, url, key, secure.
    return RtmpTarget(port, host, app, url, key, secure)
}

// ==========================================================
// AMF0 encoding
// ==========================================================

/** Writes key/value pairs followed by the object-end marker. */
internal fun writeAmfProperties(stream: ByteArrayOutputStream, map: Map<*, *>) {
    // Pairs are written in the map's iteration order. A key that isn't a String fails the cast
    // with ClassCastException.
    for ((key, value) in map) {
        writeAmfString(stream, key as String)
        writeAmfValue(stream, value)
    }
    // The AMF0 object end is an empty name (two zero bytes) followed by the 0x09 marker.
    stream.write(0)
    stream.write(0)
    stream.write(9)
}

/** UTF-8 string with a 16-bit length prefix. */
internal fun writeAmfString(stream: ByteArrayOutputStream, s: String) {
    // The prefix counts UTF-8 bytes, not characters: "é" is one character but gets length 2.
    val bytes = s.toByteArray(Charsets.UTF_8)
    // write(int) keeps only the low 8 bits, so these two calls put the length out big-endian.
    stream.write(bytes.size ushr 8)
    stream.write(bytes.size and 0xff)
    stream.write(bytes)
}

internal fun writeAmfValue(stream: ByteArrayOutputStream, value: Any?) {
    when (value) {
        // AMF0 null is the single marker byte 5, with no payload.
        null -> stream.write(5)
        is Number -> {
            // Any Number is widened to a double and its IEEE-754 bits are written big-endian after
            // marker 0: 1 becomes 3F F0 00 00 00 00 00 00.
            stream.write(0)
            val bits = value.toDouble().toBits()
            for (i in 7 downTo 0) {
                stream.write((bits ushr i * 8).toInt() and 0xff)
            }
        }
        is Boolean -> {
            // Boolean is marker 1 followed by one byte, 1 or 0.
            stream.write(1)
            stream.write(if (value) 1 else 0)
        }
        is String -> {
            // Strings use marker 2 with the 16-bit length form.
            stream.write(2)
            writeAmfString(stream, value)
        }
        is AmfObject -> {
            // ECMA array: 32-bit count, then the properties.
            stream.write(8)
            // An AmfObject goes out as an ECMA array (marker 8) with a 32-bit big-endian count.
            // The pairs and end marker that follow are written as for a plain object (marker 3).
            val map = value.properties
            val size = map.size
            // write keeps the low byte of each shift, so a count of 3 gives 00 00 00 03.
            stream.write(size ushr 24)
            stream.write(size ushr 16 and 0xff)
            stream.write(size ushr 8 and 0xff)
            stream.write(size and 0xff)
            writeAmfProperties(stream, map)
        }
        is Map<*, *> -> {
            stream.write(3)
            writeAmfProperties(stream, value)
        }
        else -> throw IllegalArgumentException("AMF0: unsupported ${value::class}")
    }
}

/**
 * Each value's encoding is appended in argument order with no separators, so the result is the
 * values back to back.
 */
internal fun amfEncode(vararg values: Any?): ByteArray {
    val stream = ByteArrayOutputStream()
    for (value in values) {
        writeAmfValue(stream, value)
    }
    return stream.toByteArray()
}

// ==========================================================
// Framing
// ==========================================================

/** Bhattacharyya coefficient of two histograms; 0.5 when they can't be compared. */
internal fun histogramMatch(h1: FloatArray, h2: FloatArray): Float {
    // Empty or different-length histograms can't be compared bin by bin, so the neutral 0.5 is
    // returned.
    if (h1.isEmpty() || h2.isEmpty() || h1.size != h2.size) {
        return 0.5f
    }
    var sum = 0f
    for (i in h1.indices) {
        // Each bin adds sqrt(h1·h2). With [0.5, 0.5] twice the sum is 1, and with [1, 0] and [0,
        // 1] it is 0.
        sum += Math.sqrt((h1[i] * h2[i]).toDouble()).toFloat()
    }
    // The result is clamped to [0, 1], so histograms whose sums exceed 1 still give at most 1.
    return sum.coerceIn(0f, 1f)
}

/** Crop centre x, centre y and zoom around a detection, leading in the direction of [drift]. */
internal fun framingCrop(p: Detection, drift: Float, maxZoom: Float): FloatArray {
    // The crop is 1.35 times the detection height, between 1/maxZoom and the full frame: height
    // 0.4 gives 0.54. maxZoom below 1 makes the lower bound exceed the upper, and coerceIn then
    // throws.
    val size = (p.height * 1.35f).coerceIn(1f / maxZoom, 1f)
    // The crop top sits 10% of its size above the detection top: top 0.2, size 0.54 gives cy = 0.2
    // − 0.054 + 0.27 = 0.416.
    val cy = size / 2 + (p.top - 0.1f * size)
    val cx = p.centerX()
    // The lead is 0.6 times drift, capped at ±0.15, times the crop size: drift 0.5 gives 0.3,
    // capped to 0.15, times 0.54 adds 0.081.
    val leadX = (drift * 0.6f).coerceIn(-0.15f, 0.15f) * size + cx
    // Zoom is the inverse of the crop size, at least 1: size 0.54 gives about 1.85.
    val zoom = (1f / size).coerceAtLeast(1f)
    // Clamping the centre to [half, 1 − half] keeps the crop inside the frame: zoom 1.85 gives
    // half 0.27, so centres fall within [0.27, 0.73].
    val half = 0.5f / zoom
    val max = 1f - half
    return floatArrayOf(leadX.coerceIn(half, max), cy.coerceIn(half, max), zoom)
}

// ==========================================================
// Codecs
// ==========================================================

/** Name and max instances of the first hardware H.264 codec of the wanted direction. */
internal fun findHardwareAvcCodec(encoder: Boolean): Pair<String, Int>? {
    // Codecs are tried in the list's order, and the first match is returned.
    for (info in MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos) {
        if (info.isEncoder != encoder) continue
        val types = info.supportedTypes.map { it.lowercase(Locale.ROOT) }
        if (!types.contains("video/avc")) continue
        // Before API 29 there is no hardware flag, so a codec counts as hardware unless its name
        // starts with one of the two software prefixes.
        val hardware = if (Build.VERSION.SDK_INT >= 29) {
            info.isHardwareAccelerated
        } else {
            !info.name.startsWith("OMX.google") && !info.name.startsWith("c2.android")
        }
        if (hardware) {
            val caps = info.getCapabilitiesForType("video/avc")
            // The limit reported is for video/avc specifically, not for every type the codec
            // supports.
            return Pair(info.name, caps.maxSupportedInstances)
        }
    }
    return null
}

// ==========================================================
// Network
// ==========================================================

internal fun connectivityManager(context: Context): ConnectivityManager =
    context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

/** First Wi-Fi network, or null. */
internal fun findWifiNetwork(ctx: Context): Network? {
    // Networks are tried in allNetworks order. Any exception, such as a missing permission, gives
    // null.
    try {
        val manager = connectivityManager(ctx)
        for (network in manager.allNetworks) {
            val caps = manager.getNetworkCapabilities(network)
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return network
            }
        }
        return null
    } catch (e: Exception) {
    }
    return null
}

/** First Ethernet network, else the Wi-Fi one. */
internal fun getActiveNetwork(ctx: Context): Network? {
    // Ethernet is preferred. A failure during the Ethernet scan still tries Wi-Fi, which returns
    // null when it fails itself.
    return try {
        val manager = connectivityManager(ctx)
        val network = manager.allNetworks.firstOrNull { network ->
            val caps = manager.getNetworkCapabilities(network)
            caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        }
        network ?: findWifiNetwork(ctx)
    } catch (e: Exception) {
        findWifiNetwork(ctx)
    }
}

/** IPv4 address of this device on Wi-Fi, or null. */
internal fun getLocalIpv4Address(ctx: Context): String? {
    try {
        // Only the Wi-Fi network is used, so an Ethernet-only device gets null even though
        // getActiveNetwork would choose Ethernet.
        val network = findWifiNetwork(ctx) ?: return null
        val props = connectivityManager(ctx).getLinkProperties(network) ?: return null
        val addresses = props.linkAddresses ?: return null
        // IPv6 link addresses are skipped, and the first IPv4 one is returned as dotted text.
        return addresses.map { it.address }.filterIsInstance<Inet4Address>().firstOrNull()?.hostAddress
    } catch (e: Exception) {
    }
    return null
}

/** IPv4 default gateway: from the Wi-Fi routes, else from DHCP. */
@Suppress("DEPRECATION")
internal fun getGatewayAddress(ctx: Context): String? {
    try {
        val network = findWifiNetwork(ctx)
        val props = if (network != null) connectivityManager(ctx).getLinkProperties(network) else null
        val route = props?.routes?.firstOrNull { it.isDefaultRoute && it.gateway is Inet4Address }
        val host = route?.gateway?.hostAddress
        if (host != null && host != "0.0.0.0") {
            return host
        }
    } catch (e: Exception) {
    }
    try {
        val wifi = ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The DHCP gateway integer holds the first octet in its low byte: 0x0101A8C0 becomes
        // 192.168.1.1. Masking each shift with 0xff keeps the sign bit out.
        val gateway = wifi.dhcpInfo?.gateway ?: 0
        if (gateway != 0) {
            return "${gateway and 0xff}.${gateway shr 8 and 0xff}.${gateway shr 16 and 0xff}.${gateway shr 24 and 0xff}"
        }
    } catch (e: Exception) {
    }
    return null
}

/** Broadcast addresses of the active, non-loopback, non-cellular/VPN interfaces. */
internal fun listBroadcastAddresses(): List<InetAddress> =
    try {
        // If getNetworkInterfaces returns null, Collections.list throws and the catch returns an
        // empty list. IPv6 addresses have no broadcast, so only IPv4 broadcasts are collected.
        Collections.list(NetworkInterface.getNetworkInterfaces())
            .filter { it.isUp && !it.isLoopback && !isVirtualInterface(it.name) }
            .flatMap { ni -> ni.interfaceAddresses.mapNotNull { it.broadcast } }
    } catch (e: Exception) {
        emptyList()
    }

/**
 * Matching is by name prefix only: any interface whose name starts with one of these is skipped,
 * whatever its real type.
 */
internal fun isVirtualInterface(name: String): Boolean =
    name.startsWith("rmnet") || name.startsWith("ccmni") || name.startsWith("pdp") ||
        name.startsWith("v4-") || name.startsWith("dummy") || name.startsWith("tun") ||
        name.startsWith("ipsec") || name.startsWith("clat")

/**
 * Only strings with an explicit offset parse. Text without one throws inside the try and gives
 * null, as do null and empty input.
 */
internal fun parseIsoTime(s: String?): Long? {
    if (s == null) return null
    return try {
        if (s.isNotEmpty()) OffsetDateTime.parse(s).toInstant().toEpochMilli() else null
    } catch (e: Exception) {
        null
    }
}

// ==========================================================
// Register / check against the server
// ==========================================================

internal fun getChurchId(ctx: Context): String? =
    ctx.getSharedPreferences("gc_license", Context.MODE_PRIVATE).getString("church_id", null)

/**
 * Bind this device to the church with a signed request. On success the
 * church and the returned token are stored.
 */
internal fun registerDevice(ctx: Context, churchId: String, churchName: String?): ApiResponse {
    // Without a session the server is not contacted, and a local 401 with the code not_signed_in
    // is returned.
    val token = SessionManager.getAccessToken(ctx)
        ?: return ApiResponse(401, JSONObject().put("error", JSONObject().put("code", "not_signed_in")))
    // The nonce request waits at most 10 s. If it fails, status -1 with an empty body is returned.
    val nonce = fetchNonce(10000) ?: return ApiResponse(-1, JSONObject())
    val kh = SessionManager.getKeyFingerprint()
    // The signed text binds action, church, key fingerprint and nonce. The server must build the
    // same string, so changing its format breaks registration.
    val body = JSONObject().put("action", "register").put("church_id", churchId)
        .put("public_key", Base64.getEncoder()
            .encodeToString(SessionManager.getOrCreatePublicKey().encoded))
        .put("nonce", nonce)
        .put("signature", SessionManager.signMessage("gc-license:v1:register:$churchId:$kh:$nonce"))
        .put("model", "${Build.MANUFACTURER} ${Build.MODEL}".take(80))
        .put("app_build", "direct")
    val resp = SessionManager.postRequest(
        "https://license-api.example/functions/v1/license", body, token
    )
    // On success the church ID is stored, which loadVerifiedLicense later compares with the
    // token's sub. Any earlier problem is cleared.
    if (resp.isSuccess) {
        ctx.getSharedPreferences("gc_license", Context.MODE_PRIVATE).edit()
            .putString("church_id", churchId)
            .putString("church_name", churchName)
            .putString("problem", "")
            .putLong("last_check", System.currentTimeMillis())
            .apply()
        // The token is kept encrypted for loadVerifiedLicense to read back.
        SessionManager.writeEncrypted(ctx, "license_token", resp.body.optString("token"))
        storeServerTime(ctx, resp.body)
    }
    return resp
}

/**
 * Verify the cached entitlement token offline: RS256 signature against
 * the embedded public-key registry, then the `dev` claim must be this
 * install's key fingerprint and `sub` the stored church ID.
 */
internal fun loadVerifiedLicense(ctx: Context): JSONObject? {
    // Without a stored token there is nothing to verify, so no claims are returned.
    val jwt = SessionManager.readEncrypted(ctx, "license_token") ?: return null
    val claims: JSONObject? = try {
        val parts = jwt.split('.')
        // A compact JWT has exactly three dot-separated parts, header.payload.signature.
        if (parts.size != 3) {
            null
        } else {
            val header = JSONObject(String(Base64.getUrlDecoder().decode(parts[0]), Charsets.UTF_8))
            // The header's kid selects a key from the registry. An unknown kid, or any alg other
            // than RS256, is rejected before verification.
            val pem = PublicKeyRegistry.KEYS[header.optString("kid")]
            if (header.optString("alg") != "RS256" || pem == null) {
                null
            } else {
                val key = KeyFactory.getInstance("RSA")
                    .generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(pem)))
                val verifier = Signature.getInstance("SHA256withRSA")
                verifier.initVerify(key)
                // The signed input is the encoded header and payload text as received, not the
                // decoded JSON.
                verifier.update("${parts[0]}.${parts[1]}".toByteArray(Charsets.US_ASCII))
                if (verifier.verify(Base64.getUrlDecoder().decode(parts[2]))) {
                    JSONObject(String(Base64.getUrlDecoder().decode(parts[1]), Charsets.UTF_8))
                } else {
                    null
                }
            }
        }
    } catch (e: Exception) {
        // Any base64, JSON or crypto exception counts as an invalid token.
        null
    }
    if (claims == null) return null
    // Even a valid signature is accepted only for this install's key and the stored church, so a
    // token for another church or device gives null.
    return if (claims.optString("dev") == SessionManager.getKeyFingerprint() &&
        claims.optString("sub") == getChurchId(ctx)) claims else null
}

/** One-time nonce from the server, or null when the request fails. */
internal fun fetchNonce(timeoutMs: Int): String? =
    SessionManager.postRequest("https://license-api.example/functions/v1/license",
        JSONObject().put("action", "challenge"), timeoutMs = timeoutMs)
        .takeIf { it.isSuccess }?.body?.optString("nonce")?.takeIf { it.isNotEmpty() }

/**
 * Signed license check. Returns "" on success, "no_church" or "offline"
 * when it can't run, else the server's error code. An unregistered or
 * inactive device drops its cached token.
 */
internal fun checkLicense(ctx: Context, timeoutMs: Int): String {
    // Without a stored church, no network request is made.
    val church = getChurchId(ctx) ?: return "no_church"
    // Any failure to get a nonce is reported as "offline", whatever its cause.
    val nonce = fetchNonce(timeoutMs) ?: return "offline"
    val kh = SessionManager.getKeyFingerprint()
    // Unlike registration, the check sends key_hash and no public key. The signed text follows the
    // same pattern with action "check".
    val body = JSONObject().put("action", "check")
        .put("church_id", church)
        .put("key_hash", kh)
        .put("nonce", nonce)
        .put("signature", SessionManager.signMessage("gc-license:v1:check:$church:$kh:$nonce"))
    // Both requests use the same timeout, so the whole check can take about twice timeoutMs.
    val r = SessionManager.postRequest("https://license-api.example/functions/v1/license", body,
        timeoutMs = timeoutMs)
    // Every response carries server_time, also failed ones.
    storeServerTime(ctx, r.body)
    // On success the new token replaces the old one, last_check is updated and any problem is
    // cleared.
    return if (r.isSuccess) {
        SessionManager.writeEncrypted(ctx, "license_token", r.body.optString("token"))
        ctx.getSharedPreferences("gc_license", Context.MODE_PRIVATE).edit()
            .putLong("last_check", System.currentTimeMillis())
            .putString("problem", "").apply()
        ""
    } else {
        // Only these two codes drop the token. Other errors keep the cached token, so the plan
        // stays in force until the token's exp.
        when (val err = r.errorCode) {
            "not_registered", "device_inactive" -> {
                // With the token cleared, loadVerifiedLicense returns null, so the next fetchPlan
                // gives STARTER. cachedPlan itself is not changed here.
                SessionManager.writeEncrypted(ctx, "license_token", null)
                ctx.getSharedPreferences("gc_license", Context.MODE_PRIVATE).edit()
                    .putString("problem", err)
                    .putLong("last_check", System.currentTimeMillis()).apply()
                err
            }
            else -> err
        }
    }
}

package app.audio

import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.random.Random

/**
 * ONVIF pan/tilt/zoom control for an IP camera. Presets are saved with the
 * "GC n" label, STOP halts the move, and levels drive a continuous move.
 *
 * Requests are SOAP 1.2 over HTTP with WS-Security password-digest login, and
 * answers are parsed with regular expressions.
 *
 * Every call blocks on the network.
 */
class OnvifPtzClient(
    private val host: String,
    private val port: Int,
    private val username: String,
    private val password: String,
) : CameraEvents {

    /** PTZ service address from the camera's GetCapabilities answer. */
    private var ptzUrl: String? = null
    /** Media profile whose PTZ configuration the commands act on. */
    private var profileToken: String? = null
    /**
     * Offset between this phone's clock and the camera's, applied to the
     * timestamp that the password digest signs.
     */
    private var timeOffsetMs = 0L
    /** Preset number to ONVIF preset token, refreshed from GetPresets. */
    private val presets = HashMap<Int, String>()

    /** ONVIF device service address. */
    private val deviceUrl get() = "http://$host:$port/onvif/device_service"

    override fun onReady() {
        connect()
        sendSoap(ptzUrl!!,
            "<tptz:GotoHomePosition><tptz:ProfileToken>$profileToken" +
                "</tptz:ProfileToken></tptz:GotoHomePosition>")
    }

    override fun onRotation(orientation: Int) {
        connect()
        loadPresets()
        // With no mapped preset, the number itself is sent as the preset token.
        val token = presets[orientation] ?: orientation.toString()
        sendSoap(ptzUrl!!,
            "<tptz:GotoPreset><tptz:ProfileToken>$profileToken</tptz:ProfileToken>" +
                "<tptz:PresetToken>$token</tptz:PresetToken></tptz:GotoPreset>")
    }

    override fun onStop() {
        connect()
        sendSoap(ptzUrl!!,
            "<tptz:Stop><tptz:ProfileToken>$profileToken</tptz:ProfileToken>" +
                "<tptz:PanTilt>true</tptz:PanTilt><tptz:Zoom>true</tptz:Zoom></tptz:Stop>")
    }

    override fun onMode(preset: Int) {
        connect()
        loadPresets()
        val existing = presets[preset]
        // Sending an existing token overwrites that preset. Without one, the camera creates a new
        // preset.
        val tokenArg = if (existing != null) {
            "<tptz:PresetToken>$existing</tptz:PresetToken>"
        } else {
            ""
        }
        sendSoap(ptzUrl!!,
            "<tptz:SetPreset><tptz:ProfileToken>$profileToken</tptz:ProfileToken>" +
                "<tptz:PresetName>GC $preset</tptz:PresetName>$tokenArg</tptz:SetPreset>")
    }

    override fun onLevels(pan: Float, tilt: Float, zoom: Float) {
        connect()
        // Velocities are clamped to [-1, 1], so 1.5 is sent as 1.0.
        sendSoap(ptzUrl!!,
            "<tptz:ContinuousMove><tptz:ProfileToken>$profileToken</tptz:ProfileToken>" +
                "<tptz:Velocity><tt:PanTilt x=\"${pan.coerceIn(-1f, 1f)}\" " +
                "y=\"${tilt.coerceIn(-1f, 1f)}\"/>" +
                "<tt:Zoom x=\"${zoom.coerceIn(-1f, 1f)}\"/></tptz:Velocity>" +
                "</tptz:ContinuousMove>")
    }

    /** Reads presets and their names, mapping the "GC n" labels back to numbers. */
    private fun loadPresets() {
        val answer = sendSoap(ptzUrl!!,
            "<tptz:GetPresets><tptz:ProfileToken>$profileToken" +
                "</tptz:ProfileToken></tptz:GetPresets>")
        // The map is cleared only after GetPresets succeeded. A failed request throws first and
        // leaves the old map in place.
        presets.clear()
        // Each <Preset> block carries its token as an attribute and its name as
        // an element.
        val block = Regex("""Preset[^>]*token="([^"]+)"[^>]*>(.*?)</(?:\w+:)?Preset>""",
            RegexOption.DOT_MATCHES_ALL)
        for ((index, match) in block.findAll(answer).withIndex()) {
            val name = findTagValue(match.groupValues[2], "Name").orEmpty()
            // Presets carrying a GC number map to it; others to their
            // 1-based position in the answer.
            val orientation = Regex("GC (\\d+)").find(name)
                ?.groupValues?.get(1)?.toIntOrNull() ?: (index + 1)
            // The first preset in the answer wins a number. A positional number can collide with a
            // later "GC n" label, and the later preset is then dropped.
            presets.putIfAbsent(orientation, match.groupValues[1])
        }
    }

    /** Finds the PTZ address and a media profile token; caches them. */
    @Synchronized
    private fun connect() {
        // The address and token are cached only once both are found. A throw further down leaves
        // one of them null, so the next call retries the whole lookup.
        if (ptzUrl != null && profileToken != null) return

        // Ask for the camera's own time first, before signing anything; this
        // call is sent without a login.
        try {
            // This call goes out without a login because the digest needs the offset it yields. If
            // it fails, the offset stays at 0.
            val clock = sendSoap(deviceUrl,
                "<tds:GetSystemDateAndTime/>", authenticated = false)
            val utc = Regex("<(?:\\w+:)?UTCDateTime>(.*?)</(?:\\w+:)?UTCDateTime>",
                RegexOption.DOT_MATCHES_ALL).find(clock)?.groupValues?.get(1)
            if (utc != null) {
                // Calendar months are zero-based, hence the -1. A missing tag reads as 0. The
                // milliseconds field keeps the phone's current value, so the offset can be off by
                // under a second.
                val cameraMs = java.util.Calendar.getInstance(
                    java.util.TimeZone.getTimeZone("UTC")).apply {
                    set(parseIntTag(utc, "Year"), parseIntTag(utc, "Month") - 1,
                        parseIntTag(utc, "Day"), parseIntTag(utc, "Hour"),
                        parseIntTag(utc, "Minute"), parseIntTag(utc, "Second"))
                }.timeInMillis
                // The offset is camera time minus phone time, so a camera 30 s ahead gives 30000,
                // and every later Created stamp is shifted by it. Without this, a camera with a
                // drifted clock can reject the digest as stale.
                timeOffsetMs = cameraMs - System.currentTimeMillis()
            }
        } catch (_: Exception) {
            // Keep the phone's own clock.
        }

        val capabilities = sendSoap(deviceUrl,
            "<tds:GetCapabilities><tds:Category>All</tds:Category></tds:GetCapabilities>")
        ptzUrl = findServiceAddress(capabilities, "PTZ")
            ?: throw java.io.IOException("PTZ: this camera has no PTZ (ONVIF)")
        // Without a Media entry, GetProfiles is sent to the device service.
        val mediaUrl = findServiceAddress(capabilities, "Media") ?: deviceUrl

        val profiles = sendSoap(mediaUrl, "<trt:GetProfiles/>")
        // Only the first profile found is used.
        profileToken = Regex("Profiles[^>]*token=\"([^\"]+)\"").find(profiles)
            ?.groupValues?.get(1)
            ?: throw java.io.IOException("PTZ: no media profile")
    }

    /**
     * Sends one SOAP request and returns the response body.
     *
     * [authenticated] false sends the request without the WS-Security header.
     */
    private fun sendSoap(url: String, body: String, authenticated: Boolean = true): String {
        // An empty user name sends no Security header at all, even for authenticated calls.
        val header = if (username.isNotEmpty() && authenticated) {
            // WS-Security password digest: hash(nonce + created + password).
            val nonce = ByteArray(16).also { Random.nextBytes(it) }
            val created = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }
                .format(Date(System.currentTimeMillis() + timeOffsetMs))
            // The nonce enters the hash as raw bytes but is sent Base64-encoded in the header.
            val digest = MessageDigest.getInstance("SHA-1").apply {
                update(nonce)
                update(created.toByteArray(Charsets.UTF_8))
                update(password.toByteArray(Charsets.UTF_8))
            }.digest().let { Base64.getEncoder().encodeToString(it) }
            "<s:Header><Security s:mustUnderstand=\"1\" xmlns=\"http://docs.oasis-open.org/wss/2004" +
                "/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\"><UsernameToken><Username>" +
                username.xmlEscape() + "</Username><Password Type=\"http://docs.oasis-open.org/wss/2004" +
                "/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest\">$digest</Password>" +
                "<Nonce EncodingType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap" +
                "-message-security-1.0#Base64Binary\">" +
                Base64.getEncoder().encodeToString(nonce) +
                "</Nonce><Created xmlns=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity" +
                "-utility-1.0.xsd\">$created</Created></UsernameToken></Security></s:Header>"
        } else {
            ""
        }

        val envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><s:Envelope " +
            "xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" " +
            "xmlns:tptz=\"http://www.onvif.org/ver20/ptz/wsdl\" " +
            "xmlns:tt=\"http://www.onvif.org/ver10/schema\" " +
            "xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\" " +
            "xmlns:tds=\"http://www.onvif.org/ver10/device/wsdl\">" +
            header + "<s:Body>" + body + "</s:Body></s:Envelope>"

        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 3000
        connection.readTimeout = 4000
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8")
        connection.outputStream.use { it.write(envelope.toByteArray(Charsets.UTF_8)) }

        // A missing error stream yields an empty answer rather than null.
        val code = connection.responseCode
        val answer = (if (code in 200..299) connection.inputStream
            else connection.errorStream)?.use { it.readBytes().toString(Charsets.UTF_8) }
            .orEmpty()
        // A 401 status or a NotAuthorized fault body is reported as a credential error. Any other
        // non-2xx status is reported with its code.
        if (code !in 200..299) {
            throw java.io.IOException(
                if (answer.contains("NotAuthorized", ignoreCase = true) || code == 401) {
                    "PTZ: wrong user name or password"
                } else {
                    "PTZ: camera answered $code"
                })
        }
        return answer
    }

    private companion object {
        fun findServiceAddress(xml: String, service: String): String? {
            // The lazy match takes the first XAddr after the service's opening tag.
            val block = Regex("<(?:\\w+:)?$service>.*?<(?:\\w+:)?XAddr>([^<]+)</",
                RegexOption.DOT_MATCHES_ALL)
            return block.find(xml)?.groupValues?.get(1)?.trim()
        }

        /**
         * A missing or non-numeric value reads as 0.
         */
        fun parseIntTag(xml: String, tag: String): Int =
            findTagValue(xml, tag)?.toIntOrNull() ?: 0

        fun findTagValue(xml: String, tag: String): String? =
            Regex("<(?:\\w+:)?$tag[^>]*>([^<]*)</(?:\\w+:)?$tag>").find(xml)
                ?.groupValues?.get(1)?.trim()

        // Minimal escaping so a user name with & or < cannot break the XML.
        fun String.xmlEscape() = replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    }
}

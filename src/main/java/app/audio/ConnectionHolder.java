package app.audio;

import android.util.Log;

import app.director.ui.DigestHeaderBuilder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Ref;

/**
 * RTSP client of one IP camera: OPTIONS, DESCRIBE, SETUP (RTP interleaved over the RTSP TCP
 * connection) and PLAY, with Basic or Digest login. H.264 RTP packets are put back together into
 * Annex B access units and handed to the frame sink as (pts in µs, key frame, data); key frames
 * carry SPS and PPS in front. connect() blocks until the stream ends, fails or is closed.
 */
public final class ConnectionHolder {
    public final String url;
    /** Receives (Long pts µs, Boolean key frame, byte[] Annex B access unit). */
    public final Function3 frames;
    /** Receives status texts. */
    public final Function1 status;
    public String username = "";
    public String password = "";
    public volatile boolean closed;
    public volatile Socket socket;

    private OutputStream out;
    private DataInputStream in;
    private int cseq;
    /** Builds the Authorization value from (method, uri); null until the camera asks for a login. */
    private Function2 authorizer;
    private final Ref.IntRef nonceCounter = new Ref.IntRef();
    private byte[] sps;
    private byte[] pps;

    public ConnectionHolder(String url, Function3 frames, Function1 status) {
        this.url = url;
        this.frames = frames;
        this.status = status;
    }

    /** Lowercase hex MD5 of the UTF-8 text, as HTTP Digest uses it. */
    public static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 255));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void connect() throws IOException {
        URI uri = URI.create(this.url.trim());
        if (!"rtsp".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null) {
            throw new IOException("Not an rtsp:// address");
        }
        String userInfo = uri.getRawUserInfo();
        if (userInfo != null) {
            userInfo = userInfo.replace("+", "%2B");
            int colon = userInfo.indexOf(':');
            this.username = URLDecoder.decode(colon < 0 ? userInfo : userInfo.substring(0, colon), "UTF-8");
            this.password = colon < 0 ? "" : URLDecoder.decode(userInfo.substring(colon + 1), "UTF-8");
        }
        int port = uri.getPort() > 0 ? uri.getPort() : 554;
        String base = baseAddress();
        Socket s = new Socket();
        this.socket = s;
        try {
            s.setTcpNoDelay(true);
            s.connect(new InetSocketAddress(uri.getHost(), port), 5000);
            s.setSoTimeout(10000);
            if (this.closed) {
                throw new IOException("closed");
            }
            this.out = s.getOutputStream();
            this.in = new DataInputStream(new BufferedInputStream(s.getInputStream(), 65536));

            request("OPTIONS", base, null, new LinkedHashMap());
            LinkedHashMap describeHeaders = new LinkedHashMap();
            describeHeaders.put("Accept", "application/sdp");
            Response describe = request("DESCRIBE", base, null, describeHeaders);
            String contentBase = describe.header("content-base");
            String control = videoControl(describe.body, contentBase != null ? contentBase : base);

            LinkedHashMap setupHeaders = new LinkedHashMap();
            setupHeaders.put("Transport", "RTP/AVP/TCP;unicast;interleaved=0-1");
            Response setup = request("SETUP", control, null, setupHeaders);
            String sessionHeader = setup.header("session");
            if (sessionHeader == null) {
                throw new IOException("RTSP: no session from the camera");
            }
            String[] parts = sessionHeader.split(";");
            String session = parts[0].trim();
            int timeout = 60;
            for (String part : parts) {
                String p = part.trim().toLowerCase(Locale.ROOT);
                if (p.startsWith("timeout=")) {
                    try {
                        timeout = Integer.parseInt(p.substring(8).trim());
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            LinkedHashMap playHeaders = new LinkedHashMap();
            playHeaders.put("Range", "npt=0.000-");
            request("PLAY", base, session, playHeaders);
            this.status.invoke("\u25b6 RTSP");
            // The stream is read without a timeout; the keep-alive holds the session open.
            s.setSoTimeout(0);
            Thread keepAlive = new Thread(new WorkerTask(timeout, this, s, session), "gc-rtsp-keep");
            keepAlive.setDaemon(true);
            keepAlive.start();
            readStream();
        } finally {
            try {
                s.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** Writes one request on the base address (used by the keep-alive: GET_PARAMETER). */
    public void sendRequest(String method, String session, Map headers) throws IOException {
        writeRequest(method, baseAddress(), session, headers);
    }

    /** The camera address without the login. */
    private String baseAddress() {
        URI uri = URI.create(this.url.trim());
        return "rtsp://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "")
                + (uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath())
                + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
    }

    private void writeRequest(String method, String target, String session, Map headers) throws IOException {
        StringBuilder sb = new StringBuilder();
        synchronized (this) {
            this.cseq++;
            sb.append(method).append(' ').append(target).append(" RTSP/1.0\r\n");
            sb.append("CSeq: ").append(this.cseq).append("\r\n");
            sb.append("User-Agent: FenviRia\r\n");
            Function2 auth = this.authorizer;
            if (auth != null) {
                sb.append("Authorization: ").append((String) auth.invoke(method, target)).append("\r\n");
            }
            if (session != null) {
                sb.append("Session: ").append(session).append("\r\n");
            }
            for (Object entry : headers.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            }
            sb.append("\r\n");
            OutputStream o = this.out;
            if (o == null) {
                throw new IOException("not connected");
            }
            o.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            o.flush();
        }
    }

    /** Sends a request and reads its answer; a 401 is answered once with the login the camera asks for. */
    private Response request(String method, String target, String session, Map headers) throws IOException {
        writeRequest(method, target, session, headers);
        Response response = readResponse(this.in.readUnsignedByte());
        if (response.code == 401) {
            String challenge = response.header("www-authenticate");
            if (challenge == null || this.username.isEmpty()) {
                throw new IOException("RTSP: the camera needs a user name and password");
            }
            if (challenge.regionMatches(true, 0, "Digest", 0, 6)) {
                this.authorizer = new DigestHeaderBuilder(this, param(challenge, "realm"), param(challenge, "nonce"),
                        param(challenge, "qop"), this.nonceCounter, param(challenge, "opaque"));
            } else {
                this.authorizer = new AspectLogger(Base64.getEncoder().encodeToString(
                        (this.username + ":" + this.password).getBytes(StandardCharsets.UTF_8)));
            }
            writeRequest(method, target, session, headers);
            response = readResponse(this.in.readUnsignedByte());
        }
        if (response.code == 401) {
            throw new IOException("RTSP: wrong user name or password");
        }
        if (response.code != 200) {
            throw new IOException("RTSP " + method + ": camera answered " + response.code);
        }
        return response;
    }

    private static String param(String header, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(name + "=\"?([^\",]*)\"?", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(header);
        return m.find() ? m.group(1) : "";
    }

    /** Reads an answer whose first byte was already read. */
    private Response readResponse(int first) throws IOException {
        String statusLine = ((char) first) + readLine();
        Response response = new Response();
        String[] words = statusLine.split(" ");
        if (words.length < 2 || !words[0].startsWith("RTSP/")) {
            throw new IOException("Not an RTSP answer: " + statusLine);
        }
        response.code = Integer.parseInt(words[1].trim());
        String line;
        while (!(line = readLine()).isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                response.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        String length = response.header("content-length");
        if (length != null) {
            byte[] body = new byte[Integer.parseInt(length.trim())];
            this.in.readFully(body);
            response.body = new String(body, StandardCharsets.UTF_8);
        }
        return response;
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        while (true) {
            int b = this.in.readUnsignedByte();
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Control address of the first video track of the SDP; keeps its SPS and PPS. */
    private String videoControl(String sdp, String base) throws IOException {
        boolean video = false;
        String control = null;
        for (String raw : sdp.split("\n")) {
            String line = raw.trim();
            if (line.startsWith("m=")) {
                if (video && control != null) {
                    break;
                }
                video = line.startsWith("m=video");
            } else if (video && line.startsWith("a=control:")) {
                control = line.substring(10).trim();
            } else if (video && line.startsWith("a=fmtp:") && line.contains("sprop-parameter-sets=")) {
                String sets = line.substring(line.indexOf("sprop-parameter-sets=") + 21).split(";")[0].trim();
                String[] nals = sets.split(",");
                try {
                    this.sps = Base64.getDecoder().decode(nals[0]);
                    if (nals.length > 1) {
                        this.pps = Base64.getDecoder().decode(nals[1]);
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        if (!video && control == null) {
            throw new IOException("RTSP: the camera offers no video");
        }
        if (control == null || control.equals("*")) {
            return base;
        }
        if (control.startsWith("rtsp://")) {
            return control;
        }
        return base.endsWith("/") ? base + control : base + "/" + control;
    }

    /** Reads interleaved packets until closed; RTP of channel 0 becomes access units. */
    private void readStream() throws IOException {
        ByteArrayOutputStream unit = new ByteArrayOutputStream(256 * 1024);
        boolean key = false;
        boolean haveSps = false;
        long unitTimestamp = -1;
        long firstTimestamp = -1;
        byte[] packet = new byte[65536];
        while (!this.closed) {
            int first = this.in.readUnsignedByte();
            if (first != '$') {
                // An answer to the keep-alive: read and drop it.
                readResponse(first);
                continue;
            }
            int channel = this.in.readUnsignedByte();
            int length = this.in.readUnsignedShort();
            this.in.readFully(packet, 0, length);
            if (channel != 0 || length < 12) {
                continue;
            }
            int csrc = packet[0] & 15;
            boolean extension = (packet[0] & 16) != 0;
            boolean marker = (packet[1] & 128) != 0;
            long timestamp = ((packet[4] & 255L) << 24) | ((packet[5] & 255L) << 16) | ((packet[6] & 255L) << 8) | (packet[7] & 255L);
            int offset = 12 + csrc * 4;
            if (extension && offset + 4 <= length) {
                offset += 4 + (((packet[offset + 2] & 255) << 8) | (packet[offset + 3] & 255)) * 4;
            }
            int end = length;
            if ((packet[0] & 32) != 0) {
                end -= packet[length - 1] & 255;
            }
            if (offset >= end) {
                continue;
            }
            // A new timestamp without a marker on the last packet still ends the previous unit.
            if (unitTimestamp >= 0 && timestamp != unitTimestamp && unit.size() > 0) {
                firstTimestamp = emit(unit, key, haveSps, unitTimestamp, firstTimestamp);
                key = false;
                haveSps = false;
            }
            unitTimestamp = timestamp;
            int nalType = packet[offset] & 31;
            if (nalType >= 1 && nalType <= 23) {
                key |= nalType == 5;
                haveSps |= nalType == 7;
                startCode(unit);
                unit.write(packet, offset, end - offset);
            } else if (nalType == 24) {
                // STAP-A: several NAL units, each with a 16-bit size.
                int p = offset + 1;
                while (p + 2 <= end) {
                    int size = ((packet[p] & 255) << 8) | (packet[p + 1] & 255);
                    p += 2;
                    if (size == 0 || p + size > end) {
                        break;
                    }
                    int t = packet[p] & 31;
                    key |= t == 5;
                    haveSps |= t == 7;
                    startCode(unit);
                    unit.write(packet, p, size);
                    p += size;
                }
            } else if (nalType == 28 && offset + 2 <= end) {
                // FU-A: one NAL unit cut into pieces; the first piece rebuilds its header.
                int fuHeader = packet[offset + 1] & 255;
                int t = fuHeader & 31;
                if ((fuHeader & 128) != 0) {
                    key |= t == 5;
                    haveSps |= t == 7;
                    startCode(unit);
                    unit.write((packet[offset] & 0xE0) | t);
                }
                unit.write(packet, offset + 2, end - offset - 2);
            }
            if (marker && unit.size() > 0) {
                firstTimestamp = emit(unit, key, haveSps, timestamp, firstTimestamp);
                key = false;
                haveSps = false;
                unitTimestamp = -1;
            }
        }
    }

    private static void startCode(ByteArrayOutputStream unit) {
        unit.write(0);
        unit.write(0);
        unit.write(0);
        unit.write(1);
    }

    /** Hands one access unit on; key frames without in-band SPS get the SDP's in front. Returns the first timestamp. */
    private long emit(ByteArrayOutputStream unit, boolean key, boolean haveSps, long timestamp, long firstTimestamp) {
        if (firstTimestamp < 0) {
            firstTimestamp = timestamp;
        }
        byte[] data = unit.toByteArray();
        unit.reset();
        if (key && !haveSps && this.sps != null && this.pps != null) {
            ByteArrayOutputStream withConfig = new ByteArrayOutputStream(data.length + this.sps.length + this.pps.length + 8);
            startCode(withConfig);
            withConfig.write(this.sps, 0, this.sps.length);
            startCode(withConfig);
            withConfig.write(this.pps, 0, this.pps.length);
            withConfig.write(data, 0, data.length);
            data = withConfig.toByteArray();
        }
        // 90 kHz RTP clock, with wrap-around of the 32-bit timestamp.
        long ticks = (timestamp - firstTimestamp) & 0xFFFFFFFFL;
        try {
            this.frames.invoke(ticks * 1000 / 90, key, data);
        } catch (Exception e) {
            Log.w("FenviRia", "rtsp frame: " + e.getMessage());
        }
        return firstTimestamp;
    }

    private static final class Response {
        int code;
        final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        String body = "";

        String header(String name) {
            return this.headers.get(name);
        }
    }
}

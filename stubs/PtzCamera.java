// Stand-in for a PTZ IP camera, on this machine only: it answers the ONVIF calls of
// app.audio.OnvifPtzClient (SOAP 1.2 over HTTP, WS-Security password digest) and the VISCA
// commands of app.audio.UdpCommandSender (raw VISCA on UDP, and VISCA-over-IP with its 8-byte
// header). It keeps the camera's state (position, moving, zoom, presets) while it runs and writes
// every command it was told to stdout and to its journal, GET /journal.
//
//   java stubs/PtzCamera.java [httpPort=8890] [viscaPort=1259] [viscaIpPort=52381] [user] [password]
//
// With a user name given, every ONVIF call but GetSystemDateAndTime needs a valid digest.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PtzCamera {
    static final List<String> journal = new ArrayList<>();
    /** Preset token to name. */
    static final Map<String, String> presets = new LinkedHashMap<>();
    static float pan, tilt, zoom;
    static float panSpeed, tiltSpeed, zoomSpeed;
    static int nextPreset = 1;
    static int httpPort;
    static String user = "", password = "";

    public static void main(String[] args) throws Exception {
        httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8890;
        int viscaPort = args.length > 1 ? Integer.parseInt(args[1]) : 1259;
        int viscaIpPort = args.length > 2 ? Integer.parseInt(args[2]) : 52381;
        if (args.length > 3) user = args[3];
        if (args.length > 4) password = args[4];
        InetAddress loopback = InetAddress.getLoopbackAddress();

        HttpServer server = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        server.createContext("/onvif/", PtzCamera::onvif);
        server.createContext("/journal", exchange -> {
            StringBuilder sb = new StringBuilder();
            synchronized (journal) {
                for (String line : journal) sb.append(line).append('\n');
            }
            reply(exchange, 200, "text/plain", sb.toString());
        });
        server.start();
        startVisca(loopback, viscaPort, false);
        startVisca(loopback, viscaIpPort, true);
        System.out.println("PTZ camera stand-in: ONVIF http://127.0.0.1:" + httpPort + "/onvif/device_service, VISCA udp "
                + viscaPort + ", VISCA-over-IP udp " + viscaIpPort);
    }

    static void record(String line) {
        synchronized (journal) {
            journal.add(line);
        }
        System.out.println(line);
    }

    // ---- ONVIF ----

    static void onvif(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher op = Pattern.compile("<s:Body>\\s*<(?:\\w+:)?(\\w+)").matcher(body);
        if (!op.find()) {
            reply(exchange, 400, "text/plain", "no SOAP body");
            return;
        }
        String action = op.group(1);
        if (!action.equals("GetSystemDateAndTime") && !user.isEmpty() && !authorized(body)) {
            record("onvif " + action + " refused: bad login");
            reply(exchange, 400, "application/soap+xml", envelope(
                    "<s:Fault><s:Code><s:Value>s:Sender</s:Value><s:Subcode><s:Value>ter:NotAuthorized</s:Value>"
                            + "</s:Subcode></s:Code><s:Reason><s:Text xml:lang=\"en\">Sender not authorized</s:Text>"
                            + "</s:Reason></s:Fault>"));
            return;
        }
        String answer;
        synchronized (PtzCamera.class) {
            answer = handle(action, body);
        }
        reply(exchange, 200, "application/soap+xml", envelope(answer));
    }

    static String handle(String action, String body) {
        String base = "http://127.0.0.1:" + httpPort + "/onvif/";
        switch (action) {
            case "GetSystemDateAndTime": {
                ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
                record("onvif GetSystemDateAndTime");
                return "<tds:GetSystemDateAndTimeResponse><tds:SystemDateAndTime><tt:DateTimeType>NTP</tt:DateTimeType>"
                        + "<tt:UTCDateTime><tt:Time><tt:Hour>" + now.getHour() + "</tt:Hour><tt:Minute>" + now.getMinute()
                        + "</tt:Minute><tt:Second>" + now.getSecond() + "</tt:Second></tt:Time><tt:Date><tt:Year>"
                        + now.getYear() + "</tt:Year><tt:Month>" + now.getMonthValue() + "</tt:Month><tt:Day>"
                        + now.getDayOfMonth() + "</tt:Day></tt:Date></tt:UTCDateTime></tds:SystemDateAndTime>"
                        + "</tds:GetSystemDateAndTimeResponse>";
            }
            case "GetCapabilities":
                record("onvif GetCapabilities");
                return "<tds:GetCapabilitiesResponse><tds:Capabilities><tt:Media><tt:XAddr>" + base + "media_service"
                        + "</tt:XAddr></tt:Media><tt:PTZ><tt:XAddr>" + base + "ptz_service</tt:XAddr></tt:PTZ>"
                        + "</tds:Capabilities></tds:GetCapabilitiesResponse>";
            case "GetProfiles":
                record("onvif GetProfiles");
                return "<trt:GetProfilesResponse><trt:Profiles token=\"profile_1\" fixed=\"true\"><tt:Name>main</tt:Name>"
                        + "</trt:Profiles></trt:GetProfilesResponse>";
            case "GetPresets": {
                record("onvif GetPresets");
                StringBuilder sb = new StringBuilder("<tptz:GetPresetsResponse>");
                for (Map.Entry<String, String> e : presets.entrySet()) {
                    sb.append("<tptz:Preset token=\"").append(e.getKey()).append("\"><tt:Name>").append(e.getValue())
                            .append("</tt:Name></tptz:Preset>");
                }
                return sb.append("</tptz:GetPresetsResponse>").toString();
            }
            case "ContinuousMove": {
                panSpeed = attribute(body, "PanTilt", "x");
                tiltSpeed = attribute(body, "PanTilt", "y");
                zoomSpeed = attribute(body, "Zoom", "x");
                record("onvif ContinuousMove pan=" + panSpeed + " tilt=" + tiltSpeed + " zoom=" + zoomSpeed);
                return "<tptz:ContinuousMoveResponse/>";
            }
            case "Stop":
                // The position moves by the speed it had until stopped.
                pan += panSpeed;
                tilt += tiltSpeed;
                zoom += zoomSpeed;
                panSpeed = tiltSpeed = zoomSpeed = 0;
                record("onvif Stop pan=" + pan + " tilt=" + tilt + " zoom=" + zoom);
                return "<tptz:StopResponse/>";
            case "GotoPreset": {
                String token = tag(body, "PresetToken");
                String name = presets.get(token);
                record("onvif GotoPreset " + token + (name == null ? " (unknown)" : " " + name));
                return "<tptz:GotoPresetResponse/>";
            }
            case "SetPreset": {
                String token = tag(body, "PresetToken");
                if (token == null || token.isEmpty()) token = "preset_" + nextPreset++;
                presets.put(token, tag(body, "PresetName"));
                record("onvif SetPreset " + token + " " + presets.get(token));
                return "<tptz:SetPresetResponse><tptz:PresetToken>" + token + "</tptz:PresetToken></tptz:SetPresetResponse>";
            }
            case "GotoHomePosition":
                pan = tilt = zoom = 0;
                record("onvif GotoHomePosition");
                return "<tptz:GotoHomePositionResponse/>";
            default:
                record("onvif " + action + " (not supported)");
                return "<s:Fault><s:Code><s:Value>s:Receiver</s:Value></s:Code><s:Reason><s:Text xml:lang=\"en\">"
                        + "Action not supported</s:Text></s:Reason></s:Fault>";
        }
    }

    /** WS-Security password digest: Base64(SHA-1(nonce + created + password)). */
    static boolean authorized(String body) {
        String name = tag(body, "Username");
        String digest = tag(body, "Password");
        String nonce = tag(body, "Nonce");
        String created = tag(body, "Created");
        if (name == null || digest == null || nonce == null || created == null || !name.equals(user)) return false;
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            sha.update(Base64.getDecoder().decode(nonce));
            sha.update(created.getBytes(StandardCharsets.UTF_8));
            sha.update(password.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sha.digest()).equals(digest);
        } catch (Exception e) {
            return false;
        }
    }

    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "[^>]*>([^<]*)</(?:\\w+:)?" + name + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    static float attribute(String xml, String element, String attribute) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + element + "[^>]*\\s" + attribute + "=\"([^\"]+)\"").matcher(xml);
        return m.find() ? Float.parseFloat(m.group(1)) : 0f;
    }

    static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" "
                + "xmlns:tt=\"http://www.onvif.org/ver10/schema\" xmlns:tds=\"http://www.onvif.org/ver10/device/wsdl\" "
                + "xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\" xmlns:tptz=\"http://www.onvif.org/ver20/ptz/wsdl\" "
                + "xmlns:ter=\"http://www.onvif.org/ver10/error\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    static void reply(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- VISCA ----

    static void startVisca(InetAddress address, int port, boolean overIp) throws IOException {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(address, port));
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[1024];
            while (true) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    int offset = 0;
                    int length = packet.getLength();
                    byte[] header = null;
                    if (overIp) {
                        // 01 00 (command), 16-bit payload length, 32-bit sequence number.
                        if (length < 8 || buffer[0] != 1 || buffer[1] != 0) {
                            record("visca-ip: bad header");
                            continue;
                        }
                        int payload = ((buffer[2] & 255) << 8) | (buffer[3] & 255);
                        if (payload != length - 8) {
                            record("visca-ip: length " + payload + " but " + (length - 8) + " bytes");
                            continue;
                        }
                        header = new byte[8];
                        System.arraycopy(buffer, 0, header, 0, 8);
                        offset = 8;
                    }
                    String text;
                    synchronized (PtzCamera.class) {
                        text = visca(buffer, offset, length);
                    }
                    record((overIp ? "visca-ip " : "visca ") + text);
                    // ACK (90 41 FF) then completion (90 51 FF), each with the request's header.
                    answer(socket, packet, header, new byte[]{(byte) 0x90, 0x41, (byte) 0xFF});
                    answer(socket, packet, header, new byte[]{(byte) 0x90, 0x51, (byte) 0xFF});
                } catch (IOException e) {
                    record("visca: " + e.getMessage());
                }
            }
        }, "visca-" + port);
        thread.setDaemon(false);
        thread.start();
    }

    static void answer(DatagramSocket socket, DatagramPacket request, byte[] header, byte[] reply) throws IOException {
        byte[] data = reply;
        if (header != null) {
            data = new byte[8 + reply.length];
            data[0] = 1;
            data[1] = 0x11;
            data[2] = 0;
            data[3] = (byte) reply.length;
            System.arraycopy(header, 4, data, 4, 4);
            System.arraycopy(reply, 0, data, 8, reply.length);
        }
        socket.send(new DatagramPacket(data, data.length, request.getSocketAddress()));
    }

    /** Applies one VISCA command and returns what it said. */
    static String visca(byte[] b, int o, int end) {
        int n = end - o;
        if (n < 3 || (b[o] & 255) != 0x81 || (b[end - 1] & 255) != 0xFF) return "malformed " + hex(b, o, end);
        int c1 = b[o + 1] & 255, c2 = b[o + 2] & 255, c3 = n > 3 ? b[o + 3] & 255 : -1;
        if (c1 == 1 && c2 == 6 && c3 == 1 && n >= 9) {
            int panSpeedV = b[o + 4] & 255, tiltSpeedV = b[o + 5] & 255;
            int horizontal = b[o + 6] & 255, vertical = b[o + 7] & 255;
            String h = horizontal == 1 ? "left" : horizontal == 2 ? "right" : "stop";
            String v = vertical == 1 ? "up" : vertical == 2 ? "down" : "stop";
            panSpeed = horizontal == 3 ? 0 : (horizontal == 1 ? -panSpeedV : panSpeedV);
            tiltSpeed = vertical == 3 ? 0 : (vertical == 1 ? tiltSpeedV : -tiltSpeedV);
            return "PanTiltDrive " + h + " " + panSpeedV + ", " + v + " " + tiltSpeedV;
        }
        if (c1 == 1 && c2 == 6 && c3 == 4) {
            pan = tilt = 0;
            return "Home";
        }
        if (c1 == 1 && c2 == 4 && c3 == 7 && n >= 6) {
            int p = b[o + 4] & 255;
            String what = p == 0 ? "stop" : (p & 0xF0) == 0x20 ? "tele " + (p & 15) : (p & 0xF0) == 0x30 ? "wide " + (p & 15) : "?" + p;
            zoomSpeed = p == 0 ? 0 : (p & 0xF0) == 0x20 ? (p & 15) : -(p & 15);
            return "Zoom " + what;
        }
        if (c1 == 1 && c2 == 4 && c3 == 0x3F && n >= 7) {
            int op = b[o + 4] & 255, preset = b[o + 5] & 255;
            if (op == 1) {
                presets.put(String.valueOf(preset), "GC " + preset);
                return "Memory Set " + preset;
            }
            if (op == 2) return "Memory Recall " + preset + (presets.containsKey(String.valueOf(preset)) ? "" : " (not set)");
            if (op == 0) {
                presets.remove(String.valueOf(preset));
                return "Memory Reset " + preset;
            }
        }
        return "unknown " + hex(b, o, end);
    }

    static String hex(byte[] b, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) sb.append(String.format("%02X ", b[i] & 255));
        return sb.toString().trim();
    }
}

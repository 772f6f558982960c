// Stand-in for the LAN lyrics controller (a web app of another program, port 8787) that the Director's
// RemoteController loads at <address>/controller and drives through the page's globals (state, channel,
// socket, songs(), songSections(), selectSongSection(), send(), renderChannels()). It keeps songs and what
// is live on each output (A-J) while it runs; it holds no Bible (bibleFlat stays empty).
// Start: java stubs/LyricsController.java [PORT]   (default 8787)
// GET /controller: the page; GET /state: {channels, songs}; POST /send (form): type=song&title=&lyrics=
// adds a song (parts split at blank lines), type=show&channel=&song=&section= puts a part live,
// type=action&channel=&action=blank blanks the output.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class LyricsController {
    static final List<String[]> songs = new ArrayList<>(); // title, then its parts
    static final Map<String, String> live = new TreeMap<>(); // output -> live item as JSON
    static final Set<String> blank = new HashSet<>();

    static final String PAGE = "<!doctype html><meta charset=utf-8><title>Lyrics controller (stand-in)</title>\n"
        + "<section><input id=songSearch placeholder=Title><textarea id=lyrics></textarea><button onclick=\"send({type:'song',title:songSearch.value,lyrics:lyrics.value})\">Add song</button><div id=songList></div></section>\n"
        + "<section><input id=bibleSearch placeholder='Bible (not kept here)'></section><div id=channels></div>\n"
        + "<script>var state={channels:{},songs:[]},channel='A',socket={readyState:0},currentSong=null,currentSongIndex=-1,currentSectionIndex=0,bibleFlat=[],bibleIndex=0;\n"
        + "function songs(){return state.songs}function songSections(s){return s.sections}\n"
        + "function send(m){var x=new XMLHttpRequest();x.open('POST','/send',false);x.send(new URLSearchParams(m).toString());poll()}\n"
        + "function selectSongSection(i){currentSectionIndex=i;send({type:'show',channel:channel,song:currentSong.id,section:i})}\n"
        + "function pick(i){currentSongIndex=i;currentSong=songs()[i];selectSongSection(0)}\n"
        + "function renderChannels(){var c=state.channels[channel];channels.textContent=channel+': '+(c&&c.live?c.live.primary:'-');"
        + "songList.innerHTML=songs().map(function(s,i){return '<button onclick=pick('+i+')>'+s.title.replace(/</g,'&lt;')+'</button>'}).join('')}\n"
        + "function poll(){fetch('/state').then(function(r){return r.json()}).then(function(s){state=s;socket.readyState=1;renderChannels()},function(){socket.readyState=3})}\n"
        + "setInterval(poll,1000);poll();</script>";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", LyricsController::handle);
        server.start();
        System.out.println("lyrics controller stand-in on 127.0.0.1:" + port);
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), out = null, type = "application/json";
        if (path.equals("/controller")) { out = PAGE; type = "text/html; charset=utf-8"; }
        else if (path.equals("/state")) out = state();
        else if (path.equals("/send") && ex.getRequestMethod().equals("POST")) out = apply(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        System.out.println(ex.getRequestMethod() + " " + path + " -> " + (out == null ? 404 : 200));
        byte[] b = (out == null ? "not found" : out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(out == null ? 404 : 200, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    static String apply(Map<String, String> m) {
        String ch = m.getOrDefault("channel", "A"), t = m.getOrDefault("type", "");
        if (t.equals("song")) {
            List<String> s = new ArrayList<>(List.of(m.getOrDefault("title", "")));
            for (String part : m.getOrDefault("lyrics", "").trim().split("\\n\\s*\\n")) if (!part.isBlank()) s.add(part.trim());
            songs.add(s.toArray(new String[0]));
        } else if (t.equals("show")) {
            int i = Integer.parseInt(m.get("song")), n = Integer.parseInt(m.get("section"));
            String[] s = songs.get(i);
            live.put(ch, "{\"type\":\"song\",\"id\":\"" + i + "#" + n + "\",\"label\":" + q(s[0]) + ",\"primary\":" + q(s[n + 1]) + ",\"secondary\":\"\"}");
            blank.remove(ch);
        } else if (t.equals("action") && "blank".equals(m.get("action"))) blank.add(ch);
        else return null;
        return "{\"ok\":true}";
    }

    static String state() {
        StringBuilder sb = new StringBuilder("{\"channels\":{");
        for (char c = 'A'; c <= 'J'; c++) sb.append(c > 'A' ? "," : "").append("\"").append(c).append("\":{\"live\":").append(live.getOrDefault("" + c, "null")).append(",\"blank\":").append(blank.contains("" + c)).append(",\"logo\":false}");
        sb.append("},\"songs\":[");
        for (int i = 0; i < songs.size(); i++) {
            String[] s = songs.get(i);
            StringJoiner parts = new StringJoiner(",", "[", "]");
            for (int k = 1; k < s.length; k++) parts.add(q(s[k]));
            sb.append(i > 0 ? "," : "").append("{\"id\":\"").append(i).append("\",\"title\":").append(q(s[0])).append(",\"sections\":").append(parts).append("}");
        }
        return sb.append("]}").toString();
    }

    static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String kv : body.split("&")) if (kv.contains("=")) m.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
        return m;
    }

    static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
        return sb.append('"').toString();
    }
}

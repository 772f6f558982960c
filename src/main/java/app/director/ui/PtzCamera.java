/*
 * Holds one camera's stream URL, label, status and optional pan/tilt/zoom settings, and manages
 * its connection. getPtzDriver builds a control driver from ptzKind once and caches it, taking the
 * host and credentials from the stream URL when the explicit ones are empty. connectAsync hands
 * this camera and both callbacks to a DispatchTask on a new thread. disconnect clears running,
 * closes the connection's socket, interrupts the worker and marks the button inactive.
 */
package app.director.ui;

import app.account.DispatchTask;
import app.account.LicenseKt;
import app.audio.CameraEvents;
import app.audio.ConnectionHolder;
import app.audio.OnvifPtzClient;
import app.audio.UdpCommandSender;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;

public final class PtzCamera {
   public final String id;
   public volatile String status;
   public volatile CameraStream button;
   public String label;
   public String url;
   public volatile ConnectionHolder connection;
   public volatile boolean running;
   public Thread worker;
   public volatile CameraEvents ptzDriver;
   public String ptzKind;
   public String host;
   public int port;
   public String user;
   public String pass;

   public PtzCamera(String id, String label, String url, String ptzKind, String host, int ptzPort, String ptzUser, String ptzPass) {
      this.id = id;
      this.label = label;
      this.url = url;
      this.ptzKind = ptzKind;
      this.host = host;
      this.port = ptzPort;
      this.user = ptzUser;
      this.pass = ptzPass;
      this.status = LicenseKt.localized("Connecting\u2026",
            "\u0c15\u0c28\u0c46\u0c15\u0c4d\u0c1f\u0c4d \u0c05\u0c35\u0c41\u0c24\u0c4b\u0c02\u0c26\u0c3f\u2026");
   }

   /**
    * An empty kind is treated the same as "none".
    */
   public final boolean hasPtz() { return !Intrinsics.areEqual(this.ptzKind, "none") && this.ptzKind.length() > 0; }

   public final CameraEvents getPtzDriver() {
      CameraEvents driver = null;
      if (!this.hasPtz()) return null;
      CameraEvents cached = this.ptzDriver;
      // The driver is built only once, so later edits to ptzKind, host, port or credentials take
      // effect only after ptzDriver is set back to null. A kind that has no driver stores null, so
      // the lookup repeats on every call.
      if (cached != null) return cached;
      String h = this.host;
      // Without an explicit host, fall back to the stream URL's host
      if (h.length() == 0) {
         try {
            h = new URI(StringsKt.trim((CharSequence) this.url).toString()).getHost();
            // A URL with no host, or one that fails to parse, leaves the host empty.
            if (h == null) h = "";
         } catch (Exception e) { h = ""; }
      }
      // Without explicit credentials, take them from the stream URL's user info
      Pair creds;
      if (this.user.length() > 0) {
         creds = new Pair(this.user, this.pass);
      } else {
         try {
            String rawUserInfo = new URI(StringsKt.trim((CharSequence) this.url).toString()).getRawUserInfo();
            if (rawUserInfo == null) rawUserInfo = "";
            rawUserInfo = rawUserInfo.replace("+", "%2B");
            // A literal '+' is kept as a plus rather than decoded to a space. Any parsing error
            // leaves empty credentials.
            String name = URLDecoder.decode(StringsKt.substringBefore(rawUserInfo, ':', rawUserInfo), "UTF-8");
            // Without a ':' the whole user info becomes the name and the password is empty; for
            // example, "cam%40op" gives the name "cam@op" and an empty password.
            String password = URLDecoder.decode(StringsKt.substringAfter(rawUserInfo, ':', ""), "UTF-8");
            creds = new Pair(name, password);
         } catch (Exception e) { creds = new Pair("", ""); }
      }
      String u2 = (String) creds.getFirst();
      String p2 = (String) creds.getSecond();
      String k = this.ptzKind;
      int port = this.port;
      // Each hashCode match is confirmed with equals, so only "onvif", "visca" and "visca-sony"
      // build a driver. A port of zero or below selects that kind's built-in default port.
      switch (k.hashCode()) {
         case 105904596:
            if (k.equals("onvif")) { driver = new OnvifPtzClient(h, port <= 0 ? 80 : port, u2, p2); }
            break;
         case 112217214:
            if (k.equals("visca")) { driver = new UdpCommandSender(h, port <= 0 ? 1259 : port, false); }
            break;
         case 827451670:
            if (k.equals("visca-sony")) { driver = new UdpCommandSender(h, port <= 0 ? 52381 : port, true); }
            break;
      }
      this.ptzDriver = driver;
      return driver;
   }

   public final void connectAsync(Function1 done, Function1 failure) {
      Thread thread = new Thread(new DispatchTask(this, failure, done));
      thread.start();
   }

   public final void disconnect() {
      // Each step skips a missing connection, worker or button, and errors from closing the socket
      // are ignored.
      this.running = false;
      ConnectionHolder conn = this.connection;
      if (conn != null) {
         conn.closed = true;
         try { Socket socket = conn.socket; if (socket != null) { socket.close(); } } catch (Exception e) { }
      }
      Thread thread = this.worker;
      if (thread != null) thread.interrupt();
      CameraStream stream = this.button;
      if (stream != null) CameraStream.setActive(stream, false);
   }
}

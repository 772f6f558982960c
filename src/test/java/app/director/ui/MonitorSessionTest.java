package app.director.ui;


import app.audio.AmfReader;
import app.audio.AudioTask;
import app.audio.H264Codec;

import com.fenviria.switcher.director.DirectorActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The Director's sending half of one monitor link (MonitorSession's queue and the AudioTask 11 sender thread) over
 * loopback. The DirectorActivity is only constructed: the session needs its main handler, not its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorSessionTest {
    @Test
    public void framesWaitForAKeyFrame() throws Exception {
        MonitorServer server = new MonitorServer(Robolectric.buildActivity(DirectorActivity.class).get());
        try (ServerSocket listen = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket monitor = new Socket(listen.getInetAddress(), listen.getLocalPort());
             Socket accepted = listen.accept()) {
            MonitorSession session = new MonitorSession(server, accepted, new DataOutputStream(accepted.getOutputStream()),
                    new DataInputStream(accepted.getInputStream()), "Hall TV", "program");
            server.clients.add(session);
            new Thread(new AudioTask(server, session)).start();
            session.enqueue(3, new byte[] {1}, false);
            session.enqueue(3, new byte[] {2}, true);
            session.enqueue(3, new byte[] {3}, false);
            DataInputStream in = new DataInputStream(monitor.getInputStream());
            AmfReader first = H264Codec.readPacket(in);
            assertEquals(3, first.position);
            assertArrayEquals(new byte[] {2}, first.data);
            assertArrayEquals(new byte[] {3}, H264Codec.readPacket(in).data);
            // The monitor goes away: the sender ends the session and the server lets it go.
            monitor.close();
            for (int i = 0; i < 50 && session.open; i++) {
                session.enqueue(1, new byte[] {'{', '}'}, false);
                Thread.sleep(100);
            }
            assertFalse(session.open);
            assertFalse(server.clients.contains(session));
        }
    }
}

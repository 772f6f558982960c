/*
 * Runs one of three background jobs, chosen by the constructor through mode, with the four fields
 * reused per mode. Mode 0 keeps a request session alive with periodic GET_PARAMETER calls. Mode 1
 * attaches a surface source to the activity. Mode 2 reads typed packets from a camera socket and
 * applies them to the CameraStream until the connection is replaced or fails. Mode 2 is the only
 * one that cleans up after itself, and only if its connection is still the camera's current one.
 */
package app.audio;

import android.util.Log;

import kotlin.ranges.RangesKt;
import app.director.ui.CameraStream;
import app.director.ui.DirectorHandler;
import app.director.ui.SurfaceSource2;
import com.fenviria.switcher.director.DirectorActivity;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import org.json.JSONObject;

public final class WorkerTask implements Runnable {
    /**
     * Channel in mode 1, connection id in mode 2, interval in mode 0.
     */
    public final int id;
    public final int mode;
    public final Object extra;
    public final Object socket;
    public final Object target;


    public WorkerTask(DirectorActivity activity, SurfaceSource2 sink, int channel, Function0 turn) {
        this.mode = 1;
        this.target = activity;
        this.socket = sink;
        this.id = channel;
        this.extra = turn;
    }

    /**
     * Reads from in with H264Codec.readPacket. connectionId must equal camera.connectionCount at
     * start, or the loop ends at once and no cleanup runs.
     */
    public WorkerTask(CameraStream camera, Socket socket, DataInputStream in, int connectionId) {
        this.mode = 2;
        this.target = camera;
        this.socket = socket;
        this.extra = in;
        this.id = connectionId;
    }

    public WorkerTask(int interval, ConnectionHolder holder, Socket socket, String session) {
        this.mode = 0;
        this.id = interval;
        this.target = holder;
        this.socket = socket;
        this.extra = session;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // Keep-alive: sends GET_PARAMETER every half session timeout while this socket is current.
                int interval = this.id;
                ConnectionHolder holder = (ConnectionHolder) this.target;
                Socket socket = (Socket) this.socket;
                String session = (String) this.extra;
                // Half the interval, clamped to 5 to 30 seconds. For example, 60 gives 30000 ms, 4
                // gives 2000 raised to 5000, and 120 gives 60000 cut to 30000.
                long ms = RangesKt.coerceIn((interval * 1000L) / 2, 5000L, 30000L);
                // Stops once the holder is closed or its socket replaced, so an old loop does not
                // ping a new connection.
                while (!holder.closed && holder.socket == socket) {
                    try {
                        Thread.sleep(ms);
                    } catch (InterruptedException e) {
                        break;
                    }
                    try {
                        holder.sendRequest("GET_PARAMETER", session, kotlin.collections.MapsKt.emptyMap());
                    } catch (Exception e) {
                        break;
                    }
                }
                return;
            }

            case 1: {
                // Passes the stored channel minus one.
                int width = this.id - 1;
                SurfaceSource2 source = (SurfaceSource2) this.socket;
                Function0 callback = (Function0) this.extra;
                ((DirectorActivity) this.target).attachSource(source, width, callback);
                return;
            }

            default: {
                CameraStream camera = (CameraStream) this.target;
                Socket socket = (Socket) this.socket;
                DataInputStream dataInputStream = (DataInputStream) this.extra;
                int connectionId = this.id;
                camera.getClass();
                try {
                    // Checked before each packet: once connectionCount changes, this loop ends
                    // after its current read returns.
                    while (connectionId == camera.connectionCount) {
                        H264Codec codec = H264Codec.instance;
                        AmfReader packet = H264Codec.readPacket(dataInputStream);
                        // Any exception, such as end of stream, bad JSON or a packet too short for
                        // its header, falls through to the catch and ends the loop. Unknown types
                        // are ignored.
                        switch (packet.position) {
                            case 1: {
                                JSONObject jSONObject = new JSONObject(new String(packet.data, Charsets.UTF_8));
                                if (Intrinsics.areEqual(jSONObject.optString("t"), "face")) {
                                    // fx defaults to -1.0 when absent.
                                    camera.zoom = (float) jSONObject.optDouble("fx", -1.0d);
                                    camera.lastSeenTime = System.currentTimeMillis();
                                } else if (Intrinsics.areEqual(jSONObject.optString("t"), "status")) {
                                    camera.helloInfo = jSONObject;
                                    // Normalizes turn into 0..359: for example -90 % 360 is -90,
                                    // plus 360 gives 270, and % 360 keeps 270.
                                    camera.frameCount2 = ((jSONObject.optInt("turn", 0) % 360) + 360) % 360;
                                    camera.rotation = (camera.frameCount2 + camera.bitrate) % 360;
                                    camera.flipped = jSONObject.optBoolean("mirror", false);
                                }
                            }

                            break;
                            case 2: {
                                camera.onConfig(packet.data);
                                break;
                            }

                            case 3: {
                                long timestamp = 0;
                                for (int index = 0; index < 8; index++) {
                                    timestamp = (timestamp << 8) | (((long) packet.data[index]) & 255);
                                }
                                // Bit 0 of byte 8 is the key flag. The frame data starts at offset
                                // 9, after the 8-byte timestamp and flag byte.
                                camera.onFrame(timestamp, (packet.data[8] & 1) != 0, packet.data, 9, packet.data.length - 9);
                                break;
                            }

                            case 4: {
                                // Ping: a flagged reply yields the round trip, otherwise echo it back flagged.
                                if (H264Codec.isKeyFrame(packet.data)) {
                                    // Subtracts the echoed send time from now, giving the round
                                    // trip in milliseconds.
                                    camera.lastFrameTime = System.currentTimeMillis() - H264Codec.readTimestamp(packet.data);
                                } else {
                                    DataOutputStream dataOutputStream = camera.outputStream;
                                    if (dataOutputStream != null) {
                                        try {
                                            // Echo failures are ignored; the read loop keeps
                                            // going.
                                            H264Codec.send(codec, dataOutputStream, 4, H264Codec.withKeyFlag(packet.data));
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                                break;
                            }

                            case 5: {
                                System.currentTimeMillis();
                                DirectorHandler directorHandler = camera.pendingState;
                                if (directorHandler != null) {
                                    // Handlers for types 5 and 6 get the raw payload and are
                                    // skipped while unset.
                                    directorHandler.invoke(camera, packet.data);
                                    break;
                                }
                                break;
                            }

                            case 6: {
                                DirectorHandler directorHandler2 = camera.lastState;
                                if (directorHandler2 != null) {
                                    directorHandler2.invoke(camera, packet.data);
                                    break;
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception e2) {
                    Log.i("StudioLink", "camera " + camera.getName() + " left: " + e2.getMessage());
                }
                // Resets state only if no newer connection has taken over, so a replaced reader
                // does not clear the new stream or close its socket.
                if (connectionId == camera.connectionCount) {
                    camera.active = false;
                    camera.outputStream = null;
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                    camera.listener.invoke();
                }
            }
        }
    }
}

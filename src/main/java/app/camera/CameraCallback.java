/*
 * Kotlin one-argument callback whose kind selects what it does with the value passed by a
 * camera-screen dialog, audio source or encoder. The kinds connect to a listed or typed director
 * address, toggle stabilization or fast focus, rename the camera, or stream audio samples or
 * encoded frames over the client's output stream. Every branch that reads the lateinit-style
 * client or engine field throws the uninitialized-property exception while that field is null, so
 * these callbacks must only run after the activity has set it. Kind 0 creates a kind 1 instance to
 * handle its manual-entry dialog, and every branch returns Unit.
 */
package app.camera;

import android.content.SharedPreferences;

import app.account.LicenseKt;
import app.account.UiKit;

import app.audio.H264Codec;

import com.fenviria.switcher.camera.CameraActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.DataOutputStream;

public final class CameraCallback implements Function1 {
    public final int kind;
    public final CameraActivity activity;

    public CameraCallback(CameraActivity cameraActivity, int i) {
        this.kind = i;
        this.activity = cameraActivity;
    }

    @Override
    public final Object invoke(Object object) {
        switch (this.kind) {
            case 0: {
                CameraActivity activity = this.activity;
                int index = (Integer) object;
                // An index inside the peer list connects straight to that discovered director. Any
                // index at or past the end is treated as the extra manual-entry row and opens an
                // address dialog instead; for example, 3 with three peers opens the dialog.
                if (index < activity.peers.size()) {
                    SwitcherLink client = activity.client;
                    if (client == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("client");
                        throw null;
                    }
                    DirectorEndpoint director = (DirectorEndpoint) activity.peers.get(index);
                    client.connect(director.port, director.ip, director.name);
                } else {
                    String title = LicenseKt.localized("Director IP address",
                            "\u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d IP address");
                    SwitcherLink client = activity.client;
                    if (client == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("client");
                        throw null;
                    }
                    DirectorEndpoint current = client.status;
                    String host;
                    // The dialog is prefilled with the IP of the current status endpoint, or with
                    // an empty string when there is no status or its IP is null.
                    if (current == null || (host = current.ip) == null) {
                        host = "";
                    }
                    // The text the user confirms goes to a new kind 1 callback, which does the
                    // actual connect.
                    UiKit.showTextInputDialog(activity, title, host,
                            LicenseKt.localized("shown on the Director screen",
                            "\u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d screen \u0c2e\u0c40\u0c26 \u0c15\u0c28\u0c3f\u0c2a\u0c3f\u0c38\u0c4d\u0c24\u0c41\u0c02\u0c26\u0c3f"),
                            new CameraCallback(activity, 1), 16);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                String ip = (String) object;
                boolean z = CameraActivity.running;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ip, "ip");
                // An empty entry is ignored. Any other text is used both as the IP and as the
                // display name, with the fixed port 48701.
                if (ip.length() > 0) {
                    SwitcherLink client = this.activity.client;
                    if (client == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("client");
                        throw null;
                    }
                    client.connect(48701, ip, ip);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                CameraActivity activity = this.activity;
                int choice = (Integer) object;
                boolean z = CameraActivity.running;
                // Choice 0 toggles stabilization. Any other choice sets fast focus: on for 1, and
                // off for 2 or higher.
                if (choice == 0) {
                    CameraController engine = activity.engine;
                    if (engine == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                        throw null;
                    }
                    // XOR with true flips the flag. The new value is read back, saved under
                    // "stab", and then the camera is reopened on the current surface texture.
                    engine.stabilization ^= true;
                    SharedPreferences.Editor editor = activity.prefs().edit();
                    CameraController engine2 = activity.engine;
                    if (engine2 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                        throw null;
                    }
                    editor.putBoolean("stab", engine2.stabilization).apply();
                    activity.openCamera(activity.surfaceTexture);
                } else {
                    boolean fastFocus = choice == 1;
                    activity.prefs().edit().putBoolean("fastFocus", fastFocus).apply();
                    CameraController engine = activity.engine;
                    if (engine == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("engine");
                        throw null;
                    }
                    // The focus change is posted to the camera handler as a DeferredStateTask of
                    // kind 1. On that thread the task writes wideActive, passed through unchanged,
                    // and the new fastFocus, then calls updateFocusState(true).
                    engine.cameraHandler.post(new DeferredStateTask(engine, engine.wideActive, fastFocus, 1));
                }
                return Unit.INSTANCE;
            }
            case 3: {
                CameraActivity activity = this.activity;
                String name = (String) object;
                boolean z = CameraActivity.running;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "n");
                // An empty name is ignored. A non-empty name is saved in preferences and written
                // into the client's lastMessage. If a director is current, the client then
                // reconnects to the same port, IP and name.
                if (name.length() > 0) {
                    activity.prefs().edit().putString("name", name).apply();
                    SwitcherLink client = activity.client;
                    if (client == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("client");
                        throw null;
                    }
                    // JSONObject.put declares the checked JSONException, which is rethrown here
                    // wrapped in a RuntimeException.
                    try { client.lastMessage.put("name", name); } catch (org.json.JSONException e) { throw new RuntimeException(e); }
                    SwitcherLink client2 = activity.client;
                    if (client2 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("client");
                        throw null;
                    }
                    DirectorEndpoint current = client2.status;
                    if (current != null) {
                        SwitcherLink client3 = activity.client;
                        if (client3 == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("client");
                            throw null;
                        }
                        client3.connect(current.port, current.ip, current.name);
                    }
                }
                return Unit.INSTANCE;
            }
            case 4: {
                CameraActivity activity = this.activity;
                short[] samples = (short[]) object;
                boolean z = CameraActivity.running;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(samples, "mono");
                // Audio is sent only while talking is set; otherwise the samples are dropped and
                // nothing is written.
                if (activity.talking) {
                    // 16-bit samples, little-endian
                    int length = samples.length;
                    // Each sample fills two bytes of audioBuffer, low byte first; for example, -2
                    // (0xFFFE) becomes 0xFE then 0xFF. The buffer must hold at least twice the
                    // sample count, or the loop indexes past its end.
                    for (int i = 0; i < length; i++) {
                        short sample = samples[i];
                        byte[] buffer = activity.audioBuffer;
                        int offset = i * 2;
                        buffer[offset] = (byte) (sample & 0xff);
                        buffer[offset + 1] = (byte) (sample >> 8);
                    }
                    SwitcherLink client = activity.client;
                    if (client == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("client");
                        throw null;
                    }
                    // The whole audioBuffer is sent, not only the bytes filled in this call, and
                    // it is tagged with packet type 6.
                    byte[] data = activity.audioBuffer;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(data, "data");
                    DataOutputStream output = client.output;
                    // A null output means there is no open stream, so the packet is skipped.
                    if (output != null) {
                        try {
                            H264Codec.send(H264Codec.instance, output, 6, data);
                        } catch (Exception e) {
                            // a failed write just drops this packet
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                // Encoded frame bytes are passed through unchanged as packet type 5, and only when
                // the client has an output stream.
                byte[] frame = (byte[]) object;
                boolean z = CameraActivity.running;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(frame, "it");
                SwitcherLink client = this.activity.client;
                if (client == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("client");
                    throw null;
                }
                DataOutputStream output = client.output;
                if (output != null) {
                    try {
                        H264Codec.send(H264Codec.instance, output, 5, frame);
                    } catch (Exception e) {
                        // a failed write just drops this packet
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}

/*
 * Function1 that groups many small mappers under one class; mode picks which one invoke runs.
 * Several modes turn an object into a key or label string: a texture id, a song's sort number or
 * title, a hex byte, a video profile tag, a platform icon with a waiting mark, a monitor session
 * label, or a camera-layout key from JSON. Other modes only null-check a View and return Unit,
 * call onReady, or return a frame's isLive value. Any mode not listed falls to the JSON branch.
 */
package app.director.ui;

import android.view.View;

import app.account.TextHelpers;
import app.audio.CameraEvents;
import com.fenviria.switcher.monitor.MonitorActivity;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LabelFormatter implements Function1 {

    public final int mode;

    public LabelFormatter(int mode) {
        this.mode = mode;
    }

    /**
     * Selects mode 13; the overlay argument is not kept.
     */
    public LabelFormatter(StudioOverlay overlay) {
        this.mode = 13;
    }

    @Override
    public final Object invoke(Object value) {
        switch (mode) {
            case 0: {
                // Modes 0, 1, 3 and 4 only check that the view is non-null.
                Intrinsics.checkNotNullParameter((View) value, "it");
                return Unit.INSTANCE;
            }
            case 1: {
                Intrinsics.checkNotNullParameter((View) value, "it");
                return Unit.INSTANCE;
            }
            case 2: {
                CameraEvents it = (CameraEvents) value;
                Intrinsics.checkNotNullParameter(it, "it");
                it.onReady();
                return Unit.INSTANCE;
            }
            case 3: {
                Intrinsics.checkNotNullParameter((View) value, "it");
                return Unit.INSTANCE;
            }
            case 4: {
                Intrinsics.checkNotNullParameter((View) value, "it");
                return Unit.INSTANCE;
            }
            case 5: {
                SurfaceSource2 it = (SurfaceSource2) value;
                Intrinsics.checkNotNullParameter(it, "it");
                // Modes 5, 6 and 14 all return the texture id as decimal text.
                return String.valueOf(it.textureId);
            }
            case 6: {
                SurfaceSource2 it = (SurfaceSource2) value;
                Intrinsics.checkNotNullParameter(it, "it");
                return String.valueOf(it.textureId);
            }
            case 7: {
                String it = (String) value;
                return Unit.INSTANCE;
            }
            case 8: {
                value = ((FrameHeader) value).isLive;
                return value;
            }
            case 9: {
                Song s = (Song) value;
                Intrinsics.checkNotNullParameter(s, "it");
                // Example: a number of "12" gives 12, while "12a" or an empty number gives
                // Integer.MAX_VALUE. Used as a sort key, that puts songs without a numeric number
                // after all numbered ones.
                Integer n = StringsKt.toIntOrNull(s.number);
                return n == null ? Integer.valueOf(Integer.MAX_VALUE) : n;
            }
            case 10: {
                Song it = (Song) value;
                Intrinsics.checkNotNullParameter(it, "it");
                return it.title;
            }
            case 11: {
                // Example: byte 10 gives "0a" and byte -1 gives "ff", because a negative Byte is
                // formatted as its unsigned value. Mode 16 does the same.
                return String.format("%02x", Arrays.copyOf(new Object[] { (Byte) value }, 1));
            }
            case 12: {
                VideoProfile v = (VideoProfile) value;
                Intrinsics.checkNotNullParameter(v, "it");
                String suffix = v.interlaced ? "bulk" : "";
                // Example: width 1920 and 30 fps give "1920:30", or "1920:30bulk" when interlaced.
                return v.width + ":" + v.fps + suffix;
            }
            case 13: {
                Pair p = (Pair) value;
                Intrinsics.checkNotNullParameter(p, "<destruct>");
                String name = (String) p.component1();
                EncoderSink eg = (EncoderSink) p.component2();
                String icon = StudioOverlay.platformIcon(name);
                // An hourglass is added when the encoder has no RTMP sender or its sender isn't
                // running; otherwise the last part is empty.
                return TextHelpers.joinStrings(" ", icon, eg.rtmpSender == null || !eg.rtmpSender.running ? "\u23f3" : "");
            }
            case 14: {
                SurfaceSource2 it = (SurfaceSource2) value;
                Intrinsics.checkNotNullParameter(it, "it");
                return String.valueOf(it.textureId);
            }
            case 15: {
                MonitorSession s = (MonitorSession) value;
                // Example: a session named Hall with pin 1234 gives "Hall (1234)".
                return s.name + " (" + s.pin + ")";
            }
            case 16: {
                return String.format("%02x", Arrays.copyOf(new Object[] { (Byte) value }, 1));
            }
            default: {
                // Example: {"cams":[1,2],"vert":true} gives "[1,2]true", and a null object gives
                // "false". A change to either cams or vert changes the key.
                JSONObject c = (JSONObject) value;
                String id = "";
                int index = MonitorActivity.slots;
                if (c != null) {
                    JSONArray cams = c.optJSONArray("cams");
                    String str = null;
                    if (cams != null) {
                        str = cams.toString();
                    }
                    if (str != null)
                        id = str;
                }
                boolean vert = false;
                if (c != null) {
                    vert = c.optBoolean("vert");
                }
                return id + vert;
            }
        }
    }
}

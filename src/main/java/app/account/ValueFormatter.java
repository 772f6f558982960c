/*
 * Maps one input to a label, a value or Unit according to kind, so that one class serves as many
 * different single-argument callbacks. Each kind casts its argument to a fixed type, and any other
 * type throws ClassCastException. Some kinds only null-check a view or ignore the value and return
 * Unit. Others pull a field or make one call on an object, such as display names, camera ids,
 * corruption flags or event callbacks. The rest format several values into a compact string, one
 * of which uses separators meant to be split again.
 */
package app.account;

import android.util.Log;
import android.view.Display;
import android.view.View;

import app.audio.CameraEvents;
import app.camera.CameraModule;
import app.camera.Detection;
import app.camera.Lens;
import app.director.ui.CameraStream;
import app.director.ui.EncoderSink;
import app.director.ui.HdmiCardSource;
import app.director.ui.LocalCameraSource;
import app.director.ui.RtmpSender;
import app.director.ui.Song;
import app.director.ui.SongParser;
import app.director.ui.SurfaceSource2;

import com.fenviria.switcher.AccountActivity;
import com.fenviria.switcher.camera.CameraActivity;

import kotlin.collections.IndexedValue;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Triple;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

// Small single-argument callbacks (labels, formatters and no-op handlers) chosen by kind.
public final class ValueFormatter implements Function1 {
    /**
     * Values 0 to 28 pick a case; any other value reaches the default, which expects a
     * SurfaceSource2.
     */
    public final int kind;

    public ValueFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object obj) {
        Object text;
        switch (this.kind) {
            // Kinds 0, 1 and 6 only check that the tapped view is non-null, then return Unit.
            case 0: {
                View view = (View) obj;
                int i = AccountActivity.ZERO_VALUE;
                Intrinsics.checkNotNullParameter(view, "it");
                text = Unit.INSTANCE;
                break;
            }

            case 1: {
                View view = (View) obj;
                int i = AccountActivity.ZERO_VALUE;
                Intrinsics.checkNotNullParameter(view, "it");
                text = Unit.INSTANCE;
                break;
            }

            // Kinds 2 and 3 behave the same, returning the display's name.
            case 2: {
                text = ((Display) obj).getName();
                Intrinsics.checkNotNullExpressionValue(text, "getName(...)");
                break;
            }

            case 3: {
                text = ((Display) obj).getName();
                Intrinsics.checkNotNullExpressionValue(text, "getName(...)");
                break;
            }

            // Kinds 4 and 5 both turn an int array into a List of Integers.
            case 4: {
                int[] values = (int[]) obj;
                Intrinsics.checkNotNullParameter(values, "it");
                text = ArraysKt.toList(values);
                break;
            }

            case 5: {
                int[] values = (int[]) obj;
                Intrinsics.checkNotNullParameter(values, "it");
                text = ArraysKt.toList(values);
                break;
            }

            case 6: {
                View view = (View) obj;
                boolean foreground = CameraActivity.running;
                Intrinsics.checkNotNullParameter(view, "it");
                text = Unit.INSTANCE;
                break;
            }

            case 7: {
                boolean foreground = CameraActivity.running;
                Detection r = (Detection) obj;
                Intrinsics.checkNotNullParameter(r, "it");
                text = String.format("%.2f,%.2f,%.2f,%.2f@%.2f", Arrays.copyOf(new Object[]{r.left, r.top, r.width, r.height, r.confidence}, 5));
                break;
            }

            case 8: {
                CameraModule it = (CameraModule) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                String groupText = it.physical ? "p" : "";
                String separateText = it.separate ? "s" : "";
                String eqText = String.format("%.2f", Arrays.copyOf(new Object[]{Float.valueOf(it.eq)}, 1));
                // Example: id "1", physical true, separate false and eq 1.5 give "1p eq=1.50".
                return it.id + groupText + separateText + " eq=" + eqText;
            }

            case 9: {
                Lens it = (Lens) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                String str = it.label();
                String deviceId = it.camId;
                // A null camId becomes empty, so the label then ends with a trailing space.
                if (deviceId == null) deviceId = "";
                return it.key + " " + str + " " + deviceId;
            }

            case 10: {
                Byte r = (Byte) obj;
                r.byteValue();
                // Always two lowercase hex digits: 10 gives "0a", and a negative byte is shown
                // unsigned, so -1 gives "ff".
                return String.format("%02x", Arrays.copyOf(new Object[]{r}, 1));
            }

            case 11: {
                File file = (File) obj;
                Intrinsics.checkNotNullParameter(file, "it");
                // Reads the whole file as UTF-8 and keeps at most its first 4000 characters.
                text = StringsKt.take(FilesKt.readText(file, kotlin.text.Charsets.UTF_8), 4000);
                break;
            }

            case 12: {
                // The number is not used; the result is Unit.
                Double d = (Double) obj;
                text = Unit.INSTANCE;
                break;
            }

            case 13: {
                String text2 = (String) obj;
                Intrinsics.checkNotNullParameter(text2, "it");
                // Writes the string to the log under the LiveMixer tag.
                Log.i("LiveMixer", text2);
                text = Unit.INSTANCE;
                break;
            }

            case 14: {
                IndexedValue entry = (IndexedValue) obj;
                Intrinsics.checkNotNullParameter(entry, "it");
                // Returns only the element and drops its index.
                text = entry.getValue();
                break;
            }

            case 15: {
                Triple it = (Triple) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                text = (CharSequence) it.getFirst();
                break;
            }

            case 16: {
                HdmiCardSource it = (HdmiCardSource) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                // Kinds 16 and 24 both return the card's vendorProductId.
                text = it.vendorProductId();
                break;
            }

            case 17: {
                Song it = (Song) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                // Kinds 17 and 18 both return SongParser.isCorrupt for the song.
                text = SongParser.isCorrupt(it);
                break;
            }

            case 18: {
                Song it = (Song) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                text = SongParser.isCorrupt(it);
                break;
            }

            case 19: {
                CameraStream it = (CameraStream) obj;
                JSONObject hello = it.helloInfo;
                // Without helloInfo, battery falls back to -1 and temperature to 0, so the label
                // always has three parts.
                int battery = hello != null ? hello.optInt("battery", -1) : -1;
                // Example: name "Cam;1~A", battery 80 and temp 36.6 give "Cam1A~80~37"; Locale.US
                // keeps the rounded temperature in ASCII digits.
                double temp = hello != null ? hello.optDouble("temp", 0.0) : 0.0;
                // Separator characters are removed from the name so the label can be split again.
                text = StringsKt.replace(StringsKt.replace(it.getName(), ";", "", false), "~", "", false) + "~" + battery + "~" + String.format(Locale.US, "%.0f", Arrays.copyOf(new Object[]{Double.valueOf(temp)}, 1));
                break;
            }

            case 20: {
                Pair pair = (Pair) obj;
                Intrinsics.checkNotNullParameter(pair, "it");
                // Kinds 20 and 21 return the pair's first value as text.
                text = (CharSequence) pair.getFirst();
                break;
            }

            case 21: {
                Pair pair = (Pair) obj;
                Intrinsics.checkNotNullParameter(pair, "it");
                text = (CharSequence) pair.getFirst();
                break;
            }

            case 22: {
                LocalCameraSource it = (LocalCameraSource) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                // Kinds 22 and 27 both return the camera id.
                text = it.cameraId;
                break;
            }

            case 23: {
                Pair pair = (Pair) obj;
                Intrinsics.checkNotNullParameter(pair, "<destruct>");
                String text3 = (String) pair.getFirst();
                RtmpSender sender2 = ((EncoderSink) pair.getSecond()).rtmpSender;
                // Appends a check mark only when a sender exists and is running; a missing or
                // stopped sender gets an hourglass instead.
                String labelled = TextHelpers.plusStrings(text3, sender2 != null && sender2.running ? " ✓" : " ⏳");
                text = labelled;
                break;
            }

            case 24: {
                HdmiCardSource it = (HdmiCardSource) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                text = it.vendorProductId();
                break;
            }

            case 25: {
                CameraEvents it = (CameraEvents) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                // Kinds 25 and 26 call onReady or onStop on the listener and return Unit.
                it.onReady();
                text = Unit.INSTANCE;
                break;
            }

            case 26: {
                CameraEvents it = (CameraEvents) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                it.onStop();
                text = Unit.INSTANCE;
                break;
            }

            case 27: {
                LocalCameraSource it = (LocalCameraSource) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                text = it.cameraId;
                break;
            }

            case 28: {
                Pair pair = (Pair) obj;
                Intrinsics.checkNotNullParameter(pair, "<destruct>");
                String text4 = (String) pair.getFirst();
                EncoderSink sink3 = (EncoderSink) pair.getSecond();
                RtmpSender sender3 = sink3.rtmpSender;
                // Keeps at most the first two characters, e.g. "Main" with a running sender gives
                // "Ma🔴"; otherwise an hourglass follows.
                return StringsKt.take(text4, 2) + ((sender3 == null || !sender3.running) ? "⏳" : "🔴");
            }

            default: {
                SurfaceSource2 it = (SurfaceSource2) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                // The texture id is returned as a decimal string.
                text = String.valueOf(it.textureId);
                break;
            }
        }
        return text;
    }
}

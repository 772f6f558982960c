/*
 * Implements Kotlin function interfaces of arity one, two and three in a single class, and each
 * invoke dispatches on kind and casts source to the type that kind expects. The three-argument
 * form builds a reference label from a PositionedText. The two-argument forms either forward a
 * frame to a UvcCapture or rebuild the output surface of an HdmiCardSource. The one-argument forms
 * post found items to the camera handler, send a JSON shot message, log a line, or read a
 * JSONArray entry. Kind and source are fixed at construction, so a mismatched pair fails with
 * ClassCastException only when invoked.
 */
package app.camera;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import app.director.ui.BibleLookup;
import app.director.ui.HdmiCardSource;
import app.director.ui.PositionedText;
import app.director.ui.PtzCamera;
import app.director.ui.CameraStream;
import app.director.ui.UvcCapture;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CallbackAdapter implements Function3, Function1, Function2 {
    public final int kind;
    public final Object source;

    /**
     * Ignores kind: the first argument is passed to BibleLookup.bookName along with the text, and
     * the two integers form a start and end. For example, start 3 and end 5 give "<book>
     * <row>:3-5".
     */
    public Object invoke(Object obj, Object obj2, Object obj3) {
        String str = (String) obj;
        int intValue = (Integer) obj2;
        int intValue2 = (Integer) obj3;
        PositionedText positionedText = (PositionedText) this.source;
        String bookName = BibleLookup.bookName(positionedText.text, str);
        // The range suffix is added only when the end is greater than the start, so 3 and 3, or 5
        // and 3, give just ":3" or ":5".
        String str2 = intValue2 > intValue ? "-" + intValue2 : "";
        return bookName + " " + positionedText.row + ":" + intValue + str2;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // Kind 4 expects a UvcCapture source, and any other kind falls through to the
        // HdmiCardSource branch with the two integers read as width and height.
        switch (this.kind) {
            case 4:
                byte[] bArr = (byte[]) obj;
                int frameValue = (Integer) obj2;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bArr, "d");
                ((UvcCapture) this.source).onFrame(bArr, frameValue);
                return kotlin.Unit.INSTANCE;
            default:
                HdmiCardSource stream = (HdmiCardSource) this.source;
                int intValue = (Integer) obj;
                int intValue2 = (Integer) obj2;
                SurfaceTexture surfaceTexture = stream.surfaceTexture2;
                if (surfaceTexture != null) {
                    surfaceTexture.setDefaultBufferSize(intValue, intValue2);
                }
                // The old Surface is released before a new one is wrapped around the same texture,
                // so the stream keeps at most one Surface.
                Surface surface2 = stream.surface;
                if (surface2 != null) {
                    surface2.release();
                }
                SurfaceTexture surfaceTexture2 = stream.surfaceTexture2;
                Surface surface;
                if (surfaceTexture2 != null) {
                    surface = new Surface(surfaceTexture2);
                } else {
                    surface = null;
                }
                stream.surface = surface;
                UvcCapture capture = stream.capture;
                // The capture gets a list of zero or one surface, and it is empty when the stream
                // has no texture.
                List list = surface != null ? kotlin.collections.CollectionsKt.listOf(surface) : kotlin.collections.CollectionsKt.emptyList();
                capture.outputSurfaces = list;
                return kotlin.Unit.INSTANCE;
        }
    }

    @Override
    public Object invoke(Object obj) {
        // Checked exceptions such as JSONException from put go through rethrow, so they leave this
        // method unchanged and unwrapped.
        try {
            switch (this.kind) {
                case 0:
                    List list = (List) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list, "found");
                    CameraController controller = (CameraController) this.source;
                    // The found list is handed to a TaskRunner posted on the camera handler, not
                    // processed on the caller's thread.
                    controller.cameraHandler.post(new app.account.TaskRunner(controller, list, 4));
                    return kotlin.Unit.INSTANCE;
                case 2:
                    int intValue2 = (Integer) obj;
                    // The shot number sent is the index plus one, so index 0 is sent as "n":1.
                    JSONObject put = new JSONObject().put("t", "shot").put("n", intValue2 + 1).put("clear", true);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                    ((CameraStream) this.source).sendJson(put);
                    return kotlin.Unit.INSTANCE;
                case 3:
                    String str2 = (String) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str2, "it");
                    Log.i("FenviRia", "IP " + ((PtzCamera) this.source).label + ": " + str2);
                    return kotlin.Unit.INSTANCE;
                // Kind 1 and every unlisted kind read the source as a JSONArray. optString returns
                // an empty string for an index with no value, so an out-of-range index gives "".
                default:
                    int intValue = (Integer) obj;
                    String str = ((JSONArray) this.source).optString(intValue);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(str, "optString(...)");
                    return str;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The kind picks the branch in every invoke except the three-argument one, which always treats
     * the source as PositionedText.
     */
    public CallbackAdapter(int i, Object obj) {
        this.kind = i;
        this.source = obj;
    }

    // Rethrows checked exceptions such as JSONException without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

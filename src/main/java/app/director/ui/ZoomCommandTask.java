/*
 * Sends a zoom command to a camera stream as a JSON object whose t is zoom, z is the target level
 * and ms is 900, packaged as a Kotlin no-argument callback.
 */
package app.director.ui;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ZoomCommandTask implements Function0 {
    public final CameraStream target;
    public final double zoomLevel;

    public ZoomCommandTask(CameraStream cameraStream, double d) {
        this.target = cameraStream;
        this.zoomLevel = d;
    }

    @Override
    public final Object invoke() {
        try {
            // JSONObject.put throws JSONException for a NaN or infinite zoom level, which is the
            // case the catch below handles.
            JSONObject put = new JSONObject().put("t", "zoom").put("z", this.zoomLevel).put("ms", 900);
            Intrinsics.checkNotNullExpressionValue(put, "put(...)");
            this.target.sendJson(put);
            return Unit.INSTANCE;
        } catch (JSONException e) {
            // invoke cannot declare a checked exception, so it is rethrown through sneakyThrow.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original JSONException
        // propagates unchanged.
        throw (T) thrown;
    }
}

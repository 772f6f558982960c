/*
 * Performs one of four small actions on a target whose type depends on the mode. It returns a
 * Boolean for mode 0 and Unit for every other mode. Each branch casts the target, so a mode paired
 * with the wrong target type fails with a ClassCastException.
 */
package app.director.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONException;
import org.json.JSONObject;

// Zero-argument action whose mode selects what is done with the target.
public final class DeferredAction implements Function0<Object> {
    public final int mode;
    public final Object target;

    public DeferredAction(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        if (mode == 0) {
            // Mode 0 yields true when the lower-third style is disabled.
            return !((AutoLyricsController) target).activity.getLowerThirdStyle().isEnabled();
        }
        if (mode == 1) {
            try {
                // Mode 1 sends the message {"t":"focus"}; a JSONException is rethrown without
                // being wrapped.
                JSONObject put = new JSONObject().put("t", "focus");
                Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                ((CameraStream) target).sendJson(put);
                return Unit.INSTANCE;
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }
        // Any mode other than 0, 1 or 2, including negatives, asks the encoder for a key frame;
        // with no encoder it does nothing.
        if (mode != 2) {
            AvcEncoder avcEncoder = ((ReplayBuffer) target).encoder;
            if (avcEncoder != null) {
                avcEncoder.requestKeyFrame();
            }
            return Unit.INSTANCE;
        }
        // Mode 2 starts an asynchronous connection, passing two LabelFormatter instances built
        // with modes 7 and 2.
        LabelFormatter second = new LabelFormatter(2);
        ((PtzCamera) target).connectAsync(new LabelFormatter(7), second);
        return Unit.INSTANCE;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

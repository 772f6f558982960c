package app.director.ui;

import org.json.JSONException;
import org.json.JSONObject;

// Zero-argument action whose mode selects what is done with the target.
public final class DeferredAction implements o.a_2 {
    public final int mode;
    public final Object target;

    public DeferredAction(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object a() {
        // Mode 0 returns a Boolean rather than the shared unit value.
        if (mode == 0) {
            return !((AutoLyricsController) target).activity.getLowerThirdStyle().isEmpty();
        }
        if (mode == 1) {
            try {
                JSONObject put = new JSONObject().put("t", "focus");
                p.e_2.d(put, "put(...)");
                ((CameraStream) target).sendJson(put);
                return g.g_2.a;
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }
        // Modes other than 0, 1 and 2 all land here and ask the replay buffer's encoder for a key
        // frame; with no encoder this does nothing.
        if (mode != 2) {
            AvcEncoder avcEncoder = ((ReplayBuffer) target).encoder;
            if (avcEncoder != null) {
                avcEncoder.requestKeyFrame();
            }
            return g.g_2.a;
        }
        LabelFormatter second = new LabelFormatter(2);
        ((PtzCamera) target).connectAsync(new LabelFormatter(7), second);
        return g.g_2.a;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Sends a follow request as JSON over a camera stream, then shows the given message as a toast.
 * Mode 0 sends {"t":"follow","on":true,"mode":0}, and every other mode value sends the same object
 * with mode 1.
 */
package app.director.ui;

import com.fenviria.switcher.director.DirectorActivity;

import org.json.JSONObject;

public final class FollowCommand implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final CameraStream socket;
    public final DirectorActivity activity;
    public final String message;

    public FollowCommand(CameraStream cameraStream, DirectorActivity activity, String message, int mode) {
        this.mode = mode;
        this.socket = cameraStream;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.mode) {
                case 0: {
                    JSONObject jb = new JSONObject().put("t", "follow").put("on", true).put("mode", 0);
                    this.socket.sendJson(jb);
                    this.activity.toast(this.message);
                    return kotlin.Unit.INSTANCE;
                }
            }
            // Any mode other than 0 lands here, so a mode of 2 or -1 also sends mode 1.
            JSONObject jb = new JSONObject().put("t", "follow").put("on", true).put("mode", 1);
            this.socket.sendJson(jb);
            this.activity.toast(this.message);
            return kotlin.Unit.INSTANCE;
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the caught throwable itself, unwrapped, even though invoke
            // declares no checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

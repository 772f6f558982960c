/*
 * Dialog click handler that sends one JSON command to a CameraStream, chosen by kind and not by
 * the clicked button. Kind 0 sends {"t":"mf","d":-1.0}, and any other kind sends
 * {"t":"aiPick","x":-1.0}.
 */
package app.director.ui;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class MarkClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final CameraStream target;

    public MarkClickListener(CameraStream cameraStream, int kind) {
        this.kind = kind;
        this.target = cameraStream;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        try {
            switch (this.kind) {
                case 0:
                    JSONObject put = new JSONObject().put("t", "mf").put("d", -1.0);
                    Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                    this.target.sendJson(put);
                    break;
                default:
                    JSONObject put2 = new JSONObject().put("t", "aiPick").put("x", -1.0);
                    Intrinsics.checkNotNullExpressionValue(put2, "put(...)");
                    this.target.sendJson(put2);
                    break;
            }
        } catch (JSONException jsonException) {
            // JSONObject.put declares a checked JSONException. sneakyThrow rethrows the same
            // object unwrapped, and the throw in front of it only satisfies the compiler.
            throw sneakyThrow(jsonException);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the checked exception passes through without
        // being declared.
        throw (T) thrown;
    }
}

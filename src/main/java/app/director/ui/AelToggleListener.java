/*
 * Handles a dialog button click by clearing a shared boolean flag and passing it, with the other
 * shared Ref holders, to SlideRenderer.sendBrightnessEvent. It then sends the settings stream a
 * JSON message of type "ael" whose "on" value is the opposite of the config's current "ael" flag.
 * The Ref holders are mutable cells shared with whoever built this listener, so changes made here
 * are seen there too.
 */
package app.director.ui;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.TextHelpers;

public final class AelToggleListener implements DialogInterface.OnClickListener {
    public final kotlin.jvm.internal.Ref.BooleanRef flag;
    public final CameraStream settings;
    public final JSONObject config;
    public final kotlin.jvm.internal.Ref.LongRef onEnabled;
    public final kotlin.jvm.internal.Ref.IntRef onChanged;
    public final kotlin.jvm.internal.Ref.LongRef onDone;

    public AelToggleListener(kotlin.jvm.internal.Ref.BooleanRef flag, CameraStream settings, JSONObject config, kotlin.jvm.internal.Ref.LongRef onEnabled,
            kotlin.jvm.internal.Ref.IntRef onChanged, kotlin.jvm.internal.Ref.LongRef onDone) {
        this.flag = flag;
        this.settings = settings;
        this.config = config;
        this.onEnabled = onEnabled;
        this.onChanged = onChanged;
        this.onDone = onDone;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // flag.element is cleared before sendBrightnessEvent is given flag.
            this.flag.element = false;
            kotlin.jvm.internal.Ref.LongRef onEnabled = this.onEnabled;
            CameraStream settings = this.settings;
            SlideRenderer.sendBrightnessEvent(onEnabled, settings, this.flag, this.onChanged, this.onDone, true);
            // The "on" value inverts the stored state: config "ael" true sends false, and a
            // missing "ael" key reads as false, so true is sent.
            JSONObject put = TextHelpers.jsonOfPair("t", "ael").put("on", !this.config.optBoolean("ael"));
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(put, "put(...)");
            settings.sendJson(put);
        } catch (JSONException e) {
            // A JSONException from put is rethrown as the original checked type, not wrapped, so a
            // caller up the stack sees the JSONException itself.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

package app.director.ui;

import android.webkit.ValueCallback;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Receives the result of the remote controller page's gcInfo(): a JSON text (ok, label, id,
 * primary, secondary) that evaluateJavascript hands over as a quoted string. It stores the live
 * item in the controller; paused reads whether the page's socket is connected. When the live
 * item changed, onChange runs (may be null).
 */
public final class StatusCallback implements ValueCallback<String> {
    public final RemoteController controller;
    public final Runnable onChange;

    public StatusCallback(RemoteController controller, Runnable onChange) {
        this.controller = controller;
        this.onChange = onChange;
    }

    @Override
    public final void onReceiveValue(String value) {
        RemoteController c = this.controller;
        JSONObject info;
        try {
            Object text = new JSONTokener(value == null ? "null" : value).nextValue();
            info = text instanceof String ? new JSONObject((String) text) : null;
        } catch (Exception e) {
            info = null;
        }
        if (info == null) {
            // No answer (page still loading or script error): shown as offline.
            c.paused = false;
            return;
        }
        String id = info.optString("id");
        String primary = info.optString("primary");
        boolean changed = !id.equals(c.idText) || !primary.equals(c.primaryText);
        c.labelText = info.optString("label");
        c.idText = id;
        c.primaryText = primary;
        c.secondaryText = info.optString("secondary");
        c.paused = info.optBoolean("ok");
        if (changed && this.onChange != null) {
            this.onChange.run();
        }
    }
}

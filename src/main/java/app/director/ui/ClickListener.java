package app.director.ui;

import android.widget.TextView;

import org.json.JSONObject;

import app.core.UnitValue;
import app.functions.Callback;
import app.runtime.Backoff;
import app.runtime.BooleanFlag;
import app.runtime.DecodeSession;

/** On click: stores the captured time, sets the flag, then refreshes the label and the camera stream. */
public final class ClickListener implements Callback {
    /**
     * Fields don't carry their parameters' names: kvTimeRef → formatThresholds, timeoutMs →
     * skipIterations, executed → skipCount, msgView → baselineColor, thisRef → updateTime, id →
     * isPlaying, textRef → htmlSymbol.
     */
    public final Backoff formatThresholds;
    public final long skipIterations;
    public final BooleanFlag skipCount;
    public final TextView baselineColor;
    public final DecodeSession updateTime;
    public final JSONObject isPlaying;
    public final Backoff htmlSymbol;
    public final CameraStream streamParent;

    public ClickListener(Backoff kvTimeRef, long timeoutMs, BooleanFlag executed, TextView msgView, DecodeSession thisRef, JSONObject id, Backoff textRef, CameraStream streamParent) {
        this.formatThresholds = kvTimeRef;
        this.skipIterations = timeoutMs;
        this.skipCount = executed;
        this.baselineColor = msgView;
        this.updateTime = thisRef;
        this.isPlaying = id;
        this.htmlSymbol = textRef;
        this.streamParent = streamParent;
    }

    @Override
    public final Object invoke(Object obj) {
        // The time and the flag are set before both refresh calls, which read them. The label is
        // refreshed before the stream.
        Backoff timeRef = this.formatThresholds;
        timeRef.value = skipIterations;
        BooleanFlag flag = this.skipCount;
        flag.value = true;
        SlideRenderer.updateLabel(baselineColor, flag, updateTime, timeRef, isPlaying);
        SlideRenderer.updateStream(htmlSymbol, streamParent, flag, updateTime, timeRef, true);
        return UnitValue.INSTANCE;
    }
}

/*
 * Holds Ref objects created elsewhere, so the writes made in invoke are visible to every other
 * holder of the same Ref objects, including the SlideRenderer calls.
 */
package app.director.ui;

import android.widget.TextView;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/** On click: stores the captured time, sets the flag, then refreshes the label and the camera stream. */
public final class ClickListener implements Function1 {
    public final Ref.LongRef formatThresholds;
    public final long skipIterations;
    public final Ref.BooleanRef skipCount;
    public final TextView baselineColor;
    public final Ref.IntRef updateTime;
    public final JSONObject isPlaying;
    public final Ref.LongRef htmlSymbol;
    public final CameraStream streamParent;

    public ClickListener(Ref.LongRef kvTimeRef, long timeoutMs, Ref.BooleanRef executed, TextView msgView, Ref.IntRef thisRef, JSONObject id, Ref.LongRef textRef, CameraStream streamParent) {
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
        Ref.LongRef timeRef = this.formatThresholds;
        // The Refs are written before the two SlideRenderer calls so both read the new time and
        // the true flag; the argument passed to invoke is ignored.
        timeRef.element = skipIterations;
        Ref.BooleanRef flag = this.skipCount;
        flag.element = true;
        SlideRenderer.setBrightnessText(baselineColor, flag, updateTime, timeRef, isPlaying);
        SlideRenderer.sendBrightnessEvent(htmlSymbol, streamParent, flag, updateTime, timeRef, true);
        return Unit.INSTANCE;
    }
}

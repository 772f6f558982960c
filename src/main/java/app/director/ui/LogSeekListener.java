/*
 * Maps slider progress from 0 to 100 onto a value between minValue and maxValue on a log scale,
 * writes it into shared refs, updates the label and sends brightness events. Moves send a
 * non-final event and release sends a final one. The refs are shared with the code that created
 * the listener.
 */
package app.director.ui;

/** Log-scale slider listener. */
public final class LogSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    public final kotlin.jvm.internal.Ref.IntRef targetValue;
    public final kotlin.jvm.internal.Ref.BooleanRef flag;
    public final int minValue;
    public final int maxValue;
    public final android.widget.TextView label;
    public final kotlin.jvm.internal.Ref.LongRef throttle;
    public final org.json.JSONObject payload;
    public final kotlin.jvm.internal.Ref.LongRef refresh;
    public final app.director.ui.CameraStream owner;

    public LogSeekListener(final kotlin.jvm.internal.Ref.IntRef targetValue, final kotlin.jvm.internal.Ref.BooleanRef flag, final int minValue, final int maxValue, final android.widget.TextView label, final kotlin.jvm.internal.Ref.LongRef throttle, final org.json.JSONObject payload, final kotlin.jvm.internal.Ref.LongRef refresh, final app.director.ui.CameraStream owner) {
        this.targetValue = targetValue;
        this.flag = flag;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.label = label;
        this.throttle = throttle;
        this.payload = payload;
        this.refresh = refresh;
        this.owner = owner;
    }

    @Override
    public final void onProgressChanged(final android.widget.SeekBar b, final int progress, final boolean fromUser) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(b, "b");
        // Only user drags are handled, so setting progress in code does not send an event.
        if (fromUser) {
            // Interpolates in log space: with min 10 and max 1000, progress 50 gives exp(ln 10 +
            // 0.5 × ln 100) = 100, progress 0 gives 10 and 100 gives 1000. Both bounds must be
            // positive for the logarithms.
            this.targetValue.element = kotlin.math.MathKt.roundToInt(Math.exp((Math.log((double) this.minValue) + (progress * (Math.log((double) this.maxValue) - Math.log((double) this.minValue)) / 100)))); // log scale
            // Marks that a user-chosen value is pending before the label and send helpers read it.
            this.flag.element = true;
            app.director.ui.SlideRenderer.setBrightnessText(this.label, this.flag, this.targetValue, this.throttle, this.payload);
            app.director.ui.SlideRenderer.sendBrightnessEvent(this.refresh, this.owner, this.flag, this.targetValue, this.throttle, false);
        }
    }

    @Override
    public final void onStartTrackingTouch(final android.widget.SeekBar b) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(b, "b");
    }

    @Override
    public final void onStopTrackingTouch(final android.widget.SeekBar b) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(b, "b");
        // On release sends the last value with the final flag true.
        app.director.ui.SlideRenderer.sendBrightnessEvent(this.refresh, this.owner, this.flag, this.targetValue, this.throttle, true);
    }
}

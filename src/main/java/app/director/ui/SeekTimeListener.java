/*
 * Scrub bar listener: while the user drags it turns progress into seconds, updates the label and
 * sends the position to the stream at most once per 80 ms, then sends the released position
 * unconditionally. The target and throttle refs are shared with the code that created it.
 */
package app.director.ui;

/** Scrub bar listener: sets the position in seconds and sends it to the stream. */
public final class SeekTimeListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    public final kotlin.jvm.internal.Ref.FloatRef seekTarget;
    public final float durationSeconds;
    public final kotlin.jvm.internal.Ref.LongRef throttle;
    public final app.director.ui.CameraStream sink;
    public final android.widget.TextView label;

    public SeekTimeListener(final kotlin.jvm.internal.Ref.FloatRef seekTarget, final float durationSeconds, final kotlin.jvm.internal.Ref.LongRef throttle, final app.director.ui.CameraStream sink, final android.widget.TextView label) {
        this.seekTarget = seekTarget;
        this.durationSeconds = durationSeconds;
        this.throttle = throttle;
        this.sink = sink;
        this.label = label;
    }

    @Override
    public final void onProgressChanged(final android.widget.SeekBar b, final int progress, final boolean fromUser) {
        try {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(b, "b");
            if (!fromUser) { return; }
            // Treats progress as thousandths of the duration: a 120 s video at progress 250 gives
            // 30 s.
            this.seekTarget.element = ((this.durationSeconds * progress) / 1000);
            app.director.ui.SlideRenderer.setDistanceText(this.label, this.seekTarget);
            // send while dragging, at most once per 80 ms
            final long now = System.currentTimeMillis();
            // Sends only when more than 80 ms have passed since the last send recorded in the
            // shared throttle.
            if ((now - this.throttle.element) > 80) {
                this.throttle.element = now;
                // The message has the form {"t":"mf","d":seconds}.
                this.sink.sendJson(app.account.TextHelpers.jsonOfPair("t", "mf").put("d", this.seekTarget.element));
            }
        } catch (Throwable thrown) {
            // Rethrows anything, including the checked JSONException from put, without wrapping
            // it.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void onStartTrackingTouch(final android.widget.SeekBar b) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(b, "b");
    }

    @Override
    public final void onStopTrackingTouch(final android.widget.SeekBar b) {
        // Sends whatever position the last drag set, even if the throttle skipped it.
        try {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(b, "b");
            // send the position where the scrub bar was released
            this.sink.sendJson(new org.json.JSONObject().put("t", "mf").put("d", this.seekTarget.element));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows any throwable (including checked JSON exceptions) unchanged. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to the type variable is unchecked, so the original throwable is thrown as is;
        // the declared return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}

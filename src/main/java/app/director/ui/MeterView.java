package app.director.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Two horizontal level bars, left channel on top and right below, each read from its supplier
 * (a level from 0 to 1) on every draw. While attached it redraws itself every 50 ms, so the bars
 * follow the sound without anyone refreshing them.
 */
public final class MeterView extends View {
    public final Function0 left;
    public final Function0 right;
    public final Paint paint;

    public MeterView(Context ctx, Function0 left, Function0 right) {
        super(ctx);
        this.left = left;
        this.right = right;
        this.paint = new Paint(1);
    }

    /** The supplier's value as a float clamped to 0..1; a missing value reads as 0. */
    public static float levelOf(Function0 supplier) {
        Object value = supplier.invoke();
        float level = value instanceof Number ? ((Number) value).floatValue() : 0.0f;
        return Math.max(0.0f, Math.min(1.0f, level));
    }

    @Override
    public void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // One pixel between the two bars.
        float barHeight = (h - 1.0f) / 2.0f;
        float[] levels = {levelOf(this.left), levelOf(this.right)};
        for (int i = 0; i < 2; i++) {
            float top = i * (barHeight + 1.0f);
            this.paint.setColor(Color.argb(90, 255, 255, 255));
            canvas.drawRect(0.0f, top, w, top + barHeight, this.paint);
            float level = levels[i];
            // Green up to 70 %, yellow up to 90 %, red above: the bar takes the colour of its tip.
            this.paint.setColor(level > 0.9f ? Color.rgb(229, 37, 37) : level > 0.7f ? Color.rgb(245, 158, 11) : Color.rgb(32, 190, 90));
            canvas.drawRect(0.0f, top, w * level, top + barHeight, this.paint);
        }
        if (isAttachedToWindow()) {
            postInvalidateDelayed(50L);
        }
    }
}

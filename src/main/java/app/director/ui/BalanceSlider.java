/*
 * Draws a horizontal spring-back control whose value runs from -1 to 1 and reports each change to
 * a callback. Touch events map the finger position onto that range and store it in value, and
 * onDraw reads value to place the bar and the knob. On release or cancel the value returns to 0.
 */
package app.director.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.fenviria.switcher.director.DirectorActivity;

import app.account.LicenseKt;

import kotlin.jvm.internal.Intrinsics;

public final class BalanceSlider extends View {
    /**
     * Called with every new value: once per down or move event, and with 0 on release or cancel.
     */
    public final DirectorCallback3 listener;
    public final Paint paint;
    /**
     * Reused for every shape in onDraw, so drawing allocates nothing.
     */
    public final RectF rect;
    public float value;

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        float h = getHeight();
        float w = getWidth();
        Paint paint = this.paint;
        paint.setColor(Color.argb(140, 20, 34, 64));
        RectF rectF = this.rect;
        rectF.set(0.0f, 0.0f, w, h);
        float f = h / 2;
        canvas.drawRoundRect(rectF, f, f, paint);
        paint.setColor(Color.argb(200, 247, 181, 0));
        float f2 = w / 2;
        if (this.value != 0.0f) {
            // Knob travel is width minus height, which keeps the knob inside the rounded ends.
            // With w 400 and h 100, f2 is 200 and the travel is 150 each way, so value 0.5 draws
            // the bar from x 200 to 275.
            rectF.set(Math.min(f2, (this.value * (f2 - f)) + f2), 0.3f * h, Math.max(f2, (this.value * (f2 - f)) + f2), 0.7f * h);
            canvas.drawRect(rectF, paint);
        }
        paint.setColor(-1);
        paint.setTextSize(0.42f * h);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        canvas.drawText("W \u2212", 0.75f * h, h * 0.65f, paint);
        canvas.drawText("+ T", w - (0.75f * h), h * 0.65f, paint);
        paint.setColor(Color.rgb(247, 181, 0));
        canvas.drawCircle(f2 + ((f2 - f) * this.value), f, h * 0.38f, paint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "e");
        int actionMasked = motionEvent.getActionMasked();
        float f = 0.0f;
        // Actions 0 and 2 are down and move. Actions 1 and 3 are up and cancel, and both snap the
        // value back to zero. Any other action is consumed without a change.
        if (actionMasked != 0 && actionMasked != 2) {
            if (actionMasked == 1 || actionMasked == 3) {
                this.value = 0.0f;
                this.listener.invoke(0.0f);
                invalidate();
            }
            return true;
        }
        ViewParent parent = getParent();
        if (parent != null) {
            // Stops a scrolling parent from taking over the drag.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        float width = (getWidth() / 2.0f) - (getHeight() / 2.0f);
        // Maps x onto -1..1 over the same travel that onDraw uses. With w 400, h 100 and x 275 the
        // raw value is 75/150 = 0.5, which becomes 0.25 after the signed squaring.
        float fCoerceInFloat = kotlin.ranges.RangesKt.coerceIn((motionEvent.getX() - (getWidth() / 2.0f)) / width, -1.0f, 1.0f);
        // Dead zone around the centre; the squared response gives finer control near zero.
        if (!(Math.abs(fCoerceInFloat) < 0.1f)) {
            f = fCoerceInFloat;
        }
        float fAbs = Math.abs(f) * f;
        this.value = fAbs;
        this.listener.invoke(fAbs);
        invalidate();
        return true;
    }

    public BalanceSlider(DirectorActivity directorActivity, DirectorCallback3 callbackClick) {
        super(directorActivity);
        Intrinsics.checkNotNullParameter(directorActivity, "ctx");
        this.listener = callbackClick;
        this.paint = new Paint(1);
        this.rect = new RectF();
    }
}

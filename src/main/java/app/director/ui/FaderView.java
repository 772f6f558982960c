/*
 * Draws a vertical fader (a rounded track, a filled part and a thumb) and turns drags on it into a
 * 0..1 value passed to callback. A drag starts only when enabledCheck returns true. Each time the
 * reported value reaches 1, topDown flips. topDown is shared by drawing, which picks the filled
 * side, and by touch handling, which picks whether the raw position or its complement is reported.
 */
package app.director.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.fenviria.switcher.director.DirectorActivity;

import kotlin.ranges.RangesKt;
import app.account.UiKit;

public final class FaderView
extends View {
    public final DirectorHandler callback;
    public final DirectorAction3 enabledCheck;
    public final RectF bounds;
    public boolean topDown;
    public final Paint thumbPaint;
    public boolean dragging;
    public final Paint trackPaint;
    /**
     * Raw thumb position: 0 at the bottom of the track and 1 at the top, whatever the direction.
     */
    public float position;
    public final Paint labelPaint;
    public final Paint fillPaint;

    public FaderView(DirectorActivity directorActivity, DirectorAction3 directorAction3, DirectorHandler directorHandler) {
        super(directorActivity);
        this.enabledCheck = directorAction3;
        this.callback = directorHandler;
        this.topDown = true;
        Paint paint = new Paint(1);
        int n = UiKit.bgDeep;
        paint.setColor(UiKit.bgCard);
        this.trackPaint = paint;
        Paint paint2 = new Paint(1);
        int accent = UiKit.accent;
        paint2.setColor(accent);
        paint2.setAlpha(90);
        this.fillPaint = paint2;
        Paint paint3 = new Paint(1);
        paint3.setColor(accent);
        this.thumbPaint = paint3;
        Paint paint4 = new Paint(1);
        paint4.setColor(UiKit.textMuted);
        paint4.setTextAlign(Paint.Align.CENTER);
        paint4.setTextSize(UiKit.dpToPx(directorActivity, 10));
        this.labelPaint = paint4;
        this.bounds = new RectF();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int n = UiKit.bgDeep;
        Context context = this.getContext();
        float f8 = UiKit.dpToPx(context, 14);
        float f = this.getWidth();
        float f2 = this.getHeight();
        RectF rectF = this.bounds;
        float f3 = 2;
        float f4 = f / f3;
        // Half the width of a track that is 22% of the view wide, also used as the corner radius.
        // A 100 px view gives a track from 39 to 61 px with radius 11.
        float f5 = f * 0.22f / f3;
        float f6 = f4 - f5;
        float f7 = f4 + f5;
        float f9 = f2 - f8;
        rectF.set(f6, f8, f7, f9);
        canvas.drawRoundRect(rectF, f5, f5, this.trackPaint);
        // y of the thumb: position 1 is at the top of the track
        float thumbY = (f2 - f3 * f8) * (1.0f - this.position) + f8;
        // With topDown, the part below the thumb is filled; otherwise the part above it.
        if (this.topDown) {
            rectF.set(f6, thumbY, f7, f9);
        } else {
            rectF.set(f6, f8, f7, thumbY);
        }
        canvas.drawRoundRect(rectF, f5, f5, this.fillPaint);
        n = UiKit.bgDeep;
        Context context2 = this.getContext();
        float half = UiKit.dpToPx(context2, 10) / f3;
        rectF.set(f * 0.12f, thumbY - half, f * 0.88f, thumbY + half);
        canvas.drawRoundRect(rectF, half, half, this.thumbPaint);
        Context context3 = this.getContext();
        canvas.drawText("T", f4, f8 - UiKit.dpToPx(context3, 2), this.labelPaint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        int n = motionEvent.getActionMasked();
        // Action 0 is a press, 1 a release and 2 a move. Any other action, such as a cancel, ends
        // the drag and is consumed.
        if (n != 0) {
            if (n != 1 && n != 2) {
                this.dragging = false;
                return true;
            }
            if (!this.dragging) {
                // Moves and releases are ignored unless a press started a drag here.
                return false;
            }
        } else {
            if (!((Boolean)this.enabledCheck.invoke()).booleanValue()) {
                return false;
            }
            this.dragging = true;
            ViewParent parent = this.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        int n2 = UiKit.bgDeep;
        Context context = this.getContext();
        float f2 = UiKit.dpToPx(context, 14);
        // Maps y to 0..1 over the track between the 14 dp margins. With a 228 px height and 14 px
        // margins, travel is 200 and y = 64 gives 0.75. max(...,1) keeps a tiny view from dividing
        // by zero or a negative.
        float f = RangesKt.coerceIn(1.0f - (motionEvent.getY() - f2) / Math.max(this.getHeight() - 2 * f2, 1.0f), 0.0f, 1.0f);
        this.position = f;
        if (!this.topDown) {
            f = 1.0f - f;
        }
        Float value = f;
        this.callback.invoke(value);
        // reaching the end of the travel flips the fader's direction
        if (f >= 1.0f) {
            // Moving down with topDown false, the bottom reports 1 and flips topDown back to true.
            this.topDown ^= true;
        }
        if (motionEvent.getActionMasked() == 1) {
            // A release ends the drag only after its final value is reported.
            this.dragging = false;
        }
        this.invalidate();
        return true;
    }
}

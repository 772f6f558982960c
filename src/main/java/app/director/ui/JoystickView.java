/*
 * Draws a round on-screen stick and reports the knob position to listener as two floats inside the
 * unit disc, with up as positive Y. onTouchEvent maps each down or move point into that disc,
 * applies a small per-axis dead zone, stores the result in knobX/knobY, notifies the listener and
 * invalidates. onDraw reads the same fields to place the knob. Lifting or cancelling the touch
 * snaps the knob to the center and reports (0, 0).
 */
package app.director.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.fenviria.switcher.director.DirectorActivity;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class JoystickView extends View {

    public final DirectorCallback3 listener;

    public float knobX, knobY;
    public final Paint paint;

    public JoystickView(DirectorActivity ctx, DirectorCallback3 listener) {
        super(ctx);
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        this.listener = listener;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        this.paint = new Paint(1);
    }

    @Override
    public void onDraw(Canvas c) {
        Intrinsics.checkNotNullParameter(c, "c");
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        // The 2 px inset keeps the 2 px outline inside the view.
        float r = (Math.min(getWidth(), getHeight()) / 2.0f) - 2.0f;

        // Body
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(Color.argb(120, 20, 34, 64));
        c.drawCircle(cx, cy, r, this.paint);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(2.0f);
        this.paint.setColor(Color.argb(160, 247, 181, 0));
        c.drawCircle(cx, cy, r, this.paint);

        // Cross
        this.paint.setColor(Color.argb(90, 255, 255, 255));
        c.drawLine(cx - (0.8f * r), cy, cx + (0.8f * r), cy, this.paint);
        c.drawLine(cx, cy - (0.8f * r), cx, cy + (0.8f * r), this.paint);

        // Arrows: N/S/E/W
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(Color.argb(170, 255, 255, 255));
        float as = 0.13f * r;
        for (Pair dir : (List<Pair>) CollectionsKt.listOf(new Pair[]{
                new Pair(0.0f, -1.0f), new Pair(0.0f, 1.0f),
                new Pair(-1.0f, 0.0f), new Pair(1.0f, 0.0f)})) {
            float dx = ((Number) dir.getFirst()).floatValue();
            float dy = ((Number) dir.getSecond()).floatValue();
            // Arrow tip
            float tx = cx + (dx * 0.92f * r);
            float ty = cy + (dy * 0.92f * r);
            // Arrow base center
            float bx = cx + (dx * 0.74f * r);
            float by = cy + (dy * 0.74f * r);
            Path arrow = new Path();
            arrow.moveTo(tx, ty);
            // Perpendicular offset
            float px = -dy * as;
            float py = dx * as;
            arrow.lineTo(bx + px, by + py);
            arrow.lineTo(bx - px, by - py);
            arrow.close();
            c.drawPath(arrow, this.paint);
        }

        // Knob
        this.paint.setColor(Color.rgb(247, 181, 0));
        // The knob travels at most 0.62 r from the center. Y is subtracted because screen Y grows
        // downward while knobY treats up as positive.
        c.drawCircle(cx + (this.knobX * r * 0.62f), cy - (this.knobY * r * 0.62f), r * 0.32f, this.paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        // Uses the same 0.62 factor as onDraw, so a touch at the knob's travel limit maps to
        // magnitude 1.
        float r = (Math.min(getWidth(), getHeight()) / 2.0f) * 0.62f;
        switch (e.getActionMasked()) {
            // 0 and 2 are ACTION_DOWN and ACTION_MOVE. Below, 1 and 3 are ACTION_UP and
            // ACTION_CANCEL.
            case 0:
            case 2:
                ViewParent p = getParent();
                // Keeps a scrolling parent from taking over the drag.
                if (p != null) p.requestDisallowInterceptTouchEvent(true);
                float nx = (e.getX() - (getWidth() / 2.0f)) / r;
                float ny = -((e.getY() - (getHeight() / 2.0f))) / r;
                float mag = (float) Math.hypot(nx, ny);
                // Points outside the disc are scaled back onto its edge. For example, (2, 0)
                // becomes (1, 0), while (0.6, 0.8) has magnitude 1 and stays as it is.
                if (mag > 1.0f) { nx /= mag; ny /= mag; }
                // The dead zone applies after clamping and per axis. For example, (0.05, 0.5) is
                // reported as (0, 0.5).
                this.knobX = Math.abs(nx) < 0.08f ? 0.0f : nx;
                this.knobY = Math.abs(ny) < 0.08f ? 0.0f : ny;
                this.listener.invoke(this.knobX, this.knobY);
                invalidate();
                return true;
            case 1:
            case 3:
                this.knobX = 0.0f;
                this.knobY = 0.0f;
                this.listener.invoke(0.0f, 0.0f);
                invalidate();
                return true;
            default:
                // Other actions are consumed without changing the knob.
                return true;
        }
    }
}

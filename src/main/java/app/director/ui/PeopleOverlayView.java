/*
 * Draws numbered boxes over a camera view from the people array in the stream's helloInfo JSON,
 * scaling each normalized box to the view's current size. Highlighted people get a green outline
 * and a check mark in their label, others a white outline. Boxes are drawn in array order, each
 * with a 1-based number.
 */
package app.director.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.fenviria.switcher.director.DirectorActivity;

import app.account.TextHelpers;
import app.account.UiKit;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class PeopleOverlayView
        extends View {
    public final DirectorActivity activity;
    public final CameraStream frame;
    public final Paint boxPaint;
    public final Paint labelPaint;

    public PeopleOverlayView(DirectorActivity directorActivity, CameraStream cameraStream) {
        super(directorActivity);
        this.activity = directorActivity;
        this.frame = cameraStream;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(UiKit.dpToPx(directorActivity, Integer.valueOf(3)));
        this.boxPaint = paint;
        Paint paint2 = new Paint();
        // White text with a black 4-pixel shadow keeps labels readable over both bright and dark
        // video.
        paint2.setColor(-1);
        paint2.setTextSize(UiKit.dpToPx(directorActivity, Integer.valueOf(16)));
        paint2.setFakeBoldText(true);
        paint2.setShadowLayer(4.0f, 0.0f, 0.0f, -16777216);
        this.labelPaint = paint2;
    }

    public final Paint getLabel() {
        return this.labelPaint;
    }

    public final Paint getPaint() {
        return this.boxPaint;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "cv");
        JSONObject jSONObject = this.frame.helloInfo;
        // Without helloInfo or a people array, nothing is drawn.
        if (jSONObject == null) {
            return;
        }
        JSONArray jSONArray = jSONObject.optJSONArray("people");
        if (jSONArray == null) {
            return;
        }
        int n = jSONArray.length();
        int n2 = 0;
        while (n2 < n) {
            String string2;
            JSONArray jSONArray2 = jSONArray.optJSONArray(n2);
            // Entries that are not arrays are skipped but still use up an index, so labels keep
            // matching array positions.
            if (jSONArray2 == null) {
                ++n2;
                continue;
            }
            // Each entry is a normalized box [x, y, w, h, highlighted]
            float f = (float)jSONArray2.optDouble(0) * this.getWidth();
            // Example: on a 1000 x 500 view, [0.1, 0.2, 0.3, 0.4, 1] gives a rectangle from (100,
            // 100) to (400, 300), drawn green.
            float f2 = (float)jSONArray2.optDouble(1) * this.getHeight();
            float f3 = (float)jSONArray2.optDouble(2) * this.getWidth();
            float f4 = (float)jSONArray2.optDouble(3) * this.getHeight();
            // A missing fifth value makes optDouble return NaN, which fails the comparison, so
            // such boxes count as not highlighted.
            boolean bl = jSONArray2.optDouble(4) > 0.5;
            this.boxPaint.setColor(bl ? Color.rgb(30, 220, 100) : -1);
            canvas.drawRect(f, f2, f + f3, f2 + f4, this.boxPaint);
            int n3 = n2 + 1;
            if (bl) {
                string2 = TextHelpers.concatIntString(n3, "\u2713 ");
            } else {
                string2 = String.valueOf(n3);
            }
            // The label is placed 4 dp right of and 18 dp below the box's top-left corner.
            canvas.drawText(string2, f + UiKit.dpToPx(this.activity, Integer.valueOf(4)), f2 + UiKit.dpToPx(this.activity, Integer.valueOf(18)), this.labelPaint);
            ++n2;
        }
    }
}

/*
 * Makes a frame layout keep a fixed width-to-height ratio. It fills the width it is given, unless
 * that would go past a positive height limit, in which case it fills the height instead. Both
 * sizes are then passed to FrameLayout as exact specs.
 */
package app.account;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class AspectRatioFrameLayout extends FrameLayout {
    public final float aspectRatio;

    public AspectRatioFrameLayout(Context ctx, float aspectRatio) {
        super(ctx);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ctx, "ctx");
        this.aspectRatio = aspectRatio;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // With aspectRatio 1.7777778 and width 1920 this gives a height of 1080. If the height
        // limit is 900, the branch below shrinks the width to 1600 and sets the height to 900. A
        // height size of 0 skips the cap entirely.
        int targetHeight = (int) (widthSpecSize / aspectRatio);
        if (heightSpecSize > 0 && targetHeight > heightSpecSize) {
            widthSpecSize = (int) (heightSpecSize * aspectRatio);
            targetHeight = heightSpecSize;
        }
        super.onMeasure(
            View.MeasureSpec.makeMeasureSpec(widthSpecSize, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(targetHeight, View.MeasureSpec.EXACTLY)
        );
    }
}

/*
 * Keeps a view's padding clear of the display cutout. On each insets pass it adds the cutout
 * insets to padding captured before the listener was installed, plus an extra left and right
 * margin given in dp. The base padding never changes, so repeated passes replace the cutout amount
 * instead of stacking it.
 */
package app.account;

import android.content.Context;
import android.graphics.Insets;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import kotlin.jvm.internal.Intrinsics;

public final class CutoutPaddingListener implements View.OnApplyWindowInsetsListener {
    public final Context context;
    /**
     * Base padding in left, top, right, bottom order; it must hold at least four entries.
     */
    public final int[] originalPadding;
    public final int paddingDp;

    public CutoutPaddingListener(Context context2, int i, int[] iArr) {
        this.context = context2;
        this.paddingDp = i;
        this.originalPadding = iArr;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        int i2;
        int i4;
        int i5;
        int i6;
        DisplayCutout displayCutout;
        Intrinsics.checkNotNullParameter(view, "v");
        Intrinsics.checkNotNullParameter(windowInsets, "insets");
        int i7 = Build.VERSION.SDK_INT;
        // API 30 and up read the cutout insets by type. API 28 and 29 use the DisplayCutout safe
        // insets. Older releases, or a window without a cutout, get zeros and keep only the base
        // padding.
        if (i7 >= 30) {
            Insets insets = windowInsets.getInsets(WindowInsets.Type.displayCutout());
            Intrinsics.checkNotNullExpressionValue(insets, "getInsets(...)");
            i6 = insets.left;
            i5 = insets.top;
            i4 = insets.right;
            i2 = insets.bottom;
        } else if (i7 < 28 || (displayCutout = windowInsets.getDisplayCutout()) == null) {
            i6 = 0;
            i5 = 0;
            i4 = 0;
            i2 = 0;
        } else {
            i6 = displayCutout.getSafeInsetLeft();
            i5 = displayCutout.getSafeInsetTop();
            i4 = displayCutout.getSafeInsetRight();
            i2 = displayCutout.getSafeInsetBottom();
        }
        int i8 = UiKit.bgDeep;
        Context context2 = this.context;
        Intrinsics.checkNotNull(context2);
        int dpToPx = UiKit.dpToPx(context2, Integer.valueOf(this.paddingDp));
        int[] iArr = this.originalPadding;
        // Example: cutout top 80px, base top 16px and paddingDp 0 give a top padding of 96px.
        // paddingDp is added only on the left and right. The insets are returned unconsumed, so
        // child views still receive them.
        view.setPadding(i6 + iArr[0] + dpToPx, i5 + iArr[1], i4 + iArr[2] + dpToPx, i2 + iArr[3]);
        return windowInsets;
    }
}

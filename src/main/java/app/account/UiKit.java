/*
 * Shared UI helpers: a fixed colour palette, dp-to-pixel conversion, fullscreen and cutout-padding
 * setup, and factories for buttons, text views, linear layouts, rounded backgrounds and simple
 * dialogs. The factories size everything through dpToPx, so all measurements follow the display
 * density. Button clicks go through ClickDispatcher mode 0, and text dialogs go through
 * DialogClickHandler mode 0. In the *Defaults variants, bits in the last argument mean "use the
 * default for this parameter".
 */
package app.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class UiKit {
    /**
     * App palette as packed ARGB ints, all fully opaque.
     */
    public static final int accent = Color.rgb(247, 181, 0);
    public static final int bgCard = Color.rgb(28, 45, 78);
    public static final int bgDeep = Color.rgb(8, 18, 37);
    public static final int bgPanel = Color.rgb(17, 30, 56);
    public static final int danger = Color.rgb(229, 37, 37);
    public static final int success = Color.rgb(32, 190, 90);
    public static final int textMuted = Color.rgb(150, 162, 186);
    public static final int textPrimary = Color.rgb(237, 240, 247);
    public static final int warning = Color.rgb(245, 158, 11);

    public static void applyInsetPadding(ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        // The current padding is captured once, and the listener adds cutout insets on top of it.
        // requestApplyInsets triggers a pass right away instead of waiting for the next layout
        // change.
        int[] iArr = {viewGroup.getPaddingLeft(), viewGroup.getPaddingTop(), viewGroup.getPaddingRight(), viewGroup.getPaddingBottom()};
        viewGroup.setOnApplyWindowInsetsListener(new CutoutPaddingListener(context, 0, iArr));
        viewGroup.requestApplyInsets();
    }

    public static int dpToPx(Context context, Number number) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10dp at density
        // 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
        return (int) ((number.floatValue() * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static void enableFullscreen(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "a");
        // Keep the screen on while the activity is visible.
        activity.getWindow().addFlags(128);
        // getDecorView forces the window's decor to be created before its attributes and insets
        // controller are used below.
        activity.getWindow().getDecorView();
        int i = Build.VERSION.SDK_INT;
        // From API 28 the layout extends into the cutout. On API 30 and up, the branch below then
        // also returns early, so the legacy flags at the end are applied only below 30.
        if (i >= 28) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            DisplayCompat.allowCutoutLayout(attributes);
            window.setAttributes(attributes);
        }
        if (i >= 30) {
            InsetsCompat.disableFitSystemWindows(activity.getWindow());
            // The window's controller can be null, so the decor view's controller is tried next.
            // If both are null, the bars are left as they are.
            WindowInsetsController insetsController = activity.getWindow().getInsetsController();
            if (insetsController == null) {
                insetsController = activity.getWindow().getDecorView().getWindowInsetsController();
            }
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.systemBars());
                InsetsCompat.setTransientSystemBars(insetsController);
                return;
            }
            return;
        }
        // Immersive sticky fullscreen with hidden navigation on older releases.
        activity.getWindow().getDecorView().setSystemUiVisibility(5894);
    }

    public static int accentColor() {
        return accent;
    }

    public static void fitButtonText(Button button, float f) {
        CharSequence text = button.getText();
        Intrinsics.checkNotNullExpressionValue(text, "getText(...)");
        // Text containing a newline gets two lines, and other text gets one.
        button.setMaxLines(StringsKt.contains(text, '\n', false) ? 2 : 1);
        int i = (int) 7.0f;
        int i2 = (int) f;
        // Auto-size runs from 7 to at least 8, in steps of 1 and in unit 2 (sp). For example, f =
        // 6.5 truncates to 6, which is below 8, so the maximum becomes 8. f = 14 gives a 7 to 14
        // range.
        button.setAutoSizeTextTypeUniformWithConfiguration(i, i2 < i + 1 ? i + 1 : i2, 1, 2);
    }

    public static Button createButtonDefaults(Context context, String str, int i, int i2, float f, Function1 callback, int i3) {
        // Bits in i3 replace arguments with defaults: 4 uses bgCard for the background, 8 uses
        // textPrimary for the text colour, and 16 uses 14sp for the size. For example, i3 = 20
        // (4+16) keeps only i2.
        return createButton(context, str, (i3 & 4) != 0 ? bgCard : i, (i3 & 8) != 0 ? textPrimary : i2, (i3 & 16) != 0 ? 14.0f : f, callback);
    }

    public static void showChoiceDialog(Activity activity, String str, List list, Function1 callback) {
        Intrinsics.checkNotNullParameter(activity, "a");
        Intrinsics.checkNotNullParameter(str, "title");
        Intrinsics.checkNotNullParameter(list, "items");
        // The list is copied into a String array, so it must contain only Strings or toArray
        // throws. Cancel just closes the dialog.
        new AlertDialog.Builder(activity).setTitle(str).setItems((CharSequence[]) list.toArray(new String[0]), new DialogOptionListener(2, callback)).setNegativeButton("Cancel", null).show();
    }

    public static GradientDrawable roundedBackgroundNoStroke(int i, float f, Context context) {
        return roundedBackground(i, f, context, 0, 0.0f);
    }

    public static void showTextInputDialog(Activity activity, String str, String str2, String str3, Function1 callback, int i) {
        String str4;
        // Bit 8 of i makes the hint empty and ignores str3.
        if ((i & 8) != 0) {
            str4 = "";
        } else {
            str4 = str3;
        }
        Intrinsics.checkNotNullParameter(activity, "a");
        Intrinsics.checkNotNullParameter(str, "title");
        Intrinsics.checkNotNullParameter(str2, "value");
        Intrinsics.checkNotNullParameter(str4, "hint");
        EditText editText = new EditText(activity);
        editText.setText(str2);
        editText.setHint(str4);
        editText.setSingleLine(true);
        // OK passes the trimmed field text to the callback through DialogClickHandler mode 0.
        // Cancel closes without calling it.
        new AlertDialog.Builder(activity).setTitle(str).setView(editText).setPositiveButton("OK", new DialogClickHandler(callback, editText, 0)).setNegativeButton("Cancel", null).show();
    }

    public static GradientDrawable roundedBackground(int i, float f, Context context, int i2, float f2) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(i);
        gradientDrawable.setCornerRadius(dpToPx(context, Float.valueOf(f)));
        // The stroke is drawn only for a positive width, so 0 gives a plain filled shape. Radius
        // and stroke width are both converted from dp.
        if (f2 > 0.0f) {
            gradientDrawable.setStroke(dpToPx(context, Float.valueOf(f2)), i2);
        }
        return gradientDrawable;
    }

    public static Button createButton(Context context, String str, int i, int i2, float f, Function1 callback) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        Intrinsics.checkNotNullParameter(str, "label");
        Button button = new Button(context);
        button.setText(str);
        button.setAllCaps(false);
        button.setTextSize(f);
        button.setTextColor(i2);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setBackground(roundedBackground(i, 10.0f, context, 0, 0.0f));
        // Zeroing both the view and TextView minimums lets the button shrink to its text plus the
        // 12dp by 8dp padding.
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setPadding(dpToPx(context, 12), dpToPx(context, 8), dpToPx(context, 12), dpToPx(context, 8));
        // Removing the state list animator drops the default press elevation animation.
        button.setStateListAnimator(null);
        // The click listener hands the clicked view to the callback.
        button.setOnClickListener(new ClickDispatcher(0, callback));
        return button;
    }

    public static LinearLayout createVerticalLayout(Context context, int i) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        linearLayout.setGravity(i);
        return linearLayout;
    }

    public static TextView createTextViewDefaults(Context context, String str, float f, int i, int i2) {
        int i3;
        // Bit 8 of i2 picks textPrimary over i. The text is never bold on this path.
        if ((i2 & 8) != 0) {
            i3 = textPrimary;
        } else {
            i3 = i;
        }
        return createTextView(context, str, f, i3, false);
    }

    public static LinearLayout.LayoutParams layoutParams(int i, int i2) {
        // Weight 0 means the view takes only its measured size and gets no extra space.
        return new LinearLayout.LayoutParams(i, i2, 0.0f);
    }

    public static LinearLayout.LayoutParams weightedLayoutParams(int i, int i2, float f) {
        return new LinearLayout.LayoutParams(i, i2, f);
    }

    public static TextView createTextView(Context context, String str, float f, int i, boolean z) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        Intrinsics.checkNotNullParameter(str, "s");
        TextView textView = new TextView(context);
        textView.setText(str);
        textView.setTextSize(f);
        textView.setTextColor(i);
        if (z) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return textView;
    }

    public static LinearLayout createHorizontalLayout(Context context, int i) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(0);
        linearLayout.setGravity(i);
        return linearLayout;
    }
}

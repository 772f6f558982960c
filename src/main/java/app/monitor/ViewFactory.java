/*
 * Builds one object for each type on the activity and returns it as Object, so each caller casts
 * it; the button it makes leads to the settings menu through SettingsHandler.
 */
package app.monitor;

import app.account.UiKit;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenviria.switcher.monitor.MonitorActivity;

import kotlin.jvm.functions.Function0;

// Lazily built parts of the monitor: 0 preferences, 1 words image, 2 status text, else settings button.
public final class ViewFactory implements Function0 {
    public final int type;
    public final MonitorActivity activity;

    public ViewFactory(MonitorActivity monitorActivity, int type) {
        this.type = type;
        this.activity = monitorActivity;
    }

    @Override
    public final Object invoke() {
        Context context = this.activity;
        switch (this.type) {
            case 0: {
                int slots = MonitorActivity.slots;
                // Mode 0 is Context.MODE_PRIVATE, so the "monitor" preference file is private to
                // this app.
                return context.getSharedPreferences("monitor", 0);
            }
            case 1: {
                int slots = MonitorActivity.slots;
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // -16777216 is opaque black; the view starts GONE (8) and is shown by ModeUpdater
                // in words mode.
                imageView.setBackgroundColor(-16777216);
                imageView.setVisibility(8);
                return imageView;
            }
            case 2: {
                int slots = MonitorActivity.slots;
                int bgDeep = UiKit.bgDeep;
                TextView textView = UiKit.createTextView(context, "", 16.0f, UiKit.textMuted, true);
                // 17 is Gravity.CENTER, and the 24 dp side padding is converted to pixels for the
                // current screen.
                textView.setGravity(17);
                textView.setPadding(UiKit.dpToPx(context, 24), 0, UiKit.dpToPx(context, 24), 0);
                return textView;
            }
        }
        int slots = MonitorActivity.slots;
        int bgDeep = UiKit.bgDeep;
        // An alpha of 150 out of 255 makes the button background about 59% opaque.
        int background = Color.argb(150, 30, 42, 69);
        int textColor = UiKit.textPrimary;
        MonitorActivity monitorActivity = this.activity;
        // The handler passed is a kind 4 SettingsHandler, whose default branch builds and shows
        // the settings menu.
        return UiKit.createButton(monitorActivity, "\u2699", background, textColor, 18.0f, new SettingsHandler(monitorActivity, 4));
    }
}

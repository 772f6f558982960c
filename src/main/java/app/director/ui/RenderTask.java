/*
 * Renders slide and caption images in one of four modes and passes the results on. Mode 0 builds a
 * lower-third card template and stores it on the mixer. While the vertical output is recording,
 * mode 0 also renders a caption bitmap into the mixer. Mode 1 renders a full slide with a theme
 * and posts it to the main thread only if a bitmap came out. Mode 2 renders the same way but
 * always posts the result, null on failure, to a callback. Any other mode builds a card,
 * composites it and posts the bitmap into an ImageView.
 */
package app.director.ui;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.fenviria.switcher.director.DirectorActivity;

import app.account.DispatchTask;
import app.account.TaskRunner;
import app.account.TextHelpers;

public final class RenderTask implements Runnable {
    public final int mode;
    public final DirectorActivity activity;
    public final TitleStyle job;
    public final String book;
    public final String chapter;
    /**
     * Mode 0 and the ImageView mode: style string; mode 1: string passed on with the rendered
     * bitmap; mode 2: the ThemeSettings.
     */
    public final Object extra;
    /**
     * Mode 0: variant string; mode 1: the ThemeSettings; mode 2: the result callback; other modes:
     * the ImageView to fill.
     */
    public final Object target;

    public RenderTask(DirectorActivity activity, ThemeSettings themeSettings, TitleStyle job, String book, String chapter, String extra) {
        this.mode = 1;
        this.activity = activity;
        this.target = themeSettings;
        this.job = job;
        this.book = book;
        this.chapter = chapter;
        this.extra = extra;
    }

    public RenderTask(DirectorActivity activity, ThemeSettings themeSettings, TitleStyle job, String book, String chapter, kotlin.jvm.functions.Function1 callback) {
        this.mode = 2;
        this.activity = activity;
        this.extra = themeSettings;
        this.job = job;
        this.book = book;
        this.chapter = chapter;
        this.target = callback;
    }

    /**
     * Used for mode 0 and the ImageView mode. The caller must pass an extra and target of the
     * types that mode casts them to.
     */
    public RenderTask(DirectorActivity activity, TitleStyle job, String book, String chapter, String extra, Object target, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.job = job;
        this.book = book;
        this.chapter = chapter;
        this.extra = extra;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                DirectorActivity activity = this.activity;
                TitleStyle job = this.job;
                String book = this.book;
                String chapter = this.chapter;
                String style = (String) this.extra;
                String variant = (String) this.target;
                try {
                    CardData template = activity.buildSlide(job, book, chapter, style, variant);
                    ControlPanel2 mixer = activity.getMixer();
                    // A null template is stored too, and templateChanged is still raised.
                    mixer.pendingTemplate = template;
                    mixer.templateChanged = true;
                    Log.i("Switcher",
                            "CI: lower third design " + (template != null ? template.title : null) + " "
                            + (template != null ? template.subtitle : null) + " (" + style + ")");
                } catch (Exception e) {
                    // A failure here is only logged, and the caption step below still runs.
                    TextHelpers.logWarning("lower third: ", e.getMessage(), "Switcher");
                }
                // The vertical caption is only rendered while the replay buffer is recording
                if (activity.getVideoOutput().isRecording()) {
                    try {
                        activity.getVideoOutput();
                        Bitmap caption = SlideRenderer.renderCaption(activity, job, book, chapter);
                        ControlPanel2 mixer = activity.getMixer();
                        mixer.lyricBitmap = caption;
                        mixer.lyricDirty = true;
                        // When renderCaption returns null, the log line reads "nullxnull".
                        Integer width = caption != null ? Integer.valueOf(caption.getWidth()) : null;
                        Integer height = caption != null ? Integer.valueOf(caption.getHeight()) : null;
                        Log.i("Switcher", "CI: 9:16 caption " + width + "x" + height);
                    } catch (Exception e) {
                        TextHelpers.logWarning("9:16 caption: ", e.getMessage(), "Switcher");
                    }
                }
                return;
            }
            case 1: {
                DirectorActivity activity = this.activity;
                ThemeSettings themeSettings = (ThemeSettings) this.target;
                TitleStyle job = this.job;
                String book = this.book;
                String chapter = this.chapter;
                Bitmap bitmap;
                try {
                    bitmap = SlideRenderer.renderSlide(activity, themeSettings, job, book, chapter);
                } catch (Exception e) {
                    Log.w("Switcher", "full verse: " + e);
                    bitmap = null;
                }
                // A failed or null render posts nothing, so the main thread gets no update in that
                // case.
                if (bitmap != null) {
                    activity.mainHandler.post(new DispatchTask(activity, bitmap, (String) this.extra, 10));
                }
                return;
            }
            case 2: {
                DirectorActivity activity = this.activity;
                ThemeSettings themeSettings = (ThemeSettings) this.extra;
                TitleStyle job = this.job;
                String book = this.book;
                String chapter = this.chapter;
                Bitmap bitmap;
                try {
                    bitmap = SlideRenderer.renderSlide(activity, themeSettings, job, book, chapter);
                } catch (Exception e) {
                    Log.w("Switcher", "tv words: " + e);
                    bitmap = null;
                }
                // Unlike mode 1, the callback is always posted, and it receives null when
                // rendering failed.
                activity.mainHandler.post(new TaskRunner((kotlin.jvm.functions.Function1) this.target, bitmap, 14));
                return;
            }
            default: {
                DirectorActivity activity = this.activity;
                TitleStyle job = this.job;
                String book = this.book;
                String chapter = this.chapter;
                String style = (String) this.extra;
                Bitmap bitmap;
                try {
                    // This mode always passes an empty variant string.
                    CardData template = activity.buildSlide(job, book, chapter, style, "");
                    if (template != null) {
                        bitmap = CardRenderer.composite(template);
                    } else {
                        bitmap = null;
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                // The ImageView update is posted even when the bitmap is null after a failure.
                activity.mainHandler.post(new ImageBitmapSetter((ImageView) this.target, bitmap, 1));
                return;
            }
        }
    }
}

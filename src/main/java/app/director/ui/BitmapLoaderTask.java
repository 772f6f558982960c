/*
 * Renders a title image for a preview ImageView and hands the result to the main thread. Mode 0
 * renders a full slide from theme settings. Mode 1 renders a text card, or a lower third when no
 * card is given. Rendering runs on whichever thread executes the task, and the bitmap reaches the
 * view only through a task posted to the host's mainHandler.
 */
package app.director.ui;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.fenviria.switcher.director.DirectorActivity;

public final class BitmapLoaderTask implements Runnable {
    /**
     * Holds ThemeSettings in mode 0 and a possibly null TextCard in mode 1, and run casts it by
     * mode.
     */
    public final Object source;
    public final DirectorActivity activity;
    public final String text;
    public final String label;
    /**
     * Supplies the mainHandler used for the post, while activity is the context passed to the
     * renderers.
     */
    public final DirectorActivity host;
    public final ImageView view;
    public final TitleStyle style;
    /**
     * Set by the constructor used: the TextCard overload gives 1 and the ThemeSettings overload
     * gives 0.
     */
    public final int mode;

    public BitmapLoaderTask(TextCard textCard, DirectorActivity directorActivity, TitleStyle titleStyle, String text, String label, DirectorActivity host, ImageView imageView) {
        this.mode = 1;
        this.source = textCard;
        this.activity = directorActivity;
        this.style = titleStyle;
        this.text = text;
        this.label = label;
        this.host = host;
        this.view = imageView;
    }

    public BitmapLoaderTask(DirectorActivity directorActivity, ThemeSettings themeSettings, TitleStyle titleStyle, String text, String label, DirectorActivity host, ImageView imageView) {
        this.mode = 0;
        this.activity = directorActivity;
        this.source = themeSettings;
        this.style = titleStyle;
        this.text = text;
        this.label = label;
        this.host = host;
        this.view = imageView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                Bitmap bitmap = null;
                DirectorActivity directorActivity = this.activity;
                ThemeSettings themeSettings = (ThemeSettings) this.source;
                TitleStyle titleStyle = this.style;
                String text = this.text;
                String label = this.label;
                // A render failure is logged and nothing is posted, so the view keeps its
                // current image.
                try {
                    bitmap = SlideRenderer.renderSlide(directorActivity, themeSettings, titleStyle, text, label);
                } catch (Exception e) {
                    Log.e("FenviRia", "Slide rendering failed", e);
                    return;
                }
                // The ImageView is reached only through a task posted to mainHandler. This mode
                // posts ImageBitmapSetter mode 0, and mode 1 posts mode 2.
                this.host.mainHandler.post(new ImageBitmapSetter(this.view, bitmap, 0));
                return;
            }
            default: {
                Bitmap bitmap = null;
                TitleStyle titleStyle = this.style;
                TextCard textCard = (TextCard) this.source;
                DirectorActivity directorActivity = this.activity;
                String text = this.text;
                String label = this.label;
                try {
                    // A null card selects the lower-third renderer, which takes no card argument.
                    if (textCard != null) {
                        // The card is rendered with an empty string as its last argument, then
                        // composited into the bitmap that is posted.
                        bitmap = CardRenderer.composite(CardRenderer.render(directorActivity, titleStyle, textCard, text, label, ""));
                    } else {
                        bitmap = SlideRenderer.renderLowerThird(directorActivity, titleStyle, text, label);
                    }
                } catch (Exception e) {
                    Log.e("FenviRia", "Card or lower-third rendering failed", e);
                    return;
                }
                this.host.mainHandler.post(new ImageBitmapSetter(this.view, bitmap, 2));
                return;
            }
        }
    }
}

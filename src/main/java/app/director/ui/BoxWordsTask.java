/*
 * Renders a words slide into a bitmap and hands it to the activity's main handler as a PollTask.
 * Each task carries everything it needs in final fields. run renders with the box and font styles,
 * and only a successful render is posted onward with the slot index, source and text.
 */
package app.director.ui;

import android.graphics.Bitmap;
import android.util.Log;

import com.fenviria.switcher.director.DirectorActivity;

public final class BoxWordsTask implements Runnable {
    public final DirectorActivity activity;
    public final ThemeSettings boxStyle;
    public final TitleStyle fontSettings;
    public final String text;
    public final String label;
    public final int index;
    public final SurfaceSource song;

    public BoxWordsTask(
            DirectorActivity activity,
            ThemeSettings boxStyle,
            TitleStyle fontSettings,
            String text,
            String label,
            int index,
            SurfaceSource song) {
        this.activity = activity;
        this.boxStyle = boxStyle;
        this.fontSettings = fontSettings;
        this.text = text;
        this.label = label;
        this.index = index;
        this.song = song;
    }

    @Override
    public final void run() {
        DirectorActivity activity = this.activity;
        ThemeSettings boxStyle = this.boxStyle;
        TitleStyle fontSettings = this.fontSettings;
        String text = this.text;
        String label = this.label;

        Bitmap bitmap;
        try {
            // Any rendering exception is logged and treated like a missing bitmap, so run does not
            // throw from here.
            bitmap = SlideRenderer.renderSlide(activity, boxStyle, fontSettings, text, label);
        } catch (Exception e) {
            Log.w("Lumora", "box words: " + e);
            bitmap = null;
        }
        // A null bitmap posts nothing; otherwise PollTask gets the index, source, bitmap and text,
        // with a final argument of 0.
        if (bitmap != null) {
            activity.mainHandler.post(new PollTask(
                    index, activity, song, bitmap, text, 0));
        }
    }
}

/*
 * Holds the bar's look as mutable fields with defaults and turns it into a JSONObject for storage.
 * The static lists hold the choices offered for background, colour, dim and scale. The two fonts
 * go out under the keys "te" and "en".
 */
package app.director.ui;

import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

// Look of the bar (background, dim, colours, fonts, scale) and the preset lists offered for it.
public final class ThemeSettings {

    /**
     * Never null after construction, because the constructor checks it.
     */
    public String background;
    /**
     * The default of -1 is also the first entry of dimPresets.
     */
    public int dim = -1;
    public int accent = 0x00000000;
    public int text = 0;
    public String teluguFont = "";
    public String englishFont = "";
    public int scale = 100;
    public boolean bold = true;

    // Bit 0 of defaults set means the background argument is replaced by "auto".
    public ThemeSettings(int defaults, String background) {
        // With defaults 1 or 3 the result is "auto" even if background is null. With 0 or 2 the
        // given string is kept, and a null one makes checkNotNullParameter throw.
        if ((defaults & 1) != 0) {
            background = "auto";
        }
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(background, "bg");
        this.background = background;
    }

    public final JSONObject toJson() {
        try {
            JSONObject put = new JSONObject().put("bg", background).put("dim", dim).put("text", text).put("accent", accent).put("te", teluguFont).put("en", englishFont).put("scale", scale).put("bold", bold);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(put, "put(...)");
            return put;
        } catch (JSONException e) {
            // A JSONException is rethrown as is, so callers get it without a checked declaration.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Solid colours are stored as "col:" followed by the signed ARGB int, so Color.BLACK gives
     * "col:-16777216".
     */
    public static final List backgroundPresets = kotlin.collections.CollectionsKt.listOf("auto", "gen:purple", "gen:rays", "gen:bokeh", "gen:sunrise", "gen:emerald", "col:" + android.graphics.Color.BLACK, "col:" + android.graphics.Color.rgb(11, 21, 48), "col:" + android.graphics.Color.rgb(95, 12, 24), "col:" + android.graphics.Color.rgb(46, 8, 84), "col:" + android.graphics.Color.rgb(6, 60, 48), "col:" + android.graphics.Color.rgb(250, 247, 240));
    /**
     * These are ARGB ints, where 0 is fully transparent and -1 is opaque white.
     */
    public static final List colorPresets = kotlin.collections.CollectionsKt.listOf(0, -1, Integer.valueOf(android.graphics.Color.rgb(253, 230, 138)), Integer.valueOf(android.graphics.Color.rgb(255, 247, 230)), Integer.valueOf(android.graphics.Color.rgb(17, 24, 39)), Integer.valueOf(android.graphics.Color.rgb(30, 58, 138)));
    public static final List dimPresets = kotlin.collections.CollectionsKt.listOf(-1, 0, 25, 45, 65);
    public static final List scalePresets = kotlin.collections.CollectionsKt.listOf(75, 90, 100, 115, 130);
}

/*
 * Static wrappers around framework constructors for variable fonts and fallback typefaces, plus a
 * typed foreground-service start, gathered in one class. checkFontBuilderApi and
 * checkFallbackBuilderApi have empty bodies.
 */
package app.account;

import android.app.Notification;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;

import com.fenviria.switcher.GcService;

public abstract class FontAndNotifyHelper {
    public static void checkFontBuilderApi() {
    }

    public static FontFamily.Builder familyBuilder(Font base) {
        return new FontFamily.Builder(base);
    }

    public static Typeface.CustomFallbackBuilder customFallbackBuilder(FontFamily fam) {
        return new Typeface.CustomFallbackBuilder(fam);
    }

    public static Font.Builder fontBuilder(AssetManager mgr, String path) {
        return new Font.Builder(mgr, path);
    }

    public static void setWeight700(Font.Builder b) {
        // Sets the variable-font weight axis to 700, the bold weight.
        b.setFontVariationSettings("'wght' 700");
    }

    public static void startForegroundWith(GcService self, Notification n, int fgsType) {
        // Uses the fixed notification id 4711 with the three-argument startForeground, which also
        // takes the foreground service type.
        self.startForeground(4711, n, fgsType);
    }

    public static void checkFallbackBuilderApi() {
    }
}

/*
 * Wraps two setters that exist only from API 28, so callers must check the SDK level before
 * calling them.
 */
package app.account;

import android.security.keystore.KeyGenParameterSpec;
import android.view.WindowManager;

public abstract class DisplayCompat {
    public static void allowCutoutLayout(WindowManager.LayoutParams layoutParams) {
        // The value 1 is the short-edges mode, which lets the window extend into cutout areas on
        // the short screen edges.
        layoutParams.layoutInDisplayCutoutMode = 1;
    }

    public static void enableStrongBox(KeyGenParameterSpec.Builder builder) {
        builder.setIsStrongBoxBacked(true);
    }
}

/*
 * Wraps calls that exist only from API 30, so callers must check the SDK level first.
 * enableFullscreen uses the first two only inside its SDK_INT >= 30 branch.
 */
package app.account;

import android.os.ext.SdkExtensions;
import android.view.Window;
import android.view.WindowInsetsController;

public abstract class InsetsCompat {
    public static void disableFitSystemWindows(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    public static void setTransientSystemBars(WindowInsetsController windowInsetsController) {
        // Value 2 lets a swipe reveal the hidden system bars temporarily.
        windowInsetsController.setSystemBarsBehavior(2);
    }

    public static int getSdkExtensionVersion() {
        // Returns the extension level for the API 30 platform.
        return SdkExtensions.getExtensionVersion(30);
    }
}

/*
 * Callback pair for slide-step results on the activity. The one-argument invoke turns a reply code
 * into a localized toast, and the two-argument invoke posts a HighlightNotifier to the main
 * handler, so that work runs on the main thread with the message, the sent count and slideCount.
 */
package app.director.ui;

import app.account.LicenseKt;

import com.fenviria.switcher.director.DirectorActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class StatusMessenger implements Function1, Function2 {
    public final DirectorActivity activity;
    /**
     * In the one-argument invoke only its sign matters: above zero the "end" reply reports the
     * last slide, zero or below the first slide.
     */
    public final int slideCount;

    public StatusMessenger(DirectorActivity directorActivity, int i) {
        this.activity = directorActivity;
        this.slideCount = i;
    }

    @Override
    public Object invoke(Object p1) {
        int slideCount = this.slideCount;
        DirectorActivity activity = this.activity;
        String history = (String) p1;
        Intrinsics.checkNotNullParameter(history, "r");
        // Codes other than "none", "end", "offline" and those starting with "err" show nothing.
        if (history.equals("none")) {
            RemoteController remoteController = activity.camera;
            if (remoteController != null) {
                activity.toast(LicenseKt.localized("Nothing live on LUMEN LINK output ", "LUMEN LINK \u0c05\u0c35\u0c41\u0c1f\u0c4d\u200c\u0c2a\u0c41\u0c1f\u0c4d ") + remoteController.channel + LicenseKt.localized(" \u2014 pick a song or verse in \ud83d\udcd6", " \u0c32\u0c4b \u0c0f\u0c2e\u0c40 \u0c32\u0c48\u0c35\u0c4d\u200c\u0c32\u0c4b \u0c32\u0c47\u0c26\u0c41 \u2014 \ud83d\udcd6 \u0c32\u0c4b \u0c2a\u0c3e\u0c1f / \u0c35\u0c1a\u0c28\u0c02 \u0c0e\u0c02\u0c1a\u0c41\u0c15\u0c4b\u0c02\u0c21\u0c3f"));
            } else {
                // A null activity.camera throws Kotlin's UninitializedPropertyAccessException
                // naming "gc" instead of showing the toast.
                Intrinsics.throwUninitializedPropertyAccessException("gc");
                throw null;
            }
        } else if (history.equals("end")) {
            if (slideCount > 0) {
                activity.toast(LicenseKt.localized("Last slide of this song", "\u0c08 \u0c2a\u0c3e\u0c1f\u0c32\u0c4b \u0c07\u0c26\u0c47 \u0c1a\u0c3f\u0c35\u0c30\u0c3f \u0c38\u0c4d\u0c32\u0c48\u0c21\u0c4d"));
            } else {
                activity.toast(LicenseKt.localized("First slide", "\u0c2e\u0c4a\u0c26\u0c1f\u0c3f \u0c38\u0c4d\u0c32\u0c48\u0c21\u0c4d"));
            }
        } else if (history.equals("offline") || StringsKt.startsWith(history, "err", false)) {
            activity.toast(LicenseKt.localized("LUMEN LINK not reachable (same Wi-Fi?)", "LUMEN LINK \u0c26\u0c4a\u0c30\u0c15\u0c32\u0c47\u0c26\u0c41 (\u0c05\u0c26\u0c47 Wi-Fi \u0c32\u0c4b \u0c09\u0c02\u0c26\u0c3e?)"));
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object msgObj, Object sentObj) {
        String msg = (String) msgObj;
        // The second argument must be an Integer; unboxing a null throws NullPointerException.
        int sent = (Integer) sentObj;
        Intrinsics.checkNotNullParameter(msg, "msg");
        DirectorActivity activity = this.activity;
        activity.mainHandler.post(new HighlightNotifier(sent, this.slideCount, activity, msg));
        return Unit.INSTANCE;
    }
}

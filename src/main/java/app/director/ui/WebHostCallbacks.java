/*
 * Serves as both the one-argument and the two-argument callback of an AutoLyricsController. Each
 * call checks its string for null, hands a task to the activity's runOnUiThread and returns Unit.
 * That task runs at once when the caller is already on the UI thread, and is queued otherwise.
 */
package app.director.ui;

import app.account.TaskRunner;
import app.camera.ViewUpdateTask;

/**
 * Callbacks from the lyrics controller; each one hands its work over to the
 * activity's UI thread.
 */
public final class WebHostCallbacks implements kotlin.jvm.functions.Function2, kotlin.jvm.functions.Function1 {

    public final AutoLyricsController host;

    public WebHostCallbacks(AutoLyricsController host) {
        this.host = host;
    }

    @Override
    public Object invoke(Object obj) {
        // The message goes to a TaskRunner built with mode 7.
        String m = (String) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(m, "m");
        AutoLyricsController control = this.host;
        control.activity.runOnUiThread(new TaskRunner(control, m, 7));
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object a, Object b) {
        String t = (String) a;
        // Unboxing a null Boolean here throws a NullPointerException before the null check on the
        // text runs.
        boolean audio = (Boolean) b;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(t, "t");
        AutoLyricsController control = this.host;
        control.activity.runOnUiThread(new ViewUpdateTask(control, t, audio, 1));
        return kotlin.Unit.INSTANCE;
    }
}

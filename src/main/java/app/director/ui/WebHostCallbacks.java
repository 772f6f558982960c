package app.director.ui;

import app.account.TaskRunner;
import app.camera.ViewUpdateTask;

/**
 * Callbacks from the lyrics controller; each one hands its work over to the
 * activity's UI thread.
 */
public final class WebHostCallbacks implements o.p_2, o.l_2 {

    public final AutoLyricsController host;

    public WebHostCallbacks(AutoLyricsController host) {
        this.host = host;
    }

    /**
     * The work is posted to the UI thread and the call returns at once, before it runs.
     */
    @Override
    public Object b(Object obj) {
        String m = (String) obj;
        p.e_2.e(m, "m");
        AutoLyricsController control = this.host;
        control.activity.runOnUiThread(new TaskRunner(control, m, 7));
        return g.g_2.a;
    }

    @Override
    public Object c(Object a, Object b) {
        String t = (String) a;
        // Unboxing here means a null Boolean throws NullPointerException before anything is
        // posted.
        boolean audio = (Boolean) b;
        p.e_2.e(t, "t");
        AutoLyricsController control = this.host;
        control.activity.runOnUiThread(new ViewUpdateTask(control, t, audio, 1));
        return g.g_2.a;
    }
}

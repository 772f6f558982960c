/*
 * Performs one of two steps for a monitor session, chosen by which constructor built the task:
 * announcing a new connection, or changing what the session shows. Both end by sending the
 * server's initial state to that session.
 */
package app.director.ui;

import android.util.Log;

import com.fenviria.switcher.director.DirectorActivity;

import app.account.LicenseKt;
import kotlin.jvm.internal.Intrinsics;

public final class MonitorTask2 implements Runnable {
    public final MonitorServer controller;
    public final int mode;
    public final MonitorSession monitor;
    public final String value;

    /**
     * The two constructors differ only in argument order, and that order alone fixes the mode.
     */
    public MonitorTask2(MonitorServer monitorServer, String str, MonitorSession monitorSession) {
        this.mode = 0;
        this.controller = monitorServer;
        this.value = str;
        this.monitor = monitorSession;
    }

    public MonitorTask2(MonitorSession monitorSession, String str, MonitorServer monitorServer) {
        this.mode = 1;
        this.monitor = monitorSession;
        this.value = str;
        this.controller = monitorServer;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                this.controller.activity.toast(LicenseKt.localized("\ud83d\udce1 Monitor connected: " + this.value,
                        "\ud83d\udce1 \u0c2e\u0c3e\u0c28\u0c3f\u0c1f\u0c30\u0c4d \u0c15\u0c28\u0c46\u0c15\u0c4d\u0c1f\u0c4d \u0c05\u0c2f\u0c3f\u0c02\u0c26\u0c3f: "
                        + this.value));
                // The toast names the value before the initial state is sent.
                this.controller.sendInitialState(this.monitor);
                return;
            default:
                MonitorSession monitorSession = this.monitor;
                String str = this.value;
                MonitorServer monitorServer = this.controller;
                monitorSession.getClass();
                Intrinsics.checkNotNullParameter(str, "<set-?>");
                // Stores the value as the session's pin before resending the state, then logs the
                // session name with it.
                monitorSession.pin = str;
                monitorServer.sendInitialState(monitorSession);
                Log.i("FenviRia", "monitor: " + monitorSession.name + " shows " + str);
                return;
        }
    }
}

/*
 * Makes daemon threads, which do not keep the process alive. Kind 0 names them gc-ai and runs them
 * one step below normal priority; any other kind names them gc-quick at the default priority.
 */
package app.camera;

import java.util.concurrent.ThreadFactory;

public final class GcThreadFactory implements ThreadFactory {
    public final int kind;

    public GcThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            case 0: {
                Thread thread = new Thread(runnable, "gc-ai");
                thread.setDaemon(true);
                thread.setPriority(Thread.NORM_PRIORITY - 1);
                return thread;
            }
            default: {
                Thread thread = new Thread(runnable, "gc-quick");
                thread.setDaemon(true);
                return thread;
            }
        }
    }
}

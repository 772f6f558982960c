/*
 * Defers one call on an AudioPipe until the task runs: mode 0 starts the pipe and every other mode
 * stops it.
 */
package app.director.ui;

public final class DeferredCallTask implements Runnable {
    public final AudioPipe target;
    public final int mode;

    public DeferredCallTask(AudioPipe pipe, int mode) {
        this.mode = mode;
        this.target = pipe;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.target.start();
                return;
            case 1:
                this.target.stop();
                return;
            default:
                this.target.stop();
                return;
        }
    }
}

package app.director.ui;

import com.fenviria.switcher.director.DirectorActivity;

/**
 * Work handed to a thread or posted for later, picked by kind. Kinds 0 to 2 act on a USB capture
 * card: 0 restarts it after its device was replaced (stop, then start on the new device), 1 starts
 * it again when the card is plugged back in (unless it still runs), 2 starts it once its surface is
 * attached. Kind 3 runs on the main thread after a verse slide was uploaded
 * and refreshes the words panel, so it shows what is now on screen.
 */
public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                UvcCapture capture = (UvcCapture) this.target;
                capture.stop();
                capture.start();
                return;
            }
            case 1: {
                UvcCapture capture = (UvcCapture) this.target;
                if (!capture.running) {
                    capture.start();
                }
                return;
            }
            case 2:
                ((UvcCapture) this.target).start();
                return;
            default:
                ((DirectorActivity) this.target).refreshWordsPanel();
                return;
        }
    }
}

/*
 * Starts the talk microphone work once: the first start call sets the flag and runs AudioTask with
 * code 6 on a max-priority thread, and later calls return at once.
 */
package app.director.ui;

import app.audio.AudioTask;

import kotlin.jvm.functions.Function1;

public final class TalkMicStarter {
    public final Function1 client;
    public volatile boolean started;

    public TalkMicStarter(Function1 callback) {
        this.client = callback;
    }

    public final void start() {
        if (this.started) {
            return;
        }
        this.started = true;
        AudioTask runnable = new AudioTask(6, this);
        Thread audio = new Thread(runnable, "gc-talk-mic");
        audio.setPriority(10);
        audio.start();
    }
}

package app.director.ui;

import kotlin.jvm.functions.Function0;

/**
 * Asked by the auto-lyrics recognizer (AudioPipe) whether it should open the tablet microphone
 * itself: only while the mixer's own capture is off. Otherwise it is fed the mixer's sound.
 */
public final class RecognizerCallback implements Function0 {
    public final int kind;
    public final AutoLyricsController owner;

    public RecognizerCallback(int kind, AutoLyricsController owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        return !this.owner.activity.getLowerThirdStyle().enabled;
    }
}

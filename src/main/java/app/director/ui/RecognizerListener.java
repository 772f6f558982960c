package app.director.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The auto-lyrics recognizer's two outlets: heard words (text, final) go to
 * AutoLyricsController.onRecognized on the UI thread, a problem message is shown to the user.
 */
public final class RecognizerListener implements Function2, Function1 {
    public final AutoLyricsController owner;

    public RecognizerListener(AutoLyricsController owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object text, Object isFinal) {
        final String heard = (String) text;
        final boolean done = (Boolean) isFinal;
        this.owner.activity.runOnUiThread(() -> this.owner.onRecognized(heard, done));
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object message) {
        final String text = (String) message;
        this.owner.activity.runOnUiThread(() -> this.owner.activity.toast(text));
        return Unit.INSTANCE;
    }
}

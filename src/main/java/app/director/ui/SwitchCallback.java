/*
 * Callback for VerseCardController that can be used as a Function1, Function2 or Function3, each
 * with its own job. With three arguments it checks whether a chapter, verse and end resolve to a
 * location with text. With two arguments it posts a ViewUpdateTask with a text and a flag. With
 * one argument, kinds 0 and 1 remove the card, and other kinds post a TextDispatchTask. kind only
 * affects the one-argument form.
 */
package app.director.ui;

import android.view.View;

import app.camera.ViewUpdateTask;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

public final class SwitchCallback implements Function1, Function2, Function3 {

    public final int kind;

    public final VerseCardController controller;

    public SwitchCallback(VerseCardController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public Object invoke(Object chapterValue, Object verseValue, Object endValue) {
        // True only when the verse exists and has a Telugu text.
        final VerseCardController handler = controller;
        final int chapter = ((Number) chapterValue).intValue();
        final int verse = ((Number) verseValue).intValue();
        final int end = ((Number) endValue).intValue();
        // If findVerse returns null, getVerseText is never called and the result is false.
        final PositionedText loc = handler.findVerse(chapter, verse, end);
        return loc != null
                && BibleLookup.instance
                        .getVerseText(handler.activity, "te", loc) != null;
    }

    @Override
    public Object invoke(Object value) {
        switch (kind) {
            case 0: {
                final View it = (View) value;
                Intrinsics.checkNotNullParameter(it, "it");
                // Kinds 0 and 1 behave the same: the view argument is only null-checked.
                controller.removeCard();
                return Unit.INSTANCE;
            }
            case 1: {
                final View it = (View) value;
                Intrinsics.checkNotNullParameter(it, "it");
                controller.removeCard();
                return Unit.INSTANCE;
            }
            default: {
                String m = (String) value;
                Intrinsics.checkNotNullParameter(m, "m");
                final VerseCardController offHandler = controller;
                // runOnUiThread lets this message come from any thread. On the UI thread the task
                // runs at once; otherwise it is queued.
                offHandler.activity.runOnUiThread(
                        new TextDispatchTask(offHandler, m, 1));
                return Unit.INSTANCE;
            }
        }
    }

    @Override
    public Object invoke(Object text, Object flag) {
        final VerseCardController handler = controller;
        String m = (String) text;
        boolean now = ((Boolean) flag).booleanValue();
        Intrinsics.checkNotNullParameter(m, "t");
        // The flag is passed on unchanged, and the task runs on the UI thread just as in the
        // one-argument form.
        handler.activity.runOnUiThread(
                new ViewUpdateTask(handler, m, now, 2));
        return Unit.INSTANCE;
    }
}

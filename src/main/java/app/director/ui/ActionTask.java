/*
 * Carries three unrelated deferred actions chosen by mode, and each mode reads the generic owner,
 * value and data fields in its own way. Mode 0 records a heard verse reference on a
 * VerseCardController and shows its card the first time it is seen while listening. Mode 1 writes
 * a preset message into a LiveControlPanel's zoom label. Any other mode sends a repeating stream
 * message until the CameraStream's connection count changes or a send fails. The Pair constructor
 * fixes mode 0, and the four-argument constructor lets the caller choose.
 */
package app.director.ui;

import android.util.Log;
import android.widget.TextView;

import app.account.LicenseKt;
import app.audio.H264Codec;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.io.DataOutputStream;

public final class ActionTask implements Runnable {
    /**
     * Holds a Pair of book and chapter numbers in mode 0, a LiveControlPanel in mode 1, and a
     * CameraStream otherwise. In those modes data holds the controller, the message text or the
     * output stream.
     */
    public final Object owner;
    public final int value;
    public final Object data;
    public final int mode;

    public ActionTask(Pair pair, int i, VerseCardController verseCardController) {
        this.mode = 0;
        this.owner = pair;
        this.value = i;
        this.data = verseCardController;
    }

    public ActionTask(Object instance, Object data, int value, int mode) {
        this.mode = mode;
        this.owner = instance;
        this.data = data;
        this.value = value;
    }

    @Override
    public final void run() {
        int value = this.value;
        Object owner = this.owner;
        Object data = this.data;
        switch (this.mode) {
            case 0: {
                Pair pair = (Pair) owner;
                int verseNumber = value;
                VerseCardController controller = (VerseCardController) data;
                VerseHit verseHit = new VerseHit(((Number) pair.getFirst()).intValue(), ((Number) pair.getSecond()).intValue(), verseNumber);
                // The timestamp is stored before the verse is looked up. A reference that
                // findVerse cannot resolve is therefore still marked as shown, and a later task
                // for the same hit does nothing.
                if (!controller.shownAt.containsKey(verseHit) && controller.isListening()) {
                    controller.shownAt.put(verseHit, Long.valueOf(System.currentTimeMillis()));
                    PositionedText verse = controller.findVerse(((Number) pair.getFirst()).intValue(), ((Number) pair.getSecond()).intValue(), verseNumber);
                    if (verse != null) {
                        BibleLookup bibleLookup = BibleLookup.instance;
                        Log.i("Switchboard", "verse by words " + BibleLookup.formatReference(verse, "en"));
                        VerseCardController.showCard(controller, verse, true, false, 4);
                    }
                }
                return;
            }
            case 1: {
                TextView view = ((LiveControlPanel) owner).zoomInfo;
                if (view == null) {
                    // zoomInfo is assigned after construction, so reaching this point before then
                    // throws instead of writing to a missing view.
                    Intrinsics.throwUninitializedPropertyAccessException("zoomInfo");
                    throw null;
                }
                String text = (String) data;
                // A null message falls back to the localized preset text, so value 3 gives "Preset
                // 3 saved" in English.
                view.setText(text == null
                        ? LicenseKt.localized("Preset " + value + " saved",
                        "\u0c2a\u0c4d\u0c30\u0c40\u0c38\u0c46\u0c1f\u0c4d " + value + " \u0c38\u0c47\u0c35\u0c4d") : text);
                return;
            }
            default: {
                DataOutputStream stream = (DataOutputStream) data;
                // Repeats every two seconds while the stream's session id still matches
                while (value == ((CameraStream) owner).connectionCount) {
                    try {
                        H264Codec.send(H264Codec.instance, stream, 4, H264Codec.newTimestamp());
                    } catch (Exception e) {
                        // A failed send also ends the loop, so a broken stream is not retried.
                        break;
                    }
                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                return;
            }
        }
    }
}

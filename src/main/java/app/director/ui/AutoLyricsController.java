/*
 * Pages song lyrics automatically from live speech recognition. While the controller is enabled
 * and a song is on air, each recognized phrase is merged into a rolling window of recent words.
 * That window is scored against the song's slides, and a confident match moves the display to that
 * slide. toggle is the entry point: it is gated by the plan's songsLyrics flag and by a one-time
 * consent stored as autoLyricsOk. enableAutoLyrics, toggle and stopRecognizer start or stop the
 * AudioPipe recognizer. onRecognized keeps recentLines, lastAddedCount and cooldownUntil across
 * calls.
 */
package app.director.ui;

import android.app.AlertDialog;
import android.util.Log;

import app.account.DialogOptionListener;
import app.account.LicenseKt;
import app.account.TextHelpers;
import com.fenviria.switcher.director.DirectorActivity;
import kotlin.Pair;
import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AutoLyricsController {
    public final DirectorActivity activity;
    /**
     * True while auto paging is on, and onRecognized ignores all input otherwise. It is set by
     * enableAutoLyrics and cleared by toggle.
     */
    public boolean enabled;
    /**
     * The current AudioPipe, or null after stopRecognizer. startRecognizer reuses it only while
     * its recognizerIsRunning flag is set.
     */
    public AudioPipe recognizer;
    /**
     * Rolling window of at most the 12 most recent recognized words, used as the query for slide
     * scoring. It is cleared when no song is live and after every jump.
     */
    public final ArrayDeque recentLines = new ArrayDeque();
    /**
     * Wall-clock time in milliseconds before which recognition results are dropped. Each jump sets
     * it 4000 ms ahead.
     */
    public long cooldownUntil = 0;
    /**
     * How many words at the tail of recentLines came from the last non-final result, so the next
     * result replaces them instead of appending after them. It is 0 after a final result or a
     * jump.
     */
    public int lastAddedCount = 0;

    public AutoLyricsController(DirectorActivity directorActivity) {
        this.activity = directorActivity;
    }

    /**
     * Turns paging on and stores both the on state and the consent flag, so later toggles skip the
     * explanation dialog. The recognizer is started only when the activity's voice recognizer is
     * not already listening.
     */
    public static final void enableAutoLyrics(AutoLyricsController autoLyricsController) {
        autoLyricsController.enabled = true;
        DirectorActivity directorActivity = autoLyricsController.activity;
        directorActivity.getPrefs().edit().putBoolean("autoLyrics", true).putBoolean("autoLyricsOk", true).apply();
        if (!directorActivity.getVoiceRecognizer().isListening()) {
            autoLyricsController.startRecognizer();
        }
        directorActivity.toast(LicenseKt.localized("\ud83c\udfb5 Auto lyrics on \u2014 the next part comes when its first words are sung",
                "\ud83c\udfb5 \u0c06\u0c1f\u0c4b \u0c32\u0c3f\u0c30\u0c3f\u0c15\u0c4d\u0c38\u0c4d \u0c06\u0c28\u0c4d \u2014 \u0c24\u0c30\u0c4d\u0c35\u0c3e\u0c24\u0c3f \u0c2d\u0c3e\u0c17\u0c02 \u0c2e\u0c4a\u0c26\u0c1f\u0c3f \u0c2e\u0c3e\u0c1f\u0c32\u0c41 \u0c2a\u0c3e\u0c21\u0c17\u0c3e\u0c28\u0c47 \u0c05\u0c26\u0c3f \u0c35\u0c38\u0c4d\u0c24\u0c41\u0c02\u0c26\u0c3f"));
    }

    /**
     * Handles one recognition result, where isFinal marks a finished phrase rather than a partial
     * that a later result will revise. It returns early unless enabled, a song is live and the
     * cooldown has passed.
     */
    public final void onRecognized(String text, boolean isFinal) {
        Song song;
        if (this.enabled) {
            long currentTimeMillis = System.currentTimeMillis();
            DirectorActivity directorActivity = this.activity;
            Song currentSong = directorActivity.currentSong;
            Pair pair = null;
            // The song and its slide index are used only while isSongActive holds; otherwise the
            // word window is discarded.
            if (currentSong != null) {
                if (!directorActivity.isSongActive()) {
                    song = null;
                } else {
                    song = currentSong;
                }
                if (song != null) {
                    pair = new Pair(song, directorActivity.songIndex);
                }
            }
            ArrayDeque recentLines = this.recentLines;
            if (pair == null) {
                recentLines.clear();
                return;
            }
            Song liveSong = (Song) pair.getFirst();
            int intValue = ((Number) pair.getSecond()).intValue();
            // During cooldown the new text is dropped without being added to the window.
            if (currentTimeMillis < this.cooldownUntil) {
                return;
            }
            List words = CollectionsKt.toList(recentLines);
            int dropCount = this.lastAddedCount;
            // Example: the window is [a, b, c, d] and the last partial added c and d
            // (lastAddedCount 2). A new partial "c d e" keeps [a, b], appends three words to give
            // [a, b, c, d, e] and sets lastAddedCount to 3.
            int size = words.size() - dropCount;
            // size goes negative when a partial had more than 12 words and the window was trimmed
            // below lastAddedCount. take then gets 0, and the whole window is replaced.
            if (dropCount >= 0) {
                // Words of the last partial result are replaced by the new ones
                List kept = CollectionsKt.take(words, size < 0 ? 0 : size);
                ArrayList arrayList = new ArrayList(kept);
                ArrayList newWords = SlideRenderer.splitWords(text);
                arrayList.addAll(newWords);
                // A final result's words become permanent, while a partial's count is remembered
                // so the next result overwrites them.
                if (isFinal) {
                    this.lastAddedCount = 0;
                } else {
                    this.lastAddedCount = newWords.size();
                }
                recentLines.clear();
                // Only the last 12 words are kept, so older ones fall off the front.
                Iterator it = CollectionsKt.takeLast(arrayList, 12).iterator();
                while (it.hasNext()) {
                    recentLines.addLast((String) it.next());
                }
                List slides = liveSong.getSlides();
                List heard = CollectionsKt.toList(recentLines);
                int target;
                match:
                {
                    // At least two heard words and a non-empty slide list are needed before any
                    // slide is scored.
                    if (heard.size() >= 2 && !slides.isEmpty()) {
                        // Prefer the next part when its opening words were heard
                        target = intValue + 1;
                        // nextScore is 0 past the last slide, so only the fallback search below
                        // can then pick a target.
                        int nextScore = target < slides.size() ? SlideRenderer.scoreSlide((TextPair) slides.get(target), heard) : 0;
                        if (target < slides.size()) {
                            TextPair next = (TextPair) slides.get(target);
                            // Only the first line of the next part's firstLine text sizes the
                            // threshold, and a missing line counts as empty, giving 0 words.
                            String firstLine = (String) SequencesKt.firstOrNull(StringsKt.lineSequence(next.firstLine));
                            if (firstLine == null) {
                                firstLine = "";
                            }
                            int firstLineWords = SlideRenderer.splitWords(firstLine).size();
                            // The threshold is 1 when that first line has zero or one word, else
                            // 2; for example, a four-word first line needs a score of 2. The next
                            // part must also score at least as high as the current one, whose
                            // index is clamped to 0 when it is -1.
                            if (nextScore >= Math.min(2, firstLineWords < 1 ? 1 : firstLineWords) && nextScore >= SlideRenderer.scoreSlide((TextPair) slides.get(intValue < 0 ? 0 : intValue), heard)) {
                                // Leaves the block with target still intValue + 1.
                                break match;
                            }
                        }
                        // Otherwise jump to the best matching other part, e.g. the chorus
                        int slideCount = slides.size();
                        int bestScore = 0;
                        int bestIndex = -1;
                        // The search skips the current and next parts. bestScore starts at 0, so
                        // only a positive score can win, and ties keep the earliest index.
                        for (int i = 0; i < slideCount; i++) {
                            if (i != intValue && i != target) {
                                int score = SlideRenderer.scoreSlide((TextPair) slides.get(i), heard);
                                if (score > bestScore) {
                                    bestScore = score;
                                    bestIndex = i;
                                }
                            }
                        }
                        // A jump elsewhere needs a score of at least 3 that beats the next part.
                        // Example: current index 2, the next part scores 1 against a four-word
                        // first line (below 2), and the chorus at index 1 scores 4, so target
                        // becomes 1.
                        if (bestScore >= 3 && bestScore > nextScore) {
                            target = bestIndex;
                        } else {
                            target = -1;
                        }
                    } else {
                        target = -1;
                    }
                }
                // -1 means no confident match, and the window stays for the next result.
                if (target < 0) {
                    return;
                }
                // Logged as 1-based part numbers.
                Log.i("FenviRia", "CI: auto lyrics " + (intValue + 1) + " \u2192 " + (target + 1));
                this.recentLines.clear();
                this.lastAddedCount = 0;
                this.cooldownUntil = currentTimeMillis + 4000;
                // currentSong is read again here. The lyric is shown in "full" mode on a camera
                // phone and in "lt" mode otherwise.
                Song shownSong = directorActivity.currentSong;
                if (shownSong != null) {
                    directorActivity.showSongLyric(shownSong, target, directorActivity.isCameraPhone() ? "full" : "lt");
                    return;
                }
                return;
            }
            throw new IllegalArgumentException(TextHelpers.concatIntStrings(dropCount, "Requested element count ", " is less than zero.").toString());
        }
    }

    /**
     * Does nothing while a recognizer is already running. The language comes from the bibleLang
     * preference: "en" gives en-IN, and anything else, including the default "te", gives te-IN.
     */
    public final void startRecognizer() {
        AudioPipe audioPipe = this.recognizer;
        if (audioPipe != null && audioPipe.recognizerIsRunning) {
            return;
        }
        String language = "en".equals(this.activity.getPrefs().getString("bibleLang", "te")) ? "en-IN" : "te-IN";
        AudioPipe newRecognizer = new AudioPipe(this.activity, language, new DeferredAction(0, this), new WebHostCallbacks(this), new WebHostCallbacks(this));
        this.recognizer = newRecognizer;
        // The new recognizer is wrapped in an AudioSampleSink and installed as the lower-third
        // style's audioSink before start.
        this.activity.getLowerThirdStyle().audioSink = new AudioSampleSink(newRecognizer, 0);
        newRecognizer.start();
    }

    /**
     * Leaves the audioSink in place while the activity's voice recognizer is listening, and clears
     * it otherwise. The pipe's running flag is cleared at once, and the rest of its shutdown is
     * posted to its main handler.
     */
    public final void stopRecognizer() {
        AudioPipe audioPipe = this.recognizer;
        if (audioPipe != null) {
            if (this.activity.getLowerThirdStyle().audioSink != null && !this.activity.getVoiceRecognizer().isListening()) {
                this.activity.getLowerThirdStyle().audioSink = null;
            }
            audioPipe.recognizerIsRunning = false;
            audioPipe.mainHandler.post(new DeferredCallTask(audioPipe, 0));
        }
        this.recognizer = null;
    }

    /**
     * Plans without songsLyrics get the locked dialog. Turning off writes autoLyrics false but
     * never clears autoLyricsOk, so a later turn-on skips the dialog. Without that flag, the
     * explanation dialog is shown, and its Switch on button is handled by DialogOptionListener
     * kind 3.
     */
    public final void toggle() {
        DirectorActivity directorActivity = this.activity;
        if (LicenseKt.getPlan(directorActivity).songsLyrics) {
            if (this.enabled) {
                this.enabled = false;
                directorActivity.getPrefs().edit().putBoolean("autoLyrics", false).apply();
                stopRecognizer();
                directorActivity.toast(LicenseKt.localized("\ud83c\udfb5 Auto lyrics off",
                        "\ud83c\udfb5 \u0c06\u0c1f\u0c4b \u0c32\u0c3f\u0c30\u0c3f\u0c15\u0c4d\u0c38\u0c4d \u0c06\u0c2b\u0c4d"));
                return;
            } else if (directorActivity.getPrefs().getBoolean("autoLyricsOk", false)) {
                enableAutoLyrics(this);
                return;
            } else {
                TextHelpers.showNegativeDialog("Not now", "\u0c07\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c41 \u0c35\u0c26\u0c4d\u0c26\u0c41",
                        new AlertDialog.Builder(directorActivity)
                        .setTitle(LicenseKt.localized("\ud83c\udfb5 Auto lyrics",
                        "\ud83c\udfb5 \u0c06\u0c1f\u0c4b \u0c32\u0c3f\u0c30\u0c3f\u0c15\u0c4d\u0c38\u0c4d"))
                        .setMessage(LicenseKt.localized("While a song is on air, the app listens to the singing and shows the next part when its first words are heard. When the chorus is sung again, it goes back to the chorus.\n\nThe sound is turned into text by Google's speech service on this tablet (internet needed); nothing is kept. Works best with a clear lead singer's mic. You can always step with \u25c0 \u25b6 by hand.",
                        "\u0c2a\u0c3e\u0c1f \u0c32\u0c48\u0c35\u0c4d\u200c\u0c32\u0c4b \u0c09\u0c28\u0c4d\u0c28\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c41 \u0c2f\u0c3e\u0c2a\u0c4d \u0c2a\u0c3e\u0c1f \u0c35\u0c3f\u0c02\u0c1f\u0c41\u0c02\u0c26\u0c3f; \u0c24\u0c30\u0c4d\u0c35\u0c3e\u0c24\u0c3f \u0c2d\u0c3e\u0c17\u0c02 \u0c2e\u0c4a\u0c26\u0c1f\u0c3f \u0c2e\u0c3e\u0c1f\u0c32\u0c41 \u0c35\u0c3f\u0c28\u0c17\u0c3e\u0c28\u0c47 \u0c05\u0c26\u0c3f \u0c1a\u0c42\u0c2a\u0c3f\u0c38\u0c4d\u0c24\u0c41\u0c02\u0c26\u0c3f. \u0c2a\u0c32\u0c4d\u0c32\u0c35\u0c3f \u0c2e\u0c33\u0c4d\u0c33\u0c40 \u0c2a\u0c3e\u0c21\u0c3f\u0c24\u0c47 \u0c2a\u0c32\u0c4d\u0c32\u0c35\u0c3f\u0c15\u0c3f \u0c35\u0c46\u0c33\u0c4d\u0c24\u0c41\u0c02\u0c26\u0c3f.\n\n\u0c38\u0c4c\u0c02\u0c21\u0c4d\u200c\u0c28\u0c3f \u0c05\u0c15\u0c4d\u0c37\u0c30\u0c3e\u0c32\u0c41\u0c17\u0c3e \u0c2e\u0c3e\u0c30\u0c4d\u0c1a\u0c47\u0c26\u0c3f \u0c08 \u0c1f\u0c3e\u0c2c\u0c4d\u0c32\u0c46\u0c1f\u0c4d\u200c\u0c32\u0c4b\u0c28\u0c3f Google \u0c38\u0c4d\u0c2a\u0c40\u0c1a\u0c4d \u0c38\u0c30\u0c4d\u0c35\u0c40\u0c38\u0c4d (\u0c07\u0c02\u0c1f\u0c30\u0c4d\u0c28\u0c46\u0c1f\u0c4d \u0c15\u0c3e\u0c35\u0c3e\u0c32\u0c3f); \u0c0f\u0c26\u0c40 \u0c26\u0c3e\u0c1a\u0c41\u0c15\u0c4b\u0c26\u0c41. \u0c32\u0c40\u0c21\u0c4d \u0c38\u0c3f\u0c02\u0c17\u0c30\u0c4d \u0c2e\u0c48\u0c15\u0c4d \u0c38\u0c4d\u0c2a\u0c37\u0c4d\u0c1f\u0c02\u0c17\u0c3e \u0c09\u0c02\u0c1f\u0c47 \u0c2c\u0c3e\u0c17\u0c3e \u0c2a\u0c28\u0c3f\u0c1a\u0c47\u0c38\u0c4d\u0c24\u0c41\u0c02\u0c26\u0c3f. \u0c0e\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c48\u0c28\u0c3e \u25c0 \u25b6 \u0c24\u0c4b \u0c1a\u0c47\u0c24\u0c4d\u0c24\u0c4b \u0c2e\u0c3e\u0c30\u0c4d\u0c1a\u0c35\u0c1a\u0c4d\u0c1a\u0c41."))
                        .setPositiveButton(LicenseKt.localized("Switch on", "\u0c06\u0c28\u0c4d \u0c1a\u0c47\u0c2f\u0c3f"),
                        new DialogOptionListener(3, this)), null);
                return;
            }
        }
        LicenseKt.showLockedDialog(directorActivity,
                LicenseKt.localized("\ud83c\udfb5 Auto lyrics",
                "\ud83c\udfb5 \u0c06\u0c1f\u0c4b \u0c32\u0c3f\u0c30\u0c3f\u0c15\u0c4d\u0c38\u0c4d"));
    }
}

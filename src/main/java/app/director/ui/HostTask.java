/*
 * Runs queued actions against a VerseCardController, reading its shownAt map from verse hits to
 * the millisecond times they were recorded. Mode 0 picks one hit from that map and passes the
 * verse it finds to the activity's showVerseCard. The other modes act on the card and caption
 * views.
 */
package app.director.ui;

import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class HostTask implements Runnable {
    public final int mode;
    public final VerseCardController host;

    public HostTask(VerseCardController verseCardController, int mode) {
        this.mode = mode;
        this.host = verseCardController;
    }

    @Override
    public final void run() {
        // Mode 0 shows the most recently recorded verse, mode 1 hides the verse card, and any other
        // mode hides the caption.
        switch (this.mode) {
            case 0: {
                VerseCardController host = this.host;
                HashMap shownAt = host.shownAt;
                // Only hits that name a specific verse
                LinkedHashMap withVerse = new LinkedHashMap<>();
                for (Map.Entry entry : (Set<Map.Entry>) shownAt.entrySet()) {
                    // A verse of 0 or below is excluded. If every hit is excluded, latest stays
                    // null and no card is shown.
                    if (((VerseHit) entry.getKey()).verse > 0) {
                        withVerse.put(entry.getKey(), entry.getValue());
                    }
                }
                // Pick the entry with the latest timestamp
                Iterator iterator = withVerse.entrySet().iterator();
                Object latest;
                if (!iterator.hasNext()) {
                    latest = null;
                } else {
                    latest = iterator.next();
                    if (iterator.hasNext()) {
                        long latestTime = ((Number) ((Map.Entry) latest).getValue()).longValue();
                        do {
                            Object candidate = iterator.next();
                            long candidateTime = ((Number) ((Map.Entry) candidate).getValue()).longValue();
                            // The strict comparison keeps the entry met earlier when times are
                            // equal. For times 100, 250 and 250, the first 250 entry wins, in the
                            // map's iteration order.
                            if (latestTime < candidateTime) {
                                latest = candidate;
                                latestTime = candidateTime;
                            }
                        } while (iterator.hasNext());
                    }
                }
                Map.Entry latestEntry = (Map.Entry) latest;
                VerseHit key;
                PositionedText verse;
                // A null key is handled like an empty map.
                if (latestEntry != null && (key = (VerseHit) latestEntry.getKey()) != null) {
                    int chapter = key.chapter;
                    int verseNumber = key.verse;
                    // findVerse can return null for a hit it cannot resolve, and then nothing is
                    // shown.
                    verse = host.findVerse(key.book, chapter, verseNumber);
                } else {
                    verse = null;
                }
                if (verse != null) {
                    host.activity.showVerseCard(verse, null);
                }
                return;
            }
            case 1:
                this.host.removeCard();
                return;
            default: {
                // The caption may not exist yet. GONE also removes it from layout.
                View overlay = this.host.captionView;
                if (overlay != null) {
                    overlay.setVisibility(View.GONE);
                }
                return;
            }
        }
    }
}

/*
 * Runs one of two callback actions, picked by the constructor used and recorded in kind. Kind 0
 * removes a verse card and asks the card's activity to show the stored positioned text, in "lt"
 * mode when alternate is set and "full" otherwise. Kind 1 treats its argument as a zero-based
 * chapter index and loads that chapter's verses in "te" or "en". It then opens a choice dialog
 * with one shortened line per verse and hands the pick to a DirectionPickListener.
 */
package app.director.ui;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.ArrayList;
import java.util.List;

import app.account.UiKit;

public final class ActionCallback implements kotlin.jvm.functions.Function1 {
    public final Object data;
    public final boolean alternate;
    public final Object owner;
    /**
     * Selects the branch in invoke: 0 from the verse-card constructor, 1 from the activity
     * constructor.
     */
    public final int kind;

    public ActionCallback(VerseCardController verseCardController, PositionedText positionedText, boolean alternate) {
        this.kind = 0;
        this.owner = verseCardController;
        this.data = positionedText;
        this.alternate = alternate;
    }

    public ActionCallback(DirectorActivity activity, boolean alternate, BilingualText bilingualText) {
        this.kind = 1;
        this.owner = activity;
        this.alternate = alternate;
        this.data = bilingualText;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (this.kind) {
            case 0: {
                VerseCardController controller = (VerseCardController) this.owner;
                controller.removeCard();
                String mode = this.alternate ? "lt" : "full";
                controller.activity.showVerse((PositionedText) this.data, mode);
                return kotlin.Unit.INSTANCE;
            }
        }
        // Every kind other than 0 ends up here, and the argument must be an Integer or the cast
        // throws. Index 0 becomes chapter 1.
        int index = (Integer) argument;
        BibleLookup bibleLookup = BibleLookup.instance;
        boolean alternate = this.alternate;
        String language = alternate ? "te" : "en";
        BilingualText bilingualText = (BilingualText) this.data;
        int chapter = index + 1;
        DirectorActivity activity = (DirectorActivity) this.owner;
        List verses = bibleLookup.getVerses(activity, language, bilingualText.order, chapter);
        int bgDeep = UiKit.bgDeep;
        // The book name uses the same language choice as the verse lookup, so the title and the
        // verses share one language.
        String title = BibleLookup.bookName(bilingualText, alternate ? "te" : "en") + " " + chapter;
        ArrayList lines = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(verses, 10));
        // One line per verse, long verses cut to 70 characters
        for (kotlin.Pair pair : (List<kotlin.Pair>) verses) {
            Object verseNumber = pair.getFirst();
            String verseText = (String) pair.getSecond();
            // A 100-character verse shows its first 70 characters plus an ellipsis. A verse of
            // exactly 70 characters is kept whole with no ellipsis.
            String head = kotlin.text.StringsKt.take(verseText, 70);
            String ellipsis = verseText.length() > 70 ? "\u2026" : "";
            lines.add(verseNumber + ".  " + head + ellipsis);
        }
        // The listener gets the full, untruncated verse list along with the chapter index, not the
        // shortened display lines.
        UiKit.showChoiceDialog(activity, title, lines, new DirectionPickListener(activity, bilingualText, index, verses));
        return kotlin.Unit.INSTANCE;
    }
}

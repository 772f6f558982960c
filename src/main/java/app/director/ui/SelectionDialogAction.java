/*
 * Handles the row index chosen in one of two list dialogs, picked by kind. The constructor used
 * sets kind. Passing items first gives kind 0: items are books, and a choice opens a chapter
 * picker for that book. Passing the activity first gives kind 1: row 0 toggles the activity
 * monitor preference and later rows open report files.
 */
package app.director.ui;

import android.content.SharedPreferences;

import app.account.LicenseKt;
import app.account.TextHelpers;
import app.account.UiKit;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import com.fenviria.switcher.director.DirectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

public final class SelectionDialogAction implements Function1 {
    public final int kind;
    public final DirectorActivity activity;
    public final boolean monitorOn;
    /**
     * For kind 0, items holds BilingualText books; for kind 1, it holds File entries offset by one
     * row.
     */
    public final List items;

    public SelectionDialogAction(DirectorActivity activity, boolean monitorOn, List items) {
        this.kind = 1;
        this.activity = activity;
        this.monitorOn = monitorOn;
        this.items = items;
    }

    public SelectionDialogAction(List items, DirectorActivity activity, boolean monitorOn) {
        this.kind = 0;
        this.items = items;
        this.activity = activity;
        this.monitorOn = monitorOn;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        // The argument is the chosen row index, unboxed from Integer.
        int index = (Integer) obj;
        switch (kind) {
            case 0: {
                // The chosen book's weight is used as its chapter count.
                BilingualText bilingualText = (BilingualText) items.get(index);
                int bgDeep = UiKit.bgDeep;
                BibleLookup bibleLookup = BibleLookup.instance;
                boolean monitorOn = this.monitorOn;
                String title = TextHelpers.concatStrings(BibleLookup.bookName(bilingualText, monitorOn ? "" : ""),
                        LicenseKt.localized(" \u2014 chapter", " \u2014 \u0c05\u0c27\u0c4d\u0c2f\u0c3e\u0c2f\u0c02"));
                Object emptyRange = IntRange.Companion.getEMPTY();
                // Chapters run from 1 to weight inclusive; for example, weight 3 yields entries
                // for chapters 1, 2 and 3, and weight 0 gives an empty list.
                IntRange chapters = new IntRange(1, bilingualText.weight);
                // collectionSizeOrDefault presizes to 10 here, since an IntRange is not a
                // Collection; the list still grows as needed.
                ArrayList chapterNames = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(chapters, 10));

                Iterator iterator = chapters.iterator();
                while (iterator.hasNext()) {
                    int chapter = ((IntIterator) iterator).nextInt();
                    chapterNames.add(LicenseKt.localized(TextHelpers.concatIntString(chapter, "Chapter "), "\u0c05\u0c27\u0c4d\u0c2f\u0c3e\u0c2f\u0c02 " + chapter));
                }
                DirectorActivity activity = this.activity;
                // ActionCallback receives the activity, the monitor flag and the book, for use
                // once a chapter is chosen.
                UiKit.showChoiceDialog(activity, title, chapterNames, new ActionCallback(activity, monitorOn, bilingualText));
                return Unit.INSTANCE;
            }

            default: {
                DirectorActivity activity = this.activity;
                // Row 0 is the monitor toggle: the stored actOn value is the opposite of
                // monitorOn, and the toast names the new state.
                if (index == 0) {
                    SharedPreferences.Editor editor = activity.getPrefs().edit();
                    boolean monitorOn = this.monitorOn;
                    editor.putBoolean("actOn", !monitorOn).apply();
                    String english;
                    String telugu;
                    if (monitorOn) {
                        english = "Activity monitor off";
                        telugu = "\u0c2f\u0c3e\u0c15\u0c4d\u0c1f\u0c3f\u0c35\u0c3f\u0c1f\u0c40 \u0c2e\u0c3e\u0c28\u0c3f\u0c1f\u0c30\u0c4d \u0c06\u0c2b\u0c4d";
                    } else {
                        english = "Activity monitor on";
                        telugu = "\u0c2f\u0c3e\u0c15\u0c4d\u0c1f\u0c3f\u0c35\u0c3f\u0c1f\u0c40 \u0c2e\u0c3e\u0c28\u0c3f\u0c1f\u0c30\u0c4d \u0c06\u0c28\u0c4d";
                    }
                    activity.toast(LicenseKt.localized(english, telugu));
                } else {
                    // Report rows start at 1, so row n opens items[n-1]; for example, row 2 opens
                    // the second file.
                    activity.showReportFile((File) items.get(index - 1), "");
                }
                return Unit.INSTANCE;
            }
        }
    }
}

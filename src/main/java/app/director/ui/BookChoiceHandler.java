package app.director.ui;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.ArrayList;
import java.util.List;

import app.account.UiKit;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The chosen book of the Bible picker (an Integer index into books) opens its chapter list; the
 * chapter chosen there goes to ActionCallback kind 1, which lists the chapter's verses.
 */
public final class BookChoiceHandler implements Function1 {
    public final List books;
    public final DirectorActivity activity;
    /** Telugu names and text; otherwise English. */
    public final boolean telugu;

    public BookChoiceHandler(List books, DirectorActivity activity, boolean telugu) {
        this.books = books;
        this.activity = activity;
        this.telugu = telugu;
    }

    @Override
    public final Object invoke(Object which) {
        BilingualText book = (BilingualText) this.books.get(((Integer) which).intValue());
        // books.tsv gives each book its chapter count.
        int chapters = book.weight;
        ArrayList labels = new ArrayList(chapters);
        for (int chapter = 1; chapter <= chapters; chapter++) {
            labels.add(String.valueOf(chapter));
        }
        UiKit.showChoiceDialog(this.activity, BibleLookup.bookName(book, this.telugu ? "te" : "en"), labels,
                new ActionCallback(this.activity, this.telugu, book));
        return Unit.INSTANCE;
    }
}

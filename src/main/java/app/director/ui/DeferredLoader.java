/*
 * Deferred loader for a VerseCardController, where kind picks the result. Kind 0 builds lookup
 * tables from the books BibleLookup loads, with a SwitchCallback of kind 4 on the controller. Any
 * other kind returns true when the lower-third style is disabled.
 */
package app.director.ui;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;

public final class DeferredLoader implements Function0<Object> {
    public final VerseCardController controller;
    public final int kind;

    public DeferredLoader(VerseCardController verseCardController, int kind) {
        this.kind = kind;
        this.controller = verseCardController;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                Iterable<BilingualText> books = BibleLookup.instance.loadBooks(this.controller.activity);
                // Sized from the book count, or 10 when the books iterable is not a Collection.
                // Each book keeps its order and both of its texts.
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(books, 10));
                for (BilingualText bilingualText : books) {
                    arrayList.add(new BilingualLabel(bilingualText.order, bilingualText.englishText, bilingualText.teluguText));
                }
                return new reference.LookupTables(arrayList, new SwitchCallback(this.controller, 4));
            default:
                return Boolean.valueOf(!this.controller.activity.getLowerThirdStyle().isEnabled());
        }
    }
}

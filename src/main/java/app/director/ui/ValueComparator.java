/*
 * Compares two ids by whether each one's kind matches a target kind, so ids of that kind sort
 * first. A missing kind and a null target both count as 0. Pairs that both match or both miss
 * compare equal.
 */
package app.director.ui;

import reference.LookupTables;
import java.util.Comparator;

// Orders ids whose kind matches the given value (or 0) before all others
public final class ValueComparator implements Comparator {
    public final LookupTables parser;
    public final Integer range;

    public ValueComparator(LookupTables lookupTables, Integer num) {
        this.parser = lookupTables;
        this.range = num;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        int i;
        int intValue = ((Number) obj).intValue();
        LookupTables lookupTables = this.parser;
        Integer num = (Integer) lookupTables.kindById.get(intValue);
        if (num != null) {
            i = num.intValue();
        } else {
            i = 0;
        }
        Integer num2 = this.range;
        int target = num2 != null ? num2.intValue() : 0;
        // A match counts as 0 and a miss as 1. Example: with range 5 and kinds 5 and 7, this gives
        // 0 against 1, so the first id sorts first.
        Integer mismatch = Integer.valueOf(i != target ? 1 : 0);
        int intValue2 = ((Number) obj2).intValue();
        Integer num3 = (Integer) lookupTables.kindById.get(intValue2);
        int i2 = num3 != null ? num3.intValue() : 0;
        return kotlin.comparisons.ComparisonsKt.compareValues(mismatch, Integer.valueOf(i2 != target ? 1 : 0));
    }
}

/*
 * Sorts TextCards whose index equals target before all others.
 */
package app.director.ui;

import java.util.Comparator;


public final class TargetFirstComparator
implements Comparator {
    public final int target;

    public TargetFirstComparator(int n) {
        this.target = n;
    }

    @Override
    public final int compare(Object object, Object object2) {
        int index = ((TextCard)object).index;
        int target = this.target;
        // Both sides map to 0 or 1, so non-target cards compare equal and keep their order in a
        // stable sort.
        return kotlin.comparisons.ComparisonsKt.compareValues(index == target ? 0 : 1, ((TextCard)object2).index == target ? 0 : 1);
    }
}

/*
 * Orders ISO country codes by their display names in the default locale, using
 * CountryUtils.countryName. A code with no known name sorts by the code itself.
 */
package app.audio;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

public final class CountryComparator implements Comparator {
    @Override
    public final int compare(Object t1, Object t2) {
        String cc1 = (String) t1;
        CountryUtils.sixtyHzCountries.getClass();
        // A null element fails this check and throws instead of sorting.
        Intrinsics.checkNotNull(cc1);
        String name1 = CountryUtils.countryName(cc1);
        String cc2 = (String) t2;
        Intrinsics.checkNotNull(cc2);
        return ComparisonsKt.compareValues(name1, CountryUtils.countryName(cc2));
    }
}

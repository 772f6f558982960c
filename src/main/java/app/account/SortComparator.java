package app.account;

import app.camera.CameraModule;
import app.camera.DirectorEndpoint;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

/**
 * Comparator picked by mode. Mode 0 compares the first strings of Pairs, 1 compares Triple first
 * values as Floats, 2 compares DirectorEndpoint names, and any other mode compares CameraModule
 * eq. All cases go through compareNullable.
 */
public final class SortComparator implements Comparator {
    public final int mode;

    public SortComparator(int i) {
        this.mode = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                // Entries whose name matches wlan0 sort after the others.
                Object obj3 = ((Pair) obj).getFirst();
                Intrinsics.checkNotNullExpressionValue(obj3, "<get-first>(...)");
                Integer valueOf = Integer.valueOf(StringsKt.contains((String) obj3, "wlan0", false) ? 1 : 0);
                Object obj4 = ((Pair) obj2).getFirst();
                Intrinsics.checkNotNullExpressionValue(obj4, "<get-first>(...)");
                return ComparisonsKt.compareValues(valueOf, Integer.valueOf(StringsKt.contains((String) obj4, "wlan0", false) ? 1 : 0));
            case 1:
                return ComparisonsKt.compareValues((Float) ((Triple) obj).getFirst(), (Float) ((Triple) obj2).getFirst());
            case 2:
                return ComparisonsKt.compareValues(((DirectorEndpoint) obj).name, ((DirectorEndpoint) obj2).name);
            default:
                return ComparisonsKt.compareValues(((CameraModule) obj).eq, ((CameraModule) obj2).eq);
        }
    }
}

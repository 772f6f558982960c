package app.account;

import app.camera.CameraModule;
import app.camera.DirectorEndpoint;

import g.CaptionSet;
import kotlin.Pair;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

import w.StringSearch;

/**
 * Comparator picked by mode. Mode 0 compares the first strings of Pairs, 1 compares CaptionSet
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
                Object obj3 = ((Pair) obj).first;
                Intrinsics.checkNotNullExpressionValue(obj3, "<get-first>(...)");
                Integer valueOf = Integer.valueOf(StringSearch.contains((String) obj3, "wlan0", false) ? 1 : 0);
                Object obj4 = ((Pair) obj2).first;
                Intrinsics.checkNotNullExpressionValue(obj4, "<get-first>(...)");
                return LicenseKt.compareNullable(valueOf, Integer.valueOf(StringSearch.contains((String) obj4, "wlan0", false) ? 1 : 0));
            case 1:
                return LicenseKt.compareNullable((Float) ((CaptionSet) obj).value, (Float) ((CaptionSet) obj2).value);
            case 2:
                return LicenseKt.compareNullable(((DirectorEndpoint) obj).name, ((DirectorEndpoint) obj2).name);
            default:
                return LicenseKt.compareNullable(((CameraModule) obj).eq, ((CameraModule) obj2).eq);
        }
    }
}

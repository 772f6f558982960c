/*
 * Tests whether an item has gone stale, with threshold standing for the current time. Kind 0 takes
 * a BoxTrack and checks its lastSeenMillis. Any other kind takes a map entry whose value is a
 * timestamp Number.
 */
package app.camera;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class ExpiryPredicate implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final long threshold;

    public ExpiryPredicate(long threshold, int kind) {
        this.kind = kind;
        this.threshold = threshold;
    }

    @Override
    public final Object invoke(Object it) {
        switch (this.kind) {
            case 0: {
                Intrinsics.checkNotNullParameter((BoxTrack) it, "it");
                // The test is strictly greater than: with threshold 10000, a track last seen at
                // 6000 is exactly 4000 old and is kept.
                return Boolean.valueOf(this.threshold - ((BoxTrack) it).lastSeenMillis > 4000);
            }
            default: {
                Intrinsics.checkNotNullParameter((Map.Entry) it, "it");
                Object value = ((Map.Entry) it).getValue();
                Intrinsics.checkNotNullExpressionValue(value, "<get-value>(...)");
                return Boolean.valueOf(this.threshold - ((Number) value).longValue() > 120000);
            }
        }
    }
}

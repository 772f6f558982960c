/*
 * Function0 the meter polls for a level: which 0 returns the activity's left level and any other
 * value the right level, read fresh from getLowerThirdStyle on each call.
 */
package app.director.ui;

import kotlin.jvm.functions.Function0;

/** Supplies one of the two meter levels. */
public final class SourceSupplier implements Function0 {
    public final int which;
    public final PresentationController owner;

    public SourceSupplier(PresentationController owner, int i) {
        this.which = i;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.which) {
            case 0:
                return this.owner.activity.getLowerThirdStyle().leftLevel;
            default:
                return this.owner.activity.getLowerThirdStyle().rightLevel;
        }
    }
}

/*
 * Deferred verse action for the director screen, chosen by kind. Kinds 0 and 1 move the target one
 * reference forward or back through BibleLookup and show the result. Kind 2 shows the target if
 * there is one, and kind 3 makes the target the selected target and applies it. Any other kind
 * shows the target with no null check.
 */
package app.director.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import com.fenviria.switcher.director.DirectorActivity;

public final class DirectorCueTask implements Function0<Object> {
    public final int kind;
    public final DirectorActivity activity;
    public final PositionedText target;

    /**
     * kind picks the action; for kind 0 or 1, next is the reference to step from.
     */
    public DirectorCueTask(DirectorActivity activity, PositionedText next, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.target = next;
    }

    /**
     * Always builds kind 2, which shows target only when it is non-null.
     */
    public DirectorCueTask(PositionedText target, DirectorActivity activity) {
        this.kind = 2;
        this.target = target;
        this.activity = activity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (kind) {
            case 0:
                {
                    BibleLookup navigator = BibleLookup.instance;
                    PositionedText target = this.target;
                    DirectorActivity activity = this.activity;
                    // Steps +1 from target. A null result, for example past the last reference,
                    // leaves the display unchanged.
                    PositionedText next = navigator.shiftReference(activity, target, 1);
                    if (next != null) {
                        activity.showVerse(next, null);
                    }
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    BibleLookup navigator = BibleLookup.instance;
                    PositionedText target = this.target;
                    DirectorActivity activity = this.activity;
                    // Same as kind 0 but steps -1.
                    PositionedText previous = navigator.shiftReference(activity, target, -1);
                    if (previous != null) {
                        activity.showVerse(previous, null);
                    }
                    return Unit.INSTANCE;
                }
            case 2:
                {
                    PositionedText target = this.target;
                    if (target != null) {
                        this.activity.showVerse(target, null);
                    } else {
                    }
                    return Unit.INSTANCE;
                }
            case 3:
                {
                    DirectorActivity activity = this.activity;
                    // The field must be set before applySelectedTarget, which reads it.
                    activity.selectedTarget = this.target;
                    activity.applySelectedTarget();
                    return Unit.INSTANCE;
                }
            default:
                {
                    PositionedText target = this.target;
                    // Unlike kind 2, a null target is passed straight to showVerse.
                    this.activity.showVerse(target, null);
                    return Unit.INSTANCE;
                }
        }
    }
}

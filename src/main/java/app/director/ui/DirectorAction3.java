package app.director.ui;

import com.fenviria.switcher.director.DirectorActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Small actions of the director screen, picked by kind. Kind 0 tells the T-bar whether a drag may
 * start: not while an automatic transition runs (its override is negative). Kind 2 runs after a new
 * Instagram key was saved and refreshes the 9:16 studio sheet so its buttons use the new key.
 */
public final class DirectorAction3 implements Function0<Object> {
    public final int kind;
    public final DirectorActivity activity;

    public DirectorAction3(DirectorActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                ControlPanel2 mixer = this.activity.getMixer();
                return !(mixer.transitioning && mixer.transitionOverride < 0.0f);
            }
            default:
                this.activity.getStudio().refresh();
                return Unit.INSTANCE;
        }
    }
}

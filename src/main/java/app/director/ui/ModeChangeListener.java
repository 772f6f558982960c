package app.director.ui;

import android.widget.RadioGroup;

/**
 * Both branches call invoke(), so the mode value does not change what a selection does.
 */
public final class ModeChangeListener
        implements RadioGroup.OnCheckedChangeListener {
    public final int mode;
    public final ResolutionApplier owner;

    public ModeChangeListener(ResolutionApplier resolutionApplier, int n) {
        this.mode = n;
        this.owner = resolutionApplier;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int n) {
        switch (mode) {
            default:
                this.owner.invoke();
                return;
            case 0: {
                this.owner.invoke();
            }
        }
    }
}

/*
 * A preset chip writes its value into the shared float ref and shows its text on the label;
 * nothing is sent here, so other holders of the ref read the choice later.
 */
package app.director.ui;

/** Preset chips set a state value and show its label. */
public final class TextSetClickListener implements android.view.View.OnClickListener {
    public final kotlin.jvm.internal.Ref.FloatRef state;
    public final float value;
    public final android.widget.TextView label;
    public final String text;

    public TextSetClickListener(final kotlin.jvm.internal.Ref.FloatRef state, final float value, final android.widget.TextView label, final String text) {
        this.state = state;
        this.value = value;
        this.label = label;
        this.text = text;
    }

    @Override
    public final void onClick(final android.view.View v) {
        this.state.element = this.value;
        this.label.setText(this.text);
    }
}

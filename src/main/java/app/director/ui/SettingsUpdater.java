/*
 * Applies a dialog row index to one TitleStyle field chosen by mode. Icon and hue look the row up
 * in CardRenderer's lists, align stores the row as is, and speed and text size store row + 1, so
 * row 0 gives 1.
 */
package app.director.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SettingsUpdater implements Function1 {

    public final int mode;

    public final TitleStyle style;

    public SettingsUpdater(TitleStyle style, int mode) {
        this.mode = mode;
        this.style = style;
    }

    @Override // functions.Callback
    public final Object invoke(Object obj) {
        int index = ((Number) obj).intValue();
        switch (mode) {
            case 0:
                this.style.icon = (String) CardRenderer.decorKeys.get(index);
                break;
            case 1:
                this.style.align = index;
                break;
            case 2:
                this.style.hue = ((Number) CardRenderer.hueAngles.get(index)).intValue();
                break;
            case 3:
                this.style.speed = index + 1;
                break;
            default:
                this.style.textSize = index + 1;
                break;
        }
        return Unit.INSTANCE;
    }
}

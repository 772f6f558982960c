/*
 * Function1 that takes an Integer index and stores the matching ThemeSettings preset into the
 * given settings: scale for kind 0, dim for kind 1, and text colour for any other kind.
 */
package app.director.ui;

public final class SettingIndexSetter implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final ThemeSettings settings;

    public SettingIndexSetter(ThemeSettings themeSettings, int i) {
        this.kind = i;
        this.settings = themeSettings;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The argument must be an Integer within the preset list's range, or the cast or the get
        // throws.
        int iIntValue = ((Integer) obj).intValue();
        switch (this.kind) {
            case 0:
                this.settings.scale = ((Number) ThemeSettings.scalePresets.get(iIntValue)).intValue();
                return kotlin.Unit.INSTANCE;
            case 1:
                this.settings.dim = ((Number) ThemeSettings.dimPresets.get(iIntValue)).intValue();
                return kotlin.Unit.INSTANCE;
            default:
                this.settings.text = ((Number) ThemeSettings.colorPresets.get(iIntValue)).intValue();
                return kotlin.Unit.INSTANCE;
        }
    }
}

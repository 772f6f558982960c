/*
 * Click handler for a design cell: it writes its language into the shared selection ref, starts
 * the Bible task that refreshes the preview, then either shows the locked dialog or opens the
 * design picker. The ref, design, preview and button are the same objects the picker callback
 * later updates.
 */
package app.director.ui;

/** Pick/premium cell click. */
public final class DesignClickListener implements android.view.View.OnClickListener {
    public final kotlin.jvm.internal.Ref.ObjectRef selected;
    public final String lang;
    public final boolean tipShown;
    public final com.fenviria.switcher.director.DirectorActivity host;
    public final com.fenviria.switcher.director.DirectorActivity activity;
    public final app.director.ui.TitleStyle design;
    public final android.widget.ImageView preview;
    public final android.widget.Button button;
    public final String designId;

    public DesignClickListener(final kotlin.jvm.internal.Ref.ObjectRef selected, final String lang, final boolean tipShown, final com.fenviria.switcher.director.DirectorActivity host, final com.fenviria.switcher.director.DirectorActivity activity, final app.director.ui.TitleStyle design, final android.widget.ImageView preview, final android.widget.Button button, final String designId) {
        this.selected = selected;
        this.lang = lang;
        this.tipShown = tipShown;
        this.host = host;
        this.activity = activity;
        this.design = design;
        this.preview = preview;
        this.button = button;
        this.designId = designId;
    }

    @Override
    public final void onClick(final android.view.View it) {
        // The language is stored before startBibleTask, which receives the same ref and so sees
        // the new value.
        this.selected.element = this.lang;
        com.fenviria.switcher.director.DirectorActivity.startBibleTask(this.activity, this.selected, this.design, this.preview);
        // With tipShown false only the locked dialog appears and the picker does not open; with
        // true the picker gets a ValueUpdateCallback carrying this listener's language, design,
        // button, id, ref and preview.
        if (!this.tipShown) {
            final String msg = app.account.LicenseKt.localized("✨ Lower-third designs and animations", "✨ లోయర్ థర్డ్ డిజైన్లు, యానిమేషన్లు"); final com.fenviria.switcher.director.DirectorActivity host = this.host; app.account.LicenseKt.showLockedDialog(host, msg);
        } else {
            this.activity.showDesignPicker(this.design, this.lang, new app.director.ui.ValueUpdateCallback(this.lang, this.design, this.button, this.designId, this.activity, this.selected, this.preview));
        }
    }
}

/*
 * Click handler that opens a font chooser on chooserActivity, filled from fontActivity's fonts.
 * Kind 0 offers the Telugu font list as FontCatalog returns it; any other kind offers the bundled
 * fonts sorted with OrderingComparator(3). The same two buttons, the image view and the
 * ThemeSettings are handed to a DigestHeaderBuilder, which showChooser receives along with the
 * list. The builder's kind, 0 or 1, matches the list being shown.
 */
package app.director.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.account.LicenseKt;
import com.fenviria.switcher.director.DirectorActivity;

import java.util.ArrayList;
import java.util.List;

public final class FontPickerClickListener implements View.OnClickListener {
    public final int kind;
    public final DirectorActivity chooserActivity;
    public final DirectorActivity fontActivity;
    public final ThemeSettings settings;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final ImageView imageView;

    /**
     * The two activities are stored separately and may be the same object. DigestHeaderBuilder
     * receives them in reverse order, fontActivity before chooserActivity.
     */
    public FontPickerClickListener(int i, Button button, Button button2, ImageView imageView, DirectorActivity directorActivity, DirectorActivity directorActivity2, ThemeSettings themeSettings) {
        this.kind = i;
        this.chooserActivity = directorActivity;
        this.fontActivity = directorActivity2;
        this.settings = themeSettings;
        this.primaryButton = button;
        this.secondaryButton = button2;
        this.imageView = imageView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DirectorActivity directorActivity = this.chooserActivity;
        switch (this.kind) {
            case 0:
                String strLocalized = LicenseKt.localized("Telugu font", "తెలుగు ఫాంట్");
                FontCatalog catalog = FontCatalog.instance;
                DirectorActivity directorActivity2 = this.fontActivity;
                ArrayList arrayListListTeluguFonts = FontCatalog.listTeluguFonts(directorActivity2);
                directorActivity.showChooser(strLocalized, arrayListListTeluguFonts, new DigestHeaderBuilder(0, this.primaryButton, this.secondaryButton, this.imageView, directorActivity2, directorActivity, this.settings));
                break;
            default:
                String strLocalized2 = LicenseKt.localized("English font", "ఇంగ్లీష్ ఫాంట్");
                FontCatalog catalog2 = FontCatalog.instance;
                DirectorActivity directorActivity3 = this.fontActivity;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(directorActivity3, "ctx");
                // Only the bundled list is sorted; the Telugu list keeps FontCatalog's order.
                List sortedFonts = kotlin.collections.CollectionsKt.sortedWith(FontCatalog.listBundledFonts(directorActivity3), new OrderingComparator(3));
                directorActivity.showChooser(strLocalized2, sortedFonts, new DigestHeaderBuilder(1, this.primaryButton, this.secondaryButton, this.imageView, directorActivity3, directorActivity, this.settings));
                break;
        }
    }
}

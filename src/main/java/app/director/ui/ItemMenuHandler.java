/*
 * Two callbacks share one class, chosen by constructor argument order. (activity, source) builds
 * kind 0, which acts on a menu choice index for an image source. (source, activity) builds kind 1,
 * which applies a new name from the rename dialog. Choice 2 of kind 0 opens that dialog with a
 * fresh kind-1 handler for the same item and activity.
 */
package app.director.ui;

import android.view.ViewGroup;

import app.account.LicenseKt;
import app.account.UiKit;
import com.fenviria.switcher.director.DirectorActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.File;

public final class ItemMenuHandler implements Function1 {
    public final int kind;
    public final DirectorActivity activity;
    public final SurfaceSource item;

    public ItemMenuHandler(SurfaceSource surfaceSource, DirectorActivity directorActivity) {
        this.kind = 1;
        this.item = surfaceSource;
        this.activity = directorActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // Choices are 0 show on the mixer, 1 set as preview, 2 rename, 3 open the image
                // picker and 4 remove; other values do nothing.
                int intValue = (Integer) obj;
                if (intValue == 0) {
                    this.activity.getMixer().showLayer(this.item);
                } else if (intValue == 1) {
                    this.activity.getMixer().setPreview(this.item);
                } else if (intValue == 2) {
                    int bgDeep = UiKit.bgDeep;
                    UiKit.showTextInputDialog(this.activity, LicenseKt.localized("Name", "\u0c2a\u0c47\u0c30\u0c41"), this.item.name, null, new ItemMenuHandler(this.item, this.activity), 24);
                } else if (intValue == 3) {
                    this.activity.openImagePicker();
                } else if (intValue == 4) {
                    // Removal undoes each place the item is held: its row view in cache and
                    // imgRow, its audio buffer and its mixer source. It then saves, deletes the
                    // file at the item's label path and refreshes the views.
                    RowViews rowViews = (RowViews) this.activity.cache.remove(this.item);
                    if (rowViews != null) {
                        ViewGroup viewGroup = this.activity.imgRow;
                        viewGroup.removeView(rowViews.root);
                    }
                    this.activity.audioBuffers.remove(this.item);
                    this.activity.getMixer().removeSource(this.item);
                    this.activity.saveImages();
                    try {
                        // Delete errors are ignored so the removal still finishes.
                        new File(this.item.label).delete();
                    } catch (Exception ignored) {
                    }
                    this.activity.refreshItemViews();
                }
                return Unit.INSTANCE;
            default:
                String name = (String) obj;
                // An empty name is ignored and the old one kept. Otherwise the row title is
                // updated and the images are saved.
                if (name.length() > 0) {
                    this.item.name = name;
                    RowViews rowViews = (RowViews) this.activity.cache.get(this.item);
                    if (rowViews != null) {
                        rowViews.titleView.setText("\ud83c\udfde " + name);
                    }
                    this.activity.saveImages();
                }
                return Unit.INSTANCE;
        }
    }

    public ItemMenuHandler(DirectorActivity directorActivity, SurfaceSource surfaceSource) {
        this.kind = 0;
        this.activity = directorActivity;
        this.item = surfaceSource;
    }
}

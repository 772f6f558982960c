/*
 * Runnable that puts a bitmap into an image view when run, so it can be posted to the thread that
 * owns the view. Every kind value takes the same path.
 */
package app.director.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class ImageBitmapSetter implements Runnable {
    public final Bitmap bitmap;
    public final ImageView view;
    public final int kind;

    /**
     * kind only selects a switch branch in run; the branches are identical.
     */
    public ImageBitmapSetter(ImageView imageView, Bitmap bitmap, int kind) {
        this.kind = kind;
        this.view = imageView;
        this.bitmap = bitmap;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (kind) {
            case 0:
                {
                    // Android views must be changed on the UI thread, so run should execute there.
                    view.setImageBitmap(bitmap);
                    return;
                }
            case 1:
                {
                    view.setImageBitmap(bitmap);
                    return;
                }
            default:
                {
                    view.setImageBitmap(bitmap);
                    return;
                }
        }
    }
}

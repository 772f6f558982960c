package app.director.ui;

import android.animation.ValueAnimator;
import android.graphics.drawable.ClipDrawable;

/**
 * Fills a hold button's clip drawable as its animator runs: the animated value (0..10000) is the
 * drawable's level. Kind 0 serves the full-screen panel's buttons, kind 1 the 9:16 studio's; both
 * do the same.
 */
public final class ClipLevelUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final ClipDrawable progress;
    public final int kind;

    public ClipLevelUpdater(ClipDrawable progress, int kind) {
        this.progress = progress;
        this.kind = kind;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        Object value = animation.getAnimatedValue();
        this.progress.setLevel(((Integer) value).intValue());
    }
}

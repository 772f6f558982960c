/*
 * Three deferred actions share one class, and kind decides how target and index are read. Kind 0
 * opens the per-entry menu for the director's order list, and kind 1 makes index the active shot.
 * Any other kind treats target as an AudioProcessor and returns a BiquadFilter notch at index
 * times 50 Hz.
 */
package app.director.ui;

import app.account.LicenseKt;
import app.account.UiKit;
import com.fenviria.switcher.director.DirectorActivity;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import java.util.List;

public final class QueueAction implements Function0 {
    public final int kind;
    /**
     * Order-list position for kind 0, shot index for kind 1 and the 50 Hz multiple for the filter.
     */
    public final int index;
    public final Object target;

    public QueueAction(Object target, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                DirectorActivity directorActivity = (DirectorActivity) this.target;
                List orderList = directorActivity.getOrderList();
                int index = this.index;
                // getOrNull gives null for an index no longer in the list, and then no menu is
                // shown.
                SceneLabel sceneLabel = (SceneLabel) CollectionsKt.getOrNull(orderList, index);
                if (sceneLabel != null) {
                    int bgDeep = UiKit.bgDeep;
                    // The title uses the 1-based position, and the four choices go to
                    // DirectorActionHandler3 kind 3 with the same list and index.
                    UiKit.showChoiceDialog(directorActivity, (index + 1) + ". " + sceneLabel.label(),
                            CollectionsKt.listOf(new String[]{LicenseKt.localized("\u25b6 Show now (the order goes on from here)",
                            "\u25b6 \u0c07\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c47 \u0c1a\u0c42\u0c2a\u0c3f\u0c02\u0c1a\u0c41 (\u0c15\u0c4d\u0c30\u0c2e\u0c02 \u0c07\u0c15\u0c4d\u0c15\u0c21\u0c3f \u0c28\u0c41\u0c02\u0c1a\u0c3f \u0c15\u0c4a\u0c28\u0c38\u0c3e\u0c17\u0c41\u0c24\u0c41\u0c02\u0c26\u0c3f)"),
                            LicenseKt.localized("\u2b06 Move up", "\u2b06 \u0c2a\u0c48\u0c15\u0c3f"),
                            LicenseKt.localized("\u2b07 Move down", "\u2b07 \u0c15\u0c3f\u0c02\u0c26\u0c3f\u0c15\u0c3f"),
                            LicenseKt.localized("\ud83d\uddd1 Remove", "\ud83d\uddd1 \u0c24\u0c40\u0c38\u0c47\u0c2f\u0c4d")}),
                            new DirectorActionHandler3(directorActivity, index, orderList, 3));
                }
                return Unit.INSTANCE;
            case 1:
                DirectorActivity activity = (DirectorActivity) this.target;
                activity.activeShotIndex = this.index;
                activity.refreshWordsPanel();
                return Unit.INSTANCE;
            default:
                ((AudioProcessor) this.target).getClass();
                // Notch at the index-th multiple of 50 Hz, Q = 30, 48 kHz sample rate
                double omega = this.index * 50.0d * 6.283185307179586d / 48000;
                // alpha = sin(omega) / (2Q). Example for index 1: omega = 2π·50/48000 ≈ 0.006545,
                // alpha ≈ 0.000109, a0 ≈ 1.000109.
                double alpha = Math.sin(omega) / (2 * 30.0d);
                double cos = Math.cos(omega);
                double one = 1;
                double a0 = one + alpha;
                double b0;
                double b1;
                // Notch terms are divided by a0: numerator 1, −2cos(omega), 1 and denominator 1 +
                // alpha, −2cos(omega), 1 − alpha. So 1/a0 and −2cos(omega)/a0 are each passed
                // twice.
                return new BiquadFilter(b0 = one / a0, b1 = -2 * cos / a0, b0, b1, (one - alpha) / a0);
        }
    }
}

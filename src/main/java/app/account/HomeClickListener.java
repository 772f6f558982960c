/*
 * Handles home-screen clicks as a one-argument function, with kind choosing the action. The
 * actions are opening the account screen, showing a help topic menu, or switching the interface
 * language between English and Telugu. In each case the clicked view must be non-null, and Unit is
 * returned.
 */
package app.account;

import android.content.Intent;
import android.view.View;

import com.fenviria.switcher.AccountActivity;
import com.fenviria.switcher.HomeActivity;

import java.util.List;

public final class HomeClickListener implements kotlin.jvm.functions.Function1 {
    /**
     * 0 opens AccountActivity, 1 opens help, and any other value toggles the language.
     */
    public final int kind;
    public final HomeActivity activity;

    public HomeClickListener(HomeActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                View view = (View) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "it");
                HomeActivity homeActivity = this.activity;
                homeActivity.startActivity(new Intent(homeActivity, (Class<?>) AccountActivity.class));
                break;
            case 1:
                View view2 = (View) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view2, "it");
                HomeActivity homeActivity2 = this.activity;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(homeActivity2, "a");
                final List topics = kotlin.collections.CollectionsKt.listOf(new String[]{LicenseKt.localized("\ud83d\udd0d Check this phone",
                        "\ud83d\udd0d \u0c08 \u0c2b\u0c4b\u0c28\u0c4d\u200c\u0c28\u0c3f \u0c1a\u0c46\u0c15\u0c4d \u0c1a\u0c47\u0c2f\u0c3f"),
                        LicenseKt.localized("\ud83d\udcfa HDMI OUT \u2014 Program on a TV / projector",
                        "\ud83d\udcfa HDMI \u0c05\u0c35\u0c41\u0c1f\u0c4d \u2014 Program \u0c28\u0c3f TV / \u0c2a\u0c4d\u0c30\u0c4a\u0c1c\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d\u200c\u0c32\u0c4b"),
                        LicenseKt.localized("\ud83c\udfa5 HDMI IN \u2014 an HDMI camera into the phone",
                        "\ud83c\udfa5 HDMI \u0c07\u0c28\u0c4d \u2014 HDMI \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e\u0c28\u0c3f \u0c2b\u0c4b\u0c28\u0c4d\u200c\u0c32\u0c4b\u0c15\u0c3f"),
                        LicenseKt.localized("\ud83d\udcf1 Which phone for Director / Camera?",
                        "\ud83d\udcf1 \u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d / \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e\u0c15\u0c3f \u0c0f \u0c2b\u0c4b\u0c28\u0c4d?")});
                // The same topics list is shown and given to CaseLambda, so the picked index maps
                // to its topic.
                UiKit.showChoiceDialog(homeActivity2, LicenseKt.localized("\u2753 Help", "\u2753 \u0c38\u0c39\u0c3e\u0c2f\u0c02"), topics, new CaseLambda(homeActivity2, topics, 1));
                break;
            default:
                HomeActivity homeActivity3 = this.activity;
                View view3 = (View) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view3, "it");
                // Flips the global language flag and saves it as "telugu" in the "app"
                // preferences. apply() writes in the background. The layout is then rebuilt so
                // visible text switches language at once.
                boolean z = !LicenseKt.useTelugu;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(homeActivity3, "ctx");
                LicenseKt.useTelugu = z;
                homeActivity3.getSharedPreferences("app", 0).edit().putBoolean("telugu", z).apply();
                homeActivity3.buildLayout();
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}

/*
 * Holds an activity, two untyped arguments and a kind so an action can run later as a Function0,
 * with invoke casting them per kind. Kind 0 registers the device for an account and returns that
 * call's result. Kinds 1 to 3 toggle auto-cut, open the design picker, or show the text one step
 * back. The default kind starts follow on a stream and then opens a tap-to-pick dialog with a 16:9
 * live preview and a people overlay.
 */
package app.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenviria.switcher.AccountActivity;
import com.fenviria.switcher.director.DirectorActivity;

import app.director.ui.BibleLookup;
import app.director.ui.CameraStream;
import app.director.ui.DialogShowListener;
import app.director.ui.DirectorCallback2;
import app.director.ui.DismissRefreshListener;
import app.director.ui.MarkClickListener;
import app.director.ui.PeopleOverlayView;
import app.director.ui.PeopleStatusUpdater;
import app.director.ui.PositionedText;
import app.director.ui.PreviewSurfaceCallback;
import app.director.ui.ScreenTouchListener;
import app.director.ui.SurfaceSource2;

import java.util.List;

import org.json.JSONObject;

public final class DeferredAction implements kotlin.jvm.functions.Function0 {
    /**
     * Values 0 to 3 have their own cases. Any other value opens the follow picker.
     */
    public final int kind;
    /**
     * This is an AccountActivity for kind 0 and a DirectorActivity for every other kind.
     */
    public final Activity activity;
    public final Object first;
    public final Object second;

    public DeferredAction(Activity activity, Object first, Object second, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                String accountId = (String) this.first;
                kotlin.jvm.internal.Intrinsics.checkNotNull(accountId);
                // A missing "name" gives "" from optString, so registration still goes ahead, with
                // an empty name.
                String name = ((JSONObject) this.second).optString("name");
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
                return LicenseKt.registerDevice((AccountActivity) this.activity, accountId, name);
            }
            case 1: {
                DirectorActivity directorActivity = (DirectorActivity) this.activity;
                boolean autoCut = directorActivity.autoCut;
                // Switching auto-cut off is always allowed. Switching it on needs both first and
                // second to be non-null.
                if (!autoCut) {
                    SurfaceSource2 speaker = (SurfaceSource2) this.first;
                    // Both cameras must be chosen before auto-cut can be switched on
                    if (speaker == null || this.second == null) {
                        directorActivity.toast(LicenseKt.localized("Choose the two cameras first",
                                "\u0c2e\u0c41\u0c02\u0c26\u0c41 \u0c30\u0c46\u0c02\u0c21\u0c41 \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e\u0c32\u0c41 \u0c0e\u0c02\u0c1a\u0c41\u0c15\u0c4b\u0c02\u0c21\u0c3f"));
                        // The missing setting is highlighted. speaker is checked first, so when
                        // both are missing "acSpeaker" is the one shown.
                        directorActivity.highlightSetting(speaker == null ? "acSpeaker" : "acWide");
                    } else {
                        directorActivity.setAutoCut(!autoCut);
                    }
                } else {
                    directorActivity.setAutoCut(!autoCut);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                boolean open = DirectorActivity.isOpen;
                String title = LicenseKt.localized("Design", "\u0c21\u0c3f\u0c1c\u0c48\u0c28\u0c4d");
                List choices = (List) this.second;
                DirectorActivity directorActivity = (DirectorActivity) this.activity;
                // first supplies the visible labels, while second goes to the callback so a picked
                // index can be resolved there.
                DirectorCallback2 callback = new DirectorCallback2(directorActivity, choices, 3);
                UiKit.showChoiceDialog(directorActivity, title, (List) this.first, callback);
                return kotlin.Unit.INSTANCE;
            }
            case 3: {
                boolean open = DirectorActivity.isOpen;
                BibleLookup lookup = BibleLookup.instance;
                PositionedText current = (PositionedText) this.first;
                // A step of -1 moves one reference back. A null result, such as at a start point,
                // leaves the shown text unchanged.
                PositionedText previous = lookup.shiftReference((DirectorActivity) this.activity, current, -1);
                if (previous != null) {
                    ((DirectorActivity) this.second).showText(previous, null);
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                boolean open = DirectorActivity.isOpen;
                JSONObject settings = (JSONObject) this.second;
                // The target is -1 only when followMode is 2 and follow is true. Every other case,
                // including null settings, uses 2; for example {"followMode":2,"follow":false}
                // gives 2.
                int followTarget = settings != null && settings.optInt("followMode", 0) == 2 && settings.optBoolean("follow") ? -1 : 2;
                DirectorActivity directorActivity = (DirectorActivity) this.activity;
                CameraStream stream = (CameraStream) this.first;
                // The dialog is built only when startFollow reports success.
                if (directorActivity.startFollow(stream, followTarget)) {
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stream, "s");
                    // The same key, built from the stream's texture id, goes to the preview
                    // callback and to the dismiss listener, so both act on one preview entry.
                    String surfaceKey = "pick_" + stream.textureId;
                    SurfaceView preview = new SurfaceView(directorActivity);
                    preview.getHolder().addCallback(new PreviewSurfaceCallback(directorActivity, surfaceKey, stream));
                    PeopleOverlayView overlay = new PeopleOverlayView(directorActivity, stream);
                    overlay.setOnTouchListener(new ScreenTouchListener(stream, directorActivity, 2));
                    // 16:9 preview box with the people overlay on top
                    AspectRatioFrameLayout frame = new AspectRatioFrameLayout(directorActivity, 1.7777778F);
                    // -16777216 is opaque black (0xFF000000), shown around the preview.
                    frame.setBackgroundColor(-16777216);
                    frame.addView(preview, new FrameLayout.LayoutParams(-1, -1));
                    // Both children use MATCH_PARENT. The overlay is added second, so it sits
                    // above the preview and receives touches first.
                    frame.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
                    TextView status = UiKit.createTextViewDefaults(directorActivity, "", 13.0F, UiKit.textMuted, 16);
                    LinearLayout layout = UiKit.createVerticalLayout(directorActivity, 0);
                    layout.setPadding(UiKit.dpToPx(directorActivity, 12), UiKit.dpToPx(directorActivity, 6), UiKit.dpToPx(directorActivity, 12), 0);
                    // The frame gets full width and 200 dp of height, then fits 16:9 inside that.
                    // For example, 1000 px by 600 px becomes 1000 by 562.
                    int previewHeight = UiKit.dpToPx(directorActivity, 200);
                    layout.addView(frame, new LinearLayout.LayoutParams(-1, previewHeight));
                    layout.addView(status);
                    AlertDialog dialog = new AlertDialog.Builder(directorActivity)
                            .setTitle("\ud83d\udc46 " + LicenseKt.localized("Tap the person to follow \u2014 ",
                            "\u0c2b\u0c3e\u0c32\u0c4b \u0c1a\u0c47\u0c2f\u0c3e\u0c32\u0c4d\u0c38\u0c3f\u0c28 \u0c35\u0c4d\u0c2f\u0c15\u0c4d\u0c24\u0c3f\u0c28\u0c3f \u0c1f\u0c1a\u0c4d \u0c1a\u0c47\u0c2f\u0c02\u0c21\u0c3f \u2014 ")
                            + stream.getName()).setView(layout)
                            .setNeutralButton(LicenseKt.localized("\ud83d\udd01 Auto (main speaker)",
                            "\ud83d\udd01 \u0c06\u0c1f\u0c4b (\u0c2e\u0c41\u0c16\u0c4d\u0c2f \u0c35\u0c15\u0c4d\u0c24)"),
                            new MarkClickListener(stream, 1))
                            .setPositiveButton(LicenseKt.localized("Done", "\u0c05\u0c2f\u0c3f\u0c02\u0c26\u0c3f"), null).create();
                    // The updater is started from the show listener, so it only begins once the
                    // dialog is actually on screen.
                    PeopleStatusUpdater updater = new PeopleStatusUpdater(dialog, overlay, stream, status, directorActivity);
                    dialog.setOnShowListener(new DialogShowListener(directorActivity, updater));
                    dialog.setOnDismissListener(new DismissRefreshListener(directorActivity, surfaceKey, stream));
                    dialog.show();
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}

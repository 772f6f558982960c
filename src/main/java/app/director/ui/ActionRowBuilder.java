/*
 * Builds the buttons for one group of the studio overlay and lays them into a given LinearLayout
 * through StudioOverlay.fillRows, acting as a Kotlin one-argument function whose kind picks the
 * group. Kind 0 creates four camera buttons. Kind 1 creates the main action group, including a
 * live button that can require a one-second hold. Every other kind creates one button per entry of
 * the activity's layout names. Buttons kept in overlay fields or in the layoutButtons map are
 * stored there before the row is filled, so invoke must run before those fields hold anything.
 */
package app.director.ui;

import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;
import android.widget.LinearLayout;
import app.account.LicenseKt;
import app.account.UiKit;

import java.util.ArrayList;
import java.util.List;

/** Fills one button row group of the studio overlay; kind selects which group. */
public final class ActionRowBuilder implements kotlin.jvm.functions.Function1 {
    /**
     * Selects the branch of invoke: 0 and 1 pick fixed groups, and every other value falls to the
     * layout-button branch.
     */
    public final int kind;
    public final StudioOverlay overlay;

    public ActionRowBuilder(StudioOverlay overlay, int kind) {
        this.kind = kind;
        this.overlay = overlay;
    }

    /**
     * Casts arg to the target LinearLayout, builds the group chosen by kind and always returns
     * Unit. A null arg fails the non-null check, and any other type fails the cast, before any
     * button is built.
     */
    @Override
    public final Object invoke(Object arg) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                {
                    LinearLayout layout = (LinearLayout) arg;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(layout, "g");
                    StudioOverlay overlay = this.overlay;
                    // Each camera button starts with an empty label and its own DirectorAction4
                    // code, 13 through 16.
                    overlay.followButton = StudioOverlay.createButtonDefaults(overlay, "", 0, 0, 0.0F, new DirectorAction4(overlay, 13), 14);
                    overlay.cam2Button = StudioOverlay.createButtonDefaults(overlay, "", 0, 0, 0.0F, new DirectorAction4(overlay, 14), 14);
                    overlay.camTButton = StudioOverlay.createButtonDefaults(overlay, "", 0, 0, 0.0F, new DirectorAction4(overlay, 15), 14);
                    Button panButton = overlay.panButton = StudioOverlay.createButtonDefaults(overlay, "", 0, 0, 0.0F, new DirectorAction4(overlay, 16), 14);
                    // These checks re-read the fields just assigned and throw Kotlin's
                    // uninitialized-property exception only if a field is still null; panButton
                    // needs no check because its local copy is used.
                    Button followButton = overlay.followButton;
                    if (followButton == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("followB");
                        throw null;
                    }
                    Button cam2Button = overlay.cam2Button;
                    if (cam2Button == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("cam2B");
                        throw null;
                    }
                    Button camTButton = overlay.camTButton;
                    if (camTButton == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("camTB");
                        throw null;
                    }
                    // The list order is the order in which fillRows receives the four buttons.
                    StudioOverlay.fillRows(overlay, layout, kotlin.collections.CollectionsKt.listOf(new Button[]{followButton, cam2Button, camTButton, panButton}), 2, 40);
                    return unit;
                }
            case 1:
                {
                    LinearLayout layout = (LinearLayout) arg;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(layout, "g");
                    StudioOverlay overlay = this.overlay;
                    overlay.onButton = StudioOverlay.createButtonDefaults(overlay, "", 0, 0, 0.0F, new DirectorAction4(overlay, 1), 14);
                    overlay.withLiveButton = StudioOverlay.createButtonDefaults(overlay, "", 0, 0, 0.0F, new DirectorAction4(overlay, 5), 14);
                    // This button's click action is a ConstantSupplier, and its press behaviour
                    // comes from the touch listener set below. canHold decides for each press
                    // whether holding is required, and tapAction is handed both to the delayed
                    // hold task and to the listener.
                    Button liveButton = StudioOverlay.createButtonDefaults(overlay, "", 0, 0, 0.0F, new ConstantSupplier(5), 14);
                    DirectorAction4 canHold = new DirectorAction4(overlay, 6);
                    DirectorAction4 tapAction = new DirectorAction4(overlay, 7);
                    int bgDeep = UiKit.bgDeep;
                    // A rounded black shape at alpha 130 of 255 becomes the fill that grows across
                    // the button while it is held.
                    GradientDrawable background = UiKit.roundedBackgroundNoStroke(Color.argb(130, 0, 0, 0), 9.0F, overlay.hostActivity);
                    // Hold progress is drawn as a clipped overlay on the live button
                    ClipDrawable progress = new ClipDrawable(background, 8388611, 1);
                    // 8388611 is Gravity.START and 1 is ClipDrawable.HORIZONTAL, so the fill grows
                    // from the start edge. It draws over the label as a foreground: level 0 shows
                    // nothing and level 10000 shows the whole shape.
                    liveButton.setForeground(progress);
                    // These Kotlin Ref boxes are shared by reference between the listener and the
                    // hold task, so a change made by one is seen by the other. They hold the
                    // running animator, whether the current press needs holding, and whether the
                    // hold finished.
                    kotlin.jvm.internal.Ref.ObjectRef animatorRef = new kotlin.jvm.internal.Ref.ObjectRef();
                    kotlin.jvm.internal.Ref.BooleanRef holdEnabled = new kotlin.jvm.internal.Ref.BooleanRef();
                    kotlin.jvm.internal.Ref.BooleanRef holdCompleted = new kotlin.jvm.internal.Ref.BooleanRef();
                    // The hold task receives holdCompleted, the progress drawable, the button and
                    // tapAction; the listener posts it one second after a press that needs
                    // holding.
                    BackgroundTask holdTask = new BackgroundTask(holdCompleted, progress, liveButton, tapAction, 5);
                    liveButton.setOnTouchListener(new HoldTouchListener(holdCompleted, holdEnabled, canHold, overlay, animatorRef, holdTask, progress, tapAction));
                    overlay.liveButton = liveButton;
                    // Each label joins a symbol prefix with LicenseKt.localized, which is given an
                    // English text and a second-language text.
                    Button keysButton = StudioOverlay.createButtonDefaults(overlay, "\ud83d\udd11 ".concat(LicenseKt.localized("Keys", "\u0c15\u0c40\u0c32\u0c41")), 0, 0,
                            0.0F, new DirectorAction4(overlay, 8), 14);
                    // Unlike the other buttons, this one passes UiKit.accent and -16777216 (the
                    // value of Color.BLACK) instead of zeros, and a trailing 8 instead of 14.
                    Button igKeyButton = StudioOverlay.createButtonDefaults(overlay,
                            "\ud83d\udcf8 "
                            .concat(LicenseKt.localized("New IG key", "\u0c15\u0c4a\u0c24\u0c4d\u0c24 IG \u0c15\u0c40")), UiKit.accent,
                            -16777216, 0.0F, new DirectorAction4(overlay, 9), 8);
                    overlay.countButton = StudioOverlay.createButtonDefaults(overlay, "", 0, 0, 0.0F, new DirectorAction4(overlay, 10), 14);
                    overlay.qrButton = StudioOverlay.createButtonDefaults(overlay, "", 0, 0, 0.0F, new DirectorAction4(overlay, 11), 14);
                    Button backgroundButton = StudioOverlay.createButtonDefaults(overlay,
                            "\ud83d\uddbc "
                            .concat(LicenseKt.localized("Background",
                            "\u0c2c\u0c4d\u0c2f\u0c3e\u0c15\u0c4d\u200c\u0c17\u0c4d\u0c30\u0c4c\u0c02\u0c21\u0c4d")), 0,
                            0, 0.0F, new DirectorAction4(overlay, 12), 14);
                    Button saveShortButton = StudioOverlay.createButtonDefaults(overlay,
                            "\u2702 "
                            .concat(LicenseKt.localized("Save Short", "\u0c37\u0c3e\u0c30\u0c4d\u0c1f\u0c4d \u0c38\u0c47\u0c35\u0c4d")),
                            0, 0, 0.0F, new DirectorAction4(overlay, 2), 14);
                    Button speedTestButton = StudioOverlay.createButtonDefaults(overlay,
                            "\ud83d\udcf6 "
                            .concat(LicenseKt.localized("Speed test",
                            "\u0c38\u0c4d\u0c2a\u0c40\u0c21\u0c4d \u0c1f\u0c46\u0c38\u0c4d\u0c1f\u0c4d")), 0, 0, 0.0F,
                            new DirectorAction4(overlay, 3), 14);
                    Button moreButton = StudioOverlay.createButtonDefaults(overlay,
                            "\u22ef ".concat(LicenseKt.localized("More", "\u0c2e\u0c30\u0c3f\u0c28\u0c4d\u0c28\u0c3f")), 0, 0, 0.0F,
                            new DirectorAction4(overlay, 4), 14);
                    Button onButton = overlay.onButton;
                    if (onButton == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("onB");
                        throw null;
                    }
                    Button withLiveButton = overlay.withLiveButton;
                    if (withLiveButton == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("withLiveB");
                        throw null;
                    }
                    // This is the live button configured above, read back through its field the
                    // same way as the other stored buttons.
                    Button storedLiveButton = overlay.liveButton;
                    if (storedLiveButton == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("liveB");
                        throw null;
                    }
                    Button countButton = overlay.countButton;
                    if (countButton == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("countB");
                        throw null;
                    }
                    Button qrButton = overlay.qrButton;
                    if (qrButton == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("qrB");
                        throw null;
                    }
                    // Eleven buttons are handed to fillRows in this order, so reordering the list
                    // changes the order fillRows receives them.
                    StudioOverlay.fillRows(overlay, layout,
                            kotlin.collections.CollectionsKt.listOf(new Button[]{onButton, withLiveButton, storedLiveButton, keysButton, igKeyButton, countButton, qrButton, backgroundButton, saveShortButton,
                            speedTestButton, moreButton}), 3, 40);
                    return unit;
                }
            default:
                {
                    LinearLayout layout = (LinearLayout) arg;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(layout, "g");
                    StudioOverlay overlay = this.overlay;
                    overlay.getClass();
                    // labels and layoutNames are read in parallel by index. labels must have at
                    // least as many entries as layoutNames, or labels.get throws
                    // IndexOutOfBoundsException.
                    List labels = StudioOverlay.layoutNames();
                    Iterable layoutNames = overlay.activity.layoutNames;
                    // Presizes the list to the collection's size, or to 10 when layoutNames is not
                    // a Collection.
                    int capacity = kotlin.collections.CollectionsKt.collectionSizeOrDefault(layoutNames, 10);
                    ArrayList buttons = new ArrayList<>(capacity);
                    int i = 0;
                    for (Object item : layoutNames) {
                        int next = i + 1;
                        // i goes negative only after int overflow past Integer.MAX_VALUE items,
                        // which Kotlin reports as an index overflow.
                        if (i < 0) {
                            kotlin.collections.CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        String name = (String) item;
                        // Each button shows labels[i], but its click task captures the raw name.
                        // For example, with names [a, b] and labels [A, B], the second button
                        // shows B and is built with b.
                        Button button = StudioOverlay.createButtonDefaults(overlay, (String) labels.get(i), 0, 0, 11.0F, new app.account.BackgroundTask(overlay, name, 7), 6);
                        button.setMaxLines(2);
                        // Buttons are keyed by name, so a repeated name replaces the earlier map
                        // entry while both buttons still go into the row.
                        overlay.layoutButtons.put(name, button);
                        // The long-press listener is keyed by position i, not by name.
                        button.setOnLongClickListener(new LongPressItemListener(overlay, i));
                        buttons.add(button);
                        i = next;
                    }
                    StudioOverlay.fillRows(overlay, layout, buttons, 4, 44);
                    return unit;
                }
        }
    }
}

/*
 * Handles pan and zoom input, item actions and a click for the live control panel, and builds its
 * button sections. The two-argument invoke stores a pan pair and calls sendVelocity; the
 * one-argument invoke handles zoom (kind 1), hands a SceneConfig to the activity's menus and
 * dialogs (kinds 2 to 5), fills a LinearLayout with a section of buttons (kinds 6 to 10), or posts
 * a text to the UI thread (every other kind). The building kinds store many of the views they
 * create on panel fields, so those fields are only set once their section has been built. onClick
 * ignores caseIndex and opens the sound options.
 */
package app.director.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.account.ActionDispatcher;
import app.account.LicenseKt;
import app.account.TaskRunner;
import app.account.UiKit;
import app.camera.CameraTouchListener;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

// Shared callback for the live control panel; caseIndex picks the action or the section to build.
public final class DirectorCallback3 implements Function2, Function1, View.OnClickListener {
    /**
     * caseIndex selects the branch of the one-argument invoke; the two-argument invoke and onClick
     * do not read it.
     */
    public final int caseIndex;
    public final LiveControlPanel panel;

    public DirectorCallback3(LiveControlPanel liveControlPanel, int i) {
        this.caseIndex = i;
        this.panel = liveControlPanel;
    }

    /**
     * Called with two boxed Float values, horizontal then vertical, which are stored on the panel
     * before sendVelocity runs. The flag is true only when both are exactly zero, e.g. (0.0, 0.0)
     * gives true while (0.0, 0.25) gives false; -0.0 also counts as zero under ==.
     */
    @Override
    public Object invoke(Object obj, Object obj2) {
        float f = (Float) obj;
        float f2 = (Float) obj2;
        LiveControlPanel liveControlPanel = this.panel;
        liveControlPanel.panX = f;
        liveControlPanel.panY = f2;
        liveControlPanel.sendVelocity(f == 0.0f && f2 == 0.0f);
        return Unit.INSTANCE;
    }

    /**
     * The argument type depends on caseIndex: a Float for 1, a SceneConfig for 2 to 5, a
     * LinearLayout for 6 to 10, and a String or null for any other kind, including 0; a different
     * type throws ClassCastException at the cast.
     */
    @Override
    public Object invoke(Object obj) {
        LiveControlPanel liveControlPanel;
        SceneConfig sceneConfig;
        // Starts false so the stop flag is set only when the zoom velocity is exactly zero.
        boolean z = false;
        LinearLayout linearLayout;
        switch (this.caseIndex) {
            case 1: {
                float zoom = (Float) obj;
                liveControlPanel = this.panel;
                liveControlPanel.zoomVel = zoom;
                // As with panning, zero means stop: 0.0 sends true, 0.5 sends false.
                if (zoom == 0.0f) {
                    z = true;
                }
                liveControlPanel.sendVelocity(z);
                return Unit.INSTANCE;
            }
            case 2: {
                sceneConfig = (SceneConfig) obj;
                Intrinsics.checkNotNullParameter(sceneConfig, "t");
                liveControlPanel = this.panel;
                // Item menu in mode 1, with ButtonAction kind 1 going along as the follow-up.
                liveControlPanel.activity.showItemMenu(sceneConfig, 1, new ButtonAction(liveControlPanel, 1));
                return Unit.INSTANCE;
            }
            case 3: {
                sceneConfig = (SceneConfig) obj;
                Intrinsics.checkNotNullParameter(sceneConfig, "t");
                liveControlPanel = this.panel;
                // Same menu in mode 2, with ActionClick kind 8 as the follow-up.
                liveControlPanel.activity.showItemMenu(sceneConfig, 2, new ActionClick(liveControlPanel, 8));
                return Unit.INSTANCE;
            }
            case 4: {
                sceneConfig = (SceneConfig) obj;
                Intrinsics.checkNotNullParameter(sceneConfig, "t");
                liveControlPanel = this.panel;
                DirectorActivity directorActivity = liveControlPanel.activity;
                ActionClick actionClick = new ActionClick(liveControlPanel, 7);
                // getClass() makes a null activity throw here, before any action is queued.
                directorActivity.getClass();
                // ActionDispatcher kind 11 carries the item, the activity and ActionClick kind 7,
                // and is handed to runAction.
                directorActivity.runAction(new ActionDispatcher(sceneConfig, directorActivity, actionClick, 11));
                return Unit.INSTANCE;
            }
            case 5: {
                sceneConfig = (SceneConfig) obj;
                Intrinsics.checkNotNullParameter(sceneConfig, "t");
                liveControlPanel = this.panel;
                DirectorActivity directorActivity2 = liveControlPanel.activity;
                ButtonAction buttonAction = new ButtonAction(liveControlPanel, 0);
                directorActivity2.getClass();
                int bgDeep = UiKit.bgDeep;
                String localized = LicenseKt.localized("Design", "\u0c21\u0c3f\u0c1c\u0c48\u0c28\u0c4d");
                Iterable iterable = SceneConfig.designIds;
                // collectionSizeOrDefault presizes the list to the number of design ids, falling
                // back to 10 only if designIds is not a Collection.
                ArrayList destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                for (Number number : (Iterable<Number>) iterable) {
                    int designId = number.intValue();
                    List list = SceneConfig.designIds;
                    // Each entry reads as id, dot and the layout description, e.g. id 3 gives "3.
                    // " followed by SlideRenderer.layoutDescription(3).
                    destination.add(designId + ". " + SlideRenderer.layoutDescription(designId));
                }
                // The labels appear in designIds order; ActionDispatcher kind 14 gets the item,
                // the activity and ButtonAction kind 0 to act on the pick.
                UiKit.showChoiceDialog(directorActivity2, localized, destination, new ActionDispatcher(sceneConfig, directorActivity2, buttonAction, 14));
                return Unit.INSTANCE;
            }
            case 6: {
                linearLayout = (LinearLayout) obj;
                Intrinsics.checkNotNullParameter(linearLayout, "g");
                String lowerThird = LicenseKt.localized("T  Lower 3rd", "T  \u0c32\u0c4b\u0c2f\u0c30\u0c4d");
                liveControlPanel = this.panel;
                // Lower third: a tap runs ButtonAction 2 and a long press runs LongPressAction 3.
                Button makeButton = LiveControlPanel.makeButton(liveControlPanel, lowerThird, 0, 0.0f, new ButtonAction(liveControlPanel, 2), 14);
                makeButton.setOnLongClickListener(new LongPressAction(liveControlPanel, 3));
                // Must be stored before the row is added, since addFullRow below reads
                // lowerThirdButton back from the field.
                liveControlPanel.lowerThirdButton = makeButton;
                // Ticker follows the same pattern with ButtonAction 3 and LongPressAction 4.
                Button makeButton2 = LiveControlPanel.makeButton(liveControlPanel, LicenseKt.localized("\u224b Ticker", "\u224b \u0c1f\u0c3f\u0c15\u0c4d\u0c15\u0c30\u0c4d"), 0, 0.0f, new ButtonAction(liveControlPanel, 3), 14);
                makeButton2.setOnLongClickListener(new LongPressAction(liveControlPanel, 4));
                liveControlPanel.tickButton = makeButton2;
                LiveControlPanel.addFullRow(liveControlPanel, linearLayout, new View[]{liveControlPanel.lowerThirdButton, makeButton2});
                String logo = LicenseKt.localized("Logo", "\u0c32\u0c4b\u0c17\u0c4b");
                // Logo gets a tap action (ButtonAction 4) and a long-press action (LongPressAction
                // 5); Designs beside it only has a tap (ButtonAction 5).
                liveControlPanel.logoButton = LiveControlPanel.makeButton(liveControlPanel, "\uD83D\uDDBC " + logo, 0, 12.0f, new ButtonAction(liveControlPanel, 4), 6);
                Button makeButton3 = liveControlPanel.logoButton;
                makeButton3.setOnLongClickListener(new LongPressAction(liveControlPanel, 5));
                LiveControlPanel.addFullRow(liveControlPanel, linearLayout, new View[]{makeButton3, LiveControlPanel.makeButton(liveControlPanel, LicenseKt.localized("\u2728 Designs", "\u2728 \u0c21\u0c3f\u0c1c\u0c48\u0c28\u0c4d\u0c32\u0c41"), 0, 12.0f, new ButtonAction(liveControlPanel, 5), 6)});
                return Unit.INSTANCE;
            }
            case 7: {
                linearLayout = (LinearLayout) obj;
                Intrinsics.checkNotNullParameter(linearLayout, "g");
                int bgDeep = UiKit.bgDeep;
                liveControlPanel = this.panel;
                // The gain title starts empty as a single line and is kept on the panel, so its
                // text can be set later.
                liveControlPanel.gainTitle = UiKit.createTextView(liveControlPanel.ctx, "", 10.0f, UiKit.textPrimary, true);
                liveControlPanel.gainTitle.setMaxLines(1);
                // Kind 12 is used only as a click listener, so a tap on the title ends up in
                // onClick.
                liveControlPanel.gainTitle.setOnClickListener(new DirectorCallback3(liveControlPanel, 12));
                linearLayout.addView(liveControlPanel.gainTitle);
                ActionClick actionClick2 = new ActionClick(liveControlPanel, 17);
                ActionClick actionClick3 = new ActionClick(liveControlPanel, 18);
                DirectorActivity directorActivity3 = liveControlPanel.ctx;
                // The meter gets ActionClick 17 and 18 as its two callbacks.
                MeterView meterView = new MeterView(directorActivity3, actionClick2, actionClick3);
                LinearLayout.LayoutParams layoutParams = UiKit.layoutParams(-1, UiKit.dpToPx(directorActivity3, 12));
                // The meter is 12 dp high, with 4 dp of space above and 6 dp below.
                layoutParams.topMargin = UiKit.dpToPx(directorActivity3, 4);
                layoutParams.bottomMargin = UiKit.dpToPx(directorActivity3, 6);
                linearLayout.addView(meterView, layoutParams);
                // gainValue sits between the minus (ActionClick 20) and plus (ActionClick 21)
                // buttons, runs ActionClick 19 when tapped and is drawn in the accent colour.
                liveControlPanel.gainValue = LiveControlPanel.makeButton(liveControlPanel, "", 0, 11.0f, new ActionClick(liveControlPanel, 19), 6);
                liveControlPanel.gainValue.setTextColor(UiKit.accent);
                LiveControlPanel.addButtonRow(liveControlPanel, linearLayout, new View[]{LiveControlPanel.makeButton(liveControlPanel, "\u2212", 0, 0.0f, new ActionClick(liveControlPanel, 20), 14), liveControlPanel.gainValue, LiveControlPanel.makeButton(liveControlPanel, "+", 0, 0.0f, new ActionClick(liveControlPanel, 21), 14)}, 38);
                String mute = LicenseKt.localized("MUTE", "\u0c2e\u0c4d\u0c2f\u0c42\u0c1f\u0c4d");
                liveControlPanel.muteButton = LiveControlPanel.makeButton(liveControlPanel, mute, 0, 12.0f, new ActionClick(liveControlPanel, 22), 6);
                // The headphone label gets its check mark only from the verse store's state at
                // build time; nothing here updates it later.
                String headphones = liveControlPanel.activity.getVerseStore().isPlaying() ? "\uD83C\uDFA7\u2713" : "\uD83C\uDFA7";
                liveControlPanel.listenButton = LiveControlPanel.makeButton(liveControlPanel, headphones, 0, 12.0f, new ActionClick(liveControlPanel, 23), 6);
                Button makeButton4 = liveControlPanel.listenButton;
                makeButton4.setOnLongClickListener(new LongPressAction(liveControlPanel, 0));
                // Listen comes first, then mute; both buttons stay reachable through listenButton
                // and muteButton.
                LiveControlPanel.addButtonRow(liveControlPanel, linearLayout, new View[]{makeButton4, liveControlPanel.muteButton}, 40);
                String holdToTalk = LicenseKt.localized("Hold to talk", "\u0c2a\u0c1f\u0c4d\u0c1f\u0c41\u0c15\u0c41\u0c28\u0c3f \u0c2e\u0c3e\u0c1f\u0c4d\u0c32\u0c3e\u0c21\u0c41");
                String label = "\uD83C\uDF99 " + holdToTalk;
                int bgCard = UiKit.bgCard;
                int textPrimary = UiKit.textPrimary;
                LabelFormatter labelFormatter = new LabelFormatter(3);
                // The talk button is built with createButton instead of makeButton; its touches go
                // to CameraTouchListener kind 2 with the panel.
                View talkButton = UiKit.createButton(liveControlPanel.ctx, label, bgCard, textPrimary, 12.0f, labelFormatter);
                talkButton.setOnTouchListener(new CameraTouchListener(2, liveControlPanel));
                // A long press chooses whom the talk reaches ("long-press 🎙 for all", ShotMenuHandler 9).
                talkButton.setOnLongClickListener(v -> { panel.activity.showTalkTargets(); return true; });
                LiveControlPanel.addFullRow(liveControlPanel, linearLayout, new View[]{talkButton});
                return Unit.INSTANCE;
            }
            case 8: {
                liveControlPanel = this.panel;
                linearLayout = (LinearLayout) obj;
                Intrinsics.checkNotNullParameter(linearLayout, "g");
                // The first label comes from the mixer's transition type at build time and is
                // stored on clockText; the second runs ActionClick 25 and is stored on
                // layoutButton. Both assignments happen inside the array, before addButtonRow
                // runs.
                LiveControlPanel.addButtonRow(liveControlPanel, linearLayout, new View[]{liveControlPanel.clockText = LiveControlPanel.makeButton(liveControlPanel, DirectorActivity.transitionLabel(liveControlPanel.activity.getMixer().transitionType), 0, 12.0f, new ActionClick(liveControlPanel, 24), 6), liveControlPanel.layoutButton = LiveControlPanel.makeButton(liveControlPanel, "\u25a3 " + LicenseKt.localized("Layout", "\u0c32\u0c47\u0c05\u0c35\u0c41\u0c1f\u0c4d"), 0, 12.0f, new ActionClick(liveControlPanel, 25), 6)}, 40);
                // Video button (ActionClick 26, long press LongPressAction 1) pairs with Short
                // (ActionClick 27).
                liveControlPanel.videoButton = LiveControlPanel.makeButton(liveControlPanel, "\uD83D\uDCF1 9:16", 0, 12.0f, new ActionClick(liveControlPanel, 26), 6);
                Button makeButton5 = liveControlPanel.videoButton;
                makeButton5.setOnLongClickListener(new LongPressAction(liveControlPanel, 1));
                String shortLabel = LicenseKt.localized("\u2702 Short", "\u2702 \u0c37\u0c3e\u0c30\u0c4d\u0c1f\u0c4d");
                LiveControlPanel.addFullRow(liveControlPanel, linearLayout, new View[]{makeButton5, LiveControlPanel.makeButton(liveControlPanel, shortLabel, 0, 12.0f, new ActionClick(liveControlPanel, 27), 6)});
                // The TV label is the same in both languages; it is kept on selectTitle,
                // long-presses to LongPressAction 2 and pairs with Auto (ActionClick 29).
                liveControlPanel.selectTitle = LiveControlPanel.makeButton(liveControlPanel, LicenseKt.localized("\uD83D\uDCFA TV", "\uD83D\uDCFA TV"), 0, 12.0f, new ActionClick(liveControlPanel, 28), 6);
                Button makeButton6 = liveControlPanel.selectTitle;
                makeButton6.setOnLongClickListener(new LongPressAction(liveControlPanel, 2));
                String autoLabel = LicenseKt.localized("\uD83C\uDF99\uD83C\uDFAC Auto", "\uD83C\uDF99\uD83C\uDFAC \u0c06\u0c1f\u0c4b");
                LiveControlPanel.addFullRow(liveControlPanel, linearLayout, new View[]{makeButton6, LiveControlPanel.makeButton(liveControlPanel, autoLabel, 0, 12.0f, new ActionClick(liveControlPanel, 29), 6)});
                return Unit.INSTANCE;
            }
            case 9: {
                linearLayout = (LinearLayout) obj;
                Intrinsics.checkNotNullParameter(linearLayout, "g");
                int bgDeep = UiKit.bgDeep;
                liveControlPanel = this.panel;
                // Exit is built with createButton and wired through addLongPress with
                // ConstantSupplier 1 and ButtonAction 6, not through makeButton's tap action.
                Button overflowButton = UiKit.createButton(liveControlPanel.ctx, LicenseKt.localized("\u2921 Exit", "\u2921 \u0c2c\u0c2f\u0c1f\u0c15\u0c41"), UiKit.bgCard, UiKit.textPrimary, 12.0f, new LabelFormatter(4));
                liveControlPanel.addLongPress(overflowButton, new ConstantSupplier(1), new ButtonAction(liveControlPanel, 6));
                // Speed (ButtonAction 7) and Reports (ButtonAction 8) share a row; Settings
                // (ButtonAction 9) shares the next one with Exit.
                LiveControlPanel.addFullRow(liveControlPanel, linearLayout, new View[]{LiveControlPanel.makeButton(liveControlPanel, LicenseKt.localized("\uD83D\uDCF6 Speed", "\uD83D\uDCF6 \u0c28\u0c46\u0c1f\u0c4d \u0c38\u0c4d\u0c2a\u0c40\u0c21\u0c4d"), 0, 12.0f, new ButtonAction(liveControlPanel, 7), 6), LiveControlPanel.makeButton(liveControlPanel, LicenseKt.localized("\uD83D\uDCCA Reports", "\uD83D\uDCCA \u0c30\u0c3f\u0c2a\u0c4b\u0c30\u0c4d\u0c1f\u0c4d\u200c\u0c32\u0c41"), 0, 12.0f, new ButtonAction(liveControlPanel, 8), 6)});
                LiveControlPanel.addFullRow(liveControlPanel, linearLayout, new View[]{LiveControlPanel.makeButton(liveControlPanel, LicenseKt.localized("\u2699 Settings", "\u2699 \u0c38\u0c46\u0c1f\u0c4d\u0c1f\u0c3f\u0c02\u0c17\u0c4d\u0c38\u0c4d"), 0, 12.0f, new ButtonAction(liveControlPanel, 9), 6), overflowButton});
                return Unit.INSTANCE;
            }
            case 10: {
                linearLayout = (LinearLayout) obj;
                Intrinsics.checkNotNullParameter(linearLayout, "g");
                int bgDeep = UiKit.bgDeep;
                liveControlPanel = this.panel;
                // nowText shows at most two lines on a rounded DEEP_BG background, with 8 dp side
                // and 5 dp top and bottom padding and 6 dp of space below it.
                liveControlPanel.nowText = UiKit.createTextViewDefaults(liveControlPanel.ctx, "", 12.0f, UiKit.textPrimary, 16);
                liveControlPanel.nowText.setBackground(UiKit.roundedBackgroundNoStroke(LiveControlPanel.DEEP_BG, 8.0f, liveControlPanel.ctx));
                liveControlPanel.nowText.setPadding(UiKit.dpToPx(liveControlPanel.ctx, 8), UiKit.dpToPx(liveControlPanel.ctx, 5), UiKit.dpToPx(liveControlPanel.ctx, 8), UiKit.dpToPx(liveControlPanel.ctx, 5));
                liveControlPanel.nowText.setMaxLines(2);
                LinearLayout.LayoutParams layoutParams2 = UiKit.layoutParams(-1, -2);
                layoutParams2.bottomMargin = UiKit.dpToPx(liveControlPanel.ctx, 6);
                linearLayout.addView(liveControlPanel.nowText, layoutParams2);
                // The back and forward arrows (ActionClick 9 and 10) form a row that addButtonRow
                // returns and the panel keeps as gcRow.
                liveControlPanel.gcRow = LiveControlPanel.addButtonRow(liveControlPanel, linearLayout, new View[]{LiveControlPanel.makeButton(liveControlPanel, "\u25c0", 0, 18.0f, new ActionClick(liveControlPanel, 9), 6), LiveControlPanel.makeButton(liveControlPanel, "\u25b6", 0, 18.0f, new ActionClick(liveControlPanel, 10), 6)}, 52);
                // The rows that follow pair Bible with Songs, Panel with NOVA STREAM and Order
                // with Camera, using ActionClick 11 to 16 in that order.
                LiveControlPanel.addFullRow(liveControlPanel, linearLayout, new View[]{LiveControlPanel.makeButton(liveControlPanel, LicenseKt.localized("\uD83D\uDCD6 Bible", "\uD83D\uDCD6 \u0c2c\u0c48\u0c2c\u0c3f\u0c32\u0c4d"), 0, 12.0f, new ActionClick(liveControlPanel, 11), 6), LiveControlPanel.makeButton(liveControlPanel, LicenseKt.localized("\uD83C\uDFB5 Songs", "\uD83C\uDFB5 \u0c2a\u0c3e\u0c1f\u0c32\u0c41"), 0, 12.0f, new ActionClick(liveControlPanel, 12), 6)});
                LiveControlPanel.addFullRow(liveControlPanel, linearLayout, new View[]{LiveControlPanel.makeButton(liveControlPanel, LicenseKt.localized("\uD83C\uDF9B Panel", "\uD83C\uDF9B \u0c2a\u0c4d\u0c2f\u0c3e\u0c28\u0c46\u0c32\u0c4d"), 0, 12.0f, new ActionClick(liveControlPanel, 13), 6), LiveControlPanel.makeButton(liveControlPanel, "\uD83C\uDF10 NOVA STREAM", 0, 12.0f, new ActionClick(liveControlPanel, 14), 6)});
                LiveControlPanel.addFullRow(liveControlPanel, linearLayout, new View[]{LiveControlPanel.makeButton(liveControlPanel, LicenseKt.localized("\uD83D\uDCCB Order", "\uD83D\uDCCB \u0c15\u0c4d\u0c30\u0c2e\u0c02"), 0, 12.0f, new ActionClick(liveControlPanel, 15), 6), LiveControlPanel.makeButton(liveControlPanel, LicenseKt.localized("\uD83D\uDCF7 Camera", "\uD83D\uDCF7 \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e\u0c15\u0c3f"), 0, 12.0f, new ActionClick(liveControlPanel, 16), 6)});
                // The look of the words full screen, beside the button that chooses full screen.
                LiveControlPanel.addFullRow(liveControlPanel, linearLayout, new View[]{LiveControlPanel.makeButton(liveControlPanel, LicenseKt.localized("\uD83D\uDDA5 Full-screen look", "\uD83D\uDDA5 \u0c2b\u0c41\u0c32\u0c4d \u0c38\u0c4d\u0c15\u0c4d\u0c30\u0c40\u0c28\u0c4d \u0c30\u0c42\u0c2a\u0c02"), 0, 12.0f, new DirectorTask5(liveControlPanel.activity, 18), 6)});
                return Unit.INSTANCE;
            }
            default: {
                String text = (String) obj;
                // A null text is ignored and nothing is posted.
                if (text != null) {
                    liveControlPanel = this.panel;
                    // runOnUiThread makes TaskRunner kind 21 run on the UI thread whichever thread
                    // called invoke.
                    liveControlPanel.activity.runOnUiThread(new TaskRunner(liveControlPanel, text, 21));
                }
                return Unit.INSTANCE;
            }
        }
    }

    /** Kind 12 is the click on the gain title (the sound source's name): it opens the sound options. */
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // caseIndex is not read here, so any instance used as a click listener opens the sound
        // options.
        this.panel.activity.showSoundOptions();
    }
}

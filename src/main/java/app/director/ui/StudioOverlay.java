/*
 * Builds a full-screen studio sheet and a separate peek overlay on top of a DirectorActivity, and
 * keeps them in step with that activity's outputs, scene and preferences. The constructor builds
 * every view once. open() shows the sheet, attaches fresh video views and forces the camera grid
 * to rebuild; refresh() then repaints chips, badges, tiles, status text and button labels from the
 * activity's current state, and does nothing while the sheet is closed. The peek overlay is driven
 * apart from the sheet by showPeek() and hidePeek(), which use the peeking flag, and open() hides
 * the peek before it shows the sheet. open(), close(), showPeek() and hidePeek() each call
 * activity.updateTargets() after changing the open or peeking flag.
 */
package app.director.ui;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.account.ActionClickListener2;
import app.account.AspectRatioFrameLayout;
import app.account.CaseLambda;
import app.account.ClickDispatcher;
import app.account.LicenseKt;
import app.account.TextHelpers;
import app.account.UiKit;
import app.audio.AudioTask;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 9:16 studio sheet shown over the director screen: the vertical preview on the left, a column
 * with the program monitor, camera tiles, CUT / AUTO and a status line, and the Design / camera /
 * Live cards on the right. A separate peek overlay shows the 9:16 output large while it is held.
 */
public final class StudioOverlay {

    /**
     * The constructor does not create these buttons, and neither do onButton, withLiveButton and
     * liveButton below. refresh() calls methods on all of them without null checks, so each must
     * be assigned before refresh() runs with the sheet open.
     */
    public Button followButton;
    public Button cam2Button;
    public Button camTButton;
    public Button panButton;
    public Button countButton;
    public Button qrButton;
    public boolean peekHeld;
    /**
     * Set by open() and cleared by close(). refresh() and close() return at once while it is
     * false, and showPeek() refuses to run while it is true.
     */
    public boolean open;
    /**
     * True while the peek overlay is up. It guards showPeek() and hidePeek() so that each runs its
     * effects once per change.
     */
    public boolean peeking;
    public Button onButton;
    public Button withLiveButton;
    public Button liveButton;
    public final DirectorActivity activity;
    /**
     * Holds the same object as activity. The static helpers and the view factories take their
     * Context from this field.
     */
    public final DirectorActivity hostActivity;
    // Flipped by LiveControlPanel on every refresh, so its alert badge alternates between two reds.
    public boolean blink;
    /**
     * The sheet's outer container. It is clickable, so touches on empty areas stop here and do not
     * reach the director screen below, and it slides by translationY in open() and close().
     */
    public final FrameLayout root;
    /**
     * A dimmed full-screen layer for the peek. It is also clickable, so touches end here while it
     * shows.
     */
    public final FrameLayout peekView;
    /**
     * When true, the design column is hidden, the centre column takes all the width it can, and
     * the camera grid places 4 tiles per row instead of 3. The value is saved under the "vsEqual"
     * preference.
     */
    public boolean equalMode;
    public final AspectRatioFrameLayout previewFrame;
    /**
     * Emptied and given a new video view on every open(); pgmSlot below works the same way for the
     * program monitor.
     */
    public final FrameLayout previewSlot;
    /**
     * Covers the preview whenever the vertical output is not recording.
     */
    public final LinearLayout offPanel;
    public final TextView liveBadge;
    public final TextView layoutLabel;
    public final FrameLayout pgmSlot;
    /**
     * Holds the chips in the top bar, and every refresh() clears and refills it.
     */
    public final LinearLayout layoutRow;
    /**
     * Shows at most two distinct notes, and is hidden while there are none.
     */
    public final TextView listText;
    public final ScrollView mainScroll;
    public final ScrollView designScroll;
    public final LinearLayout cameraGrid;
    public final TextView statusText;

    /**
     * Insertion-ordered map from layout key to its button. refresh() restyles every entry against
     * the scene's layout mode and never adds or removes any.
     */
    public final LinkedHashMap<String, Button> layoutButtons;
    /** camera layer -> its tile in the camera grid */
    public final HashMap<SurfaceSource2, LinearLayout> cameraTiles;
    /**
     * The camera set and mode from the last grid build. The empty string always forces a rebuild,
     * because a real signature always contains "|".
     */
    public String lastSignature;
    /**
     * Holds the peek's video view while peeking; hidePeek() empties it so the next peek does not
     * stack a second view.
     */
    public final FrameLayout peekHolder;
    public final Button equalButton;

    /**
     * Builds the whole view tree once. Both overlays start GONE, and no video views are created
     * here; open() and showPeek() add them later.
     */
    public StudioOverlay(DirectorActivity a) {
        this.activity = a;
        this.hostActivity = a;

        FrameLayout r = new FrameLayout(a);
        r.setBackgroundColor(UiKit.bgDeep);
        r.setVisibility(View.GONE);
        r.setClickable(true);
        this.root = r;

        FrameLayout pv = new FrameLayout(a);
        pv.setBackgroundColor(Color.argb(215, 0, 0, 0));
        pv.setVisibility(View.GONE);
        pv.setClickable(true);
        this.peekView = pv;

        // Reads equal mode back from preferences, but the matching layout is only applied when
        // open() calls updateEqualLayout().
        this.equalMode = a.getPrefs().getBoolean("vsEqual", false);

        // The 9/16 ratio (0.5625) keeps the preview portrait. The 3 dp padding keeps the video
        // inside the accent border drawn by the rounded background.
        AspectRatioFrameLayout preview = new AspectRatioFrameLayout(a, (float)9 / (float)16);
        int accent = UiKit.accent;
        preview.setBackground(UiKit.roundedBackground(Color.BLACK, 8.0F, a, accent, 3.0F));
        preview.setPadding(UiKit.dpToPx(a, Integer.valueOf(3)), UiKit.dpToPx(a, Integer.valueOf(3)), UiKit.dpToPx(a, Integer.valueOf(3)), UiKit.dpToPx(a, Integer.valueOf(3)));
        this.previewFrame = preview;

        this.previewSlot = new FrameLayout(a);
        this.offPanel = UiKit.createVerticalLayout(a, 17);
        this.liveBadge = UiKit.createTextView(a, "", 10.0F, Color.WHITE, true);
        this.layoutLabel = UiKit.createTextView(a, "", 10.0F, accent, true);

        // program monitor (16:9)
        AspectRatioFrameLayout reel = new AspectRatioFrameLayout(a, (float)16 / (float)9);
        // The program monitor uses the danger colour for its border and its PROGRAM tag, which
        // sets it apart from the accent-bordered 9:16 preview.
        int danger = UiKit.danger;
        reel.setBackground(UiKit.roundedBackground(Color.BLACK, 6.0F, a, danger, 2.5F));
        reel.setPadding(UiKit.dpToPx(a, Integer.valueOf(2)), UiKit.dpToPx(a, Integer.valueOf(2)), UiKit.dpToPx(a, Integer.valueOf(2)), UiKit.dpToPx(a, Integer.valueOf(2)));
        this.pgmSlot = new FrameLayout(a);
        this.layoutRow = UiKit.createHorizontalLayout(a, 16);
        this.listText = UiKit.createTextView(a, "", 12.0F, Color.BLACK, true);

        LinearLayout col = UiKit.createVerticalLayout(a, 0);
        this.mainScroll = new ScrollView(a);
        this.designScroll = new ScrollView(a);
        this.cameraGrid = UiKit.createVerticalLayout(a, 0);

        int textMuted = UiKit.textMuted;
        this.statusText = UiKit.createTextViewDefaults(a, "", 11.0F, textMuted, 16);

        this.layoutButtons = new LinkedHashMap<>();
        this.cameraTiles = new HashMap<>();
        this.lastSignature = "";

        LinearLayout body = UiKit.createHorizontalLayout(a, 48);
        this.peekHolder = new FrameLayout(a);

        LinearLayout sheet = UiKit.createVerticalLayout(a, 0);

        // top bar: title, status chips, "Both" toggle and the way back to 16:9
        LinearLayout strip = UiKit.createHorizontalLayout(a, 16);
        strip.setBackgroundColor(Color.rgb(17, 26, 46));
        strip.setPadding(UiKit.dpToPx(a, Integer.valueOf(10)), UiKit.dpToPx(a, Integer.valueOf(4)), UiKit.dpToPx(a, Integer.valueOf(8)), UiKit.dpToPx(a, Integer.valueOf(4)));
        TextView head = UiKit.createTextView(a, "\ud83d\udcf1 " + LicenseKt.localized("9:16 STUDIO", "9:16 \u0c38\u0c4d\u0c1f\u0c42\u0c21\u0c3f\u0c2f\u0c4b"), 15.0F, accent, true);
        head.setMaxLines(1);
        LinearLayout.LayoutParams lp_head = UiKit.layoutParams(-2, -2);
        lp_head.rightMargin = UiKit.dpToPx(a, Integer.valueOf(8));
        strip.addView(head, lp_head);
        // Chips can grow wider than the bar. Here they scroll sideways and take the bar's leftover
        // width through weight 1, so the title and the two buttons keep their size.
        HorizontalScrollView layoutScroll = new HorizontalScrollView(a);
        layoutScroll.setHorizontalScrollBarEnabled(false);
        layoutScroll.addView(layoutRow);
        strip.addView(layoutScroll, new LinearLayout.LayoutParams(0, -2, 1.0F));
        String eqLabel = "\u21c6 " + LicenseKt.localized("Both", "\u0c30\u0c46\u0c02\u0c21\u0c42");
        DirectorAction4 dirAct = new DirectorAction4(this, 0);
        // Mask 6 sets bits 2 and 4. The button therefore gets the default card background and the
        // primary text colour, while the 12 sp size passed in is kept.
        this.equalButton = createButtonDefaults(this, eqLabel, 0, 0, 12.0F, dirAct, 6);
        LinearLayout.LayoutParams lp_eq = UiKit.layoutParams(-2, UiKit.dpToPx(a, Integer.valueOf(34)));
        lp_eq.leftMargin = UiKit.dpToPx(a, Integer.valueOf(6));
        strip.addView(equalButton, lp_eq);

        DirectorAction4 dirAct2 = new DirectorAction4(this, 17);
        Button backB = createButton("\u21e3 16:9", UiKit.bgCard, accent, 13.0F, dirAct2);
        LinearLayout.LayoutParams lp_back = UiKit.layoutParams(-2, UiKit.dpToPx(a, Integer.valueOf(34)));
        lp_back.leftMargin = UiKit.dpToPx(a, Integer.valueOf(6));
        strip.addView(backB, lp_back);

        // Each touch listener gets its own FloatRef, so the strip and the preview keep separate
        // float state.
        kotlin.jvm.internal.Ref.FloatRef stripTouch = new kotlin.jvm.internal.Ref.FloatRef();
        strip.setOnTouchListener(new ScreenTouchListener(stripTouch, this, 0));
        sheet.addView(strip, UiKit.layoutParams(-1, -2));

        // warnings list under the top bar
        listText.setPadding(UiKit.dpToPx(a, Integer.valueOf(10)), UiKit.dpToPx(a, Integer.valueOf(4)), UiKit.dpToPx(a, Integer.valueOf(10)), UiKit.dpToPx(a, Integer.valueOf(4)));
        // Stays hidden until refresh() finds notes. Two lines is also the number of notes
        // refresh() keeps.
        listText.setVisibility(View.GONE);
        listText.setMaxLines(2);
        sheet.addView(listText, UiKit.layoutParams(-1, -2));

        body.setPadding(UiKit.dpToPx(a, Integer.valueOf(8)), UiKit.dpToPx(a, Integer.valueOf(6)), UiKit.dpToPx(a, Integer.valueOf(8)), UiKit.dpToPx(a, Integer.valueOf(6)));
        preview.addView(previewSlot, new FrameLayout.LayoutParams(-1, -1));
        // badges on top of the 9:16 preview: live state top-left, layout name top-right
        liveBadge.setPadding(UiKit.dpToPx(a, Integer.valueOf(5)), UiKit.dpToPx(a, Integer.valueOf(1)), UiKit.dpToPx(a, Integer.valueOf(5)), UiKit.dpToPx(a, Integer.valueOf(1)));
        // 8388659 is Gravity.TOP | Gravity.START, which pins the badge to the top-left corner of
        // the preview.
        FrameLayout.LayoutParams lp_badge = new FrameLayout.LayoutParams(-2, -2, 8388659);
        lp_badge.leftMargin = UiKit.dpToPx(a, Integer.valueOf(6));
        lp_badge.topMargin = UiKit.dpToPx(a, Integer.valueOf(6));
        preview.addView(liveBadge, lp_badge);

        layoutLabel.setBackgroundColor(Color.argb(150, 0, 0, 0));
        layoutLabel.setPadding(UiKit.dpToPx(a, Integer.valueOf(5)), UiKit.dpToPx(a, Integer.valueOf(1)), UiKit.dpToPx(a, Integer.valueOf(5)), UiKit.dpToPx(a, Integer.valueOf(1)));
        layoutLabel.setMaxLines(1);
        // 8388661 is Gravity.TOP | Gravity.END, which puts the layout name in the top-right
        // corner.
        FrameLayout.LayoutParams lp_label = new FrameLayout.LayoutParams(-2, -2, 8388661);
        lp_label.rightMargin = UiKit.dpToPx(a, Integer.valueOf(6));
        lp_label.topMargin = UiKit.dpToPx(a, Integer.valueOf(6));
        preview.addView(layoutLabel, lp_label);

        // while the 9:16 output is off, the preview is covered by a panel with a button to turn it on
        TextView offText = UiKit.createTextView(a, LicenseKt.localized("9:16 is off", "9:16 \u0c06\u0c2b\u0c4d\u200c\u0c32\u0c4b \u0c09\u0c02\u0c26\u0c3f"), 13.0F, textMuted, true);
        offText.setGravity(17);
        offPanel.addView(offText);
        Button onB = createButton("\ud83d\udcf1 " + LicenseKt.localized("Turn 9:16 on", "9:16 \u0c06\u0c28\u0c4d \u0c1a\u0c47\u0c2f\u0c3f"), accent, Color.BLACK, 14.0F,
                new DirectorAction4(this, 18));
        LinearLayout.LayoutParams lp_on = UiKit.layoutParams(-1, UiKit.dpToPx(a, Integer.valueOf(52)));
        lp_on.topMargin = UiKit.dpToPx(a, Integer.valueOf(10));
        lp_on.leftMargin = UiKit.dpToPx(a, Integer.valueOf(10));
        lp_on.rightMargin = UiKit.dpToPx(a, Integer.valueOf(10));
        offPanel.addView(onB, lp_on);
        // Added last, so it draws above the video and both badges and hides them while it is
        // visible.
        preview.addView(offPanel, new FrameLayout.LayoutParams(-1, -1));
        kotlin.jvm.internal.Ref.FloatRef previewTouch = new kotlin.jvm.internal.Ref.FloatRef();
        preview.setOnTouchListener(new ScreenTouchListener(previewTouch, this, 1));

        FrameLayout previewFrameWrap = new FrameLayout(a);
        // Gravity 17 (CENTER) centres the 9:16 frame within the wrapper.
        previewFrameWrap.addView(preview, new FrameLayout.LayoutParams(-1, -1, 17));
        LinearLayout.LayoutParams lp_previewFrameWrap = UiKit.layoutParams(-2, -1);
        lp_previewFrameWrap.rightMargin = UiKit.dpToPx(a, Integer.valueOf(8));
        body.addView(previewFrameWrap, lp_previewFrameWrap);

        TextView prevLabel = UiKit.createTextView(a, LicenseKt.localized("MAIN 16:9 LIVE (keeps running)", "\u0c2e\u0c46\u0c2f\u0c3f\u0c28\u0c4d 16:9 \u0c32\u0c48\u0c35\u0c4d (\u0c28\u0c21\u0c41\u0c38\u0c4d\u0c24\u0c42\u0c28\u0c47 \u0c09\u0c02\u0c1f\u0c41\u0c02\u0c26\u0c3f)"), 10.0F, textMuted, true);
        prevLabel.setMaxLines(1);
        col.addView(prevLabel);

        reel.addView(pgmSlot, new FrameLayout.LayoutParams(-1, -1));
        TextView pgmTag = UiKit.createTextView(a, "PROGRAM", 9.0F, Color.WHITE, true);
        pgmTag.setBackgroundColor(danger);
        pgmTag.setPadding(UiKit.dpToPx(a, Integer.valueOf(5)), 0, UiKit.dpToPx(a, Integer.valueOf(5)), 0);
        reel.addView(pgmTag, new FrameLayout.LayoutParams(-2, -2, 8388659));
        LinearLayout.LayoutParams lp_reel = UiKit.layoutParams(-1, -2);
        lp_reel.topMargin = UiKit.dpToPx(a, Integer.valueOf(3));
        col.addView(reel, lp_reel);

        TextView hint = UiKit.createTextView(a, LicenseKt.localized("Tap = LIVE \u00b7 hold = Preview", "\u0c1f\u0c1a\u0c4d = \u0c32\u0c48\u0c35\u0c4d \u00b7 \u0c2a\u0c1f\u0c4d\u0c1f\u0c41\u0c15\u0c41\u0c02\u0c1f\u0c47 = \u0c2a\u0c4d\u0c30\u0c3f\u0c35\u0c4d\u0c2f\u0c42"), 10.0F, accent, true);
        LinearLayout.LayoutParams lp_hint = UiKit.layoutParams(-1, -2);
        lp_hint.topMargin = UiKit.dpToPx(a, Integer.valueOf(6));
        col.addView(hint, lp_hint);

        LinearLayout.LayoutParams lp_grid = UiKit.layoutParams(-1, -2);
        lp_grid.topMargin = UiKit.dpToPx(a, Integer.valueOf(3));
        col.addView(cameraGrid, lp_grid);

        LinearLayout action = UiKit.createHorizontalLayout(a, 16);
        DirectorAction4 dirAct3 = new DirectorAction4(this, 19);
        // Mask 4 keeps the danger background and the 17 sp size but swaps in the primary text
        // colour.
        Button cutB = createButtonDefaults(this, "CUT", danger, 0, 17.0F, dirAct3, 4);
        LinearLayout.LayoutParams lp_cut = new LinearLayout.LayoutParams(0, UiKit.dpToPx(a, Integer.valueOf(48)), 1.0F);
        lp_cut.rightMargin = UiKit.dpToPx(a, Integer.valueOf(6));
        action.addView(cutB, lp_cut);

        DirectorAction4 dirAct22 = new DirectorAction4(this, 20);
        Button autoB = createButton("AUTO", accent, Color.BLACK, 15.0F, dirAct22);
        action.addView(autoB, new LinearLayout.LayoutParams(0, UiKit.dpToPx(a, Integer.valueOf(48)), 1.0F));
        LinearLayout.LayoutParams lp_action = UiKit.layoutParams(-1, -2);
        lp_action.topMargin = UiKit.dpToPx(a, Integer.valueOf(6));
        col.addView(action, lp_action);

        // status line under CUT / AUTO
        statusText.setBackground(UiKit.roundedBackground(Color.rgb(22, 33, 58), 8.0F, a, 0, 0.0F));
        statusText.setPadding(UiKit.dpToPx(a, Integer.valueOf(8)), UiKit.dpToPx(a, Integer.valueOf(5)), UiKit.dpToPx(a, Integer.valueOf(8)), UiKit.dpToPx(a, Integer.valueOf(5)));
        LinearLayout.LayoutParams lp_statusText = UiKit.layoutParams(-1, -2);
        lp_statusText.topMargin = UiKit.dpToPx(a, Integer.valueOf(6));
        col.addView(statusText, lp_statusText);

        // fixed-width centre column
        mainScroll.setVerticalScrollBarEnabled(false);
        mainScroll.addView(col);
        // The centre column has a fixed 290 dp width. updateEqualLayout() restores this same value
        // when equal mode is turned off, so the two numbers must change together.
        body.addView(mainScroll, UiKit.layoutParams(UiKit.dpToPx(a, Integer.valueOf(290)), -1));

        LinearLayout design = UiKit.createVerticalLayout(a, 0);
        design.setPadding(UiKit.dpToPx(a, Integer.valueOf(8)), 0, 0, 0);
        // ── Design ─────────────────────────────────────────────────────────────
        String designTitle = "\ud83c\udfa8 " + LicenseKt.localized("Design", "\u0c21\u0c3f\u0c1c\u0c48\u0c28\u0c4d");
        String designSub = LicenseKt.localized("tap = changes on air", "\u0c28\u0c4a\u0c15\u0c4d\u0c15\u0c3f\u0c24\u0c47 \u0c32\u0c48\u0c35\u0c4d\u200c\u0c32\u0c4b \u0c2e\u0c3e\u0c30\u0c41\u0c24\u0c41\u0c02\u0c26\u0c3f");
        // addDesignCard adds the title row before it invokes the builder, so whatever the builder
        // adds lands below the header.
        addDesignCard(this, design, designTitle, designSub, new ActionRowBuilder(this, 2));

        // ── Camera for 9:16 ────────────────────────────────────────────────────
        String vertCameraTitle = "\ud83d\udc64 " + LicenseKt.localized("Camera for 9:16", "9:16 \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e");
        addDesignCard(this, design, vertCameraTitle, LicenseKt.localized("which picture goes to Reels", "Reels \u0c32\u0c4b \u0c0f \u0c1a\u0c3f\u0c24\u0c4d\u0c30\u0c02"),
                new ActionRowBuilder(this, 0));

        // ── Live & tools ───────────────────────────────────────────────────────
        String liveTitle = "\ud83d\udce1 " + LicenseKt.localized("Live & tools", "\u0c32\u0c48\u0c35\u0c4d & \u0c1f\u0c42\u0c32\u0c4d\u0c38\u0c4d");
        addDesignCard(this, design, liveTitle, LicenseKt.localized("keys are never shown", "\u0c15\u0c40\u0c32\u0c41 \u0c0e\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c42 \u0c15\u0c28\u0c3f\u0c2a\u0c3f\u0c02\u0c1a\u0c35\u0c41"),
                new ActionRowBuilder(this, 1));

        designScroll.setVerticalScrollBarEnabled(false);
        designScroll.addView(design);
        // Weight 1 with zero width gives the cards all the width left after the preview and the
        // centre column.
        body.addView(designScroll, new LinearLayout.LayoutParams(0, -1, 1.0F));

        // Height 0 with weight 1 lets the body fill whatever the top bar and the notes line leave.
        sheet.addView(body, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        r.addView(sheet, new FrameLayout.LayoutParams(-1, -1));
        UiKit.applyInsetPadding(sheet);

        // the peek overlay: the 9:16 output large and centred
        AspectRatioFrameLayout peekFrame = new AspectRatioFrameLayout(a, (float)9 / (float)16);
        peekFrame.setBackground(UiKit.roundedBackground(Color.BLACK, 8.0F, a, accent, 3.0F));
        peekFrame.setPadding(UiKit.dpToPx(a, Integer.valueOf(3)), UiKit.dpToPx(a, Integer.valueOf(3)), UiKit.dpToPx(a, Integer.valueOf(3)), UiKit.dpToPx(a, Integer.valueOf(3)));
        peekFrame.addView(peekHolder, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout peekColumn = UiKit.createVerticalLayout(a, 1);
        // Height 0 with weight 1 gives the frame the column height left after the hint text.
        peekColumn.addView(peekFrame, new LinearLayout.LayoutParams(-2, 0, 1.0F));
        TextView peekHint = UiKit.createTextView(a, "\ud83d\udc40 " + LicenseKt.localized("9:16 Reels \u00b7 let go to return", "9:16 \u0c30\u0c40\u0c32\u0c4d\u0c38\u0c4d \u00b7 \u0c35\u0c26\u0c3f\u0c32\u0c47\u0c38\u0c4d\u0c24\u0c47 \u0c35\u0c46\u0c28\u0c15\u0c4d\u0c15\u0c3f"), 13.0F, accent, true);
        peekHint.setGravity(17);
        LinearLayout.LayoutParams lp_peekHint = UiKit.layoutParams(-2, -2);
        lp_peekHint.topMargin = UiKit.dpToPx(a, Integer.valueOf(6));
        peekColumn.addView(peekHint, lp_peekHint);

        // The 14 dp top margin and 70 dp bottom margin keep the enlarged preview clear of the
        // screen edges.
        FrameLayout.LayoutParams lp_peek = new FrameLayout.LayoutParams(-1, -1);
        lp_peek.topMargin = UiKit.dpToPx(a, Integer.valueOf(14));
        lp_peek.bottomMargin = UiKit.dpToPx(a, Integer.valueOf(70));
        peekView.addView(peekColumn, lp_peek);
        // The click listener sits on the dim layer itself, so a tap anywhere on the overlay
        // reaches it.
        peekView.setOnClickListener(new ClickDispatcher(1, this));
    }

    /** Bits of {@code mask}: 2 = default background, 4 = default text colour, 8 = default text size. */
    public static Button createButtonDefaults(StudioOverlay overlay, String text, int bg, int color, float size, kotlin.jvm.functions.Function0 onClick, int mask)
    {
        // Each set bit in mask swaps one argument for its default, and unset bits keep the
        // argument. Mask 2 gives UiKit.bgCard with the given colour and size, and mask 14 replaces
        // bg, color and size all at once.
        return overlay.createButton(text, (mask & 2) != 0 ? UiKit.bgCard : bg, (mask & 4) != 0 ? UiKit.textPrimary : color,
                (mask & 8) != 0 ? 12.0F : size, onClick);
    }

    /** Lays {@code items} out in rows of {@code perRow} equal cells; missing cells are filled with empty views. */
    public static final void fillRows(StudioOverlay overlay, LinearLayout parent, List items, int perRow, int heightDp)
    {
        // last is the index of the final item; it is -1 for an empty list.
        int last = items.size() - 1;
        // The step check comes before any row is built, so zero or a negative perRow fails without
        // adding views.
        if (perRow <= 0) {
            throw new IllegalArgumentException(TextHelpers.concatIntStrings(perRow, "Step must be positive, was: ", "."));
        }
        // lastStart is the start index of the last row. For 7 items and perRow 3, last is 6 and
        // lastStart is 6, giving rows starting at 0, 3 and 6. For 6 items, lastStart is 3, giving
        // rows at 0 and 3. For an empty list it is -1, so no row is built.
        int lastStart = kotlin.internal.ProgressionUtilKt.getProgressionLastElement(0, last, perRow);
        if (lastStart >= 0) {
            int start = 0;
            while (true) {
                LinearLayout row = UiKit.createHorizontalLayout(overlay.hostActivity, 16);
                for (int cellIndex = 0; cellIndex < perRow; ++cellIndex) {
                    // Past the end of items, getOrNull returns null. An empty View then takes the
                    // cell, so a short last row keeps equal cell widths; 7 items in rows of 3 end
                    // with one real cell and two blanks.
                    View cell = (View) kotlin.collections.CollectionsKt.getOrNull(items, start + cellIndex);
                    if (cell == null) {
                        cell = new View(overlay.hostActivity);
                    }
                    // Zero width with weight 1 makes every cell an equal share of the row, with a
                    // fixed height of heightDp.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, UiKit.dpToPx(overlay.hostActivity, heightDp), 1.0F);
                    if (cellIndex > 0) {
                        // Only cells after the first get the 5 dp gap, so the row has no leading
                        // gap.
                        lp.leftMargin = UiKit.dpToPx(overlay.hostActivity, 5);
                    }
                    row.addView(cell, lp);
                }

                LinearLayout.LayoutParams lp2 = UiKit.layoutParams(-1, -2);
                lp2.bottomMargin = UiKit.dpToPx(overlay.hostActivity, 5);
                parent.addView(row, lp2);

                // The loop ends after the row that starts at lastStart. Without this check, start
                // would keep growing by perRow forever.
                if (start == lastStart) {
                    return;
                }
                start += perRow;
            }
        }
    }

    /**
     * Builds one rounded card with a title on the left and a right-aligned single-line subtitle.
     * It passes the card to content so the caller can fill it, then appends the card to parent
     * with a 7 dp gap below.
     */
    public static final void addDesignCard(StudioOverlay overlay, LinearLayout parent, String title, String subtitle, kotlin.jvm.functions.Function1 content)
    {
        LinearLayout card = UiKit.createVerticalLayout(overlay.hostActivity, 0);
        int cardColor = Color.rgb(24, 35, 61);
        DirectorActivity host = overlay.hostActivity;
        card.setBackground(UiKit.roundedBackgroundNoStroke(cardColor, 10.0F, host));
        card.setPadding(UiKit.dpToPx(host, 8), UiKit.dpToPx(host, 6), UiKit.dpToPx(host, 8), UiKit.dpToPx(host, 8));
        LinearLayout header = UiKit.createHorizontalLayout(host, 16);
        TextView titleView = UiKit.createTextView(host, title, 12.0F, UiKit.textPrimary, true);
        titleView.setMaxLines(1);
        header.addView(titleView, UiKit.layoutParams(-2, -2));
        TextView subtitleView = UiKit.createTextViewDefaults(host, subtitle, 10.0F, UiKit.textMuted, 16);
        // 8388613 is Gravity.END, which pushes the subtitle to the right end of its weighted
        // space.
        subtitleView.setGravity(8388613);
        subtitleView.setMaxLines(1);
        header.addView(subtitleView, new LinearLayout.LayoutParams(0, -2, 1.0F));
        LinearLayout.LayoutParams headerLp = UiKit.layoutParams(-1, -2);
        headerLp.bottomMargin = UiKit.dpToPx(host, 6);
        card.addView(header, headerLp);
        content.invoke(card);
        LinearLayout.LayoutParams cardLp = UiKit.layoutParams(-1, -2);
        cardLp.bottomMargin = UiKit.dpToPx(host, 7);
        parent.addView(card, cardLp);
    }

    /** Short icon for a streaming platform name. */
    public static String platformIcon(String platform)
    {
        // The match is exact and case-sensitive, and any other name falls to the bullet. A null
        // platform would throw a NullPointerException, because Java switches on a String by
        // calling hashCode.
        switch (platform) {
            case "Instagram":
                return "\ud83d\udcf8";
            case "YouTube":
                return "\u25b6";
            case "Facebook":
                return "f";
            default:
                return "\u2022";
        }
    }

    /** Chip in the top bar; a non-zero {@code stroke} draws a border in that colour. */
    public static final void addChip(StudioOverlay overlay, String text, int bg, int textColor, int stroke)
    {
        LinearLayout row = overlay.layoutRow;
        DirectorActivity host = overlay.hostActivity;
        TextView chip = UiKit.createTextView(host, text, 11.0F, textColor, true);
        // A stroke of 0 also gives a border width of 0, so such a chip has no border at all.
        chip.setBackground(UiKit.roundedBackground(bg, 14.0F, host, stroke, stroke != 0 ? 1.5F : 0.0F));
        chip.setPadding(UiKit.dpToPx(host, 9), UiKit.dpToPx(host, 3), UiKit.dpToPx(host, 9), UiKit.dpToPx(host, 3));
        chip.setMaxLines(1);
        LinearLayout.LayoutParams lp = UiKit.layoutParams(-2, -2);
        lp.rightMargin = UiKit.dpToPx(host, 5);
        row.addView(chip, lp);
    }

    /** Borderless chip; bit 8 of {@code mask} selects the default text colour. */
    public static void addChipDefault(StudioOverlay overlay, String text, int bg, int textColor, int mask)
    {
        // Bit 8 swaps in the primary text colour. Mask 24 includes bit 8, so the live-timer and
        // bitrate chips use UiKit.textPrimary; mask 16 lacks it, so the REC chip keeps its pinkish
        // colour.
        addChip(overlay, text, bg, (mask & 8) != 0 ? UiKit.textPrimary : textColor, 0);
    }

    /** Display names of the layouts, in the order of the activity's layout keys. */
    public static List layoutNames()
    {
        // refresh() looks names up through activity.layoutKeys.indexOf, so these twelve entries
        // must stay in the same order as those keys. A key with no entry here shows as an empty
        // name.
        return kotlin.collections.CollectionsKt.listOf(new String[]{LicenseKt.localized("\u2728 AUTO", "\u2728 \u0c06\u0c1f\u0c4b"),
                LicenseKt.localized("Close-up", "\u0c15\u0c4d\u0c32\u0c4b\u0c1c\u0c2a\u0c4d"),
                LicenseKt.localized("Pastor / verse", "\u0c2a\u0c3e\u0c38\u0c4d\u0c1f\u0c30\u0c4d / \u0c35\u0c3e\u0c15\u0c4d\u0c2f\u0c02"),
                LicenseKt.localized("Pastor / hall", "\u0c2a\u0c3e\u0c38\u0c4d\u0c1f\u0c30\u0c4d / \u0c38\u0c2d"),
                LicenseKt.localized("Blur wide", "\u0c2c\u0c4d\u0c32\u0c30\u0c4d \u0c35\u0c48\u0c21\u0c4d"),
                LicenseKt.localized("Verse + circle", "\u0c35\u0c3e\u0c15\u0c4d\u0c2f\u0c02 + \u0c35\u0c43\u0c24\u0c4d\u0c24\u0c02"),
                LicenseKt.localized("Lyrics", "\u0c32\u0c3f\u0c30\u0c3f\u0c15\u0c4d\u0c38\u0c4d"),
                LicenseKt.localized("+ Translator", "+ \u0c05\u0c28\u0c41\u0c35\u0c3e\u0c26\u0c15\u0c41\u0c21\u0c41"),
                LicenseKt.localized("Banner", "\u0c2c\u0c4d\u0c2f\u0c3e\u0c28\u0c30\u0c4d"),
                LicenseKt.localized("QR offering", "\u0c15\u0c3e\u0c28\u0c41\u0c15 QR"),
                LicenseKt.localized("Countdown", "\u0c15\u0c4c\u0c02\u0c1f\u0c4d\u200c\u0c21\u0c4c\u0c28\u0c4d"),
                LicenseKt.localized("Background", "\u0c2c\u0c4d\u0c2f\u0c3e\u0c15\u0c4d\u200c\u0c17\u0c4d\u0c30\u0c4c\u0c02\u0c21\u0c4d")});
    }

    public static void hapticTap(View view)
    {
        // A null view is ignored, so callers need not check first.
        if (view != null) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    /**
     * Switches between a fixed 290 dp centre column next to the design cards and, in equal mode, a
     * centre column with weight 1 that takes the design column's space. It then restyles the Both
     * button to show the mode.
     */
    public final void updateEqualLayout()
    {
        // equal mode hides the design column and lets the main column take the whole width
        designScroll.setVisibility(equalMode ? View.GONE : View.VISIBLE);
        LinearLayout.LayoutParams mainLp;
        if (equalMode) {
            mainLp = new LinearLayout.LayoutParams(0, -1, 1.0F);
        } else {
            int width = UiKit.dpToPx(hostActivity, 290);
            mainLp = UiKit.layoutParams(width, -1);
        }
        mainScroll.setLayoutParams(mainLp);

        Button btn = equalButton;
        if (btn != null) {
            styleActionButton(btn, equalMode);
        }
    }

    /**
     * Every overlay button goes through here. The click action is wrapped before it is handed to
     * UiKit, and the caller's label and colours are passed through unchanged.
     */
    public final Button createButton(String text, int bg, int color, float size, kotlin.jvm.functions.Function0 onClick)
    {
        Button btn = UiKit.createButton(hostActivity, text, bg, color, size, new CaseLambda(this, onClick, 16));
        // Turns off all-caps so mixed-case labels and emoji prefixes show exactly as written.
        btn.setAllCaps(false);
        btn.setPadding(UiKit.dpToPx(hostActivity, 4), UiKit.dpToPx(hostActivity, 2), UiKit.dpToPx(hostActivity, 4), UiKit.dpToPx(hostActivity, 2));
        return btn;
    }

    /**
     * On gives a dark green fill, a 1.5 success-coloured border and light green text. Off gives
     * the plain card background with no border and primary text.
     */
    public final void styleToggleButton(Button btn, boolean on)
    {
        int bg = on ? Color.rgb(16, 64, 40) : UiKit.bgCard;
        int stroke = on ? UiKit.success : 0;
        float strokeWidth = on ? 1.5F : 0.0F;
        btn.setBackground(UiKit.roundedBackground(bg, 9.0F, hostActivity, stroke, strokeWidth));
        btn.setTextColor(on ? Color.rgb(143, 240, 180) : UiKit.textPrimary);
    }

    public final void close()
    {
        // A second close() while closed returns here, so the slide-down animation and
        // updateTargets() run once per open.
        if (!open) {
            return;
        }
        // open is cleared before the animation starts, so any refresh() during the 200 ms slide
        // already returns early.
        open = false;
        // Slides the sheet down by its own height over 200 ms and runs the end action only when
        // the slide finishes.
        root.animate().translationY((float) root.getHeight()).setDuration(200L).withEndAction(new AudioTask(8, this)).start();
        // Runs at once rather than after the animation, so the activity reacts to the closed state
        // while the sheet is still sliding out.
        activity.updateTargets();
        Log.i("ReelDesk", "CI: studio closed");
    }

    public final void hidePeek()
    {
        if (!peeking) {
            return;
        }
        peeking = false;
        peekView.setVisibility(View.GONE);
        // Removes the peek's video view so that the next showPeek() starts from an empty holder.
        peekHolder.removeAllViews();
        activity.updateTargets();
        Log.i("ReelDesk", "CI: peek off");
    }

    /**
     * The active state uses an accent fill with black text, and the inactive state uses the card
     * fill with primary text. Neither state has a border.
     */
    public final void styleActionButton(Button btn, boolean activeAccent)
    {
        int bg = activeAccent ? UiKit.accent : UiKit.bgCard;
        btn.setBackground(UiKit.roundedBackgroundNoStroke(bg, 9.0F, hostActivity));
        btn.setTextColor(activeAccent ? Color.BLACK : UiKit.textPrimary);
    }

    /**
     * Repaints every state-driven part of the sheet from the activity and returns at once while
     * the sheet is closed. It reads the clock once, so the live timer, the alerts and the
     * face-tracking check all use the same instant.
     */
    public final void refresh()
    {
        if (!open) {
            return;
        }
        long statusNowMs = System.currentTimeMillis();

        boolean verticalOn = activity.getVideoOutput().isRecording();
        // The off panel covers the preview exactly when the vertical output is not recording.
        offPanel.setVisibility(verticalOn ? View.GONE : View.VISIBLE);

        List alerts = activity.buildAlerts(statusNowMs);
        RtmpSender liveState = activity.getOutputs().rtmpSender;

        // Chips are rebuilt from scratch each pass in a fixed order: live timer, REC, one per
        // target, bitrate, face tracking.
        layoutRow.removeAllViews();

        if (liveState != null) {
            String timerText;
            if (liveState.connected) {
                // Elapsed whole seconds since the stream started. For example, 3725 s splits into
                // 1 hour, 62 % 60 = 2 minutes and 5 seconds, which shows as "LIVE 1:02:05".
                long seconds = (statusNowMs - liveState.startedAtMs) / 1000;
                Object[] timerValues = new Object[]{seconds / 3600, seconds / 60 % 60, seconds % 60};
                timerText = "\u25cf LIVE " + String.format("%d:%02d:%02d", Arrays.copyOf(timerValues, 3));
            } else {
                timerText = "\u23f3 " + LicenseKt.localized("connecting", "\u0c15\u0c28\u0c46\u0c15\u0c4d\u0c1f\u0c4d \u0c05\u0c35\u0c41\u0c24\u0c4b\u0c02\u0c26\u0c3f");
            }
            // Mask 24 gives the primary text colour. The chip background turns to the danger
            // colour only once the sender reports connected.
            addChipDefault(this, timerText, liveState.connected ? UiKit.danger : UiKit.bgCard, 0, 24);
        }

        if (activity.getOutputs().recorder != null) {
            addChipDefault(this, "\u23fa REC", UiKit.bgCard, Color.rgb(255, 140, 140), 16);
        }

        // one chip per 9:16 target, whether configured or already streaming
        ArrayList fanTargets = activity.buildStreamTargets();
        ArrayList targetTitles = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(fanTargets, 10));
        for (kotlin.Triple fanTarget : (ArrayList<kotlin.Triple>) fanTargets) {
            targetTitles.add((String) fanTarget.getFirst());
        }

        ArrayList liveQueue = activity.frameQueue;
        ArrayList queueTitles = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(liveQueue, 10));
        for (kotlin.Pair queuedFrame : (ArrayList<kotlin.Pair>) liveQueue) {
            queueTitles.add((String) queuedFrame.getFirst());
        }

        // Queued titles come first, then configured target titles, with duplicates removed, so a
        // target that is both configured and queued gets one chip.
        for (String gridTitle : (List<String>) kotlin.collections.CollectionsKt.distinct(kotlin.collections.CollectionsKt.plus(queueTitles, targetTitles))) {
            EncoderSink slot = null;
            // Takes the first queued entry with this title. A title that is only configured leaves
            // slot null.
            for (kotlin.Pair queuedFrame : activity.frameQueue) {
                if (Objects.equals(queuedFrame.getFirst(), gridTitle)) {
                    slot = (EncoderSink) queuedFrame.getSecond();
                    break;
                }
            }
            boolean slotLive = slot != null && slot.rtmpSender != null && slot.rtmpSender.connected;
            String icon = platformIcon(gridTitle);
            // Suffix rules: a tick when the slot's sender is connected, an hourglass when the
            // title is queued but not yet connected, and nothing when it is only configured.
            String iconText = slotLive ? " \u2713" : (slot != null ? " \u23f3" : "");
            addChip(this, icon + " " + gridTitle + iconText, Color.rgb(30, 42, 69),
                    slotLive ? Color.rgb(143, 240, 180) : UiKit.textMuted, slotLive ? UiKit.success : 0);
        }

        if (verticalOn) {
            AvcEncoder videoEncoder = activity.getVideoOutput().encoder;
            // Converts bits per second to megabits; 4,500,000 shows as "4.5 Mbps". With no encoder
            // the value is 0 and the chip reads "0.0 Mbps".
            double bitrateMbps = (videoEncoder != null ? videoEncoder.bitrate : 0) / 1E06;
            addChipDefault(this, String.format("\ud83d\udcf6 %.1f Mbps", Arrays.copyOf(new Object[]{Double.valueOf(bitrateMbps)}, 1)), Color.rgb(30, 42, 69), 0, 24);
        }

        // A face counts as found only if the last preset change happened less than 3000 ms before
        // this refresh.
        boolean trackFound = statusNowMs - activity.lastPresetMs < 3000L;

        if (verticalOn && activity.isVideoFollowEnabled()) {
            addChip(this, "\ud83d\udc64 " + (trackFound ? "\u2713" : "\u2014"), Color.rgb(30, 42, 69),
                    trackFound ? Color.rgb(143, 240, 180) : UiKit.textMuted, trackFound ? UiKit.success : 0);
        }

        ArrayList alertTitles = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(alerts, 10));
        for (StreamIssue alert : (List<StreamIssue>) alerts) {
            alertTitles.add(DirectorActivity.describeStatus(alert));
        }

        // Entries from activity.lock come first, then the alert descriptions. After removing
        // duplicates only the first two are kept; the limit of -1 means no extra truncation.
        List notes = kotlin.collections.CollectionsKt.plus((List) activity.lock, alertTitles);
        listText.setVisibility(notes.isEmpty() ? View.GONE : View.VISIBLE);
        listText.setText(kotlin.collections.CollectionsKt.joinToString(kotlin.collections.CollectionsKt.take(kotlin.collections.CollectionsKt.distinct(notes), 2), "\n", "", "", -1, "...", null));

        boolean streamDown = false;
        for (StreamIssue alert : (List<StreamIssue>) alerts) {
            if (alert == StreamIssue.STREAM_DOWN || alert == StreamIssue.LIVE_MISSING) {
                streamDown = true;
                break;
            }
        }
        // The notes line turns red if the activity is live or any alert is STREAM_DOWN or
        // LIVE_MISSING; otherwise it uses the warning colour.
        listText.setBackgroundColor(activity.isLive || streamDown ? Color.rgb(255, 99, 99) : UiKit.warning);

        // Reels count as live if any queued sink's sender is connected.
        boolean reelsLive = false;
        for (kotlin.Pair queuedFrame : activity.frameQueue) {
            RtmpSender slotLiveState = ((EncoderSink) queuedFrame.getSecond()).rtmpSender;
            if (slotLiveState != null && slotLiveState.connected) {
                reelsLive = true;
                break;
            }
        }

        String badgeText;
        if (reelsLive) {
            badgeText = "\u25cf " + LicenseKt.localized("REELS LIVE", "\u0c30\u0c40\u0c32\u0c4d\u0c38\u0c4d \u0c32\u0c48\u0c35\u0c4d");
        } else {
            badgeText = verticalOn ? LicenseKt.localized("9:16 PREVIEW", "9:16 \u0c1a\u0c42\u0c2a\u0c41") : "";
        }
        liveBadge.setText(badgeText);
        // The badge background follows whether the queue is non-empty, not whether a sender is
        // connected, so it turns red as soon as a vertical stream is queued.
        liveBadge.setBackgroundColor(!activity.frameQueue.isEmpty() ? UiKit.danger : Color.argb(150, 0, 0, 0));
        liveBadge.setVisibility(verticalOn ? View.VISIBLE : View.GONE);

        // layout name; in auto mode the layout that auto picked
        String layoutKey = activity.getScene().layoutMode;
        List names = layoutNames();
        // In auto mode the label shows the layout that auto last picked, followed by an AUTO
        // suffix.
        String shownKey = "auto".equals(layoutKey) ? activity.getScene().lastLayoutMode : layoutKey;
        int index = activity.layoutKeys.indexOf(shownKey);
        // An unknown key maps to index 0, so it shows the first name rather than nothing.
        if (index < 0) {
            index = 0;
        }
        // The size check still matters when layoutKeys holds more entries than the name list.
        String layoutName = (String) (index >= 0 && index < names.size() ? names.get(index) : "");
        layoutLabel.setText("auto".equals(layoutKey) ? TextHelpers.concatThreeStrings(layoutName, " \u00b7 ", LicenseKt.localized("AUTO", "\u0c06\u0c1f\u0c4b")) : layoutName);
        layoutLabel.setVisibility(verticalOn ? View.VISIBLE : View.GONE);

        previewFrame.setBackground(UiKit.roundedBackground(Color.BLACK, 8.0F, hostActivity, streamDown ? UiKit.danger : UiKit.accent, 3.0F));

        for (Map.Entry<String, Button> entry : layoutButtons.entrySet()) {
            String key = entry.getKey();
            Button button = entry.getValue();
            // Selected means the button's key equals the layout mode. autoPick applies only in
            // auto mode, to the layout auto last chose. The auto button itself is the selected one
            // in that mode.
            boolean selected = Objects.equals(key, layoutKey);
            boolean autoPick = "auto".equals(layoutKey) && Objects.equals(key, activity.getScene().lastLayoutMode);
            int bg = selected ? Color.rgb(58, 47, 12) : Color.rgb(14, 22, 40);
            int stroke;
            if (selected) {
                stroke = UiKit.accent;
            } else if (!autoPick) {
                stroke = Color.rgb(47, 61, 94);
            } else {
                stroke = UiKit.success;
            }
            // Selected and auto-picked buttons get a 2.0 border. All other buttons get a thin 1.0
            // border.
            button.setBackground(UiKit.roundedBackground(bg, 8.0F, hostActivity, stroke, !selected && !autoPick ? 1.0F : 2.0F));
            button.setTextColor(selected ? UiKit.accent : autoPick ? Color.rgb(143, 240, 180) : UiKit.textPrimary);
        }

        ArrayList cameras = new ArrayList();
        for (Object layerItem : activity.layers()) {
            SurfaceSource2 layer = (SurfaceSource2) layerItem;
            // && binds tighter than ||, so a CameraStream is listed only when active, while
            // LocalCameraSource and HdmiCardSource layers are always listed.
            if (layer instanceof CameraStream && ((CameraStream) layer).active || layer instanceof LocalCameraSource || layer instanceof HdmiCardSource) {
                cameras.add(layer);
            }
        }

        // rebuild the camera grid only when the camera set or the mode changed
        String signature = kotlin.collections.CollectionsKt.joinToString(cameras, ",", "", "", -1, "...", new LabelFormatter(14)) + "|" + equalMode;
        // When the signature is unchanged, the existing tiles and their video views stay in place
        // and only their borders are updated below.
        if (!signature.equals(lastSignature)) {
            lastSignature = signature;
            cameraGrid.removeAllViews();
            // Cleared together with the grid so the border loop never touches tiles that are no
            // longer attached.
            cameraTiles.clear();
            int perRow = equalMode ? 4 : 3;
            int last = cameras.size() - 1;
            if (perRow <= 0) {
                throw new IllegalArgumentException(TextHelpers.concatIntStrings(perRow, "Step must be positive, was: ", "."));
            }
            // Uses the same row arithmetic as fillRows. With 5 cameras in rows of 3, rows start at
            // 0 and 3, and the second row ends with one blank filler.
            int lastStart = kotlin.internal.ProgressionUtilKt.getProgressionLastElement(0, last, perRow);
            if (lastStart >= 0) {
                int start = 0;
                while (true) {
                    LinearLayout row = UiKit.createHorizontalLayout(hostActivity, 16);
                    for (int cellIndex = 0; cellIndex < perRow; cellIndex++) {
                        SurfaceSource2 layer = (SurfaceSource2) kotlin.collections.CollectionsKt.getOrNull(cameras, start + cellIndex);
                        if (layer == null) {
                            // Blank fillers keep every tile the same width in a short last row.
                            row.addView(new View(hostActivity), new LinearLayout.LayoutParams(0, -2, 1.0F));
                        } else {
                            LinearLayout tile = UiKit.createVerticalLayout(hostActivity, 0);
                            tile.setPadding(UiKit.dpToPx(hostActivity, 3), UiKit.dpToPx(hostActivity, 3), UiKit.dpToPx(hostActivity, 3), UiKit.dpToPx(hostActivity, 3));
                            tile.setClickable(true);
                            AspectRatioFrameLayout thumb = new AspectRatioFrameLayout(hostActivity, 1.7777778F);
                            thumb.setBackgroundColor(Color.BLACK);
                            // Each thumbnail gets its own video view, tagged from the layer's
                            // textureId, shown at 16:9 (1.7777778).
                            thumb.addView(activity.createVideoView(TextHelpers.concatIntString(layer.textureId, "vs_t_"), 3, layer.textureId),
                                    new FrameLayout.LayoutParams(-1, -1));
                            tile.addView(thumb, UiKit.layoutParams(-1, -2));
                            TextView name = UiKit.createTextView(hostActivity, layer.getName(), 10.0F, UiKit.textPrimary, true);
                            name.setMaxLines(1);
                            name.setEllipsize(TextUtils.TruncateAt.END);
                            name.setGravity(17);
                            tile.addView(name);
                            tile.setOnClickListener(new ActionClickListener2(this, layer, 7));
                            tile.setOnLongClickListener(new ItemLongClickListener(this, layer, 7));
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1.0F);
                            if (cellIndex > 0) {
                                lp.leftMargin = UiKit.dpToPx(hostActivity, 5);
                            }
                            row.addView(tile, lp);
                            // Every tile is recorded here so the border loop can find it on later
                            // refreshes.
                            cameraTiles.put(layer, tile);
                        }
                    }
                    LinearLayout.LayoutParams rowLp = UiKit.layoutParams(-1, -2);
                    rowLp.bottomMargin = UiKit.dpToPx(hostActivity, 5);
                    cameraGrid.addView(row, rowLp);
                    if (start == lastStart) {
                        break;
                    }
                    start += perRow;
                }
            }
            // With no cameras the loop above adds no rows, so this text is the grid's only child.
            if (cameras.isEmpty()) {
                cameraGrid.addView(UiKit.createTextViewDefaults(hostActivity,
                        LicenseKt.localized("No camera yet", "\u0c07\u0c02\u0c15\u0c3e \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e \u0c32\u0c47\u0c26\u0c41"),
                        11.0F, UiKit.textMuted, 16));
            }
            Log.i("ReelDesk", "CI: studio cams " + cameras.size());
        }

        // red border = on program, green = on preview
        SurfaceSource2 program = activity.getScene().currentLayer;
        SurfaceSource2 previewLayer = activity.getScene().previewLayer;
        for (Map.Entry<SurfaceSource2, LinearLayout> entry : cameraTiles.entrySet()) {
            SurfaceSource2 key = entry.getKey();
            LinearLayout tile = entry.getValue();
            // Program takes precedence: a layer that is both program and preview gets the red
            // border. Either role gets a 2.5 border, and any other tile gets a thin 1.0 border.
            int stroke = key == program ? UiKit.danger : key == previewLayer ? UiKit.success : Color.rgb(47, 61, 94);
            tile.setBackground(UiKit.roundedBackground(Color.rgb(30, 42, 69), 8.0F, hostActivity, stroke, key != program && key != previewLayer ? 1.0F : 2.5F));
        }

        // Uses the enum's order: ordinal 0 shows as speech, ordinal 1 as music, and any other
        // value as a dash.
        int audioMode = activity.audioClassifier.currentAudioKind().ordinal();
        String audioText;
        if (audioMode == 0) {
            audioText = LicenseKt.localized("speech", "\u0c2e\u0c3e\u0c1f");
        } else if (audioMode == 1) {
            audioText = LicenseKt.localized("music", "\u0c38\u0c02\u0c17\u0c40\u0c24\u0c02");
        } else {
            audioText = "\u2014";
        }

        StringBuilder builder = new StringBuilder();
        String faceLabel = LicenseKt.localized("Face: ", "\u0c2e\u0c41\u0c16\u0c02: ");
        String faceText;
        if (!activity.isVideoFollowEnabled()) {
            faceText = LicenseKt.localized("follow off", "\u0c2b\u0c3e\u0c32\u0c4b \u0c06\u0c2b\u0c4d");
        } else if (trackFound) {
            faceText = LicenseKt.localized("found, kept in the middle", "\u0c15\u0c28\u0c3f\u0c2a\u0c3f\u0c38\u0c4d\u0c24\u0c4b\u0c02\u0c26\u0c3f, \u0c2e\u0c27\u0c4d\u0c2f\u0c32\u0c4b \u0c09\u0c02\u0c26\u0c3f");
        } else {
            faceText = LicenseKt.localized("not seen", "\u0c15\u0c28\u0c3f\u0c2a\u0c3f\u0c02\u0c1a\u0c21\u0c02 \u0c32\u0c47\u0c26\u0c41");
        }
        builder.append("\ud83d\udc64 " + faceLabel + faceText);
        builder.append("\n\ud83c\udf99 " + LicenseKt.localized("Now: ", "\u0c07\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c41: ") + audioText);
        if ("auto".equals(layoutKey)) {
            String autoLabel = LicenseKt.localized("auto design = ", "\u0c06\u0c1f\u0c4b \u0c21\u0c3f\u0c1c\u0c48\u0c28\u0c4d = ");
            // The auto-design suffix is added only in auto mode. An index that does not fit the
            // names list shows a dash.
            int autoIndex = activity.layoutKeys.indexOf(activity.getScene().lastLayoutMode);
            builder.append(" \u2192 " + autoLabel
                    + String.valueOf(autoIndex >= 0 && autoIndex < names.size() ? names.get(autoIndex) : "\u2014"));
        }
        SurfaceSource2 verticalSource = activity.getVerticalSource();
        if (verticalSource != null) {
            builder.append("\n\ud83d\udcf7 9:16: " + verticalSource.getName());
        }
        statusText.setText(builder.toString());

        styleActionButton(equalButton, equalMode);

        onButton.setText("\ud83d\udcf1 9:16 "
                + (verticalOn ? LicenseKt.localized("ON", "\u0c06\u0c28\u0c4d") : LicenseKt.localized("OFF", "\u0c06\u0c2b\u0c4d")));
        styleToggleButton(onButton, verticalOn);

        SharedPreferences prefs = activity.getPrefs();
        // Reads the "vLive" preference with a default of false; this method only shows it and
        // never writes it.
        boolean withLive = prefs.getBoolean("vLive", false);
        withLiveButton.setText("\ud83d\udce1 " + LicenseKt.localized("With GO LIVE: ", "GO LIVE \u0c24\u0c4b: ")
                + (withLive ? LicenseKt.localized("ON", "\u0c06\u0c28\u0c4d") : LicenseKt.localized("OFF", "\u0c06\u0c2b\u0c4d")));
        styleToggleButton(withLiveButton, withLive);

        String liveLabel;
        String livePrefix;
        // A non-empty frame queue counts as running. The button then offers Stop with a dark red
        // fill and a danger border; otherwise it offers Start on the plain card fill.
        if (!activity.frameQueue.isEmpty()) {
            liveLabel = LicenseKt.localized("Stop 9:16 live (hold)", "9:16 \u0c32\u0c48\u0c35\u0c4d \u0c06\u0c2a\u0c41 (\u0c2a\u0c1f\u0c4d\u0c1f\u0c41\u0c15\u0c4b)");
            livePrefix = "\u25a0 ";
        } else {
            liveLabel = LicenseKt.localized("Start 9:16 live", "9:16 \u0c32\u0c48\u0c35\u0c4d \u0c2e\u0c4a\u0c26\u0c32\u0c41");
            livePrefix = "\u25b6 ";
        }
        liveButton.setText(livePrefix + liveLabel);
        liveButton.setBackground(UiKit.roundedBackground(!activity.frameQueue.isEmpty() ? Color.rgb(90, 20, 32) : UiKit.bgCard, 9.0F, hostActivity,
                !activity.frameQueue.isEmpty() ? UiKit.danger : 0, !activity.frameQueue.isEmpty() ? 1.5F : 0.0F));

        followButton.setText("\ud83d\udc64 " + LicenseKt.localized("Face follow ", "\u0c2e\u0c41\u0c16\u0c02 \u0c2b\u0c3e\u0c32\u0c4b ")
                + (activity.isVideoFollowEnabled() ? LicenseKt.localized("ON", "\u0c06\u0c28\u0c4d") : LicenseKt.localized("OFF", "\u0c06\u0c2b\u0c4d")));
        styleToggleButton(followButton, activity.isVideoFollowEnabled());

        String hallLabel = LicenseKt.localized("Hall: ", "\u0c38\u0c2d: ");
        SurfaceSource2 hallCamera = activity.getHallCamera();
        String hallName = hallCamera != null ? hallCamera.getName() : null;
        // With no hall camera assigned, the label reads auto. The translator label below follows
        // the same rule.
        if (hallName == null) {
            hallName = LicenseKt.localized("auto", "\u0c06\u0c1f\u0c4b");
        }
        cam2Button.setText("\ud83d\udc65 " + hallLabel + hallName);

        String translatorLabel = LicenseKt.localized("Translator: ", "\u0c05\u0c28\u0c41\u0c35\u0c3e\u0c26\u0c15\u0c41\u0c21\u0c41: ");
        SurfaceSource2 translatorCamera = activity.getTranslatorCamera();
        String translatorName = translatorCamera != null ? translatorCamera.getName() : null;
        if (translatorName == null) {
            translatorName = LicenseKt.localized("auto", "\u0c06\u0c1f\u0c4b");
        }
        camTButton.setText("\ud83d\udde3 " + translatorLabel + translatorName);

        panButton.setText("\u2194 "
                + LicenseKt.localized("No face: ", "\u0c2e\u0c41\u0c16\u0c02 \u0c32\u0c47\u0c15\u0c2a\u0c4b\u0c24\u0c47: ")
                + activity.describeNoFacePan());

        countButton.setText("\u23f3 " + activity.countdownLabel());

        // An empty qrKey asks the user to choose a code, and any other value shows a tick.
        qrButton.setText("\ud83d\udd33 QR "
                + (activity.getScene().qrKey.length() == 0 ? LicenseKt.localized("choose", "\u0c0e\u0c02\u0c1a\u0c41\u0c15\u0c4b") : "\u2713"));
    }

    /**
     * Saves the new mode and applies it straight away. refresh() returns early if the sheet is
     * closed, but the layout change and the saved preference still take effect.
     */
    public final void setEqual(boolean value)
    {
        equalMode = value;
        SharedPreferences.Editor editor = activity.getPrefs().edit();
        editor = editor.putBoolean("vsEqual", value);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the constructor's next read sees the new value.
        editor.apply();

        updateEqualLayout();
        refresh();

        Log.i("ReelDesk", "CI: studio equal " + (value ? "on" : "off"));
    }

    /**
     * Shows the sheet, provided the plan includes the vertical feature.
     */
    public final void open()
    {
        // The plan check runs before the open check, so a plan without the vertical feature shows
        // the locked dialog even on repeated calls.
        if (!LicenseKt.getPlan(hostActivity).vertical) {
            LicenseKt.showLockedDialog(activity, LicenseKt.localized("\ud83d\udcf1 9:16 studio for Shorts / Reels", "\ud83d\udcf1 \u0c37\u0c3e\u0c30\u0c4d\u0c1f\u0c4d\u0c38\u0c4d / \u0c30\u0c40\u0c32\u0c4d\u0c38\u0c4d \u0c15\u0c4b\u0c38\u0c02 9:16 \u0c38\u0c4d\u0c1f\u0c42\u0c21\u0c3f\u0c2f\u0c4b"));
            return;
        }

        if (open) {
            return;
        }
        // showPeek() refuses while the sheet is open, so the peek is hidden first to avoid leaving
        // it up behind the sheet.
        hidePeek();
        open = true;
        root.setVisibility(View.VISIBLE);
        root.bringToFront();

        // slide up from below; before the first layout the height is still 0
        int rootHeightRaw = root.getHeight();
        int sheetHeight = rootHeightRaw > 0 ? rootHeightRaw : UiKit.dpToPx(hostActivity, 400);
        root.setTranslationY((float) sheetHeight);
        // Slides up to its resting position over 240 ms, slowing down as it arrives.
        root.animate().translationY(0f).setDuration(240L).setInterpolator(new DecelerateInterpolator(1.6F)).start();

        // Clears both slots and the grid so that repeated opens never stack old video views next
        // to new ones.
        previewSlot.removeAllViews();
        pgmSlot.removeAllViews();
        cameraGrid.removeAllViews();
        cameraTiles.clear();

        previewSlot.addView(activity.createVideoView("vs_v", 4, -1), new FrameLayout.LayoutParams(-1, -1));
        pgmSlot.addView(activity.createVideoView("vs_pgm", 1, -1), new FrameLayout.LayoutParams(-1, -1));

        // Resetting the signature makes the next refresh() rebuild the camera grid, which was just
        // emptied.
        lastSignature = "";

        // The layout is applied before the activity updates its targets, and refresh() comes last
        // so it sees the open state and the mode together.
        updateEqualLayout();
        activity.updateTargets();
        refresh();

        Log.i("ReelDesk", "CI: studio open");
    }

    public final void showPeek()
    {
        // The peek only appears when it is not already showing, the sheet is closed, and the
        // vertical output is recording; otherwise the call does nothing.
        if (!peeking && !open) {
            if (activity.getVideoOutput().isRecording()) {
                peeking = true;
                // Adds a fresh video view, which hidePeek() removes again when the peek ends.
                peekHolder.addView(activity.createVideoView("vs_peek", 4, -1), new FrameLayout.LayoutParams(-1, -1));
                peekView.setVisibility(View.VISIBLE);
                peekView.bringToFront();
                activity.updateTargets();
                // Gives haptic feedback through the peek view once it is on screen.
                hapticTap(peekView);
                Log.i("ReelDesk", "CI: peek on");
            }
        }
    }
}

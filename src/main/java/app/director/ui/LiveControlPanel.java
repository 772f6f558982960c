/*
 * Builds and drives a full-screen live-control overlay for the director activity. The overlay has
 * a 16:9 program view with a status badge, a left slide-in panel (preview, CUT/AUTO, live and
 * record buttons, collapsible groups) and a right slide-in panel (source thumbnails plus either
 * camera/PTZ controls or scene template buttons). The constructor builds the whole view tree once
 * and wires its touch listeners; show and hide swap it with the activity's own controls row.
 * refresh copies activity state (mixer, outputs, alerts, audio monitor, current camera) into
 * labels and colours, and reuses cached keys to skip rebuilding the source list and quick buttons.
 * sendVelocity turns the panX, panY and zoomVel values into throttled JSON or PTZ commands, and
 * openLeft, openRight and closeSides keep at most one side panel open.
 */
package app.director.ui;

import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.account.AspectRatioFrameLayout;
import app.account.CaseLambda;
import app.account.DispatchTask;
import app.account.LicenseKt;
import app.account.TextHelpers;
import app.account.UiKit;
import app.account.ValueFormatter;
import app.audio.AudioTask;
import app.camera.ViewClickHandler;

import com.fenviria.switcher.director.DirectorActivity;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Owns one overlay tree for one activity. The fields below are shared between the constructor, the
 * touch listeners it creates and refresh, so they are public rather than local.
 */
public final class LiveControlPanel {
    /**
     * Background of both side panels, semi-transparent so the program picture stays partly visible
     * behind them.
     */
    public static final int PANEL_BG = Color.argb(235, 8, 18, 37);
    public static final int CARD_BG = Color.rgb(22, 35, 63);
    public static final int DEEP_BG = Color.rgb(15, 28, 53);
    public static final int CLEAR_BG = Color.rgb(42, 29, 61);
    /**
     * Source the right panel is currently working on. openRight picks it, currentCam and
     * currentPtzDevice resolve it, and refresh draws it with the accent border and uses it to
     * choose between camera controls and template buttons.
     */
    public SurfaceSource2 selectedSource;
    public Button clockText;
    public TextView nowText;
    public boolean wasOnAir;
    /**
     * Joystick and rocker values. They are cleared by closeSides and are read only by
     * sendVelocity, which sends them either as JSON to a phone camera or as a vector to a PTZ
     * device.
     */
    public float panX;
    public float panY;
    public float zoomVel;
    /**
     * Timestamps of the last PTZ send and the last camera JSON send, used for the 150 ms and 100
     * ms throttles in sendVelocity.
     */
    public long lastPanSentMs;
    public long lastZoomSentMs;
    /**
     * True between show and hide. refresh does nothing past the transition label while this is
     * false, and updateTargets is only called from the side-panel methods while it is true.
     */
    public boolean open;
    public boolean leftOpen;
    /**
     * Cache for the right panel's quick and shot buttons: the source, mode (0 none, 1 camera, 2
     * PTZ) and camera state key they were last built for.
     */
    public SurfaceSource2 lastShownSource;
    public boolean rightOpen;
    public Button lowerThirdButton;
    public Button tickButton;
    public Button layoutButton;
    public Button logoButton;
    public LinearLayout gcRow;
    public Button selectTitle;
    public TextView gainTitle;
    public Button muteButton;
    public Button listenButton;
    public Button gainValue;
    public Button videoButton;
    public final DirectorActivity activity;
    public final DirectorActivity ctx;
    public final FrameLayout root;
    public final int sideWidth;
    public final int rightWidth;
    public final LinearLayout sourceList;
    /**
     * Maps each source to its row in sourceList. It is filled by rebuildSources and walked by
     * refresh to colour row borders.
     */
    public final HashMap rowsByScene;
    /**
     * Joined key of the last layer list. The empty start value makes the first rebuildSources call
     * always build rows, unless the joined key is itself empty.
     */
    public String lastSourceKey;
    public final ArrayList groupRows;
    /**
     * Index of the expanded group in groupRows, or -1 when all groups are collapsed.
     */
    public int openGroup;
    public final TextView previewLabel;
    public final TextView overlayHint;
    public final AspectRatioFrameLayout previewFrame;
    public final TextView prevArrow;
    public final TextView nextArrow;
    public final TextView statusText;
    public final Button liveButton;
    public final Button recButton;
    public final ScrollView leftPanel;
    public final LinearLayout controlsBox;
    public final TextView zoomTitle;
    public final TextView zoomInfo;
    public final LinearLayout quickRow;
    public final LinearLayout shotsRow;
    public final LinearLayout tplBox;
    public final TextView tplTitle;
    public final Button tplB1;
    public final Button tplB2;
    public final Button tplBg;
    public final Button tplDesign;
    public final LinearLayout rightPanel;
    /**
     * PTZ vector (x, y, zoom) last sent. It starts at all zeros, so a stop is never sent to a PTZ
     * device that was never moved.
     */
    public float[] lastFs;
    /**
     * Poll task reposted by sendVelocity every 150 ms while any velocity is non-zero, and removed
     * when a forced stop is sent.
     */
    public final AudioTask pollTask;
    /**
     * Starts at -1, which no mode value takes, so the first refresh with the right panel open
     * always builds the quick buttons.
     */
    public int lastMode;
    public String lastKey;

    /**
     * Builds the full view tree in z order. Later addView calls draw on top, so the side panels
     * cover the arrows and the badge.
     */
    public LiveControlPanel(DirectorActivity activity) {
        this.activity = activity;
        ctx = activity;
        FrameLayout layout = new FrameLayout(activity);
        // Black background, hidden (GONE) until show; clickable so taps on empty areas are not
        // passed to views underneath.
        layout.setBackgroundColor(-16777216);
        // Panel widths are fixed in dp. The panels are parked off-screen by exactly these widths,
        // and slideX moves them back to 0 to open them.
        layout.setVisibility(8);
        layout.setClickable(true);
        root = layout;
        sideWidth = UiKit.dpToPx(activity, 250);
        this.rightWidth = UiKit.dpToPx(activity, 380);
        sourceList = UiKit.createVerticalLayout(activity, 0);
        rowsByScene = new HashMap<>();
        lastSourceKey = "";
        groupRows = new ArrayList<>();
        ArrayList list = groupRows;
        // No group is open yet. selectGroup below sets the saved one once all groups exist.
        openGroup = -1;

        // Aspect badge at the bottom: tap/drag handled by its own touch listener
        StudioOverlay studio = activity.getStudio();
        DirectorActivity studioCtx = studio.activity;
        TextView badge = UiKit.createTextView(studioCtx, "\ud83d\udcf1 9:16", 13.0F, -16777216, true);
        badge.setGravity(17);
        badge.setPadding(UiKit.dpToPx(studioCtx, 18), UiKit.dpToPx(studioCtx, 6), UiKit.dpToPx(studioCtx, 18),
                UiKit.dpToPx(studioCtx, 7));
        badge.setMaxLines(1);
        // Shared mutable state for the badge's touch listener and its long-press task. Kotlin Ref
        // holders let the listener and the task see each other's writes.
        Ref.FloatRef downY = new Ref.FloatRef();
        Ref.FloatRef downX = new Ref.FloatRef();
        Ref.BooleanRef dragging = new Ref.BooleanRef();
        Ref.BooleanRef longPressed = new Ref.BooleanRef();
        // Task posted by the touch listener when a finger goes down. It shares the dragging and
        // longPressed flags with the listener.
        BackgroundTask longPress = new BackgroundTask(dragging, longPressed, studio, badge, 4);
        // Movement beyond 30 dp is treated as a drag rather than a press.
        int dragSlop = UiKit.dpToPx(studioCtx, 30);
        badge.setOnTouchListener(new LongPressTouchListener(downX, downY, dragging, longPressed, studio, longPress, dragSlop));
        previewLabel = badge;

        TextView hint = UiKit.createTextView(activity, "", 12.0F, -16777216, true);
        hint.setPadding(UiKit.dpToPx(activity, 10), UiKit.dpToPx(activity, 3), UiKit.dpToPx(activity, 10),
                UiKit.dpToPx(activity, 3));
        hint.setVisibility(8);
        hint.setMaxLines(2);
        overlayHint = hint;
        // 1.7777778 is 16/9, so the program view keeps a 16:9 shape centred in the black root.
        previewFrame = new AspectRatioFrameLayout(activity, 1.7777778F);
        // Render view named fs_program, filling the frame (MATCH_PARENT both ways).
        previewFrame.addView(activity.createRenderView("fs_program", 1, -1), new FrameLayout.LayoutParams(-1, -1));
        root.addView(previewFrame, new FrameLayout.LayoutParams(-1, -1, 17));
        TextView prev = UiKit.createTextView(activity, "\u203a", 26.0F, Color.argb(200, 255, 255, 255), true);
        prev.setBackgroundColor(Color.argb(90, 0, 0, 0));
        prev.setPadding(UiKit.dpToPx(activity, 4), UiKit.dpToPx(activity, 20), UiKit.dpToPx(activity, 6),
                UiKit.dpToPx(activity, 20));
        prevArrow = prev;
        TextView next = UiKit.createTextView(activity, "\u2039", 26.0F, Color.argb(200, 255, 255, 255), true);
        next.setBackgroundColor(Color.argb(90, 0, 0, 0));
        next.setPadding(UiKit.dpToPx(activity, 6), UiKit.dpToPx(activity, 20), UiKit.dpToPx(activity, 4),
                UiKit.dpToPx(activity, 20));
        nextArrow = next;
        // Arrows sit vertically centred at the start and end edges. Arrow case 0 and case 1 go to
        // the same listener class.
        root.addView(prevArrow, new FrameLayout.LayoutParams(-2, -2, 8388627));
        root.addView(nextArrow, new FrameLayout.LayoutParams(-2, -2, 8388629));
        // The arrows are shown again and faded by fadeHints each time show runs.
        prevArrow.setOnClickListener(new ArrowClickListener(this, 0));
        nextArrow.setOnClickListener(new ArrowClickListener(this, 1));
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(-2, -2, 81);
        badgeParams.bottomMargin = UiKit.dpToPx(activity, 26);
        root.addView(previewLabel, badgeParams);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(-2, -2, 49);
        hintParams.topMargin = UiKit.dpToPx(activity, 10);
        root.addView(overlayHint, hintParams);

        // Left side panel: status, preview, transitions and the collapsible groups
        ScrollView left = new ScrollView(activity);
        left.setBackground(UiKit.roundedBackground(PANEL_BG, 0.0F, activity, 0, 0.0F));
        left.setVerticalScrollBarEnabled(false);
        // Starts shifted left by its own width, i.e. fully off-screen; openLeft slides it to 0.
        left.setTranslationX(-(float) sideWidth);
        LinearLayout leftContent = UiKit.createVerticalLayout(activity, 0);
        leftContent.setPadding(UiKit.dpToPx(activity, 8), UiKit.dpToPx(activity, 8), UiKit.dpToPx(activity, 8),
                UiKit.dpToPx(activity, 8));
        int textPrimary = UiKit.textPrimary;
        TextView status = UiKit.createTextView(activity, "", 11.0F, textPrimary, true);
        status.setMaxLines(2);
        statusText = status;
        LinearLayout.LayoutParams statusParams = UiKit.layoutParams(-1, -2);
        statusParams.bottomMargin = UiKit.dpToPx(activity, 6);
        leftContent.addView(statusText, statusParams);
        AspectRatioFrameLayout preview = new AspectRatioFrameLayout(activity, 1.7777778F);
        int success = UiKit.success;
        preview.setBackground(UiKit.roundedBackground(-16777216, 3.0F, activity, success, 2.0F));
        preview.setPadding(UiKit.dpToPx(activity, 2), UiKit.dpToPx(activity, 2), UiKit.dpToPx(activity, 2),
                UiKit.dpToPx(activity, 2));
        preview.addView(activity.createRenderView("fs_preview", 2, -1), new FrameLayout.LayoutParams(-1, -1));
        TextView previewTag = UiKit.createTextView(activity,
                LicenseKt.localized("PREVIEW", "\u0c2a\u0c4d\u0c30\u0c3f\u0c35\u0c4d\u0c2f\u0c42"), 9.0F, -1, true);
        previewTag.setBackgroundColor(success);
        previewTag.setPadding(UiKit.dpToPx(activity, 4), 0, UiKit.dpToPx(activity, 4), 0);
        preview.addView(previewTag, new FrameLayout.LayoutParams(-2, -2, 8388659));
        LinearLayout.LayoutParams previewParams = UiKit.layoutParams(-1, UiKit.dpToPx(activity, 130));
        previewParams.bottomMargin = UiKit.dpToPx(activity, 8);
        leftContent.addView(preview, previewParams);
        // Flags 4 sets neither bit 2 nor bit 8 in makeButton, so CUT keeps the danger colour and
        // 17sp text.
        Button cut = makeButton(this, "CUT", UiKit.danger, 17.0F, new PanelAction(this, 0), 4);
        int accent = UiKit.accent;
        PanelAction auto = new PanelAction(this, 1);
        addButtonRow(this, leftContent,
                new View[]{cut, UiKit.createButton(activity, "AUTO", accent, -16777216, 15.0F, new CaseLambda(this, auto, 14))},
                52);
        Button live = UiKit.createButton(activity, LicenseKt.localized("GO LIVE", "\u0c32\u0c48\u0c35\u0c4d"), success,
                textPrimary, 13.0F, new LabelFormatter(0));
        addLongPress(live, new PanelAction(this, 2), new PanelAction(this, 3));
        this.liveButton = live;
        Button rec = UiKit.createButton(activity,
                LicenseKt.localized("\u25cf REC", "\u25cf \u0c30\u0c3f\u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c4d"),
                UiKit.bgCard, textPrimary, 13.0F, new LabelFormatter(1));
        addLongPress(rec, new PanelAction(this, 4), new PanelAction(this, 5));
        recButton = rec;
        addButtonRow(this, leftContent, new View[]{this.liveButton, recButton}, 44);
        String clearLabel = "\ud83e\uddf9 "
                .concat(LicenseKt.localized("Clear all", "\u0c05\u0c28\u0c4d\u0c28\u0c40 \u0c24\u0c40\u0c38\u0c47\u0c2f\u0c4d"));
        int clearText = Color.rgb(233, 216, 255);
        PanelAction clearAction = new PanelAction(this, 6);
        CaseLambda clearClick = new CaseLambda(this, clearAction, 14);
        addButtonRow(this, leftContent,
                new View[]{UiKit.createButton(activity, clearLabel, CLEAR_BG, clearText, 12.0F, clearClick)}, 40);
        addGroup(this, leftContent,
                "\ud83d\udcd6 "
                .concat(LicenseKt.localized("Bible and songs",
                "\u0c2c\u0c48\u0c2c\u0c3f\u0c32\u0c4d & \u0c2a\u0c3e\u0c1f\u0c32\u0c41")), new DirectorCallback3(this, 10));
        addGroup(this, leftContent,
                "\u2728 ".concat(LicenseKt.localized("Graphics", "\u0c17\u0c4d\u0c30\u0c3e\u0c2b\u0c3f\u0c15\u0c4d\u0c38\u0c4d")),
                new DirectorCallback3(this, 6));
        addGroup(this, leftContent, "\ud83c\udfa7 ".concat(LicenseKt.localized("Sound", "\u0c38\u0c4c\u0c02\u0c21\u0c4d")),
                new DirectorCallback3(this, 7));
        addGroup(this, leftContent,
                "\ud83c\udfac "
                .concat(LicenseKt.localized("Camera and output",
                "\u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e & \u0c05\u0c35\u0c41\u0c1f\u0c4d\u200c\u0c2a\u0c41\u0c1f\u0c4d")),
                new DirectorCallback3(this, 8));
        addGroup(this, leftContent, "\u2699 ".concat(LicenseKt.localized("More", "\u0c2e\u0c30\u0c3f\u0c28\u0c4d\u0c28\u0c3f")),
                new DirectorCallback3(this, 9));
        // Restores the saved group, clamped to -1..last index. With five groups a stored 7 becomes
        // 4 and -3 becomes -1, which collapses all. remember is false so restoring does not
        // rewrite the preference.
        selectGroup(RangesKt.coerceIn(activity.getPrefs().getInt("fsGroup", 0), -1, list.size() - 1), false);
        left.addView(leftContent);
        leftPanel = left;
        root.addView(leftPanel, new FrameLayout.LayoutParams(sideWidth, -1, 8388611));

        // Right side panel: source list, camera controls and template settings
        LinearLayout right = UiKit.createHorizontalLayout(activity, 48);
        right.setPadding(UiKit.dpToPx(activity, 6), UiKit.dpToPx(activity, 6), UiKit.dpToPx(activity, 6),
                UiKit.dpToPx(activity, 6));
        LinearLayout sourceColumn = UiKit.createVerticalLayout(activity, 0);
        TextView tapHint = UiKit.createTextView(activity,
                LicenseKt.localized("Tap = LIVE \u00b7 hold = Preview",
                "\u0c1f\u0c1a\u0c4d = \u0c32\u0c48\u0c35\u0c4d \u00b7 \u0c2a\u0c1f\u0c4d\u0c1f\u0c41\u0c15\u0c41\u0c02\u0c1f\u0c47 = \u0c2a\u0c4d\u0c30\u0c3f\u0c35\u0c4d\u0c2f\u0c42"),
                10.0F, accent, true);
        LinearLayout.LayoutParams tapHintParams = UiKit.layoutParams(-1, -2);
        tapHintParams.bottomMargin = UiKit.dpToPx(activity, 4);
        sourceColumn.addView(tapHint, tapHintParams);
        ScrollView sourceScroll = new ScrollView(activity);
        sourceScroll.setVerticalScrollBarEnabled(false);
        sourceScroll.addView(sourceList);
        // Weight 1 with height 0 lets the scroll view take all height left under the hint.
        sourceColumn.addView(sourceScroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        // Source column is 150 dp wide; controlsBox and tplBox split the rest with weight 1, but
        // refresh shows only one of them at a time.
        right.addView(sourceColumn, UiKit.layoutParams(UiKit.dpToPx(activity, 150), -1));
        LinearLayout controls = UiKit.createVerticalLayout(activity, 1);
        controls.setPadding(UiKit.dpToPx(activity, 8), 0, 0, 0);
        controlsBox = controls;
        TextView title = UiKit.createTextView(activity, "", 12.0F, textPrimary, true);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        zoomTitle = title;
        TextView info = UiKit.createTextViewDefaults(activity, "", 11.0F, UiKit.textMuted, 16);
        info.setMaxLines(1);
        zoomInfo = info;
        controlsBox.addView(zoomTitle, UiKit.layoutParams(-1, -2));
        controlsBox.addView(zoomInfo, UiKit.layoutParams(-1, -2));
        // Joystick and rocker report back through DirectorCallback3 cases 0 and 1 of this panel.
        JoystickView stick = new JoystickView(activity, new DirectorCallback3(this, 0));
        LinearLayout.LayoutParams stickParams = UiKit.layoutParams(UiKit.dpToPx(activity, 150), UiKit.dpToPx(activity, 150));
        stickParams.topMargin = UiKit.dpToPx(activity, 6);
        controlsBox.addView(stick, stickParams);
        // Rocker spans the full controls width at 44 dp height.
        BalanceSlider rocker = new BalanceSlider(activity, new DirectorCallback3(this, 1));
        LinearLayout.LayoutParams rockerParams = UiKit.layoutParams(-1, UiKit.dpToPx(activity, 44));
        rockerParams.topMargin = UiKit.dpToPx(activity, 8);
        controlsBox.addView(rocker, rockerParams);
        quickRow = UiKit.createHorizontalLayout(activity, 17);
        LinearLayout.LayoutParams quickParams = UiKit.layoutParams(-1, -2);
        quickParams.topMargin = UiKit.dpToPx(activity, 8);
        controlsBox.addView(quickRow, quickParams);
        shotsRow = UiKit.createHorizontalLayout(activity, 17);
        LinearLayout.LayoutParams shotsParams = UiKit.layoutParams(-1, -2);
        shotsParams.topMargin = UiKit.dpToPx(activity, 4);
        controlsBox.addView(shotsRow, shotsParams);
        right.addView(controlsBox, new LinearLayout.LayoutParams(0, -1, 1.0F));
        LinearLayout templates = UiKit.createVerticalLayout(activity, 0);
        templates.setPadding(UiKit.dpToPx(activity, 8), 0, 0, 0);
        templates.setVisibility(8);
        tplBox = templates;
        TextView tplHeading = UiKit.createTextView(activity, "", 12.0F, accent, true);
        tplHeading.setMaxLines(1);
        tplTitle = tplHeading;
        LinearLayout.LayoutParams tplTitleParams = UiKit.layoutParams(-1, -2);
        tplTitleParams.bottomMargin = UiKit.dpToPx(activity, 6);
        tplBox.addView(tplTitle, tplTitleParams);
        tplB1 = makeTemplateButton(this, new DirectorCallback3(this, 2));
        tplB2 = makeTemplateButton(this, new DirectorCallback3(this, 3));
        tplBg = makeTemplateButton(this, new DirectorCallback3(this, 4));
        tplDesign = makeTemplateButton(this, new DirectorCallback3(this, 5));
        // All four template buttons get the same 52 dp height and 6 dp gap. Their texts are set by
        // refresh when a scene is selected.
        for (Button button : Arrays.asList(tplB1, tplB2, tplBg, tplDesign)) {
            LinearLayout.LayoutParams buttonParams = UiKit.layoutParams(-1, UiKit.dpToPx(activity, 52));
            buttonParams.bottomMargin = UiKit.dpToPx(activity, 6);
            tplBox.addView(button, buttonParams);
        }
        right.addView(tplBox, new LinearLayout.LayoutParams(0, -1, 1.0F));
        right.setBackground(UiKit.roundedBackgroundNoStroke(PANEL_BG, 0.0F, ctx));
        // Right panel starts shifted right by its own width, fully off-screen.
        right.setTranslationX(this.rightWidth);
        right.setClickable(true);
        rightPanel = right;
        root.addView(rightPanel, new FrameLayout.LayoutParams(this.rightWidth, -1, 8388613));

        // Edge swipes open the side panels, swipes on a panel close it
        GestureDetector detector = new GestureDetector(ctx, new PreviewGestureListener(this));
        // Start point, active edge and swiping flag for the root listener. Touches within 36 dp of
        // a side count as edge touches, and a swipe must move at least 40 dp.
        Ref.FloatRef startX = new Ref.FloatRef();
        Ref.FloatRef startY = new Ref.FloatRef();
        Ref.IntRef edge = new Ref.IntRef();
        Ref.BooleanRef swiping = new Ref.BooleanRef();
        int edgeWidth = UiKit.dpToPx(ctx, 36);
        int swipeMin = UiKit.dpToPx(ctx, 40);
        // The root listener gets both the gesture detector and the raw swipe state, and receives
        // this panel to open the sides.
        root.setOnTouchListener(new SwipeTouchListener2(detector, startX, startY, swiping, edge, edgeWidth, swipeMin, this));
        Ref.FloatRef leftStart = new Ref.FloatRef();
        // -1 and 1 give the direction a swipe must go to close the left or right panel.
        leftPanel.setOnTouchListener(new SwipeTouchListener(leftStart, -1, swipeMin, this));
        Ref.FloatRef rightStart = new Ref.FloatRef();
        rightPanel.setOnTouchListener(new SwipeTouchListener(rightStart, 1, swipeMin, this));
        // Runs on every root layout change, with the same 36 dp edge width used for edge swipes.
        root.addOnLayoutChangeListener(new GestureExclusionListener(this, edgeWidth));
        lastFs = new float[]{0.0F, 0.0F, 0.0F};
        // Poll task built with case 2 bound to this panel.
        pollTask = new AudioTask(2, this);
        lastMode = -1;
        lastKey = "";
    }

    /**
     * Builds a panel button whose click goes through CaseLambda case 14. Flag bit 2 swaps the
     * colour for bgCard and bit 8 forces 13sp text. With flags 10 (bits 2 and 8) a danger/17sp
     * request becomes a bgCard/13sp button.
     */
    public static Button makeButton(LiveControlPanel panel, String text, int color, float size, Function0 action, int flags) {
        int bg = (flags & 2) != 0 ? UiKit.bgCard : color;
        int fg = UiKit.textPrimary;
        float textSize = (flags & 8) != 0 ? 13.0F : size;
        CaseLambda click = new CaseLambda(panel, action, 14);
        return UiKit.createButton(panel.ctx, text, bg, fg, textSize, click);
    }

    /**
     * Adds one collapsible group: a 42 dp header row (title, status marker, arrow) and a hidden
     * body filled by the callback. Its index is the list size before adding, so indexes follow
     * call order, which must match the order of the five colours set in refresh.
     */
    public static final void addGroup(LiveControlPanel panel, LinearLayout parent, String text, Function1 fill) {
        int index = panel.groupRows.size();
        DirectorActivity context = panel.ctx;
        LinearLayout head = UiKit.createHorizontalLayout(context, 16);
        head.setBackground(UiKit.roundedBackgroundNoStroke(CARD_BG, 10.0F, context));
        head.setPadding(UiKit.dpToPx(context, 12), 0, UiKit.dpToPx(context, 10), 0);
        head.setClickable(true);
        TextView title = UiKit.createTextView(context, text, 13.0F, UiKit.textPrimary, true);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        head.addView(title, new LinearLayout.LayoutParams(0, -2, 1.0F));
        TextView dot = UiKit.createTextView(context, "\u25cf", 12.0F, 0, true);
        dot.setPadding(UiKit.dpToPx(context, 4), 0, UiKit.dpToPx(context, 6), 0);
        TextView arrow = UiKit.createTextView(context, "\u25bc", 11.0F, UiKit.textMuted, true);
        head.addView(dot);
        head.addView(arrow);
        LinearLayout.LayoutParams headerParams = UiKit.layoutParams(-1, UiKit.dpToPx(context, 42));
        headerParams.bottomMargin = UiKit.dpToPx(context, 6);
        parent.addView(head, headerParams);
        LinearLayout body = UiKit.createVerticalLayout(context, 0);
        body.setVisibility(8);
        body.setPadding(UiKit.dpToPx(context, 2), 0, UiKit.dpToPx(context, 2), UiKit.dpToPx(context, 2));
        // The body is filled before it is attached, so the callback can assign panel fields such
        // as gainTitle or muteButton while it builds rows.
        fill.invoke(body);
        parent.addView(body, UiKit.layoutParams(-1, -2));
        TitleViewHolder groupRow = new TitleViewHolder(head, dot, arrow, body);
        panel.groupRows.add(groupRow);
        // The header click passes the fixed index captured above.
        head.setOnClickListener(new TabClickListener(panel, index));
    }

    /**
     * Lays the views out in one row with equal weight, so each gets an equal share of the width.
     * Items after the first get a 6 dp left gap. Height is in dp: 52 gives the CUT/AUTO row and 44
     * the live/record row.
     */
    public static final LinearLayout addButtonRow(LiveControlPanel panel, LinearLayout parent, View[] views, int height) {
        LinearLayout row = UiKit.createHorizontalLayout(panel.ctx, 16);
        DirectorActivity context = panel.ctx;
        int position = 0;
        for (View view : views) {
            int rowHeight = UiKit.dpToPx(context, height);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, rowHeight, 1.0F);
            if (position > 0) {
                params.leftMargin = UiKit.dpToPx(context, 6);
            }
            row.addView(view, params);
            position++;
        }
        LinearLayout.LayoutParams params = UiKit.layoutParams(-1, -2);
        params.bottomMargin = UiKit.dpToPx(context, 6);
        parent.addView(row, params);
        return row;
    }

    /**
     * Shorthand for a standard 44 dp button row.
     */
    public static void addFullRow(LiveControlPanel panel, LinearLayout parent, View[] views) {
        addButtonRow(panel, parent, views, 44);
    }

    /**
     * Appends an equal-width 34 dp button to quickRow, with a 3 dp gap on its right;
     * ViewClickHandler case 3 runs the action.
     */
    public static final void addQuickButton(LiveControlPanel panel, String text, Function0 action) {
        ViewGroup quick = panel.quickRow;
        ViewClickHandler click = new ViewClickHandler(action, 3);
        Button button = UiKit.createButtonDefaults(panel.ctx, text, 0, 0, 11.0F, click, 12);
        DirectorActivity context = panel.ctx;
        button.setPadding(UiKit.dpToPx(context, 2), UiKit.dpToPx(context, 4), UiKit.dpToPx(context, 2),
                UiKit.dpToPx(context, 4));
        UiKit.fitButtonText(button, 11.0F);
        int height = UiKit.dpToPx(context, 34);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height, 1.0F);
        params.rightMargin = UiKit.dpToPx(context, 3);
        quick.addView(button, params);
    }

    /**
     * Template buttons keep mixed-case text, start-aligned and vertically centred, on up to two
     * lines: label on the first and current source on the second.
     */
    public static final Button makeTemplateButton(LiveControlPanel panel, Function1 action) {
        Button button = UiKit.createButtonDefaults(panel.ctx, "", 0, 0, 11.0F, new CaseLambda(panel, action, 15), 12);
        button.setAllCaps(false);
        button.setGravity(8388627);
        button.setMaxLines(2);
        return button;
    }

    /**
     * Undoes a row lift. Removing the pending task first keeps a lift from firing after the finger
     * is up; the row then animates back to normal scale and position in 120 ms and loses its
     * elevation and highlight background.
     */
    public static final void endDrag(LinearLayout row, DispatchTask pending) {
        row.removeCallbacks(pending);
        row.animate().scaleX(1.0F).scaleY(1.0F).translationY(0.0F).setDuration(120L).start();
        row.setElevation(0.0F);
        row.setBackground(null);
    }

    /**
     * On buttons get the accent background with black text, off buttons bgCard with primary text.
     */
    public static final void style(LiveControlPanel panel, Button button, boolean on) {
        button.setBackground(UiKit.roundedBackgroundNoStroke(on ? UiKit.accent : UiKit.bgCard, 10.0F, panel.ctx));
        button.setTextColor(on ? -16777216 : UiKit.textPrimary);
    }

    /**
     * All panel slides share a 220 ms decelerating animation. The panels' translation, not their
     * layout, opens and closes them.
     */
    public static void slideX(ViewGroup group, float x) {
        group.animate().translationX(x).setDuration(220L).setInterpolator(new DecelerateInterpolator(1.6F)).start();
    }

    /**
     * Slides whichever side is open back off-screen. If the joystick or rocker was held, it zeroes
     * all three values and forces a stop command to the camera.
     */
    public final void closeSides() {
        if (leftOpen) {
            slideX(leftPanel, -(float) sideWidth);
        }
        if (rightOpen) {
            slideX(rightPanel, rightWidth);
        }
        leftOpen = false;
        rightOpen = false;
        // A forced sendVelocity with all zeros also cancels the pending poll task, because it is
        // not reposted in that case.
        if (zoomVel != 0.0F || panX != 0.0F || panY != 0.0F) {
            zoomVel = 0.0F;
            panX = 0.0F;
            panY = 0.0F;
            sendVelocity(true);
        }
        // Skipped when called from a hidden panel; hide calls this before clearing open, so it
        // still runs there.
        if (open) {
            activity.updateTargets();
        }
    }

    /**
     * Does nothing if already shown. Otherwise it brings the overlay to the front, hides the
     * activity's controls row and registers the overlay as the activity's bottom frame before the
     * words panel is reattached.
     */
    public final void show() {
        if (open) {
            return;
        }
        open = true;
        FrameLayout frame = root;
        frame.setVisibility(0);
        frame.bringToFront();
        DirectorActivity owner = this.activity;
        View mainRoot = owner.controlsRow;
        // INVISIBLE rather than GONE, so the controls row keeps its space in the layout below.
        mainRoot.setVisibility(4);
        // bottomFrame must be set before attachWordsPanel, which runs right after and reads the
        // activity's state.
        owner.bottomFrame = frame;
        owner.attachWordsPanel();
        if (open) {
            owner.updateTargets();
        }
        fadeHints();
        refresh();
    }

    /**
     * Does nothing if not shown. Sides are closed first, while open is still true, so velocities
     * are stopped and targets updated before the overlay goes.
     */
    public final void hide() {
        if (!open) {
            return;
        }
        closeSides();
        DirectorActivity owner = this.activity;
        // Clears any overlay the activity shows, then detaches this frame as bottom frame before
        // reattaching the words panel.
        owner.setOverlay(null, null);
        owner.bottomFrame = null;
        owner.attachWordsPanel();
        open = false;
        root.setVisibility(8);
        View mainRoot = owner.controlsRow;
        mainRoot.setVisibility(0);
        owner.getStudio().hidePeek();
        owner.updateTargets();
    }

    /**
     * Cancels running fades so a repeated show restarts from full opacity. Both arrows stay
     * visible for 2.5 s and fade out over 0.6 s.
     */
    public final void fadeHints() {
        View prev = this.prevArrow;
        prev.animate().cancel();
        View next = this.nextArrow;
        next.animate().cancel();
        prev.setAlpha(1.0F);
        next.setAlpha(1.0F);
        prev.animate().alpha(0.0F).setStartDelay(2500L).setDuration(600L).start();
        next.animate().alpha(0.0F).setStartDelay(2500L).setDuration(600L).start();
    }

    /**
     * Gives a button separate tap and hold actions, with a dark fill drawn as its foreground.
     */
    public final void addLongPress(Button button, Function0 onTap, Function0 onHold) {
        GradientDrawable shade = UiKit.roundedBackgroundNoStroke(Color.argb(130, 0, 0, 0), 10.0F, ctx);
        // Fill that grows from the left while the button is held
        ClipDrawable fill = new ClipDrawable(shade, 8388611, 1);
        // A ClipDrawable starts at level 0, which draws nothing, so the fill is invisible until
        // the hold logic raises its level.
        button.setForeground(fill);
        // State shared between the touch listener and the hold task: the running animator, whether
        // the press was cancelled, and whether the hold action has fired.
        Ref.ObjectRef animatorRef = new Ref.ObjectRef();
        Ref.BooleanRef cancelled = new Ref.BooleanRef();
        Ref.BooleanRef fired = new Ref.BooleanRef();
        // Hold task case 3 gets the fired flag, the fill, the button and the hold action.
        BackgroundTask holdTask = new BackgroundTask(fired, fill, button, onHold, 3);
        button.setOnTouchListener(new HoldTouchListener(fired, cancelled, onTap, this, animatorRef, holdTask, fill, onHold));
    }

    /**
     * Maps a possibly stale camera to a live one. An active camera and any non-camera source are
     * returned unchanged.
     */
    public final SurfaceSource2 resolveCam(SurfaceSource2 source) {
        if (source instanceof CameraStream && !((CameraStream) source).active) {
            // An inactive camera is replaced by an active camera with the same id, if any
            for (Object item : activity.getCameraSet().listeners) {
                CameraStream cam = (CameraStream) item;
                if (cam.textureId == source.textureId && cam.active) {
                    return cam;
                }
            }
            // No active camera with this texture id, so callers get null and fall back.
            return null;
        }
        return source;
    }

    /**
     * Closes the right side first, so only one side is open at a time. leftOpen is set before
     * refresh, so the overlay hint is hidden on this refresh.
     */
    public final void openLeft() {
        if (rightOpen) {
            slideX(rightPanel, rightWidth);
            rightOpen = false;
        }
        leftOpen = true;
        refresh();
        slideX(leftPanel, 0.0F);
        if (open) {
            activity.updateTargets();
        }
    }

    /**
     * Opens the right panel and picks which source it controls, in this order: the live program
     * layer if it is an active camera, else selectedSource resolved to an active camera, else the
     * first active camera in the camera set, else selectedSource unchanged, which may be a scene,
     * another source or null.
     */
    public final void openRight() {
        if (leftOpen) {
            slideX(leftPanel, -(float) sideWidth);
            leftOpen = false;
        }
        rightOpen = true;
        // The program layer only counts when it is a CameraStream.
        SurfaceSource2 live = activity.getMixer().currentLayer;
        CameraStream liveCamera = live instanceof CameraStream ? (CameraStream) live : null;
        SurfaceSource2 target = liveCamera;
        // An inactive live camera is dropped here and resolved through the fallbacks below.
        if (liveCamera != null && !liveCamera.active) {
            target = null;
        }
        if (target == null) {
            SurfaceSource2 current = selectedSource;
            target = current != null ? resolveCam(current) : null;
            if (target == null) {
                Object found = null;
                for (Object item : activity.getCameraSet().listeners) {
                    if (((CameraStream) item).active) {
                        found = item;
                        break;
                    }
                }
                // Items in the camera set are cast to CameraStream, so the set must hold only
                // camera streams.
                target = (CameraStream) found;
                if (target == null) {
                    target = selectedSource;
                }
            }
        }
        // The source list is rebuilt before refresh so refresh finds rows for the new selection.
        selectedSource = target;
        rebuildSources();
        refresh();
        slideX(rightPanel, 0.0F);
        if (open) {
            activity.updateTargets();
        }
    }

    /**
     * Returns the selected camera only if it resolves to an active, non-quiet CameraStream. Quiet
     * cameras are handled by currentPtzDevice instead.
     */
    public final CameraStream currentCam() {
        SurfaceSource2 current = selectedSource;
        SurfaceSource2 resolved = current != null ? resolveCam(current) : null;
        CameraStream cam = resolved instanceof CameraStream ? (CameraStream) resolved : null;
        return cam != null && !cam.quiet && cam.active ? cam : null;
    }

    /**
     * For a quiet selected camera, returns the aux session whose id equals the camera's cameraId,
     * provided that session reports PTZ. It uses selectedSource directly, not resolveCam.
     */
    public final PtzCamera currentPtzDevice() {
        SurfaceSource2 current = selectedSource;
        CameraStream cam = current instanceof CameraStream ? (CameraStream) current : null;
        // Sessions are matched with Objects.equals, so a null cameraId matches only a session with
        // a null id.
        if (cam != null && cam.quiet) {
            Object found = null;
            for (Object item : activity.auxSessions) {
                if (Objects.equals(((PtzCamera) item).id, cam.cameraId)) {
                    found = item;
                    break;
                }
            }
            PtzCamera device = (PtzCamera) found;
            // A matching session without PTZ gives null, the same as no match.
            return device != null && device.hasPtz() ? device : null;
        }
        return null;
    }

    /**
     * Sends the current pan and zoom velocities to the selected camera and, separately, to a PTZ
     * device. force bypasses the camera's 100 ms throttle and, with all values zero, keeps the
     * poll task from being reposted.
     */
    public final void sendVelocity(boolean force) {
        try {
            CameraStream stream = currentCam();
            if (stream != null) {
                long now = System.currentTimeMillis();
                // Without force, at most one message pair is sent per 100 ms. Calls inside that
                // window send nothing, and the poll task sends the latest values later.
                if (force || now - lastZoomSentMs >= 100L) {
                    lastZoomSentMs = now;
                    // Zoom velocity goes as {"t":"zoomVel","v":...} and pan as
                    // {"t":"panVel","x":...,"y":...}. Both are sent together.
                    JSONObject zoomMessage = TextHelpers.jsonOfPair("t", "zoomVel").put("v", zoomVel);
                    stream.sendJson(zoomMessage);
                    JSONObject panMessage = new JSONObject().put("t", "panVel").put("x", panX).put("y", panY);
                    stream.sendJson(panMessage);
                }
            }
            // Both targets can be non-null at once only in principle: currentCam needs a non-quiet
            // camera and this needs a quiet one, so for a given selection at most one of them
            // acts.
            PtzCamera ptz = currentPtzDevice();
            if (ptz != null) {
                long now = System.currentTimeMillis();
                // A new array each call. Its reference becomes lastFs when sent, so later changes
                // compare against this snapshot.
                float[] fs = {panX, panY, zoomVel};
                boolean stopping = true;
                for (float value : fs) {
                    if (value != 0.0F) {
                        stopping = false;
                        break;
                    }
                }
                boolean changed = false;
                for (int axis = 0; axis <= 2; axis++) {
                    // Only changes above 0.08 on some axis count. Going from {0.5,0,0} to
                    // {0.55,0,0} differs by 0.05, so nothing is sent.
                    if (Math.abs(fs[axis] - lastFs[axis]) > 0.08F) {
                        changed = true;
                        break;
                    }
                }
                // A stop is still sent when the last command was not already a stop
                if (!changed && stopping) {
                    for (float value : lastFs) {
                        if (value != 0.0F) {
                            changed = true;
                            break;
                        }
                    }
                }
                // Moves are limited to one per 150 ms but stops go out at once. From {0.5,0,0} to
                // {0,0,0} the x difference is 0.5, so the stop is sent immediately.
                if (changed && (stopping || now - lastPanSentMs > 150L)) {
                    lastPanSentMs = now;
                    lastFs = fs;
                    // Sent asynchronously with callback case 11. The bridge callback gets the
                    // stopping flag and the same vector stored in lastFs.
                    ptz.connectAsync(new DirectorCallback3(this, 11), new JsBridgeCallback(stopping, fs));
                }
            }
            // The poll task is always removed first, so at most one is pending.
            Handler handler = activity.mainHandler;
            AudioTask task = this.pollTask;
            handler.removeCallbacks(task);
            // Reposted every 150 ms while anything is moving, and after any unforced call, so held
            // controls keep sending.
            if (!force || zoomVel != 0.0F || panX != 0.0F || panY != 0.0F) {
                handler.postDelayed(task, 150L);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Rebuilds the right panel's thumbnail rows only when the joined key of the activity's layers
     * differs from the last one. A refresh with the same layers keeps the existing rows and their
     * touch state.
     */
    public final void rebuildSources() {
        DirectorActivity owner = this.activity;
        List layers = owner.collectLayers();
        // The joined key depends on ValueFormatter case 29 for each layer, and the join has no
        // limit (-1).
        String key = CollectionsKt.joinToString(layers, ",", "", "", -1, "...", new ValueFormatter(29));
        if (key.equals(lastSourceKey)) {
            return;
        }
        lastSourceKey = key;
        ViewGroup list = sourceList;
        // The old rows and map entries are dropped together, so rowsByScene always matches the
        // rows on screen.
        list.removeAllViews();
        HashMap rows = rowsByScene;
        rows.clear();
        for (SurfaceSource2 source : (List<SurfaceSource2>) layers) {
            DirectorActivity context = ctx;
            LinearLayout row = UiKit.createVerticalLayout(context, 0);
            row.setPadding(UiKit.dpToPx(context, 3), UiKit.dpToPx(context, 3), UiKit.dpToPx(context, 3),
                    UiKit.dpToPx(context, 3));
            AspectRatioFrameLayout thumb = new AspectRatioFrameLayout(context, 1.7777778F);
            thumb.setBackgroundColor(-16777216);
            // Each thumbnail is a render view of type 3 for this source's texture id, inside a
            // 16:9 frame 76 dp tall.
            thumb.addView(owner.createRenderView(TextHelpers.concatIntString(source.textureId, "fs_thumb_"), 3, source.textureId),
                    new FrameLayout.LayoutParams(-1, -1));
            row.addView(thumb, UiKit.layoutParams(-1, UiKit.dpToPx(context, 76)));
            TextView name = UiKit.createTextView(context, source.getName(), 10.0F, UiKit.textPrimary, true);
            name.setMaxLines(1);
            name.setEllipsize(TextUtils.TruncateAt.END);
            row.addView(name);
            row.setClickable(true);
            // A vertical move over 10 dp counts as a move and not a tap.
            float slop = UiKit.dpToPx(context, 10);
            Ref.FloatRef downY = new Ref.FloatRef();
            Ref.BooleanRef lifted = new Ref.BooleanRef();
            Ref.BooleanRef moved = new Ref.BooleanRef();
            Ref.BooleanRef dragSent = new Ref.BooleanRef();
            // The lift task is posted while a finger is down. endDrag removes it again, so a
            // quick tap never lifts the row.
            DispatchTask lift = new DispatchTask(lifted, row, this, 13);
            // The drag listener shares the flags and the lift task, and gets the source and row so
            // it can act on this particular entry.
            row.setOnTouchListener(new DragTouchListener(downY, lifted, moved, dragSent, lift, slop, this, source, row));
            LinearLayout.LayoutParams params = UiKit.layoutParams(-1, -2);
            params.bottomMargin = UiKit.dpToPx(context, 4);
            list.addView(row, params);
            // Sources are map keys by identity or equals of SurfaceSource2; refresh looks rows up
            // by walking the entries.
            rows.put(source, row);
        }
    }

    /**
     * The transition label is updated even while the panel is hidden. Everything after the open check only
     * runs while the panel is visible.
     */
    public final void refresh() {
        // clockText is null until something assigns it; the label then follows the mixer's
        // transition type.
        TextView clock = clockText;
        if (clock != null) {
            clock.setText(DirectorActivity.transitionLabel(this.activity.getMixer().transitionType));
        }
        // Everything below dereferences nowText, gcRow, gainTitle, gainValue, muteButton,
        // listenButton and the styled buttons without null checks, so they must be assigned before
        // the panel is shown; only selectTitle and clockText are allowed to stay null.
        if (!open) {
            return;
        }
        StudioOverlay studio = this.activity.getStudio();
        TextView badge = previewLabel;
        // The plan's vertical flag decides whether the badge shows as unlocked.
        boolean unlocked = LicenseKt.getPlan(studio.activity).vertical;
        DirectorActivity owner = studio.activity;
        boolean outputOn = owner.getVideoOutput().isEnabled();
        List alerts = owner.buildAlerts(System.currentTimeMillis());
        boolean streamAlert = false;
        for (StreamIssue alert : (List<StreamIssue>) alerts) {
            if (alert == StreamIssue.STREAM_DOWN || alert == StreamIssue.LIVE_MISSING) {
                streamAlert = true;
                break;
            }
        }
        // Toggled on every refresh, so a stream alert makes the badge alternate between danger and
        // dark red at the refresh rate.
        studio.blink ^= true;
        String frames = CollectionsKt.joinToString(owner.frameQueue, "", "", "", -1, "...", new LabelFormatter(studio));
        String badgeText;
        // Badge text priority: locked plan, then output off, then a stream-down or live-missing
        // alert, then the normal text. The normal text shows a marker in front when frameQueue is
        // non-empty and a warning sign after it when any other alert exists.
        if (!unlocked) {
            badgeText = "\ud83d\udcf1 9:16 \ud83d\udd12";
        } else if (!outputOn) {
            badgeText = "\ud83d\udcf1 9:16";
        } else if (streamAlert) {
            StreamIssue first = null;
            for (StreamIssue alert : (List<StreamIssue>) alerts) {
                if (alert == StreamIssue.STREAM_DOWN || alert == StreamIssue.LIVE_MISSING) {
                    first = alert;
                    break;
                }
            }
            if (first == null) {
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
            badgeText = "\u26a0 ".concat(DirectorActivity.describeStatus(first));
        } else {
            badgeText = (!owner.frameQueue.isEmpty() ? "\ud83d\udd34 " : "") + "\ud83d\udcf1 9:16" + frames
                    + (!alerts.isEmpty() ? "  \u26a0" : "");
        }
        badge.setText(badgeText);
        // Full size and opacity only when the output is on and the plan is unlocked; otherwise
        // 11sp at 60% opacity.
        badge.setTextSize(outputOn && unlocked ? 13.0F : 11.0F);
        badge.setAlpha(outputOn && unlocked ? 1.0F : 0.6F);
        // With output on and unlocked: blinking red when a stream alert is active, accent
        // otherwise. In any other state the badge uses bgCard.
        int fill = outputOn && unlocked ? streamAlert ? studio.blink ? UiKit.danger : Color.rgb(140, 20, 20) : UiKit.accent
                : UiKit.bgCard;
        // An orange 3-px border marks non-stream alerts while the output is on; otherwise a faint
        // 1-px border.
        int stroke = outputOn && !streamAlert && !alerts.isEmpty() ? Color.rgb(255, 120, 0) : Color.argb(90, 0, 0, 0);
        float strokeWidth = outputOn && !streamAlert && !alerts.isEmpty() ? 3.0F : 1.0F;
        badge.setBackground(UiKit.roundedBackground(fill, 22.0F, studio.activity, stroke, strokeWidth));
        badge.setTextColor(outputOn && unlocked && !streamAlert ? -16777216 : UiKit.textPrimary);

        List notices = (List) this.activity.lock;
        // At most the first two notices are shown, one per line, and only while neither side panel
        // covers the view.
        overlayHint.setVisibility(!notices.isEmpty() && !leftOpen && !this.rightOpen ? 0 : 8);
        overlayHint.setText(CollectionsKt.joinToString(CollectionsKt.take(notices, 2), "\n", "", "", -1, "...", null));
        // The hint background is light red while the activity is live and the warning colour
        // otherwise.
        overlayHint.setBackground(UiKit.roundedBackgroundNoStroke(this.activity.isLive ? Color.rgb(255, 99, 99) : UiKit.warning,
                8.0F, ctx));
        TextView status = this.statusText;
        TextView activityStatus = this.activity.labelView;
        // Copies the activity's status label text as a plain string into the left panel.
        status.setText(activityStatus.getText().toString());

        // A non-null sender or recorder means that output is running. The buttons then read as
        // stop actions and turn danger red.
        RtmpSender liveSession = this.activity.getOutputs().rtmpSender;
        VideoRecorder recording = this.activity.getOutputs().recorder;
        TextView live = this.liveButton;
        String liveText;
        String liveTextTe;
        if (liveSession != null) {
            liveText = "STOP LIVE (hold)";
            liveTextTe = "\u0c32\u0c48\u0c35\u0c4d \u0c06\u0c2a\u0c41 (\u0c2a\u0c1f\u0c4d\u0c1f\u0c41\u0c15\u0c4b)";
        } else {
            liveText = "GO LIVE";
            liveTextTe = "\u0c32\u0c48\u0c35\u0c4d \u0c2a\u0c4d\u0c30\u0c3e\u0c30\u0c02\u0c2d\u0c02";
        }
        // LicenseKt.localized gets the English text and a second-language text for each label.
        live.setText(LicenseKt.localized(liveText, liveTextTe));
        live.setBackground(UiKit.roundedBackgroundNoStroke(liveSession != null ? UiKit.danger : UiKit.success, 10.0F, ctx));
        TextView rec = recButton;
        String recText;
        String recTextTe;
        if (recording != null) {
            recText = "\u25a0 STOP (hold)";
            recTextTe = "\u25a0 \u0c06\u0c2a\u0c41 (\u0c2a\u0c1f\u0c4d\u0c1f\u0c41\u0c15\u0c4b)";
        } else {
            recText = "\u25cf REC";
            recTextTe = "\u25cf \u0c30\u0c3f\u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c4d";
        }
        rec.setText(LicenseKt.localized(recText, recTextTe));
        rec.setBackground(UiKit.roundedBackgroundNoStroke(recording != null ? UiKit.danger : UiKit.bgCard, 10.0F, ctx));
        // Each toggle button is highlighted when its feature is on: video output, lower third not
        // "off", auto cue, the logoOn preference, and any screen mode other than FULL.
        style(this, this.videoButton, this.activity.getVideoOutput().isEnabled());
        style(this, this.lowerThirdButton, !Objects.equals(this.activity.ltMode, "off"));
        style(this, this.tickButton, this.activity.autoCueEnabled);
        style(this, this.logoButton, this.activity.getPrefs().getBoolean("logoOn", false));
        style(this, this.layoutButton, this.activity.getMixer().screenMode != ViewMode.FULL);
        gcRow.setVisibility(0);
        TextView hdmi = this.selectTitle;
        if (hdmi != null) {
            hdmi.setTextColor(this.activity.getHdmi().enabled ? UiKit.success : UiKit.textPrimary);
        }
        // A null pair shows a prompt. Otherwise an empty first part shows the nothing-on-air line,
        // and a non-empty second part is added on a new line with a "Next:" label.
        Pair nowNext = this.activity.buildStatusLine();
        TextView nowView = nowText;
        nowView.setText(nowNext == null
                ? LicenseKt.localized("Choose a verse or a song",
                "\u0c35\u0c1a\u0c28\u0c02 \u0c32\u0c47\u0c26\u0c3e \u0c2a\u0c3e\u0c1f \u0c0e\u0c02\u0c1a\u0c41\u0c15\u0c4b\u0c02\u0c21\u0c3f")
                : TextHelpers.concatStrings(((CharSequence) nowNext.getFirst()).length() > 0
                ? "\ud83d\udd34 " + LicenseKt.localized("Now: ", "\u0c07\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c41: ") + nowNext.getFirst()
                : "\u26aa "
                .concat(LicenseKt.localized("Nothing on air",
                "\u0c32\u0c48\u0c35\u0c4d\u200c\u0c32\u0c4b \u0c0f\u0c2e\u0c40 \u0c32\u0c47\u0c26\u0c41")),
                ((CharSequence) nowNext.getSecond()).length() > 0
                ? "\n" + LicenseKt.localized("Next: ", "\u0c24\u0c30\u0c4d\u0c35\u0c3e\u0c24: ") + nowNext.getSecond() : ""));

        // Coloured dots on the group headers show which group has something active
        boolean wordsOnAir = this.activity.isVerseOnAir() || this.activity.isSongOnAir();
        // Five colours in group order (words, graphics, sound, camera and output, more). Rows past
        // index 4 get colour 0, which is fully transparent.
        int[] groupColors = {wordsOnAir ? UiKit.danger : 0,
                Objects.equals(this.activity.ltMode, "off") && !this.activity.autoCueEnabled ? 0 : UiKit.danger,
                this.activity.getLowerThirdStyle().muted ? Color.rgb(239, 159, 39) : 0,
                !this.activity.getHdmi().enabled && !this.activity.getVideoOutput().isEnabled() ? 0 : UiKit.success, 0};
        int position = 0;
        // The colour goes on each row's titleView; 0 hides it.
        for (Object item : groupRows) {
            ((TitleViewHolder) item).titleView.setTextColor(position >= 0 && position < 5 ? groupColors[position] : 0);
            position++;
        }
        // Only the rising edge reacts: when words go on air the first group opens and is
        // remembered, and later refreshes do not reopen it if the user closes it.
        if (wordsOnAir && !wasOnAir) {
            if (openGroup != 0) {
                selectGroup(0, true);
            }
            Log.i("MixDesk", "CI: fs words on air, bible group open");
        }
        // Stored every refresh so the next refresh can detect the change.
        wasOnAir = wordsOnAir;
        gainTitle.setText(this.activity.gainLabel());
        gainValue.setText(this.activity.gainValueText());
        muteButton.setBackground(UiKit.roundedBackgroundNoStroke(this.activity.getLowerThirdStyle().muted ? UiKit.danger : UiKit.bgCard,
                10.0F, ctx));
        listenButton.setText(this.activity.getMonitor().isPlaying() ? "\ud83c\udfa7\u2713" : "\ud83c\udfa7");
        listenButton.setBackground(UiKit.roundedBackgroundNoStroke(this.activity.getMonitor().isPlaying() ? UiKit.success : UiKit.bgCard,
                10.0F, ctx));

        // The right-panel work runs only while it is open; rebuildSources first so the map holds
        // rows for the current layers.
        if (this.rightOpen) {
            rebuildSources();
            SurfaceSource2 program = this.activity.getMixer().currentLayer;
            SurfaceSource2 previewSource = this.activity.getMixer().previewLayer;
            for (Object item : rowsByScene.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                SurfaceSource2 key = (SurfaceSource2) entry.getKey();
                View value = (LinearLayout) entry.getValue();
                int rowStroke;
                // Border priority: program red, then preview green, then selected accent. A source
                // that is both program and preview gets red; plain rows get a thin bgCard border,
                // the others a 2.5-px one.
                if (key == program) {
                    rowStroke = UiKit.danger;
                } else if (key == previewSource) {
                    rowStroke = UiKit.success;
                } else if (key == selectedSource) {
                    rowStroke = UiKit.accent;
                } else {
                    rowStroke = UiKit.bgCard;
                }
                value.setBackground(UiKit.roundedBackground(UiKit.bgDeep, 6.0F, ctx, rowStroke,
                        rowStroke == UiKit.bgCard ? 1.0F : 2.5F));
            }
            // Selecting a scene shows the template buttons instead of the camera controls, and the
            // reverse for any other source.
            SurfaceSource2 selected = selectedSource;
            SceneConfig scene = selected instanceof SceneConfig ? (SceneConfig) selected : null;
            // Only one of tplBox and controlsBox is visible at a time, so the visible one takes
            // all the weighted space.
            tplBox.setVisibility(scene != null ? 0 : 8);
            controlsBox.setVisibility(scene != null ? 8 : 0);
            if (scene != null) {
                tplTitle.setText("\ud83d\udcd0 " + scene.name);
                // Box labels come from the scene design. Each box shows its source name or a dash,
                // plus an auto marker when the scene's camera or content field equals "auto".
                String box1Label = SlideRenderer.boxLabel(scene.design, 1);
                SurfaceSource2 box1 = scene.renderer;
                String noSource = "\u2014";
                String box1Name;
                // Falls back to a dash both for a missing renderer and for a renderer without a
                // name.
                if (box1 == null || (box1Name = box1.getName()) == null) {
                    box1Name = "\u2014";
                }
                tplB1.setText("\u25a3 " + box1Label + "\n   " + box1Name
                        + (Objects.equals(scene.camera, "auto") ? LicenseKt.localized(" (auto)", " (\u0c06\u0c1f\u0c4b)") : ""));
                String box2Label = SlideRenderer.boxLabel(scene.design, 2);
                SurfaceSource2 box2 = scene.overlay;
                if (box2 != null) {
                    String box2Name = box2.getName();
                    if (box2Name != null) {
                        noSource = box2Name;
                    }
                }
                tplB2.setText("\u25a3 " + box2Label + "\n   " + noSource
                        + (Objects.equals(scene.content, "auto") ? LicenseKt.localized(" (auto)", " (\u0c06\u0c1f\u0c4b)") : ""));
                tplBg.setText("\ud83c\udfa8 " + LicenseKt.localized("Background: ",
                        "\u0c2c\u0c4d\u0c2f\u0c3e\u0c15\u0c4d\u200c\u0c17\u0c4d\u0c30\u0c4c\u0c02\u0c21\u0c4d: ")
                        + SlideRenderer.backgroundLabel(scene.background));
                tplDesign.setText("\ud83d\udcd0 " + LicenseKt.localized("Design: ", "\u0c21\u0c3f\u0c1c\u0c48\u0c28\u0c4d: ")
                        + SlideRenderer.layoutName(scene.design));
            }
            // Title icon depends on whether the selection is a PTZ device; the name falls back to
            // a prompt when nothing is selected or it has no name.
            PtzCamera ptz = currentPtzDevice();
            CameraStream cam = currentCam();
            String icon = ptz != null ? "\ud83c\udfae " : "\ud83d\udd0d ";
            String selectedName;
            if (selected == null || (selectedName = selected.getName()) == null) {
                selectedName = LicenseKt.localized("Choose a camera",
                        "\u0c12\u0c15 \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e \u0c0e\u0c02\u0c1a\u0c41\u0c15\u0c4b\u0c02\u0c21\u0c3f");
            }
            zoomTitle.setText(icon.concat(selectedName));
            String infoText;
            if (cam != null) {
                JSONObject hello = cam.helloInfo;
                if (hello != null) {
                    String zoomLabel = LicenseKt.localized("Zoom ", "\u0c1c\u0c42\u0c2e\u0c4d ");
                    // Zoom is shown as current over maximum, both defaulting to 1 when the
                    // camera's hello info lacks them; zoom 2.25 and max 10 give "2.2× / 10×" or
                    // "2.3× / 10×" depending on rounding.
                    String zoomValues = String.format("%.1f\u00d7 / %.0f\u00d7",
                            new Object[]{Double.valueOf(hello.optDouble("zoom", 1.0)),
                            Double.valueOf(hello.optDouble("maxZoom", 1.0))});
                    String lens = hello.optString("lens", "auto");
                    String lensText;
                    if (Objects.equals(lens, "main")) {
                        lensText = LicenseKt.localized(" \u00b7 \ud83d\udcf7 main lens: stick moves the picture at any zoom",
                                " \u00b7 \ud83d\udcf7 \u0c2e\u0c46\u0c2f\u0c3f\u0c28\u0c4d \u0c32\u0c46\u0c28\u0c4d\u0c38\u0c4d: \u0c0f \u0c1c\u0c42\u0c2e\u0c4d\u200c\u0c32\u0c4b\u0c28\u0c48\u0c28\u0c3e \u0c38\u0c4d\u0c1f\u0c3f\u0c15\u0c4d\u200c\u0c24\u0c4b \u0c1c\u0c30\u0c2a\u0c35\u0c1a\u0c4d\u0c1a\u0c41");
                    } else if (Objects.equals(lens, "auto")) {
                        lensText = LicenseKt.localized(" \u00b7 stick moves the picture (1\u20132.5\u00d7) \u00b7 \ud83c\udfaf focus",
                                " \u00b7 \u0c38\u0c4d\u0c1f\u0c3f\u0c15\u0c4d: \u0c1a\u0c3f\u0c24\u0c4d\u0c30\u0c02 \u0c1c\u0c30\u0c41\u0c2a\u0c41 (1\u20132.5\u00d7) \u00b7 \ud83c\udfaf \u0c2b\u0c4b\u0c15\u0c38\u0c4d");
                    } else {
                        lensText = " \u00b7 \ud83d\udd2d ".concat(DirectorActivity.lensName(cam));
                    }
                    // The lens text depends on the hello "lens" value: "main" and "auto" get fixed
                    // hints, and any other value shows the lens name.
                    infoText = TextHelpers.concatThreeStrings(zoomLabel, zoomValues, lensText);
                    if (infoText == null) {
                        infoText = "";
                    }
                } else {
                    infoText = "";
                }
            } else if (ptz != null) {
                infoText = LicenseKt.localized("PTZ: stick moves, rocker zooms \u00b7 presets: tap go, hold save",
                        "PTZ: \u0c38\u0c4d\u0c1f\u0c3f\u0c15\u0c4d \u0c24\u0c3f\u0c2a\u0c4d\u0c2a\u0c41\u0c24\u0c41\u0c02\u0c26\u0c3f, \u0c30\u0c3e\u0c15\u0c30\u0c4d \u0c1c\u0c42\u0c2e\u0c4d \u00b7 \u0c2a\u0c4d\u0c30\u0c40\u0c38\u0c46\u0c1f\u0c4d: tap \u0c35\u0c46\u0c33\u0c4d\u0c33\u0c41, hold \u0c38\u0c47\u0c35\u0c4d");
            } else if (selected instanceof CameraStream && ((CameraStream) selected).quiet) {
                infoText = LicenseKt.localized("No PTZ on this camera (turn it on in its Edit)",
                        "\u0c08 \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e\u0c15\u0c41 PTZ \u0c32\u0c47\u0c26\u0c41 (Edit \u0c32\u0c4b \u0c06\u0c28\u0c4d \u0c1a\u0c47\u0c2f\u0c02\u0c21\u0c3f)");
            } else if (selected != null) {
                infoText = LicenseKt.localized("No zoom for this picture",
                        "\u0c08 \u0c1a\u0c3f\u0c24\u0c4d\u0c30\u0c3e\u0c28\u0c3f\u0c15\u0c3f \u0c1c\u0c42\u0c2e\u0c4d \u0c32\u0c47\u0c26\u0c41");
            } else {
                infoText = "";
            }
            zoomInfo.setText(infoText);
            controlsBox.setAlpha(cam == null && ptz == null ? 0.45F : 1.0F);
            // Mode 1 is a controllable camera, 2 a PTZ device and 0 neither. Controls are dimmed
            // to 45% in mode 0.
            int mode;
            if (cam != null) {
                mode = 1;
            } else if (ptz != null) {
                mode = 2;
            } else {
                mode = 0;
            }
            JSONObject hello;
            String stateKey;
            // The state key joins follow, lens and the shots array from hello info, so a change in
            // any of them rebuilds the buttons. Without a camera or hello info it is empty.
            if (cam == null || (hello = cam.helloInfo) == null || (stateKey = hello.optBoolean("follow") + "|"
                    + hello.optString("lens") + "|" + hello.optJSONArray("shots")) == null) {
                stateKey = "";
            }
            // Quick buttons are rebuilt only when the source, mode or camera state changes
            if (lastShownSource != selected || lastMode != mode || !Objects.equals(lastKey, stateKey)) {
                lastShownSource = selected;
                lastMode = mode;
                lastKey = stateKey;
                quickRow.removeAllViews();
                shotsRow.removeAllViews();
                shotsRow.setVisibility(8);
                // currentCam is read again here and not taken from cam above, though both read the
                // same state within this call.
                PtzCamera device = currentPtzDevice();
                if (currentCam() != null) {
                    CameraStream target = currentCam();
                    // Three fixed zoom buttons; (int) zoom turns 2.0 into "2" for a "2×" label.
                    for (Double number : Arrays.asList(1.0, 2.0, 3.0)) {
                        double zoom = number.doubleValue();
                        addQuickButton(this, (int) zoom + "\u00d7", new ZoomCommandTask(target, zoom));
                    }
                    addQuickButton(this, "\ud83c\udfaf", new DeferredAction(1, target));
                    JSONObject targetHello = target.helloInfo;
                    addQuickButton(this, targetHello != null && targetHello.optBoolean("follow") ? "\ud83d\udc64\u2713" : "\ud83d\udc64",
                            new DeferredCall(this, target, 0));
                    addQuickButton(this, "\ud83d\udd2d ".concat(DirectorActivity.lensName(target)), new DeferredCall(this, target, 1));
                    shotsRow.setVisibility(0);
                    ArrayList shotNames = DirectorActivity.getShotNames(target);
                    // Four shot slots, 1 to 4, read names 0 to 3 from getShotNames, which must
                    // return at least four entries. An empty name shows the slot number instead.
                    for (int slot = 1; slot < 5; slot++) {
                        ViewGroup shots = shotsRow;
                        DirectorActivity context = ctx;
                        CharSequence label = (CharSequence) shotNames.get(slot - 1);
                        if (label.length() == 0) {
                            label = TextHelpers.concatIntString(slot, "\uff0b");
                        }
                        Button button = UiKit.createButtonDefaults(context, "\ud83c\udfac" + label, 0, 0, 10.0F,
                                new DirectorActionHandler3(this, target, slot, 5), 12);
                        button.setPadding(UiKit.dpToPx(ctx, 2), UiKit.dpToPx(ctx, 2), UiKit.dpToPx(ctx, 2), UiKit.dpToPx(ctx, 2));
                        UiKit.fitButtonText(button, 10.0F);
                        // Long press on a shot slot goes to a separate handler with the same
                        // camera and slot.
                        button.setOnLongClickListener(new LongClickHandler(this, target, slot));
                        int height = UiKit.dpToPx(ctx, 32);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height, 1.0F);
                        params.rightMargin = UiKit.dpToPx(ctx, 3);
                        shots.addView(button, params);
                    }
                } else if (device != null) {
                    // For a PTZ device, one action button is followed by presets 1 to 5. Tap and
                    // long press each get their own handler with the preset number.
                    addQuickButton(this, "\u2302", new DeferredAction(2, device));
                    for (int preset = 1; preset < 6; preset++) {
                        ViewGroup quick = quickRow;
                        View button = UiKit.createButtonDefaults(ctx, String.valueOf(preset), 0, 0, 11.0F,
                                new DelayedActionHandler(device, preset, 0), 12);
                        button.setPadding(UiKit.dpToPx(ctx, 2), UiKit.dpToPx(ctx, 4), UiKit.dpToPx(ctx, 2), UiKit.dpToPx(ctx, 4));
                        // Built directly on quickRow instead of addQuickButton, so these buttons
                        // do not get fitButtonText.
                        button.setOnLongClickListener(new LongClickHandler(device, this, preset));
                        int height = UiKit.dpToPx(ctx, 34);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height, 1.0F);
                        params.rightMargin = UiKit.dpToPx(ctx, 3);
                        quick.addView(button, params);
                    }
                }
            }
        }
    }

    /**
     * Shows only the body at index and sets its arrow. Any other index, including -1, collapses
     * every group. With remember set, the index is saved as fsGroup for the next construction.
     */
    public final void selectGroup(int index, boolean remember) {
        openGroup = index;
        int position = 0;
        for (Object item : groupRows) {
            TitleViewHolder row = (TitleViewHolder) item;
            // Visibility 0 is VISIBLE and 8 is GONE, so collapsed bodies take no space in the
            // scroll view.
            row.container.setVisibility(position == index ? 0 : 8);
            String arrow = position == index ? "\u25b2" : "\u25bc";
            row.subtitleView.setText(arrow);
            position++;
        }
        // apply writes the preference asynchronously and does not block the UI thread.
        if (remember) {
            activity.getPrefs().edit().putInt("fsGroup", index).apply();
        }
        Log.i("MixDesk", "CI: fs group " + index);
    }

    /**
     * Throws any Throwable, checked or not, without wrapping it. The unchecked cast to T lets the
     * compiler accept a checked exception here, and the stated return type only lets callers write
     * throw rethrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

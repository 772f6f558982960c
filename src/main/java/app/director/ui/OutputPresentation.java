/*
 * Builds the content of one Presentation window on a secondary display, picking one of four
 * layouts by mode in onCreate. Video surfaces come from PresentationController's createFeedSurface
 * and wrapPreview, and the words and multi layouts hand views and data back to the owning
 * PresentationController (artView, statusText, feedViews, feedTags, lastSignature) so it can
 * update them after creation. The multi layout also reads the activity's video output setting and
 * its meter levels through SourceSupplier.
 */
package app.director.ui;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.TextHelpers;
import app.account.UiKit;

import com.fenviria.switcher.director.DirectorActivity;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class OutputPresentation extends Presentation {

    public final String mode;
    public final PresentationController owner;

    /**
     * One full-screen window on an external display, laid out by mode:
     * "vertical" — the 9:16 feed on black.
     * "words" — a single image view for the words graphic.
     * "multi" — program, camera thumbnails, preview, optional 9:16 feed,
     * meters and a status line.
     * Anything else — the program feed full-screen.
     */
    public OutputPresentation(Display display, String mode,
                              PresentationController owner, DirectorActivity activity) {
        // Binds the window to the given display, with the activity as its context.
        super(activity, display);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout root = new FrameLayout(getContext());
        root.setBackgroundColor(Color.BLACK);

        // The String switch compares with equals; a null mode throws NullPointerException here
        // instead of reaching the default branch.
        switch (mode) {
            case "vertical": {
                Context ctx = getContext();
                Intrinsics.checkNotNullExpressionValue(ctx, "getContext(...)");
                // 0.5625 is 9/16, the vertical aspect, with no label.
                FrameLayout preview = PresentationController.wrapPreview(PresentationController.createFeedSurface(owner, ctx, "hdmi", 4), 0.5625f, "", 0);
                root.addView(preview, new FrameLayout.LayoutParams(-1, -1));
                break;
            }
            case "words": {
                ImageView art = new ImageView(getContext());
                art.setScaleType(ImageView.ScaleType.FIT_CENTER);
                art.setBackgroundColor(Color.BLACK);
                // The view is kept only on the owner, which is how it can be changed later; this
                // class keeps no reference to it.
                owner.artView = art;
                owner.lastWords = "-";
                root.addView(art, new FrameLayout.LayoutParams(-1, -1));
                break;
            }
            case "multi": {
                Context ctx = getContext();
                Intrinsics.checkNotNullExpressionValue(ctx, "getContext(...)");
                // Cleared before the thumbnails are added, so the map holds only this window's
                // cards.
                owner.feedViews.clear();
                LinearLayout row = UiKit.createHorizontalLayout(ctx, 48);
                int ui1 = UiKit.dpToPx(ctx, 6);
                row.setPadding(ui1, ui1, ui1, ui1);
                row.setBackgroundColor(Color.rgb(8, 12, 22));

                LinearLayout left = UiKit.createVerticalLayout(ctx, 0);
                // Program: 16:9
                FrameLayout pw = PresentationController.wrapPreview(PresentationController.createFeedSurface(owner, ctx, "hdmi", 1), 16f / 9f, "PROGRAM", UiKit.danger);
                // Weight 3 against the thumbnail row's 1 gives the program three quarters of the
                // left column's height.
                left.addView(pw, new LinearLayout.LayoutParams(-1, 0, 3f));
                // Up to four camera thumbnails in a row below the program
                LinearLayout cams = UiKit.createHorizontalLayout(ctx, 16);
                ArrayList preinstalled = owner.collectMonitored();
                // The signature is joined from every monitored source, while only the first four
                // get a thumbnail; six sources still give a six-part signature but four cards.
                owner.lastSignature = CollectionsKt.joinToString(preinstalled, ",", "", "", -1, "...", new LabelFormatter(6));
                List sources = CollectionsKt.take(preinstalled, 4);

                for (SurfaceSource2 cam : (List<SurfaceSource2>) sources) {
                    String tag = TextHelpers.concatIntString(cam.textureId, "hdmi_t_");
                    SurfaceView sv = new SurfaceView(ctx);
                    owner.feedTags.add(tag);
                    // The callback gets the card's tag and the source's texture id; the same tag
                    // is also added to the owner's feedTags.
                    sv.getHolder().addCallback(new MonitorSurfaceCallback(owner, tag, 3, cam.textureId));
                    FrameLayout card = PresentationController.wrapPreview(sv, 16f / 9f, cam.getName(), Color.argb(170, 0, 0, 0));
                    // feedViews maps each source to its wrapped card frame, not to the bare
                    // SurfaceView.
                    owner.feedViews.put(cam, card);
                    LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(0, -1, 1f);
                    clp.rightMargin = UiKit.dpToPx(ctx, 4);
                    cams.addView(card, clp);
                }
                LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(-1, 0, 1f);
                cp.topMargin = UiKit.dpToPx(ctx, 4);
                left.addView(cams, cp);
                // Left weight 3 against the right column's 1.25 gives the left 3/4.25, about 71%,
                // of the row width.
                row.addView(left, new LinearLayout.LayoutParams(0, -1, 3));

                // Right column: preview, optional 9:16 feed, meters and status
                LinearLayout studio = UiKit.createVerticalLayout(ctx, 0);
                studio.setPadding(UiKit.dpToPx(ctx, 6), 0, 0, 0);
                FrameLayout pvw = PresentationController.wrapPreview(PresentationController.createFeedSurface(owner, ctx, "hdmi_pv", 2), 16f / 9f, "PREVIEW", UiKit.success);
                studio.addView(pvw, new LinearLayout.LayoutParams(-1, 0, 1f));
                // The 9:16 feed appears only while the activity's video output is enabled; its
                // weight 2 against the preview's 1 gives it twice the preview's share of the
                // height.
                if (this.owner.activity.getVideoOutput().isEnabled()) {
                    FrameLayout vw = PresentationController.wrapPreview(PresentationController.createFeedSurface(owner, ctx, "hdmi_v", 4), 9f / 16f, "9:16", Color.rgb(160, 110, 0));
                    LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(-1, 0, 2f);
                    vlp.topMargin = UiKit.dpToPx(ctx, 4);
                    studio.addView(vw, vlp);
                }
                // Level meters
                MeterView mw = new MeterView(ctx, new SourceSupplier(owner, 0),
                        new SourceSupplier(owner, 1));
                LinearLayout.LayoutParams mlp = UiKit.layoutParams(-1, UiKit.dpToPx(ctx, 10));
                mlp.topMargin = UiKit.dpToPx(ctx, 4);
                studio.addView(mw, mlp);
                // Up to six status lines; the view starts empty and is stored on the owner as
                // statusText.
                TextView stat = UiKit.createTextView(ctx, "", 13f, UiKit.textPrimary, true);
                stat.setMaxLines(6);
                owner.statusText = stat;
                LinearLayout.LayoutParams slp = UiKit.layoutParams(-1, -2);
                slp.topMargin = UiKit.dpToPx(ctx, 4);
                studio.addView(stat, slp);

                row.addView(studio, new LinearLayout.LayoutParams(0, -1, 1.25f));
                root.addView(row, new FrameLayout.LayoutParams(-1, -1));
                break;
            }
            default: {  // program feed
                Context ctx = getContext();
                Intrinsics.checkNotNullExpressionValue(ctx, "getContext(...)");
                FrameLayout programView = PresentationController.wrapPreview(PresentationController.createFeedSurface(owner, ctx, "hdmi", 1), 16f / 9f, "", 0);
                root.addView(programView, new FrameLayout.LayoutParams(-1, -1));
                break;
            }
        }
        // Every branch adds exactly one child to root, which becomes the whole window content.
        setContentView(root);
    }
}

/*
 * Shows mixer output on an external presentation display and keeps that display in sync as
 * displays come and go. showPresentation builds an OutputPresentation in the current mode on the
 * first presentation-category display, or dismisses it when there is no such display or the
 * feature is disabled. refresh is meant to be called repeatedly. In "multi" mode it updates a
 * status text and tally colours, and rebuilds the whole layout when the set of monitored feeds or
 * the vertical output state changes. In "words" mode it looks up the selected verse only when the
 * selection changes. Surfaces created through createFeedSurface are recorded in feedTags so that
 * clearViews can release them from the switcher on dismissal.
 */
package app.director.ui;

import android.app.Presentation;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.AspectRatioFrameLayout;
import app.account.ActionHandler2;
import app.account.LicenseKt;
import app.account.TextHelpers;
import app.account.UiKit;
import app.account.ValueFormatter;

import com.fenviria.switcher.director.DirectorActivity;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class PresentationController implements DisplayManager.DisplayListener {
    /**
     * Display modes that the presentation can take.
     */
    public static final List MODES = CollectionsKt.listOf(new String[]{"program", "vertical", "multi", "words"});
    public final DirectorActivity activity;
    public final ControlPanel2 switcher;
    public final DirectorCommand listener;
    public final DisplayManager displayManager;
    public final Handler handler;
    /**
     * The presentation that is currently shown, or null.
     */
    public OutputPresentation presentation;
    public boolean enabled;
    public String mode;
    /**
     * Tags of the feed surfaces created for the current presentation. The multi-mode rebuild check
     * reads "hdmi_v" from this set.
     */
    public final HashSet feedTags;

    public TextView statusText;
    public ImageView artView;
    /**
     * Maps each shown source to the frame whose background refresh recolours as its tally.
     */
    public final HashMap feedViews;
    /**
     * Signature of the monitored feeds that refresh compares against, built by joining
     * collectMonitored with LabelFormatter.
     */
    public String lastSignature;
    /**
     * Selection key whose verse is shown. The initial "-" cannot equal a real key, so the first
     * words refresh always looks one up.
     */
    public String lastWords;

    public PresentationController(DirectorActivity a, ControlPanel2 switcher, DirectorCommand listener) {
        Intrinsics.checkNotNullParameter(a, "a");
        this.activity = a;
        this.switcher = switcher;
        this.listener = listener;
        this.displayManager = (DisplayManager) a.getSystemService(DisplayManager.class);
        this.handler = new Handler(Looper.getMainLooper());
        this.enabled = true;
        this.mode = "program";
        this.feedTags = new HashSet();
        this.feedViews = new HashMap();
        this.lastSignature = "";
        this.lastWords = "-";
    }

    /**
     * Places the surface inside an aspect-ratio frame on black. The frame is centred in an outer
     * black layout, so any space outside the ratio stays black. A label is overlaid in the given
     * colour with 6 dp horizontal padding only when the label text is non-empty.
     */
    public static FrameLayout wrapPreview(SurfaceView sv, float aspect, String label, int labelColor) {
        Context ctx = sv.getContext();
        Intrinsics.checkNotNull(ctx);
        AspectRatioFrameLayout ar = new AspectRatioFrameLayout(ctx, aspect);
        ar.setBackgroundColor(-16777216);
        ar.addView(sv, new FrameLayout.LayoutParams(-1, -1));

        if (label.length() > 0) {
            int bgDeep = UiKit.bgDeep;
            TextView tv = UiKit.createTextView(ctx, label, 11.0f, -1, true);
            tv.setBackgroundColor(labelColor);
            tv.setPadding(UiKit.dpToPx(ctx, 6), 0, UiKit.dpToPx(ctx, 6), 0);
            ar.addView(tv, new FrameLayout.LayoutParams(-2, -2, 8388659));
        }
        FrameLayout wrap = new FrameLayout(ctx);

        wrap.setBackgroundColor(-16777216);
        wrap.addView(ar, new FrameLayout.LayoutParams(-1, -1, 17));
        return wrap;
    }

    /**
     * Records the tag before attaching the surface callback, so clearViews can later release this
     * tag even if the surface is never created.
     */
    public static SurfaceView createFeedSurface(PresentationController presentationController, Context context, String str, int i) {
        presentationController.getClass();
        SurfaceView surfaceView = new SurfaceView(context);
        presentationController.feedTags.add(str);
        surfaceView.getHolder().addCallback(new MonitorSurfaceCallback(presentationController, str, i, -1));
        return surfaceView;
    }

    /**
     * Uses the same layer filter as MonitorServer.poll but with no four-feed limit.
     */
    public final ArrayList collectMonitored() {
        Iterable iterable = this.activity.collectLayers();
        Collection arrayList = new ArrayList();
        for (Object obj : iterable) {
            SurfaceSource2 surfaceSource2 = (SurfaceSource2) obj;
            if (((surfaceSource2 instanceof CameraStream) && ((CameraStream) surfaceSource2).active) || (surfaceSource2 instanceof LocalCameraSource) || (surfaceSource2 instanceof HdmiCardSource)) {
                arrayList.add(obj);
            }
        }
        return (ArrayList) arrayList;
    }

    public final void clearViews() {
        HashSet hashSet = this.feedTags;
        Iterator it = hashSet.iterator();
        Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
        while (it.hasNext()) {
            Object next = it.next();
            Intrinsics.checkNotNullExpressionValue(next, "next(...)");
            String str = (String) next;
            // Passes a null surface to the switcher for each recorded tag before the tags are
            // forgotten.
            this.switcher.addSurface(str, null, 1, -1);
        }
        hashSet.clear();
        this.statusText = null;
        this.artView = null;
        // With the view references cleared, refresh has nothing to update until a new presentation
        // fills them again.
        this.feedViews.clear();
    }

    public final void dismissPresentation() {
        Presentation presentation = this.presentation;
        if (presentation == null) {
            return;
        }
        // The field is cleared before dismissing, so a nested call made while dismissing returns
        // at the null check above. Exceptions from dismiss are ignored, and the views are cleared
        // regardless.
        this.presentation = null;
        try {
            presentation.dismiss();
        } catch (Exception unused) {
        }
        clearViews();
    }

    /**
     * Returns the first display in the presentation category. It returns null when there is no
     * DisplayManager, no such display, or the query throws.
     */
    public final Display findPresentationDisplay() {
        try {
            DisplayManager displayManager = this.displayManager;
            if (displayManager != null) {
                Display[] displays = displayManager.getDisplays("android.hardware.display.category.PRESENTATION");
                if (displays != null && displays.length != 0) {
                    return displays[0];
                }
                return null;
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }

    public final void refresh() {
        OutputPresentation presentation = this.presentation;
        if (presentation == null) {
            return;
        }
        // Only "multi" and "words" have per-refresh work; other modes do nothing here.
        if (Intrinsics.areEqual(this.mode, "multi")) {
            String w0 = CollectionsKt.joinToString(collectMonitored(), ",", "", "", -1, "...", new LabelFormatter(5));
            // Rebuild the layout when the monitored feeds or the vertical output changed
            if (!w0.equals(this.lastSignature) || this.activity.getVerticalOutput().isEnabled() != this.feedTags.contains("hdmi_v")) {
                dismissPresentation();
                showPresentation();
                return;
            }
            TextView textView = this.statusText;
            if (textView != null) {
                DirectorActivity directorActivity = this.activity;
                directorActivity.getClass();
                long currentTimeMillis = System.currentTimeMillis();

                RtmpSender rtmpSender = directorActivity.getOutputSink().rtmpSender;
                VideoRecorder videoRecorder = directorActivity.getOutputSink().recorder;
                StringBuilder sb = new StringBuilder();
                String str;
                String str2 = "\ud83d\udd34 LIVE ";
                // First status line: a live marker with the stream duration when connected.
                // Otherwise it shows a localized "connecting" text when a sender exists, or "not
                // live" when there is none.
                if (rtmpSender == null || !rtmpSender.connected) {
                    str2 = rtmpSender != null ? "\u23f3 " : "\u26aa ";
                    str = rtmpSender != null ? LicenseKt.localized("connecting", "\u0c15\u0c28\u0c46\u0c15\u0c4d\u0c1f\u0c4d \u0c05\u0c35\u0c41\u0c24\u0c4b\u0c02\u0c26\u0c3f") : LicenseKt.localized("not live", "\u0c32\u0c48\u0c35\u0c4d \u0c15\u0c3e\u0c26\u0c41");
                } else {
                    str = DirectorActivity.formatDuration((currentTimeMillis - rtmpSender.startedAtMs) / 1000);
                }
                sb.append(str2.concat(str));
                if (videoRecorder != null) {
                    sb.append("   \u23fa ".concat(DirectorActivity.formatDuration((currentTimeMillis - videoRecorder.startTime) / 1000)));
                }
                if (rtmpSender != null && rtmpSender.connected) {
                    AvcEncoder avcEncoder = directorActivity.bandwidthStats;
                    // The bitrate is shown in Mbps with one decimal. For example, 4,500,000 gives
                    // "4.5 Mbps". A missing stats object counts as 0.
                    sb.append(String.format("\n\ud83d\udcf6 %.1f Mbps", Arrays.copyOf(new Object[]{Double.valueOf((avcEncoder != null ? avcEncoder.bitrate : 0) / 1000000.0d)}, 1)));
                }
                if (!directorActivity.frameQueue.isEmpty()) {
                    sb.append("\n\ud83d\udcf1 ".concat(CollectionsKt.joinToString(directorActivity.frameQueue, " ", "", "", -1, "...", new ValueFormatter(23))));
                }
                sb.append("\n" + directorActivity.buildStatusLabel());
                // At most the first two alerts are shown, the same ones MonitorServer sends.
                Iterator it = CollectionsKt.take((List) directorActivity.lock, 2).iterator();
                while (it.hasNext()) {
                    sb.append("\n" + ((String) it.next()));
                }
                // A clock in US-locale 12-hour format closes the status text.
                sb.append("\n\ud83d\udd52 " + new SimpleDateFormat("hh:mm a", Locale.US).format(new Date(currentTimeMillis)));
                String sb2 = sb.toString();
                Intrinsics.checkNotNullExpressionValue(sb2, "toString(...)");
                textView.setText(sb2);
            }
            // Tally colours: program feed, preview feed, everything else black
            for (Map.Entry entry : (Set<Map.Entry>) this.feedViews.entrySet()) {
                SurfaceSource2 surfaceSource2 = (SurfaceSource2) entry.getKey();
                FrameLayout frameLayout = (FrameLayout) entry.getValue();
                frameLayout.setBackgroundColor(surfaceSource2 == this.switcher.currentLayer ? UiKit.danger : surfaceSource2 == this.switcher.previewLayer ? UiKit.success : -16777216);
            }
        } else if (Intrinsics.areEqual(this.mode, "words")) {
            Pair selection = this.activity.getActiveSelection();
            String l;
            if (selection != null) {
                l = selection.getFirst() + "|" + selection.getSecond();
                if (l == null) {
                    l = "";
                }
            } else {
                l = "";
            }
            // The selection key uses the same "first|second" form as MonitorServer. An unchanged
            // key skips the lookup entirely.
            if (l.equals(this.lastWords)) {
                return;
            }
            this.lastWords = l;
            // A cleared selection blanks the image. Since lastWords is updated first, this is not
            // repeated on later refreshes.
            if (selection == null) {
                ImageView imageView = this.artView;
                if (imageView != null) {
                    imageView.setImageBitmap(null);
                    return;
                }
                return;
            }
            // The callback is given the presentation, key and selection that were current when the
            // lookup started.
            this.activity.lookupVerse((String) selection.getFirst(), (String) selection.getSecond(), new ActionHandler2(this, presentation, l, selection, 4));
        }
    }

    public final void showPresentation() {
        Display findPresentationDisplay = findPresentationDisplay();
        // With no presentation display, or with the feature disabled, any shown presentation is
        // removed.
        if (findPresentationDisplay == null || !this.enabled) {
            dismissPresentation();
        } else {
            Presentation presentation = this.presentation;
            Display currentDisplay;
            // The existing presentation is kept when it already sits on the found display. A new
            // one is built only when there is none or its display id differs.
            if (presentation == null || (currentDisplay = presentation.getDisplay()) == null || currentDisplay.getDisplayId() != findPresentationDisplay.getDisplayId()) {
                dismissPresentation();
                String m = this.mode;
                try {
                    OutputPresentation outputPresentation = new OutputPresentation(findPresentationDisplay, m, this, this.activity);
                    outputPresentation.setOnDismissListener(new DismissListener(this, outputPresentation));
                    outputPresentation.show();
                    // The field is assigned only after show succeeds. On an exception it is left
                    // null, so the next call tries again.
                    this.presentation = outputPresentation;
                    int hashCode = m.hashCode();
                    String str = "Program";
                    // Chooses the log label through the string's hash code and then confirms with
                    // equals. Any mode that is not matched, "program" included, is logged as
                    // "Program".
                    if (hashCode != -1984141450) {
                        if (hashCode != 104256825) {
                            if (hashCode == 113318569 && m.equals("words")) {
                                str = "words";
                            }
                        } else if (m.equals("multi")) {
                            str = "multiview";
                        }
                    } else if (m.equals("vertical")) {
                        str = "9:16";
                    }
                    Log.i("StageMix", "HDMI: " + str + " on " + findPresentationDisplay.getName() + " " + findPresentationDisplay.getMode().getPhysicalWidth() + "x" + findPresentationDisplay.getMode().getPhysicalHeight());
                    Log.i("StageMix", "CI: HDMI mode ".concat(m));
                    // Words mode draws its first verse right away instead of waiting for the next
                    // periodic refresh.
                    if (m.equals("words")) {
                        refresh();
                    }
                } catch (Exception e) {
                    TextHelpers.logWarning("HDMI: ", e.getMessage(), "StageMix");
                    this.presentation = null;
                }
            }
        }
        // The listener runs on every call, whether the presentation was kept, built, dismissed or
        // failed.
        this.listener.invoke();
    }

    @Override 
    public final void onDisplayAdded(int i) {
        showPresentation();
    }

    @Override 
    public final void onDisplayChanged(int i) {
    }

    @Override 
    public final void onDisplayRemoved(int i) {
        showPresentation();
    }
}

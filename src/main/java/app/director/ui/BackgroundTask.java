/*
 * Runs one of five small jobs picked by mode, with its inputs held in four untyped fields and cast
 * back in run: mode 0 uploads a backup, 1 adds a video tile, 2 renders a caption into the mixer,
 * and 3, 4 and any other mode handle touch steps. A field of the wrong type for the chosen mode
 * throws ClassCastException. The five-argument constructor stores the caller's second and third
 * arguments crosswise, so run reads the caller's second argument as arg3 and the third as arg2.
 */
package app.director.ui;

import android.net.Uri;

/** Runs one of several small tasks, chosen by mode. */
public final class BackgroundTask implements Runnable {
    public final int mode;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;

    /**
     * Fixes mode 2 and stores all four arguments in the order given.
     */
    public BackgroundTask(final com.fenviria.switcher.director.DirectorActivity activity, final app.director.ui.TitleStyle design, final String fitLa, final String seTe) {
        this.mode = 2;
        this.arg1 = activity;
        this.arg2 = design;
        this.arg3 = fitLa;
        this.arg4 = seTe;
    }

    /**
     * The caller's arg2 goes to the arg3 field and arg3 to the arg2 field; for mode 0 that means
     * passing (context, church id, prefs, callback, 0).
     */
    public BackgroundTask(final Object arg1, final Object arg2, final Object arg3, final Object arg4, final int mode) {
        this.mode = mode;
        this.arg1 = arg1;
        this.arg2 = arg3;
        this.arg3 = arg2;
        this.arg4 = arg4;
    }

    @Override
    public final void run() {
        switch (this.mode) {
        case 0: {
            final android.content.Context ctx = (android.content.Context) this.arg1;
            final String chId = (String) this.arg3;
            final android.content.SharedPreferences prefs = (android.content.SharedPreferences) this.arg2;
            String err = null;
            app.api.ApiResponse r;
            // Any exception while building the backup, the JSON or the post leaves r null, which
            // is then reported as "network".
            try {
                final org.json.JSONObject backup = app.director.ui.BackupUtil.buildBackup(ctx, prefs);
                final org.json.JSONObject body = new org.json.JSONObject().put("action", "put").put("church_id", chId).put("data", backup);
                r = app.api.ApiClient.post(ctx, "backup", body, 120000);
            } catch (Exception e) { r = null; }
            // On success the dirty flag is cleared and the time and server version are stored,
            // with version 0 if the body has none; a failed response reports its error code, or
            // "error" when that code is empty.
            if (r == null) { err = "network"; } else if (r.isSuccess()) {
                prefs.edit().putBoolean("backupDirty", false).putLong("backupAt", System.currentTimeMillis()).putInt("backupVersion", r.body.optInt("version")).apply();
                err = null;
            } else { final String c = r.getErrorCode(); err = c.length() == 0 ? "error" : c; }
            android.util.Log.i("FenviRia", "CI: backup put ".concat(err != null ? err : "ok"));
            // The callback always runs, on this thread, with null for success or the error string.
            final kotlin.jvm.functions.Function1 cb = (kotlin.jvm.functions.Function1) this.arg4;
            cb.invoke(err);
            return;
        }
        case 1: {
            final com.fenviria.switcher.director.DirectorActivity activity = (com.fenviria.switcher.director.DirectorActivity) this.arg1;
            // Post-increment: the feed takes the current index and the activity's counter moves
            // on, so 3 gives the feed id 3 and leaves selectedIndex at 4.
            final int idx = activity.selectedIndex++;
            final Uri uri = (Uri) this.arg2;
            final String u = uri.toString();
            final kotlin.Triple capMeta = (kotlin.Triple) this.arg4;
            // capMeta supplies width, height and seed time as numbers, first to third.
            final int iW = ((Number) capMeta.getFirst()).intValue();
            final int iH = ((Number) capMeta.getSecond()).intValue();
            final long seedTime = ((Number) capMeta.getThird()).longValue();
            final String name = (String) this.arg3;
            final app.director.ui.VideoFeed feed = new app.director.ui.VideoFeed(idx, name, u, iW, iH, seedTime, activity);
            activity.addVideoTile(feed);
            // Saving after addVideoTile means the stored list already holds the new feed.
            activity.saveVideos();
            activity.toast(app.account.LicenseKt.localized("\ud83c\udfac \"" + name + "\" added \u2014 tap it to go LIVE (also in the full-screen list)", "\ud83c\udfac \"" + name + "\" \u0c1c\u0c4b\u0c21\u0c3f\u0c02\u0c1a\u0c3e\u0c02 \u2014 \u0c1f\u0c3e\u0c2a\u0c4d \u0c1a\u0c47\u0c38\u0c4d\u0c24\u0c47 \u0c32\u0c48\u0c35\u0c4d (\u0c2b\u0c41\u0c32\u0c4d \u0c38\u0c4d\u0c15\u0c4d\u0c30\u0c40\u0c28\u0c4d \u0c32\u0c3f\u0c38\u0c4d\u0c1f\u0c4d\u200c\u0c32\u0c4b \u0c15\u0c42\u0c21\u0c3e \u0c09\u0c02\u0c26\u0c3f)"));
            return;
        }
        case 2: {
            final com.fenviria.switcher.director.DirectorActivity activity = (com.fenviria.switcher.director.DirectorActivity) this.arg1;
            final app.director.ui.TitleStyle design = (app.director.ui.TitleStyle) this.arg2;
            final String fitLa = (String) this.arg3;
            final String seTe = (String) this.arg4;
            // The getVideoOutput result is not used; any exception here is swallowed, leaving the
            // previous bitmap and dirty flag as they were.
            try { final app.director.ui.ControlPanel2 gl = activity.getMixer(); activity.getVideoOutput();
                gl.lyricBitmap = app.director.ui.SlideRenderer.renderCaption(activity, design, fitLa, seTe);
                // The dirty flag is set only after the new bitmap is in place.
                gl.lyricDirty = true; } catch (Exception ignored) { }
            return;
        }
        case 3: {
            final kotlin.jvm.internal.Ref.BooleanRef consumed = (kotlin.jvm.internal.Ref.BooleanRef) this.arg1;
            // Marks the touch consumed, sets the clip level to 0 so the drawable shows nothing,
            // gives haptic feedback and then runs the callback.
            consumed.element = true; final android.graphics.drawable.ClipDrawable hole = (android.graphics.drawable.ClipDrawable) this.arg3; hole.setLevel(0); final android.widget.Button launch = (android.widget.Button) this.arg2; launch.performHapticFeedback(0); final kotlin.jvm.functions.Function0 cb = (kotlin.jvm.functions.Function0) this.arg4; cb.invoke();
            return;
        }
        case 4: {
            final kotlin.jvm.internal.Ref.BooleanRef consumedA = (kotlin.jvm.internal.Ref.BooleanRef) this.arg1;
            // Acts only while the first flag is still false, so a touch already consumed by mode 3
            // or the default branch shows no peek; it sets the second flag before the tap and
            // peek.
            if (!consumedA.element) { final kotlin.jvm.internal.Ref.BooleanRef consumedB = (kotlin.jvm.internal.Ref.BooleanRef) this.arg3; consumedB.element = true; final app.director.ui.StudioOverlay so = (app.director.ui.StudioOverlay) this.arg2; final android.widget.TextView hint = (android.widget.TextView) this.arg4; app.director.ui.StudioOverlay.hapticTap(hint); so.showPeek(); }
            return;
        }
        default: {
            final kotlin.jvm.internal.Ref.BooleanRef consumed = (kotlin.jvm.internal.Ref.BooleanRef) this.arg1;
            // Same steps as mode 3 but with a DirectorAction4 callback; every mode other than 0 to
            // 4 lands here.
            consumed.element = true; final android.graphics.drawable.ClipDrawable hole = (android.graphics.drawable.ClipDrawable) this.arg3; hole.setLevel(0); final android.widget.Button launch = (android.widget.Button) this.arg2; launch.performHapticFeedback(0); final app.director.ui.DirectorAction4 cb = (app.director.ui.DirectorAction4) this.arg4; cb.invoke();
            return;
        }
        }
    }
}

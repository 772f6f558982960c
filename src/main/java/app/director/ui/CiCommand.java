/*
 * Takes one scripted command string and performs on the director activity the action chosen by
 * mode. The actions range from showing a verse or song to injecting key events, adding tiles,
 * setting backgrounds and reporting save results. Several cases schedule follow-up steps on the
 * activity's main handler at fixed delays, so a command plays out over a few seconds. Case 14
 * loads or generates a bitmap and hands it to the mixer's own handler; on failure it posts a new
 * CiCommand in mode 17 or 18 back to the main handler. The two constructors differ only in
 * argument order.
 */
package app.director.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.account.DispatchTask;
import app.account.LicenseKt;
import com.fenviria.switcher.director.DirectorActivity;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/** Runs one scripted test command on the director; the mode picks the command. */
public final class CiCommand implements Runnable {
    public final DirectorActivity activity;
    public final String command;
    public final int mode;

    public CiCommand(DirectorActivity directorActivity, String str, int i) {
        this.mode = i;
        this.activity = directorActivity;
        this.command = str;
    }

    public CiCommand(String str, DirectorActivity directorActivity, int i) {
        this.mode = i;
        this.command = str;
        this.activity = directorActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Bitmap bitmap;
        String message;
        int i = this.mode;
        DirectorActivity directorActivity = this.activity;
        String str = this.command;
        switch (i) {
            case 0:
                // Treats the command as a scripture reference; a reference that does not parse is
                // only logged.
                PositionedText parseReference = BibleLookup.instance.parseReference(directorActivity, str);
                if (parseReference != null) {
                    directorActivity.showVerse(parseReference, null);
                    return;
                } else {
                    Log.w("FenviRia", "CI: bible not found ".concat(str));
                    return;
                }
            case 1:
                // Replaces the running order with the parsed items, saves it and lays it out
                // before the stepping starts.
                directorActivity.clientSessions = SlideRenderer.parseItems(str);
                directorActivity.saveOrder();
                directorActivity.applyLayout(0, 0);
                // Schedules testOrderSteps step actions 1.5 s apart, defaulting to 3, then a final
                // action 800 ms after the last one. With 3 steps they fire at 1500, 3000 and 4500
                // ms and the final one at 5300 ms. With 0 steps the loop is skipped and only the
                // final action runs, at 800 ms.
                int intExtra = directorActivity.getIntent().getIntExtra("testOrderSteps", 3);
                Handler handler = directorActivity.mainHandler;
                if (1 <= intExtra) {
                    int i2 = 1;
                    while (true) {
                        handler.postDelayed(new DirectorAction(directorActivity, 13), i2 * 1500L);
                        if (i2 == intExtra) {
                            break;
                        }
                        i2++;
                    }
                }
                handler.postDelayed(new DirectorAction(directorActivity, 14), intExtra * 1500L + 800);
                return;
            case 2:
                ControlPanel2 mixer = directorActivity.getMixer();
                Object parsed;
                try {
                    parsed = TransitionType.valueOf(str);
                } catch (Throwable th) {
                    parsed = kotlin.ResultKt.createFailure(th);
                }
                // unknown transition names fall back to a fade
                TransitionType transitionType = (TransitionType) (parsed instanceof kotlin.Result.Failure ? TransitionType.FADE : parsed);
                Intrinsics.checkNotNullParameter(transitionType, "<set-?>");
                mixer.transitionType = transitionType;
                // transBtn is a late-initialized view; reading it before it is set throws rather
                // than yielding null.
                TextView textView = directorActivity.transBtn;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("transBtn");
                    throw null;
                }
                // The button label and the transition preview are both refreshed from the value
                // now stored in the mixer.
                textView.setText(DirectorActivity.transitionLabel(directorActivity.getMixer().transitionType));
                directorActivity.refreshTransition();
                Log.i("FenviRia", "CI: transition " + directorActivity.getMixer().transitionType);
                return;
            case 3:
                // Shows a notice with the command as its first text and a fixed reference string
                // as its second.
                DirectorActivity.notifyWithDefaultKind(directorActivity, str, "John 3:16", null, 12);
                return;
            case 4:
                kotlin.text.Regex pattern = SongParser.sectionPattern;
                DirectorTask5 directorTask5 = new DirectorTask5(directorActivity, 5);
                // Only the first song parsed from the JSON is used; when none parses, nothing
                // happens.
                Song song = (Song) kotlin.collections.CollectionsKt.firstOrNull(SongParser.parseSongsJson(str, directorTask5));
                if (song != null) {
                    directorActivity.showSongLyric(song, 0, "lt");
                    Handler handler2 = directorActivity.mainHandler;
                    // After the first section is shown, two scene switch steps follow at 1.8 s and
                    // 3.6 s.
                    handler2.postDelayed(new SceneSwitchTask(directorActivity, song, 0), 1800L);
                    handler2.postDelayed(new SceneSwitchTask(directorActivity, song, 1), 3600L);
                    return;
                }
                return;
            case 5:
                VerseCardController voiceRecognizer = directorActivity.getVoiceRecognizer();
                voiceRecognizer.getClass();
                // Splits on '|' and feeds the pieces to the recognizer 700 ms apart, then runs the
                // host step 1.5 s after the last slot. For example, "a|b|c" sends at 0, 700 and
                // 1400 ms and runs the host step at 3600 ms. An empty command still yields one
                // empty piece.
                List split = kotlin.text.StringsKt.split(str, new String[]{"|"}, false, 0);
                Iterator it = split.iterator();
                int i3 = 0;
                while (true) {
                    boolean hasNext = it.hasNext();
                    DirectorActivity directorActivity2 = voiceRecognizer.activity;
                    if (!hasNext) {
                        directorActivity2.mainHandler.postDelayed(new HostTask(voiceRecognizer, 0), split.size() * 700L + 1500);
                        return;
                    }
                    Object next = it.next();
                    int i4 = i3 + 1;
                    // Guards the running index against int overflow, as Kotlin's indexed iteration
                    // does.
                    if (i3 < 0) {
                        kotlin.collections.CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    directorActivity2.mainHandler.postDelayed(new TextDispatchTask(voiceRecognizer, (String) next, 0), i3 * 700L);
                    i3 = i4;
                }
            case 6:
                directorActivity.setHdmiMode(str);
                return;
            case 7:
                // A leading "S+" means shift: the remainder is looked up as a KEYCODE_ name, and
                // meta state 65 is META_SHIFT_ON plus META_SHIFT_LEFT_ON. For example, "S+TAB"
                // sends KEYCODE_TAB with shift.
                boolean startsWith = kotlin.text.StringsKt.startsWith(str, "S+", false);
                int keyCodeFromString = KeyEvent.keyCodeFromString("KEYCODE_".concat(kotlin.text.StringsKt.removePrefix(str, "S+")));
                int i5 = startsWith ? 65 : 0;
                long uptimeMillis = SystemClock.uptimeMillis();
                // Dispatches a down event (action 0), then an up event (action 1) stamped 50 ms
                // later, so the two form one key press.
                directorActivity.dispatchKeyEvent(new KeyEvent(uptimeMillis, uptimeMillis, 0, keyCodeFromString, 0, i5));
                directorActivity.dispatchKeyEvent(new KeyEvent(uptimeMillis, uptimeMillis + 50, 1, keyCodeFromString, 0, i5));
                return;
            case 8:
                // The tile takes the current index as its id and advances it. Cases 8 and 9 differ
                // only in the label and the boolean passed to SlideView.
                int i6 = directorActivity.selectedIndex;
                directorActivity.selectedIndex = i6 + 1;
                FrameLayout frameLayout = directorActivity.webHost;
                if (frameLayout != null) {
                    directorActivity.addWebTile(new SlideView(i6, "CI overlay", str, true, directorActivity, frameLayout, null));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webHost");
                    throw null;
                }
            case 9:
                int i7 = directorActivity.selectedIndex;
                directorActivity.selectedIndex = i7 + 1;
                FrameLayout frameLayout2 = directorActivity.webHost;
                if (frameLayout2 != null) {
                    directorActivity.addWebTile(new SlideView(i7, "CI scene", str, false, directorActivity, frameLayout2, null));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webHost");
                    throw null;
                }
            case 10:
                // Splits "title|body" at the first '|', so "Hi|there" gives "Hi" and "there". With
                // no '|', the whole string is the title and the body is empty.
                DirectorActivity.notifyWithDefaultKind(directorActivity, kotlin.text.StringsKt.substringBefore(str, '|', str), kotlin.text.StringsKt.substringAfter(str, '|', ""), null, 12);
                return;
            case 11:
                // apply() saves the ticker text asynchronously, and the ticker is started right
                // after.
                directorActivity.getPrefs().edit().putString("tickerText", str).apply();
                directorActivity.startTicker();
                return;
            case 12:
                // The command is a file name relative to the app's external files directory.
                Uri uri = Uri.fromFile(new File(directorActivity.getExternalFilesDir(null), str));
                Intrinsics.checkNotNull(uri);
                kotlin.Triple captionSet = (kotlin.Triple) SlideRenderer.probeVideo(directorActivity, uri).session;
                Log.i("FenviRia", "CI: video probe " + captionSet);
                // When probing yields a triple, its two ints and its long become the video tile's
                // parameters; otherwise only the log line is written.
                if (captionSet != null) {
                    int tileId = directorActivity.selectedIndex++;
                    String uriString = uri.toString();
                    Intrinsics.checkNotNullExpressionValue(uriString, "toString(...)");
                    VideoFeed videoFeed = new VideoFeed(tileId, "CI video", uriString, ((Number) captionSet.getFirst()).intValue(), ((Number) captionSet.getSecond()).intValue(), ((Number) captionSet.getThird()).longValue(), directorActivity);
                    directorActivity.addVideoTile(videoFeed);
                    Handler handler3 = directorActivity.mainHandler;
                    // Playback steps follow at 0.8 s and 2.5 s after the tile is added.
                    handler3.postDelayed(new CiPlaybackTask(directorActivity, videoFeed, 0), 800L);
                    handler3.postDelayed(new CiPlaybackTask(directorActivity, videoFeed, 1), 2500L);
                    return;
                }
                return;
            case 13:
                RemoteController remoteController = directorActivity.gc;
                if (remoteController == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("gc");
                    throw null;
                }
                Intrinsics.checkNotNullParameter(str, "section");
                // Does nothing until the controller's page is ready. Then "songs" targets the song
                // search box and any other value the bible search box; the script scrolls its
                // section into view and focuses it 250 ms later.
                if (remoteController.pageReady) {
                    String str2 = str.equals("songs") ? "songSearch" : "bibleSearch";
                    remoteController.webView.evaluateJavascript("(function(){var e=document.getElementById('" + str2 + "');if(!e)return;var s=e.closest('section')||e;s.scrollIntoView({block:'start'});setTimeout(function(){e.focus()},250)})()", null);
                    return;
                }
                return;
            case 14:
                try {
                    // A "gen:" prefix asks for a generated 1280x720 background. Any other value
                    // has its first four characters dropped, and the rest is decoded as a file
                    // path.
                    if (kotlin.text.StringsKt.startsWith(str, "gen:", false)) {
                        bitmap = TeluguTextUtils.generateBackground(str, 1280, 720);
                    } else {
                        String path = str.substring(4);
                        Intrinsics.checkNotNullExpressionValue(path, "substring(...)");
                        bitmap = BitmapFactory.decodeFile(path);
                    }
                    // A decoded bitmap goes to the mixer on the mixer's handler. A null bitmap
                    // posts mode 17 and an exception posts mode 18 to the main handler; each of
                    // those removes the command string from grantedDevices.
                    if (bitmap != null) {
                        ControlPanel2 mixer2 = directorActivity.getMixer();
                        mixer2.handler.post(new DispatchTask(mixer2, str, bitmap, 16));
                        return;
                    } else {
                        directorActivity.mainHandler.post(new CiCommand(directorActivity, str, 17));
                        return;
                    }
                } catch (Exception e4) {
                    Log.w("FenviRia", "background " + str + ": " + e4.getMessage());
                    directorActivity.mainHandler.post(new CiCommand(directorActivity, str, 18));
                    return;
                }
            case 15:
                try {
                    File filesDir = directorActivity.getFilesDir();
                    // Overwrites songs.json in internal storage with the command text as UTF-8; a
                    // write error is logged and otherwise ignored.
                    kotlin.io.FilesKt.writeText(new File(filesDir, "songs.json"), str, kotlin.text.Charsets.UTF_8);
                    return;
                } catch (Exception e5) {
                    Log.w("FenviRia", "songs: " + e5);
                    return;
                }
            case 16:
                directorActivity.toast(str);
                return;
            case 17:
                directorActivity.grantedDevices.remove(str);
                return;
            case 18:
                directorActivity.grantedDevices.remove(str);
                return;
            case 19:
                directorActivity.paused = false;
                // A null result means the save succeeded.
                if (str == null) {
                    message = LicenseKt.localized("\u2601 Saved in the church account",
                            "\u2601 \u0c1a\u0c30\u0c4d\u0c1a\u0c3f \u0c05\u0c15\u0c4c\u0c02\u0c1f\u0c4d\u200c\u0c32\u0c4b \u0c38\u0c47\u0c35\u0c4d \u0c05\u0c2f\u0c3f\u0c02\u0c26\u0c3f");
                } else {
                    String localized = LicenseKt.localized("Could not save: ",
                            "\u0c38\u0c47\u0c35\u0c4d \u0c15\u0c3e\u0c32\u0c47\u0c26\u0c41: ");
                    // Maps known error codes to readable reasons; hashCode only narrows the case
                    // and equals confirms it. An unknown code is appended as is, so "timeout"
                    // gives the localized prefix followed by "timeout".
                    switch (str.hashCode()) {
                        case -1140481131:
                            if (str.equals("too_big")) {
                                str = LicenseKt.localized("too big (fewer pictures)",
                                        "\u0c1a\u0c3e\u0c32\u0c3e \u0c2a\u0c46\u0c26\u0c4d\u0c26\u0c26\u0c3f (\u0c1a\u0c3f\u0c24\u0c4d\u0c30\u0c3e\u0c32\u0c41 \u0c24\u0c17\u0c4d\u0c17\u0c3f\u0c02\u0c1a\u0c02\u0c21\u0c3f)");
                                break;
                            }
                            break;
                        case 356611223:
                            if (str.equals("not_in_plan")) {
                                str = LicenseKt.localized("not in this church's plan",
                                        "\u0c08 \u0c1a\u0c30\u0c4d\u0c1a\u0c3f \u0c2a\u0c4d\u0c32\u0c3e\u0c28\u0c4d\u200c\u0c32\u0c4b \u0c32\u0c47\u0c26\u0c41");
                                break;
                            }
                            break;
                        case 1503566841:
                            if (str.equals("forbidden")) {
                                str = LicenseKt.localized("only the owner or an admin can save",
                                        "\u0c2f\u0c1c\u0c2e\u0c3e\u0c28\u0c3f \u0c32\u0c47\u0c26\u0c3e \u0c05\u0c21\u0c4d\u0c2e\u0c3f\u0c28\u0c4d \u0c2e\u0c3e\u0c24\u0c4d\u0c30\u0c2e\u0c47 \u0c38\u0c47\u0c35\u0c4d \u0c1a\u0c47\u0c2f\u0c17\u0c32\u0c30\u0c41");
                                break;
                            }
                            break;
                    }
                    message = localized.concat(str);
                }
                directorActivity.toast(message);
                return;
            default:
                directorActivity.paused = false;
                // "forbidden" or "not_in_plan" turns backups off. Any other non-null value records
                // the current time in backupDirtySince, and null changes only the paused flag.
                if (!Intrinsics.areEqual(str, "forbidden") && !Intrinsics.areEqual(str, "not_in_plan")) {
                    if (str != null) {
                        directorActivity.backupDirtySince = System.currentTimeMillis();
                    }
                } else {
                    directorActivity.backupDisabled = true;
                }
                return;
        }
    }
}

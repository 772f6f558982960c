/*
 * Runs one director operation chosen by taskId, so a single Runnable type can be posted to a
 * Handler for many different steps. run switches on taskId: most cases call straight into
 * DirectorActivity or its mixer, outputs, on-air controller and recognizer, while a few build
 * bitmaps, write files or feed the sound classifier's level window. Case 6 chains further
 * instances with ids 22, 23 and 24 through the activity's main handler, so those steps run in that
 * order after fixed delays. Any id outside 0 to 28 falls to the default branch, which refreshes
 * the words panel and item views. Every throwable, checked or not, leaves run unchanged through
 * rethrow.
 */
package app.director.ui;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import app.account.LicenseKt;
import app.account.ValueFormatter;

import kotlin.Pair;

import com.fenviria.switcher.director.DirectorActivity;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.Regex;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class DirectorAction implements Runnable {
    /**
     * Chooses the branch of run; values 0 to 28 have their own cases and anything else takes the
     * default refresh.
     */
    public final int taskId;
    public final DirectorActivity activity;

    public DirectorAction(DirectorActivity activity, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            switch (this.taskId) {
                case 0: {
                    DirectorActivity activity = this.activity;
                    // Builds a 300×120 placeholder caption: a partly transparent amber fill (alpha
                    // 200 of 255) with bold black text at size 60 drawn from (60, 80).
                    Bitmap logo = Bitmap.createBitmap(300, 120, Bitmap.Config.ARGB_8888);
                    Intrinsics.checkNotNullExpressionValue(logo, "createBitmap(...)");
                    Canvas canvas = new Canvas(logo);
                    canvas.drawColor(Color.argb(200, 247, 181, 0));
                    Paint paint = new Paint();
                    paint.setColor(-16777216);
                    paint.setTextSize(60.0f);
                    paint.setFakeBoldText(true);
                    canvas.drawText("LOGO", 60.0f, 80.0f, paint);
                    ControlPanel2 mixer = activity.getMixer();
                    // The bitmap is assigned before captionDirty and showCaption are set, so once
                    // the flags are raised the new bitmap is already in place.
                    mixer.captionBitmap = logo;
                    mixer.captionDirty = true;
                    activity.getMixer().showCaption = true;
                    return;
                }

                case 1: {
                    DirectorActivity activity = this.activity;
                    Object item = null;
                    // Linear search over activeSessions for the first scene whose meta has kind
                    // equal to countdown; scenes with null meta compare as null and are skipped.
                    Iterator it = activity.activeSessions.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            Object next = it.next();
                            JSONObject meta = ((SlideView) next).meta;
                            if (Intrinsics.areEqual(meta != null ? meta.optString("kind") : null, "countdown")) {
                                item = next;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    SlideView slideView = (SlideView) item;
                    // When no countdown scene exists, nothing is tapped.
                    if (slideView != null) {
                        activity.onSceneTapped(slideView);
                    }
                    return;
                }

                case 2: {
                    DirectorActivity activity = this.activity;
                    activity.startAutoMode();
                    return;
                }

                case 3: {
                    DirectorActivity activity = this.activity;
                    File file = new File(activity.getCacheDir(), "ci_poster.png");
                    // Draws white anti-aliased text (Paint flag 1) over a generated 1280×720
                    // background, then saves it as a PNG in the cache directory.
                    Bitmap background = TeluguTextUtils.generateBackground("gen:sunrise", 1280, 720);
                    Canvas canvas = new Canvas(background);
                    Paint paint = new Paint(1);
                    paint.setColor(-1);
                    paint.setTextSize(90.0f);
                    canvas.drawText("CI PICTURE", 380.0f, 380.0f, paint);
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        // PNG is lossless, so compress ignores the quality value 100.
                        background.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            CloseableKt.closeFinally(fileOutputStream, th);
                        }
                    }
                    CloseableKt.closeFinally(fileOutputStream, null);
                    // The file is only added after its stream has been closed.
                    activity.addPictures(CollectionsKt.listOf(Uri.fromFile(file)));
                    return;
                }

                case 4: {
                    DirectorActivity activity = this.activity;
                    // Takes the last entry of audioBuffers as a SurfaceSource; an empty list gives
                    // null and the case does nothing.
                    SurfaceSource surfaceSource = (SurfaceSource) CollectionsKt.lastOrNull(activity.audioBuffers);
                    if (surfaceSource != null) {
                        activity.getMixer().showLayer(surfaceSource);
                        Log.i("Lumora", "CI: picture live " + surfaceSource.width + "" + surfaceSource.height);
                        return;
                    }
                    return;
                }

                case 5: {
                    DirectorActivity activity = this.activity;
                    // Recording and live streams are stopped before the last recording path is
                    // read; a null path logs a no-recording message, and the HDR recording is
                    // stopped last.
                    activity.getOutputs().stopRecording();
                    activity.stopLiveStreams();
                    String recording = activity.getOutputs().lastRecordingPath();
                    Log.i("Lumora", "".concat(recording == null ? "no recording" : recording));
                    activity.stopHdrRecording();
                    return;
                }

                case 6: {
                    // Builds a sample song with three TextPair lines, the third with an empty
                    // first field, and passes it to showSongLyric with 0 and an empty label.
                    Song song = new Song("ci-lyrics", null, "CI song", null, null, null, 0, CollectionsKt.listOf(new TextPair[]{new TextPair("1", "\u0c2f\u0c47\u0c38\u0c41 \u0c30\u0c15\u0c4d\u0c24\u0c2e\u0c41 \u0c1c\u0c2f\u0c2e\u0c41", "Jesus blood victory"), new TextPair("2", "\u0c38\u0c4d\u0c24\u0c41\u0c24\u0c3f \u0c2e\u0c39\u0c3f\u0c2e \u0c18\u0c28\u0c24 \u0c28\u0c40\u0c15\u0c47", "Praise glory honour to you"), new TextPair("", "\u0c39\u0c32\u0c4d\u0c32\u0c46\u0c32\u0c42\u0c2f\u0c3e \u0c39\u0c32\u0c4d\u0c32\u0c46\u0c32\u0c42\u0c2f\u0c3e \u0c06\u0c2e\u0c47\u0c28\u0c4d", "Hallelujah amen")}), 122);
                    DirectorActivity activity = this.activity;
                    activity.showSongLyric(song, 0, "");
                    // The on-air controller is enabled before the delayed steps below feed it
                    // recognized text.
                    activity.getOnAir().enabled = true;
                    Handler handler = activity.mainHandler;
                    // Delays count from this moment: at 1.5 s case 22 sends a short phrase with
                    // false, at 2.5 s case 23 sends a longer line with true, and at 5 s case 24
                    // logs the current part and clears the lower third.
                    handler.postDelayed(new DirectorAction(activity, 22), 1500L);
                    handler.postDelayed(new DirectorAction(activity, 23), 2500L);
                    handler.postDelayed(new DirectorAction(activity, 24), 5000L);
                    return;
                }

                case 7: {
                    DirectorActivity activity = this.activity;
                    PositionedText reference = BibleLookup.instance.parseReference(activity, "");
                    // A null reference skips showVerse; otherwise the verse goes to the lower
                    // position.
                    if (reference != null) {
                        activity.showVerse(reference, "lower");
                    }
                    return;
                }

                case 8: {
                    DirectorActivity activity = this.activity;
                    try {
                        File songsFile = new File(activity.getFilesDir(), "songs.json");
                        Regex accountState = SongParser.sectionPattern;
                        // Overwrites songs.json with a single song whose id is sjunk and whose
                        // title is empty; any write failure is swallowed so the reload below still
                        // runs.
                        FilesKt.writeText(songsFile, SongParser.songsToJson(CollectionsKt.listOf(new Song("sjunk", null, "", null, "", null, 0, null, 234))), Charsets.UTF_8);
                    } catch (Exception ignored) {
                    }
                    // cameraItems is cleared before loadSongs, and the resulting song count is
                    // logged.
                    activity.cameraItems = null;
                    Log.i("Lumora", "CI: songs after clean " + activity.loadSongs().size());
                    return;
                }

                case 9: {
                    DirectorActivity activity = this.activity;
                    // Item views are refreshed only when settingsButton exists.
                    if (activity.settingsButton != null) {
                        activity.refreshItemViews();
                        return;
                    }
                    return;
                }

                case 10: {
                    DirectorActivity activity = this.activity;
                    activity.setVerticalEnabled(true);
                    return;
                }

                case 11: {
                    this.activity.startBackup(false);
                    return;
                }

                case 12: {
                    DirectorActivity activity = this.activity;
                    ReplayBuffer videoOutput = activity.getVideoOutput();
                    MediaFormat format = videoOutput.videoFormat;
                    Object error = null;
                    // With no video format yet, the step stops at a localized not-ready message
                    // instead of starting a recorder.
                    if (format == null) {
                        error = LicenseKt.localized("The 9:16 picture isn't ready yet", "9:16 \u0c1a\u0c3f\u0c24\u0c4d\u0c30\u0c02 \u0c07\u0c02\u0c15\u0c3e \u0c38\u0c3f\u0c26\u0c4d\u0c27\u0c02 \u0c15\u0c3e\u0c32\u0c47\u0c26\u0c41");
                    } else {
                        VideoRecorder previousRecorder = videoOutput.recorder;
                        // Any running recorder is detached from videoOutput before stop is called,
                        // so videoOutput holds at most one recorder.
                        if (previousRecorder != null) {
                            videoOutput.recorder = null;
                            previousRecorder.stop();
                        }
                        try {
                            // The new recorder uses the stored video and audio formats and a
                            // DeferredAction(3, videoOutput) callback, and is stored only after
                            // start succeeds; a failed start leaves recorder null and reports the
                            // exception message.
                            VideoRecorder recorder = new VideoRecorder(videoOutput.activity, format, videoOutput.audioFormat, new DeferredAction(3, videoOutput), "LUMORA_9x16");
                            recorder.start();
                            videoOutput.recorder = recorder;
                            error = null;
                        } catch (Exception e) {
                            error = e.getMessage();
                        }
                    }
                    String message = (String) error;
                    // Only a non-null message is toasted, so an exception without a message shows
                    // nothing.
                    if (message != null) {
                        activity.toast("9:16: ".concat(message));
                        return;
                    }
                    return;
                }

                case 13: {
                    this.activity.moveSelection(1);
                    return;
                }

                case 14: {
                    DirectorActivity activity = this.activity;
                    Pair statusLine = activity.buildStatusLine();
                    String order;
                    // Either a null status line or a null first value logs a dash.
                    if (statusLine == null || (order = (String) statusLine.getFirst()) == null) {
                        order = "-";
                    }
                    Log.i("Lumora", "CI: order now ".concat(order));
                    activity.currentIndex = -1;
                    return;
                }

                case 15: {
                    DirectorActivity activity = this.activity;
                    // A finishing activity gets no file work and no dialog.
                    if (activity.isFinishing()) {
                        return;
                    }
                    File lastSnapshot = activity.lastSnapshotFile;
                    // The snapshot file is taken and cleared at once, so a later run of this step
                    // does not see it again unless it is set anew.
                    activity.lastSnapshotFile = null;
                    File crashDir = new File(activity.getFilesDir(), "crash");
                    crashDir.mkdirs();
                    File[] crashFiles = crashDir.listFiles(new LogFileFilter(1));
                    // listFiles returns null when the directory can't be read, which is treated as
                    // no reports.
                    if (crashFiles == null) {
                        crashFiles = new File[0];
                    }
                    // Reports are sorted with OrderingComparator(2) before they are joined and
                    // attached.
                    List<File> reports = ArraysKt.sortedWith(crashFiles, new OrderingComparator(2));
                    // With no crash files, only an abnormal-end notice for the snapshot is shown,
                    // and only if a snapshot existed.
                    if (reports.isEmpty()) {
                        if (lastSnapshot != null) {
                            activity.showReportFile(lastSnapshot, LicenseKt.localized("\u26a0 The live / recording did not end normally (the app closed or the tablet switched off)", "\u26a0 \u0c32\u0c48\u0c35\u0c4d / \u0c30\u0c3f\u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c3f\u0c02\u0c17\u0c4d \u0c38\u0c30\u0c3f\u0c17\u0c3e \u0c2e\u0c41\u0c17\u0c3f\u0c2f\u0c32\u0c47\u0c26\u0c41 (\u0c2f\u0c3e\u0c2a\u0c4d \u0c2e\u0c42\u0c38\u0c41\u0c15\u0c41\u0c2a\u0c4b\u0c2f\u0c3f\u0c02\u0c26\u0c3f \u0c32\u0c47\u0c26\u0c3e \u0c1f\u0c3e\u0c2c\u0c4d\u0c32\u0c46\u0c1f\u0c4d \u0c06\u0c17\u0c3f\u0c2a\u0c4b\u0c2f\u0c3f\u0c02\u0c26\u0c3f)"));
                        }
                        return;
                    }
                    // Joins every report with no separator, prefix or postfix; a limit of -1 means
                    // no truncation, so the ... marker is never used, and ValueFormatter(11) turns
                    // each file into text.
                    String reportText = CollectionsKt.joinToString(reports, "", "", "", -1, "...", new ValueFormatter(11));
                    Log.i("Lumora", "CI: crash report " + reports.size());
                    // Attachments are the sorted reports followed by the snapshot when there is
                    // one; for example, two reports and a snapshot give three files.
                    ArrayList attachments = (ArrayList) CollectionsKt.plus(reports, lastSnapshot != null ? CollectionsKt.listOf(lastSnapshot) : CollectionsKt.emptyList());
                    // The positive button hands attachments, joined text, reports and snapshot to
                    // CrashReportSender; the negative button gets reports, snapshot and activity
                    // through DirectorClickListener.
                    new AlertDialog.Builder(activity).setTitle(LicenseKt.localized("\ud83e\ude7a Lumora Studio closed suddenly last time", "\ud83e\ude7a \u0c2a\u0c4b\u0c2f\u0c3f\u0c28\u0c38\u0c3e\u0c30\u0c3f Lumora Studio \u0c05\u0c15\u0c38\u0c4d\u0c2e\u0c3e\u0c24\u0c4d\u0c24\u0c41\u0c17\u0c3e \u0c2e\u0c42\u0c38\u0c41\u0c15\u0c41\u0c2a\u0c4b\u0c2f\u0c3f\u0c02\u0c26\u0c3f")).setMessage(LicenseKt.localized("Please send the report to LUMORA so we can fix it. It has only technical details (no stream keys, no passwords).", "\u0c26\u0c2f\u0c1a\u0c47\u0c38\u0c3f \u0c08 \u0c30\u0c3f\u0c2a\u0c4b\u0c30\u0c4d\u0c1f\u0c4d LUMORA \u0c15\u0c3f \u0c2a\u0c02\u0c2a\u0c02\u0c21\u0c3f, \u0c2e\u0c47\u0c2e\u0c41 \u0c38\u0c30\u0c3f\u0c1a\u0c47\u0c38\u0c4d\u0c24\u0c3e\u0c02. \u0c07\u0c02\u0c26\u0c41\u0c32\u0c4b \u0c38\u0c3e\u0c02\u0c15\u0c47\u0c24\u0c3f\u0c15 \u0c35\u0c3f\u0c35\u0c30\u0c3e\u0c32\u0c41 \u0c2e\u0c3e\u0c24\u0c4d\u0c30\u0c2e\u0c47 \u0c09\u0c02\u0c1f\u0c3e\u0c2f\u0c3f (\u0c38\u0c4d\u0c1f\u0c4d\u0c30\u0c40\u0c2e\u0c4d \u0c15\u0c40, \u0c2a\u0c3e\u0c38\u0c4d\u200c\u0c35\u0c30\u0c4d\u0c21\u0c4d\u200c\u0c32\u0c41 \u0c09\u0c02\u0c21\u0c35\u0c41).")).setPositiveButton(LicenseKt.localized("", ""), new CrashReportSender(activity, attachments, reportText, reports, lastSnapshot)).setNegativeButton(LicenseKt.localized("Not now", "\u0c07\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c41 \u0c15\u0c3e\u0c26\u0c41"), new DirectorClickListener(reports, lastSnapshot, activity)).show();
                    return;
                }

                case 16: {
                    DirectorActivity activity = this.activity;
                    // Auto camera turns on only when the current plan has cameraPro; otherwise the
                    // step does nothing.
                    if (LicenseKt.getPlan(activity).cameraPro) {
                        activity.setAutoCamera(true);
                        return;
                    }
                    return;
                }

                case 17: {
                    DirectorActivity activity = this.activity;
                    activity.refreshWordsPanel();
                    activity.refreshItemViews();
                    return;
                }

                case 18: {
                    this.activity.getLowerThirdStyle().running = false;
                    return;
                }

                case 19: {
                    DirectorActivity activity = this.activity;
                    activity.refreshWordsPanel();
                    activity.refreshItemViews();
                    return;
                }

                case 20: {
                    // Feeds synthetic levels: a gentle wave for 12 s, then an on/off pattern.
                    int step = 0;
                    long startMillis = System.currentTimeMillis();
                    // Blocks whichever thread calls run for about 28 s, sleeping 21 ms after each
                    // sample.
                    while (System.currentTimeMillis() - startMillis < 28000) {
                        double elapsedSeconds = (System.currentTimeMillis() - startMillis) / 1000.0d;
                        // Before 12 s the level is 0.1 plus 0.02·sin(step/7), which ranges from
                        // 0.08 to 0.12 (step 0 gives 0.1, step 11 about 0.12). After 12 s, steps
                        // whose remainder mod 12 is 0 to 6 give 0.12 and the other five give
                        // 0.003.
                        float level = elapsedSeconds < 12.0d ? ((float) Math.sin(step / 7.0d)) * 0.02f + 0.1f : step % 12 < 7 ? 0.12f : 0.003f;
                        SoundClassifier soundClassifier = this.activity.animator;
                        float[] samples = soundClassifier.window;
                        int writeIndex = soundClassifier.writeIndex;
                        // Writes into the classifier's ring buffer directly: the sample lands at
                        // writeIndex, which then wraps modulo size; for example, with size 100,
                        // index 99 goes back to 0.
                        samples[writeIndex] = level;
                        soundClassifier.writeIndex = (writeIndex + 1) % soundClassifier.size;
                        int filled = soundClassifier.count;
                        // count grows by one per sample until it reaches size, then stays there as
                        // old samples are overwritten.
                        if (filled < soundClassifier.size) {
                            soundClassifier.count = filled + 1;
                        }
                        step++;
                        Thread.sleep(21L);
                    }
                    return;
                }

                case 21: {
                    this.activity.setLocked(true);
                    return;
                }

                case 22: {
                    // Cases 22 and 23 hand text to the on-air controller: 22 passes a short phrase
                    // with false, and 23 passes the second lyric line's English text in lower case
                    // with true.
                    this.activity.getOnAir().onRecognized("praise glory", false);
                    return;
                }

                case 23: {
                    this.activity.getOnAir().onRecognized("praise glory honour to you", true);
                    return;
                }

                case 24: {
                    DirectorActivity activity = this.activity;
                    Pair part = null;
                    Song currentSong = activity.currentSong;
                    if (currentSong != null) {
                        // A song counts only while isSongActive is true; then it is paired with
                        // songIndex.
                        if (!activity.isSongActive()) {
                            currentSong = null;
                        }
                        if (currentSong != null) {
                            Integer songIndex = activity.songIndex;
                            part = new Pair(currentSong, songIndex);
                        }
                    }
                    // The logged part is 1-based: songIndex 0 logs 1, and with no active song it
                    // logs null.
                    Log.i("Lumora", "CI: lyrics part now " + (part != null ? Integer.valueOf(((Number) part.getSecond()).intValue() + 1) : null));
                    activity.clearLowerThird();
                    return;
                }

                case 25: {
                    this.activity.getVoiceRecognizer().startListening();
                    return;
                }

                case 26: {
                    DirectorActivity activity = this.activity;
                    activity.refreshWordsPanel();
                    activity.refreshItemViews();
                    return;
                }

                case 27: {
                    AutoLyricsController controller = this.activity.getOnAir();
                    DirectorActivity owner = controller.activity;
                    // Auto lyrics start only when the autoLyrics preference is on, the plan
                    // includes songsLyrics and the controller is not already enabled.
                    if (owner.getPrefs().getBoolean("autoLyrics", false) && LicenseKt.getPlan(owner).songsLyrics && !controller.enabled) {
                        controller.enabled = true;
                        // The recognizer is started only if it is not already listening, so a
                        // running session is left alone.
                        if (!owner.getVoiceRecognizer().isListening()) {
                            controller.startRecognizer();
                            return;
                        }
                        return;
                    }
                    return;
                }

                case 28: {
                    this.activity.refreshWordsPanel();
                    return;
                }

                // Ids 17, 19, 26 and any unknown id all refresh the words panel and item views; 28
                // refreshes only the words panel.
                default: {
                    DirectorActivity activity = this.activity;
                    activity.refreshWordsPanel();
                    activity.refreshItemViews();
                    return;
                }
            }
        } catch (Throwable thrown) {
            // rethrow never returns; the throw keyword only lets the compiler treat this branch as
            // ending run.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions (file writes, sleeps) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so this cast performs no check and the original throwable is thrown as is.
        throw (T) thrown;
    }
}

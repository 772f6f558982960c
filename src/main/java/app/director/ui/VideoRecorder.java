/*
 * Frames go from enqueue into frameQueue and are taken by the thread start() creates. The volatile
 * recording flag is set at construction and cleared by stop(); it gates new frames, and stop()
 * then joins that thread. Calling stop() before start() skips the join and reports a location
 * built from the empty fileName.
 */
package app.director.ui;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;

import app.account.LicenseKt;
import app.account.TextHelpers;
import app.audio.AudioTask;
import kotlin.jvm.functions.Function0;

/**
 * Records to an mp4 named "&lt;prefix&gt;_&lt;yyyyMMdd_HHmmss&gt;.mp4": on API 29+ in the shared
 * Movies/STAGE REEL collection via MediaStore, below that in the app's external Movies/STAGE REEL folder.
 * Frames passed to enqueue() are handled by the "gc-rec" thread started in start().
 */
public final class VideoRecorder {
    public final Context context;
    public final Function0 skipIterations;

    /** When set, stop() returns this text instead of the saved-location message. */
    public volatile String savedPath;
    public Thread compColor;

    /** Frames waiting for the recording thread. */
    public final LinkedBlockingQueue<FrameHeader> frameQueue;
    public final MediaFormat videoFormat;
    public final MediaFormat audioFormat;
    public final String updateLabels;

    /**
     * Starts true, so frames offered before start() are already queued.
     */
    public volatile boolean recording;
    public ParcelFileDescriptor outputDescriptor;
    public MediaMuxer muxer;
    public Uri outputUri;
    public File outputFile;
    public String fileName;

    public VideoRecorder(Context context, MediaFormat video, MediaFormat audio, Function0 sink, String tag) {
        this.context = context;
        this.videoFormat = video;
        this.audioFormat = audio;
        this.skipIterations = sink;
        this.updateLabels = tag;
        this.frameQueue = new LinkedBlockingQueue<>();
        this.recording = true;
        this.fileName = "";
        // Captured at construction, not when start() runs.
        this.startTime = System.currentTimeMillis();
    }

    public final long startTime;

    /** Queues a frame while recording; frames are dropped after stop(). */
    public final void enqueue(FrameHeader bitmap) {
        if (this.recording) {
            // The queue is unbounded, so offer never blocks and always succeeds; the queue grows
            // while the recording thread lags.
            this.frameQueue.offer(bitmap);
        }
    }

    /** Creates the output file and its muxer, then starts the recording thread. */
    public final void start() {
        try {
            Pattern pattern = Pattern.compile("[^A-Za-z0-9_-]");
            // Each character outside letters, digits, '_' and '-' becomes '_', e.g. "Cam 1/A" →
            // "Cam_1_A".
            String safePrefix = pattern.matcher(this.updateLabels).replaceAll("_");
            Locale range = Locale.US;
            // Locale.US keeps the timestamp in ASCII digits whatever the device language. Two
            // recordings with the same prefix started in the same second get the same name.
            this.fileName = safePrefix + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", range).format(new Date()) + ".mp4";
            String sepLen = Environment.DIRECTORY_MOVIES;
            int totalHeight = Build.VERSION.SDK_INT;
            // From API 29 the file goes through MediaStore into the shared collection; is_pending
            // 1 keeps the entry hidden from other apps until it is cleared.
            if (totalHeight >= 29) {
                Context parseObjects = this.context;
                ContentValues trackColors = new ContentValues();
                trackColors.put("_display_name", this.fileName);
                trackColors.put("mime_type", "video/mp4");
                trackColors.put("relative_path", sepLen + "/STAGE REEL");
                trackColors.put("is_pending", 1);
                Uri resolver = parseObjects.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, trackColors);
                if (resolver == null) {
                    throw new IllegalStateException("no storage");
                }
                this.outputUri = resolver;
                ParcelFileDescriptor enhancement = parseObjects.getContentResolver().openFileDescriptor(resolver, "rw");
                if (enhancement == null) {
                    throw new IllegalStateException("no file");
                }
                this.outputDescriptor = enhancement;
                // Output format 0 is MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4.
                this.muxer = new MediaMuxer(enhancement.getFileDescriptor(), 0);
            } else {
                Context external = this.context;
                File directory = external.getExternalFilesDir(sepLen);
                File collectionPersists = new File(directory, "STAGE REEL");
                collectionPersists.mkdirs();
                this.outputFile = new File(collectionPersists, this.fileName);
                File canvas = this.outputFile;
                Objects.requireNonNull(canvas);
                this.muxer = new MediaMuxer(canvas.getAbsolutePath(), 0);
            }
            Function0 action = this.skipIterations;
            Thread thread = new Thread(new AudioTask(5, this), "gc-rec");
            thread.start();
            compColor = thread;
            // The callback runs only after the muxer exists and the thread is running; any earlier
            // failure skips it.
            action.invoke();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Stops recording, waits up to 5 s for the recording thread and returns the user-visible status line. */
    public final String stop() {
        try {
            // Cleared first so that enqueue drops frames arriving during shutdown.
            this.recording = false;
            Thread thread = this.compColor;
            if (thread != null) {
                // Waits at most 5000 ms and returns even if the thread is still running. An
                // interruption throws InterruptedException through sneakyThrow.
                thread.join(5000L);
            }
            // Read through a volatile field because another thread may set it.
            String path = this.savedPath;
            if (path == null) {
                String label = LicenseKt.localized("Saved to ", "\u0c38\u0c47\u0c35\u0c4d \u0c05\u0c2f\u0c3f\u0c02\u0c26\u0c3f: ");
                String location;
                if (Build.VERSION.SDK_INT >= 29) {
                    location = TextHelpers.concatStrings("Movies/STAGE REEL/", this.fileName);
                } else {
                    File file = this.outputFile;
                    // String.valueOf turns a missing file into the text "null".
                    location = String.valueOf(file != null ? file.getAbsolutePath() : null);
                }
                path = TextHelpers.plusStrings(label, location);
            }
            return path;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

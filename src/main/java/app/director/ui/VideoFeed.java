/*
 * A locally loaded video used as a mixer source. attach wraps the texture in a Surface and starts
 * decoding; startDecoding launches a decode thread and, when not rendering, a sound thread; each
 * thread gets the current generation and a common sync time. stopThreads raises the generation,
 * waits briefly for both threads and clears leftover sound. release stops the threads and then
 * frees the surface. The volatile fields are shared with those worker threads.
 */
package app.director.ui;

/** A locally loaded video as a mixer source: one thread decodes the video into the attached
 *  surface, a second one feeds its sound to the audio capture. */
public final class VideoFeed extends SurfaceSource2 {

    public volatile boolean looping = false;
    public volatile boolean stalled = false;
    public volatile String status = "";
    public String title;
    public final String uri;
    public final int videoWidth;
    public final int videoHeight;
    public volatile long startPosition = 0L;
    public android.view.Surface surface;
    public volatile boolean stopping = false;
    public volatile int generation = 0;
    public volatile kotlin.jvm.functions.Function0 frameSource;
    public Thread videoThread;
    public final long seedTime;
    public final android.content.Context context;
    public volatile boolean soundEnabled = true;
    public volatile app.director.ui.AudioCapture soundSource;
    public Thread soundThread;

    public VideoFeed(final int id, final String title, final String uri, final int videoWidth, final int videoHeight, final long seedTime, final android.content.Context context) {
        super(id);
        this.title = title;
        this.uri = uri;
        this.seedTime = seedTime;
        this.context = context;
        // Sizes below 1 are clamped to 1, so a width of 0 becomes 1.
        this.videoWidth = videoWidth >= 1 ? videoWidth : 1;
        this.videoHeight = videoHeight >= 1 ? videoHeight : 1;
    }

    @Override
    public final int getWidth2() { return videoWidth; }
    @Override
    public final int getHeight2() { return videoHeight; }

    @Override
    public final String getName() { return title; }

    @Override
    public final void attach(final android.graphics.SurfaceTexture texture) {
        this.surface = new android.view.Surface(texture);
        this.startDecoding(true);
    }

    /** Starts the decode thread; with render=false also marks the feed stalled and starts the sound thread. */
    public final void startDecoding(final boolean render) {
        // Does nothing before attach or after release, while no surface is set.
        if (this.surface == null) return;
        final android.view.Surface surf = this.surface;
        final int gen = this.generation;
        final long seek = this.startPosition;
        // A non-rendering start is marked stalled before its threads begin.
        if (!render) { this.stalled = true; }
        // Sync time is 120 ms ahead on the nanoTime clock; video and sound threads receive the
        // same value as a common start point.
        final long sync = System.nanoTime() + 120000000L;
        final Thread video = new Thread(new app.director.ui.VideoDecodeTask(this, surf, seek, render, sync, gen), "gc-video");
        video.start();
        this.videoThread = video;
        // The sound thread starts only on a non-rendering start with sound enabled and a capture
        // set, so attach, which passes true, never starts one.
        if (!render && soundEnabled && soundSource != null) {
            final Thread sound = new Thread(new app.director.ui.VideoAudioExtractor(this, seek, sync, gen), "gc-video-sound");
            sound.start();
            this.soundThread = sound;
        }
    }

    /**
     * Waits up to 1.5 s for each thread; a join that times out leaves that thread running, yet the
     * references are cleared and the flags reset anyway.
     */
    public final void stopThreads() {
        this.stopping = true;
        this.generation++;
        if (this.videoThread != null) {
            try { this.videoThread.join(1500); } catch (Exception ignored) { }
        }
        if (this.soundThread != null) {
            try { this.soundThread.join(1500); } catch (Exception ignored) { }
        }
        this.videoThread = null;
        this.soundThread = null;
        this.stopping = false;
        this.stalled = false;
        final app.director.ui.AudioCapture sound = this.soundSource;
        if (sound != null) {
            // Resets the stereo count under the ring's lock so buffered samples from the old run
            // are dropped.
            synchronized (sound.stereoRing) {
                sound.stereoCount = 0;
            }
        }
    }

    /**
     * Synchronized so concurrent releases do not interleave the stop and surface release.
     */
    public final synchronized void release() {
        this.stopThreads();
        try { if (this.surface != null) this.surface.release(); } catch (Exception ignored) { }
        this.surface = null;
    }

    /**
     * Returns the first track whose mime type starts with the prefix, case-sensitively, for
     * example "video/"; -1 when none matches.
     */
    public static int findTrackIndex(final android.media.MediaExtractor e, final String prefix) {
        for (int i = 0, n = e.getTrackCount(); i < n; i++) {
            final String mime = e.getTrackFormat(i).getString("mime");
            if (mime != null && kotlin.text.StringsKt.startsWith(mime, prefix, false)) return i;
        }
        return -1;
    }
}

/*
 * Cuts a clip from the replay buffer and hands the encoding to a BackgroundJob on a new thread.
 * Nothing happens unless the buffer is recording. The work starts from a window in microseconds.
 * It copies the frame list under its lock, starts the clip on a key frame near the window start,
 * and ends it at the last frame not after the window end. Problems are reported through a
 * StatusMessenger instead of being thrown.
 */
package app.director.ui;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import android.media.MediaFormat;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

import app.account.LicenseKt;
import kotlin.ranges.IntRange;

public final class SnapshotTask implements Runnable {
    public final DirectorActivity activity;
    public final long windowMs;
    public final int lengthSeconds;
    public final int offsetSeconds;
    public final int frameCount;

    public SnapshotTask(DirectorActivity activity, long windowMs, int lengthSeconds, int offsetSeconds, int frameCount) {
        this.activity = activity;
        this.windowMs = windowMs;
        this.lengthSeconds = lengthSeconds;
        this.offsetSeconds = offsetSeconds;
        this.frameCount = frameCount;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.activity.getVideoOutput().isRecording()) {
            long latestKeyframeTime = this.activity.getVideoOutput().latestKeyframeTime();
            long clipStart = this.windowMs;
            // A windowMs of zero or less means the clip ends at the latest key frame. Example:
            // latest 100,000,000 and length 10 give clipStart 90,000,000. An offset of 2 then
            // gives from 88,000,000 and until min(100,000,000, 100,000,000).
            if (clipStart <= 0) {
                clipStart = latestKeyframeTime - this.lengthSeconds * 1000000L;
            }
            ReplayBuffer replayBuffer = this.activity.getVideoOutput();
            long from = clipStart - this.offsetSeconds * 1000000L;
            long until = Math.min(latestKeyframeTime, this.lengthSeconds * 1000000L + clipStart);
            StatusMessenger statusMessenger = new StatusMessenger(this.activity, this.frameCount);
            MediaFormat mediaFormat = replayBuffer.videoFormat;
            if (mediaFormat == null) {
                statusMessenger.invoke(LicenseKt.localized("The 9:16 picture isn't ready yet", "9:16 చిత్రం ఇంకా సిద్ధం కాలేదు"), 0);
                return;
            }
            ArrayList frames;
            // The copy is made under the list's lock so that the scans below do not race with
            // writers adding frames.
            synchronized (replayBuffer.frames) {
                frames = new ArrayList<>(replayBuffer.frames);
            }
            IntRange indices = CollectionsKt.getIndices(frames);
            ArrayList keyFrames = new ArrayList();
            Iterator it = indices.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                int index = ((Number) next).intValue();
                // A key frame is a live frame whose repeat flag is set. Timed frames never
                // qualify.
                if (((FrameHeader) frames.get(index)).isLive && ((FrameHeader) frames.get(index)).repeat) {
                    keyFrames.add(next);
                }
            }
            // Last key frame at or before the start, else the first one after it
            Integer startIndex = null;
            ListIterator keyIterator = keyFrames.listIterator(keyFrames.size());
            while (keyIterator.hasPrevious()) {
                Object candidate = keyIterator.previous();
                if (((FrameHeader) frames.get(((Number) candidate).intValue())).startMs <= from) {
                    startIndex = (Integer) candidate;
                    break;
                }
            }
            if (startIndex == null) {
                for (Object candidate : keyFrames) {
                    if (((FrameHeader) frames.get(((Number) candidate).intValue())).startMs >= from) {
                        startIndex = (Integer) candidate;
                        break;
                    }
                }
                if (startIndex == null) {
                    statusMessenger.invoke(LicenseKt.localized("Nothing recorded yet", "ఇంకా ఏమీ రికార్డ్ కాలేదు"), 0);
                    return;
                }
            }
            int first = startIndex.intValue();
            ListIterator listIterator = frames.listIterator(frames.size());
            int lastFound;
            while (true) {
                if (!listIterator.hasPrevious()) {
                    lastFound = -1;
                    break;
                }
                if (((FrameHeader) listIterator.previous()).startMs <= until) {
                    lastFound = listIterator.nextIndex();
                    break;
                }
            }
            // last is kept at or above first. This also covers the case where no frame is at or
            // before until.
            int last = lastFound < first ? first : lastFound;
            new Thread(new BackgroundJob(replayBuffer, mediaFormat, first, last, frames, statusMessenger)).start();
        }
    }
}

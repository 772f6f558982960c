/*
 * Keeps a list of box tracks across frames and chooses one of them as the followed target. Each
 * update call matches detections to tracks greedily by a combined cost, updates the velocity and
 * appearance of matched tracks and opens tracks for the rest. It then maintains targetId: a lost
 * target's box and appearance are saved in lock and used to re-identify it for up to 6 s, and with
 * no target the tallest, most central stable track is picked. recentTracks and findTargetTrack
 * only read the list, treating tracks seen within 1.5 s as current.
 */
package app.camera;

import app.account.LicenseKt;
import app.account.SortComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

// Lightweight multi-object tracker: IoU/center matching, appearance smoothing and
// lost-track handling for the followed target.
public final class DetectionTracker {
    /**
     * Holds BoxTrack objects; their ids are unique because each one comes from nextId.
     */
    public final ArrayList tracks = new ArrayList();
    /**
     * Incremented for every new track and never reset, so ids start at 1 and are not reused.
     */
    public int nextId = 1;
    /**
     * Snapshot of the target's last box and appearance, taken once it has been unseen for more
     * than 500 ms; null when no re-identification is pending.
     */
    public Detection lock;
    /**
     * -1 means no target; any value 0 or above is the trackId being followed.
     */
    public int targetId = -1;
    /**
     * When lock was taken; re-identification is tried only while now - lockTime is under 6000 ms.
     */
    public long lockTime;

    public final ArrayList<BoxTrack> recentTracks(long now) {
        ArrayList<BoxTrack> out = new ArrayList<>();
        for (Object value : tracks) {
            BoxTrack track = (BoxTrack) value;
            // Inclusive window: a track last seen exactly 1500 ms ago is still returned.
            if (now - track.lastSeenMillis <= 1500L) out.add(track);
        }
        return out;
    }

    public final BoxTrack findTargetTrack(long now) {
        for (Object value : tracks) {
            BoxTrack track = (BoxTrack) value;
            // Returns null both when no track has targetId and when that track has not been seen
            // for over 1500 ms.
            if (track.trackId == targetId && now - track.lastSeenMillis <= 1500L) return track;
        }
        return null;
    }

    // Links new detections to existing tracks with weighted IoU, center distance, and
    // appearance similarity; unmatched detections become new tracks. Afterwards the
    // followed target is kept, re-identified from its locked appearance, or picked anew.
    public final void update(java.util.List dets, long now) {
        ArrayList candidates = new ArrayList();
        java.util.Iterator trackIt = tracks.iterator();
        while (trackIt.hasNext()) {
            BoxTrack track = (BoxTrack) trackIt.next();
            for (Object detObj : dets) {
                Detection det = (Detection) detObj;
                // Intersection over union of the track's box and the detection
                float overlapX = Math.max(0.0f, Math.min(track.box.left + track.box.width, det.left + det.width) - Math.max(track.box.left, det.left));
                float overlapY = Math.min(track.box.top + track.box.height, det.top + det.height) - Math.max(track.box.top, det.top);
                float intersection = Math.max(0.0f, overlapY) * overlapX;
                float union = det.width * det.height + track.box.width * track.box.height - intersection;
                float iou = 0.0f;
                if (!(union <= 0.0f)) iou = intersection / union;
                float dx = track.box.centerX() - det.centerX();
                float dy = track.box.centerY() - det.centerY();
                float distance = (float) Math.sqrt(dy * dy + dx * dx);
                // A pair is dropped only when both tests fail: IoU under 0.05 and center distance
                // beyond half the track's width plus 0.15; with width 0.2 a non-overlapping box
                // 0.3 away is skipped, one 0.2 away is kept.
                if (iou < 0.05f && distance > track.box.width * 0.5f + 0.15f) continue;
                float appearance = 1f - LicenseKt.histogramMatch(track.boxCoords, det.features);
                // Lower means a closer match: full overlap, the same center and the same
                // appearance give 0.
                float cost = (1f - iou) + distance + 0.5f * appearance;
                candidates.add(new kotlin.Triple(cost, track, det));
            }
        }
        // The greedy pass below uses whatever order SortComparator gives; a track or detection is
        // claimed by the first candidate that names it, and later pairs with it are ignored.
        if (candidates.size() > 1) Collections.sort(candidates, new SortComparator(1));

        HashSet matchedTracks = new HashSet();
        HashSet matchedDets = new HashSet();
        java.util.Iterator candidateIt = candidates.iterator();
        while (candidateIt.hasNext()) {
            kotlin.Triple candidate = (kotlin.Triple) candidateIt.next();
            BoxTrack track = (BoxTrack) candidate.getSecond();
            Detection det = (Detection) candidate.getThird();
            if (matchedTracks.contains(track) || matchedDets.contains(det)) continue;
            matchedTracks.add(track);
            matchedDets.add(det);
            // Seconds since the track was last seen, floored at 0.03 so a repeated timestamp
            // cannot divide by zero.
            float dt = kotlin.ranges.RangesKt.coerceAtLeast((now - track.lastSeenMillis) / 1000f, 0.03f);
            // Horizontal velocity smoothed 60/40, which must use the old box before it is
            // replaced: a center shift of 0.1 in 0.5 s is 0.2 per second, so a score of 0 becomes
            // 0.08.
            track.score = 0.6f * track.score + 0.4f * ((det.centerX() - track.box.centerX()) / dt);
            track.box = det;
            track.lastSeenMillis = now;
            track.hits += 1;
            float[] features = det.features;
            if (features.length != 0) {
                // Appearance blends 80% old with 20% new when the lengths match; a different
                // length replaces it, and empty features leave it as it was.
                if (track.boxCoords.length == features.length) {
                    float[] blended = new float[features.length];
                    for (int i = 0; i < blended.length; i++) {
                        blended[i] = 0.8f * track.boxCoords[i] + 0.2f * features[i];
                    }
                    features = blended;
                }
                track.boxCoords = features;
            }
        }

        java.util.Iterator detIt = dets.iterator();
        while (detIt.hasNext()) {
            Detection det = (Detection) detIt.next();
            // Every detection left unmatched opens a track under a fresh id, even if it shows the
            // object already being followed.
            if (!matchedDets.contains(det)) tracks.add(new BoxTrack(nextId++, det, now));
        }

        BoxTrack target = null;
        java.util.Iterator targetIt = tracks.iterator();
        while (targetIt.hasNext()) {
            BoxTrack track = (BoxTrack) targetIt.next();
            if (track.trackId == targetId) {
                target = track;
                break;
            }
        }
        // The snapshot is taken before the removal pass below, so the target's appearance is kept
        // even if that pass drops its track; an existing lock is never overwritten.
        if (target != null && now - target.lastSeenMillis > 500L && lock == null) {
            lock = new Detection(target.box.left, target.box.top, target.box.width, target.box.height, 1f, target.boxCoords);
            lockTime = now;
        }

        kotlin.collections.CollectionsKt.removeAll(tracks, new ExpiryPredicate(now, 0));
        if (targetId >= 0) {
            boolean targetAlive = false;
            java.util.Iterator aliveIt = tracks.iterator();
            while (aliveIt.hasNext()) {
                BoxTrack track = (BoxTrack) aliveIt.next();
                // Alive means seen within 500 ms, the same limit that triggers the snapshot, so a
                // fresh sighting clears any lock.
                if (track.trackId == targetId && now - track.lastSeenMillis <= 500L) {
                    targetAlive = true;
                    break;
                }
            }

            if (targetAlive) {
                lock = null;
            } else if (lock != null && now - lockTime < 6000L) {
                ArrayList recent = new ArrayList();
                java.util.Iterator recentIt = tracks.iterator();
                while (recentIt.hasNext()) {
                    BoxTrack track = (BoxTrack) recentIt.next();
                    // Only tracks seen within 200 ms, other than the lost id, can take over.
                    if (now - track.lastSeenMillis <= 200L && track.trackId != targetId) recent.add(track);
                }
                ArrayList ranked = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(recent, 10));
                for (Object o : recent) {
                    BoxTrack track = (BoxTrack) o;
                    float dx = lock.centerX() - track.box.centerX();
                    float dy = lock.centerY() - track.box.centerY();
                    // Appearance match minus distance from the locked box; to win it must exceed
                    // 0.45 with the distance also under 0.35. Match 0.9 at distance 0.2 scores 0.7
                    // and qualifies; match 0.6 at the same distance scores 0.4 and does not.
                    float score = LicenseKt.histogramMatch(lock.features, track.boxCoords) - (float) Math.sqrt(dy * dy + dx * dx);
                    ranked.add(new kotlin.Pair(track, Float.valueOf(score)));
                }
                ArrayList strong = new ArrayList();
                java.util.Iterator rankedIt = ranked.iterator();
                while (true) {
                    if (!rankedIt.hasNext()) break;
                    Object value = rankedIt.next();
                    kotlin.Pair pair = (kotlin.Pair) value;
                    float similarity = ((Number) pair.getSecond()).floatValue();
                    if (similarity > 0.45f) {
                        BoxTrack candidateTrack = (BoxTrack) pair.getFirst();
                        float dx = lock.centerX() - candidateTrack.box.centerX();
                        float dy = lock.centerY() - candidateTrack.box.centerY();
                        if ((float) Math.sqrt(dy * dy + dx * dx) < 0.35f) strong.add(value);
                    }
                }
                Object best = null;
                java.util.Iterator bestIt = strong.iterator();
                if (bestIt.hasNext()) {
                    best = bestIt.next();
                    if (bestIt.hasNext()) {
                        float bestScore = ((Number) ((kotlin.Pair) best).getSecond()).floatValue();
                        while (bestIt.hasNext()) {
                            Object next = bestIt.next();
                            float score = ((Number) ((kotlin.Pair) next).getSecond()).floatValue();
                            // Only a strictly greater score replaces the best, so on a tie the
                            // earlier candidate stays.
                            if (Float.compare(bestScore, score) < 0) {
                                best = next;
                                bestScore = score;
                            }
                        }
                    }
                }
                kotlin.Pair bestPair = (kotlin.Pair) best;
                BoxTrack reidTarget = bestPair != null ? (BoxTrack) bestPair.getFirst() : null;
                // With no qualifying candidate the old id and lock are kept, and the attempt
                // repeats on later calls until 6000 ms have passed.
                if (reidTarget != null) {
                    targetId = reidTarget.trackId;
                    lock = null;
                }
            } else {
                // The target stays selected while its track still exists
                boolean targetKnown = false;
                java.util.Iterator knownIt = tracks.iterator();
                while (knownIt.hasNext()) {
                    BoxTrack track = (BoxTrack) knownIt.next();
                    if (track.trackId == targetId) {
                        targetKnown = true;
                        break;
                    }
                }
                if (!targetKnown) {
                    targetId = -1;
                    lock = null;
                }
            }
        } else {
            // Without a target, any leftover lock is discarded.
            lock = null;
        }

        // This also runs in the same call right after a lost target is cleared above, so a new
        // target can be chosen at once.
        if (targetId < 0) {
            ArrayList stableTracks = new ArrayList();
            java.util.Iterator stableIt = tracks.iterator();
            while (stableIt.hasNext()) {
                BoxTrack track = (BoxTrack) stableIt.next();
                // Stable means at least two hits and seen within 200 ms.
                if (track.hits >= 2 && now - track.lastSeenMillis <= 200L) stableTracks.add(track);
            }
            Object best = null;
            java.util.Iterator bestIt = stableTracks.iterator();
            if (bestIt.hasNext()) {
                best = bestIt.next();
                if (bestIt.hasNext()) {
                    // Prefers tall boxes near horizontal center 0.5: height 0.4 at x 0.7 scores
                    // 0.3, while height 0.35 at x 0.5 scores 0.35 and wins.
                    float bestScore = ((BoxTrack) best).box.height - 0.5f * Math.abs(((BoxTrack) best).box.centerX() - 0.5f);
                    while (bestIt.hasNext()) {
                        Object next = bestIt.next();
                        float score = ((BoxTrack) next).box.height - 0.5f * Math.abs(((BoxTrack) next).box.centerX() - 0.5f);
                        if (Float.compare(bestScore, score) < 0) {
                            best = next;
                            bestScore = score;
                        }
                    }
                }
            }
            BoxTrack autoTarget = (BoxTrack) best;
            if (autoTarget != null) targetId = autoTarget.trackId;
        }
    }
}

/*
 * Drives the camera's automatic framing and gesture motion as a self-rescheduling task on the
 * controller's camera handler. The mode chosen at construction picks one of three loops: 0 follows
 * tracked subjects while the wide renderer runs, 1 frames touch-selected candidates, and any other
 * value plays out pinch, pan and focus-animation motion. Each loop reads and writes shared
 * controller state such as zoomRatio, panX, panY, meteringRegion and busy, and pushes its result
 * through updateCropRegion or applyRequest. Each loop reposts itself every 33 ms while its guard
 * holds, and clears focusStarted, repeatPosted or busy when it stops.
 */
package app.camera;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.MeteringRectangle;

import app.account.LicenseKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The same instance is reposted as the Runnable, so its two final fields fix its behaviour for the
 * whole life of a loop.
 */
public final class HoldAction implements Runnable {
    /**
     * Selects the branch in run(): 0 is subject tracking, 1 is touch framing, and any other value
     * is gesture animation.
     */
    public final int mode;
    /**
     * Holds all the state read and written here; every tick changes its fields directly, and
     * reposts go to its cameraHandler, so later ticks run on that handler's thread.
     */
    public final CameraController controller;

    public HoldAction(CameraController controller, int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Default zoom ceiling: mode 0 uses it as the cap for wide frames under 2160 pixels high,
        // and mode 1 uses it as the cap, lowered further when there is no wide renderer.
        float maxZoom = 2.0f;
        switch (this.mode) {
            case 0:
                // Keeps the tracked subjects framed while the wide renderer is active.
                if (this.controller.wideActive && this.controller.ready && this.controller.wideRenderer != null) {
                    long now = System.nanoTime();
                    tracking:
                    {
                        // Work is skipped, but the loop still reposts, while busy is set or before
                        // nextAllowedNanos; the labelled block lets the hold-after-loss case jump
                        // straight to the repost.
                        if (now >= this.controller.nextAllowedNanos && !this.controller.busy) {
                            long nowMillis = System.currentTimeMillis();
                            // Caps zoom at 3x for frames at least 2160 pixels high and 2x
                            // otherwise, never above the controller's upper zoom limit; e.g. a
                            // 1080-high frame with a limit of 8 gives 2.
                            float zoomCap = Math.min(this.controller.zoomLimits()[1],
                                    this.controller.wideSize.getHeight() >= 2160 ? 3.0f : maxZoom);
                            boolean mirrored = this.controller.mirrored;
                            // activeTracks drives multi-touch framing; bestTrack drives
                            // single-subject framing and the autofocus region.
                            ArrayList activeTracks = this.controller.exposureState.recentTracks(nowMillis);
                            BoxTrack bestTrack = this.controller.exposureState.findTargetTrack(nowMillis);
                            float[] target;
                            if (this.controller.multiTouch && !activeTracks.isEmpty()) {
                                // Multi-touch framing: boxes are mirrored to match the preview
                                // before their union is taken, and that union sets both the centre
                                // and the zoom.
                                ArrayList boxes = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(activeTracks, 10));
                                for (BoxTrack track : (ArrayList<BoxTrack>) activeTracks) {
                                    boxes.add(CameraController.mirrorRect(mirrored, track.box));
                                }
                                if (boxes.isEmpty()) {
                                    target = new float[]{0.5f, 0.5f, 1.0f};
                                } else {
                                    Iterator iterator = boxes.iterator();
                                    if (!iterator.hasNext()) {
                                        throw new NoSuchElementException();
                                    }
                                    // The four passes below build the union bounding box of all
                                    // boxes: the smallest left, the largest right edge, the
                                    // smallest top and the largest bottom edge.
                                    float left = ((Detection) iterator.next()).left;
                                    while (iterator.hasNext()) {
                                        left = Math.min(left, ((Detection) iterator.next()).left);
                                    }
                                    Iterator iterator1 = boxes.iterator();
                                    if (!iterator1.hasNext()) {
                                        throw new NoSuchElementException();
                                    }
                                    Detection firstBox = (Detection) iterator1.next();
                                    float right = firstBox.left + firstBox.width;
                                    while (iterator1.hasNext()) {
                                        Detection box = (Detection) iterator1.next();
                                        right = Math.max(right, box.left + box.width);
                                    }
                                    Iterator iterator2 = boxes.iterator();
                                    if (!iterator2.hasNext()) {
                                        throw new NoSuchElementException();
                                    }
                                    float top = ((Detection) iterator2.next()).top;
                                    while (iterator2.hasNext()) {
                                        top = Math.min(top, ((Detection) iterator2.next()).top);
                                    }
                                    Iterator iterator3 = boxes.iterator();
                                    if (!iterator3.hasNext()) {
                                        throw new NoSuchElementException();
                                    }
                                    Detection firstBox1 = (Detection) iterator3.next();
                                    float bottom = firstBox1.top + firstBox1.height;
                                    while (iterator3.hasNext()) {
                                        Detection box = (Detection) iterator3.next();
                                        bottom = Math.max(bottom, box.top + box.height);
                                    }
                                    // Zoom fits the union with 20% horizontal and 30% vertical
                                    // headroom, each side floored at 0.01 to avoid dividing by
                                    // zero; e.g. a union 0.2 wide and 0.4 tall gives min(1/0.24,
                                    // 1/0.52) = 1.92, then clamped to [1, zoomCap].
                                    float zoom = kotlin.ranges.RangesKt.coerceIn(Math.min(1.0f / kotlin.ranges.RangesKt.coerceAtLeast((right - left) * 1.2f, 0.01f),
                                            1.0f / kotlin.ranges.RangesKt.coerceAtLeast((bottom - top) * 1.3f, 0.01f)), 1.0f, zoomCap);
                                    float clampedZoom = kotlin.ranges.RangesKt.coerceAtLeast(zoom, 1.0f);
                                    // A crop at zoom z spans 1/z of the frame, so its centre must
                                    // stay within 0.5/z of each edge; e.g. z 1.92 keeps the centre
                                    // in [0.26, 0.74]. The vertical centre is nudged up by
                                    // 0.04/zoom.
                                    float margin = 0.5f / clampedZoom;
                                    float upper = 1.0f - margin;
                                    target = new float[]{kotlin.ranges.RangesKt.coerceIn((left + right) / 2, margin, upper),
                                            kotlin.ranges.RangesKt.coerceIn((top + bottom) / 2 - 0.04f / zoom, margin, upper), clampedZoom};
                                }
                            } else if (!this.controller.multiTouch && bestTrack != null) {
                                // Single-subject framing passes the mirrored box to framingCrop,
                                // with the score negated when mirrored; the result is read as
                                // centre x, centre y and zoom.
                                target = LicenseKt.framingCrop(CameraController.mirrorRect(mirrored, bestTrack.box),
                                        mirrored ? -bestTrack.score : bestTrack.score, zoomCap);
                            } else {
                                target = null;
                            }
                            // A target from either branch stamps lastFocusMillis, which feeds the
                            // 3-second hold below, and is flipped on both axes about 0.5 when
                            // mirrored.
                            if (target != null) {
                                this.controller.lastFocusMillis = nowMillis;
                                if (mirrored) {
                                    target = new float[]{1.0f - target[0], 1.0f - target[1], target[2]};
                                }
                            } else {
                                // With no subject, the last framing is kept for 3000 ms after the
                                // last target. After that, or if no target was ever set (0), it
                                // falls back to the centred full frame and drops the metering
                                // region.
                                long lastFocus = this.controller.lastFocusMillis;
                                // Hold the current framing for a while after the subject is lost.
                                if (lastFocus != 0L && nowMillis - lastFocus < 3000L) {
                                    break tracking;
                                }
                                target = new float[]{0.5f, 0.5f, 1.0f};
                                this.controller.meteringRegion = null;
                            }
                            // The autofocus region follows only the single best track, and uses
                            // its unmirrored box, unlike the crop target.
                            Detection focusBox;
                            if (this.controller.multiTouch || bestTrack == null) {
                                focusBox = null;
                            } else {
                                focusBox = bestTrack.box;
                            }
                            // Region updates are throttled to one per second and need the camera
                            // to report at least one AF region; a missing characteristics object
                            // or key counts as zero.
                            if (focusBox != null && nowMillis - this.controller.lastRegionMillis > 1000L) {
                                CameraCharacteristics characteristics = this.controller.characteristics;
                                Integer maxRegions;
                                int maxRegionsAf;
                                if (characteristics != null
                                        && (maxRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF)) != null) {
                                    maxRegionsAf = maxRegions;
                                } else {
                                    maxRegionsAf = 0;
                                }
                                if (maxRegionsAf > 0) {
                                    this.controller.lastRegionMillis = nowMillis;
                                    float x = focusBox.left;
                                    float width = focusBox.width;
                                    float y = focusBox.top;
                                    float height = focusBox.height;
                                    // The region covers the middle 60% of the box width and the
                                    // band from 5% to 50% of its height; e.g. left 0.4 and width
                                    // 0.2 give x from 0.44 to 0.56. A null from meteringRect
                                    // leaves the region and request untouched.
                                    Rect region = this.controller.meteringRect(0.2f * width + x, height * 0.05f + y,
                                            width * 0.8f + x, height * 0.5f + y);
                                    if (region != null) {
                                        // Weight 999 sits near the top of the MeteringRectangle
                                        // weight range (0 to 1000); applyRequest sends the new
                                        // region to the camera at once.
                                        this.controller.meteringRegion = new MeteringRectangle(region, 999);
                                        this.controller.applyRequest();
                                    }
                                }
                            }
                            // cropWindow() is read as [centre x, centre y, zoom] of the crop in
                            // use; frameBuffer.time holds the start of a pending zoom-in wish,
                            // with 0 meaning none.
                            float[] current = this.controller.cropWindow();
                            TimeBox timeBox = this.controller.frameBuffer;
                            float currentX = current[0];
                            float currentY = current[1];
                            float currentZoom = current[2];
                            float desiredZoom = kotlin.ranges.RangesKt.coerceIn(target[2], 1.0f, zoomCap);
                            // Zoom hysteresis: a target more than 3% below the current zoom zooms
                            // out at once. One more than 8% above must last 1500 ms before zoom-in
                            // starts, and anything in between holds the current zoom. E.g. at
                            // current 1.5, a target of 1.6 is held (below 1.62) and 1.7 starts the
                            // timer.
                            if (desiredZoom < 0.97f * currentZoom) {
                                timeBox.time = 0L;
                            } else if (desiredZoom > 1.08f * currentZoom) {
                                // Zoom in only once the wish has lasted long enough.
                                if (timeBox.time == 0L) {
                                    timeBox.time = nowMillis;
                                }
                                if (nowMillis - timeBox.time < 1500L) {
                                    desiredZoom = currentZoom;
                                }
                            } else {
                                timeBox.time = 0L;
                                desiredZoom = currentZoom;
                            }
                            // Each tick moves 4% of the remaining zoom gap, capped at 0.0125
                            // inward and 0.025 outward, so zooming out can be twice as fast; e.g.
                            // current 1.5 and desired 2 give 0.02, capped to 1.5125.
                            float nextZoom = kotlin.ranges.RangesKt.coerceIn(kotlin.ranges.RangesKt.coerceIn((desiredZoom - currentZoom) * 0.04f, -0.025f, 0.0125f) + currentZoom, 1.0f, zoomCap);
                            float dx = target[0] - currentX;
                            float dy = target[1] - currentY;
                            // The pan dead zone shrinks as zoom grows (0.05/zoom). Vertical motion
                            // needs 1.8 times that gap and steps 2.25% of the error capped at
                            // 0.004, against 4% capped at 0.0075 horizontally. E.g. at zoom 2, dx
                            // 0.1 exceeds 0.025 and steps 0.004.
                            float deadZone = 0.05f / currentZoom;
                            float nextX = Math.abs(dx) > deadZone ? kotlin.ranges.RangesKt.coerceIn(dx * 0.04f, -0.0075f, 0.0075f) + currentX : currentX;
                            float nextY = Math.abs(dy) > deadZone * 1.8f ? kotlin.ranges.RangesKt.coerceIn(dy * 0.0225f, -0.004f, 0.004f) + currentY : currentY;
                            // The stepped centre is clamped to the margins of the new zoom, as for
                            // the target, so the crop stays inside the frame.
                            float stepZoom = kotlin.ranges.RangesKt.coerceAtLeast(nextZoom, 1.0f);
                            float stepMargin = 0.5f / stepZoom;
                            float stepUpper = 1.0f - stepMargin;
                            float[] step = {kotlin.ranges.RangesKt.coerceIn(nextX, stepMargin, stepUpper),
                                    kotlin.ranges.RangesKt.coerceIn(nextY, stepMargin, stepUpper), stepZoom};
                            // A step below 1e-4 on every axis is dropped, which skips an
                            // updateCropRegion call for a negligible change.
                            if (Math.abs(step[0] - currentX) < 1.0E-4f && Math.abs(step[1] - currentY) < 1.0E-4f
                                    && Math.abs(step[2] - currentZoom) < 1.0E-4f) {
                                step = null;
                            }
                            if (step != null) {
                                this.controller.zoomRatio = step[2];
                                // Converts the centre to pan in -1..1, where ±1 puts the crop edge
                                // on the frame edge and positive pan Y means a smaller y. E.g.
                                // zoom 2 gives a range of 0.25, and x 0.6 gives panX 0.4. Near
                                // zoom 1 the range is about zero, so pan is reset instead of
                                // dividing by it.
                                float panRange = 0.5f - (0.5f / step[2]);
                                if (panRange > 0.001f) {
                                    this.controller.panX = kotlin.ranges.RangesKt.coerceIn((step[0] - 0.5f) / panRange, -1.0f, 1.0f);
                                    this.controller.panY = kotlin.ranges.RangesKt.coerceIn((0.5f - step[1]) / panRange, -1.0f, 1.0f);
                                } else {
                                    this.controller.panX = 0.0f;
                                    this.controller.panY = 0.0f;
                                }
                                this.controller.updateCropRegion();
                            }
                        }
                    }
                    // Reposts about 30 times per second even on ticks that did no work, so the
                    // loop lasts until its guard fails.
                    this.controller.cameraHandler.postDelayed(this, 33L);
                } else {
                    // The loop ends here without reposting, and clearing focusStarted records that
                    // it stopped.
                    this.controller.focusStarted = false;
                }
                return;
            case 1:
                // Frames the detected candidates after a recent touch.
                if (this.controller.wasActive && this.controller.ready) {
                    long now = System.nanoTime();
                    framing:
                    {
                        if (now >= this.controller.nextAllowedNanos && !this.controller.busy) {
                            // Without a wide renderer, the cap is the smallest of 2, defaultZoom
                            // and the sensor's max digital zoom (at least 1, or 1 if unreported);
                            // with a wide renderer it stays at 2.
                            CameraCharacteristics characteristics = this.controller.characteristics;
                            Float maxDigitalZoom;
                            float digitalZoom;
                            if (characteristics != null
                                    && (maxDigitalZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)) != null) {
                                digitalZoom = maxDigitalZoom;
                            } else {
                                digitalZoom = 1.0f;
                            }
                            boolean hasWide = this.controller.wideRenderer != null;
                            if (!hasWide) {
                                maxZoom = Math.min(2.0f, Math.min(this.controller.defaultZoom, kotlin.ranges.RangesKt.coerceAtLeast(digitalZoom, 1.0f)));
                            }
                            float targetY;
                            float targetZoom;
                            float targetX;
                            // A touch counts as recent for 1.2 s, and during that window the
                            // candidates are reframed every tick.
                            if (this.controller.lastTouchNanos > 0L && now - this.controller.lastTouchNanos < 1200000000L) {
                                Object candidates;
                                // With a wide renderer each candidate [centre x, centre y, width,
                                // height] is mapped through viewScale, undoing a centred scale: c'
                                // = (c - (1 - s)/2) / s. E.g. with s 0.8, x 0.5 stays 0.5 and x
                                // 0.1 becomes 0.
                                if (hasWide) {
                                    Object allCandidates = this.controller.candidates;
                                    ArrayList scaled = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault((Iterable) allCandidates, 10));
                                    candidates = scaled;
                                    for (Iterator iterator = ((Iterable) allCandidates).iterator(); iterator.hasNext(); ) {
                                        float[] candidate = (float[]) iterator.next();
                                        float[] scale = this.controller.viewScale();
                                        scaled.add(new float[]{(candidate[0] - (1 - scale[0]) / 2.0f) / scale[0],
                                                (candidate[1] - (1 - scale[1]) / 2.0f) / scale[1],
                                                candidate[2] / scale[0], candidate[3] / scale[1]});
                                    }
                                } else {
                                    candidates = this.controller.candidates;
                                }
                                // Unless pickMode is 1, the group is reduced to one candidate;
                                // pickMode 1 frames all of them together.
                                if (this.controller.pickMode != 1) {
                                    float[] lastTarget = this.controller.lastTarget;
                                    float[] chosen;
                                    if (lastTarget != null) {
                                        // Stay on the candidate nearest to the previous target.
                                        Iterator iterator = ((Iterable) candidates).iterator();
                                        Object nearest;
                                        if (!iterator.hasNext()) {
                                            nearest = null;
                                        } else {
                                            nearest = iterator.next();
                                            if (iterator.hasNext()) {
                                                float[] first = (float[]) nearest;
                                                float ddx = first[0] - lastTarget[0];
                                                float ddy = first[1] - lastTarget[1];
                                                float bestDistance = ddy * ddy + ddx * ddx;
                                                do {
                                                    Object next = iterator.next();
                                                    float[] candidate = (float[]) next;
                                                    float cdx = candidate[0] - lastTarget[0];
                                                    float cdy = candidate[1] - lastTarget[1];
                                                    float distance = cdy * cdy + cdx * cdx;
                                                    // The strict comparison keeps the earlier candidate
                                                    // on ties.
                                                    if (Float.compare(bestDistance, distance) > 0) {
                                                        bestDistance = distance;
                                                        nearest = next;
                                                    }
                                                } while (iterator.hasNext());
                                            }
                                        }
                                        // An empty candidate list throws here through
                                        // checkNotNull, before the bounds below are reached.
                                        kotlin.jvm.internal.Intrinsics.checkNotNull(nearest);
                                        chosen = (float[]) nearest;
                                    } else {
                                        // Otherwise take the tallest candidate.
                                        Iterator iterator = ((Iterable) candidates).iterator();
                                        Object tallest;
                                        if (!iterator.hasNext()) {
                                            tallest = null;
                                        } else {
                                            tallest = iterator.next();
                                            if (iterator.hasNext()) {
                                                float bestHeight = ((float[]) tallest)[3];
                                                do {
                                                    Object next = iterator.next();
                                                    float height = ((float[]) next)[3];
                                                    if (Float.compare(bestHeight, height) < 0) {
                                                        tallest = next;
                                                        bestHeight = height;
                                                    }
                                                } while (iterator.hasNext());
                                            }
                                        }
                                        kotlin.jvm.internal.Intrinsics.checkNotNull(tallest);
                                        chosen = (float[]) tallest;
                                    }
                                    // Wraps the single choice in a list so the bounds code below
                                    // handles both pick modes alike.
                                    candidates = kotlin.collections.CollectionsKt.listOf(chosen);
                                }
                                // Candidates are centre-and-size, so the five passes take the
                                // union's left (cx - w/2), right, top and bottom, and the tallest
                                // height. An empty list in pickMode 1 throws
                                // NoSuchElementException here.
                                Iterator iterator = ((Iterable) candidates).iterator();
                                if (!iterator.hasNext()) {
                                    throw new NoSuchElementException();
                                }
                                float[] first = (float[]) iterator.next();
                                float left = first[0] - first[2] / 2;
                                while (iterator.hasNext()) {
                                    float[] candidate = (float[]) iterator.next();
                                    left = Math.min(left, candidate[0] - candidate[2] / 2);
                                }
                                Iterator iterator1 = ((Iterable) candidates).iterator();
                                if (!iterator1.hasNext()) {
                                    throw new NoSuchElementException();
                                }
                                float[] first1 = (float[]) iterator1.next();
                                float right = first1[2] / 2 + first1[0];
                                while (iterator1.hasNext()) {
                                    float[] candidate = (float[]) iterator1.next();
                                    right = Math.max(right, candidate[2] / 2 + candidate[0]);
                                }
                                Iterator iterator2 = ((Iterable) candidates).iterator();
                                if (!iterator2.hasNext()) {
                                    throw new NoSuchElementException();
                                }
                                float[] first2 = (float[]) iterator2.next();
                                float top = first2[1] - first2[3] / 2;
                                while (iterator2.hasNext()) {
                                    float[] candidate = (float[]) iterator2.next();
                                    top = Math.min(top, candidate[1] - candidate[3] / 2);
                                }
                                Iterator iterator3 = ((Iterable) candidates).iterator();
                                if (!iterator3.hasNext()) {
                                    throw new NoSuchElementException();
                                }
                                float[] first3 = (float[]) iterator3.next();
                                float bottom = first3[3] / 2 + first3[1];
                                while (iterator3.hasNext()) {
                                    float[] candidate = (float[]) iterator3.next();
                                    bottom = Math.max(bottom, candidate[3] / 2 + candidate[1]);
                                }
                                Iterator iterator4 = ((Iterable) candidates).iterator();
                                if (!iterator4.hasNext()) {
                                    throw new NoSuchElementException();
                                }
                                float maxHeight = ((float[]) iterator4.next())[3];
                                while (iterator4.hasNext()) {
                                    maxHeight = Math.max(maxHeight, ((float[]) iterator4.next())[3]);
                                }
                                targetX = (left + right) / 2.0f;
                                float centerY = (top + bottom) / 2.0f;
                                // The aim point sits 0.7 of the tallest height below the union
                                // centre, or above it when mirrored; e.g. centre 0.4 and height
                                // 0.1 give 0.47 unmirrored.
                                targetY = (this.controller.mirrored ? -1.0f : 1.0f) * maxHeight * 0.7f + centerY;
                                // pickMode 1 fits the union with 1.8x horizontal and 4x vertical
                                // room. Otherwise the zoom makes the tallest candidate fill a
                                // fifth of the frame, e.g. height 0.1 gives 2, before clamping to
                                // [1, maxZoom].
                                targetZoom = kotlin.ranges.RangesKt.coerceIn(this.controller.pickMode == 1
                                        ? Math.min(1.0f / kotlin.ranges.RangesKt.coerceAtLeast((right - left) * 1.8f, 0.01f),
                                        1.0f / kotlin.ranges.RangesKt.coerceAtLeast((bottom - top) * 4.0f, 0.01f))
                                        : 1.0f / kotlin.ranges.RangesKt.coerceAtLeast(maxHeight * 5.0f, 0.01f), 1.0f, maxZoom);
                                // Stored for the nearest-candidate choice on later ticks.
                                this.controller.lastTarget = new float[]{targetX, targetY};
                                CameraCharacteristics characteristics1 = this.controller.characteristics;
                                Rect activeArray;
                                if (characteristics1 != null) {
                                    activeArray = characteristics1.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                                } else {
                                    activeArray = null;
                                }
                                // With a wide renderer the region comes from meteringRect on the
                                // union box, or is cleared if that returns null. Without one it is
                                // built in sensor pixels from the active array, and only when AF
                                // regions are supported.
                                if (hasWide) {
                                    Rect region = this.controller.meteringRect(left, top, right, bottom);
                                    this.controller.meteringRegion = region != null ? new MeteringRectangle(region, 999) : null;
                                } else if (activeArray != null) {
                                    CameraCharacteristics characteristics2 = this.controller.characteristics;
                                    Integer maxRegions;
                                    int maxRegionsAf;
                                    if (characteristics2 != null
                                            && (maxRegions = characteristics2.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF)) != null) {
                                        maxRegionsAf = maxRegions;
                                    } else {
                                        maxRegionsAf = 0;
                                    }
                                    if (maxRegionsAf > 0) {
                                        // The region is centred on targetX and the unshifted
                                        // centreY, with half-sizes taken from the union but at
                                        // least 1/20 of the array side. E.g. a 4000-wide array and
                                        // a union width of 0.02 give a half-width of 40, raised to
                                        // 200. The edges are then clamped into the active array.
                                        int centerLeft = (int) (activeArray.width() * targetX + (float) activeArray.left);
                                        int centerTop = (int) (centerY * activeArray.height() + (float) activeArray.top);
                                        int halfWidth = (int) ((right - left) * activeArray.width() / 2.0f);
                                        int minHalfWidth = activeArray.width() / 20;
                                        if (halfWidth < minHalfWidth) {
                                            halfWidth = minHalfWidth;
                                        }
                                        int halfHeight = (int) ((bottom - top) * activeArray.height() / 2.0f);
                                        int minHalfHeight = activeArray.height() / 20;
                                        if (halfHeight < minHalfHeight) {
                                            halfHeight = minHalfHeight;
                                        }
                                        int regionLeft = centerLeft - halfWidth;
                                        if (regionLeft < activeArray.left) {
                                            regionLeft = activeArray.left;
                                        }
                                        int regionTop = centerTop - halfHeight;
                                        if (regionTop < activeArray.top) {
                                            regionTop = activeArray.top;
                                        }
                                        int regionRight = centerLeft + halfWidth;
                                        if (regionRight > activeArray.right) {
                                            regionRight = activeArray.right;
                                        }
                                        int regionBottom = centerTop + halfHeight;
                                        if (regionBottom > activeArray.bottom) {
                                            regionBottom = activeArray.bottom;
                                        }
                                        this.controller.meteringRegion = new MeteringRectangle(new Rect(regionLeft, regionTop, regionRight, regionBottom), 999);
                                    }
                                }
                            } else {
                                // Keep the framing for a while after the last touch before resetting.
                                if (this.controller.lastTouchNanos != 0L && now - this.controller.lastTouchNanos <= 3000000000L) {
                                    break framing;
                                }
                                // Past the 3 s hold, or if no touch was ever recorded, the target
                                // resets to the centred full frame and the metering region is
                                // dropped.
                                this.controller.meteringRegion = null;
                                targetZoom = 1.0f;
                                targetX = 0.5f;
                                targetY = 0.5f;
                            }
                            // The current centre is rebuilt from zoomRatio and pan by inverting
                            // the mapping used when pan is written; e.g. zoom 2 and panX 0.4 give
                            // x 0.6.
                            float zoom = kotlin.ranges.RangesKt.coerceAtLeast(this.controller.zoomRatio, 1.0f);
                            float panRange = kotlin.ranges.RangesKt.coerceAtLeast(0.5f - 0.5f / zoom, 0.0f);
                            float currentX = this.controller.panX * panRange + 0.5f;
                            float currentY = 0.5f - this.controller.panY * panRange;
                            // Dead zones are 0.06/zoom horizontally and 1.5 times that vertically;
                            // zoom changes only when the target differs by more than 8% of the
                            // current zoom.
                            float deadZone = 0.06f / zoom;
                            float dx = targetX - currentX;
                            float dy = targetY - currentY;
                            boolean moveX = Math.abs(dx) > deadZone;
                            boolean moveY = Math.abs(dy) > deadZone * 1.5f;
                            float zoomDelta = targetZoom - zoom;
                            boolean changeZoom = Math.abs(zoomDelta) / zoom > 0.08f;
                            if (moveX || moveY || changeZoom) {
                                if (changeZoom) {
                                    // Steps are 2.5% of the zoom gap capped at ±0.015, and 3.5% of
                                    // each pan gap capped at ±0.006; e.g. going from zoom 1 to 2
                                    // steps 0.015 per tick.
                                    zoom = kotlin.ranges.RangesKt.coerceIn(kotlin.ranges.RangesKt.coerceIn(0.025f * zoomDelta, -0.015f, 0.015f) + zoom, 1.0f, maxZoom);
                                }
                                if (moveX) {
                                    currentX += kotlin.ranges.RangesKt.coerceIn(dx * 0.035f, -0.006f, 0.006f);
                                }
                                if (moveY) {
                                    currentY += kotlin.ranges.RangesKt.coerceIn(dy * 0.035f, -0.006f, 0.006f);
                                }
                                this.controller.zoomRatio = zoom;
                                // Pan is written back as in mode 0; the ±1 clamp keeps a centre
                                // that was not clamped to margins inside the frame.
                                float newPanRange = 0.5f - (0.5f / zoom);
                                if (newPanRange > 0.001f) {
                                    this.controller.panX = kotlin.ranges.RangesKt.coerceIn((currentX - 0.5f) / newPanRange, -1.0f, 1.0f);
                                    this.controller.panY = kotlin.ranges.RangesKt.coerceIn((0.5f - currentY) / newPanRange, -1.0f, 1.0f);
                                } else {
                                    this.controller.panX = 0.0f;
                                    this.controller.panY = 0.0f;
                                }
                                // With a wide renderer the crop updates every tick, but
                                // applyRequest runs at most once per second through lastFocusTime.
                                // Without a wide renderer, every tick that moves calls it.
                                if (hasWide) {
                                    this.controller.updateCropRegion();
                                    if (now - this.controller.lastFocusTime > 1000000000L) {
                                        this.controller.lastFocusTime = now;
                                        this.controller.applyRequest();
                                    }
                                } else {
                                    this.controller.applyRequest();
                                }
                            }
                        }
                    }
                    // Same 33 ms cadence as mode 0, reposted whether or not this tick moved
                    // anything.
                    this.controller.cameraHandler.postDelayed(this, 33L);
                } else {
                    // Stops the loop and clears repeatPosted.
                    this.controller.repeatPosted = false;
                }
                return;
            default:
                {
                    // Animates zoom and pan from gestures and the focus animation.
                    long now = System.nanoTime();
                    // Frame time is clamped to 0..0.1 s, so a long gap between ticks cannot turn a
                    // velocity into a large jump; e.g. a 0.5 s gap counts as 0.1 s.
                    float deltaSeconds = kotlin.ranges.RangesKt.coerceIn((now - this.controller.lastFrameNanos) / 1.0E9f, 0.0f, 0.1f);
                    this.controller.lastFrameNanos = now;
                    // Velocities are dropped 600 ms after the last pinch or pan timestamp, which
                    // ends any coasting.
                    if (now - this.controller.lastPinchNanos > 600000000L) {
                        this.controller.zoomVelocity = 0.0f;
                    }
                    if (now - this.controller.lastPanNanos > 600000000L) {
                        this.controller.panVelocityX = 0.0f;
                        this.controller.panVelocityY = 0.0f;
                    }
                    FocusAnimation focusAnimation = this.controller.zoomAnim;
                    boolean animating;
                    if (focusAnimation != null) {
                        // Smoothstep easing 3p² - 2p³ starts and ends slowly. Zoom is interpolated
                        // geometrically so each step is an equal ratio, e.g. start 1 and end 4 at
                        // eased 0.5 give 2. Pan follows linearly only with keepPan and no pan
                        // velocity.
                        float progress = kotlin.ranges.RangesKt.coerceIn(((float) (now - focusAnimation.startNanos)) / focusAnimation.durationNanos, 0.0f, 1.0f);
                        float eased = (3 - 2 * progress) * (progress * progress);
                        float startZoom = focusAnimation.startZoom;
                        this.controller.zoomRatio = this.controller.clampZoom(startZoom * (float) Math.pow(focusAnimation.endZoom / startZoom, eased));
                        if (focusAnimation.keepPan && this.controller.panVelocityX == 0.0f && this.controller.panVelocityY == 0.0f) {
                            this.controller.panX = (focusAnimation.endX - focusAnimation.startX) * eased + focusAnimation.startX;
                            this.controller.panY = (focusAnimation.endY - focusAnimation.startY) * eased + focusAnimation.startY;
                        }
                        // The animation is cleared once its duration is reached; until then it
                        // keeps the loop alive.
                        if (!(progress >= 1.0f)) {
                            animating = true;
                        } else {
                            this.controller.zoomAnim = null;
                            animating = false;
                        }
                    } else {
                        animating = false;
                    }
                    // Zoom velocity acts by multiplying: zoom *= exp(0.55 v dt); e.g. v 1 over 33
                    // ms multiplies by about 1.018, and clampZoom bounds the result.
                    if (this.controller.zoomVelocity != 0.0f) {
                        this.controller.zoomRatio = this.controller.clampZoom(this.controller.zoomRatio
                                * (float) Math.exp(this.controller.zoomVelocity * 0.55f * deltaSeconds));
                        animating = true;
                    }
                    // Pan velocity moves pan only while zoom is above 1.02 and not beyond
                    // maxZoom().
                    if ((this.controller.panVelocityX != 0.0f || this.controller.panVelocityY != 0.0f)
                            && this.controller.zoomRatio > 1.02f && this.controller.zoomRatio <= this.controller.maxZoom()) {
                        this.controller.panX = kotlin.ranges.RangesKt.coerceIn(this.controller.panVelocityX * 0.85f * deltaSeconds + this.controller.panX, -1.0f, 1.0f);
                        this.controller.panY = kotlin.ranges.RangesKt.coerceIn(this.controller.panVelocityY * 0.85f * deltaSeconds + this.controller.panY, -1.0f, 1.0f);
                        animating = true;
                    }
                    // At zoom 1.01 or less pan is reset, unless a keepPan animation is still
                    // running.
                    if (this.controller.zoomRatio <= 1.01f) {
                        FocusAnimation focusAnimation2 = this.controller.zoomAnim;
                        if (focusAnimation2 == null || !focusAnimation2.keepPan) {
                            this.controller.panX = 0.0f;
                            this.controller.panY = 0.0f;
                        }
                    }
                    // The result goes to the wide crop if there is one, otherwise to a new capture
                    // request.
                    if (this.controller.wideRenderer != null) {
                        this.controller.updateCropRegion();
                    } else {
                        this.controller.applyRequest();
                    }
                    // The loop ends once nothing is moving; clearing busy lets modes 0 and 1 do
                    // their work again on their next tick.
                    if (animating) {
                        this.controller.cameraHandler.postDelayed(this, 33L);
                    } else {
                        this.controller.busy = false;
                    }
                    return;
                }
        }
    }
}

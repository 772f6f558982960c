/*
 * Runs one follow-up on a video feed against the director activity, with the branch fixed by the
 * mode given at construction. Mode 0 moves the feed to the front of the layer list and logs its
 * membership and the new first entry. Mode 1 hands the feed to scheduleFeed. Any other mode acts
 * only while the feed is on air. It then picks a ready fallback source, puts it in preview and
 * refreshes the output.
 */
package app.director.ui;

import android.util.Log;

import com.fenviria.switcher.director.DirectorActivity;

/**
 * Follow-up work for a video feed: pin it first in the layer list (mode 0),
 * start it (mode 1), or, once it has ended while on air, cut back to a ready
 * source (other modes).
 */
public final class CiPlaybackTask implements Runnable {

    public final DirectorActivity activity;
    public final VideoFeed item;
    public final int mode;

    public CiPlaybackTask(DirectorActivity activity, VideoFeed item, int i) {
        this.mode = i;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        Object obj;
        int i = this.mode;
        VideoFeed videoFeed = this.item;
        DirectorActivity directorActivity = this.activity;
        switch(i) {
            case 0:
                // Membership is logged before the move, so the log shows whether moveLayer was
                // given a feed already in the list.
                Log.i("StageMixer", "CI: video in list " + directorActivity.collectLayers().contains(videoFeed));
                directorActivity.moveLayer(videoFeed, 0);
                // The list is read again after the move; firstOrNull gives null on an empty list,
                // so the log then prints "null".
                SurfaceSource2 surfaceSource2 = (SurfaceSource2) kotlin.collections.CollectionsKt.firstOrNull(directorActivity.collectLayers());
                if (surfaceSource2 != null) {
                    obj = surfaceSource2.getName();
                } else {
                    obj = null;
                }
                Log.i("StageMixer", "CI: list first " + obj);
                break;
            case 1:
                ConstantSupplier constantSupplier = new ConstantSupplier(0);
                directorActivity.scheduleFeed(videoFeed, 20, constantSupplier);
                break;
            default:
                // Nothing happens unless the feed is the mixer's current layer.
                if (directorActivity.getMixer().currentLayer == videoFeed) {
                    ControlPanel2 mixer = directorActivity.getMixer();
                    // When an incoming layer is set it is checked instead of the current one, so
                    // if a different source is already incoming nothing is cut.
                    SurfaceSource2 nextLayer = mixer.incomingLayer;
                    if (nextLayer != null) {
                        obj = nextLayer;
                    } else {
                        obj = mixer.currentLayer;
                    }
                    if (obj == videoFeed) {
                        SurfaceSource2 surfaceSource22 = directorActivity.pendingSource;
                        // The pending source is discarded when it is the ended feed itself or is
                        // not ready.
                        if (surfaceSource22 != null && (surfaceSource22 == videoFeed || !surfaceSource22.ready)) {
                            surfaceSource22 = null;
                        }
                        // Fallback order: the pending source, then findPrimaryCamera, then the
                        // first ready entry found by the loop below.
                        if (surfaceSource22 == null && (surfaceSource22 = directorActivity.findPrimaryCamera()) == null) {
                            obj = null;
                            // plus joins the two collections in order, so active tasks are tried
                            // before camera scenes; each element is cast to SurfaceSource2.
                            for (Object candidate : kotlin.collections.CollectionsKt.plus(directorActivity.activeTasks, directorActivity.cameraScenes)) {
                                if (((SurfaceSource2) candidate).ready) {
                                    obj = candidate;
                                    break;
                                }
                            }
                            surfaceSource22 = (SurfaceSource2) obj;
                        }
                        // If no candidate was found, the preview and output are left as they are
                        // and nothing is logged.
                        if (surfaceSource22 != null) {
                            directorActivity.getMixer().setPreview(surfaceSource22);
                            directorActivity.refreshOutput();
                            Log.i("StageMixer", "CI: video ended, back to " + surfaceSource22.getName());
                        }
                    }
                }
                break;
        }
    }
}

/*
 * Sign is fixed by which constructor is used, and the same fields carry different values per mode.
 * In mode 0, createScalingOptions is the book and skipIterations the verse pairs; in mode 1, they
 * are the camera stream and the list of rotation angles.
 */
package app.director.ui;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.List;

import app.account.TextHelpers;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Selection callback of the director screen.
 * Mode 0: the picked index in a chapter's verse list shows that verse.
 * Mode 1: the picked index in a rotation list sets a camera's rotation and saves it.
 */
public final class DirectionPickListener implements Function1<Object, Object> {
    public final int Sign;
    public final DirectorActivity formatThresholds;
    public final Object createScalingOptions;
    public final int getSymbolic;
    public final Object skipIterations;

    public DirectionPickListener(DirectorActivity directorActivity, BilingualText book, int chapterIndex, List list) {
        this.Sign = 0;
        this.formatThresholds = directorActivity;
        this.createScalingOptions = book;
        this.getSymbolic = chapterIndex;
        this.skipIterations = list;
    }

    public DirectionPickListener(CameraStream cameraStream, List list, int i, DirectorActivity directorActivity2) {
        this.Sign = 1;
        this.createScalingOptions = cameraStream;
        this.skipIterations = list;
        this.getSymbolic = i;
        this.formatThresholds = directorActivity2;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.Sign) {
            case 0: {
                int i = (Integer) obj;
                // Here getSymbolic is a zero-based chapter index, so index 2 shows chapter 3. The
                // picked pair's first value is the verse number, so picking index 0 of a list
                // starting with (1, text) shows verse 1.
                int rowsLabel = this.getSymbolic + 1;
                int column = ((Number) ((Pair) ((List) this.skipIterations).get(i)).getFirst()).intValue();
                PositionedText position = new PositionedText((BilingualText) this.createScalingOptions, rowsLabel, column);
                this.formatThresholds.showVerse(position, null);
                return Unit.INSTANCE;
            }
            default: {
                CameraStream collectionPath = (CameraStream) this.createScalingOptions;
                List rotations = (List) this.skipIterations;
                int i3 = (Integer) obj;
                // The picked angle minus getSymbolic is wrapped modulo 360 and stored in bitrate:
                // picked 90 with getSymbolic 270 gives (90 − 270 + 360) % 360 = 180. rotation then
                // adds frameCount2, again modulo 360.
                int rotation = collectionPath.bitrate = (((Number) rotations.get(i3)).intValue() - this.getSymbolic + 360) % 360;
                collectionPath.rotation = (collectionPath.frameCount2 + rotation) % 360;
                // Saved under "rot_<cameraId>" with a "rotFix_<cameraId>" flag only when the
                // camera has a non-empty id; otherwise the change stays in memory. apply() writes
                // asynchronously.
                if (collectionPath.cameraId.length() > 0) {
                    this.formatThresholds.getPrefs().edit().putInt(TextHelpers.concatStrings("rot_", collectionPath.cameraId), collectionPath.bitrate).putBoolean("rotFix_" + collectionPath.cameraId, true).apply();
                }
                this.formatThresholds.refreshItemViews();
                return Unit.INSTANCE;
            }
        }
    }
}

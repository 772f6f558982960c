/*
 * Handles long presses on LiveControlPanel controls and consumes each press by returning true.
 * Mode 0 asks the activity to prompt saving a shot for a camera stream at index. Mode 1 calls
 * connectAsync on a PtzCamera, passing a DelayedActionHandler in its label mode and an action with
 * code 3 for the same index.
 */
package app.director.ui;

import android.view.View;

public final class LongClickHandler implements View.OnLongClickListener {
    public final LiveControlPanel owner;
    public final Object target;
    public final int index;
    public final int mode;

    public LongClickHandler(LiveControlPanel livePanel, CameraStream cameraSlot, int position) {
        this.mode = 0;
        this.owner = livePanel;
        this.target = cameraSlot;
        this.index = position;
    }

    public LongClickHandler(PtzCamera ptzCamera, LiveControlPanel livePanel, int position) {
        this.mode = 1;
        this.target = ptzCamera;
        this.owner = livePanel;
        this.index = position;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (this.mode) {
            case 0:
                this.owner.activity.promptSaveShot((CameraStream) this.target, this.index);
                return true;
            default:
                DelayedActionHandler delayedActionHandler = new DelayedActionHandler(this.owner, this.index, 1);
                IntCallbackAction callbackAction = new IntCallbackAction(this.index, 3);
                ((PtzCamera) this.target).connectAsync(delayedActionHandler, callbackAction);
                return true;
        }
    }
}

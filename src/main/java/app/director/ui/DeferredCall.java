/*
 * Deferred callback that opens a camera stream's menu on the panel's activity: kind 0 shows follow
 * options, and any other kind shows the lens picker, with both returning Unit.
 */
package app.director.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DeferredCall implements Function0<Object> {
    public final int kind;
    public final CameraStream item;
    public final LiveControlPanel panel;

    public DeferredCall(LiveControlPanel liveControlPanel, CameraStream cameraStream, int kind) {
        this.kind = kind;
        this.panel = liveControlPanel;
        this.item = cameraStream;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.panel.activity.showFollowOptions(this.item);
                return Unit.INSTANCE;
            default:
                this.panel.activity.showLensPicker(this.item);
                return Unit.INSTANCE;
        }
    }
}

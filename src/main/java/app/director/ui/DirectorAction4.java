/*
 * Function0 that maps twenty-one integer codes to actions on a StudioOverlay and its
 * DirectorActivity: toggles, dialogs, menus and live-stream control. The code is fixed at
 * construction. Most cases return Unit, but code 6 returns a Boolean, so callers of that code read
 * the result. Cases that change output or live state call overlay.refresh afterwards, so the
 * overlay shows the new state.
 */
package app.director.ui;

import com.fenviria.switcher.director.DirectorActivity;

import app.account.LicenseKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DirectorAction4 implements Function0<Object> {
    public final int action;
    public final StudioOverlay host;

    public DirectorAction4(StudioOverlay overlay, int i) {
        this.host = overlay;
        this.action = i;
    }

    @Override
    public final Object invoke() {
        int i = this.action;
        StudioOverlay overlay = this.host;
        switch (i) {
            case 0:
                // Code 0 flips the overlay's equal mode.
                overlay.setEqual(!overlay.equalMode);
                return Unit.INSTANCE;
            case 1:
                // Vertical output is set to the opposite of whether the video output is enabled
                // right now, which makes this a toggle.
                overlay.activity.setVerticalEnabled(!overlay.activity.getVideoOutput().isEnabled());
                overlay.refresh();
                return Unit.INSTANCE;
            case 2:
                overlay.activity.saveLastClip();
                return Unit.INSTANCE;
            case 3:
                overlay.activity.showQuickMenu();
                return Unit.INSTANCE;
            case 4:
                overlay.activity.showMoreMenu();
                return Unit.INSTANCE;
            case 5:
                overlay.activity.toggleLive();
                overlay.refresh();
                return Unit.INSTANCE;
            case 6:
                // Code 6 returns true when the activity's frame queue has entries, and false when
                // it is empty.
                return !overlay.activity.frameQueue.isEmpty();
            case 7:
                DirectorActivity directorActivity = overlay.activity;

                // The branches are tried in order. A non-empty frame queue stops the live streams.
                // Without an RTMP sender, a hint to press GO LIVE first is shown. With no stream
                // targets, the live keys dialog opens. Otherwise the 9:16 live starts.
                if (!directorActivity.frameQueue.isEmpty()) {
                    directorActivity.stopLiveStreams();
                } else if (directorActivity.getOutputs().rtmpSender == null) {
                    directorActivity.toast(LicenseKt.localized("Press GO LIVE: the 9:16 live starts with it", "GO LIVE \u0c28\u0c4a\u0c15\u0c4d\u0c15\u0c02\u0c21\u0c3f: 9:16 \u0c32\u0c48\u0c35\u0c4d \u0c26\u0c3e\u0c28\u0c3f\u0c24\u0c4b \u0c2a\u0c3e\u0c1f\u0c47 \u0c2e\u0c4a\u0c26\u0c32\u0c35\u0c41\u0c24\u0c41\u0c02\u0c26\u0c3f"));
                } else if (directorActivity.buildStreamTargets().isEmpty()) {
                    directorActivity.showLiveKeysDialog();
                } else {
                    directorActivity.start916Live();
                }
                overlay.refresh();
                return Unit.INSTANCE;
            case 8:
                overlay.activity.showLiveKeysDialog();
                return Unit.INSTANCE;
            case 9:
                DirectorActivity dialogActivity = overlay.activity;

                // The Instagram key dialog gets a DirectorAction3 with code 2 as its callback.
                dialogActivity.showInstagramKeyDialog(new DirectorAction3(dialogActivity, 2));
                return Unit.INSTANCE;
            case 10:
                overlay.activity.showStartDelayDialog();
                return Unit.INSTANCE;
            case 11:
                overlay.activity.pickLogoImage();
                return Unit.INSTANCE;
            case 12:
                DirectorActivity checkActivity = overlay.activity;

                checkActivity.runChecked(new DirectorActionHandler2(checkActivity, 17));
                return Unit.INSTANCE;
            case 13:
                overlay.activity.toggleVideoFollow();
                overlay.refresh();
                return Unit.INSTANCE;
            case 14:
                overlay.activity.showSceneMenu();
                return Unit.INSTANCE;
            case 15:
                overlay.activity.showOutputMenu();
                return Unit.INSTANCE;
            case 16:
                overlay.activity.showPositionDialog();
                return Unit.INSTANCE;
            case 17:
                overlay.close();
                return Unit.INSTANCE;
            case 18:
                overlay.activity.setVerticalEnabled(true);
                overlay.refresh();
                return Unit.INSTANCE;
            case 19:
                ControlPanel2 mixer = overlay.activity.getMixer();
                // The GlWorker with code 3 is posted to the mixer's handler, so it runs on that
                // handler's thread rather than the caller's.
                mixer.handler.post(new GlWorker(mixer, 3));
                return Unit.INSTANCE;
            default:
                // Any code above 19 or below 0 opens the extras.
                overlay.activity.showExtras();
                return Unit.INSTANCE;
        }
    }
}

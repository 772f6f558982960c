package app.director.ui;

import com.fenviria.switcher.director.DirectorActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The full-screen panel's switching and output buttons, chosen by kind: 0 CUT, 1 AUTO, 2 whether
 * the live button needs a hold (only while live, so stopping takes 1 s), 3 start or stop live, 4
 * whether the record button needs a hold (only while recording), 5 start or stop recording, any
 * other kind clears every graphic.
 */
public final class PanelAction implements Function0 {
    public final LiveControlPanel panel;
    public final int kind;

    public PanelAction(LiveControlPanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        DirectorActivity activity = this.panel.activity;
        switch (this.kind) {
            case 0: {
                // The swap runs on the mixer's own thread, like the CUT of the main screen.
                ControlPanel2 mixer = activity.getMixer();
                mixer.handler.post(new GlWorker(mixer, 3));
                return Unit.INSTANCE;
            }
            case 1:
                // Starts the timed transition with the fade length chosen on the main screen.
                activity.getMixer().setTargetFps(activity.getPrefs().getInt("fadeMs", 500));
                return Unit.INSTANCE;
            case 2:
                return activity.getOutputs().rtmpSender != null;
            case 3:
                if (activity.getOutputs().rtmpSender != null) new DirectorDialogAction(activity, 3).onClick(null, 0);
                else activity.checkNetworkAndGoLive();
                this.panel.refresh();
                return Unit.INSTANCE;
            case 4:
                return activity.getOutputs().recorder != null;
            case 5:
                activity.toggleRecording();
                this.panel.refresh();
                return Unit.INSTANCE;
            default:
                activity.clearAllGraphics();
                this.panel.refresh();
                return Unit.INSTANCE;
        }
    }
}

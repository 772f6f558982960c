package app.director.ui;

import android.view.View;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.account.LicenseKt;
import app.account.UiKit;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The buttons of the full-screen panel's groups, chosen by kind. Kinds 7 and 8 run after an
 * item menu; 9 to 16 are the words group, 17 and 18 feed the level meter (they return a Float),
 * 19 to 23 the sound group, 24 to 29 the camera and output group.
 */
public final class ActionClick implements Function0 {
    public final LiveControlPanel owner;
    public final int kind;

    public ActionClick(LiveControlPanel owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        LiveControlPanel owner = this.owner;
        DirectorActivity activity = owner.activity;
        switch (this.kind) {
            case 9:
                step(activity, -1);
                owner.refresh();
                return Unit.INSTANCE;
            case 10:
                step(activity, 1);
                owner.refresh();
                return Unit.INSTANCE;
            case 11:
                // As the Bible entry of the main screen: the selection is cleared first.
                activity.hasSelection = false;
                activity.showModePanel("bible");
                owner.refresh();
                return Unit.INSTANCE;
            case 12:
                activity.showModePanel("song");
                owner.refresh();
                return Unit.INSTANCE;
            case 13:
                // The words panel of the main screen, under the closed overlay.
                owner.hide();
                activity.refreshWordsPanel();
                return Unit.INSTANCE;
            case 14: {
                // The LAN lyrics controller's page, in its drawer on the main screen; with no page loaded, its address is
                // asked for (the saved one offered), then DirectorActionHandler2 8 saves it, connects and shows the drawer.
                owner.hide();
                RemoteController controller = activity.camera;
                if (controller.address.length() > 0) {
                    controller.pageReady = false;
                    controller.webView.loadUrl(controller.address + "/controller");
                } else {
                    UiKit.showTextInputDialog(activity, LicenseKt.localized("Lyrics / Bible controller address", "పాటలు / బైబిల్ కంట్రోలర్ అడ్రస్"),
                            activity.findOutputAddress(), null, new DirectorActionHandler2(activity, 8), 24);
                    return Unit.INSTANCE;
                }
                activity.gcDrawer.setVisibility(View.VISIBLE);
                return Unit.INSTANCE;
            }
            case 15:
                owner.closeSides();
                activity.showOrderOfService();
                return Unit.INSTANCE;
            case 16: {
                // Words on the camera phone's screen ("full") or as a lower third ("lt"), for the kind shown last:
                // the words on air are shown again the other way, else the choice waits for the next verse or song.
                boolean onCamera = activity.isCameraPhone();
                boolean song = "song".equals(activity.lastKey);
                PositionedText verse = activity.currentBibleVerse();
                if (song ? activity.isSongOnAir() : activity.isVerseOnAir() && verse != null) {
                    new ShowAsAction(activity, onCamera, true, song ? activity.currentSong : verse, song ? 1 : 0).invoke();
                } else if (song) {
                    new SongShowAsAction(activity, onCamera, activity.currentQuery).invoke();
                } else {
                    new BibleDisplayToggle(activity, onCamera).invoke();
                }
                owner.refresh();
                return Unit.INSTANCE;
            }
            case 17:
                return Float.valueOf(activity.getLowerThirdStyle().leftLevel);
            case 18:
                return Float.valueOf(activity.getLowerThirdStyle().rightLevel);
            case 19:
                // Back to unity gain.
                activity.setGain(1.0f);
                return Unit.INSTANCE;
            case 20:
                activity.setGain(activity.getLowerThirdStyle().gain / activity.aspectScale);
                return Unit.INSTANCE;
            case 21:
                activity.setGain(activity.getLowerThirdStyle().gain * activity.aspectScale);
                return Unit.INSTANCE;
            case 22: {
                AudioCapture capture = activity.getLowerThirdStyle();
                capture.muted = !capture.muted;
                owner.refresh();
                return Unit.INSTANCE;
            }
            case 23:
                activity.getMonitor().toggle();
                owner.refresh();
                return Unit.INSTANCE;
            case 24: {
                // The transition picker; types other than FADE need the feature.
                List types = Arrays.asList(TransitionType.values());
                ArrayList labels = new ArrayList(types.size());
                for (Object type : types) {
                    labels.add(DirectorActivity.transitionLabel((TransitionType) type));
                }
                UiKit.showChoiceDialog(activity, LicenseKt.localized("Transition", "\u0c1f\u0c4d\u0c30\u0c3e\u0c28\u0c4d\u0c38\u0c3f\u0c37\u0c28\u0c4d"), labels, new DirectorCallback2(activity, types, 1));
                return Unit.INSTANCE;
            }
            case 25:
                owner.closeSides();
                activity.showLayoutMenu();
                return Unit.INSTANCE;
            case 26:
                activity.setVerticalEnabled(!activity.getVideoOutput().isEnabled());
                owner.refresh();
                return Unit.INSTANCE;
            case 27:
                activity.saveLastClip();
                return Unit.INSTANCE;
            case 28:
                activity.toggleHdmiOutput();
                owner.refresh();
                return Unit.INSTANCE;
            case 29:
                owner.closeSides();
                activity.showAutoCameraMenu();
                return Unit.INSTANCE;
            default:
                // 7 and 8: after an item menu the panel shows the new state.
                owner.refresh();
                return Unit.INSTANCE;
        }
    }

    /**
     * ◀ ▶: the order of service steps by one item (DirectorTask5 28 / default), else the song on air by one part
     * (NextPartAction, DirectorTask4), else the verse on air by one verse (DirectorCueTask).
     */
    public static void step(DirectorActivity activity, int n) {
        Song song = activity.currentSong;
        PositionedText verse = activity.currentBibleVerse();
        if (activity.currentIndex >= 0) {
            new DirectorTask5(activity, n > 0 ? 29 : 28).invoke();
        } else if (activity.isSongActive() && song != null) {
            if (n > 0) new NextPartAction(activity.currentSongPart + 1, song.getSlides(), activity, song).invoke();
            else new DirectorTask4(activity, song, 2).invoke();
        } else if (verse != null) {
            new DirectorCueTask(activity, verse, n > 0 ? 0 : 1).invoke();
        }
    }
}

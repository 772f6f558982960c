/*
 * Handles the row index that a choice dialog passes back, with the fixed mode choosing how that
 * index is read. In modes 0, 2, 3, 4 and 6, row 0 is a "none" or "Off" entry, so the item at list
 * position i appears at row i + 1. Modes 1 and 5 map rows straight to list positions. Results are
 * stored in the activity's preferences or applied through activity and controller calls. Mode 4,
 * the director menu, can open further dialogs whose callbacks are other handlers, including a new
 * mode 6 handler of this class for picking the hall-feel camera.
 */
package app.director.ui;

import app.account.LicenseKt;
import app.account.UiKit;

import com.fenviria.switcher.director.DirectorActivity;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DirectorChoiceHandler implements Function1<Object, Object> {

    /**
     * Fixed when the object is built; invoke switches on it. Any value other than 0 to 5 takes the
     * default branch, which is the hall-feel camera step.
     */
    public final int mode;

    public final DirectorActivity activity;

    /**
     * Holds the items in the same order as the dialog rows that follow the optional "none" row. A
     * row index past the end of this list makes get throw.
     */
    public final ArrayList choices;

    public DirectorChoiceHandler(DirectorActivity activity, ArrayList choices, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.choices = choices;
    }

    /**
     * Always uses mode 4, the director menu, whose rows are laid out from this list's size.
     */
    public DirectorChoiceHandler(ArrayList choices, DirectorActivity activity) {
        this.mode = 4;
        this.choices = choices;
        this.activity = activity;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (mode) {
            case 0: {
                int index = ((Number) obj).intValue();
                // Row 0 clears the current source to null. Row 3 picks choices.get(2).
                CameraStream cameraStream = (CameraStream) (index == 0 ? null : this.choices.get(index - 1));
                this.activity.currentSource = cameraStream;
                break;
            }
            case 1: {
                int index = ((Number) obj).intValue();
                ArrayList choices = this.choices;
                DirectorActivity activity = this.activity;
                // The channel is saved before the camera check, so it stays saved even when the
                // uninitialized-property exception below is thrown.
                activity.getPrefs().edit().putString("gcChannel", (String) choices.get(index)).apply();
                RemoteController remoteController = activity.camera;
                if (remoteController == null) {
                    // The Kotlin intrinsic always throws, so the throw null after it is never
                    // reached.
                    Intrinsics.throwUninitializedPropertyAccessException("gc");
                    throw null;
                }
                remoteController.setChannel((String) choices.get(index));
                break;
            }
            case 2: {
                int index = ((Number) obj).intValue();
                // Row 0 saves an empty name, which marks that no source is chosen.
                this.activity.getPrefs().edit().putString("vCam2", index == 0 ? "" : ((SurfaceSource2) this.choices.get(index - 1)).getName()).apply();
                break;
            }
            case 3: {
                int index = ((Number) obj).intValue();
                this.activity.getPrefs().edit().putString("vCamT", index == 0 ? "" : ((SurfaceSource2) this.choices.get(index - 1)).getName()).apply();
                break;
            }
            case 4: {
                int index = ((Number) obj).intValue();
                ArrayList choices = this.choices;
                DirectorActivity activity = this.activity;
                // Row layout: 0 is none, 1..size are cameras, then size+1 limiter, +2 gate, +3
                // gate level, +4 sound mode, +5 auto level, +6 hum, +7 headphones, +8 hall feel.
                // With 3 cameras, row 11 opens hall feel. Rows past size+8 do nothing except
                // refresh.
                int size = choices.size();
                // Because size is at least 0, rows size+4 to size+8 are always 4 or more, so they
                // can never collide with row 0. Checking them first does not change which branch
                // wins.
                if (index == size + 4) {
                    // When professional sound is off, this row only leads to the refresh at the
                    // end.
                    if (DirectorActivity.isProfessionalSoundEnabled(activity)) {
                        String soundModeTitle = LicenseKt.localized("🎛️ Sound mode", "🎛️ సౌండ్ మోడ్");
                        ServiceMode[] serviceModes = ServiceMode.values();
                        ArrayList modeLabels = new ArrayList(serviceModes.length);
                        for (ServiceMode serviceMode : serviceModes) {
                            // Each label is built with the long form of soundModeLabel. A check
                            // mark is added only to the mode that equals the style's current sound
                            // mode.
                            modeLabels.add(DirectorActivity.soundModeLabel(serviceMode, true) + (serviceMode == activity.getLowerThirdStyle().sound.mode ? "  ✓" : ""));
                        }
                        UiKit.showChoiceDialog(activity, soundModeTitle, modeLabels, new DirectorHandler(activity, 7));
                    }
                } else if (index == size + 5) {
                    if (DirectorActivity.isProfessionalSoundEnabled(activity)) {
                        // Each tap saves the opposite of the current sound.limiterEnabled flag
                        // under "autoLevel", so it works as a toggle. The write comes before
                        // updateSoundMode.
                        activity.getPrefs().edit().putBoolean("autoLevel", !activity.getLowerThirdStyle().sound.limiterEnabled).apply();
                        activity.updateSoundMode(false);
                    }
                } else if (index == size + 6) {
                    if (DirectorActivity.isProfessionalSoundEnabled(activity)) {
                        activity.getPrefs().edit().putBoolean("hum", !activity.getLowerThirdStyle().sound.filtersEnabled).apply();
                        activity.updateSoundMode(false);
                    }
                } else if (index == 7 + size) {
                    activity.getVerseStore().toggle();
                } else if (index == size + 8) {
                    // Hall feel needs the soundPro plan flag. Without it, only the locked dialog
                    // is shown.
                    if (!LicenseKt.getPlan(activity).soundPro) {
                        LicenseKt.showLockedDialog(activity, LicenseKt.localized("🙌 Hall feel", "🙌 హాల్ ఫీల్"));
                    } else {
                        CopyOnWriteArrayList cameras = activity.getCameraSet().listeners;
                        ArrayList hallCameras = new ArrayList();
                        for (Object candidate : cameras) {
                            CameraStream cameraStream = (CameraStream) candidate;
                            // A camera qualifies only when it is not quiet, is active, and its
                            // cameraId differs from liveLabel. A camera that fails any one test is
                            // left out.
                            if (!cameraStream.quiet && cameraStream.active && !Intrinsics.areEqual(cameraStream.cameraId, activity.liveLabel)) {
                                hallCameras.add(candidate);
                            }
                        }
                        // "Off" gets the check mark when the current hall camera name is empty.
                        List offEntry = CollectionsKt.listOf(LicenseKt.localized("Off", "ఆఫ్").concat(activity.getCurrentCameraName().length() == 0 ? "  ✓" : ""));
                        ArrayList cameraLabels = new ArrayList(CollectionsKt.collectionSizeOrDefault(hallCameras, 10));
                        for (CameraStream cameraStream : (ArrayList<CameraStream>) hallCameras) {
                            cameraLabels.add(cameraStream.getName() + (Intrinsics.areEqual(cameraStream.getName(), activity.getCurrentCameraName()) ? "  ✓" : ""));
                        }
                        List plus = CollectionsKt.plus(offEntry, cameraLabels);
                        // hallCameras is passed with mode 6, so the new handler's row i - 1 lines
                        // up with these labels, which sit after the single "Off" row.
                        UiKit.showChoiceDialog(activity, LicenseKt.localized("🙌 Hall feel — room sound from which camera? (one that is far from the speakers, facing the people)", "🙌 హాల్ ఫీల్ — ఏ కెమెరా మైక్ నుంచి సభ శబ్దం? (స్పీకర్లకు దూరంగా, సభ వైపు ఉన్నది)"), plus, new DirectorChoiceHandler(activity, hallCameras, 6));
                    }
                } else if (index == 0) {
                    activity.setActiveCamera(null);
                } else if (index <= size) {
                    activity.setActiveCamera((CameraStream) choices.get(index - 1));
                } else if (index == size + 1) {
                    // The limiter is flipped on the style object first and then saved. The gate
                    // branch below follows the same order.
                    activity.getLowerThirdStyle().limiter = !activity.getLowerThirdStyle().limiter;
                    activity.getPrefs().edit().putBoolean("limiter", activity.getLowerThirdStyle().limiter).apply();
                } else if (index == size + 2) {
                    activity.getLowerThirdStyle().gate = !activity.getLowerThirdStyle().gate;
                    activity.getPrefs().edit().putBoolean("gate", activity.getLowerThirdStyle().gate).apply();
                } else if (index == size + 3) {
                    // The six gate levels go to DirectorHandler mode 8 as row indexes 0 to 5.
                    UiKit.showChoiceDialog(activity, LicenseKt.localized("Noise gate level", "నాయిస్ గేట్ స్థాయి"), ArraysKt.asList(new String[]{"-60 dB", "-55 dB", "-50 dB", "-45 dB", "-40 dB", "-35 dB"}), new DirectorHandler(activity, 8));
                }
                // Runs for every mode 4 row, including rows that changed nothing, so check marks
                // and toggle labels are redrawn after each pick.
                activity.refreshItemViews();
                break;
            }
            case 5: {
                int index = ((Number) obj).intValue();
                // There is no "none" row here, so row i adds choices.get(i). The call passes true.
                this.activity.addLocalCamera((OutputEntry) this.choices.get(index), true);
                break;
            }
            default: {
                int index = ((Number) obj).intValue();
                DirectorActivity activity = this.activity;
                if (index == 0) {
                    // Choosing "Off" saves an empty hallCam, clears the hall camera on the
                    // activity and shows a toast. No percent dialog follows.
                    activity.getPrefs().edit().putString("hallCam", "").apply();
                    activity.clearHallCamera();
                    activity.toast(LicenseKt.localized("🙌 Hall feel off", "🙌 హాల్ ఫీల్ ఆఫ్"));
                } else {
                    CameraStream cameraStream = (CameraStream) this.choices.get(index - 1);
                    List percents = ArraysKt.asList(new Integer[]{10, 20, 30, 40, 50});
                    String title = LicenseKt.localized("How much room sound?", "సభ శబ్దం ఎంత?");
                    ArrayList percentLabels = new ArrayList(CollectionsKt.collectionSizeOrDefault(percents, 10));
                    Iterator it = percents.iterator();
                    while (it.hasNext()) {
                        int percent = ((Number) it.next()).intValue();
                        // The nested ternary gives 20 the "gentle" hint and 30 the "singing
                        // church" hint. 10, 40 and 50 get no hint.
                        String hint = percent != 20 ? percent != 30 ? "" : LicenseKt.localized(" (singing church)", " (పాట చర్చి)") : LicenseKt.localized(" (gentle)", " (మెల్లగా)");
                        // The check mark goes on the percent equal to the saved hallPct. With the
                        // default of 25, which is not an option, no row is checked.
                        percentLabels.add(percent + "%" + hint + (percent == activity.getPrefs().getInt("hallPct", 25) ? "  ✓" : ""));
                    }
                    // The chosen camera and the same percents list go to the callback along with
                    // the row picked in this dialog.
                    UiKit.showChoiceDialog(activity, title, percentLabels, new CameraPickerCallback(activity, cameraStream, percents));
                }
                break;
            }
        }
        // Returns Unit to meet the Function1 contract; callers get nothing else back.
        return Unit.INSTANCE;
    }
}

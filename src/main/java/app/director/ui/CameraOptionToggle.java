/*
 * Handles a choice from a camera options list for one camera stream. Index 0 flips the wide mode
 * and index 1 flips the second shot, each by sending JSON with the opposite of the state captured
 * when the callback was built, followed by a toast that names the new state. Index 2 opens a help
 * dialog, and any other index does nothing.
 */
package app.director.ui;

import android.app.AlertDialog;

import app.account.LicenseKt;
import app.account.TextHelpers;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.fenviria.switcher.director.DirectorActivity;

public final class CameraOptionToggle implements Function1 {
    public final DirectorActivity activity;
    public final CameraStream sink;
    /**
     * State captured when the menu was built; invoke sends its opposite instead of reading live
     * state.
     */
    public final boolean shotOn;
    public final boolean wideOn;

    /**
     * The parameter order differs from the field order, so callers must keep wideOn second and
     * shotOn last.
     */
    public CameraOptionToggle(CameraStream cameraStream, boolean wideOn, DirectorActivity directorActivity, boolean shotOn) {
        this.sink = cameraStream;
        this.wideOn = wideOn;
        this.activity = directorActivity;
        this.shotOn = shotOn;
    }

    @Override
    public final Object invoke(Object which) {
        try {
            // Fails with a ClassCastException if the argument is not an Integer, and with a
            // NullPointerException if it is null.
            int option = (Integer) which;
            switch (option) {
                case 0: {
                    CameraStream cameraStream = this.sink;
                    // Sends {"t":"wide","on":X}, where X is the opposite of wideOn. If wideOn was
                    // true, X is false.
                    cameraStream.sendJson(TextHelpers.jsonOfPair("t", "wide").put("on", !this.wideOn));
                    DirectorActivity directorActivity = this.activity;
                    String str = "\ud83d\udd2d 4K wide off \u2014 normal camera (\ud83c\udfc3 AI follow and \ud83c\udfac 2nd shot stop)";
                    String telugu = "\ud83d\udd2d 4K \u0c35\u0c48\u0c21\u0c4d \u0c06\u0c2b\u0c4d \u2014 \u0c38\u0c3e\u0c27\u0c3e\u0c30\u0c23 \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e (\ud83c\udfc3 AI \u0c2b\u0c3e\u0c32\u0c4b, \ud83c\udfac 2\u0c35 \u0c37\u0c3e\u0c1f\u0c4d \u0c06\u0c17\u0c41\u0c24\u0c3e\u0c2f\u0c3f)";
                    // The message describes the state being switched to: when wideOn was false the
                    // mode is being turned on, so the on text replaces the default off text.
                    if (!this.wideOn) {
                        str = "\ud83d\udd2d 4K wide on \u2014 the camera restarts once. Zoom and follow now move smoothly inside the 4K picture.";
                        telugu = "\ud83d\udd2d 4K \u0c35\u0c48\u0c21\u0c4d \u0c06\u0c28\u0c4d \u2014 \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e \u0c12\u0c15\u0c4d\u0c15\u0c38\u0c3e\u0c30\u0c3f \u0c30\u0c40\u0c38\u0c4d\u0c1f\u0c3e\u0c30\u0c4d\u0c1f\u0c4d. \u0c07\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c41 \u0c1c\u0c42\u0c2e\u0c4d, \u0c2b\u0c3e\u0c32\u0c4b 4K \u0c1a\u0c3f\u0c24\u0c4d\u0c30\u0c02 \u0c32\u0c4b\u0c2a\u0c32 \u0c38\u0c4d\u0c2e\u0c42\u0c24\u0c4d\u200c\u0c17\u0c3e \u0c15\u0c26\u0c41\u0c32\u0c41\u0c24\u0c3e\u0c2f\u0c3f.";
                    }
                    directorActivity.toast(LicenseKt.localized(str, telugu));
                    return Unit.INSTANCE;
                }
                case 1: {
                    CameraStream cameraStream2 = this.sink;
                    // Sends {"t":"shot2","on":Y}, where Y is the opposite of shotOn.
                    cameraStream2.sendJson(TextHelpers.jsonOfPair("t", "shot2").put("on", !this.shotOn));
                    DirectorActivity directorActivity2 = this.activity;
                    String str2 = "\ud83c\udfac 2nd shot off";
                    String telugu2 = "\ud83c\udfac 2\u0c35 \u0c37\u0c3e\u0c1f\u0c4d \u0c06\u0c2b\u0c4d";
                    if (!this.shotOn) {
                        // The English and telugu texts both put the camera name inside quotes,
                        // before " · wide".
                        str2 = TextHelpers.joinStrings("\ud83c\udfac 2nd shot on \u2014 \"", cameraStream2.getName(), " \u00b7 wide\" appears as one more camera in a few seconds");
                        telugu2 = "\ud83c\udfac 2\u0c35 \u0c37\u0c3e\u0c1f\u0c4d \u0c06\u0c28\u0c4d \u2014 \u0c15\u0c4a\u0c28\u0c4d\u0c28\u0c3f \u0c38\u0c46\u0c15\u0c28\u0c4d\u0c32\u0c32\u0c4b \""
                                + cameraStream2.getName()
                                + " \u00b7 wide\" \u0c07\u0c02\u0c15\u0c4b \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e\u0c17\u0c3e \u0c15\u0c28\u0c3f\u0c2a\u0c3f\u0c38\u0c4d\u0c24\u0c41\u0c02\u0c26\u0c3f";
                    }
                    directorActivity2.toast(LicenseKt.localized(str2, telugu2));
                    return Unit.INSTANCE;
                }
                case 2:
                    // Only shows information; no JSON is sent, and the OK button has no listener,
                    // so it just closes the dialog.
                    new AlertDialog.Builder(this.activity).setTitle("\ud83d\udd2d 4K wide \u00b7 \ud83c\udfac 2nd shot").setMessage(LicenseKt.localized("\ud83d\udd2d 4K wide: the camera phone films the whole stage in 4K and sends only the part you choose in full HD. Zoom up to 2\u00d7 stays sharp (real pixels), the picture glides with no lens jumps, and \ud83c\udfc3 AI follow uses it.\n\n\ud83c\udfac 2nd shot: the same phone also sends the whole stage as one more camera (720p) \u2014 one phone, two shots: close-up + wide.\n\nOne phone works harder: keep it on the charger and in a cool place. When it gets warm the app drops to full HD by itself. Each can be turned off here any time.", "\ud83d\udd2d 4K \u0c35\u0c48\u0c21\u0c4d: \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e \u0c2b\u0c4b\u0c28\u0c4d \u0c38\u0c4d\u0c1f\u0c47\u0c1c\u0c4d \u0c2e\u0c4a\u0c24\u0c4d\u0c24\u0c02 4K \u0c32\u0c4b \u0c24\u0c40\u0c38\u0c3f, \u0c2e\u0c40\u0c30\u0c41 \u0c0e\u0c02\u0c1a\u0c41\u0c15\u0c41\u0c28\u0c4d\u0c28 \u0c2d\u0c3e\u0c17\u0c3e\u0c28\u0c4d\u0c28\u0c3f \u0c2e\u0c3e\u0c24\u0c4d\u0c30\u0c2e\u0c47 full HD \u0c32\u0c4b \u0c2a\u0c02\u0c2a\u0c41\u0c24\u0c41\u0c02\u0c26\u0c3f. 2\u00d7 \u0c35\u0c30\u0c15\u0c41 \u0c1c\u0c42\u0c2e\u0c4d \u0c1a\u0c47\u0c38\u0c3f\u0c28\u0c3e \u0c37\u0c3e\u0c30\u0c4d\u0c2a\u0c4d \u0c17\u0c3e \u0c09\u0c02\u0c1f\u0c41\u0c02\u0c26\u0c3f, \u0c32\u0c46\u0c28\u0c4d\u0c38\u0c4d \u0c1c\u0c02\u0c2a\u0c4d \u0c32\u0c47\u0c15\u0c41\u0c02\u0c21\u0c3e \u0c1a\u0c3f\u0c24\u0c4d\u0c30\u0c02 \u0c38\u0c4d\u0c2e\u0c42\u0c24\u0c4d\u200c\u0c17\u0c3e \u0c15\u0c26\u0c41\u0c32\u0c41\u0c24\u0c41\u0c02\u0c26\u0c3f, \ud83c\udfc3 AI \u0c2b\u0c3e\u0c32\u0c4b \u0c26\u0c40\u0c28\u0c4d\u0c28\u0c47 \u0c35\u0c3e\u0c21\u0c41\u0c24\u0c41\u0c02\u0c26\u0c3f.\n\n\ud83c\udfac 2\u0c35 \u0c37\u0c3e\u0c1f\u0c4d: \u0c05\u0c26\u0c47 \u0c2b\u0c4b\u0c28\u0c4d \u0c38\u0c4d\u0c1f\u0c47\u0c1c\u0c4d \u0c2e\u0c4a\u0c24\u0c4d\u0c24\u0c3e\u0c28\u0c4d\u0c28\u0c3f \u0c07\u0c02\u0c15\u0c4b \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e\u0c17\u0c3e (720p) \u0c15\u0c42\u0c21\u0c3e \u0c2a\u0c02\u0c2a\u0c41\u0c24\u0c41\u0c02\u0c26\u0c3f \u2014 \u0c12\u0c15\u0c4d\u0c15 \u0c2b\u0c4b\u0c28\u0c4d, \u0c30\u0c46\u0c02\u0c21\u0c41 \u0c37\u0c3e\u0c1f\u0c4d\u0c32\u0c41: \u0c15\u0c4d\u0c32\u0c4b\u0c1c\u0c4d-\u0c05\u0c2a\u0c4d + \u0c35\u0c48\u0c21\u0c4d.\n\n\u0c2b\u0c4b\u0c28\u0c4d \u0c0e\u0c15\u0c4d\u0c15\u0c41\u0c35 \u0c2a\u0c28\u0c3f \u0c1a\u0c47\u0c38\u0c4d\u0c24\u0c41\u0c02\u0c26\u0c3f: \u0c1b\u0c3e\u0c30\u0c4d\u0c1c\u0c30\u0c4d\u200c\u0c32\u0c4b, \u0c1a\u0c32\u0c4d\u0c32\u0c28\u0c3f \u0c1a\u0c4b\u0c1f \u0c2a\u0c46\u0c1f\u0c4d\u0c1f\u0c02\u0c21\u0c3f. \u0c35\u0c47\u0c21\u0c46\u0c15\u0c4d\u0c15\u0c3f\u0c24\u0c47 \u0c2f\u0c3e\u0c2a\u0c4d \u0c24\u0c3e\u0c28\u0c47 full HD \u0c15\u0c3f \u0c24\u0c17\u0c4d\u0c17\u0c3f\u0c38\u0c4d\u0c24\u0c41\u0c02\u0c26\u0c3f. \u0c0e\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c48\u0c28\u0c3e \u0c07\u0c15\u0c4d\u0c15\u0c21 \u0c06\u0c2b\u0c4d \u0c1a\u0c47\u0c2f\u0c35\u0c1a\u0c4d\u0c1a\u0c41.")).setPositiveButton("OK", null).show();
                    return Unit.INSTANCE;
                default:
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // A checked exception thrown above, such as a JSONException, leaves through rethrow
            // unwrapped.
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Handles the save button of the IP camera dialog. It first checks the RTSP link. With no existing
 * camera it builds a new PtzCamera from the fields and adds it to the activity; otherwise it
 * updates that camera in place. Either path then saves the IP camera list, refreshes item views
 * and dismisses the dialog. An invalid link only sets an error on the field and leaves the dialog
 * open.
 */
package app.director.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.account.LicenseKt;
import app.account.TextHelpers;
import app.audio.ConnectionHolder;
import com.fenviria.switcher.director.DirectorActivity;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class StreamSaveListener implements View.OnClickListener {
    public final EditText urlInput;
    public final List sourceNames;
    /**
     * Radio button ids parallel to sourceNames; a checked id's index selects the PTZ kind name.
     */
    public final ArrayList sourceIds;
    public final RadioGroup sourceGroup;
    /**
     * Null means a new camera is being added; non-null means this camera is being edited.
     */
    public final PtzCamera camera;
    public final DirectorActivity activity;
    public final EditText nameInput;
    public final EditText ipInput;
    public final EditText portInput;
    public final EditText userInput;
    public final EditText keyInput;
    public final AlertDialog dialog;

    public StreamSaveListener(EditText urlInput, List sourceNames, ArrayList sourceIds, RadioGroup sourceGroup,
                       PtzCamera camera, DirectorActivity activity, EditText nameInput,
                       EditText ipInput, EditText portInput, EditText userInput,
                       EditText keyInput, AlertDialog dialog) {
        this.urlInput = urlInput;
        this.sourceNames = sourceNames;
        this.sourceIds = sourceIds;
        this.sourceGroup = sourceGroup;
        this.camera = camera;
        this.activity = activity;
        this.nameInput = nameInput;
        this.ipInput = ipInput;
        this.portInput = portInput;
        this.userInput = userInput;
        this.keyInput = keyInput;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        String url = TextHelpers.readText(this.urlInput);
        if (!kotlin.text.StringsKt.startsWith(url, "rtsp://", true) || url.length() < 10) {
            this.urlInput.setError(LicenseKt.localized("Type a link starting with rtsp://",
                    "rtsp:// \u0C24\u0C4B \u0C2E\u0C4A\u0C26\u0C32\u0C2F\u0C4D\u0C2F\u0C47 \u0C32\u0C3F\u0C02\u0C15\u0C4D \u0C07\u0C35\u0C4D\u0C35\u0C02\u0C21\u0C3F"));
        } else {
            int kindIndex = this.sourceIds.indexOf(this.sourceGroup.getCheckedRadioButtonId());
            // An unmatched checked id falls back to the first kind.
            if (kindIndex < 0) {
                kindIndex = 0;
            }

            String kind = (String) this.sourceNames.get(kindIndex);
            PtzCamera camera = this.camera;
            if (camera == null) {
                // A new camera gets a random id prefixed "ip-". A blank name becomes "IP CAM", and
                // a non-numeric port becomes 0.
                String id = "ip-" + UUID.randomUUID();
                String nameStrVar = TextHelpers.readText(this.nameInput);
                if (nameStrVar.length() == 0) {
                    nameStrVar = "IP CAM";
                }

                String ipVar = TextHelpers.readText(this.ipInput);
                Integer portParam = kotlin.text.StringsKt.toIntOrNull(this.portInput.getText().toString());
                this.activity.addCamera(new PtzCamera(id, nameStrVar, url, kind, ipVar,
                        portParam != null ? portParam : 0,
                        TextHelpers.readText(this.userInput),
                        this.keyInput.getText().toString()));
            } else {
                // Compared before url is overwritten, so it tells whether the link actually
                // changed.
                boolean sameUrlVar = camera.url.equals(url);
                String nameStr = TextHelpers.readText(this.nameInput);
                // A blank name keeps the previous label.
                if (nameStr.length() == 0) {
                    nameStr = camera.label;
                }

                camera.label = nameStr;
                camera.url = url;
                camera.ptzKind = kind;
                String ip = kotlin.text.StringsKt.trim(this.ipInput.getText().toString()).toString();
                camera.host = ip;
                Integer portVar = kotlin.text.StringsKt.toIntOrNull(this.portInput.getText().toString());
                // A non-numeric port becomes 0.
                camera.port = portVar != null ? portVar : 0;
                String usr = kotlin.text.StringsKt.trim(this.userInput.getText().toString()).toString();
                camera.user = usr;
                // The password is stored exactly as typed, without trimming, on both paths.
                String pw = this.keyInput.getText().toString();
                camera.pass = pw;
                // The previous PTZ driver is dropped, since kind, host, port or credentials may
                // now differ.
                camera.ptzDriver = null;
                CameraStream btn = camera.button;
                // The button's name follows the saved label, and invoke() passes the change
                // to its listener.
                if (btn != null) {
                    btn.cameraName = camera.label;
                    btn.listener.invoke();
                }

                // a new address drops the open connection
                if (!sameUrlVar) {
                    ConnectionHolder sess = camera.connection;
                    if (sess != null) {
                        // The closed flag is set before the socket is closed. A failing close is
                        // ignored so the save still completes.
                        sess.closed = true;

                        try {
                            Socket sock = sess.socket;
                            if (sock != null) {
                                sock.close();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            }

            // Runs after both the add and the edit path.
            this.activity.saveIpCams();
            this.activity.refreshItemViews();
            this.dialog.dismiss();
        }
    }
}

/*
 * Refreshes the status line of a people-picking dialog on a repeating loop. While the dialog
 * shows, each run redraws the overlay and reads the camera stream's helloInfo JSON. It picks a
 * message from whether wideOn is set and how many entries the people array holds, then posts
 * itself again on the activity's main handler 400 ms later. Once the dialog is no longer showing,
 * a run does nothing and the loop stops.
 */
package app.director.ui;

import android.app.AlertDialog;
import android.widget.TextView;

import app.account.LicenseKt;
import com.fenviria.switcher.director.DirectorActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PeopleStatusUpdater implements Runnable {
    public final AlertDialog dialog;
    public final PeopleOverlayView overlay;
    public final CameraStream session;
    public final TextView statusText;
    public final DirectorActivity activity;

    public PeopleStatusUpdater(AlertDialog dialog, PeopleOverlayView overlay, CameraStream session, TextView statusText, DirectorActivity activity) {
        this.dialog = dialog;
        this.overlay = overlay;
        this.session = session;
        this.statusText = statusText;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // This check is the only way the loop ends; nothing here removes the pending callback.
        if (this.dialog.isShowing()) {
            this.overlay.invalidate();
            JSONObject info = this.session.helloInfo;
            JSONArray people = info != null ? info.optJSONArray("people") : null;
            // A missing helloInfo or a missing people array counts as zero people.
            int count = people != null ? people.length() : 0;
            JSONObject state = this.session.helloInfo;
            String msg;
            // optBoolean gives false when wideOn is absent, so that case also shows the starting
            // text. Example: wideOn true and a people array of length 3 gives "3 people seen ·
            // green = followed". Length 0 gives the looking-for-people hint instead.
            if (state != null && state.optBoolean("wideOn")) {
                if (count == 0) {
                    msg = LicenseKt.localized("Looking for people\u2026 (only people in this picture can be chosen; zoom out to see more)",
                            "\u0C35\u0C4D\u0C2F\u0C15\u0C4D\u0C24\u0C41\u0C32 \u0C15\u0C4B\u0C38\u0C02 \u0C1A\u0C42\u0C38\u0C4D\u0C24\u0C4B\u0C02\u0C26\u0C3F\u2026 (\u0C08 \u0C1A\u0C3F\u0C24\u0C4D\u0C30\u0C02\u0C32\u0C4B \u0C09\u0C28\u0C4D\u0C28\u0C35\u0C3E\u0C30\u0C3F\u0C28\u0C47 \u0C0E\u0C02\u0C1A\u0C41\u0C15\u0C4B\u0C17\u0C32\u0C30\u0C41; \u0C0E\u0C15\u0C4D\u0C15\u0C41\u0C35 \u0C2E\u0C02\u0C26\u0C3F \u0C15\u0C4B\u0C38\u0C02 \u0C1C\u0C42\u0C2E\u0C4D \u0C05\u0C35\u0C41\u0C1F\u0C4D)");
                } else {
                    msg = LicenseKt.localized(count + " people seen \u00B7 green = followed",
                            count + " \u0C2E\u0C02\u0C26\u0C3F \u0C15\u0C28\u0C3F\u0C2A\u0C3F\u0C02\u0C1A\u0C3E\u0C30\u0C41 \u00B7 \u0C06\u0C15\u0C41\u0C2A\u0C1A\u0C4D\u0C1A = \u0C2B\u0C3E\u0C32\u0C4B \u0C05\u0C35\u0C41\u0C24\u0C41\u0C28\u0C4D\u0C28\u0C35\u0C3E\u0C30\u0C41");
                }
            } else {
                msg = LicenseKt.localized("\uD83D\uDD2D Starting the 4K wide picture\u2026",
                        "\uD83D\uDD2D 4K \u0C35\u0C48\u0C21\u0C4D \u0C1A\u0C3F\u0C24\u0C4D\u0C30\u0C02 \u0C2E\u0C4A\u0C26\u0C32\u0C35\u0C41\u0C24\u0C4B\u0C02\u0C26\u0C3F\u2026");
            }

            this.statusText.setText(msg);
            // The same instance is posted again, so a single runnable drives the whole loop at
            // about 2.5 updates per second.
            this.activity.mainHandler.postDelayed(this, 400L);
        }
    }
}

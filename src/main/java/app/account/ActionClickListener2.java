/*
 * One click listener serves eight unrelated taps, and kind chooses the action; source and owner
 * are cast in each branch to the types that branch needs. Kind 0 cleans a typed phone number and,
 * unless the resend cooldown held in AccountActivity.resendAt is still running, starts a
 * background phone request whose ResponseCallback later moves that cooldown forward. Kinds 1 to 6
 * send taps on director slides, streams, scenes and sources to DirectorActivity or its mixer, and
 * any other kind goes through a StudioOverlay with a haptic tap.
 */
package app.account;

import android.view.View;
import android.widget.EditText;

import com.fenviria.switcher.AccountActivity;
import com.fenviria.switcher.director.DirectorActivity;

import app.director.ui.CameraStream;
import app.director.ui.HdmiCardSource;
import app.director.ui.LocalCameraSource;
import app.director.ui.SceneConfig;
import app.director.ui.SlideView;
import app.director.ui.StudioOverlay;
import app.director.ui.SurfaceSource2;
import app.director.ui.VideoFeed;

import java.util.regex.Pattern;

public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * Picks the onClick branch; the casts of source and owner hold only for the pairing the caller
     * set up, and a mismatch fails with ClassCastException at click time.
     */
    public final int kind;
    public final Object source;
    public final Object owner;

    public ActionClickListener2(Object obj, Object obj2, int i) {
        this.kind = i;
        this.source = obj;
        this.owner = obj2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                int zero = AccountActivity.ZERO_VALUE;
                String input = ((EditText) this.source).getText().toString();
                // strip spaces, dashes, dots and brackets from the typed number
                Pattern pattern = Pattern.compile("[\\s\\-().]");
                // Example: "(555) 123-45.67" becomes "5551234567"; letters and a leading plus sign
                // are kept, since the pattern does not match them.
                String phone = pattern.matcher(input).replaceAll("");
                long now = System.currentTimeMillis();
                AccountActivity account = (AccountActivity) this.owner;
                // resendAt is a millisecond timestamp that ResponseCallback sets after a start
                // request; until that time a tap only shows a toast and sends nothing.
                if (now < account.resendAt) {
                    account.showToast(LicenseKt.localized("Wait a few seconds",
                            "\u0c15\u0c4a\u0c28\u0c4d\u0c28\u0c3f \u0c38\u0c46\u0c15\u0c28\u0c4d\u0c32\u0c41 \u0c06\u0c17\u0c02\u0c21\u0c3f"));
                } else {
                    // MemberRequestTask kind 1 posts action start with this phone, and
                    // ResponseCallback kind 0 gets the result with the same phone so it can store
                    // it as pending.
                    account.runInBackground(new MemberRequestTask(account, phone, 1), new ResponseCallback(account, phone, 0));
                }
                return;
            }
            case 1: {
                SlideView slide = (SlideView) this.owner;
                ((DirectorActivity) this.source).onSourceTap(slide);
                return;
            }
            case 2: {
                DirectorActivity director = (DirectorActivity) this.source;
                long now = System.currentTimeMillis();
                // lastTapId and lastTapAt live on DirectorActivity, so every kind 2 listener on
                // that activity reads and writes the same tap record.
                int lastId = director.lastTapId;
                SurfaceSource2 stream = (CameraStream) this.owner;
                // a second tap on the same source within 350 ms counts as a double tap
                if (lastId == stream.textureId && now - director.lastTapAt < 350L) {
                    director.mixer().showLayer(stream);
                    // Resetting lastTapAt to 0 keeps a third quick tap from counting as another
                    // double tap; taps at 1000, 1200 and 1300 ms give preview, showLayer, then
                    // preview again.
                    director.lastTapAt = 0L;
                } else {
                    director.mixer().setPreview(stream);
                    director.lastTapAt = now;
                    director.lastTapId = stream.textureId;
                }
                return;
            }
            case 3: {
                SceneConfig scene = (SceneConfig) this.owner;
                ((DirectorActivity) this.source).onSceneTap(scene);
                return;
            }
            case 4: {
                ((DirectorActivity) this.source).mixer().setPreview((HdmiCardSource) this.owner);
                return;
            }
            case 5: {
                ((DirectorActivity) this.source).mixer().showLayer((VideoFeed) this.owner);
                return;
            }
            case 6: {
                ((DirectorActivity) this.source).mixer().setPreview((LocalCameraSource) this.owner);
                return;
            }
            // Any kind outside 0 to 6 lands here and treats source as a StudioOverlay, reaching
            // the mixer through the overlay's activity.
            default: {
                StudioOverlay overlay = (StudioOverlay) this.source;
                StudioOverlay.hapticTap(view);
                overlay.activity.mixer().showLayer((SurfaceSource2) this.owner);
                return;
            }
        }
    }
}

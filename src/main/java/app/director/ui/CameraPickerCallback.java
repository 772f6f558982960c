/*
 * Function1 for a list choice about one camera; it receives the chosen index as a Number. The
 * constructors differ only in argument order, and that order sets the mode. Mode 0 treats items as
 * ready-made message strings, and an index past the end opens a free-text dialog instead. Mode 1
 * treats items as percentage numbers and stores the camera and the chosen value as the room-sound
 * source, then refreshes labels and shows a toast.
 */
package app.director.ui;

import app.account.LicenseKt;
import app.account.TextHelpers;
import app.account.UiKit;
import com.fenviria.switcher.director.DirectorActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.List;

public final class CameraPickerCallback implements Function1 {

    public final int mode;

    public final List items;

    public final DirectorActivity activity;

    public final CameraStream camera;

    /**
     * This argument order gives mode 1, the percentage list.
     */
    public CameraPickerCallback(DirectorActivity activity, CameraStream camera, List items) {
        this.mode = 1;
        this.activity = activity;
        this.camera = camera;
        this.items = items;
    }

    /**
     * This argument order gives mode 0, the message list.
     */
    public CameraPickerCallback(List items, DirectorActivity activity, CameraStream camera) {
        this.mode = 0;
        this.items = items;
        this.activity = activity;
        this.camera = camera;
    }

    @Override
    public final Object invoke(Object value) {
        switch (mode) {
            case 0: {
                final List items = this.items;
                final DirectorActivity director = activity;
                final CameraStream item = camera;
                int it = ((Number) value).intValue();
                // Example: with three messages, indices 0 to 2 send items.get(index), and index 3
                // or higher opens the text input.
                if (it < items.size()) {
                    director.sendMessage(item, (String) items.get(it));
                } else {
                    int bgDeep = UiKit.bgDeep;
                    // The typed text goes to CameraActionCallback mode 1, which sends it to the
                    // same camera.
                    UiKit.showTextInputDialog(director, TextHelpers.plusStrings(LicenseKt.localized("Message to ", "\u0c2e\u0c46\u0c38\u0c47\u0c1c\u0c4d: "), item.getName()), "", null, new CameraActionCallback(director, item, 1), 24);
                }
                return Unit.INSTANCE;
            }
            default: {
                final DirectorActivity director = activity;
                final CameraStream item = camera;
                final List items = this.items;
                int index = ((Number) value).intValue();
                // items must hold Numbers here, and index must be within its range. apply updates
                // the in-memory preferences at once, so refreshLabels reads the new values.
                director.getPrefs().edit().putString("hallCam", item.getName()).putInt("hallPct", ((Number) items.get(index)).intValue()).apply();
                director.refreshLabels();
                director.toast(LicenseKt.localized("\ud83d\ude4c Room sound from " + item.getName() + " at " + items.get(index) + "%. Listen with \ud83c\udfa7: if you hear an echo, lower it.", "\ud83d\ude4c " + item.getName() + " \u0c28\u0c41\u0c02\u0c1a\u0c3f \u0c38\u0c2d \u0c36\u0c2c\u0c4d\u0c26\u0c02 " + items.get(index) + "%. \ud83c\udfa7 \u0c24\u0c4b \u0c35\u0c3f\u0c28\u0c02\u0c21\u0c3f: \u0c0e\u0c15\u0c4b \u0c35\u0c38\u0c4d\u0c24\u0c47 \u0c24\u0c17\u0c4d\u0c17\u0c3f\u0c02\u0c1a\u0c02\u0c21\u0c3f."));
                return Unit.INSTANCE;
            }
        }
    }
}

/*
 * Packs many small UI callbacks into one object: the integer kind picks the action, and the three
 * untyped fields owner, value and payload carry whatever that action needs, cast back to concrete
 * types only when a callback fires. The one-argument invoke serves dialogs, pickers and menus on
 * the account, camera and director screens, so its argument is usually a picked index, but can be
 * a role string, a view, a key or a measured speed. The two-argument invoke does one fixed job: it
 * takes a width and height and hands encoder setup to the camera handler thread. Whoever builds an
 * instance must put objects of exactly the types its kind casts to, or the callback fails with
 * ClassCastException. Every exception thrown inside is rethrown unchecked, so the Kotlin function
 * interfaces need no throws clause.
 */
package app.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.audio.ConnectionHolder;
import app.audio.CountryUtils;
import app.camera.CallbackAdapter;
import app.camera.CameraCallback;
import app.camera.CameraController;
import app.camera.CameraTask2;
import app.camera.EncoderSetupTask;
import app.director.ui.CameraActionCallback;
import app.director.ui.CameraStream;
import app.director.ui.ChannelTapListener;
import app.director.ui.DirectorCallback2;
import app.director.ui.DirectorClickListener;
import app.director.ui.DirectorDialogAction;
import app.director.ui.HdmiCardSource;
import app.director.ui.OutputEntry;
import app.director.ui.PreviewLongClickListener;
import app.director.ui.PtzCamera;
import app.director.ui.RowViews;
import app.director.ui.SceneConfig;
import app.director.ui.SceneLabel;
import app.director.ui.Song;
import app.director.ui.TextSetClickListener;
import app.director.ui.UsbDeviceAction;
import app.director.ui.UsbPermissionListener;
import app.director.ui.UsbVideoHelper;

import com.fenviria.switcher.AccountActivity;
import com.fenviria.switcher.camera.CameraActivity;
import com.fenviria.switcher.director.DirectorActivity;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Shared callback object; {@code kind} selects which action {@link #b(Object)} runs.
 */
public final class ActionDispatcher implements kotlin.jvm.functions.Function1, kotlin.jvm.functions.Function2 {
    /**
     * Holds the host activity for kinds 0, 2, 3, 6 and the fallback branch, and for the other
     * kinds a Ref, list, scene config, PTZ camera or camera controller. Each branch casts it to
     * its own expected type.
     */
    public final Object owner;
    /**
     * Second slot of callback data; its type depends on kind, for example a country code list for
     * kind 1, the stream list for kind 5, the DirectorActivity for kinds 7, 11, 12 and 14, and a
     * Ref for the two-argument invoke.
     */
    public final Object value;
    /**
     * Third slot of callback data; for example the phone field for kind 2, a Button for kind 1, a
     * Function0 run last by kinds 11 and 14, or the SurfaceTexture handed to encoder setup.
     */
    public final Object payload;

    /**
     * Fixed at construction and read only by the one-argument invoke; the two-argument invoke
     * ignores it.
     */
    public final int kind;

    /**
     * Always builds kind 2. The field itself is stored, not its text, so the phone number is read
     * when the role is chosen rather than when the callback is built.
     */
    public ActionDispatcher(EditText phoneField, AccountActivity host, String action) {
        this.kind = 2;
        this.payload = phoneField;
        this.owner = host;
        this.value = action;
    }

    /**
     * Stores the arguments as owner, value and payload in that order, whatever the parameter names
     * say. For example kind 6 expects the DirectorActivity first, a preference key second and a
     * list of Pairs third.
     */
    public ActionDispatcher(Object path, Object bytes, Object size, int kind) {
        this.kind = kind;
        this.owner = path;
        this.value = bytes;
        this.payload = size;
    }

    /**
     * Dispatches on kind. The meaning of arg depends on the branch: a clicked View for kind 0, a
     * role String for kind 2, a Double or null for kind 8, a key String for kind 11, and an
     * Integer index everywhere else.
     */
    @Override
    public Object invoke(Object arg) {
        // Any failing cast, out-of-range index or checked exception inside the switch is caught
        // below and rethrown as is.
        try {
            switch (this.kind) {
                case 0: {
                    // The clicked view is not used; only the stored member record and id matter.
                    View it = (View) arg;
                    String mine = (String) this.value;
                    // optString returns a default instead of throwing, so a record without a name
                    // still reaches the invite dialog.
                    String name = ((JSONObject) this.payload).optString("name");
                    AccountActivity host = (AccountActivity) this.owner;
                    // MemberRequestTask does the background work and InviteDialog receives its
                    // result. Both get the same id from value.
                    host.runInBackground(new MemberRequestTask(host, mine, 0), new InviteDialog(host, name, mine, 1));
                    return kotlin.Unit.INSTANCE;
                }
                case 1: {
                    // selected.element is set before the label is built, and the label reads it back for
                    // the country name.
                    int idx = (Integer) arg;
                    // arg is the picked position in the code list held in value. An index past the
                    // end throws and leaves the button text unchanged.
                    Object code = ((List) this.value).get(idx);
                    kotlin.jvm.internal.Ref.ObjectRef selected = (kotlin.jvm.internal.Ref.ObjectRef) this.owner;
                    selected.element = code;
                    // The label is the flag, one space, then the country name. For example a code
                    // would show as its flag followed by its name.
                    String label = TextHelpers.concatThreeStrings(CountryUtils.flagEmoji((String) code), " ",
                            CountryUtils.countryName((String) selected.element));
                    ((Button) this.payload).setText(label);
                    return kotlin.Unit.INSTANCE;
                }
                case 2: {
                    String role = (String) arg;
                    // Reading the field here picks up any edits made after the role dialog was
                    // opened.
                    String account = TextHelpers.readText((EditText) this.payload);
                    String action = (String) this.value;
                    AccountActivity host = (AccountActivity) this.owner;
                    // RequestTask receives the action, account text and chosen role.
                    // ResponseCallback gets the same account text so it can act on the reply.
                    host.runInBackground(new RequestTask(host, action, account, role),
                            new ResponseCallback(host, account, 1));
                    return kotlin.Unit.INSTANCE;
                }
                case 3: {
                    // Camera menu for rows 0 to 10. Any other index falls to default and does
                    // nothing. stabOn and stabOff are the two labels shown for the stabilization
                    // state.
                    CameraActivity camera = (CameraActivity) this.owner;
                    String stabOn = (String) this.value;
                    String stabOff = (String) this.payload;
                    int which = (Integer) arg;
                    switch (which) {
                        case 0: {
                            // The wideChanged flag is cleared on every resolution toggle.
                            camera.engine.wideChanged = false;
                            CameraController engine = camera.engine;
                            // Toggles between two heights. Anything 1080 or above becomes 720,
                            // anything below becomes 1080; for example 720 gives 1080, and both
                            // 1080 and 2160 give 720.
                            int nv = engine.height >= 1080 ? 720 : 1080;
                            // The new height is persisted under height before the resolution is
                            // applied.
                            camera.prefs().edit().putInt("height", nv).apply();
                            camera.setResolution(nv);
                            break;
                        }
                        // Builds a three-row dialog. Row one shows the current stabilization
                        // state. Rows two and three are the two focus modes, and a check mark goes
                        // on whichever matches engine.fastFocus. CameraCallback kind 2 handles the
                        // pick.
                        case 1: {
                            String title = LicenseKt.localized("Camera", "\u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e");
                            String stabLabel = LicenseKt.localized("Stabilization: ",
                                    "\u0c38\u0c4d\u0c1f\u0c46\u0c2c\u0c3f\u0c32\u0c48\u0c1c\u0c47\u0c37\u0c28\u0c4d: ");
                            CameraController engine = camera.engine;
                            String str = stabLabel.concat(engine.stabilization ? stabOn : stabOff);
                            String fastLabel = LicenseKt.localized("Focus: fast (on the speaker in the middle)",
                                    "\u0c2b\u0c4b\u0c15\u0c38\u0c4d: \u0c35\u0c47\u0c17\u0c02 (\u0c2e\u0c27\u0c4d\u0c2f\u0c32\u0c4b \u0c09\u0c28\u0c4d\u0c28 \u0c35\u0c4d\u0c2f\u0c15\u0c4d\u0c24\u0c3f\u0c2a\u0c48)");
                            CameraController engine2 = camera.engine;
                            String str2 = fastLabel.concat(engine2.fastFocus ? " \u2713" : "");
                            String str3 = LicenseKt.localized("Focus: smooth (slow, cinematic)",
                                    "\u0c2b\u0c4b\u0c15\u0c38\u0c4d: \u0c28\u0c46\u0c2e\u0c4d\u0c2e\u0c26\u0c3f (\u0c38\u0c3f\u0c28\u0c3f\u0c2e\u0c3e \u0c32\u0c3e\u0c17\u0c3e)");
                            CameraController engine3 = camera.engine;
                            UiKit.showChoiceDialog(camera, title,
                                    kotlin.collections.CollectionsKt.listOf(new String[]{str, str2, str3.concat(!engine3.fastFocus ? " \u2713" : "")}),
                                    new CameraCallback(camera, 2));
                            break;
                        }
                        case 2: {
                            // Flips the stored mirror flag. A missing key reads as false, so the
                            // first tap turns mirroring on.
                            camera.prefs().edit().putBoolean("mirror", !camera.prefs().getBoolean("mirror", false)).apply();
                            break;
                        }
                        case 3: {
                            String title = LicenseKt.localized("Camera name",
                                    "\u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e \u0c2a\u0c47\u0c30\u0c41");
                            String current = camera.cameraName();
                            String hint = LicenseKt.localized("e.g. CAM 1 \u2013 Stage",
                                    "\u0c09\u0c26\u0c3e. CAM 1 \u2013 \u0c38\u0c4d\u0c1f\u0c47\u0c1c\u0c4d");
                            // The current name is prefilled, and CameraCallback kind 3 receives
                            // the entered text.
                            UiKit.showTextInputDialog(camera, title, current, hint, new CameraCallback(camera, 3), 16);
                            break;
                        }
                        case 4: {
                            camera.showPinDialog(false);
                            break;
                        }
                        case 5: {
                            // Rotates the preview in quarter turns: 0 to 90 to 180 to 270, then
                            // back to 0. The transform is reapplied right away so the turn shows
                            // at once.
                            camera.prefs().edit().putInt("previewTurn", (camera.prefs().getInt("previewTurn", 0) + 90) % 360).apply();
                            camera.applyPreviewTransform();
                            break;
                        }
                        case 6: {
                            // A non-null recorder counts as recording in progress, so this row
                            // starts or stops recording.
                            if (camera.recorder != null) {
                                camera.stopRecording();
                            } else {
                                camera.startRecording("");
                            }
                            break;
                        }
                        case 7: {
                            // XOR with true flips the flag. The new value is then persisted under
                            // cool.
                            camera.coolMode ^= true;
                            camera.prefs().edit().putBoolean("cool", camera.coolMode).apply();
                            break;
                        }
                        case 8: {
                            // CameraTask2 kind 4 runs on camera.handler 300 ms later, not inside
                            // this dialog callback.
                            camera.handler.postDelayed(new CameraTask2(camera, 4), 300L);
                            break;
                        }
                        case 9: {
                            boolean now = camera.prefs().getBoolean("useUvc", false);
                            // Switching to the USB source needs a capture card attached
                            if (!now && UsbVideoHelper.findUsbCameras(camera).isEmpty()) {
                                Toast.makeText(camera, LicenseKt.localized(
                                        "Plug the HDMI capture card into this phone (USB-C OTG adapter), then try again",
                                        "HDMI \u0c15\u0c4d\u0c2f\u0c3e\u0c2a\u0c4d\u0c1a\u0c30\u0c4d \u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c4d\u200c\u0c28\u0c3f \u0c08 \u0c2b\u0c4b\u0c28\u0c4d\u200c\u0c15\u0c3f \u0c2a\u0c46\u0c1f\u0c4d\u0c1f\u0c02\u0c21\u0c3f (USB-C OTG \u0c05\u0c21\u0c3e\u0c2a\u0c4d\u0c1f\u0c30\u0c4d), \u0c24\u0c30\u0c4d\u0c35\u0c3e\u0c24 \u0c2e\u0c33\u0c4d\u0c33\u0c40 \u0c2a\u0c4d\u0c30\u0c2f\u0c24\u0c4d\u0c28\u0c3f\u0c02\u0c1a\u0c02\u0c21\u0c3f"),
                                        Toast.LENGTH_LONG).show();
                                break;
                            }
                            // The flag is stored first, then the camera is reopened on the same
                            // surface texture so the new source takes effect.
                            camera.prefs().edit().putBoolean("useUvc", !now).apply();
                            camera.openCamera(camera.surfaceTexture);
                            break;
                        }
                        case 10: {
                            // Four help topics. CaseLambda kind 1 gets this same list, so its
                            // picked index matches these rows.
                            List steps = kotlin.collections.CollectionsKt.listOf(new String[]{
                                    LicenseKt.localized("\ud83d\udd0d Check this phone",
                                            "\ud83d\udd0d \u0c08 \u0c2b\u0c4b\u0c28\u0c4d\u200c\u0c28\u0c3f \u0c1a\u0c46\u0c15\u0c4d \u0c1a\u0c47\u0c2f\u0c3f"),
                                    LicenseKt.localized("\ud83d\udcfa HDMI OUT \u2014 Program on a TV / projector",
                                            "\ud83d\udcfa HDMI \u0c05\u0c35\u0c41\u0c1f\u0c4d \u2014 Program \u0c28\u0c3f TV / \u0c2a\u0c4d\u0c30\u0c4a\u0c1c\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d\u200c\u0c32\u0c4b"),
                                    LicenseKt.localized("\ud83c\udfa5 HDMI IN \u2014 an HDMI camera into the phone",
                                            "\ud83c\udfa5 HDMI \u0c07\u0c28\u0c4d \u2014 HDMI \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e\u0c28\u0c3f \u0c2b\u0c4b\u0c28\u0c4d\u200c\u0c32\u0c4b\u0c15\u0c3f"),
                                    LicenseKt.localized("\ud83d\udcf1 Which phone for Director / Camera?",
                                            "\ud83d\udcf1 \u0c21\u0c48\u0c30\u0c46\u0c15\u0c4d\u0c1f\u0c30\u0c4d / \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e\u0c15\u0c3f \u0c0f \u0c2b\u0c4b\u0c28\u0c4d?")});
                            UiKit.showChoiceDialog(camera, LicenseKt.localized("\u2753 Help", "\u2753 \u0c38\u0c39\u0c3e\u0c2f\u0c02"),
                                    steps, new CaseLambda(camera, steps, 1));
                            break;
                        }
                        default:
                            break;
                    }
                    return kotlin.Unit.INSTANCE;
                }
                case 5: {
                    // Applies one white-balance mode to every stream. arg indexes the mode list
                    // held in owner.
                    List modes = (List) this.owner;
                    ArrayList streams = (ArrayList) this.value;
                    DirectorActivity host = (DirectorActivity) this.payload;
                    String mode = (String) modes.get((Integer) arg);
                    for (CameraStream stream : (ArrayList<CameraStream>) streams) {
                        // A fresh message is built for each stream, so no JSONObject is shared
                        // between sends.
                        JSONObject message = new JSONObject().put("t", "wb").put("m", mode);
                        stream.sendJson(message);
                    }
                    // auto is stored as an empty string and any other mode as itself. The static
                    // CameraStream.wbMode below gets the same value.
                    host.getPrefs().edit().putString("wbAll", kotlin.jvm.internal.Intrinsics.areEqual(mode, "auto") ? "" : mode).apply();
                    String wb = "";
                    if (!kotlin.jvm.internal.Intrinsics.areEqual(mode, "auto")) {
                        wb = mode;
                    }
                    CameraStream.wbMode = wb;
                    // Picks one of three toasts: auto, lock, or any other mode.
                    host.toast(kotlin.jvm.internal.Intrinsics.areEqual(mode, "auto")
                            ? LicenseKt.localized("\ud83c\udfa8 Auto colours",
                            "\ud83c\udfa8 \u0c06\u0c1f\u0c4b \u0c30\u0c02\u0c17\u0c41\u0c32\u0c41")
                            : kotlin.jvm.internal.Intrinsics.areEqual(mode, "lock")
                            ? LicenseKt.localized("\ud83d\udd12 Colours locked on every camera. Lock again if the lights change.",
                            "\ud83d\udd12 \u0c05\u0c28\u0c4d\u0c28\u0c3f \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e\u0c32 \u0c30\u0c02\u0c17\u0c41\u0c32\u0c41 \u0c32\u0c3e\u0c15\u0c4d \u0c05\u0c2f\u0c4d\u0c2f\u0c3e\u0c2f\u0c3f. \u0c32\u0c48\u0c1f\u0c4d\u0c32\u0c41 \u0c2e\u0c3e\u0c30\u0c3f\u0c24\u0c47 \u0c2e\u0c33\u0c4d\u0c33\u0c40 \u0c32\u0c3e\u0c15\u0c4d \u0c1a\u0c47\u0c2f\u0c02\u0c21\u0c3f.")
                            : LicenseKt.localized("\ud83c\udfa8 Every camera now uses the same light \u2014 colours match when you switch",
                            "\ud83c\udfa8 \u0c05\u0c28\u0c4d\u0c28\u0c3f \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e\u0c32\u0c41 \u0c12\u0c15\u0c47 \u0c32\u0c48\u0c1f\u0c4d \u0c38\u0c46\u0c1f\u0c4d\u0c1f\u0c3f\u0c02\u0c17\u0c4d \u2014 \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e \u0c2e\u0c3e\u0c30\u0c4d\u0c1a\u0c3f\u0c28\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c41 \u0c30\u0c02\u0c17\u0c41 \u0c2e\u0c3e\u0c30\u0c26\u0c41"));
                    return kotlin.Unit.INSTANCE;
                }
                case 6: {
                    // arg indexes a list of Pairs whose first item is the value to store. value
                    // holds the preference key it is stored under.
                    int index = (Integer) arg;
                    DirectorActivity host = (DirectorActivity) this.owner;
                    SharedPreferences.Editor editor = host.getPrefs().edit();
                    String choice = (String) ((kotlin.Pair) ((ArrayList) this.payload).get(index)).getFirst();
                    editor.putString((String) this.value, choice).apply();
                    // Reopens the auto camera menu only when findItemByPref finds both acSpeaker
                    // and acWide and auto camera is still off.
                    if (host.findItemByPref("acSpeaker") != null && host.findItemByPref("acWide") != null && !host.autoCameraOn) {
                        host.showAutoCameraMenu();
                    }
                    return kotlin.Unit.INSTANCE;
                }
                case 7: {
                    // One list shows USB devices first and local outputs after them. Indexes below
                    // devices.size() are USB devices; the rest map into payload after subtracting
                    // that size. For example, with 2 devices, pick 3 gives payload index 1.
                    int choice = (Integer) arg;
                    List devices = (List) this.owner;
                    DirectorActivity host = (DirectorActivity) this.value;
                    if (choice < devices.size()) {
                        UsbDevice dev = (UsbDevice) devices.get(choice);
                        HdmiCardSource source = DirectorActivity.findDeviceByIds(host, dev);
                        // The device is not known yet, so permission is requested with
                        // UsbDeviceAction kind 0 as the follow-up.
                        if (source == null) {
                            host.requestUsbPermission(dev, new UsbDeviceAction(0, dev, host));
                        } else {
                            // Already known: reconnect it and open its details shortly
                            RowViews row = (RowViews) host.bindingMap.get(source);
                            if (row != null) {
                                View rowView = row.root;
                                // Scroll the row strip so this card's row is visible
                                View local = host.controlsLayout;
                                ViewParent localParent = local.getParent();
                                // The walk goes from the controls layout to its parent row, then
                                // to that row's parent. Every step is type-checked, so a different
                                // view tree skips the scroll instead of crashing.
                                View contentRow = localParent instanceof View ? (View) localParent : null;
                                ViewParent rowsScrollParent = contentRow != null ? contentRow.getParent() : null;
                                HorizontalScrollView rowsScroll = rowsScrollParent instanceof HorizontalScrollView
                                        ? (HorizontalScrollView) rowsScrollParent : null;
                                if (rowsScroll != null) {
                                    int left = host.controlsLayout.getLeft();
                                    // The row's left is added to controlsLayout's left to get the
                                    // scroll target x.
                                    rowsScroll.smoothScrollTo(rowView.getLeft() + left, 0);
                                }
                            }
                            host.requestUsbPermission(dev, new UsbPermissionListener(source, dev, 1));
                            // TaskRunner kind 15 runs after 6000 ms, which matches the 6 s
                            // promised in the toast below.
                            host.mainHandler.postDelayed(new TaskRunner(host, source, 15), 6000L);
                            host.toast(LicenseKt.localized("Reconnecting\u2026 the details open in 6 s",
                                    "\u0c2e\u0c33\u0c4d\u0c33\u0c40 \u0c15\u0c28\u0c46\u0c15\u0c4d\u0c1f\u0c4d \u0c05\u0c35\u0c41\u0c24\u0c4b\u0c02\u0c26\u0c3f\u2026 6 \u0c38\u0c46\u0c15\u0c28\u0c4d\u0c32\u0c32\u0c4b \u0c35\u0c3f\u0c35\u0c30\u0c3e\u0c32\u0c41 \u0c35\u0c38\u0c4d\u0c24\u0c3e\u0c2f\u0c3f"));
                        }
                    } else {
                        int i = choice - devices.size();
                        host.addLocalCamera((OutputEntry) ((ArrayList) this.payload).get(i), true);
                    }
                    return kotlin.Unit.INSTANCE;
                }
                case 8: {
                    // owner is a shared flag; while it is true, this result is ignored and the
                    // dialog is left alone.
                    Dialog dialog = (AlertDialog) this.value;
                    Double mbps = (Double) arg;
                    if (!((kotlin.jvm.internal.Ref.BooleanRef) this.owner).element) {
                        try {
                            // Dismiss errors are swallowed so a dialog that is already gone does
                            // not stop the go-live path.
                            dialog.dismiss();
                        } catch (Exception ignored) {
                        }
                        DirectorActivity host = (DirectorActivity) this.payload;
                        int need = host.requiredMbps();
                        // A null speed means no measurement was obtained; going live still goes
                        // ahead, with a warning toast.
                        if (mbps == null) {
                            host.toast(LicenseKt.localized("\ud83d\udcf6 Could not check the speed \u2014 going live",
                                    "\ud83d\udcf6 \u0c38\u0c4d\u0c2a\u0c40\u0c21\u0c4d \u0c1a\u0c46\u0c15\u0c4d \u0c15\u0c3e\u0c32\u0c47\u0c26\u0c41 \u2014 \u0c32\u0c48\u0c35\u0c4d \u0c2e\u0c4a\u0c26\u0c32\u0c41\u0c2a\u0c46\u0c21\u0c41\u0c24\u0c41\u0c28\u0c4d\u0c28\u0c3e\u0c02"));
                            host.ready = true;
                            host.checkNetworkAndGoLive();
                        } else if (mbps >= need) {
                            // %.1f prints one decimal, so for example 5.27 shows as 5.3.
                            host.toast(LicenseKt.localized(String.format("\ud83d\udcf6 Upload %.1f Mbps \u2713",
                                    Arrays.copyOf(new Object[]{mbps}, 1)),
                                    String.format("\ud83d\udcf6 \u0c05\u0c2a\u0c4d\u200c\u0c32\u0c4b\u0c21\u0c4d %.1f Mbps \u2713",
                                    Arrays.copyOf(new Object[]{mbps}, 1))));
                            host.ready = true;
                            host.checkNetworkAndGoLive();
                        } else {
                            // The user decides here. Go live anyway runs DirectorDialogAction kind
                            // 6, and showNegativeDialog gets null as its last argument.
                            TextHelpers.showNegativeDialog("Cancel", "\u0c30\u0c26\u0c4d\u0c26\u0c41",
                                    new AlertDialog.Builder(host)
                                    .setTitle(LicenseKt.localized(String.format("\ud83d\udcf6 Slow internet: %.1f Mbps",
                                    Arrays.copyOf(new Object[]{mbps}, 1)),
                                    String.format("\ud83d\udcf6 \u0c28\u0c46\u0c1f\u0c4d \u0c28\u0c46\u0c2e\u0c4d\u0c2e\u0c26\u0c3f: %.1f Mbps",
                                    Arrays.copyOf(new Object[]{mbps}, 1))))
                                    .setMessage(LicenseKt.localized(TextHelpers.concatIntStrings(need, "Live needs at least ",
                                    " Mbps upload. You can still go live: the app lowers the quality by itself and never stops, and the full-quality recording stays on this tablet (upload it to YouTube later).\n\nBetter: a 4G/5G mobile-data hotspot or fiber internet."),
                                    "\u0c32\u0c48\u0c35\u0c4d\u200c\u0c15\u0c3f \u0c15\u0c28\u0c40\u0c38\u0c02 "
                                    + need
                                    + " Mbps \u0c05\u0c2a\u0c4d\u200c\u0c32\u0c4b\u0c21\u0c4d \u0c15\u0c3e\u0c35\u0c3e\u0c32\u0c3f. \u0c05\u0c2f\u0c3f\u0c28\u0c3e \u0c32\u0c48\u0c35\u0c4d \u0c1a\u0c47\u0c2f\u0c35\u0c1a\u0c4d\u0c1a\u0c41: \u0c2f\u0c3e\u0c2a\u0c4d \u0c24\u0c3e\u0c28\u0c47 \u0c15\u0c4d\u0c35\u0c3e\u0c32\u0c3f\u0c1f\u0c40 \u0c24\u0c17\u0c4d\u0c17\u0c3f\u0c38\u0c4d\u0c24\u0c41\u0c02\u0c26\u0c3f, \u0c32\u0c48\u0c35\u0c4d \u0c06\u0c17\u0c26\u0c41; \u0c2b\u0c41\u0c32\u0c4d \u0c15\u0c4d\u0c35\u0c3e\u0c32\u0c3f\u0c1f\u0c40 \u0c30\u0c3f\u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c3f\u0c02\u0c17\u0c4d \u0c08 \u0c1f\u0c3e\u0c2c\u0c4d\u0c32\u0c46\u0c1f\u0c4d\u200c\u0c32\u0c4b\u0c28\u0c47 \u0c09\u0c02\u0c1f\u0c41\u0c02\u0c26\u0c3f (\u0c24\u0c30\u0c4d\u0c35\u0c3e\u0c24 YouTube \u0c15\u0c3f \u0c05\u0c2a\u0c4d\u200c\u0c32\u0c4b\u0c21\u0c4d \u0c1a\u0c47\u0c2f\u0c02\u0c21\u0c3f).\n\n\u0c07\u0c02\u0c15\u0c3e \u0c2e\u0c02\u0c1a\u0c3f\u0c26\u0c3f: 4G/5G \u0c2e\u0c4a\u0c2c\u0c48\u0c32\u0c4d \u0c21\u0c47\u0c1f\u0c3e \u0c39\u0c3e\u0c1f\u0c4d\u200c\u0c38\u0c4d\u0c2a\u0c3e\u0c1f\u0c4d \u0c32\u0c47\u0c26\u0c3e \u0c2b\u0c48\u0c2c\u0c30\u0c4d \u0c28\u0c46\u0c1f\u0c4d."))
                                    .setPositiveButton(LicenseKt.localized("Go live anyway",
                                    "\u0c05\u0c2f\u0c3f\u0c28\u0c3e \u0c32\u0c48\u0c35\u0c4d \u0c1a\u0c47\u0c2f\u0c3f"),
                                    new DirectorDialogAction(host, 6)), null);
                        }
                    }
                    return kotlin.Unit.INSTANCE;
                }
                case 9: {
                    // arg indexes the song list. A song scene label is appended to the order list,
                    // then the order is saved and the screen redrawn, in that order.
                    int it = (Integer) arg;
                    List songs = (List) this.value;
                    String id = ((Song) songs.get(it)).id;
                    String title = ((Song) songs.get(it)).getDisplayTitle();
                    SceneLabel label = new SceneLabel("song", id, title);
                    ((List) this.owner).add(label);
                    DirectorActivity host = (DirectorActivity) this.payload;
                    host.saveOrder();
                    host.showOrderOfService();
                    return kotlin.Unit.INSTANCE;
                }
                case 10: {
                    // Indexes inside items go straight to onPicked. Any index at or past the end
                    // opens the system document picker for an image instead.
                    int it = (Integer) arg;
                    ArrayList items = (ArrayList) this.owner;
                    kotlin.jvm.functions.Function1 onPicked = (kotlin.jvm.functions.Function1) this.value;
                    if (it < items.size()) {
                        onPicked.invoke(items.get(it));
                    } else {
                        DirectorActivity host2 = (DirectorActivity) this.payload;
                        // onPicked is parked on the activity so the picker result can reach it
                        // later. maxItems is used as the request code.
                        host2.overlayPicker = onPicked;
                        try {
                            host2.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT")
                                    .addCategory("android.intent.category.OPENABLE")
                                    .setType("image/*"), host2.maxItems);
                        } catch (Exception ignored) {
                            // Thrown when no activity can handle the open-document intent; the
                            // user only sees a toast.
                            host2.toast("No file picker");
                        }
                    }
                    return kotlin.Unit.INSTANCE;
                }
                case 11: {
                    // arg is the new background key. The preview is reset before the templates are
                    // saved and the views refreshed, and the Function0 in payload runs last.
                    String key = (String) arg;
                    SceneConfig config = (SceneConfig) this.owner;
                    config.background = key;
                    DirectorActivity host = (DirectorActivity) this.value;
                    host.resetPreview();
                    host.saveTemplates();
                    host.refreshItemViews();
                    ((kotlin.jvm.functions.Function0) this.payload).invoke();
                    return kotlin.Unit.INSTANCE;
                }
                case 12: {
                    // Camera row menu: 0 is PTZ remote, 1 settings, 2 rotate, 3 disconnect, 4
                    // edit, 5 delete. Other indexes do nothing.
                    PtzCamera camera = (PtzCamera) this.owner;
                    DirectorActivity activity = (DirectorActivity) this.value;
                    CameraStream stream = (CameraStream) this.payload;
                    int it = (Integer) arg;
                    switch (it) {
                        case 0:
                            // PTZ needs two things: the camera must have PTZ on and the plan must
                            // allow it. Otherwise the user gets a locked dialog, or a hint
                            // followed by the camera dialog.
                            if (camera.hasPtz()) {
                                if (!LicenseKt.getPlan(activity).ptz) {
                                    LicenseKt.showLockedDialog(activity, LicenseKt.localized("\ud83c\udfae PTZ camera control",
                                            "\ud83c\udfae PTZ \u0c15\u0c46\u0c2e\u0c46\u0c30\u0c3e \u0c28\u0c3f\u0c2f\u0c02\u0c24\u0c4d\u0c30\u0c23"));
                                } else {
                                    // PTZ remote: move and zoom a pan-tilt camera from the Director
                                    kotlin.jvm.internal.Ref.FloatRef speed = new kotlin.jvm.internal.Ref.FloatRef();
                                    // One speed value shared by every move and zoom button. It
                                    // starts at 0.5 (Normal), and the speed buttons below
                                    // overwrite it.
                                    speed.element = 0.5F;
                                    LinearLayout linearLayout = UiKit.createVerticalLayout(activity, 1);
                                    linearLayout.setPadding(UiKit.dpToPx(activity, 10), UiKit.dpToPx(activity, 6),
                                            UiKit.dpToPx(activity, 10), UiKit.dpToPx(activity, 6));
                                    TextView status = UiKit.createTextViewDefaults(activity, "", 11f, 0xFF888888, 16);
                                    // D-pad: up-left / up / up-right ; left / HOME / right ; down row
                                    DirectorActivity.addIconRow(activity, linearLayout,
                                            DirectorActivity.createTouchButton(activity, camera, activity, status, speed, "\u2196", -1f, 1f, 0f),
                                            DirectorActivity.createTouchButton(activity, camera, activity, status, speed, "\u25b2", 0f, 1f, 0f),
                                            DirectorActivity.createTouchButton(activity, camera, activity, status, speed, "\u2197", 1f, 1f, 0f));
                                    Button leftButton = DirectorActivity.createTouchButton(activity, camera, activity, status, speed, "\u25c0", -1f, 0f, 0f);
                                    Button home = new Button(activity);
                                    home.setText("\u2302");
                                    home.setTextSize(18f);
                                    // Home is a plain click button handled by ButtonClickListener
                                    // kind 2, not a hold-to-move button.
                                    home.setOnClickListener(new ButtonClickListener(camera, activity, status, 2));
                                    DirectorActivity.addIconRow(activity, linearLayout, leftButton, home,
                                            DirectorActivity.createTouchButton(activity, camera, activity, status, speed, "\u25b6", 1f, 0f, 0f));
                                    DirectorActivity.addIconRow(activity, linearLayout,
                                            DirectorActivity.createTouchButton(activity, camera, activity, status, speed, "\u2199", -1f, -1f, 0f),
                                            DirectorActivity.createTouchButton(activity, camera, activity, status, speed, "\u25bc", 0f, -1f, 0f),
                                            DirectorActivity.createTouchButton(activity, camera, activity, status, speed, "\u2198", 1f, -1f, 0f));
                                    // Zoom rocker
                                    TextView zOut = DirectorActivity.createTouchButton(activity, camera, activity, status, speed,
                                            LicenseKt.localized("Zoom \u2212", "\u0c1c\u0c42\u0c2e\u0c4d \u2212"), 0f, 0f, -1f);
                                    zOut.setTextSize(13f);
                                    TextView zIn = DirectorActivity.createTouchButton(activity, camera, activity, status, speed,
                                            LicenseKt.localized("Zoom +", "\u0c1c\u0c42\u0c2e\u0c4d +"), 0f, 0f, 1f);
                                    zIn.setTextSize(13f);
                                    DirectorActivity.addIconRow(activity, linearLayout, zOut, zIn);
                                    // Speed presets
                                    ViewGroup linearRow = UiKit.createHorizontalLayout(activity, 17);
                                    kotlin.Pair[] speedOptions = new kotlin.Pair[3];
                                    speedOptions[0] = new kotlin.Pair(LicenseKt.localized("Slow", "\u0c28\u0c46\u0c2e\u0c4d\u0c2e\u0c26\u0c3f"), Float.valueOf(0.25F));
                                    speedOptions[1] = new kotlin.Pair(LicenseKt.localized("Normal", "\u0c38\u0c3e\u0c27\u0c3e\u0c30\u0c23"), Float.valueOf(0.5F));
                                    speedOptions[2] = new kotlin.Pair(LicenseKt.localized("Fast", "\u0c35\u0c47\u0c17\u0c02"), Float.valueOf(1.0F));
                                    // Each speed button gets its own TextSetClickListener that
                                    // holds its value and label, so a tap sets the shared speed
                                    // and updates the status text.
                                    for (kotlin.Pair pair : (List<kotlin.Pair>) kotlin.collections.CollectionsKt.listOf(speedOptions)) {
                                        String sp = (String) pair.getFirst();
                                        float sv = ((Number) pair.getSecond()).floatValue();
                                        Button speedButton = new Button(activity);
                                        speedButton.setText(sp);
                                        speedButton.setTextSize(11f);
                                        speedButton.setOnClickListener(new TextSetClickListener(speed, sv, status, sp));
                                        linearRow.addView(speedButton);
                                    }
                                    linearLayout.addView(linearRow);
                                    // Presets: tap to recall, hold to save the current framing
                                    TextView presetHeader = UiKit.createTextViewDefaults(activity,
                                            LicenseKt.localized("Presets \u2014 tap: go \u00b7 long-press: save here",
                                            "\u0c2a\u0c4d\u0c30\u0c40\u0c38\u0c46\u0c1f\u0c4d\u0c38\u0c4d \u2014 tap: \u0c35\u0c46\u0c33\u0c4d\u0c33\u0c41 \u00b7 long-press: \u0c07\u0c15\u0c4d\u0c15\u0c21 \u0c38\u0c47\u0c35\u0c4d"),
                                            11f, 0xFF888888, 16);
                                    presetHeader.setPadding(0, UiKit.dpToPx(activity, 6), 0, 0);
                                    linearLayout.addView(presetHeader);
                                    ViewGroup presetRow = UiKit.createHorizontalLayout(activity, 17);
                                    // Six preset slots, numbered 1 to 6. The tap and long-press
                                    // listeners both receive the slot number.
                                    for (int slot = 1; slot < 7; slot++) {
                                        Button slotButton = new Button(activity);
                                        slotButton.setText(String.valueOf(slot));
                                        slotButton.setOnClickListener(new ChannelTapListener(slot, status, activity, camera));
                                        slotButton.setOnLongClickListener(new PreviewLongClickListener(slot, status, activity, camera));
                                        // Each slot button is a 44 dp square, converted to pixels
                                        // for this screen.
                                        presetRow.addView(slotButton, UiKit.layoutParams(UiKit.dpToPx(activity, Integer.valueOf(44)),
                                                UiKit.dpToPx(activity, Integer.valueOf(44))));
                                    }
                                    // The preset row sits in a horizontal scroll so it can still
                                    // be reached when it is wider than the dialog.
                                    HorizontalScrollView presetScroll = new HorizontalScrollView(activity);
                                    presetScroll.addView(presetRow);
                                    linearLayout.addView(presetScroll);
                                    linearLayout.addView(status);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                                            .setTitle("\ud83c\udfae ".concat(camera.label));
                                    // The whole panel sits in a vertical ScrollView so every row
                                    // stays reachable on short screens.
                                    ScrollView scroll = new ScrollView(activity);
                                    scroll.addView(linearLayout);
                                    builder.setView(scroll).setPositiveButton("OK", null).show();
                                }
                            } else {
                                activity.toast(LicenseKt.localized("Turn on PTZ in Edit first",
                                        "\u0c2e\u0c41\u0c02\u0c26\u0c41 Edit \u0c32\u0c4b PTZ \u0c06\u0c28\u0c4d \u0c1a\u0c47\u0c2f\u0c02\u0c21\u0c3f"));
                                activity.showCameraDialog(camera);
                            }
                            break;
                        case 1:
                            activity.showCameraSettings(stream);
                            break;
                        case 2:
                            // stream.bitrate steps by 90 modulo 360 and is stored per camera under
                            // rot_ plus the camera id. Rotation is then (frameCount2 + bitrate)
                            // mod 360. For example, bitrate 270 becomes 0, and with frameCount2 at
                            // 90, rotation becomes 90.
                            stream.bitrate = (stream.bitrate + 90) % 360;
                            stream.rotation = (stream.frameCount2 + stream.bitrate) % 360;
                            activity.getPrefs().edit().putInt(TextHelpers.concatStrings("rot_", stream.cameraId), stream.bitrate).apply();
                            break;
                        case 3: {
                            ConnectionHolder connectionHolder = camera.connection;
                            if (connectionHolder != null) {
                                // The holder is marked closed before its socket is closed. Errors
                                // from close are ignored.
                                connectionHolder.closed = true;
                                try {
                                    Socket socket = connectionHolder.socket;
                                    if (socket != null) {
                                        socket.close();
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                            break;
                        }
                        case 4:
                            activity.showCameraDialog(camera);
                            break;
                        case 5:
                            // A confirmation comes first. DirectorClickListener runs only when
                            // Delete is pressed.
                            TextHelpers.showNegativeDialog("Cancel", "\u0c30\u0c26\u0c4d\u0c26\u0c41", new AlertDialog.Builder(activity)
                                    .setTitle(LicenseKt.localized(TextHelpers.joinStrings("Delete \u201c", camera.label, "\u201d?"),
                                            "\u201c" + camera.label
                                            + "\u201d \u0c24\u0c4a\u0c32\u0c17\u0c3f\u0c02\u0c1a\u0c3e\u0c32\u0c3e?"))
                                    .setPositiveButton(LicenseKt.localized("Delete", "\u0c24\u0c4a\u0c32\u0c17\u0c3f\u0c02\u0c1a\u0c41"),
                                            new DirectorClickListener(camera, activity, stream)), null);
                            break;
                    }
                    return kotlin.Unit.INSTANCE;
                }
                case 13: {
                    List options = (List) this.owner;
                    CameraStream ch = (CameraStream) this.value;
                    DirectorActivity host = (DirectorActivity) this.payload;
                    int which = (Integer) arg;
                    // arg indexes Pairs of lens id and label. The id is sent to the camera as a
                    // lens message.
                    String id = (String) ((kotlin.Pair) options.get(which)).getFirst();
                    JSONObject message = new JSONObject().put("t", "lens").put("k", id);
                    ch.sendJson(message);
                    JSONObject hello = ch.helloInfo;
                    // Hint order matters. The follow warning wins for wide or tele lenses when the
                    // hello info has follow set to true. Otherwise the order is main, then any id
                    // starting with tele, then the option's own label.
                    String hint = hello != null && hello.optBoolean("follow")
                            && (kotlin.jvm.internal.Intrinsics.areEqual(id, "wide") || kotlin.text.StringsKt.startsWith(id, "tele", false))
                            ? LicenseKt.localized("\ud83d\udc64 Following stops: it works with the main lens",
                            "\ud83d\udc64 \u0c2b\u0c3e\u0c32\u0c4b \u0c06\u0c17\u0c41\u0c24\u0c41\u0c02\u0c26\u0c3f: \u0c05\u0c26\u0c3f \u0c2e\u0c46\u0c2f\u0c3f\u0c28\u0c4d \u0c32\u0c46\u0c28\u0c4d\u0c38\u0c4d\u200c\u0c24\u0c4b\u0c28\u0c47 \u0c2a\u0c28\u0c3f\u0c1a\u0c47\u0c38\u0c4d\u0c24\u0c41\u0c02\u0c26\u0c3f")
                            : kotlin.jvm.internal.Intrinsics.areEqual(id, "main")
                            ? LicenseKt.localized("\ud83d\udcf7 Main lens only: zoom crops it, the picture can move at any zoom",
                            "\ud83d\udcf7 \u0c2e\u0c46\u0c2f\u0c3f\u0c28\u0c4d \u0c32\u0c46\u0c28\u0c4d\u0c38\u0c4d \u0c2e\u0c3e\u0c24\u0c4d\u0c30\u0c2e\u0c47: \u0c1c\u0c42\u0c2e\u0c4d \u0c26\u0c3e\u0c28\u0c4d\u0c28\u0c47 \u0c15\u0c24\u0c4d\u0c24\u0c3f\u0c30\u0c3f\u0c38\u0c4d\u0c24\u0c41\u0c02\u0c26\u0c3f, \u0c0f \u0c1c\u0c42\u0c2e\u0c4d\u200c\u0c32\u0c4b\u0c28\u0c48\u0c28\u0c3e \u0c1a\u0c3f\u0c24\u0c4d\u0c30\u0c3e\u0c28\u0c4d\u0c28\u0c3f \u0c1c\u0c30\u0c2a\u0c35\u0c1a\u0c4d\u0c1a\u0c41")
                            : kotlin.text.StringsKt.startsWith(id, "tele", false)
                            ? LicenseKt.localized("\ud83d\udd2d Tele: keep the speaker a few metres away or it blurs",
                            "\ud83d\udd2d \u0c1f\u0c46\u0c32\u0c3f: \u0c2e\u0c3e\u0c1f\u0c4d\u0c32\u0c3e\u0c21\u0c47\u0c35\u0c3e\u0c30\u0c41 \u0c15\u0c4a\u0c28\u0c4d\u0c28\u0c3f \u0c2e\u0c40\u0c1f\u0c30\u0c4d\u0c32 \u0c26\u0c42\u0c30\u0c02\u0c32\u0c4b \u0c09\u0c02\u0c21\u0c3e\u0c32\u0c3f, \u0c32\u0c47\u0c15\u0c2a\u0c4b\u0c24\u0c47 \u0c2c\u0c4d\u0c32\u0c30\u0c4d")
                            : "\ud83d\udd2d " + ((kotlin.Pair) options.get(which)).getSecond();
                    host.toast(hint);
                    return kotlin.Unit.INSTANCE;
                }
                case 14: {
                    int i = (Integer) arg;
                    // arg indexes the static design id list. The design is set, the templates
                    // saved and the views refreshed, then the payload callback runs.
                    int design = ((Number) SceneConfig.designIds.get(i)).intValue();
                    ((SceneConfig) this.owner).design = design;
                    DirectorActivity host = (DirectorActivity) this.value;
                    host.saveTemplates();
                    host.refreshItemViews();
                    ((kotlin.jvm.functions.Function0) this.payload).invoke();
                    return kotlin.Unit.INSTANCE;
                }
                default: {
                    // Handles kind 4 and any other kind without its own case. Picks 0 to 3 assign
                    // the camera to slots 1 to 4, 4 opens a save list, 5 glide speeds, 6 forget;
                    // other values do nothing.
                    int i = (Integer) arg;
                    DirectorActivity target = (DirectorActivity) this.owner;
                    CameraStream cam = (CameraStream) this.value;
                    if (i >= 0 && i < 4) {
                        target.assignCameraSlot(cam, i + 1);
                    } else {
                        ArrayList names = (ArrayList) this.payload;
                        if (i == 4) {
                            String title = LicenseKt.localized("Save in",
                                    "\u0c0e\u0c15\u0c4d\u0c15\u0c21 \u0c38\u0c47\u0c35\u0c4d \u0c1a\u0c47\u0c2f\u0c3e\u0c32\u0c3f");
                            kotlin.ranges.IntRange slots = new kotlin.ranges.IntRange(1, 4);
                            int capacity = kotlin.collections.CollectionsKt.collectionSizeOrDefault(slots, 10);
                            ArrayList saveItems = new ArrayList<>(capacity);
                            Iterator iterator = slots.iterator();
                            while (iterator.hasNext()) {
                                int slot = ((kotlin.collections.IntIterator) iterator).nextInt();
                                // names is read at slot - 1 for slots 1 to 4, so it needs at least
                                // four entries. An empty name shows the (empty) text instead.
                                CharSequence sceneName = (CharSequence) names.get(slot - 1);
                                if (sceneName.length() == 0) {
                                    sceneName = LicenseKt.localized("(empty)", "(\u0c16\u0c3e\u0c33\u0c40)");
                                }
                                // Each row pairs the slot number with its scene name. For example,
                                // slot 2 with an empty name shows 2 followed by the (empty) text.
                                saveItems.add("\ud83c\udfac " + slot + " \u00b7 " + sceneName);
                            }
                            UiKit.showChoiceDialog(target, title, saveItems, new CameraActionCallback(target, cam, 2));
                        } else if (i == 5) {
                            // Glide choices are 1, 3 and 6 seconds. The stored glideMs, which
                            // defaults to 3000, gets a check mark.
                            List glideTimes = kotlin.collections.CollectionsKt.listOf(new Integer[]{1000, 3000, 6000});
                            String title = LicenseKt.localized("\u23f1 Glide speed",
                                    "\u23f1 \u0c17\u0c4d\u0c32\u0c48\u0c21\u0c4d \u0c35\u0c47\u0c17\u0c02");
                            int capacity = kotlin.collections.CollectionsKt.collectionSizeOrDefault(glideTimes, 10);
                            ArrayList labels = new ArrayList<>(capacity);
                            Iterator iterator = glideTimes.iterator();
                            while (iterator.hasNext()) {
                                int ms = ((Number) iterator.next()).intValue();
                                labels.add(DirectorActivity.formatDuration(ms)
                                        .concat(ms == target.getPrefs().getInt("glideMs", 3000) ? "  \u2713" : ""));
                            }
                            // DirectorCallback2 kind 12 gets this same list, so the picked index
                            // maps back to these millisecond values.
                            UiKit.showChoiceDialog(target, title, labels, new DirectorCallback2(target, glideTimes, 12));
                        } else if (i == 6) {
                            String title = LicenseKt.localized("\ud83d\uddd1 Forget",
                                    "\ud83d\uddd1 \u0c24\u0c40\u0c38\u0c47\u0c2f\u0c3f");
                            kotlin.ranges.IntRange slots = new kotlin.ranges.IntRange(1, 4);
                            int capacity = kotlin.collections.CollectionsKt.collectionSizeOrDefault(slots, 10);
                            ArrayList forgetItems = new ArrayList<>(capacity);
                            Iterator iterator = slots.iterator();
                            while (iterator.hasNext()) {
                                int slot = ((kotlin.collections.IntIterator) iterator).nextInt();
                                CharSequence sceneName = (CharSequence) names.get(slot - 1);
                                if (sceneName.length() == 0) {
                                    sceneName = LicenseKt.localized("(empty)", "(\u0c16\u0c3e\u0c33\u0c40)");
                                }
                                forgetItems.add("\ud83c\udfac " + slot + " \u00b7 " + sceneName);
                            }
                            // CallbackAdapter kind 2 handles the forget pick for this camera.
                            UiKit.showChoiceDialog(target, title, forgetItems, new CallbackAdapter(2, cam));
                        }
                    }
                    return kotlin.Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Size callback: sets up the encoder on the camera handler thread.
    @Override
    public Object invoke(Object arg0, Object arg1) {
        // arg0 is the encoder width and arg1 the height, and both must be Integers. The Ref and
        // SurfaceTexture are passed along, and the setup runs later on cameraHandler, not on the
        // caller's thread.
        int encW = (Integer) arg0;
        int encH = (Integer) arg1;
        CameraController controller = (CameraController) this.owner;
        controller.cameraHandler.post(
                new EncoderSetupTask((kotlin.jvm.internal.Ref.ObjectRef) this.value, controller, encW, encH, (SurfaceTexture) this.payload));
        return kotlin.Unit.INSTANCE;
    }

    // Rethrows checked exceptions (e.g. from JSONObject.put) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any Throwable, checked or not, leaves unchanged.
        // The RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}

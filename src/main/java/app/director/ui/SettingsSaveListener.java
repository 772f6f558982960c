/*
 * Applies the settings dialog when its button is pressed. It reads every field, writes the results
 * to the activity's SharedPreferences in several batches, and pushes changes to live objects. The
 * steps run in this order: PIN and quality flags; church name and address, re-tagging slides with
 * metadata when the name changes; a reconnect to a found output address; stream URL, key and audio
 * delay; and last the height, bitrate and fps choice. That last choice is stored, and the encoder
 * restarted, only when it differs from the stored values and neither rtmpSender nor recorder is
 * running. A changed fps is then sent to remote streams, idle local previews and USB capture
 * sources.
 */
package app.director.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.account.LicenseKt;
import app.account.TextHelpers;
import app.audio.CountryUtils;
import com.fenviria.switcher.director.DirectorActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsSaveListener implements DialogInterface.OnClickListener {
    public final EditText nameInput;
    public final CheckBox pinCheck;
    public final DirectorActivity activity;
    public final CheckBox autoQualityCheck;
    public final CheckBox hdCopyCheck;
    public final CheckBox actCheck;
    public final EditText churchInput;
    public final EditText addressInput;
    public final CheckBox isoCheck;
    public final CheckBox duckCheck;
    public final RadioGroup qualityGroup;
    public final RadioButton defaultQualityButton;
    /**
     * Numbers read at the checked fps button's position and used as the frame rate.
     */
    public final List heightOptions;
    /**
     * Radio button ids of fpsGroup, in the same order as heightOptions, so an id's index selects
     * the fps value.
     */
    public final ArrayList fpsOptions;
    public final RadioGroup fpsGroup;
    public final EditText bitrateInput;
    public final EditText urlInput;
    public final EditText keyInput;
    public final EditText delayInput;
    public final CheckBox recCheck;

    public SettingsSaveListener(EditText nameInput, CheckBox pinCheck, DirectorActivity activity, CheckBox autoQualityCheck,
                         CheckBox hdCopyCheck, CheckBox actCheck, EditText churchInput, EditText addressInput,
                         CheckBox isoCheck, CheckBox duckCheck, RadioGroup qualityGroup, RadioButton defaultQualityButton,
                         List heightOptions, ArrayList fpsOptions, RadioGroup fpsGroup, EditText bitrateInput,
                         EditText urlInput, EditText keyInput, EditText delayInput, CheckBox recCheck) {
        this.nameInput = nameInput;
        this.pinCheck = pinCheck;
        this.activity = activity;
        this.autoQualityCheck = autoQualityCheck;
        this.hdCopyCheck = hdCopyCheck;
        this.actCheck = actCheck;
        this.churchInput = churchInput;
        this.addressInput = addressInput;
        this.isoCheck = isoCheck;
        this.duckCheck = duckCheck;
        this.qualityGroup = qualityGroup;
        this.defaultQualityButton = defaultQualityButton;
        this.heightOptions = heightOptions;
        this.fpsOptions = fpsOptions;
        this.fpsGroup = fpsGroup;
        this.bitrateInput = bitrateInput;
        this.urlInput = urlInput;
        this.keyInput = keyInput;
        this.delayInput = delayInput;
        this.recCheck = recCheck;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int which) {
        try {
            String pinStrVar = TextHelpers.readText(this.nameInput);
            // Keeps only digit characters, e.g. " 12-34" becomes "1234".
            StringBuilder digits = new StringBuilder();
            int index = 0;
            for (int length = pinStrVar.length(); index < length; ++index) {
                char pinDigitVar = pinStrVar.charAt(index);
                if (Character.isDigit(pinDigitVar)) {
                    digits.append(pinDigitVar);
                }
            }

            String pinStrVar2 = digits.toString();
            // The PIN turns on only when the box is checked and at least 4 digits remain. With
            // fewer digits the toast below explains that it stays off.
            boolean pinOnVar = this.pinCheck.isChecked() && pinStrVar2.length() >= 4;
            if (this.pinCheck.isChecked() && pinStrVar2.length() < 4) {
                activity.toast(LicenseKt.localized("PIN needs at least 4 digits \u2014 PIN stays off",
                        "PIN \u0c15\u0c3f \u0c15\u0c28\u0c40\u0c38\u0c02 4 \u0c05\u0c02\u0c15\u0c46\u0c32\u0c41 \u0c15\u0c3e\u0c35\u0c3e\u0c32\u0c3f \u2014 PIN \u0c06\u0c2b\u0c4d\u200c\u0c32\u0c4b\u0c28\u0c47 \u0c09\u0c02\u0c26\u0c3f"));
            }

            // First batch; it is applied once the quality flags are added below.
            SharedPreferences.Editor editor = activity.getPrefs().edit()
                    .putBoolean("pinOn", pinOnVar);
            // an empty field keeps the stored PIN
            String pinStrVar3;
            // Unchecking PIN with an empty field therefore turns it off without erasing the saved
            // digits.
            if (pinStrVar2.length() == 0) {
                pinStrVar3 = activity.getPrefs().getString("pin", "");
            } else {
                pinStrVar3 = pinStrVar2;
            }

            editor.putString("pin", pinStrVar3).putBoolean("autoQuality", this.autoQualityCheck.isChecked())
                    .putBoolean("hdCopy", this.hdCopyCheck.isChecked()).putBoolean("actOn", this.actCheck.isChecked()).apply();
            // The camera set receives the digits only while the PIN is on; otherwise it is set to
            // null.
            activity.getCameraSet().pin = pinOnVar ? pinStrVar2 : null;
            // Read before the new name is written, so the comparison after apply() can detect a
            // change.
            String oldChurch = activity.getChurchName();
            activity.getPrefs().edit().putString("churchName", kotlin.text.StringsKt.trim(this.churchInput.getText().toString()).toString())
                    .putString("gcAddress", kotlin.text.StringsKt.trim(this.addressInput.getText().toString()).toString())
                    .putBoolean("isoWithRec", this.isoCheck.isChecked()).putBoolean("duckTalk", this.duckCheck.isChecked()).apply();

            // On a name change, slides with metadata are collected first. Each then gets its
            // "church" field set to the new name, where meta is non-null, and is reloaded. The web
            // scenes are saved once at the end.
            if (!oldChurch.equals(activity.getChurchName())) {
                ArrayList<SlideView> withMeta = new ArrayList<>();
                for (Object item : activity.activeSessions) {
                    if (((SlideView) item).hasMeta()) {
                        withMeta.add((SlideView) item);
                    }
                }

                for (SlideView slide : withMeta) {
                    JSONObject meta = slide.meta;
                    if (meta != null) {
                        meta.put("church", activity.getChurchName());
                    }
                    slide.reload();
                }

                activity.saveWebScenes();
            }

            String outputAddressFound = activity.findOutputAddress();
            // An empty address skips reconnecting; the channel falls back to "A" when no gcChannel
            // is stored.
            if (outputAddressFound.length() > 0) {
                RemoteController controller = activity.camera;
                String channelPref = activity.getPrefs().getString("gcChannel", "A");
                String channel;
                if (channelPref == null) {
                    channel = "A";
                } else {
                    channel = channelPref;
                }

                controller.connect(outputAddressFound, channel);
            }

            // Taken before any quality change and decides whether the new quality can be applied
            // now.
            boolean outputsRunning = activity.getOutputs().rtmpSender != null || activity.getOutputs().recorder != null;
            // The default quality button means 720 lines; any other checked button, or none, means
            // 1080.
            int targetHeightVar = this.qualityGroup.getCheckedRadioButtonId() == this.defaultQualityButton.getId() ? 720 : 1080;
            int fpsIndex = this.fpsOptions.indexOf(this.fpsGroup.getCheckedRadioButtonId());
            // An unmatched checked id, such as -1 when nothing is checked, falls back to the first
            // fps option.
            if (fpsIndex < 0) {
                fpsIndex = 0;
            }

            int fpsChoice = ((Number) this.heightOptions.get(fpsIndex)).intValue();
            int currentFpsVar = activity.getPrefs().getInt("fps", 30);
            Integer bitrate = kotlin.text.StringsKt.toIntOrNull(this.bitrateInput.getText().toString());
            int targetKbpsVar;
            if (bitrate != null) {
                // A typed bitrate is clamped to 800–12000 kbps, so 20000 becomes 12000 and 500
                // becomes 800. Blank or non-numeric text uses CountryUtils.bitrateFor for the
                // chosen height and fps.
                targetKbpsVar = kotlin.ranges.RangesKt.coerceIn(bitrate.intValue(), 800, 12000);
            } else {
                targetKbpsVar = CountryUtils.bitrateFor(targetHeightVar, fpsChoice);
            }

            // Quality counts as changed (1) when height, kbps or fps differs from the stored
            // value, using 1080, 4500 and 30 when unset. Example: stored 1080/4500/30 and a 720
            // choice gives 1. The same choice but a typed 5000 kbps also gives 1.
            int qualityChangedVar = targetHeightVar == activity.getPrefs().getInt("height", 1080)
                    && targetKbpsVar == activity.getPrefs().getInt("kbps", 4500) && fpsChoice == currentFpsVar ? 0 : 1;
            // Second batch; URL and key are stored trimmed.
            editor = activity.getPrefs().edit().putString("url", kotlin.text.StringsKt.trim(this.urlInput.getText().toString()).toString())
                    .putString("key", kotlin.text.StringsKt.trim(this.keyInput.getText().toString()).toString());
            Integer delay = kotlin.text.StringsKt.toIntOrNull(this.delayInput.getText().toString());
            // The delay is clamped to 0–500, so "800" becomes 500 and "-20" becomes 0. Non-numeric
            // text stores 0.
            editor.putInt("audioDelay", delay != null ? kotlin.ranges.RangesKt.coerceIn(delay.intValue(), 0, 500) : 0)
                    .putBoolean("recWithLive", this.recCheck.isChecked()).apply();
            // apply() updates the in-memory preferences at once, so this read sees the value just
            // written.
            activity.getLowerThirdStyle().audioDelay = activity.getPrefs().getInt("audioDelay", 0);
            if (qualityChangedVar != 0) {
                // While outputs run, height, kbps and fps are not stored at all, so the user has
                // to stop and save again.
                if (outputsRunning) {
                    activity.toast(LicenseKt.localized("Stop LIVE and REC to change quality",
                            "\u0c15\u0c4d\u0c35\u0c3e\u0c32\u0c3f\u0c1f\u0c40 \u0c2e\u0c3e\u0c30\u0c4d\u0c1a\u0c21\u0c3e\u0c28\u0c3f\u0c15\u0c3f \u0c2e\u0c41\u0c02\u0c26\u0c41 \u0c32\u0c48\u0c35\u0c4d, \u0c30\u0c3f\u0c15\u0c3e\u0c30\u0c4d\u0c21\u0c4d \u0c06\u0c2a\u0c02\u0c21\u0c3f"));
                } else {
                    // Height, kbps and fps are stored only on this path, just before the encoder
                    // is restarted.
                    activity.getPrefs().edit().putInt("height", targetHeightVar).putInt("kbps", targetKbpsVar)
                            .putInt("fps", fpsChoice).apply();
                    activity.startEncoder();
                    // The fps propagation below runs only when fps itself changed; a height-only
                    // or bitrate-only change stops after the encoder restart.
                    if (fpsChoice != currentFpsVar) {
                        int newFps = activity.getPrefs().getInt("fps", 30);
                        // Static field, so every CameraStream sees the new target.
                        CameraStream.targetFps = newFps;
                        Iterator streams = activity.getCameraSet().listeners.iterator();

                        while (streams.hasNext()) {
                            CameraStream stream = (CameraStream) streams.next();
                            // Only active, non-quiet streams receive {"t":"fps","v":newFps}.
                            if (stream.active && !stream.quiet) {
                                JSONObject message = new JSONObject().put("t", "fps").put("v", newFps);
                                stream.sendJson(message);
                            }
                        }

                        // Local sources that are not streaming are gathered in a first pass, and
                        // their previews are stopped in a second.
                        ArrayList tasks = activity.activeTasks;
                        ArrayList idle = new ArrayList();
                        Iterator taskIterator = tasks.iterator();

                        while (taskIterator.hasNext()) {
                            Object task = taskIterator.next();
                            if (!((LocalCameraSource) task).streaming) {
                                idle.add(task);
                            }
                        }

                        Iterator idleIterator = ((List) idle).iterator();
                        while (idleIterator.hasNext()) {
                            Object task = idleIterator.next();
                            ((LocalCameraSource) task).stopPreview();
                        }

                        Iterator scenes = activity.cameraScenes.iterator();

                        // Each HDMI card source gets the new wanted fps. It is then reattached to
                        // the attached USB device whose ids match its own.
                        while (scenes.hasNext()) {
                            Object scene = scenes.next();
                            HdmiCardSource source = (HdmiCardSource) scene;
                            source.capture.wantedFps = newFps;
                            Iterator findCam = UsbVideoHelper.findUsbCameras(activity).iterator();

                            // look up the attached USB device with the same vendor:product id
                            UsbDevice foundDevice = null;
                            while (findCam.hasNext()) {
                                UsbDevice candidate = (UsbDevice) findCam.next();
                                Object[] foundId = new Object[2];
                                foundId[0] = candidate.getVendorId();
                                foundId[1] = candidate.getProductId();
                                // Ids are formatted as lowercase four-digit hex, e.g. vendor
                                // 0x1A2B and product 0x0C3D give "1a2b:0c3d", for comparison with
                                // vendorProductId().
                                if (String.format("%04x:%04x", Arrays.copyOf(foundId, 2)).equals(source.vendorProductId())) {
                                    foundDevice = candidate;
                                    break;
                                }
                            }

                            // If no matching device is attached, the source keeps only its updated
                            // wantedFps.
                            if (foundDevice != null) {
                                source.attachDevice(foundDevice);
                            }
                        }

                        activity.toast(LicenseKt.localized(TextHelpers.concatIntStrings(newFps, "Frame rate: ", " fps (phones that can't do it stay at 30)"),
                                "\u0c2b\u0c4d\u0c30\u0c47\u0c2e\u0c4d \u0c30\u0c47\u0c1f\u0c4d: " + newFps + " fps " +
                                        "(\u0c1a\u0c47\u0c2f\u0c32\u0c47\u0c28\u0c3f \u0c2b\u0c4b\u0c28\u0c4d\u0c32\u0c41 30 \u0c32\u0c4b\u0c28\u0c47 \u0c09\u0c02\u0c1f\u0c3e\u0c2f\u0c3f)"));
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException from put() is rethrown unchecked as the same exception object.
            throw rethrow(e);
        }
    }

    // rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable is thrown unchanged. The
        // RuntimeException return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}

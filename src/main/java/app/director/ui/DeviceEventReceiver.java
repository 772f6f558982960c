/*
 * One BroadcastReceiver class serves two unrelated broadcasts, chosen by kind, and target is cast
 * to the type that kind needs. Kind 0 expects a DirectorActivity. For an intent that carries a USB
 * device, it finds the first HDMI card scene whose vendor and product ids match and runs a
 * DeferredTask with that scene's capture on a new thread. Any other kind expects a
 * HeadphoneMonitor and reacts only to the audio-becoming-noisy broadcast, running an AudioTask on
 * the monitor's activity UI thread.
 */
package app.director.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;

import app.audio.AudioTask;
import com.fenviria.switcher.director.DirectorActivity;

import java.util.Arrays;
import java.util.Iterator;

public final class DeviceEventReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public DeviceEventReceiver(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "c");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(intent, "i");
                // The intent action is not checked: any broadcast with a UsbDevice under the
                // "device" extra is handled, and one without it is ignored.
                UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra("device");
                if (usbDevice != null) {
                    // The key is the vendor and product ids as lowercase hex, padded to four
                    // digits. For example, 0x1234 and 0xabcd give "1234:abcd". It must match
                    // HdmiCardSource.vendorProductId().
                    String key = String.format("%04x:%04x", Arrays.copyOf(new Object[]{Integer.valueOf(usbDevice.getVendorId()), Integer.valueOf(usbDevice.getProductId())}, 2));
                    Iterator it = ((DirectorActivity) this.target).cameraScenes.iterator();
                    Object obj;
                    while (true) {
                        if (it.hasNext()) {
                            Object next = it.next();
                            // Every element of cameraScenes is cast to HdmiCardSource, and the
                            // first match wins, so a second card with the same ids is never picked
                            // here.
                            if (((HdmiCardSource) next).vendorProductId().equals(key)) {
                                obj = next;
                                break;
                            }
                        } else {
                            obj = null;
                            break;
                        }
                    }
                    HdmiCardSource hdmiCardSource = (HdmiCardSource) obj;
                    if (hdmiCardSource != null) {
                        UvcCapture capture = hdmiCardSource.capture;
                        // The capture work runs on its own thread rather than inside onReceive.
                        new Thread(new DeferredTask(capture, 1)).start();
                    }
                }
                break;
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "c");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(intent, "i");
                // Any other action falls through and is ignored.
                if (kotlin.jvm.internal.Intrinsics.areEqual(intent.getAction(), "android.media.AUDIO_BECOMING_NOISY")) {
                    ((HeadphoneMonitor) this.target).activity.runOnUiThread(new AudioTask(4, (HeadphoneMonitor) this.target));
                    break;
                }
                break;
        }
    }
}

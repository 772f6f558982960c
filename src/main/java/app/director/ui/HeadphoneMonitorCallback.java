/*
 * Watches for removed audio devices on behalf of a HeadphoneMonitor. When the monitor is left with
 * nowhere to play, it silences the encoder's meter output and stops the monitor with a reconnect
 * hint.
 */
package app.director.ui;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

import app.account.LicenseKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class HeadphoneMonitorCallback extends AudioDeviceCallback {
    public final HeadphoneMonitor controller;

    public HeadphoneMonitorCallback(HeadphoneMonitor controller) {
        this.controller = controller;
    }

    /**
     * The removed array is only null-checked; the decision rests on the controller's playing
     * state, its output lookup and a case-sensitive prefix match on its route label.
     */
    @Override
    public final void onAudioDevicesRemoved(AudioDeviceInfo[] removed) {
        Intrinsics.checkNotNullParameter(removed, "removed");
        // Mute the monitor when the headphones go away, unless it was routed to the tablet speaker
        if (this.controller.isPlaying() && this.controller.findOutputDevice() == null && !StringsKt.startsWith(this.controller.routeLabel, LicenseKt.localized("tablet speaker", "\u0c1f\u0c3e\u0c2c\u0c4d\u0c32\u0c46\u0c1f\u0c4d \u0c38\u0c4d\u0c2a\u0c40\u0c15\u0c30\u0c4d"), false)) {
            // The meter can be null, so its volume is zeroed only when it exists, while
            // stopMonitor runs either way.
            AudioOutput audioOutput = this.controller.activity.getVideoEncoder().meter;
            if (audioOutput != null) {
                audioOutput.setVolume2(0.0f);
            }
            this.controller.stopMonitor(LicenseKt.localized("\ud83c\udfa7 Headphones disconnected \u2014 monitor muted. Connect again and tap \ud83c\udfa7.", "\ud83c\udfa7 \u0c39\u0c46\u0c21\u0c4d\u200c\u0c2b\u0c4b\u0c28\u0c4d\u0c38\u0c4d \u0c15\u0c1f\u0c4d \u0c05\u0c2f\u0c4d\u0c2f\u0c3e\u0c2f\u0c3f \u2014 \u0c2e\u0c3e\u0c28\u0c3f\u0c1f\u0c30\u0c4d \u0c2e\u0c4d\u0c2f\u0c42\u0c1f\u0c4d. \u0c2e\u0c33\u0c4d\u0c33\u0c40 \u0c15\u0c28\u0c46\u0c15\u0c4d\u0c1f\u0c4d \u0c1a\u0c47\u0c38\u0c3f \ud83c\udfa7 \u0c28\u0c4a\u0c15\u0c4d\u0c15\u0c02\u0c21\u0c3f."));
        }
    }
}

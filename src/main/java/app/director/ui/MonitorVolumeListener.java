/*
 * Turns seek bar moves into monitor volume: progress divided by 100 is saved under monitorVol and
 * applied to the encoder's meter when one exists.
 */
package app.director.ui;

import android.widget.SeekBar;

import kotlin.jvm.internal.Intrinsics;

public final class MonitorVolumeListener implements SeekBar.OnSeekBarChangeListener {
    public final HeadphoneMonitor controller;

    public MonitorVolumeListener(HeadphoneMonitor controller) {
        this.controller = controller;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Intrinsics.checkNotNullParameter(seekBar, "b");
        // Only user drags count, so setting the progress from code neither saves nor changes the
        // volume; for example, progress 75 stores and applies 0.75.
        if (fromUser) {
            this.controller.activity.getPrefs().edit().putFloat("monitorVol", progress / 100.0f).apply();
            AudioOutput audioOutput = this.controller.activity.getVideoEncoder().meter;
            if (audioOutput != null) {
                audioOutput.setVolume2(progress / 100.0f);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "b");
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "b");
    }
}

package app.director.ui;

import android.util.Log;

import com.fenviria.switcher.director.DirectorActivity;

/**
 * Background job of the director screen, picked by kind. Kind 20 is the automation test of the
 * auto camera ("ci-autocam"): while autoCamRunning stays set it feeds the sound classifier 20 ms
 * frames of a test tone through the same path as the microphone (DirectorActionHandler2 kind 9),
 * 15 s like speech (240 ms tone, 160 ms silence) and then 15 s like music (tone without gaps; each
 * longer than the default 12 s shortest shot), so the
 * auto camera hears both kinds and switches between its speaker and wide shots. Then (or when the
 * screen closes) the job ends and clears autoCamRunning.
 */
public final class DirectorJob implements Runnable {
    public final int kind;
    public final DirectorActivity activity;

    public DirectorJob(DirectorActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.kind != 20) {
            return;
        }
        DirectorActionHandler2 sink = new DirectorActionHandler2(this.activity, 9);
        short[] tone = new short[960];
        for (int i = 0; i < tone.length; i++) {
            // 440 Hz at 48 kHz, a fifth of full scale
            tone[i] = (short) (Math.sin(2.0 * Math.PI * 440.0 * i / 48000.0) * 6553.0);
        }
        short[] silence = new short[960];
        int frame = 0;
        while (this.activity.autoCamRunning && !this.activity.isFinishing() && frame < 1500) {
            // frames 0..749 are speech-like, 750..1499 music-like
            int step = frame;
            if (step == 0) {
                Log.i("FenviRia", "CI: auto camera test plays speech");
            } else if (step == 750) {
                Log.i("FenviRia", "CI: auto camera test plays music");
            }
            boolean speech = step < 750;
            sink.invoke(speech && (step % 20) >= 12 ? silence : tone);
            frame++;
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                break;
            }
        }
        this.activity.autoCamRunning = false;
        Log.i("FenviRia", "CI: auto camera test done");
    }
}

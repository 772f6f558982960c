package app.director.ui;

import android.util.Log;

import org.json.JSONObject;

import app.account.LicenseKt;
import app.account.TextHelpers;
import app.audio.AmfReader;
import app.audio.H264Codec;

/** Work for one monitor session: kind 0 reads its packets until it closes; any other kind reports that it left. */
public final class MonitorTask implements Runnable {
    public final int kind;
    public final MonitorServer owner;
    public final MonitorSession session;

    public MonitorTask(MonitorServer owner, MonitorSession session, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.session = session;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MonitorServer g = this.owner;
                MonitorSession session = this.session;
                try {
                    // Runs until the session is no longer open or a read throws.
                    while (session.open) {
                        AmfReader pkt = H264Codec.readPacket(session.input);
                        int type = pkt.position;
                        // Any type other than 1 and 4 is discarded, and type 4 packets that
                        // already pass the key-frame check are discarded too.
                        if (type != 1) {
                            // Type 4 packets that fail the key-frame check are queued again with the key flag.
                            if (type != 4 || H264Codec.isKeyFrame(pkt.data)) {
                                continue;
                            }
                            session.enqueue(4, H264Codec.withKeyFlag(pkt.data), false);
                            continue;
                        }
                        // Type 1 packets carry JSON; a "mode" message with a known mode is handed to the UI thread.
                        JSONObject object = new JSONObject(new String(pkt.data, kotlin.text.Charsets.UTF_8));
                        if ("mode".equals(object.optString("t"))) {
                            String chosen = object.optString("m");
                            // Modes not in LayoutCalculator.MODES are ignored.
                            if (!LayoutCalculator.MODES.contains(chosen)) {
                                chosen = null;
                            }
                            if (chosen == null) {
                                continue;
                            }
                            // The mode change is posted to the main handler so it runs on the UI
                            // thread.
                            g.activity.mainHandler.post(new MonitorTask2(session, chosen, g));
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a JSON parse error, ends the read loop.
                    Log.i("Beacon", "monitor read: " + e.getMessage());
                }
                // Reached after both a normal end and an error, so the session is always closed.
                session.close();
                return;
            }
            default: {
                MonitorServer g = this.owner;
                // The monitor list is synced before the toast is shown.
                g.syncMonitors();
                MonitorSession session = this.session;
                String text = LicenseKt.localized(TextHelpers.concatStrings("\uD83D\uDCE1 Monitor left: ", session.name),
                        "\uD83D\uDCE1 మానిటర్ వెళ్ళిపోయింది: " + session.name);
                g.activity.toast(text);
                return;
            }
        }
    }
}

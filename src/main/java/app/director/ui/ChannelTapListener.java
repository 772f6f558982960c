/*
 * Click listener for a channel label: each tap builds a new report bound to the second label and
 * activity, plus an action bound to the channel number, and passes both to its PtzCamera's
 * connectAsync.
 */
package app.director.ui;

import android.view.View;
import android.widget.TextView;

import com.fenviria.switcher.director.DirectorActivity;

/** Click listener for a channel label: hands the channel's report and callback to its camera entry. */
public final class ChannelTapListener implements View.OnClickListener {
    public final PtzCamera controller;

    public final DirectorActivity activity;
    public final TextView label2;
    public final int channel;

    public ChannelTapListener(int channel, TextView label2, DirectorActivity activity, PtzCamera controller) {
        this.controller = controller;
        this.activity = activity;
        this.label2 = label2;
        this.channel = channel;
    }

    @Override
    public final void onClick(View view) {
        // New objects are created on every click, so no state carries over between taps.
        PtzReportFunction report = new PtzReportFunction(1, this.label2, this.activity);
        IntCallbackAction action = new IntCallbackAction(this.channel, 1);
        this.controller.connectAsync(report, action);
    }
}

/*
 * When the checked button changes, finds its position in ids, takes the preset at that position in
 * Presets.values and writes that preset's label variants 1 and 2 into the title and subtitle
 * views.
 */
package app.director.ui;

import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.ArrayList;
import java.util.List;

// Refreshes both labels for the preset picked in the radio group.
public final class ResolutionListener implements RadioGroup.OnCheckedChangeListener {
    public final TextView titleView, subtitleView;
    public final ArrayList ids;
    public final RadioGroup group;

    public ResolutionListener(TextView titleView, TextView subtitleView, ArrayList ids, RadioGroup group) {
        this.titleView    = titleView;
        this.subtitleView = subtitleView;
        this.ids          = ids;
        this.group        = group;
    }

    @Override
    public void onCheckedChanged(RadioGroup g, int id) {
        TextView titleView = this.titleView;
        TextView subtitleView = this.subtitleView;
        ArrayList ids = this.ids;
        RadioGroup group = this.group;
        boolean ready = DirectorActivity.ready;
        List values = Presets.values;
        // ids must list the radio button ids in the same order as Presets.values. The checked id
        // is read from the stored group, not from the id argument.
        int index = ids.indexOf(group.getCheckedRadioButtonId());
        // An unchecked group falls back to the first preset.
        int value = ((Number) values.get(index < 0 ? 0 : index)).intValue();
        titleView.setText(PresetLabels.label(value, 1));
        subtitleView.setText(PresetLabels.label(value, 2));
    }
}

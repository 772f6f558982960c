package app.director.ui;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.Calendar;

/**
 * The countdown's time picker: the picked time of day (tomorrow when it has passed today) becomes
 * "vCountTo", as the preset minutes of DirectorCallback2 kind 4 do.
 */
public final class CountdownTimeListener implements TimePickerDialog.OnTimeSetListener {
    public final DirectorActivity activity;

    public CountdownTimeListener(DirectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar target = Calendar.getInstance();
        target.set(Calendar.HOUR_OF_DAY, hourOfDay);
        target.set(Calendar.MINUTE, minute);
        target.set(Calendar.SECOND, 0);
        target.set(Calendar.MILLISECOND, 0);
        long now = System.currentTimeMillis();
        if (target.getTimeInMillis() <= now) {
            target.add(Calendar.DAY_OF_MONTH, 1);
        }
        this.activity.getPrefs().edit().putLong("vCountTo", target.getTimeInMillis()).apply();
        this.activity.currentQuery = "";
    }
}

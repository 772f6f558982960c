/*
 * Turns an hour and minute picked in a time dialog into the next moment that time occurs, saves it
 * under vCountTo in the activity's preferences, then resets the activity's currentQuery to empty.
 */
package app.director.ui;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.fenviria.switcher.director.DirectorActivity;

import java.util.Calendar;

public final class ReminderTimeListener implements TimePickerDialog.OnTimeSetListener {
    public final DirectorActivity activity;

    public ReminderTimeListener(DirectorActivity directorActivity) {
        this.activity = directorActivity;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int i, int i2) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, i);
        calendar.set(Calendar.MINUTE, i2);
        // Seconds are zeroed but milliseconds keep their current value.
        calendar.set(Calendar.SECOND, 0);
        // A time already past today means the same time tomorrow
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            // Example: picking 09:00 at 10:30 stores 09:00 tomorrow; picking the current minute
            // usually rolls over too, because zeroing the seconds puts it behind now.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        DirectorActivity directorActivity = this.activity;
        // apply() saves asynchronously, so this returns without waiting for the write.
        directorActivity.getPrefs().edit().putLong("vCountTo", calendar.getTimeInMillis()).apply();
        directorActivity.currentQuery = "";
    }
}

/*
 * Passes the time chosen in a TimePickerDialog, as hour of day and minute, together with the
 * picker view, to the settings activity's setEndTime.
 */
package app.callblock;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsDoNotDisturbActivity;

public final class DoNotDisturbEndTimeListener implements TimePickerDialog.OnTimeSetListener {
    public final SettingsDoNotDisturbActivity activity;

    public DoNotDisturbEndTimeListener(SettingsDoNotDisturbActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTimeSet(TimePicker view,
            int hourOfDay,
            int minute) {

        activity.setEndTime(view, hourOfDay, minute);
    }
}

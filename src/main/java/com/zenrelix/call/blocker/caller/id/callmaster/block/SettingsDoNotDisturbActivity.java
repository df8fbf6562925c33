/*
 * Shows and edits the Do Not Disturb settings kept in BlockSettings. onCreate binds the views,
 * reads each stored flag and time, and sets the checkboxes and their covers to match. Each click
 * handler writes its new value straight back to BlockSettings. The ring option and its three
 * exceptions (my contacts, private list, whitelist) are kept linked: switching ring changes my
 * contacts when no exception is on, and clearing the last exception switches ring off. Every
 * change to the start or end time goes through refreshTimeDisplay, which redraws both clock
 * labels, the next-day marker and the length of the range.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.block;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrelix.call.blocker.caller.id.callmaster.R;

import app.callblock.DndCloseClickListener;
import app.callblock.DndEndTimeClickListener;
import app.callblock.DndMyContactsClickListener;
import app.callblock.DndOpenPrivateListClickListener;
import app.callblock.DndPrivateListClickListener;
import app.callblock.DndRingToggleClickListener;
import app.callblock.DndScheduledToggleClickListener;
import app.callblock.DndStartTimeClickListener;
import app.callblock.DndWhitelistClickListener;
import app.callblock.DoNotDisturbClickListener;
import app.callblock.DoNotDisturbEndTimeListener;
import app.callblock.DoNotDisturbStartTimeListener;
import app.logging.Logger;

public class SettingsDoNotDisturbActivity extends AppCompatActivity {
    /**
     * Each listener is built once with this activity and attached to its views in onCreate; the
     * same instance is shared when a row and its checkbox need the same handling.
     */
    public final View.OnClickListener activatedClickListener = new DoNotDisturbClickListener(this);
    public final View.OnClickListener scheduledClickListener = new DndScheduledToggleClickListener(this);
    public final View.OnClickListener ringClickListener = new DndRingToggleClickListener(this);
    public final View.OnClickListener myContactsClickListener = new DndMyContactsClickListener(this);
    public final View.OnClickListener privateListClickListener = new DndPrivateListClickListener(this);
    public final View.OnClickListener whitelistClickListener = new DndWhitelistClickListener(this);
    public final View.OnClickListener startTimeClickListener = new DndStartTimeClickListener(this);
    public final View.OnClickListener endTimeClickListener = new DndEndTimeClickListener(this);
    public final View.OnClickListener editPrivateListClickListener = new DndOpenPrivateListClickListener(this);

    public TextView subtitleText;

    /**
     * Shown while Do Not Disturb is deactivated and hidden while it is active; see
     * updateActivatedStatus.
     */
    public FrameLayout mainCover;

    public TextView scheduledTitle;
    public TextView scheduledSubtitle;
    /**
     * Visible only while scheduling is off; updateScheduledAppearance switches it.
     */
    public FrameLayout timeRangeCover;
    public TextView startTimeValue;
    public TextView endTimeValue;
    /**
     * Shown in place of endTime when the end time is not later than the start time on the same
     * day.
     */
    public LinearLayout endTimeNextDay;
    public TextView endTime;
    public TextView timeRangeInfo;

    public TextView ringText;
    public CheckBox ringCheckBox;

    /**
     * Visible only while ring is off; updateRingAppearance switches it.
     */
    public FrameLayout ringCover;

    public CheckBox myContactsCheckBox;
    public CheckBox privateListCheckBox;
    public CheckBox whitelistCheckBox;

    /**
     * Passed to startActivityForResult in openPrivateList and matched again in onActivityResult.
     */
    private static final int START_PURCHASE_ACTIVITY_REQUEST_CODE = 10161;

    /**
     * Handles only the private list result: when it returns RESULT_OK with
     * SEND_START_PURCHASE_MESSAGE set to true, this screen sends the local purchase broadcast and
     * closes. Any other request code, a cancelled result, null data or a false flag leaves the
     * screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case START_PURCHASE_ACTIVITY_REQUEST_CODE: {
                if (resultCode == RESULT_OK && data != null) {
                    boolean isStartPurchase = data.getBooleanExtra("SEND_START_PURCHASE_MESSAGE", false);
                    if (isStartPurchase) {
                        sendPurchaseBroadcast(this);
                        finish();
                    }
                }
                break;
            }
        }
    }

    /**
     * Each field must be assigned before the update method that uses it runs.
     * updateActivatedStatus needs subtitleText and mainCover, updateScheduledAppearance needs the
     * scheduled texts and timeRangeCover, refreshTimeDisplay needs the five time views, and
     * updateRingAppearance needs ringText and ringCover.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_do_not_disturb_activity);

        LinearLayout backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new DndCloseClickListener(this));

        subtitleText = findViewById(R.id.subtitle);

        mainCover = findViewById(R.id.main_cover);

        // The activated checkbox is a local variable and not a field, because only its click
        // handler reads it later, through the view passed in.
        CheckBox activatedCheckbox = findViewById(R.id.cb_activated);
        activatedCheckbox.setButtonDrawable(R.drawable.checkbox_selector_settings_title_dnd);
        activatedCheckbox.setOnClickListener(activatedClickListener);

        scheduledTitle = findViewById(R.id.cb_scheduled_title);
        scheduledSubtitle = findViewById(R.id.cb_scheduled_subtitle);

        CheckBox scheduledCheckbox = findViewById(R.id.cb_scheduled);
        scheduledCheckbox.setButtonDrawable(R.drawable.checkbox_selector_settings);
        scheduledCheckbox.setOnClickListener(scheduledClickListener);

        timeRangeCover = findViewById(R.id.time_range_cover);

        // The stored values are read first and then used both for the covers and colours and for
        // the checked state, so the screen opens matching BlockSettings.
        boolean activated = BlockSettings.isActivated(this);
        boolean scheduled = BlockSettings.isScheduled(this);
        updateActivatedStatus(activated);
        activatedCheckbox.setChecked(activated);
        updateScheduledAppearance(this, scheduled);
        scheduledCheckbox.setChecked(scheduled);

        startTimeValue = findViewById(R.id.start_time_value);
        endTimeValue = findViewById(R.id.end_time_value);
        endTimeNextDay = findViewById(R.id.end_time_next_day);
        endTime = findViewById(R.id.end_time);
        timeRangeInfo = findViewById(R.id.time_range_info);
        // Runs only after all five time views are found, because it writes to every one of them.
        refreshTimeDisplay(this);

        LinearLayout start_time = findViewById(R.id.start_time_button);
        start_time.setOnClickListener(startTimeClickListener);

        LinearLayout end_time = findViewById(R.id.end_time_button);
        end_time.setOnClickListener(endTimeClickListener);

        ringText = findViewById(R.id.cb_ring_text);
        ringCheckBox = findViewById(R.id.cb_ring);
        ringCheckBox.setButtonDrawable(R.drawable.checkbox_selector_settings);
        ringCheckBox.setOnClickListener(ringClickListener);

        ringCover = findViewById(R.id.ring_cover);

        boolean ring = BlockSettings.isRingEnabled(this);
        updateRingAppearance(this, ring);
        ringCheckBox.setChecked(ring);

        // The row and its checkbox share one listener. onMyContactsClicked tells them apart by
        // view id.
        LinearLayout myContacts = findViewById(R.id.my_contacts);
        myContacts.setOnClickListener(myContactsClickListener);
        myContactsCheckBox = findViewById(R.id.cb_ring_my_contacts);
        myContactsCheckBox.setButtonDrawable(R.drawable.checkbox_selector_ring_exception);
        myContactsCheckBox.setOnClickListener(myContactsClickListener);
        myContactsCheckBox.setChecked(BlockSettings.isMyContactsEnabled(this));

        LinearLayout privateListExceptions = findViewById(R.id.private_list);
        privateListExceptions.setOnClickListener(privateListClickListener);
        privateListCheckBox = findViewById(R.id.cb_ring_private_list);
        privateListCheckBox.setButtonDrawable(R.drawable.checkbox_selector_ring_exception);
        privateListCheckBox.setOnClickListener(privateListClickListener);
        privateListCheckBox.setChecked(BlockSettings.isPrivateListEnabled(this));

        LinearLayout editPrivateListButton = findViewById(R.id.btn_edit_private_list);
        editPrivateListButton.setOnClickListener(editPrivateListClickListener);

        LinearLayout whitelistExceptions = findViewById(R.id.whitelist);
        whitelistExceptions.setOnClickListener(whitelistClickListener);
        whitelistCheckBox = findViewById(R.id.cb_ring_whitelist);
        whitelistCheckBox.setButtonDrawable(R.drawable.checkbox_selector_ring_exception);
        whitelistCheckBox.setOnClickListener(whitelistClickListener);
        whitelistCheckBox.setChecked(BlockSettings.isWhitelistEnabled(this));
    }

    /**
     * The checkbox has already toggled itself by the time this runs, so its isChecked value is the
     * new state. The UI is updated before the value is stored.
     */
    public void onActivatedToggled(View view) {
        boolean isActivated = ((CheckBox) view).isChecked();
        updateActivatedStatus(isActivated);
        BlockSettings.setActivated(this, isActivated);
    }

    /**
     * Opens in 24-hour mode, starting at the stored end hour and minute. Any exception while
     * building or showing the dialog is logged, and no picker appears.
     */
    public void showEndTimePicker(View view) {
        try {
            TimePickerDialog dialog = new TimePickerDialog(this, R.style.TimePickerDialogTheme, new DoNotDisturbEndTimeListener(this), BlockSettings.getEndHour(this), BlockSettings.getEndMinute(this), true);
            dialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Started for a result so that onActivityResult can react when the list screen asks for a
     * purchase.
     */
    public void openPrivateList(View view) {
        Intent intent = new Intent(this, SettingsPrivateListActivity.class);
        startActivityForResult(intent, START_PURCHASE_ACTIVITY_REQUEST_CODE);
    }

    public void onScheduledToggled(View view) {
        boolean isScheduled = ((CheckBox) view).isChecked();
        updateScheduledAppearance(this, isScheduled);
        BlockSettings.setScheduled(this, isScheduled);
    }

    /**
     * After ring is stored, if none of the three exceptions is enabled, my contacts is checked and
     * saved. This happens whether ring was switched on or off.
     */
    public void onRingToggled(View view) {
        boolean isRing = ((CheckBox) view).isChecked();
        updateRingAppearance(this, isRing);
        BlockSettings.setRing(this, isRing);

        if (!BlockSettings.isMyContactsEnabled(this) && !BlockSettings.isPrivateListEnabled(this) && !BlockSettings.isWhitelistEnabled(this)) {
            myContactsCheckBox.setChecked(true);
            BlockSettings.setMyContacts(this, true);
        }
    }

    /**
     * A click on the row toggles the checkbox by hand. A click on the checkbox itself has already
     * toggled it. Either way, the checkbox state is what gets stored.
     */
    public void onMyContactsClicked(View view) {
        if (view.getId() == R.id.my_contacts) {
            myContactsCheckBox.setChecked(!myContactsCheckBox.isChecked());
        }
        BlockSettings.setMyContacts(this, myContactsCheckBox.isChecked());

        // If this was the last enabled exception, ring is switched off, so ring is never left on
        // with no exceptions.
        if (!myContactsCheckBox.isChecked() && !BlockSettings.isPrivateListEnabled(this) && !BlockSettings.isWhitelistEnabled(this)) {
            turnOffRing();
        }
    }

    /**
     * Follows the same row-or-checkbox rule as onMyContactsClicked, but for the private list
     * exception.
     */
    public void onPrivateListClicked(View view) {
        if (view.getId() == R.id.private_list) {
            privateListCheckBox.setChecked(!privateListCheckBox.isChecked());
        }
        BlockSettings.setPrivateList(this, privateListCheckBox.isChecked());

        if (!privateListCheckBox.isChecked() && !BlockSettings.isMyContactsEnabled(this) && !BlockSettings.isWhitelistEnabled(this)) {
            turnOffRing();
        }
    }

    /**
     * Follows the same row-or-checkbox rule as onMyContactsClicked, but for the whitelist
     * exception.
     */
    public void onWhitelistClicked(View view) {
        if (view.getId() == R.id.whitelist) {
            whitelistCheckBox.setChecked(!whitelistCheckBox.isChecked());
        }
        BlockSettings.setWhitelist(this, whitelistCheckBox.isChecked());

        if (!whitelistCheckBox.isChecked() && !BlockSettings.isMyContactsEnabled(this) && !BlockSettings.isPrivateListEnabled(this)) {
            turnOffRing();
        }
    }

    /**
     * Changes the cover, the checkbox and the stored value together, so the three stay consistent
     * when ring is turned off by code rather than by the user.
     */
    public final void turnOffRing() {
        updateRingAppearance(this, false);
        ringCheckBox.setChecked(false);
        BlockSettings.setRing(this, false);
    }

    /**
     * Receives the hour and minute picked in the end time dialog, stores both, then recomputes
     * every time label from storage.
     */
    public void setEndTime(TimePicker timePicker, int hoursOfDay, int minutesAfterHour) {
        BlockSettings.setEndHour(this, hoursOfDay);
        BlockSettings.setEndMinute(this, minutesAfterHour);
        refreshTimeDisplay(this);
    }

    /**
     * Opens in 24-hour mode, starting at the stored start hour and minute. A failure is logged,
     * and no dialog is shown.
     */
    public void showStartTimePicker(View view) {
        try {
            TimePickerDialog dialog = new TimePickerDialog(this, R.style.TimePickerDialogTheme, new DoNotDisturbStartTimeListener(this), BlockSettings.getStartHour(this), BlockSettings.getStartMinute(this), true);
            dialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Stores the chosen start hour and minute, then redraws the time labels and the range length
     * from storage.
     */
    public void setStartTime(TimePicker timePicker, int hoursOfDay, int minutesAfterHour) {
        BlockSettings.setStartHour(this, hoursOfDay);
        BlockSettings.setStartMinute(this, minutesAfterHour);
        refreshTimeDisplay(this);
    }

    public void closeScreen(View view) {
        finish();
    }

    /**
     * Sent only through LocalBroadcastManager, so only receivers registered in this app's process
     * for "start_purchase_broadcast" receive it.
     */
    public final void sendPurchaseBroadcast(Context context) {
        Logger.logDebug("Broadcasting start purchase message");
        Intent intent = new Intent("start_purchase_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sets the subtitle to enabled or disabled, and hides or shows mainCover over the settings
     * below it.
     */
    public final void updateActivatedStatus(boolean isActivated) {
        if (isActivated) {
            subtitleText.setText(R.string.enabled);
            mainCover.setVisibility(View.GONE);
        } else {
            subtitleText.setText(R.string.disabled);
            mainCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scheduled on shows the red title, uses the lighter subtitle colour and uncovers the time
     * range. Scheduled off uses black text and covers the time range.
     */
    public final void updateScheduledAppearance(Context context, boolean isScheduled) {
        if (isScheduled) {
            scheduledTitle.setTextColor(ContextCompat.getColor(context, R.color.settings_red));
            scheduledSubtitle.setTextColor(ContextCompat.getColor(context, R.color.settings_lists_pager_white_button_text));
            timeRangeCover.setVisibility(View.GONE);
        } else {
            scheduledTitle.setTextColor(ContextCompat.getColor(context, R.color.settings_black));
            scheduledSubtitle.setTextColor(ContextCompat.getColor(context, R.color.settings_black_transparent));
            timeRangeCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ring on colours the text and uncovers the exception rows. Ring off uses black text and
     * covers them.
     */
    public final void updateRingAppearance(Context context, boolean isRing) {
        if (isRing) {
            ringText.setTextColor(ContextCompat.getColor(context, R.color.settings_lists_pager_white_button_text));
            ringCover.setVisibility(View.GONE);
        } else {
            ringText.setTextColor(ContextCompat.getColor(context, R.color.settings_black));
            ringCover.setVisibility(View.VISIBLE);
        }
    }

    // Length of the range from start to end, wrapping past midnight; equal times count as 24 hours.
    public final void updateTimeRangeInfo(int startHour, int startMinute, int endHour, int endMinute) {
        // Same hour with the end minute earlier, such as 10:30 to 10:15, wraps almost a whole day:
        // 23 hours and 60 - 30 + 15 = 45 minutes.
        int hours;
        int minutes;
        if (endHour == startHour) {
            if (endMinute >= startMinute) {
                if (endMinute > startMinute) {
                    hours = 0;
                    minutes = endMinute - startMinute;
                } else {
                    hours = 24;
                    minutes = 0;
                }
            } else {
                hours = 23;
                minutes = 60 - startMinute + endMinute;
            }
        } else {
            // When the end hour is earlier, the hours wrap past midnight. For 22:30 to 06:15 that
            // gives 24 - 22 + 6 = 8 hours.
            if (endHour < startHour) {
                hours = 24 - startHour + endHour;
            } else {
                hours = endHour - startHour;
            }
            if (endMinute >= startMinute) {
                if (endMinute > startMinute) {
                    minutes = endMinute - startMinute;
                } else {
                    minutes = 0;
                }
            } else {
                // Borrowing an hour when the end minute is smaller: the 22:30 to 06:15 example
                // becomes 7 hours and 60 - 30 + 15 = 45 minutes.
                minutes = 60 - startMinute + endMinute;
                hours -= 1;
            }
        }

        String info;
        // Picks one of three strings: hours and minutes, minutes only when hours is 0, or hours
        // only when minutes is 0. Hours and minutes are never both 0, because equal times give 24
        // hours.
        if (hours != 0 && minutes != 0) {
            info = getString(R.string.do_not_disturb_scheduled_info_hours_and_minutes, hours, minutes);
        } else if (hours == 0) {
            info = getString(R.string.do_not_disturb_scheduled_info_minutes_only, minutes);
        } else {
            info = getString(R.string.do_not_disturb_scheduled_info_hours_only, hours);
        }
        timeRangeInfo.setText(info);
    }

    /**
     * Reads all four stored values once and passes them on, so the clock labels, the next-day
     * marker and the range length all come from the same snapshot.
     */
    public final void refreshTimeDisplay(Context context) {
        int startHour = BlockSettings.getStartHour(context);
        int startMinute = BlockSettings.getStartMinute(context);
        int endHour = BlockSettings.getEndHour(context);
        int endMinute = BlockSettings.getEndMinute(context);

        String startTimeHour = String.valueOf(startHour);
        String startTimeMinute = String.valueOf(startMinute);
        String endTimeHour = String.valueOf(endHour);
        String endTimeMinute = String.valueOf(endMinute);
        // A one-digit value gets a leading "0" (int 0 joined to a String gives the text "0"). So 7
        // and 5 become "07:05", while two-digit values pass through unchanged.
        String startTimeText = startTimeHour.length() == 1 ? 0 + startTimeHour : startTimeHour;
        startTimeText += ":";
        startTimeText += startTimeMinute.length() == 1 ? 0 + startTimeMinute : startTimeMinute;
        startTimeValue.setText(startTimeText);
        String endTimeText = endTimeHour.length() == 1 ? 0 + endTimeHour : endTimeHour;
        endTimeText += ":";
        endTimeText += endTimeMinute.length() == 1 ? 0 + endTimeMinute : endTimeMinute;
        endTimeValue.setText(endTimeText);
        // The next-day label is chosen by comparing hours, then minutes when the hours match.
        if (endHour < startHour || (endHour == startHour && endMinute <= startMinute)) {
            endTime.setVisibility(View.GONE);
            endTimeNextDay.setVisibility(View.VISIBLE);
        } else {
            endTimeNextDay.setVisibility(View.GONE);
            endTime.setVisibility(View.VISIBLE);
        }
        // Receives the same four values, so the range text always agrees with the labels drawn
        // above.
        updateTimeRangeInfo(startHour, startMinute, endHour, endMinute);
    }
}

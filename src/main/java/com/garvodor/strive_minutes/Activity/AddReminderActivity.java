/*
 * Provides the form for creating or editing a weekly reminder with a title, a time of day and a
 * set of weekdays. It does not save anything itself: it hands the values back to ReminderActivity
 * as an activity result. In update mode the launching intent supplies a reminder index and a
 * Reminder object, which pre-fill the form. The time picker writes hour and minute, and the toggle
 * group's listener writes the seven day flags. The back button and system Back both go through
 * setData, which validates the form before returning; Delete returns only the index.
 */
package com.garvodor.strive_minutes.Activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garvodor.strive_minutes.Model.Reminder;
import com.garvodor.strive_minutes.R;
import com.garvodor.strive_minutes.Util.ResTheme;
import com.nex3z.togglebuttongroup.MultiSelectToggleGroup;
import com.nex3z.togglebuttongroup.button.ToggleButton;

import java.util.Calendar;

public class AddReminderActivity extends AppCompatActivity {
    EditText mTitle;
    TextView mTimeText;
    /**
     * 6:15 is the time shown in the picker and returned for a new reminder until the user picks
     * another.
     */
    int hour =6,minute=15;
    ImageButton mBack;
    Button mDelete;
    TimePickerDialog timePickerDialog;
    /**
     * These flags change only through the toggle group's listener, and setData reads them to
     * decide whether at least one day is selected.
     */
    boolean mon,tue,wed,thu,fri,sat,sun;
    MultiSelectToggleGroup daysGroup;
    Calendar myCal;
    ResTheme resTheme;
    Reminder currentReminder;
    boolean isUpdate;
    /**
     * reminderNo is the index supplied by the caller; it is echoed back so the caller knows which
     * reminder to replace or delete.
     */
    int reminderNo = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_reminder);
        mTitle = findViewById(R.id.add_reminder_title);
        mTimeText = findViewById(R.id.add_reminder_time_text);
        mDelete = findViewById(R.id.add_reminder_delete);
        mBack = findViewById(R.id.add_reminder_back);
        daysGroup = findViewById(R.id.group_weekdays);
        myCal = (Calendar)Calendar.getInstance().clone();
        isUpdate = getIntent().getBooleanExtra("is_update",false);

        // The Delete button appears only in update mode.
        if (isUpdate) {
            mDelete.setVisibility(View.VISIBLE);
            reminderNo = getIntent().getIntExtra("update_request",0);
            currentReminder = (Reminder) getIntent().getSerializableExtra("updating_object");
        } else
            mDelete.setVisibility(View.GONE);
        resTheme = ResTheme.getInstance(this);
        if (resTheme.checkForAmoled()) {
            getWindow().setStatusBarColor(getResources().getColor(resTheme.getColor()));
            doAmoled();
        }
        if (currentReminder != null) {
            // Reminder keeps the hour and minute as strings; they are parsed into the int fields,
            // which are also the picker's starting values below.
            hour = Integer.parseInt(currentReminder.getHour());
            minute = Integer.parseInt(currentReminder.getMin());
            // 12-hour value for display only; the stored hour stays in 24-hour form
            int displayHour = hour;
            String amPm = "pm";
            if(displayHour == 0) {
                displayHour+=12;
                amPm = "am";
            }
            else if (displayHour == 12) {
                amPm = "pm";
            } else if (displayHour > 12) {
                displayHour -= 12;
                amPm = "pm";
            }else {
                amPm = "am";
            }
            String hourText = displayHour+"";
            String minuteText = minute+"";
            if(displayHour<10)
                hourText = ""+0+displayHour;
            if(minute<10)
                minuteText = ""+0+minute;
            String time = hourText+":"+minuteText;
            time+=amPm;
            mTimeText.setText(time);
            ToggleButton dayToggle = findViewById(R.id.sun);
            // Days are stored as strings. Boolean.parseBoolean yields true only for "true"
            // (ignoring case) and false for anything else, including null.
            dayToggle.setChecked(Boolean.parseBoolean(currentReminder.getSunday_day()));
            dayToggle = findViewById(R.id.mon);
            dayToggle.setChecked(Boolean.parseBoolean(currentReminder.getMonday_day()));
            dayToggle = findViewById(R.id.tue);
            dayToggle.setChecked(Boolean.parseBoolean(currentReminder.getTuesday_day()));
            dayToggle = findViewById(R.id.wed);
            dayToggle.setChecked(Boolean.parseBoolean(currentReminder.getWednesday_day()));
            dayToggle = findViewById(R.id.thu);
            dayToggle.setChecked(Boolean.parseBoolean(currentReminder.getThursday_day()));
            dayToggle = findViewById(R.id.fri);
            dayToggle.setChecked(Boolean.parseBoolean(currentReminder.getFriday_day()));
            dayToggle = findViewById(R.id.sat);
            dayToggle.setChecked(Boolean.parseBoolean(currentReminder.getSaturday_day()));
            TextView textView = findViewById(R.id.add_reminder_title);
            textView.setText(currentReminder.getTitle());
        }

        // The dialog is built after the pre-fill, so when editing it opens at the reminder's own
        // time, in 12-hour mode.
        timePickerDialog = new TimePickerDialog(new ContextThemeWrapper(this, R.style.MyDarkAlert), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // The callback parameters shadow the fields, so the fields are written through the
                // qualified names first. The local hour is then rewritten for the 12-hour label,
                // which leaves the stored hour in 24-hour form; for example, 18:05 shows as
                // "06:05pm".
                AddReminderActivity.this.hour = hour;
                AddReminderActivity.this.minute = minute;
                myCal.set(Calendar.HOUR_OF_DAY,AddReminderActivity.this.hour);
                myCal.set(Calendar.MINUTE,minute);
                // Seconds and milliseconds are cleared so that myCal holds exactly the picked
                // minute.
                myCal.set(Calendar.SECOND,0);
                myCal.set(Calendar.MILLISECOND,0);
                String amPm = "pm";
                if(hour == 0) {
                    hour+=12;
                    amPm = "am";
                }
                else if (hour == 12) {
                    amPm = "pm";
                } else if (hour > 12) {
                    hour -= 12;
                    amPm = "pm";
                }else {
                    amPm = "am";
                }
                String hourText = hour+"";
                String minuteText = minute+"";
                if(hour<10)
                    hourText = ""+0+hour;
                if(minute<10)
                    minuteText = ""+0+minute;
                String time = hourText+":"+minuteText;
                time+=amPm;
                mTimeText.setText(time);

            }
        },hour,minute,false);

        // The back arrow returns the form instead of discarding it.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setData();
            }
        });

        mTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timePickerDialog.show();
            }
        });

        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteReminder(reminderNo);
            }
        });

        // Each toggle id maps to one day flag; other ids are ignored.
        daysGroup.setOnCheckedChangeListener(new MultiSelectToggleGroup.OnCheckedStateChangeListener() {
            @Override
            public void onCheckedStateChanged(MultiSelectToggleGroup group, int checkedId, boolean isChecked) {
                switch (checkedId){
                    case R.id.sun:
                        sun = isChecked;
                        break;
                    case R.id.mon:
                        mon = isChecked;
                        break;
                    case R.id.tue:
                        tue = isChecked;
                        break;
                    case R.id.wed:
                        wed = isChecked;
                        break;
                    case R.id.thu:
                        thu = isChecked;
                        break;
                    case R.id.fri:
                        fri = isChecked;
                        break;
                    case R.id.sat:
                        sat = isChecked;
                        break;
                }

            }
        });

    }


    private void doAmoled() {
        ConstraintLayout constraintLayout = findViewById(R.id.constraintAddRec);
        constraintLayout.setBackgroundColor(getResources().getColor(resTheme.getColor()));
    }

    /**
     * The result carries only the index, under the delete result code; the caller does the
     * removal.
     */
    private void deleteReminder(int reminderNo) {
        Intent intent = new Intent();
        intent.putExtra("delete_reminder",reminderNo);
        setResult(ReminderActivity.DELETE_REMINDER_CODE,intent);
        finish();
    }

    /**
     * The title is checked before the days, so an empty title shows the field error even when no
     * day is chosen. The activity closes only when both checks pass. In update mode the extra
     * "update_reminder" holds the index, and its presence tells the caller to replace rather than
     * add.
     */
    private void setData() {
        String title = mTitle.getText().toString().trim();
        if(!title.isEmpty()){
            if(mon || tue || wed || thu || fri || sat || sun) {

                Intent intent = new Intent();
                intent.putExtra("title",title);
                intent.putExtra("monday",mon);
                intent.putExtra("tuesday",tue);
                intent.putExtra("wednesday",wed);
                intent.putExtra("thursday",thu);
                intent.putExtra("friday",fri);
                intent.putExtra("saturday",sat);
                intent.putExtra("sunday",sun);
                intent.putExtra("reminder_hour",hour);
                intent.putExtra("reminder_min",minute);
                if (isUpdate) {
                    intent.putExtra("update_reminder",reminderNo);
                }
                setResult(ReminderActivity.ADDED_REMINDER_RESULT_CODE,intent);
                finish();
            }
            else
                Toast.makeText(this, "Select at least one day", Toast.LENGTH_SHORT).show();
        }
        else
            mTitle.setError("Enter title");
    }

    /**
     * Back never bypasses validation: with invalid input the screen stays open and shows the error
     * or toast.
     */
    @Override
    public void onBackPressed() {
        setData();
    }
}

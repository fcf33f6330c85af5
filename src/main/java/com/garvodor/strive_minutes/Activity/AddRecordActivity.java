/*
 * Records one finished practice session. The user picks a date, a start time and a duration, and
 * can optionally add a journal text; the session is then written under the signed-in user's
 * Firebase "records" node, and the journal under "journals". The picker callbacks and setDuration
 * each write into the shared myCal or duration and raise one of three flags. addJournal and
 * addNewRecord both refuse to run until all three flags are true. The journal text comes back
 * through onActivityResult and is only saved when addNewRecord runs.
 */
package com.garvodor.strive_minutes.Activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garvodor.strive_minutes.Adapter.CustomDialog;
import com.garvodor.strive_minutes.Model.JournalItem;
import com.garvodor.strive_minutes.Model.Record;
import com.garvodor.strive_minutes.R;
import com.garvodor.strive_minutes.Util.ResTheme;
import com.garvodor.strive_minutes.Util.SharedPreferenceOffline;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AddRecordActivity extends AppCompatActivity implements View.OnClickListener {

    Typeface fontFoxnCat;
    ImageButton mExit;
    Button mDateButton,mTimeButton,mDurationButton,mAddButton,
    mAddJournalEntry;
    Calendar myCal;
    DatePickerDialog mDatePickerDialog;
    TimePickerDialog mTimePickerDialog;
    CustomDialog mCustomDialog;
    private FirebaseAuth mAuth;
    DatabaseReference databaseReferenceUser,journalReference;
    /**
     * Each flag turns true once its picker has produced a value and never goes back to false, so a
     * user can change a value but cannot unset it.
     */
    boolean isDateSet = false,isTimeSet = false,isDurationSet = false;
    int duration = 0;
    boolean isJournal;
    ResTheme resTheme;
    /**
     * An empty string here means "no journal": addNewRecord skips the journal write while it stays
     * empty.
     */
    String journalText = "";
    /**
     * This is the zone in which the chosen wall-clock start is stored. It falls back to the device
     * zone when the preference is absent.
     */
    private String timeZoneId;
    /**
     * This is the request code matched in onActivityResult to recognise the reply from the journal
     * screen.
     */
    public static final int JOURNAL_REQUEST = 55;
    SharedPreferenceOffline sharedPreferenceOffline;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_record);
        mDateButton = findViewById(R.id.addDate);
        mTimeButton = findViewById(R.id.addTime);
        mDurationButton = findViewById(R.id.addDuration);
        mAddButton = findViewById(R.id.addButton);
        mExit = findViewById(R.id.addExit);
        mAddJournalEntry = findViewById(R.id.addJournalEntry);
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        mAuth = FirebaseAuth.getInstance();
        sharedPreferenceOffline = SharedPreferenceOffline.getInstance(this);
        // myCal starts as a copy of the opening moment, so the seconds and milliseconds of that
        // moment remain. The pickers overwrite only the date, hour and minute, and the
        // format/parse step in addNewRecord discards the rest.
        myCal = (Calendar)mcurrentTime.clone();
        timeZoneId = sharedPreferenceOffline.readFromPreference("current_time_zone",TimeZone.getDefault().getID());

        fontFoxnCat = Typeface.createFromAsset(getAssets(), "fonts/fox_n_cat.ttf");
        // The picker opens at the current hour and minute, in 12-hour mode.
        mTimePickerDialog = new TimePickerDialog(new ContextThemeWrapper(this,R.style.MyDarkAlertWatch), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int i, int i1) {
                setTime(i,i1);
            }
        },hour,minute,false);

        mDatePickerDialog = new DatePickerDialog(new ContextThemeWrapper(this,R.style.MyDarkAlert), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
            setDate(i,i1,i2);
            }
        },mcurrentTime.get(Calendar.YEAR),mcurrentTime.get(Calendar.MONTH),mcurrentTime.get(Calendar.DAY_OF_MONTH));
        // The upper bound is the moment the screen opened, so future days cannot be chosen. A
        // future time on today's date is still caught later by the end-time check in addNewRecord.
        mDatePickerDialog.getDatePicker().setMaxDate(mcurrentTime.getTimeInMillis());
        // The lower bound is the first day of the year set below, keeping the current time of day.
        Calendar minTime = (Calendar)mcurrentTime.clone();
        minTime.set(Calendar.MONTH,Calendar.JANUARY);
        minTime.set(Calendar.YEAR,2016);
        minTime.set(Calendar.DAY_OF_MONTH,1);
        mDatePickerDialog.getDatePicker().setMinDate(minTime.getTimeInMillis());

        mCustomDialog = new CustomDialog(this,0);

        mDateButton.setOnClickListener(this);
        mTimeButton.setOnClickListener(this);
        mDurationButton.setOnClickListener(this);
        mAddButton.setOnClickListener(this);
        mExit.setOnClickListener(this);
        mAddJournalEntry.setOnClickListener(this);


        // The database references exist only for a signed-in user, and addNewRecord dereferences
        // databaseReferenceUser without a check.
        FirebaseUser firebaseUser = mAuth.getCurrentUser();
        if(firebaseUser != null) {
            databaseReferenceUser = FirebaseDatabase.getInstance().getReference("records").child(firebaseUser.getUid());
            journalReference = FirebaseDatabase.getInstance().getReference("journals").child(firebaseUser.getUid());
        }
        resTheme = ResTheme.getInstance(this);
        // In the AMOLED theme, the status bar and the root layout both take the theme colour.
        if (resTheme.checkForAmoled()) {
            getWindow().setStatusBarColor(getResources().getColor(resTheme.getColor()));
            doAmoled();
        }
        //CHECKING IF JOURNAL IS ON, TO SHOW OR NOT SHOW JOURNAL BUTTON
        if(sharedPreferenceOffline.readFromPreference("journals",false)){
            mAddJournalEntry.setVisibility(View.VISIBLE);
            isJournal = true;
        }
        else {
            mAddJournalEntry.setVisibility(View.GONE);
            isJournal = false;
        }

    }

    private void doAmoled() {
        ConstraintLayout constraintLayout = findViewById(R.id.constraintAddRec);
        constraintLayout.setBackgroundColor(getResources().getColor(resTheme.getColor()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.addDate:
                mDatePickerDialog.show();
                break;
            case R.id.addTime:
                mTimePickerDialog.show();
                break;
            case R.id.addDuration:
                mCustomDialog.show();
                break;
            case R.id.addButton:
                addNewRecord();
                break;
            case R.id.addExit:
                finish();
                break;
            case R.id.addJournalEntry:
                addJournal();
                break;

        }
    }

    //OPEN JOURNAL ACTIVITY
    public void addJournal(){
        // All three fields are required, so the journal screen always receives a complete date and
        // duration.
        if(isDurationSet && isTimeSet && isDateSet) {
            Intent intent = new Intent(this, JournelEnterActivity.class);
            intent.putExtra("Date", getDateData());
            intent.putExtra("Duration", getDurationData());
            startActivityForResult(intent, JOURNAL_REQUEST);
        }
        else {
            Toast.makeText(this, "add all data first", Toast.LENGTH_SHORT).show();

        }
    }

    private String getDurationData() {
        return duration+"";
    }

    /**
     * The date is rendered as a two-digit day, a short month name and a four-digit year, using the
     * device locale and zone.
     */
    private String getDateData() {
        long date = myCal.getTimeInMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        return dateFormat.format(date);
    }

    //SETTING DATE FOR DATE BUTTON
    private void setDate(int year, int month, int day) {
        myCal.set(Calendar.YEAR,year);
        myCal.set(Calendar.MONTH,month);
        myCal.set(Calendar.DAY_OF_MONTH,day);
        month+=1;
        String yearText = year+"";
        String monthText = month+"";
        String dayText = day+"";
        // The day and the month are each zero-padded to two digits. The month pad is appended to
        // the string directly, because monthText itself is not padded.
        if(day<10)
            dayText = ""+0+day;
        String date = dayText+".";
        if(month<10)
            date+="0";
        date+=monthText+".";
        date+=yearText;
        mDateButton.setText(date);
        mDateButton.setTypeface(fontFoxnCat);
        mDateButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,30);
        isDateSet = true;
    }
    //SETTING TIME FOR TIME BUTTON
    private void setTime(int hour, int minute) {
        myCal.set(Calendar.HOUR_OF_DAY,hour);
        myCal.set(Calendar.MINUTE,minute);
        String amPm="pm";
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
        mTimeButton.setText(time);
        mTimeButton.setTypeface(fontFoxnCat);
        mTimeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,30);
        isTimeSet = true;
    }


    //setting duration after duration selected from custom dialog
    public void setDuration(int minutes){
        duration = minutes;
        int hrs = minutes / 60;
        int mins = minutes%60;
        String durationText = hrs+"hr ";
        if(mins<10)
            durationText+="0";
        durationText+=mins+"mins";
        mDurationButton.setText(durationText);
        mDurationButton.setTypeface(fontFoxnCat);
        mDurationButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,30);
        isDurationSet = true;
    }

    //Add new record to the database and start statistics activity
    private void addNewRecord(){
        if(isDurationSet && isTimeSet && isDateSet) {
            // duration is in whole minutes, so 90 minutes gives 5,400,000 ms.
            long durationMillis = duration * 60 * 1000;
            long startMillis = myCal.getTimeInMillis();
            Date date = new Date(startMillis);
            DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
            DateFormat timeFormat = new SimpleDateFormat("hh:mm aa ");
            // The start is formatted in the device zone, then parsed back in the timeZoneId zone.
            // This keeps the wall-clock time but moves the instant into the stored zone and
            // drops seconds. If parsing fails, the device-zone instant stays.
            SimpleDateFormat formatDateTime = new SimpleDateFormat("dd MMM yyyy hh:mm aa ");
            formatDateTime.setTimeZone(TimeZone.getTimeZone(timeZoneId));
            String time = timeFormat.format(startMillis);
            String dateString = dateFormat.format(startMillis);
            try {
                date = formatDateTime.parse(dateString+" "+time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The end is measured from the zone-adjusted start, so the past-or-future check below
            // is made against the instant that gets stored.
            long end_time = date.getTime() + durationMillis;
            long current_time = System.currentTimeMillis();
            // Only sessions that have already ended are accepted. A start today with a duration
            // that runs past now is rejected even though the date picker allowed it.
            if (end_time < current_time) {
                // The push key is generated locally and reused for the journal entry, so a record
                // and its journal share one key across the two nodes.
                String key = databaseReferenceUser.push().getKey();
                Record record;
                System.out.println(time);
                System.out.println(dateString);

                // durationMillis is whole minutes, so secs is always 0. For example, 90 minutes gives
                // "90:00".
                long secs = durationMillis / 1000;
                long mins = secs / 60;
                secs = secs % 60;

                String durString = "";
                if (mins < 10)
                    durString = durString + 0 + mins + ":";
                else
                    durString = durString + mins + ":";
                if (secs < 10)
                    durString = durString + 0 + secs;
                else
                    durString = durString + secs;

                // Record receives the adjusted start instant, the duration in ms, the date and
                // time labels, and the minutes:seconds string.
                record = new Record(date.getTime(), durationMillis, dateString, durString, time);
                System.out.println(record.getStartTime() + "," + record.getDuration() + "," + record.getDateString() + "," + record.getDurationString() + "," + record.getStartTimeString());
                databaseReferenceUser.child(key).setValue(record);
                // The journal is written only when journals are enabled and text came back from
                // the journal screen.
                if(isJournal && !journalText.isEmpty()) {
                    JournalItem item = new JournalItem(key, dateString, time, duration+" MINS", durationMillis, date.getTime()
                            , journalText);
                    journalReference.child(key).setValue(item);
                }
                Toast.makeText(this, "saved", Toast.LENGTH_SHORT).show();
                // After saving, the statistics screen opens and this screen closes, so Back does
                // not return to the filled-in form.
                startActivity(new Intent(this, StatisticsActivity.class));
                finish();
            } else
                Toast.makeText(this, "Selected time is greater than current time", Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(this, "Please input all fields..", Toast.LENGTH_SHORT).show();
        }
    }

    //GETTING JOURNAL ENTRY
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply carrying the journal screen's own result code is used; a cancelled or other
        // reply leaves journalText empty.
        if(requestCode == JOURNAL_REQUEST && resultCode == JournelEnterActivity.RESULT_ID) {
            journalText = data.getStringExtra("Response");
            mAddJournalEntry.setText(journalText);
            Typeface myFont = Typeface.create("sans-serif-light", Typeface.NORMAL);
            mAddJournalEntry.setTypeface(myFont);
            // Removing the listener makes the button a read-only display of the entered text, so
            // only one journal entry can be written per record.
            mAddJournalEntry.setOnClickListener(null);
        }
    }
}

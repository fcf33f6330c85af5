/*
 * Shows up to five saved reminders in fixed screen slots and keeps the database rows and their
 * AlarmManager alarms in step as the user toggles, edits, adds or deletes them. onCreate binds the
 * views, fetchReminders loads every row into reminderList, and reminderRefreshView shows the first
 * N slots and fills them from that list. Slot k always maps to reminderList index k - 1, so the
 * list is rebuilt and the slots redrawn after every change that returns from AddReminderActivity.
 * Each alarm is a broadcast PendingIntent whose request code is the reminder's id, so scheduling
 * again replaces it and cancelling needs only that id.
 */
package com.garvodor.strive_minutes.Activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garvodor.strive_minutes.Database.DatabaseOperations;
import com.garvodor.strive_minutes.Model.Reminder;
import com.garvodor.strive_minutes.R;
import com.garvodor.strive_minutes.Service.ReminderReceiver;
import com.garvodor.strive_minutes.Util.ResTheme;
import com.garvodor.strive_minutes.Util.SharedPreferenceOffline;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity is its own listener: the five switches report through onCheckedChanged, and the
 * five time labels plus the add and back buttons report through onClick, each resolved by view id.
 */
public class ReminderActivity extends AppCompatActivity
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    Switch reminderSwitch1, reminderSwitch2, reminderSwitch3, reminderSwitch4, reminderSwitch5;
    TextView reminderDays1, reminderDays2, reminderDays3, reminderDays4, reminderDays5;
    TextView reminderTime1, reminderTime2, reminderTime3, reminderTime4, reminderTime5;
    Button mAdd;
    ImageButton mBack;
    ConstraintLayout reminderLayout1, reminderLayout2, reminderLayout3, reminderLayout4, reminderLayout5;
    /**
     * Number of rows loaded by the last fetchReminders. It drives how many slots are visible and
     * the five-reminder limit in addReminder.
     */
    int currentReminderCount;
    DatabaseOperations databaseOperations;
    Calendar myCal;
    ResTheme resTheme;
    SharedPreferenceOffline sharedPreferenceOffline;
    /**
     * Last reminder id handed out. It starts from the "reminder_count" preference, or 0 when that
     * is absent, and createReminder advances it so ids keep growing across launches.
     */
    int alarmCount;
    /**
     * Extra keys sent to AddReminderActivity. They mark an edit, carry the Reminder being edited,
     * and carry its 1-based slot.
     */
    public static final String IS_UPDATE_REQUEST = "is_update";
    public static final String UPDATE_OBJECT = "updating_object";
    public static final String UPDATE_REQUEST_ID = "update_request";
    /**
     * Result codes expected back from AddReminderActivity. One means a reminder was saved and the
     * other means it was deleted. ADD_REMINDER_RESULT is the request code used for both new and
     * edit launches.
     */
    public static final int ADDED_REMINDER_RESULT_CODE = 321;
    public static final int DELETE_REMINDER_CODE = 222;
    public static final int ADD_REMINDER_RESULT = 1235;
    /**
     * Reminders in the cursor's row order. Index i backs slot i + 1 on screen.
     */
    List<Reminder> reminderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);

        reminderLayout1 = findViewById(R.id.first);
        reminderLayout2 = findViewById(R.id.second);
        reminderLayout3 = findViewById(R.id.third);
        reminderLayout4 = findViewById(R.id.fourth);
        reminderLayout5 = findViewById(R.id.fifth);

        reminderSwitch1 = findViewById(R.id.reminder_first_switch);
        reminderSwitch2 = findViewById(R.id.reminder_second_switch);
        reminderSwitch3 = findViewById(R.id.reminder_third_switch);
        reminderSwitch4 = findViewById(R.id.reminder_fourth_switch);
        reminderSwitch5 = findViewById(R.id.reminder_fifth_switch);

        reminderDays1 = findViewById(R.id.reminder_first_days);
        reminderDays2 = findViewById(R.id.reminder_second_days);
        reminderDays3 = findViewById(R.id.reminder_third_days);
        reminderDays4 = findViewById(R.id.reminder_fourth_days);
        reminderDays5 = findViewById(R.id.reminder_fifth_days);

        reminderTime1 = findViewById(R.id.reminder_first);
        reminderTime2 = findViewById(R.id.reminder_second);
        reminderTime3 = findViewById(R.id.reminder_third);
        reminderTime4 = findViewById(R.id.reminder_fourth);
        reminderTime5 = findViewById(R.id.reminder_fifth);

        mAdd = findViewById(R.id.reminder_add);
        mBack = findViewById(R.id.reminder_back_button);

        // Working calendar reused by setReminderForNotify, which resets it to the current time on
        // each call.
        myCal = (Calendar) Calendar.getInstance().clone();

        resTheme = ResTheme.getInstance(this);
        // In AMOLED mode the status bar and the scroll background both take the theme colour.
        if (resTheme.checkForAmoled()) {
            getWindow().setStatusBarColor(getResources().getColor(resTheme.getColor()));
            doAmoled();
        }
        sharedPreferenceOffline = SharedPreferenceOffline.getInstance(this);
        // Must be read before any createReminder call, since the next id is derived from it.
        alarmCount = sharedPreferenceOffline.readFromPreference("reminder_count", 0);
        databaseOperations = new DatabaseOperations(this);

        reminderList = new ArrayList<>();
        //handling switch on check
        reminderSwitch1.setOnCheckedChangeListener(this);
        reminderSwitch2.setOnCheckedChangeListener(this);
        reminderSwitch3.setOnCheckedChangeListener(this);
        reminderSwitch4.setOnCheckedChangeListener(this);
        reminderSwitch5.setOnCheckedChangeListener(this);
        //handling time click change time
        reminderTime1.setOnClickListener(this);
        reminderTime2.setOnClickListener(this);
        reminderTime3.setOnClickListener(this);
        reminderTime4.setOnClickListener(this);
        reminderTime5.setOnClickListener(this);
        mAdd.setOnClickListener(this);
        mBack.setOnClickListener(this);
        // The load must come first: reminderRefreshView reads currentReminderCount and
        // reminderList.
        fetchReminders();
        reminderRefreshView();
    }

    private void doAmoled() {
        ScrollView reminderScroll = findViewById(R.id.constraintReminder);
        reminderScroll.setBackgroundColor(getResources().getColor(resTheme.getColor()));

    }

    //fetching all saved reminders from the database
    private void fetchReminders() {
        // A fresh list each time, so rows deleted since the last load do not linger.
        reminderList = new ArrayList<>();
        Cursor cursor = databaseOperations.getAllReminders(databaseOperations);
        // The do/while reads a row before testing, so an empty cursor has to be skipped here.
        // Without this check, zero reminders would fail on the first getString.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                // Columns 0 to 11 go to the Reminder constructor in column order.
                Reminder reminder = new Reminder(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
                        cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11));
                System.out.println(cursor.getString(1));
                reminderList.add(reminder);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Keeps the count equal to the list size. Slot bounds elsewhere rely on that.
        currentReminderCount = reminderList.size();
    }

    //dynamically updating views based on available reminders
    private void reminderRefreshView() {
        // Every slot is hidden first, and then only the first currentReminderCount are shown. A
        // slot left from a larger list therefore disappears after a delete. A count above 5
        // reaches the default branch, so every slot stays hidden.
        if (currentReminderCount > 0) {
            reminderLayout1.setVisibility(View.GONE);
            reminderLayout2.setVisibility(View.GONE);
            reminderLayout3.setVisibility(View.GONE);
            reminderLayout4.setVisibility(View.GONE);
            reminderLayout5.setVisibility(View.GONE);

            switch (currentReminderCount) {
                case 5:
                    reminderLayout1.setVisibility(View.VISIBLE);
                    reminderLayout2.setVisibility(View.VISIBLE);
                    reminderLayout3.setVisibility(View.VISIBLE);
                    reminderLayout4.setVisibility(View.VISIBLE);
                    reminderLayout5.setVisibility(View.VISIBLE);
                    setValuesToDisplays(5);
                    break;
                case 4:
                    reminderLayout1.setVisibility(View.VISIBLE);
                    reminderLayout2.setVisibility(View.VISIBLE);
                    reminderLayout3.setVisibility(View.VISIBLE);
                    reminderLayout4.setVisibility(View.VISIBLE);
                    setValuesToDisplays(4);
                    break;
                case 3:
                    reminderLayout1.setVisibility(View.VISIBLE);
                    reminderLayout2.setVisibility(View.VISIBLE);
                    reminderLayout3.setVisibility(View.VISIBLE);
                    setValuesToDisplays(3);
                    break;
                case 2:
                    reminderLayout1.setVisibility(View.VISIBLE);
                    reminderLayout2.setVisibility(View.VISIBLE);
                    setValuesToDisplays(2);
                    break;
                case 1:
                    reminderLayout1.setVisibility(View.VISIBLE);
                    setValuesToDisplays(1);
                    break;
                default:
                    break;
            }
        } else {
            reminderLayout1.setVisibility(View.GONE);
            reminderLayout2.setVisibility(View.GONE);
            reminderLayout3.setVisibility(View.GONE);
            reminderLayout4.setVisibility(View.GONE);
            reminderLayout5.setVisibility(View.GONE);

        }
    }

    //populating database values to UI
    private void setValuesToDisplays(int count) {
        switch (count) {
            case 5:
                reminderDays5.setText(generateText(reminderList.get(4)));
                reminderTime5.setText(setTimeText(reminderList.get(4).getHour(), reminderList.get(4).getMin()));
                boolean reminderActive5 = Boolean.parseBoolean(reminderList.get(4).getActive_flag());
                reminderSwitch5.setChecked(reminderActive5);
            case 4:
                reminderDays4.setText(generateText(reminderList.get(3)));
                reminderTime4.setText(setTimeText(reminderList.get(3).getHour(), reminderList.get(3).getMin()));
                boolean reminderActive4 = Boolean.parseBoolean(reminderList.get(3).getActive_flag());
                reminderSwitch4.setChecked(reminderActive4);
            case 3:
                reminderDays3.setText(generateText(reminderList.get(2)));
                reminderTime3.setText(setTimeText(reminderList.get(2).getHour(), reminderList.get(2).getMin()));
                boolean reminderActive3 = Boolean.parseBoolean(reminderList.get(2).getActive_flag());
                reminderSwitch3.setChecked(reminderActive3);
            case 2:
                reminderDays2.setText(generateText(reminderList.get(1)));
                reminderTime2.setText(setTimeText(reminderList.get(1).getHour(), reminderList.get(1).getMin()));
                boolean reminderActive2 = Boolean.parseBoolean(reminderList.get(1).getActive_flag());
                reminderSwitch2.setChecked(reminderActive2);
            case 1:
                reminderDays1.setText(generateText(reminderList.get(0)));
                reminderTime1.setText(setTimeText(reminderList.get(0).getHour(), reminderList.get(0).getMin()));
                boolean reminderActive1 = Boolean.parseBoolean(reminderList.get(0).getActive_flag());
                reminderSwitch1.setChecked(reminderActive1);
            default:
                break;
        }

    }

    //parsing time to set it to UI
    private String setTimeText(String hour, String min) {
        String finalTime;
        int hourInt = Integer.parseInt(hour);
        int minInt = Integer.parseInt(min);
        String minString = "" + minInt;
        // Minutes under 10 are zero-padded, so 7 becomes "07".
        if (minInt < 10) {
            minString = "0" + minInt;
        }
        if (hourInt < 10) {
            finalTime = (hourInt == 0 ? "12" : "0" + hourInt) + ":" + minString + "am";
        } else if (hourInt < 13) {
            finalTime = "" + hourInt + ":" + minString + (hourInt < 12 ? "am" : "pm");
        } else {
            finalTime = "" + (hourInt - 12) + ":" + minString + "pm";
        }
        return finalTime;
    }

    //generating days for reminder display
    private String generateText(Reminder reminder) {
        String result = "";
        if (reminder.getSunday_day().equals("true")) {
            result += " Su,";
        }
        if (reminder.getMonday_day().equals("true")) {
            result += " Mo,";
        }
        if (reminder.getTuesday_day().equals("true")) {
            result += " Tue,";
        }
        if (reminder.getWednesday_day().equals("true")) {
            result += " Wed,";
        }
        if (reminder.getThursday_day().equals("true")) {
            result += " Thu,";
        }
        if (reminder.getFriday_day().equals("true")) {
            result += " Fri,";
        }
        if (reminder.getSaturday_day().equals("true")) {
            result += " Sat,";
        }
        // Guarded because substring(0, -1) on an empty result would throw.
        if (result.length() > 0)
            result = result.substring(0, result.length() - 1);
        return result;

    }

    //adding reminders
    private void addReminder() {
        // With five reminders loaded, a sixth is refused, since the screen has only five slots.
        if (currentReminderCount > 4) {
            Toast.makeText(this, "Only 5 reminders are allowed", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(ReminderActivity.this, AddReminderActivity.class);
            // false tells AddReminderActivity this is a new reminder. The result's
            // "update_reminder" extra then stays at its default of 0, which routes to
            // createReminder.
            intent.putExtra(IS_UPDATE_REQUEST, false);
            startActivityForResult(intent, ADD_REMINDER_RESULT);
        }
    }

    //updating reminders
    private void updateReminder(int slot) {
        Intent intent = new Intent(ReminderActivity.this, AddReminderActivity.class);
        intent.putExtra(IS_UPDATE_REQUEST, true);
        // slot is 1-based, so it must not exceed currentReminderCount.
        intent.putExtra(UPDATE_OBJECT, reminderList.get(slot - 1));
        // The slot comes back as the "update_reminder" extra. onActivityResult uses it to find the
        // row to rewrite.
        intent.putExtra(UPDATE_REQUEST_ID, slot);
        startActivityForResult(intent, ADD_REMINDER_RESULT);
    }

    // handling switches for enable and disable reminder
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        System.out.println(compoundButton.getId());
        switch (compoundButton.getId()) {
            case R.id.reminder_first_switch:
                // Stores the new state as the text "true" or "false", matching how
                // setValuesToDisplays parses it. The alarm is then scheduled or cancelled to
                // match. Index n backs the switch in slot n + 1.
                databaseOperations.disableReminder(databaseOperations, reminderList.get(0).getReminder_id(), isChecked + "");
                disableAlarm(reminderList.get(0), isChecked);
                break;
            case R.id.reminder_second_switch:
                databaseOperations.disableReminder(databaseOperations, reminderList.get(1).getReminder_id(), isChecked + "");
                disableAlarm(reminderList.get(1), isChecked);
                break;
            case R.id.reminder_third_switch:
                databaseOperations.disableReminder(databaseOperations, reminderList.get(2).getReminder_id(), isChecked + "");
                disableAlarm(reminderList.get(2), isChecked);
                break;
            case R.id.reminder_fourth_switch:
                databaseOperations.disableReminder(databaseOperations, reminderList.get(3).getReminder_id(), isChecked + "");
                disableAlarm(reminderList.get(3), isChecked);
                break;
            case R.id.reminder_fifth_switch:
                databaseOperations.disableReminder(databaseOperations, reminderList.get(4).getReminder_id(), isChecked + "");
                disableAlarm(reminderList.get(4), isChecked);
                break;
            default:
                break;
        }
    }

    //re-scheduling the alarm when checked, cancelling it otherwise
    private void disableAlarm(Reminder reminder, boolean checked) {
        if (checked) {

            setReminderForNotify(Integer.parseInt(reminder.getReminder_id()), reminder.getTitle(), Integer.parseInt(reminder.getHour()),
                    Integer.parseInt(reminder.getMin()), Boolean.parseBoolean(reminder.getMonday_day()),
                    Boolean.parseBoolean(reminder.getTuesday_day()), Boolean.parseBoolean(reminder.getWednesday_day()),
                    Boolean.parseBoolean(reminder.getThursday_day()), Boolean.parseBoolean(reminder.getFriday_day()),
                    Boolean.parseBoolean(reminder.getSaturday_day()), Boolean.parseBoolean(reminder.getSunday_day()));

        } else {

            // The cancel matches the scheduled PendingIntent by request code (the reminder id) and
            // by the receiver component. AlarmManager ignores extras when matching, so the empty
            // title does not stop the match.
            Intent reminderIntent = new Intent(getApplicationContext(), ReminderReceiver.class);
            reminderIntent.putExtra("title", "");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), Integer.parseInt(reminder.getReminder_id()), reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_REMINDER_RESULT) {
            if (resultCode == ADDED_REMINDER_RESULT_CODE) {
                // Missing day flags count as unselected. A missing time defaults to 1:00.
                boolean monday = data.getBooleanExtra("monday", false);
                boolean tuesday = data.getBooleanExtra("tuesday", false);
                boolean wednesday = data.getBooleanExtra("wednesday", false);
                boolean thursday = data.getBooleanExtra("thursday", false);
                boolean friday = data.getBooleanExtra("friday", false);
                boolean saturday = data.getBooleanExtra("saturday", false);
                boolean sunday = data.getBooleanExtra("sunday", false);
                String reminderTitle = data.getStringExtra("title");
                int reminderHour = data.getIntExtra("reminder_hour", 1);
                int reminderMin = data.getIntExtra("reminder_min", 0);
                int updateReq = data.getIntExtra("update_reminder", 0);
                // A positive value is the 1-based slot that was edited, and 0 means a new
                // reminder.
                if (updateReq > 0) {
                    updateReminder(reminderTitle, sunday, monday, tuesday, wednesday,
                            thursday, friday, saturday, reminderHour, reminderMin, updateReq);
                } else {
                    createReminder(reminderTitle, sunday, monday, tuesday, wednesday,
                            thursday, friday, saturday, reminderHour, reminderMin);
                }
                // Reload before redrawing, so the list and count include the row just written.
                fetchReminders();
                reminderRefreshView();

            } else if (resultCode == DELETE_REMINDER_CODE) {
                System.out.println("------>>>" + data.getIntExtra("delete_reminder", 0));
                int deleteReq = data.getIntExtra("delete_reminder", 0);
                // deleteReq is a 1-based slot. The old list is still in place here, so
                // reminderList.get(deleteReq - 1) gives the deleted row's id for both the database
                // delete and the alarm cancel. Only after that is the list reloaded.
                if (deleteReq > 0) {
                    databaseOperations.deleteReminder(databaseOperations, reminderList.get(deleteReq - 1).getReminder_id());
                    Intent reminderIntent = new Intent(getApplicationContext(), ReminderReceiver.class);
                    reminderIntent.putExtra("title", "");
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), Integer.parseInt(reminderList.get(deleteReq - 1).getReminder_id()), reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null) {
                        alarmManager.cancel(pendingIntent);
                    }
                    fetchReminders();
                    reminderRefreshView();
                }
            }
        }
    }

    //creating reminder for db and notification
    private void createReminder(String reminderTitle, boolean sunday, boolean monday, boolean tuesday, boolean wednesday, boolean thursday,
                                boolean friday, boolean saturday, int reminderHour, int reminderMin) {
        // Example: if the counter holds 3, the new reminder gets id 4, and 4 is written back to
        // the preference. Ids are not reused after a delete, so each live reminder keeps its own
        // alarm request code.
        int reminderId = alarmCount + 1;
        sharedPreferenceOffline.writeToPreference("reminder_count", reminderId);

        // Every value is stored as text, and a new reminder always starts active ("true").
        databaseOperations.insertReminder(databaseOperations, reminderId + "", reminderTitle, reminderHour + "", reminderMin + "",
                monday + "", tuesday + "", wednesday + "", thursday + "", friday + "", saturday + "", sunday + "", "true");

        setReminderForNotify(reminderId, reminderTitle, reminderHour, reminderMin, monday, tuesday, wednesday, thursday, friday, saturday, sunday);
        // Keeps the in-memory counter equal to the stored "reminder_count" value, so the next
        // create gets reminderId + 1.
        alarmCount++;
    }

    //setting reminder to alarm manager
    private void setReminderForNotify(int reminderId, String reminderTitle, int reminderHour, int reminderMin, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, boolean sunday) {
        // The first alarm is today at the chosen time, with seconds and milliseconds zeroed, or
        // tomorrow when that time has already passed.
        myCal.setTimeInMillis(System.currentTimeMillis());
        myCal.set(Calendar.HOUR_OF_DAY, reminderHour);
        myCal.set(Calendar.MINUTE, reminderMin);
        myCal.set(Calendar.SECOND, 0);
        myCal.set(Calendar.MILLISECOND, 0);
        if (myCal.getTimeInMillis() <= System.currentTimeMillis()) {
            myCal.add(Calendar.DATE, 1);
        }
        // The day flags travel as extras to ReminderReceiver. The alarm itself repeats every
        // INTERVAL_DAY whatever days are chosen. Example: at 18:30, a 07:15 reminder first fires
        // tomorrow at 07:15:00.000. If it is 18:30:20, an 18:30 reminder also moves to tomorrow,
        // because "<=" counts the current minute as passed.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent reminderIntent = new Intent(getApplicationContext(), ReminderReceiver.class);
        reminderIntent.putExtra("title", reminderTitle);
        reminderIntent.putExtra("mon", monday);
        reminderIntent.putExtra("tue", tuesday);
        reminderIntent.putExtra("wed", wednesday);
        reminderIntent.putExtra("thu", thursday);
        reminderIntent.putExtra("fri", friday);
        reminderIntent.putExtra("sat", saturday);
        reminderIntent.putExtra("sun", sunday);
        // Using the reminder id as the request code, with FLAG_UPDATE_CURRENT, means an update or
        // a re-enable replaces the same alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), reminderId, reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, myCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    //updating reminder for db and notification
    private void updateReminder(String reminderTitle, boolean sunday, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, int reminderHour, int reminderMin, int updateReq) {
        // Keeps the existing reminder id, so the rescheduled alarm replaces the old one. Saving an
        // edit also sets the reminder active again ("true").
        databaseOperations.updateReminder(databaseOperations, "" + reminderList.get(updateReq - 1).getReminder_id(), reminderTitle, reminderHour + "", reminderMin + "",
                monday + "", tuesday + "", wednesday + "", thursday + "", friday + "", saturday + "", sunday + "", "true");
        setReminderForNotify(Integer.parseInt(reminderList.get(updateReq - 1).getReminder_id()), reminderTitle, reminderHour, reminderMin, monday, tuesday, wednesday, thursday, friday, saturday, sunday);
    }



    @Override
    public void onClick(View view) {
        // Tapping the time label of slot n opens slot n for editing. Only visible slots can be
        // tapped, and those are all within the loaded list.
        switch (view.getId()) {
            case R.id.reminder_first:
                updateReminder(1);
                break;
            case R.id.reminder_second:
                updateReminder(2);
                break;
            case R.id.reminder_third:
                updateReminder(3);
                break;
            case R.id.reminder_fourth:
                updateReminder(4);
                break;
            case R.id.reminder_fifth:
                updateReminder(5);
                break;
            case R.id.reminder_add:
                addReminder();
                break;
            case R.id.reminder_back_button:
                finish();
                break;
            default:
                break;
        }

    }
}

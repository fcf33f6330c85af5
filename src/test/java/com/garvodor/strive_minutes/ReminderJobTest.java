/*
 * Checks the reminder feature end to end under Robolectric: adding, editing, switching off,
 * deleting and the five-slot limit on ReminderActivity, plus the repeating alarms and the
 * notifications from ReminderReceiver. Each edit screen is opened for a result through open(),
 * which stores the request in the shared field request; save() or the delete test later pass the
 * editor's result back to the list screen with that request. Alarms and notifications are read
 * from Robolectric's shadows of AlarmManager and NotificationManager. Tests that depend on the
 * weekday use today, the weekday taken when the test instance is built.
 */
package com.garvodor.strive_minutes;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.garvodor.strive_minutes.Activity.AddReminderActivity;
import com.garvodor.strive_minutes.Activity.ReminderActivity;
import com.garvodor.strive_minutes.Database.DatabaseOperations;
import com.garvodor.strive_minutes.Service.ReminderReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: reminders (ReminderActivity, AddReminderActivity, DatabaseOperations, alarms, ReminderReceiver). */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobTest {
    // indexed by Calendar.DAY_OF_WEEK (1 = Sunday)
    private static final int[] DAY_IDS = {0, R.id.sun, R.id.mon, R.id.tue, R.id.wed, R.id.thu, R.id.fri, R.id.sat};
    /**
     * Intent extra names for each weekday flag, indexed the same way as DAY_IDS, with slot 0
     * unused.
     */
    private static final String[] DAY_KEYS = {"", "sun", "mon", "tue", "wed", "thu", "fri", "sat"};
    /**
     * Labels as the list screen shows them, each with a leading space; several chosen days join as
     * " Mo, Wed".
     */
    private static final String[] DAY_TEXT = {"", " Su", " Mo", " Tue", " Wed", " Thu", " Fri", " Sat"};
    /**
     * Taken once per test instance, so every check that uses today refers to the same weekday.
     */
    private final int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    private Context app;
    /**
     * The for-result request made by the latest open(); save() and the delete test pass it back so
     * the list screen can match the result to its request.
     */
    private ShadowActivity.IntentForResult request;

    @Before
    public void setUp() {
        TestEnv.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestEnv.tearDown();
    }

    @Test
    public void addReminderShowsItSchedulesDailyAlarmAndNotifiesToday() throws Exception {
        ReminderActivity screen = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        AddReminderActivity add = open(screen, R.id.reminder_add);
        ((EditText) add.findViewById(R.id.add_reminder_title)).setText("Sit");
        pickTime(add, 7, 3);
        // Ticking only today makes the receiver post a notification when the alarm fires later in
        // this test.
        tap(add, DAY_IDS[today]);
        save(screen, add);

        // With one stored reminder, only the first of the five slots is visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.first).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.second).getVisibility());
        // A pick of 7:03 shows as "07:03am".
        assertEquals("07:03am", text(screen, R.id.reminder_first));
        assertEquals(DAY_TEXT[today], text(screen, R.id.reminder_first_days));
        assertTrue(((Switch) screen.findViewById(R.id.reminder_first_switch)).isChecked());

        List<ScheduledAlarm> alarms = alarms();
        assertEquals(1, alarms.size());
        ScheduledAlarm alarm = alarms.get(0);
        // The alarm repeats once a day at the picked time; the weekday check is left to the
        // receiver.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(3, at.get(Calendar.MINUTE));
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReminderReceiver.class.getName(), fired.getComponent().getClassName());

        // the alarm goes off: the receiver posts the reminder on the "imp" channel
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = notifications().getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("imp", posted.get(0).getChannelId());
        // The channel must exist after the broadcast, since the notification was posted on it.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("imp"));
        assertEquals("Sit", posted.get(0).extras.getString(Notification.EXTRA_TITLE));

        // the stored reminder is shown again when the screen is opened anew
        ReminderActivity again = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        assertEquals("07:03am", text(again, R.id.reminder_first));
        assertEquals(DAY_TEXT[today], text(again, R.id.reminder_first_days));
    }

    @Test
    public void receiverStaysSilentWhenTodayIsNotChosen() {
        Intent intent = new Intent(app, ReminderReceiver.class).putExtra("title", "Sit");
        // Every weekday flag is true except today's, so the receiver must find today unticked and
        // post nothing.
        for (int day = 1; day <= 7; day++) intent.putExtra(DAY_KEYS[day], day != today);
        new ReminderReceiver().onReceive(app, intent);
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void addRefusesMissingTitleOrDays() {
        ReminderActivity screen = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        AddReminderActivity add = open(screen, R.id.reminder_add);
        EditText title = add.findViewById(R.id.add_reminder_title);
        // A title made only of spaces counts as missing.
        title.setText("   ");
        tap(add, R.id.sun);
        // The back press is the save path, and it must refuse while the title is blank.
        add.onBackPressed();
        assertEquals("Enter title", String.valueOf(title.getError()));
        assertFalse(add.isFinishing());

        title.setText("Sit");
        tap(add, R.id.sun); // untick the only day again
        add.onBackPressed();
        assertEquals("Select at least one day", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // Neither refused save may schedule an alarm.
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void editKeepsDaysAndReschedulesUnderSameId() {
        ReminderActivity screen = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        addThroughUi(screen, "Sit", 7, 3, R.id.mon, R.id.wed);
        addThroughUi(screen, "Walk", 8, 0, R.id.fri);
        // The request code of the PendingIntent identifies this reminder's alarm; an edit must
        // reuse it so the alarm is replaced rather than added.
        int requestCode = shadowOf(alarmTitled("Walk").operation).getRequestCode();

        AddReminderActivity edit = open(screen, R.id.reminder_second);
        assertEquals("Walk", ((EditText) edit.findViewById(R.id.add_reminder_title)).getText().toString());
        assertEquals("08:00am", text(edit, R.id.add_reminder_time_text));
        pickTime(edit, 21, 30);
        save(screen, edit); // no day re-tapped: the stored Friday still counts

        // 21:30 shows as "9:30pm": the hour has no leading zero here, unlike "07:03am".
        assertEquals("9:30pm", text(screen, R.id.reminder_second));
        assertEquals(" Fri", text(screen, R.id.reminder_second_days));
        assertEquals("07:03am", text(screen, R.id.reminder_first));
        assertEquals(" Mo, Wed", text(screen, R.id.reminder_first_days));
        List<ScheduledAlarm> alarms = alarms();
        // Still two alarms: the edited one took the place of the old one.
        assertEquals(2, alarms.size());
        ScheduledAlarm edited = alarmTitled("Walk"); // alarms are listed by trigger time
        assertEquals(requestCode, shadowOf(edited.operation).getRequestCode());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(edited.getTriggerAtMs());
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(shadowOf(edited.operation).getSavedIntent().getBooleanExtra("fri", false));
    }

    @Test
    public void switchCancelsAndRestoresAlarmAndIsKept() {
        ReminderActivity screen = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        addThroughUi(screen, "Sit", 7, 3, R.id.tue);
        ((Switch) screen.findViewById(R.id.reminder_first_switch)).performClick();
        // Turning the switch off cancels the reminder's alarm.
        assertTrue(alarms().isEmpty());

        ReminderActivity again = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        Switch sw = again.findViewById(R.id.reminder_first_switch);
        // The off state was stored, so the new screen shows it unchecked and schedules nothing
        // when it opens.
        assertFalse(sw.isChecked());
        assertTrue(alarms().isEmpty());
        sw.performClick();
        assertEquals(1, alarms().size());
        // Turning it back on schedules the alarm again with the stored Tuesday flag.
        assertTrue(shadowOf(alarms().get(0).operation).getSavedIntent().getBooleanExtra("tue", false));
    }

    @Test
    public void deleteRemovesReminderAndItsAlarm() {
        ReminderActivity screen = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        addThroughUi(screen, "Sit", 7, 3, R.id.mon);
        addThroughUi(screen, "Walk", 8, 0, R.id.fri);

        AddReminderActivity edit = open(screen, R.id.reminder_first);
        edit.findViewById(R.id.add_reminder_delete).performClick();
        assertTrue(edit.isFinishing());
        // The editor's result must reach the list screen before it can drop the deleted row.
        shadowOf(screen).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        assertEquals(View.GONE, screen.findViewById(R.id.second).getVisibility());
        // The remaining reminder moves up into the first slot, and the second slot is hidden.
        assertEquals("08:00am", text(screen, R.id.reminder_first));
        assertEquals(1, alarms().size());
        assertEquals("Walk", shadowOf(alarms().get(0).operation).getSavedIntent().getStringExtra("title"));
        ReminderActivity again = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.second).getVisibility());
        assertEquals(" Fri", text(again, R.id.reminder_first_days));
    }

    @Test
    public void fiveStoredRemindersFillTheSlotsAndASixthIsRefused() {
        DatabaseOperations db = new DatabaseOperations(app);
        for (int i = 1; i <= 5; i++) {
            // Arguments run id, title, hour, minute, then the flag strings; only reminder 5 has
            // the second-to-last flag set and the last cleared. The checks below tie these to a "
            // Su" label and an unchecked switch.
            db.insertReminder(db, "" + i, "R" + i, "" + (11 + i), "" + i, "false", "false", "false", "false",
                    "false", "false", "" + (i == 5), "" + (i != 5));
        }
        ReminderActivity screen = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        // Hour 11+i and minute i give 12:01 for i = 1 and 16:05, shown as "4:05pm", for i = 5.
        assertEquals("12:01pm", text(screen, R.id.reminder_first)); // noon, as AddReminderActivity shows it
        assertEquals("4:05pm", text(screen, R.id.reminder_fifth));
        assertEquals(" Su", text(screen, R.id.reminder_fifth_days));
        assertFalse(((Switch) screen.findViewById(R.id.reminder_fifth_switch)).isChecked());
        assertTrue(((Switch) screen.findViewById(R.id.reminder_fourth_switch)).isChecked());

        screen.findViewById(R.id.reminder_add).performClick();
        assertEquals("Only 5 reminders are allowed", ShadowToast.getTextOfLatestToast());
        // The sixth add is refused with a toast and opens no editor.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aTimeAlreadyPastTodayIsFirstDueTomorrow() {
        ReminderActivity screen = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        Calendar now = Calendar.getInstance();
        // Picking the current hour and minute gives a time that has already begun, since seconds
        // have passed.
        addThroughUi(screen, "Sit", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), DAY_IDS[today]);
        long trigger = alarms().get(0).getTriggerAtMs();
        // So the first trigger falls after now but no more than one day past the moment now was
        // read.
        assertTrue(trigger > System.currentTimeMillis());
        assertTrue(trigger <= now.getTimeInMillis() + AlarmManager.INTERVAL_DAY);
    }

    private AddReminderActivity open(ReminderActivity screen, int viewId) {
        screen.findViewById(viewId).performClick();
        // Kept in the request field so a later save() or delete can deliver the result for this
        // very request.
        request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AddReminderActivity.class.getName(), request.intent.getComponent().getClassName());
        // The editor is built from the intent the list screen sent, so it starts with whatever
        // that intent carries for an edit.
        return Robolectric.buildActivity(AddReminderActivity.class, request.intent).setup().get();
    }

    private static void tap(AddReminderActivity add, int id) {
        add.findViewById(id).performClick(); // the toggle group hears of it through a posted runnable
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickTime(AddReminderActivity add, int hour, int minute) {
        add.findViewById(R.id.add_reminder_time_text).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Setting the picker and pressing OK runs the dialog's time-set callback, as a user's pick
        // would.
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Leaves AddReminderActivity by its back button and hands its result to the list screen. */
    private void save(ReminderActivity screen, AddReminderActivity add) {
        add.findViewById(R.id.add_reminder_back).performClick();
        // The latest toast is the failure message, so a refused save reports its reason.
        assertEquals(ShadowToast.getTextOfLatestToast(), true, add.isFinishing());
        // Without this hand-off the list screen would never see the new or changed reminder.
        shadowOf(screen).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    /**
     * Each day id is tapped once, so listing a day twice would untick it again.
     */
    private void addThroughUi(ReminderActivity screen, String title, int hour, int minute, int... days) {
        AddReminderActivity add = open(screen, R.id.reminder_add);
        ((EditText) add.findViewById(R.id.add_reminder_title)).setText(title);
        pickTime(add, hour, minute);
        for (int day : days) tap(add, day);
        save(screen, add);
    }

    private List<ScheduledAlarm> alarms() {
        // Lists every alarm still scheduled; a cancelled alarm is no longer listed.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private ScheduledAlarm alarmTitled(String title) {
        // Matches on the "title" extra of the alarm's saved intent and fails the test if no alarm
        // has that title.
        for (ScheduledAlarm a : alarms()) if (title.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("title"))) return a;
        throw new AssertionError("no alarm for " + title);
    }

    private ShadowNotificationManager notifications() {
        // Gives access to every notification posted during the test.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

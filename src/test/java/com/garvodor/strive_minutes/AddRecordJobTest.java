/*
 * Fills in AddRecordActivity's date, time and duration pickers and its journal screen, then checks
 * what is written under records/<uid> and journals/<uid>. setUp signs a user in, sets the JVM zone
 * to New York and stores Asia/Tokyo as the app's zone with journals on, so a start time read in
 * the wrong zone cannot pass. The second test reverses the zones and checks that each refusal
 * leaves the form open, starts nothing and stores no record. Each helper opens one picker by
 * clicking its view, may set a value, presses the confirm button and drains the looper.
 */
package com.garvodor.strive_minutes;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garvodor.strive_minutes.Activity.AddRecordActivity;
import com.garvodor.strive_minutes.Activity.JournelEnterActivity;
import com.garvodor.strive_minutes.Activity.StatisticsActivity;
import com.garvodor.strive_minutes.Model.JournalItem;
import com.garvodor.strive_minutes.Model.Record;
import com.garvodor.strive_minutes.Util.SharedPreferenceOffline;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a past session by hand, with its optional journal text. */
@RunWith(RobolectricTestRunner.class)
public class AddRecordJobTest {
    /**
     * Captured before any test changes the default zone, so tearDown can put back the zone the JVM
     * started with.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();
    private DatabaseReference records, journals;
    private SharedPreferenceOffline prefs;

    @Before
    public void setUp() {
        TestEnv.setUp();
        // The device zone is set apart from the stored zone on purpose: the same wall time gives
        // different millisecond values in New York and in Tokyo.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ravi@example.org", "secret12");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        records = FirebaseDatabase.getInstance().getReference("records").child(uid);
        journals = FirebaseDatabase.getInstance().getReference("journals").child(uid);
        prefs = SharedPreferenceOffline.getInstance(RuntimeEnvironment.getApplication());
        prefs.writeToPreference("journals", true);
        prefs.writeToPreference("current_time_zone", "Asia/Tokyo");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(deviceZone);
        TestEnv.tearDown();
    }

    private static void click(AddRecordActivity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void date(AddRecordActivity a, int y, int m, int d) {
        click(a, R.id.addDate);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A year of 0 or less keeps the picker's starting date, which is today in the second test.
        // The month is zero-based, as in Calendar.
        if (y > 0) {
            dialog.updateDate(y, m, d);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void time(AddRecordActivity a, int h, int min) {
        click(a, R.id.addTime);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // A negative hour keeps the picker's starting time, which is the current time.
        if (h >= 0) {
            dialog.updateTime(h, min);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog duration(AddRecordActivity a, int h, int min) {
        click(a, R.id.addDuration);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.customHourPicker)).setValue(h);
        ((NumberPicker) dialog.findViewById(R.id.customMinPicker)).setValue(min);
        dialog.findViewById(R.id.dialogYes).performClick();
        // The dialog is returned so the caller can check whether it stayed open after dialogYes.
        return dialog;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pastSessionWithJournalIsStoredInTheStoredZone() {
        AddRecordActivity a = Robolectric.buildActivity(AddRecordActivity.class).setup().get();
        date(a, 2020, Calendar.MARCH, 15);
        time(a, 22, 5);
        duration(a, 1, 5);
        assertEquals("15.03.2020", text(a, R.id.addDate));
        assertEquals("10:05pm", text(a, R.id.addTime));
        assertEquals("1hr 05mins", text(a, R.id.addDuration));

        click(a, R.id.addJournalEntry);
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        // The journal screen is started for a result with this request code and is built here from
        // that same intent.
        assertEquals(AddRecordActivity.JOURNAL_REQUEST, request.requestCode);
        JournelEnterActivity j = Robolectric.buildActivity(JournelEnterActivity.class, request.intent).setup().get();
        // The journal screen shows 1 h 05 min as 65 minutes, with the date in a different format
        // from the form's.
        assertEquals("15 Mar 2020", text(j, R.id.journalEntryDate));
        assertEquals("65 MINS", text(j, R.id.journelDurationText));
        ((EditText) j.findViewById(R.id.journalEntryEditText)).setText("Late sit, sleepy");
        j.findViewById(R.id.journalSaveButton).performClick();
        assertTrue(j.isFinishing());
        // Saving the journal writes nothing to the database yet; the text only goes back in the
        // result.
        assertNull(JournalJobTest.read(journals).getValue(Object.class));
        // Robolectric does not deliver results between activities by itself, so the journal
        // screen's result is handed back by hand.
        shadowOf(a).receiveResult(request.intent, shadowOf(j).getResultCode(), shadowOf(j).getResultIntent());
        assertEquals("Late sit, sleepy", text(a, R.id.addJournalEntry));

        click(a, R.id.addButton);
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        assertEquals(StatisticsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Iterator<DataSnapshot> stored = JournalJobTest.read(records).getChildren().iterator();
        DataSnapshot only = stored.next();
        // Exactly one record is stored.
        assertFalse(stored.hasNext());
        Record record = only.getValue(Record.class);
        Calendar tokyo = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        tokyo.clear();
        // The expected instant is 22:05 on 15 March 2020 Tokyo time (UTC+9), which is 13:05 UTC,
        // and not 22:05 in New York, the device zone.
        tokyo.set(2020, Calendar.MARCH, 15, 22, 5);
        assertEquals(tokyo.getTimeInMillis(), record.getStartTime());
        // 65 minutes × 60,000 ms = 3,900,000 ms.
        assertEquals(3900000L, record.getDuration());
        assertEquals("15 Mar 2020", record.getDateString());
        // The stored start-time text keeps a trailing space.
        assertEquals("10:05 PM ", record.getStartTimeString());
        // The duration text is minutes:seconds, so 65 minutes gives "65:00" and not "1:05".
        assertEquals("65:00", record.getDurationString());
        // The journal is stored under the record's own key and repeats its start time and duration
        // text.
        JournalItem journal = JournalJobTest.read(journals.child(only.getKey())).getValue(JournalItem.class);
        assertEquals("Late sit, sleepy", journal.getJournalText());
        assertEquals(only.getKey(), journal.getId());
        assertEquals(record.getStartTime(), journal.getStartTime());
        assertEquals("65 MINS", journal.getDurationText());
    }

    @Test
    public void unsetFieldsZeroDurationAndFutureEndAreRefused() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // The device is on Tokyo time (UTC+9) and the stored zone is Honolulu (UTC−10), 19 hours
        // behind.
        prefs.writeToPreference("current_time_zone", "Pacific/Honolulu");
        AddRecordActivity a = Robolectric.buildActivity(AddRecordActivity.class).setup().get();
        click(a, R.id.addButton);
        assertEquals("Please input all fields..", ShadowToast.getTextOfLatestToast());
        click(a, R.id.addJournalEntry);
        assertEquals("add all data first", ShadowToast.getTextOfLatestToast());
        // The journal button refuses before the three fields are set and opens nothing.
        assertNull(shadowOf(a).getNextStartedActivity());

        // the date picker allows no day in the future and none before 2016
        date(a, 0, 0, 0);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(picker.getDatePicker().getMinDate());
        // The month is zero-based, so "2016-0-1" means 1 January 2016.
        assertEquals("2016-0-1", min.get(Calendar.YEAR) + "-" + min.get(Calendar.MONTH) + "-" + min.get(Calendar.DAY_OF_MONTH));
        long now = System.currentTimeMillis();
        // The latest allowed date is now or at most one minute earlier.
        assertTrue(picker.getDatePicker().getMaxDate() <= now && picker.getDatePicker().getMaxDate() > now - 60000);

        // today at the current time: still no duration
        time(a, -1, 0);
        click(a, R.id.addButton);
        assertEquals("Please input all fields..", ShadowToast.getTextOfLatestToast());
        // A 0 h 0 min duration is refused: the dialog stays open and the label keeps its default
        // text.
        Dialog zero = duration(a, 0, 0);
        assertEquals("duration must be greater than 0", ShadowToast.getTextOfLatestToast());
        assertTrue(zero.isShowing());
        assertEquals("Duration", text(a, R.id.addDuration));
        // dialogNo closes the dialog without setting a duration, so saving still fails.
        zero.findViewById(R.id.dialogNo).performClick();
        click(a, R.id.addButton);
        assertEquals("Please input all fields..", ShadowToast.getTextOfLatestToast());

        // 30 minutes from 3 h ago on the device's clock, read in the stored zone 19 h behind, ends in the future
        Calendar start = Calendar.getInstance();
        // The worked case: a wall time 3 h before now on the Tokyo clock, read as Honolulu time,
        // falls 19 − 3 = 16 h in the future. With 30 minutes it ends 16.5 h from now.
        start.add(Calendar.HOUR_OF_DAY, -3);
        date(a, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        time(a, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE));
        duration(a, 0, 30);
        click(a, R.id.addButton);
        assertEquals("Selected time is greater than current time", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The refusal leaves no data under records/<uid>.
        assertNull(JournalJobTest.read(records).getValue(Object.class));
    }
}

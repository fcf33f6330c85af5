/*
 * Covers the interval chimes chosen in IntervalSelectionActivity and the time-zone dialogs that
 * TimerActivity shows when it opens. Each interval test picks a length on the timer, ticks the
 * interval box, builds the selection screen from the intent the timer asked a result for, and
 * hands that screen's result back by hand. Tests that call settled() open the timer with
 * is_interval on. The others start from the state signedIn leaves and meet the welcome or update
 * dialog first. All tests share one signed-in user and its SharedPreferenceOffline instance.
 */
package com.garvodor.strive_minutes;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.garvodor.strive_minutes.Activity.IntervalSelectionActivity;
import com.garvodor.strive_minutes.Activity.TimerActivity;
import com.garvodor.strive_minutes.Adapter.BatteryOptimizationDialog;
import com.garvodor.strive_minutes.Custom.*;
import com.garvodor.strive_minutes.Service.TimerRunningService;
import com.garvodor.strive_minutes.Util.SharedPreferenceOffline;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.TimeZone;

import static com.garvodor.strive_minutes.TimerJobTest.click;
import static com.garvodor.strive_minutes.TimerJobTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntervalAndZoneJobTest {
    Application app;
    SharedPreferenceOffline prefs;

    @Before
    public void setUp() {
        prefs = TimerJobTest.signedIn();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestEnv.tearDown();
    }

    void settled() {
        TimerJobTest.settle(prefs);
        prefs.writeToPreference("is_interval", true);
    }

    // TimerActivity with m minutes picked and the interval box ticked: the selection screen it asks for
    ActivityController<IntervalSelectionActivity> chooser(TimerActivity t, int m) {
        ((NumberPicker) t.findViewById(R.id.timerMinPicker1)).setValue(m);
        click(t, R.id.timerIntervalCheckBox);
        IntentForResult next = shadowOf(t).getNextStartedActivityForResult();
        assertEquals(TimerActivity.REQUEST_INTERVAL, next.requestCode);
        // Returns the controller after setup so a caller can get() the activity.
        return Robolectric.buildActivity(IntervalSelectionActivity.class, next.intent).setup();
    }

    static void turn(NumberPicker picker, int value) { // as a scroll by the user: the listener hears it
        // setValue does not notify the picker's value-change listener. Calling the private
        // setValueInternal with notify set to true does, just as a scroll would.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal", ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    /**
     * Returns the row whose EditText tag equals the given number, or null when no row has it.
     */
    static EditText row(IntervalSelectionActivity s, int tag) {
        ViewGroup rows = s.findViewById(R.id.intervalComponentContainer);
        for (int i = 0; i < rows.getChildCount(); i++) {
            EditText e = rows.getChildAt(i).findViewById(R.id.intervalNumberShowText);
            if (Integer.valueOf(tag).equals(e.getTag())) return e;
        }
        return null;
    }

    /**
     * Reads settings/<uid>/primary/<name> as a Long, or null when that value is not stored.
     */
    Object setting(String name) {
        return TimerJobTest.read(FirebaseDatabase.getInstance().getReference("settings")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("primary").child(name)).getValue(Long.class);
    }

    @Test
    public void intervalChimes() throws Exception {
        settled();
        TimerActivity t = TimerJobTest.openTimer(app);
        IntervalSelectionActivity s = chooser(t, 10).get();
        // Two chimes in a 10-minute session split 600 s into three equal parts, giving chimes at
        // 200 and 400 s.
        turn((NumberPicker) s.findViewById(R.id.customIntervalPicker), 2);
        click(s, R.id.intervalOkButton);
        assertTrue(s.isFinishing());
        Intent result = shadowOf(s).getResultIntent();
        assertEquals(IntervalSelectionActivity.SUCCESS_RES, shadowOf(s).getResultCode());
        assertEquals(Arrays.asList(200, 400), result.getIntegerArrayListExtra("selected_intervals"));
        // The count and the total of 600 s go to the preferences, and the count is also uploaded
        // to settings.
        assertEquals(2, prefs.readFromPreference("no_of_intervals", 0));
        assertEquals(600, prefs.readFromPreference("interval_total_duration", 0));
        assertEquals(2L, setting("no_of_intervals"));

        shadowOf(t).receiveResult(s.getIntent(), IntervalSelectionActivity.SUCCESS_RES, result);
        assertEquals(2, ((ViewGroup) t.findViewById(R.id.intervalLinesContainer)).getChildCount());
        click(t, R.id.timerStartButton);
        idle(3000);
        Intent service = shadowOf(app).getNextStartedService();
        // The service is started with the same list of chimes.
        assertEquals(Arrays.asList(200, 400), service.getIntegerArrayListExtra("selected_intervals"));
        TimerRunningService ts = Robolectric.buildService(TimerRunningService.class, service).create().startCommand(0, 1).get();
        MediaPlayer chime = (MediaPlayer) ReflectionHelpers.getField(ts, "mpInterval");
        // 199,000 ms is just before the first chime at 200 s, and the extra 1000 ms reaches it.
        // The real-time sleeps come before each check.
        idle(199000);
        Thread.sleep(2000);
        assertFalse(chime.isPlaying());
        idle(1000);
        Thread.sleep(2000);
        assertTrue(chime.isPlaying());

        // the same length restores the choice
        IntervalSelectionActivity again = Robolectric.buildActivity(IntervalSelectionActivity.class, s.getIntent()).setup().get();
        // Reopening from the same intent shows 2 chimes again.
        assertEquals(2, ((NumberPicker) again.findViewById(R.id.customIntervalPicker)).getValue());
    }

    @Test
    public void firstRunKeepsDeviceZone() {
        TimerActivity t = TimerJobTest.openTimer(app);
        Dialog battery = ShadowDialog.getLatestDialog();
        assertTrue(battery instanceof BatteryOptimizationDialog);
        // On first run the dialog shows the welcome text and not the update text.
        assertEquals(app.getString(R.string.welcome_alert), ((TextView) battery.findViewById(R.id.textTimezoneText)).getText().toString());
        battery.findViewById(R.id.dialog_continue).performClick();
        idle(50);
        Dialog current = ShadowDialog.getLatestDialog();
        assertTrue(current instanceof CurrentTimeZoneDialog);
        current.findViewById(R.id.current_zone_keep).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Keeping the zone asks for a confirmation, and only after the positive button is the
        // device zone's ID stored.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(50);
        assertEquals(TimeZone.getDefault().getID(), prefs.readFromPreference("current_time_zone", ""));
    }

    @Test
    public void typedChimesAreCheckedAndClosingUnticks() {
        settled();
        TimerActivity t = TimerJobTest.openTimer(app);
        ((NumberPicker) t.findViewById(R.id.timerMinPicker1)).setValue(3);
        click(t, R.id.timerIntervalCheckBox);
        // Three minutes is too short for chimes: the app shows a toast, unticks the box and starts
        // no selection screen.
        assertEquals("Selected time is too less", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) t.findViewById(R.id.timerIntervalCheckBox)).isChecked());
        assertNull(shadowOf(t).getNextStartedActivityForResult());

        IntervalSelectionActivity s = chooser(t, 10).get();
        click(s, R.id.intervalUnequalCheckbox);
        turn((NumberPicker) s.findViewById(R.id.customIntervalPicker), 2);
        // "12" is past a 10-minute session, "3" twice is a duplicate, and an empty row is blank;
        // each is refused and the screen stays open.
        for (String[] typed : new String[][] {{"3", ""}, {"3", "3"}, {"3", "12"}}) { // blank, twice, past the end
            row(s, 0).setText(typed[0]);
            row(s, 1).setText(typed[1]);
            click(s, R.id.intervalOkButton);
            assertEquals("contains duplicate or empty data", ShadowToast.getTextOfLatestToast());
            assertFalse(s.isFinishing());
        }
        row(s, 1).setText("7");
        click(s, R.id.intervalOkButton);
        // Typed minutes 3 and 7 become 180 and 420 s in the result, and the preferences keep the
        // minutes as the text "[3, 7]".
        assertEquals(Arrays.asList(180, 420), shadowOf(s).getResultIntent().getIntegerArrayListExtra("selected_intervals"));
        assertEquals("[3, 7]", prefs.readFromPreference("list_intervals", ""));

        IntervalSelectionActivity again = Robolectric.buildActivity(IntervalSelectionActivity.class, s.getIntent()).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.intervalUnequalCheckbox)).isChecked());
        assertEquals("7", row(again, 1).getText().toString());
        // A different total_duration of 20 does not restore the typed choice; the screen falls
        // back to equal mode with 1 chime.
        IntervalSelectionActivity other = Robolectric.buildActivity(IntervalSelectionActivity.class,
                new Intent(app, IntervalSelectionActivity.class).putExtra("total_duration", 20)).setup().get();
        assertTrue(((CheckBox) other.findViewById(R.id.intervalEqualCheckbox)).isChecked());
        assertEquals(1, ((NumberPicker) other.findViewById(R.id.customIntervalPicker)).getValue());

        click(again, R.id.intervalClose);
        // Closing returns FAILED_RES, and once that result is handed back the timer unticks its
        // interval box.
        assertEquals(IntervalSelectionActivity.FAILED_RES, shadowOf(again).getResultCode());
        shadowOf(t).receiveResult(s.getIntent(), shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        assertFalse(((CheckBox) t.findViewById(R.id.timerIntervalCheckBox)).isChecked());
    }

    @Test
    public void noTypedChimesReopen() {
        settled();
        IntervalSelectionActivity s = chooser(TimerJobTest.openTimer(app), 10).get();
        click(s, R.id.intervalUnequalCheckbox);
        turn((NumberPicker) s.findViewById(R.id.customIntervalPicker), 0);
        click(s, R.id.intervalOkButton);
        // Unequal mode with 0 rows gives an empty list, and reopening from the same intent keeps
        // unequal mode with 0 rows.
        assertTrue(shadowOf(s).getResultIntent().getIntegerArrayListExtra("selected_intervals").isEmpty());
        IntervalSelectionActivity again = Robolectric.buildActivity(IntervalSelectionActivity.class, s.getIntent()).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.intervalUnequalCheckbox)).isChecked());
        assertEquals(0, ((NumberPicker) again.findViewById(R.id.customIntervalPicker)).getValue());
    }

    @Test
    public void changedZoneGoesThroughRegionAndThenUpdateText() {
        TimerActivity t = TimerJobTest.openTimer(app);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_continue).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.current_zone_change).performClick();
        Dialog region = ShadowDialog.getLatestDialog();
        assertTrue(region instanceof RegionSelectionDialog);
        ListView countries = region.findViewById(R.id.zone_list_view);
        int japan = -1;
        // Searches the whole region list for "Japan" instead of relying on its position.
        for (int i = 0; i < countries.getCount(); i++) if ("Japan".equals(countries.getItemAtPosition(i))) japan = i;
        shadowOf(countries).performItemClick(japan);
        Dialog zones = ShadowDialog.getLatestDialog();
        assertTrue(zones instanceof TimeZoneSelectionDialog);
        ListView ids = zones.findViewById(R.id.zone_list_view);
        // Japan's zone list has Asia/Tokyo first.
        assertEquals("Asia/Tokyo", ids.getItemAtPosition(0));
        shadowOf(ids).performItemClick(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(50);
        assertEquals("Asia/Tokyo", prefs.readFromPreference("current_time_zone", ""));

        prefs.writeToPreference("current_version", 0); // an older version was installed before
        TimerJobTest.openTimer(app);
        Dialog battery = ShadowDialog.getLatestDialog();
        // With a stored version of 0 the dialog shows the update message instead of the welcome
        // text.
        assertEquals(app.getString(R.string.new_update_msg), ((TextView) battery.findViewById(R.id.textTimezoneText)).getText().toString());
        battery.findViewById(R.id.dialog_continue).performClick();
        // Because a zone is already stored, continuing does not ask for the zone again.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CurrentTimeZoneDialog); // a zone is stored
    }
}

/*
 * Tests the settings screen under Robolectric with a new signed-in user. For each option, a test
 * acts on the screen and then checks three things: the value in SharedPreferenceOffline, the copy
 * read back from the database under that user's uid, and what a freshly opened SettingActivity
 * shows. Small helpers do the shared work. They build and resume an activity, drain the main
 * looper, read a database path synchronously through a value listener, and fill the two-picker
 * dialog. Every database path is built from the uid that setUp takes from the user it creates, so
 * each test must run after setUp.
 */
package com.garvodor.strive_minutes;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.garvodor.strive_minutes.Activity.HelloActivity;
import com.garvodor.strive_minutes.Activity.MainActivity;
import com.garvodor.strive_minutes.Activity.SettingActivity;
import com.garvodor.strive_minutes.Activity.TimerActivity;
import com.garvodor.strive_minutes.Model.JournalItem;
import com.garvodor.strive_minutes.Model.Record;
import com.garvodor.strive_minutes.Model.UserSettings;
import com.garvodor.strive_minutes.Util.SharedPreferenceOffline;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Session;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10: the settings screen (each option stored, mirrored to settings/<uid>/primary and shown
 * again), time zone change, journal export, links, logout, and the Google Fit sync it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    Application app;
    /**
     * Key of every records/, journals/ and settings/ path in the tests; setUp takes it from the
     * user it has just created.
     */
    String uid;
    /**
     * Singleton preference store of the application. Many reads pass a default opposite to the
     * asserted value, so a key that was never written fails the check instead of passing by
     * accident.
     */
    SharedPreferenceOffline prefs;

    @Before
    public void setUp() {
        TestEnv.setUp();
        app = RuntimeEnvironment.getApplication();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("sam@mail.example", "secret1");
        // The uid is read straight after the create call without waiting on its result, so the
        // tests rely on the user being signed in by the time that call returns.
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        prefs = SharedPreferenceOffline.getInstance(app);
        // the screens' AsyncTasks run at once; their onPostExecute waits for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        TestEnv.tearDown();
    }

    static void idle() {
        // Runs every task already queued on the main looper. Clicks, listener callbacks and
        // AsyncTask results posted there therefore finish before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    SettingActivity open() {
        // setup() takes the activity through create, start and resume. Each call returns a new
        // instance, which the tests use to check that stored options are shown again.
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
        // Drains the work the screen posts while loading, so its views hold the loaded values when
        // the caller reads them.
        idle();
        return a;
    }

    static <T> T read(String path, Class<T> type) {
        // The listener is an anonymous class, which may only capture effectively final locals, so
        // the value is carried out through a one-slot array.
        final Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot s) {
                // Each onDataChange overwrites the slot, so after idling the slot holds the latest
                // value at the path; it is null if the path is empty or no callback ran.
                out[0] = s.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError e) {
            }
        });
        // The value only arrives once the looper is drained; without this the method would return
        // null.
        idle();
        return type.cast(out[0]);
    }

    UserSettings mirrored() {
        // Reads the option copy written for the current user; the tests compare it field by field
        // with the preference store.
        return read("settings/" + uid + "/primary", UserSettings.class);
    }

    static Switch sw(SettingActivity a, int id) {
        return a.findViewById(id);
    }

    static void pick(Dialog d, int hour, int min) {
        ((NumberPicker) d.findViewById(R.id.customHourPicker)).setValue(hour);
        ((NumberPicker) d.findViewById(R.id.customMinPicker)).setValue(min);
        // Confirming is what applies the choice, and idling after it lets the stored and mirrored
        // writes complete.
        d.findViewById(R.id.dialogYes).performClick();
        idle();
    }

    @Test
    public void defaultDurationFromTimerScreenReachesTimerAndSettings() {
        prefs.writeToPreference("is_newbie", false);
        // The timer screen is kept open for the whole test, so the later check on it shows whether
        // a setting change reaches a screen that was already running.
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class, new Intent(app, TimerActivity.class)).setup().get();
        idle();
        timer.findViewById(R.id.timer_setting).performClick();
        // The timer's settings button must start SettingActivity, and the settings screen is then
        // built from that very intent.
        Intent next = shadowOf(timer).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        idle();
        // With no duration stored yet, the screen shows 20 minutes split into hours and minutes.
        assertEquals("0hr 20mins", ((Button) s.findViewById(R.id.settingDefaultDuraionButton)).getText().toString());

        s.findViewById(R.id.settingDefaultDuraionButton).performClick();
        pick(ShadowDialog.getLatestDialog(), 1, 35);
        // 1 hour and 35 minutes is stored as 1 × 60 + 35 = 95 minutes, both locally and in the
        // mirrored copy.
        assertEquals(95, prefs.readFromPreference("duration", 0));
        assertEquals(95, mirrored().getDuration());
        // The timer built before the change already shows 1:35:00 without being rebuilt.
        assertEquals("1:35:00", ((TextView) timer.findViewById(R.id.timerDurationText)).getText().toString());
        // A new settings screen reads 95 back and splits it again into "1hr 35mins".
        assertEquals("1hr 35mins", ((Button) open().findViewById(R.id.settingDefaultDuraionButton)).getText().toString());
    }

    @Test
    public void prepTimeIsStoredMirroredAndShown() {
        SettingActivity s = open();
        // With nothing stored, the prep time is 10 seconds.
        assertEquals("10 s", ((Button) s.findViewById(R.id.setting_prep_time_button)).getText().toString());
        s.findViewById(R.id.setting_prep_time_button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog opens on the current value, so the 10 seconds sits in the second picker.
        assertEquals(10, ((NumberPicker) d.findViewById(R.id.customMinPicker)).getValue());
        pick(d, 1, 5);
        assertEquals(65, prefs.readFromPreference("prep_duration", 0));
        assertEquals(65, mirrored().getPrep_duration());
        // Prep time is shown as a single seconds count, "65 s", not split into minutes.
        assertEquals("65 s", ((Button) open().findViewById(R.id.setting_prep_time_button)).getText().toString());
    }

    @Test
    public void switchesAreStoredMirroredAndRestored() {
        SettingActivity s = open();
        // The screen-lock option starts switched on, so clicking it turns it off, while the other
        // three switches go from off to on.
        assertTrue(sw(s, R.id.setting_screen_lock_switch).isChecked());
        sw(s, R.id.setting_screen_lock_switch).performClick();
        sw(s, R.id.setting_vibrate_switch).performClick();
        sw(s, R.id.settingJournalSwitch).performClick();
        sw(s, R.id.setting_interval_switch).performClick();
        // A single drain after all four clicks is enough for every write to finish.
        idle();
        assertFalse(prefs.readFromPreference("is_screen_on", true));
        assertTrue(prefs.readFromPreference("is_vibrate", false));
        assertTrue(prefs.readFromPreference("journals", false));
        assertTrue(prefs.readFromPreference("is_interval", false));
        UserSettings m = mirrored();
        assertFalse(m.isIs_screen_on());
        assertTrue(m.isIs_vibrate() && m.isIs_journal() && m.isIs_interval());

        // A second screen must take each switch state from storage, not from the first instance.
        SettingActivity again = open();
        assertFalse(sw(again, R.id.setting_screen_lock_switch).isChecked());
        assertTrue(sw(again, R.id.setting_vibrate_switch).isChecked());
        assertTrue(sw(again, R.id.settingJournalSwitch).isChecked());
        assertTrue(sw(again, R.id.setting_interval_switch).isChecked());
    }

    @Test
    public void dndAsksForAccessAndStaysOffWithoutIt() {
        // The controller is kept so the test can pause and resume the same instance, which stands
        // for returning from the system settings screen.
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup();
        SettingActivity s = c.get();
        sw(s, R.id.settingDNDSwitch).performClick();
        // Without notification policy access, turning the switch on opens the system access
        // settings instead of applying the change.
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(s).getNextStartedActivity().getAction());
        // Resuming with access still missing must turn the switch off again and store ringer as
        // false in both places.
        c.pause().resume();
        idle();
        assertFalse(sw(s, R.id.settingDNDSwitch).isChecked());
        assertFalse(prefs.readFromPreference("ringer", true));
        assertFalse(mirrored().isRinger());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Once access is granted, the same click applies directly and starts no activity.
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        sw(s, R.id.settingDNDSwitch).performClick();
        idle();
        assertNull(shadowOf(s).getNextStartedActivity());
        assertTrue(mirrored().isRinger());
        // A newly opened screen shows the switch on, taken from the stored true.
        assertTrue(sw(open(), R.id.settingDNDSwitch).isChecked());
    }

    @Test
    public void amoledSwapsSwitchesAndRecoloursTimer() {
        // The timer screen is built before the theme change so the test can see it recoloured
        // while it stays open.
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class, new Intent(app, TimerActivity.class)).setup().get();
        SettingActivity s = open();
        // Vibrate is turned on with the normal switch before the theme change, to check that the
        // AMOLED variant takes over its state.
        sw(s, R.id.setting_vibrate_switch).performClick();
        sw(s, R.id.setting_amoled_switch).performClick();
        idle();
        assertTrue(prefs.readFromPreference("is_amoled_theme", false));
        assertTrue(mirrored().isIs_amoled_theme());
        // In the AMOLED theme the normal switches are hidden and a second set of switches is shown
        // in their place, holding the same checked states.
        assertEquals(View.GONE, s.findViewById(R.id.setting_vibrate_switch).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.setting_vibrate_switchAmoled).getVisibility());
        assertTrue(sw(s, R.id.setting_vibrate_switchAmoled).isChecked());
        // An AMOLED switch writes the same key as its normal twin; here it is journals.
        sw(s, R.id.settingJournalSwitchAmoled).performClick();
        idle();
        assertTrue(prefs.readFromPreference("journals", false));
        assertTrue(mirrored().isIs_journal());
        // The running timer's background becomes opaque black.
        assertEquals(0xFF000000, ((ColorDrawable) timer.findViewById(R.id.constraintTimer).getBackground()).getColor());

        // On reopening with the stored theme, the AMOLED switches are the visible ones from the
        // start.
        SettingActivity again = open();
        assertTrue(sw(again, R.id.setting_amoled_switch).isChecked());
        assertEquals(View.VISIBLE, again.findViewById(R.id.setting_vibrate_switchAmoled).getVisibility());
        // Clicking the AMOLED vibrate switch turns vibrate back off in the mirrored copy too.
        sw(again, R.id.setting_vibrate_switchAmoled).performClick();
        idle();
        assertFalse(mirrored().isIs_vibrate());
    }

    // confirm -> country -> zone -> convert dialog; returns the convert dialog
    AlertDialog chooseZone(SettingActivity s, String country, String zone) {
        s.findViewById(R.id.timeZoneButton).performClick();
        // The time zone button first asks for confirmation, and only its positive button leads to
        // the country list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Dialog region = ShadowDialog.getLatestDialog();
        ListView countries = region.findViewById(R.id.zone_list_view);
        int i = 0;
        while (!countries.getItemAtPosition(i).equals(country)) i++;
        shadowOf(countries).performItemClick(i);
        idle();
        // The zone list reuses the same view id in a new dialog, so the latest dialog is looked up
        // again.
        ListView zones = ShadowDialog.getLatestDialog().findViewById(R.id.zone_list_view);
        int j = 0;
        while (!zones.getItemAtPosition(j).equals(zone)) j++;
        shadowOf(zones).performItemClick(j);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void timeZoneNoStoresZoneYesRewritesRecordsAndJournals() {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        // Record r1 starts at instant 0 and lasts 10 minutes, and its text fields hold "old". This
        // shows whether they were rewritten.
        db.getReference("records/" + uid + "/r1").setValue(new Record(0, 600000, "old", "10 mins", "old"));
        db.getReference("journals/" + uid + "/r1").setValue(new JournalItem("r1", "old", "old", "10 mins", 600000, 0, "calm"));
        SettingActivity s = open();

        // The negative button of the convert dialog stores the new zone but leaves existing
        // records untouched.
        chooseZone(s, "Japan", "Asia/Tokyo").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Asia/Tokyo", prefs.readFromPreference("current_time_zone", ""));
        assertEquals("Asia/Tokyo", ((Button) s.findViewById(R.id.timeZoneButton)).getText().toString());
        assertEquals("Asia/Tokyo", mirrored().getTime_zone());
        assertEquals("old", read("records/" + uid + "/r1", Record.class).getDateString());

        // The positive button stores the zone and rewrites the texts of records and journals.
        chooseZone(s, "United States", "America/New_York").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("America/New_York", prefs.readFromPreference("current_time_zone", ""));
        Record r = read("records/" + uid + "/r1", Record.class);
        // Instant 0 is midnight UTC on 1 January 1970, and New York is five hours behind in
        // winter, so it reads 31 Dec 1969 at 07:00 PM.
        assertEquals("31 Dec 1969", r.getDateString());
        // The trailing space comes from the "hh:mm aa " pattern used for start times.
        assertEquals("07:00 PM ", r.getStartTimeString());
        // Only the date and time texts change. The duration and journal text keep their values.
        assertEquals("10 mins", r.getDurationString());
        JournalItem j = read("journals/" + uid + "/r1", JournalItem.class);
        assertEquals("31 Dec 1969", j.getDateText());
        assertEquals("07:00 PM ", j.getTimeText());
        assertEquals("calm", j.getJournalText());
    }

    @Test
    public void exportAsksForStorageThenWritesOneLinePerRecord() throws Exception {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        // Only r2 gets a journal entry, so only its exported line should carry a journal part.
        db.getReference("records/" + uid + "/r1").setValue(new Record(1000, 600000, "01 Jan 1970", "10 mins", "12:00 AM "));
        db.getReference("records/" + uid + "/r2").setValue(new Record(2000, 300000, "02 Jan 1970", "5 mins", "01:00 AM "));
        db.getReference("journals/" + uid + "/r2").setValue(new JournalItem("r2", "d", "t", "5 mins", 300000, 2000, "still"));
        SettingActivity s = open();
        s.findViewById(R.id.exportJournal).performClick();
        // Exporting first asks for storage permission under the screen's own request code.
        ShadowActivity.PermissionsRequest req = shadowOf(s).getLastRequestedPermission();
        assertEquals(SettingActivity.REQUEST_WRITE_EXTERNAL, req.requestCode);
        // The permission is granted in the shadow, and the result callback is then called by hand,
        // because the test drives the request itself; 0 is PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(req.requestedPermissions);
        s.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[] {0});
        idle();
        // A second drain runs work that the first drain only queued, such as the export's result
        // being posted back.
        idle();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("saved to Files/Strive Minutes/"));
        // The file name is taken from the toast text after its last slash, and the file is looked
        // for in the Strive Minutes folder of external storage.
        File f = new File(Environment.getExternalStorageDirectory(), "Strive Minutes/" + toast.substring(toast.lastIndexOf('/') + 1));
        // One line per record, in the order r1 then r2. Each line is comma-separated date, time
        // and duration, and a journal part is added only when a journal exists.
        assertEquals(Arrays.asList("Date: 01 Jan 1970,Time: 12:00 AM ,Duration: 10 mins",
                "Date: 02 Jan 1970,Time: 01:00 AM ,Duration: 5 mins,Journal Text: still"), Files.readAllLines(f.toPath()));
    }

    @Test
    public void linksStartTheirIntentsAndLogoutAsksFirst() {
        SettingActivity s = open();
        ShadowActivity sh = shadowOf(s);
        s.findViewById(R.id.settingSpreadWordButton).performClick();
        assertEquals(Intent.ACTION_SEND, sh.getNextStartedActivity().getAction());
        s.findViewById(R.id.settingRateUsButton).performClick();
        // Rate-us asks first, and only its positive button opens the store page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.garvodor.strive_minutes", sh.getNextStartedActivity().getDataString());
        s.findViewById(R.id.settingFeedbackSupport).performClick();
        // Feedback starts a chooser, and the mail intent inside it carries the address as the
        // mailto data.
        Intent mail = sh.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
        s.findViewById(R.id.settingLegal).performClick();
        assertEquals(Intent.ACTION_VIEW, sh.getNextStartedActivity().getAction());
        s.findViewById(R.id.settingMadeBy).performClick();
        assertEquals(Intent.ACTION_VIEW, sh.getNextStartedActivity().getAction());
        // Drains the writes, then checks that the rate-us and feedback actions set both flags in
        // the mirrored copy.
        idle();
        UserSettings m = mirrored();
        assertTrue(m.isIs_user_rated_app() && m.isIs_user_given_feedback());

        s.findViewById(R.id.settingLogoutButton).performClick();
        // Logout starts nothing until it is confirmed.
        assertNull(sh.getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After confirming, the screen opens HelloActivity, signs the user out and finishes.
        assertEquals(HelloActivity.class.getName(), sh.getNextStartedActivity().getComponent().getClassName());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(s.isFinishing());
    }

    @SuppressWarnings("unchecked")
    static List<Session> fitSessions() throws Exception {
        // Reads the static field instance of Fitness and its sessions list by reflection, to see
        // which sessions were inserted.
        Field f = Fitness.class.getDeclaredField("instance");
        f.setAccessible(true);
        Object store = f.get(null);
        // Returns an empty list when nothing has set up that instance yet.
        if (store == null) return new ArrayList<>();
        Field l = Fitness.class.getDeclaredField("sessions");
        l.setAccessible(true);
        // The copy keeps the list the caller holds fixed when later syncs insert more sessions.
        return new ArrayList<>((List<Session>) l.get(store));
    }

    MainActivity runSync(Intent intent) {
        // Builds and resumes the activity the settings switch started, and drains the looper so
        // its sync work completes before the result is checked.
        MainActivity m = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return m;
    }

    @Test
    public void googleFitSwitchSyncsEachUnsyncedRecordOnce() throws Exception {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        db.getReference("records/" + uid + "/r1").setValue(new Record(1000, 600000, "d", "10 mins", "t"));
        db.getReference("records/" + uid + "/r2").setValue(new Record(5000, 60000, "d", "1 mins", "t"));
        // Marks r2 as already synced by writing only that child, so r1 and r3 remain the two
        // records to send.
        db.getReference("records/" + uid + "/r2/syncToGoogleFit").setValue(true);
        db.getReference("records/" + uid + "/r3").setValue(new Record(9000, 300000, "d", "5 mins", "t"));
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup();
        SettingActivity s = c.get();
        idle();
        // Turning the switch on stores the permission flag in both places and starts MainActivity
        // to run the sync.
        sw(s, R.id.setting_googlefit_switch).performClick();
        idle();
        assertTrue(prefs.readFromPreference("is_google_fit_sync_allowed", false));
        assertTrue(mirrored().isIs_google_fit_sync_allowed());
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The sync activity finishes itself when it is done.
        assertTrue(runSync(next).isFinishing());
        List<Session> sessions = fitSessions();
        // Two sessions, one each for r1 and r3, in that order. r1 runs from 1000 to 1000 + 600000
        // = 601000 ms.
        assertEquals(2, sessions.size());
        assertEquals(1000, sessions.get(0).getStartTime(TimeUnit.MILLISECONDS));
        assertEquals(601000, sessions.get(0).getEndTime(TimeUnit.MILLISECONDS));
        assertEquals(9000, sessions.get(1).getStartTime(TimeUnit.MILLISECONDS));
        // Each record sent is flagged in the database, which keeps the next run from sending it
        // again.
        assertTrue(read("records/" + uid + "/r1", Record.class).isSyncToGoogleFit());
        assertTrue(read("records/" + uid + "/r3", Record.class).isSyncToGoogleFit());

        // A second run with every record flagged inserts no new session.
        assertTrue(runSync(next).isFinishing());
        assertEquals(2, fitSessions().size());
        // records sent in one burst, mostly within one millisecond, still get a session id each
        for (String k : new String[] {"r4", "r5", "r6"}) db.getReference("records/" + uid + "/" + k).setValue(new Record(20000, 60000, "d", "1 mins", "t"));
        runSync(next);
        Set<Object> ids = new HashSet<>();
        for (Session x : fitSessions()) ids.add(ReflectionHelpers.getField(x, "identifier"));
        // 2 earlier sessions plus the 3 new ones give 5 distinct identifiers.
        assertEquals(5, ids.size());
        // After a pause and resume here, the switch is still on; compare the next test, where
        // resuming turns it off.
        c.pause().resume();
        idle();
        assertTrue(sw(s, R.id.setting_googlefit_switch).isChecked());
    }

    @Test
    public void googleFitSwitchTurnsOffOnResumeWithoutPermission() {
        // The stored flag says sync is allowed, but this test grants no Google Fit access.
        prefs.writeToPreference("is_google_fit_sync_allowed", true);
        SettingActivity s = open();
        // Opening the screen turns the switch off and writes false to both the preference store
        // and the mirrored copy.
        assertFalse(sw(s, R.id.setting_googlefit_switch).isChecked());
        assertFalse(prefs.readFromPreference("is_google_fit_sync_allowed", true));
        assertFalse(mirrored().isIs_google_fit_sync_allowed());
    }

    @Test
    public void declinedAndRefusedInputsChangeNothing() {
        SettingActivity s = open();
        s.findViewById(R.id.settingDefaultDuraionButton).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // A duration of 0 hours and 0 minutes is refused with a toast. The dialog stays open and
        // the stored duration keeps its value.
        pick(d, 0, 0);
        assertEquals("duration must be greater than 0", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertEquals(20, prefs.readFromPreference("duration", 20));
        // The mirrored copy also holds the default of 20.
        assertEquals(20, mirrored().getDuration());

        s.findViewById(R.id.exportJournal).performClick();
        // -1 is PERMISSION_DENIED; on that answer no export folder is created.
        s.onRequestPermissionsResult(SettingActivity.REQUEST_WRITE_EXTERNAL, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[] {-1});
        idle();
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Strive Minutes").exists());

        // Keeps the zone stored before, to show that the neutral button leaves it unchanged.
        String zone = prefs.readFromPreference("current_time_zone", "");
        chooseZone(s, "Japan", "Asia/Tokyo").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(zone, prefs.readFromPreference("current_time_zone", ""));

        s.findViewById(R.id.settingLogoutButton).performClick();
        // Declining the logout keeps the user signed in and the screen open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(s.isFinishing());
    }
}

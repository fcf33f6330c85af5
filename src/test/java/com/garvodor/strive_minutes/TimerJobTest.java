/*
 * Drives the meditation timer screen, its foreground service, alarms, WorkManager job and database
 * writes under Robolectric, checking what each user action leaves behind. Each test begins in
 * setUp, which resets shared singletons through TestEnv, signs a user in and marks the first run
 * as done, before any activity is built. Time moves only through idle, which advances the main
 * looper's clock, so a session's preparation, ticks and chimes play out in virtual milliseconds.
 * Some service checks also sleep in real time, for work that the main looper's clock does not
 * drive. Static helpers such as signedIn, settle, openTimer and click carry no per-test state.
 */
package com.garvodor.strive_minutes;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.*;
import android.view.View;
import android.graphics.drawable.ColorDrawable;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import org.robolectric.*;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.garvodor.strive_minutes.Activity.*;
import com.garvodor.strive_minutes.Model.JournalItem;
import com.garvodor.strive_minutes.Model.Record;
import com.garvodor.strive_minutes.Service.TimerRunningService;
import com.garvodor.strive_minutes.Util.*;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.time.Duration;
import java.util.*;
import java.util.concurrent.Executors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerJobTest {
    /**
     * The Application that Robolectric builds for this test; intents, started services and system
     * services are all looked up through it.
     */
    Application app;
    /**
     * Preferences singleton fetched after TestEnv has cleared the previous test's instance, so its
     * writes reach the Application the activity will read.
     */
    SharedPreferenceOffline prefs;
    /**
     * Id of the user created in signedIn; records and journals are read under this child key.
     */
    String uid;

    @Before
    public void setUp() {
        // Order matters: TestEnv must reset the singletons before the preferences instance and the
        // current user are fetched, or they would belong to an earlier test.
        prefs = signedIn();
        settle(prefs);
        app = RuntimeEnvironment.getApplication();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    static SharedPreferenceOffline signedIn() {
        TestEnv.setUp();
        // animation frames would otherwise move the clock on by themselves
        ShadowChoreographer.setPaused(true);
        // the singleton would still deliver to an earlier test's activities and services
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Creates and signs in a user, so getCurrentUser in setUp is non-null and database paths
        // can be keyed by its uid.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("sam@calm.org", "secret1");
        return SharedPreferenceOffline.getInstance(RuntimeEnvironment.getApplication());
    }

    static void settle(SharedPreferenceOffline prefs) { // past the first run, zone chosen
        // These keys are written before any activity opens, so onCreate reads them on its first
        // run; the prep length of 3 is why helpers idle 3000 ms before a session is running.
        prefs.writeToPreference("first_install", false);
        prefs.writeToPreference("current_version", 1);
        prefs.writeToPreference("current_time_zone", "Asia/Tokyo");
        prefs.writeToPreference("is_newbie", false);
        prefs.writeToPreference("prep_duration", 3);
    }

    @After
    public void tearDown() {
        TestEnv.tearDown();
    }

    static void idle(long ms) {
        // Runs every main-looper task due within ms of virtual time and moves the clock that far;
        // idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    TimerActivity open() {
        return openTimer(app);
    }

    static TimerActivity openTimer(Application app) {
        // setup() takes the activity through create, start, resume and visible, so the returned
        // screen is ready for clicks.
        TimerActivity a = Robolectric.buildActivity(TimerActivity.class, new Intent(app, TimerActivity.class)).setup().get();
        // Robolectric (SDK 35) reports the window GONE, so the Chronometer would never tick
        a.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        return a;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs what the click posted without moving the clock, so assertions see the handler's
        // immediate effects.
        idle(0);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Bundle notification(TimerRunningService ts) {
        // Extras of the most recent notification the service passed to startForeground, which the
        // service updates as the session advances.
        return shadowOf(ts).getLastForegroundNotification().extras;
    }

    List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    String workUuid() throws Exception {
        // Takes the first WorkInfo tagged with MyWorker's class name; the test assumes one was
        // enqueued by the session start.
        WorkInfo w = WorkManager.getInstance(app).getWorkInfosByTag(MyWorker.class.getName()).get().get(0);
        // Reads exact_uuid from the stored work spec's input data, queried on a separate thread
        // and waited on with get().
        return Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(app).getWorkDatabase()
                .workSpecDao().getWorkSpec(w.getId().toString()).input.getString("exact_uuid")).get();
    }

    static DataSnapshot read(DatabaseReference ref) {
        // One-slot array so the anonymous listener can hand its snapshot back; stays null if
        // nothing arrives within the 50 ms idle.
        DataSnapshot[] out = new DataSnapshot[1];
        // The listener is never removed, so later writes to the same path keep updating this
        // array.
        ref.addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { out[0] = s; }
            public void onCancelled(DatabaseError e) {}
        });
        idle(50);
        return out[0];
    }

    List<Record> records() {
        List<Record> out = new ArrayList<>();
        // Maps each child under records/<uid> to a Record, in the snapshot's child order.
        for (DataSnapshot c : read(FirebaseDatabase.getInstance().getReference("records").child(uid)).getChildren()) {
            out.add(c.getValue(Record.class));
        }
        return out;
    }

    // Start with m minutes and let the preparation pass
    TimerActivity started(int m) {
        // m is split across the two pickers: started(5) sets hours 0 and minutes 5, started(90)
        // would set 1 and 30; the 3000 ms idle lets the preparation countdown finish.
        TimerActivity a = open();
        ((NumberPicker) a.findViewById(R.id.timerMinPicker)).setValue(m / 60);
        ((NumberPicker) a.findViewById(R.id.timerMinPicker1)).setValue(m % 60);
        click(a, R.id.timerStartButton);
        idle(3000);
        return a;
    }

    @Test
    public void timerSession() throws Exception {
        TimerActivity a = open();
        // The menu must be opened before the pickers and Start are reachable.
        click(a, R.id.menuArrowButton); // the first tap opens the menu
        assertEquals(View.VISIBLE, a.findViewById(R.id.timer_setting).getVisibility());
        NumberPicker hour = a.findViewById(R.id.timerMinPicker), min = a.findViewById(R.id.timerMinPicker1);
        assertEquals(0, hour.getValue());
        assertEquals(20, min.getValue());
        min.setValue(1);
        click(a, R.id.timerStartButton);
        // Start shows the prep countdown from the stored prep_duration of 3, and after 3000 ms the
        // label clears and the ambient sound plays.
        assertEquals("3", text(a, R.id.timerPreparationText));
        idle(3000);
        assertEquals("", text(a, R.id.timerPreparationText));
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(a, "mp")).isPlaying());
        idle(1000);
        // One second after the prep, a 1-minute session shows 00:59 remaining.
        assertEquals("00:59", text(a, R.id.timerDurationText));
        assertEquals(View.VISIBLE, a.findViewById(R.id.progress).getVisibility());

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TimerRunningService.class.getName(), service.getComponent().getClassName());
        // The service gets the session length in ms (1 minute is 60000) and 0 done, since nothing
        // was paused earlier.
        assertEquals(60000L, service.getLongExtra("minute", 0));
        assertEquals(0L, service.getLongExtra("done_minutes", -1));
        String id = service.getStringExtra("exact_uuid");
        List<String> receivers = new ArrayList<>();
        Intent alarm = null;
        // The loop leaves alarm as the last scheduled intent, the MySecondaryReceiver one, which
        // is delivered by hand further down; both alarms must carry the service's exact_uuid.
        for (ScheduledAlarm s : alarms()) {
            alarm = shadowOf(s.operation).getSavedIntent();
            receivers.add(alarm.getComponent().getClassName());
            assertEquals(id, alarm.getStringExtra("exact_uuid"));
        }
        assertEquals(Arrays.asList(MyThirdBroadcastReceiver.class.getName(), MySecondaryReceiver.class.getName()), receivers);
        assertEquals(id, workUuid());

        // Prep 3 s plus 1 s plus 60 s puts the session 1 s past its minute, hence the completed
        // label and +1 sec extra.
        idle(60000);
        assertEquals("1 minute completed", text(a, R.id.timerTimeCompleted));
        assertEquals("+1 sec", text(a, R.id.timerExtraMinuteText));
        // The started intent is replayed into a real service instance so its notification and gong
        // can be inspected.
        TimerRunningService ts = Robolectric.buildService(TimerRunningService.class, service).create().startCommand(0, 1).get();
        assertEquals("1 Minutes left", notification(ts).getString(Notification.EXTRA_TEXT));
        new MySecondaryReceiver().onReceive(app, alarm);
        idle(50); // a frame: a pending layout holds plain messages back
        MediaPlayer gong = (MediaPlayer) ReflectionHelpers.getField(ts, "mp");
        assertTrue(gong.isPlaying());
        // TestEnv gives every media source a 1000 ms length, so after 61 s the gong must have
        // stopped and not restarted.
        idle(61000);
        Thread.sleep(2000);
        assertEquals("Session Completed", notification(ts).getString(Notification.EXTRA_TITLE));
        assertFalse(gong.isPlaying()); // rang once, not again at its own end

        click(a, R.id.timerPauseButton);
        click(a, R.id.timerSaveButton);
        // With the extra-time box left unticked, the saved duration is the set 60000 ms rather
        // than the elapsed time.
        Record rec = records().get(0);
        assertEquals(60000L, rec.getDuration());
        assertEquals("01:00", rec.getDurationString());
        assertEquals(BadgeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void defaultsAndUnderAMinuteRefusals() {
        // With is_newbie set, the minutes picker starts at 0, and Start on 0 shows the refusal
        // toast and starts no service.
        prefs.writeToPreference("is_newbie", true); // a new user starts at 0
        TimerActivity a = open();
        assertEquals(0, ((NumberPicker) a.findViewById(R.id.timerMinPicker1)).getValue());
        click(a, R.id.timerStartButton);
        assertEquals("Let\u2019s start with at least a minute", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // A stored duration of 45 sets the picker default, and starting a 1-minute session must
        // not overwrite it.
        prefs.writeToPreference("duration", 45); // the stored default wins
        a = started(1);
        assertEquals(45, prefs.readFromPreference("duration", 0));
        // Only 30 s of a 1-minute session pass, so Save is refused with a dialog and nothing is
        // written.
        idle(30000);
        click(a, R.id.timerPauseButton);
        click(a, R.id.timerSaveButton);
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Let\u2019s start with at least a minute", ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        assertTrue(records().isEmpty());
        // Discard returns to the idle layout; a freshly opened screen still defaults to the stored
        // 45.
        click(a, R.id.timerDiscardButton);
        assertEquals(View.VISIBLE, a.findViewById(R.id.timerStartButton).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.timerTimeSelector).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.timerSaveButton).getVisibility());
        assertEquals(45, ((NumberPicker) open().findViewById(R.id.timerMinPicker1)).getValue());
    }

    @Test
    public void pauseResumeExtraTimeAndJournal() {
        prefs.writeToPreference("journals", true);
        TimerActivity a = started(1);
        long begun = System.currentTimeMillis();
        idle(20000);
        // Cleared so the next started service read is the one launched by resuming.
        shadowOf(app).clearStartedServices();
        click(a, R.id.timerPauseButton);
        // Pausing cancels both alarms and stops the service.
        assertTrue(alarms().isEmpty());
        assertEquals(TimerRunningService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, a.findViewById(R.id.timerPlayButton).getVisibility());
        idle(5000);
        click(a, R.id.timerPlayButton);
        Intent resumed = shadowOf(app).getNextStartedService();
        // After 20 s run and 5 s paused, the resumed service gets 20000 done ms; the pause time is
        // not counted.
        assertEquals(20000L, resumed.getLongExtra("done_minutes", 0));
        assertEquals(2, alarms().size());
        for (ScheduledAlarm s : alarms()) {
            assertEquals(resumed.getStringExtra("exact_uuid"), shadowOf(s.operation).getSavedIntent().getStringExtra("exact_uuid"));
        }
        // 20 s before the pause plus 130 s after it is 150 s, 90 s past the 1-minute goal, shown
        // as +1 minute.
        idle(130000); // 2.5 minutes in all
        assertEquals("+1 minute", text(a, R.id.timerExtraMinuteText));
        click(a, R.id.timerPauseButton);
        CheckBox extra = a.findViewById(R.id.timerCheckBox);
        assertEquals(View.VISIBLE, extra.getVisibility());
        // Ticking the extra-time box makes the save include the full 150000 ms, formatted 02:30.
        extra.setChecked(true);
        click(a, R.id.timerSaveButton);
        Record rec = records().get(0);
        assertEquals(150000L, rec.getDuration());
        assertEquals("02:30", rec.getDurationString());
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("dd MMM yyyy");
        // The record's date is expected in the zone that settle stored, not the JVM default.
        day.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
        assertEquals(day.format(begun), rec.getDateString());
        // With journals on, saving opens the journal entry screen with an item whose duration and
        // start match the record.
        Intent journal = shadowOf(a).getNextStartedActivity();
        assertEquals(JournelEnterActivity.class.getName(), journal.getComponent().getClassName());
        JournalItem item = (JournalItem) journal.getSerializableExtra("JournalNew");
        assertEquals("02:30 MINS", item.getDurationText());
        assertEquals(rec.getStartTime(), item.getStartTime());
    }

    @Test
    public void backDuringSessionAsksFirst() {
        TimerActivity a = started(5);
        a.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Negative keeps the session running; positive ends the session, clearing alarms, without
        // closing the screen.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(50);
        assertFalse(a.isFinishing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.timerPauseButton).getVisibility());
        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(50);
        assertFalse(a.isFinishing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.timerStartButton).getVisibility());
        assertTrue(alarms().isEmpty());
        // With no session running, back closes the screen at once.
        a.onBackPressed(); // idle: leaves
        assertTrue(a.isFinishing());
    }

    @Test
    public void batteryHintOnceForLongSessions() {
        TimerActivity a = open();
        ((NumberPicker) a.findViewById(R.id.timerMinPicker)).setValue(1);
        ((NumberPicker) a.findViewById(R.id.timerMinPicker1)).setValue(1);
        click(a, R.id.timerStartButton);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(a.findViewById(R.id.bottom_sheet));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertNull(shadowOf(app).getNextStartedService());
        // The sheet's button opens the battery optimisation settings and records that the hint was
        // shown.
        click(a, R.id.bottom_go);
        assertEquals(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertTrue(prefs.readFromPreference("battery_opt_hint", false));
        idle(1000);
        assertNotEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState()); // hiding (Robolectric does not run the slide)
        // The hint flag is now set, so Start proceeds; 61 minutes gives 3660000 ms to the service.
        click(a, R.id.timerStartButton); // shown once: now the session starts
        idle(3000);
        assertEquals(3660000L, shadowOf(app).getNextStartedService().getLongExtra("minute", 0));
    }

    @Test
    public void settingsBroadcastsReachTimer() {
        TimerActivity a = open();
        // the intents SettingActivity sends, handed to the receivers as Android would
        new MyInternalBroadcastReceiver().onReceive(app, new Intent(app, MyInternalBroadcastReceiver.class).putExtra("a", 95));
        idle(100);
        assertEquals(1, ((NumberPicker) a.findViewById(R.id.timerMinPicker)).getValue());
        assertEquals(35, ((NumberPicker) a.findViewById(R.id.timerMinPicker1)).getValue());
        assertEquals("1:35:00", text(a, R.id.timerDurationText));
        prefs.writeToPreference("is_amoled_theme", true);
        // With the AMOLED flag set, the theme broadcast turns the timer background opaque black.
        new ThemeChangedBroadcast().onReceive(app, new Intent(app, ThemeChangedBroadcast.class));
        idle(100);
        assertEquals(0xFF000000, ((ColorDrawable) a.findViewById(R.id.constraintTimer).getBackground()).getColor());
    }

    @Test
    public void serviceAlertsOnlyItsOwnSessionAndChimesOnSessionTime() throws Exception {
        prefs.writeToPreference("is_vibrate", true);
        // A resumed session: 600 s long, 100 s already done, with one interval chime at 161 s.
        Intent i = new Intent(app, TimerRunningService.class).putExtra("minute", 600000L).putExtra("done_minutes", 100000L)
                .putExtra("exact_uuid", "s1").putIntegerArrayListExtra("selected_intervals", new ArrayList<>(Arrays.asList(161)));
        TimerRunningService ts = Robolectric.buildService(TimerRunningService.class, i).create().startCommand(0, 1).get();
        // An alarm for a different session id must not vibrate; only the matching s1 one gives the
        // two-pulse pattern.
        new MyThirdBroadcastReceiver().onReceive(app, new Intent().putExtra("exact_uuid", "old"));
        idle(50);
        Vibrator v = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(v).isVibrating());
        new MyThirdBroadcastReceiver().onReceive(app, new Intent().putExtra("exact_uuid", "s1"));
        idle(50);
        assertArrayEquals(new long[] {0, 1000, 200, 1000}, shadowOf(v).getPattern());
        // 100 s done plus 61 s idle is 161 s: 439 s remain, shown as 8 min, and progress is 161 of
        // 600, 26 percent; the chime's 500 ms vibration follows.
        idle(61000); // resumed at 100 s: 161 s into the session
        Thread.sleep(2000);
        assertEquals("Time left: 8 min", notification(ts).getString(Notification.EXTRA_TEXT));
        assertEquals(26, notification(ts).getInt(Notification.EXTRA_PROGRESS)); // 161 s of 600 s
        assertEquals(500, shadowOf(v).getMilliseconds());
    }

    @Test
    public void pauseAndLeavingReleaseWhatTheSessionHolds() {
        // Pausing a running session must leave the latest wake lock released.
        click(started(5), R.id.timerPauseButton); // Start and the session's start both take the wake lock
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // 0 ms leaves during the preparation, 3000 ms just after the session starts; either way,
        // leaving must start nothing later and leave no alarms or held lock.
        for (int ms : new int[] {0, 3000}) { // left during the preparation, then during the session
            ActivityController<TimerActivity> c = Robolectric.buildActivity(TimerActivity.class, new Intent(app, TimerActivity.class)).setup();
            click(c.get(), R.id.timerStartButton);
            idle(ms);
            // Cleared so any service started after destroy, such as by a preparation still
            // ticking, would be caught.
            shadowOf(app).clearStartedServices();
            c.pause().stop().destroy();
            idle(3000);
            assertNull(shadowOf(app).getNextStartedService());
            assertTrue(alarms().isEmpty());
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        }
    }

    @Test
    public void journalCountListensOnlyWhileStarted() {
        ActivityController<TimerActivity> c = Robolectric.buildActivity(TimerActivity.class, new Intent(app, TimerActivity.class)).setup();
        // While stopped, a journal write must not change the count; the listener is attached again
        // on start, which reads the one entry.
        c.pause().stop();
        FirebaseDatabase.getInstance().getReference("journals").child(uid).push().setValue("calm");
        idle(50);
        assertEquals(0, (int) ReflectionHelpers.getField(c.get(), "count"));
        c.start();
        idle(50);
        assertEquals(1, (int) ReflectionHelpers.getField(c.get(), "count"));
    }

    @Test
    public void workerEndsSucceeded() throws Exception {
        started(5);
        WorkInfo w = null;
        // Polls up to 100 times, each with 50 ms real sleep and 100 ms looper time, until the
        // worker reaches a finished state.
        for (int i = 0; i < 100 && (w == null || !w.getState().isFinished()); i++) {
            Thread.sleep(50);
            idle(100); // WorkManager starts the worker from the main thread
            w = WorkManager.getInstance(app).getWorkInfosByTag(MyWorker.class.getName()).get().get(0);
        }
        assertEquals(WorkInfo.State.SUCCEEDED, w.getState());
    }

    @Test
    public void serviceTicksForASecondSessionAfterTheFirst() throws Exception {
        Intent i = new Intent(app, TimerRunningService.class).putExtra("minute", 60000L).putExtra("exact_uuid", "s1");
        TimerRunningService ts = Robolectric.buildService(TimerRunningService.class, i).create().startCommand(0, 1).get();
        idle(61000);
        Thread.sleep(2000);
        assertEquals("Session Completed", notification(ts).getString(Notification.EXTRA_TITLE));
        // A second start command for a new 600 s session s2 on the same instance must tick again:
        // 61 s in leaves 539 s, shown as 9 min.
        ts.onStartCommand(new Intent(i).putExtra("minute", 600000L).putExtra("exact_uuid", "s2"), 0, 2);
        idle(61000);
        Thread.sleep(2000);
        assertEquals("Time left: 9 min", notification(ts).getString(Notification.EXTRA_TEXT));
    }
}

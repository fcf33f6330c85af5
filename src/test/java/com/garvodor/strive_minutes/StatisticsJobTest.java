/*
 * Tests the statistics screen and the badge screen against records written into the database the
 * way TimerActivity writes them. Helpers build record instants and their list texts in a chosen
 * zone, and read back the list rows and the figure texts. Further helpers read the chart's data
 * points, send swipe gestures and find calendar cells. setUp stores the device zone as
 * current_time_zone, so helpers and screens agree on calendar days. One test moves the device to
 * UTC and the stored zone to Tokyo, and tearDown puts back both the Java and Joda default zones.
 */
package com.garvodor.strive_minutes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garvodor.strive_minutes.Activity.BadgeActivity;
import com.garvodor.strive_minutes.Activity.MainActivity;
import com.garvodor.strive_minutes.Activity.StatisticsActivity;
import com.garvodor.strive_minutes.Model.Record;
import com.garvodor.strive_minutes.Util.SharedPreferenceOffline;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: statistics (list, figures, calendar, graph, share, prompt) and the badge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class StatisticsJobTest {
    /**
     * Taken when the test instance is built, before any test changes the defaults, so tearDown can
     * restore them.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();
    private final DateTimeZone jodaZone = DateTimeZone.getDefault();
    /**
     * Zone in which at() and record() compute days and texts; it must match current_time_zone for
     * the screens' days to line up with the tests'.
     */
    private TimeZone zone;
    private String uid;

    @Before
    public void setUp() {
        TestEnv.setUp();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("stats@mail.example", "secret1");
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        zone = deviceZone;
        SharedPreferenceOffline.getInstance(app()).writeToPreference("current_time_zone", zone.getID());
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(deviceZone);
        DateTimeZone.setDefault(jodaZone);
        TestEnv.tearDown();
    }

    private static android.app.Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private static void idle(long ms) {
        // Advances the main looper clock by ms, running everything that falls due, so delayed
        // posts only run once enough time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The instant days before today at hour:minute in the stored zone. */
    private long at(int daysAgo, int hour, int minute) {
        Calendar c = Calendar.getInstance(zone);
        // Steps back whole calendar days first, then sets the time of day; at(2, 8, 0) is
        // 08:00:00.000 two days before today in zone.
        c.add(Calendar.DATE, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Stores a session as TimerActivity does; returns its list row "date|time|duration". */
    private String record(int daysAgo, int hour, int minute, int minutes) {
        Date start = new Date(at(daysAgo, hour, minute));
        SimpleDateFormat date = new SimpleDateFormat("dd MMM yyyy"), time = new SimpleDateFormat("hh:mm aa ");
        date.setTimeZone(zone);
        time.setTimeZone(zone);
        // push() makes a new key for each call, so several sessions on one day are kept as
        // separate records.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("records").child(uid).push();
        // The duration text is the minutes padded to two digits followed by ":00"; 8 minutes gives
        // "08:00".
        String row = date.format(start) + "|" + time.format(start) + "|" + String.format("%02d:00", minutes);
        // The duration in milliseconds is computed in long arithmetic, as minutes times 60000.
        ref.setValue(new Record(start.getTime(), minutes * 60000L, date.format(start), String.format("%02d:00", minutes), time.format(start)));
        return row;
    }

    // streak A: 3 days; gap; streak B: 2 days, two sessions on one day; gap; C: a single day
    private List<String> sampleRecords() {
        // The minutes are 20, 15 and 10 for streak A; 30, 12 and 6 for B; and 8 for C. That is 101
        // minutes in 7 sessions over 6 days.
        return Arrays.asList(record(10, 8, 0, 20), record(9, 8, 0, 15), record(8, 8, 0, 10),
                record(5, 8, 0, 30), record(4, 7, 0, 12), record(4, 19, 0, 6), record(2, 8, 0, 8));
    }

    private StatisticsActivity open(Intent intent) {
        // Builds, resumes and advances 100 ms, so the records load before the caller reads the
        // screen.
        StatisticsActivity a = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
        idle(100);
        return a;
    }

    private StatisticsActivity open() {
        return open(new Intent(app(), StatisticsActivity.class));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String figures(Activity a) {
        // Joins the five figure texts with spaces; the fourth holds hours and minutes, for example
        // "0h 45m", so the joined text has six words.
        return text(a, R.id.statisticsStreakText) + " " + text(a, R.id.statisticsStreakOrDays) + " "
                + text(a, R.id.statisticsStreakTotalTimeText) + " " + text(a, R.id.statisticsTotalDayText) + " "
                + text(a, R.id.statisticsTotalMinText);
    }

    /** The list's rows top to bottom as "date|time|duration" or the break text. */
    private static List<String> rows(Activity a) {
        // Only the rows currently attached as children are read, so the tall screen qualifier
        // matters for seeing every row.
        RecyclerView list = a.findViewById(R.id.recordRecyclerView);
        List<View> children = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) children.add(list.getChildAt(i));
        // Children are sorted by their top edge, because their order in the view group need not
        // match their order on screen.
        children.sort((x, y) -> Integer.compare(x.getTop(), y.getTop()));
        List<String> rows = new ArrayList<>();
        for (View row : children) {
            TextView time = row.findViewById(R.id.item_time);
            TextView date = row.findViewById(R.id.item_date);
            // A streak break row has no time view, so its date text alone is the row.
            rows.add(time == null ? date.getText().toString() : date.getText() + "|" + time.getText() + "|"
                    + ((TextView) row.findViewById(R.id.item_duration)).getText());
        }
        return rows;
    }

    private static boolean shows(View v, String s) {
        // Matches only a visible TextView with exactly this text, searching the whole tree depth
        // first.
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString()) && v.isShown()) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), s)) return true;
        }
        return false;
    }

    private static void fling(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Half-way point of the move. A start x greater than the end x is a leftward swipe.
        float[] xs = {fromX, (fromX + toX) / 2, toX};
        // The gesture is sent as down, two moves and up within 50 ms at y = 50, fast enough to
        // count as a fling.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, xs[1], 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    private static String day(int daysAgo, String pattern) {
        // Uses the device's default zone, which matches the tests' record days only while zone is
        // the device zone, as setUp arranges.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    private static List<String> graph(StatisticsActivity a) throws Exception {
        LineChart chart = a.findViewById(R.id.lineChart);
        // Reads the chart's data field by reflection, to get the points that were set on it.
        Field f = LineChart.class.getDeclaredField("data");
        f.setAccessible(true);
        ILineDataSet set = ((LineData) f.get(chart)).getDataSets().get(0);
        List<String> points = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            float x = set.getEntryForIndex(i).getX();
            // Each point becomes its x-axis label, then "=", then its value cut to a whole number
            // of minutes.
            points.add(chart.getXAxis().getValueFormatter().getFormattedValue(x) + "=" + (int) set.getEntryForIndex(i).getY());
        }
        return points;
    }

    private static String buttons(Activity a) {
        // Gives "prev" or "next" for each visible week button and "-" for a hidden one, for
        // example "prev -".
        return (a.findViewById(R.id.graph_prev_week).getVisibility() == View.VISIBLE ? "prev" : "-") + " "
                + (a.findViewById(R.id.graph_next_week).getVisibility() == View.VISIBLE ? "next" : "-");
    }

    @Test
    public void listShowsRecordsNewestFirstWithBreaksAndLongPressDeletesEverywhere() throws Exception {
        List<String> r = sampleRecords();
        // Google Fit sync on: an account with write access, and the last two records' sessions in Fit
        GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra("email", "stats@mail.example")).getResult();
        GoogleSignIn.requestPermissions(null, 1, account, FitnessOptions.builder()
                .addDataType(DataType.AGGREGATE_ACTIVITY_SUMMARY, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_WRITE).build());
        SharedPreferenceOffline.getInstance(app()).writeToPreference("is_google_fit_sync_allowed", true);
        // The Fit sessions match the last two records: day 4 at 19:00 for 6 minutes, and day 2 at
        // 08:00 for 8 minutes.
        long[] starts = {at(4, 19, 0), at(2, 8, 0)};
        for (int i = 0; i < 2; i++) {
            Fitness.getSessionsClient(app(), account).insertSession(new SessionInsertRequest.Builder().setSession(
                    new Session.Builder().setName("Meditation").setStartTime(starts[i], TimeUnit.MILLISECONDS)
                            .setEndTime(starts[i] + (i == 0 ? 6 : 8) * 60000L, TimeUnit.MILLISECONDS).build()).build());
        }

        StatisticsActivity a = open();
        // With sync allowed, opening statistics starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Newest first, with the day-4 evening session above the morning one. Each break row sits
        // at the newer end of the streak below it and names that streak's length.
        assertEquals(Arrays.asList(r.get(6), "2 DAY STREAK BROKEN", r.get(5), r.get(4), r.get(3), "3 DAY STREAK BROKEN",
                r.get(2), r.get(1), r.get(0)), rows(a));
        // The current streak is day 2 alone: 1 day, an 8-minute average, 0h 8m in total, and a
        // longest session of 8 minutes.
        assertEquals("1d STREAK 8m 0h 8m 8m", figures(a));

        RecyclerView list = a.findViewById(R.id.recordRecyclerView);
        View newest = list.getChildAt(0);
        // Takes the row nearest the top of the screen, which is the newest record.
        for (int i = 1; i < list.getChildCount(); i++) if (list.getChildAt(i).getTop() < newest.getTop()) newest = list.getChildAt(i);
        // A plain tap only shows the hint about long-pressing; it deletes nothing.
        newest.findViewById(R.id.item_duration).performClick();
        idle(100);
        assertTrue(shows(a.getWindow().getDecorView(), "Long Press on Record to Delete"));

        // A long press asks for confirmation, and only the positive button deletes.
        newest.findViewById(R.id.item_date).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("successfully deleted", ShadowToast.getTextOfLatestToast());
        // The day-2 row and the break above it are gone, so streak B becomes the newest.
        assertEquals(Arrays.asList(r.get(5), r.get(4), r.get(3), "3 DAY STREAK BROKEN", r.get(2), r.get(1), r.get(0)), rows(a));
        // Streak B: 30 + 12 + 6 = 48 minutes in 3 sessions, a 16-minute average, with 30 as the
        // longest.
        assertEquals("2d STREAK 16m 0h 48m 30m", figures(a));
        // Deleting the record also removes its Fit session, leaving only the day-4 evening one.
        assertEquals(Arrays.asList(starts[0]), fitSessionStarts());
    }

    @SuppressWarnings("unchecked")
    private static List<Long> fitSessionStarts() throws Exception {
        // Reads the same static instance and its sessions list of Fitness by reflection, and keeps
        // only the start times.
        Field instance = Fitness.class.getDeclaredField("instance"), sessions = Fitness.class.getDeclaredField("sessions");
        instance.setAccessible(true);
        sessions.setAccessible(true);
        List<Long> starts = new ArrayList<>();
        for (Session s : (List<Session>) sessions.get(instance.get(null))) starts.add(s.getStartTime(TimeUnit.MILLISECONDS));
        return starts;
    }

    @Test
    public void figuresSwitchByButtonsAndSwipes() {
        sampleRecords();
        StatisticsActivity a = open();
        // The third figure is minutes per session rounded down. Best is 45 / 3 = 15, and all time
        // is 101 / 7 = 14 over 6 days, shown as 1h 41m. The all-time label reads DAYS instead of
        // STREAK.
        String current = "1d STREAK 8m 0h 8m 8m", best = "3d STREAK 15m 0h 45m 20m", all = "6d DAYS 14m 1h 41m 30m";
        assertEquals(current, figures(a));
        a.findViewById(R.id.statisticsBest).performClick();
        assertEquals(best, figures(a));
        a.findViewById(R.id.statisticsAllTime).performClick();
        assertEquals(all, figures(a));
        a.findViewById(R.id.statisticsCurrent).performClick();
        assertEquals(current, figures(a));
        View swipe = a.findViewById(R.id.forSwipe);
        // Leftward swipes step from current to best to all time; rightward swipes step back.
        fling(swipe, 350, 50);
        assertEquals(best, figures(a));
        fling(swipe, 350, 50);
        assertEquals(all, figures(a));
        fling(swipe, 50, 350);
        assertEquals(best, figures(a));
        fling(swipe, 50, 350);
        assertEquals(current, figures(a));
    }

    @Test
    public void calendarMarksStreakDaysAndSwipesMonths() {
        sampleRecords();
        StatisticsActivity a = open();
        // The menu must be opened first for the calendar choice to be clickable.
        a.findViewById(R.id.statistics_menu).performClick();
        a.findViewById(R.id.statistics_calendarbased).performClick();
        idle(100);
        View calendar = a.findViewById(R.id.stats_calendar_view);
        assertEquals(View.VISIBLE, calendar.getVisibility());
        // Calendar mode hides the record list.
        assertEquals(View.GONE, a.findViewById(R.id.recordRecyclerView).getVisibility());
        GridView grid = calendar.findViewById(R.id.cal_grid);
        int[] daysAgo = {10, 9, 8, 5, 4, 2, 3};
        // Backgrounds by day: 10, 9 and 8 are start, mid and end; 5 and 4 are start and end; 2 is
        // single. Day 3 has no record, so -1 expects no background loaded from a resource.
        int[] backgrounds = {R.drawable.ic_cal_start, R.drawable.ic_cal_mid, R.drawable.ic_cal_end, R.drawable.ic_cal_start,
                R.drawable.ic_cal_end, R.drawable.ic_cal_single, -1};
        SimpleDateFormat month = new SimpleDateFormat("MMMM yyyy", java.util.Locale.ENGLISH);
        // Checks the current month, then the previous one. Days that fall in the other month are
        // skipped, so each day is checked in the month it belongs to.
        for (int shown = 0; shown < 2; shown++) {
            Calendar monthShown = Calendar.getInstance();
            monthShown.add(Calendar.MONTH, -shown);
            assertEquals(month.format(monthShown.getTime()), text(a, R.id.cal_month_text));
            for (int k = 0; k < daysAgo.length; k++) {
                Calendar d = Calendar.getInstance();
                d.add(Calendar.DATE, -daysAgo[k]);
                if (d.get(Calendar.MONTH) != monthShown.get(Calendar.MONTH)) continue;
                View cell = cellOf(grid, d);
                Drawable bg = cell.getBackground();
                assertEquals("day " + daysAgo[k], backgrounds[k], shadowOf(bg).getCreatedFromResId());
                assertEquals(String.valueOf(d.get(Calendar.DAY_OF_MONTH)), ((TextView) cell).getText().toString());
            }
            // A rightward swipe on the grid goes back one month.
            fling(grid, 50, 350);
            idle(100);
        }
        // two right swipes on the grid went back two months; a left swipe on the calendar comes one forward
        fling(calendar, 350, 50);
        idle(100);
        Calendar previous = Calendar.getInstance();
        previous.add(Calendar.MONTH, -1);
        assertEquals(month.format(previous.getTime()), text(a, R.id.cal_month_text));
        // a cell hidden for a day of the next month shows again when reused for a day of this month
        View reused = grid.getAdapter().getView(41, null, grid);
        assertEquals(View.GONE, reused.getVisibility());
        // Passing the hidden view back as the recycled view for position 14, a day of the shown
        // month, must make it visible again.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(14, reused, grid).getVisibility());
    }

    private static View cellOf(GridView grid, Calendar day) {
        // Scans the adapter's dates for the same year and day of the year.
        for (int i = 0; i < grid.getCount(); i++) {
            Calendar c = Calendar.getInstance();
            c.setTime((Date) grid.getAdapter().getItem(i));
            if (c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR) && c.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                    && grid.getChildAt(i - grid.getFirstVisiblePosition()).getVisibility() == View.VISIBLE) {
                return grid.getChildAt(i - grid.getFirstVisiblePosition());
            }
        }
        // Fails the test when the day has no visible cell in the shown month.
        throw new AssertionError("no cell for " + day.getTime());
    }

    @Test
    public void graphShowsLastSevenDaysAndOlderWeek() throws Exception {
        sampleRecords();
        StatisticsActivity a = open();
        a.findViewById(R.id.statistics_menu).performClick();
        a.findViewById(R.id.statistics_graph).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.stats_line_container).getVisibility());
        // Minutes per day, indexed by days ago. Day 4 holds 12 + 6 = 18, and empty days are 0.
        int[] minutes = {0, 0, 8, 0, 18, 30, 0, 0, 10, 15, 20};
        List<String> week0 = new ArrayList<>(), week1 = new ArrayList<>();
        // Days 6 down to 0 form the latest week. Days 10 down to 7 form the older week, which
        // starts at the first record's day and so holds only four points.
        for (int d = 10; d >= 0; d--) (d <= 6 ? week0 : week1).add(day(d, "dd.MM.yy") + "=" + minutes[d]);
        assertEquals(week0, graph(a));
        // On the latest week only the button to the older week is shown.
        assertEquals("prev -", buttons(a));
        a.findViewById(R.id.graph_prev_week).performClick();
        assertEquals(week1, graph(a));
        assertEquals("- next", buttons(a));
        a.findViewById(R.id.graph_next_week).performClick();
        assertEquals(week0, graph(a));
        assertEquals("prev -", buttons(a));
    }

    @Test
    public void shareHandsAJpegOfTheFiguresToAChooserAndRemovesIt() throws Exception {
        sampleRecords();
        StatisticsActivity a = open();
        a.findViewById(R.id.statisticsShareButton).performClick();
        // Share starts a chooser for a result, and handling that result is what cleans up.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        android.net.Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.garvodor.strive_minutes.provider", uri.getAuthority());
        // Exactly one image is written under files/strive, and the content URI points at it
        // through the app's file provider.
        File[] files = new File(a.getFilesDir(), "strive").listFiles();
        assertEquals(1, files.length);
        assertEquals("/strive/" + files[0].getName(), uri.getPath());
        byte[] head = new byte[3];
        try (java.io.FileInputStream in = new java.io.FileInputStream(files[0])) {
            assertEquals(3, in.read(head));
        }
        // The first three bytes are FF D8 FF, the JPEG start-of-image marker followed by the next
        // marker's lead byte.
        assertEquals(0xFFD8FF, (head[0] & 0xFF) << 16 | (head[1] & 0xFF) << 8 | (head[2] & 0xFF));
        // Delivering the chooser result deletes the image, finishes the screen and starts
        // StatisticsActivity again.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, null);
        assertFalse(files[0].exists());
        assertTrue(a.isFinishing());
        assertEquals(StatisticsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badgeShowsStreakAndLeadsToStatisticsWithPromptOnce() {
        sampleRecords();
        // Two sessions yesterday join day 2, making a 2-day streak, because day 3 has no record.
        record(1, 7, 0, 5);
        record(1, 20, 0, 5);
        BadgeActivity badge = Robolectric.buildActivity(BadgeActivity.class, new Intent(app(), BadgeActivity.class)).setup().get();
        idle(100);
        // the overlay was up until the records arrived
        android.app.Dialog loader = ShadowDialog.getShownDialogs().get(0);
        assertNotNull(loader.findViewById(R.id.loader_progress));
        assertFalse(loader.isShowing());
        assertNull(badge.getSupportFragmentManager().findFragmentByTag("FULL_SCREEN_loader"));
        assertEquals("you are on a 2 day streak", text(badge, R.id.congrats_streak_text));
        // No notch text here; compare the single-record test below, which gets the first notch.
        assertEquals("", text(badge, R.id.congrats_earned_bat));
        badge.findViewById(R.id.badgeContainer).performClick();
        Intent next = shadowOf(badge).getNextStartedActivity();
        assertEquals(StatisticsActivity.class.getName(), next.getComponent().getClassName());
        // The badge opens statistics with to_show_prompt set, and then finishes.
        assertTrue(next.getBooleanExtra("to_show_prompt", false));
        assertTrue(badge.isFinishing());

        // 9 sessions of 111 minutes in all: the third milestone (over 50 minutes) asks once
        StatisticsActivity a = open(next);
        // The prompt comes after a delay, so the clock is advanced two seconds.
        idle(2000);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(shows(ask.getWindow().getDecorView(), "Is Minutes helping you on your meditation journey?"));
        // Answering yes to the first question leads on to the store rating question.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(rate.getWindow().getDecorView(), "Would you like to rate us on the Play Store?"));
        rate.dismiss();
        a.finish();
        // Clears the dialogs seen so far, so the null check below sees only dialogs from the
        // second opening.
        ShadowDialog.reset();
        open(next);
        idle(2000);
        // A second opening with the same intent shows no prompt, so it is asked only once.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void streaksCountDaysInTheStoredZoneAndKeepTheLongerTimeOnATie() throws Exception {
        // device in UTC, zone stored as Tokyo (+9): 00:30 and 23:30 on the next Tokyo day are two UTC days apart
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        zone = TimeZone.getTimeZone("Asia/Tokyo");
        SharedPreferenceOffline.getInstance(app()).writeToPreference("current_time_zone", zone.getID());
        // Four 2-day streaks in Tokyo days: 14 and 13 with 10 minutes, 11 and 10 with 2, 6 and 5
        // with 42, and 3 and 2 with 7.
        record(14, 8, 0, 5);
        record(13, 8, 0, 5);
        record(11, 8, 0, 1);
        record(10, 8, 0, 1);
        record(6, 0, 30, 20);
        record(5, 23, 30, 20);
        record(5, 23, 45, 2);
        record(3, 23, 30, 4); // one UTC day with the next record, two Tokyo days
        record(2, 8, 0, 3);
        StatisticsActivity a = open();
        // The current streak is days 3 and 2: 4 + 3 = 7 minutes in 2 sessions, a 3-minute average
        // rounded down from 3.5, with 4 as the longest.
        assertEquals("2d STREAK 3m 0h 7m 4m", figures(a));
        a.findViewById(R.id.statisticsBest).performClick();
        // All four streaks last 2 days, so the best is the one with the most time: 20 + 20 + 2 =
        // 42 minutes in 3 sessions.
        assertEquals("2d STREAK 14m 0h 42m 20m", figures(a));
        // Four streaks give three break rows; the newest streak has no break above it.
        assertEquals(Arrays.asList("2 DAY STREAK BROKEN", "2 DAY STREAK BROKEN", "2 DAY STREAK BROKEN"),
                rows(a).stream().filter(row -> !row.contains("|")).collect(java.util.stream.Collectors.toList()));
        // the graph's days are labelled in the stored zone too
        a.findViewById(R.id.statistics_menu).performClick();
        a.findViewById(R.id.statistics_graph).performClick();
        SimpleDateFormat tokyo = new SimpleDateFormat("dd.MM.yy");
        tokyo.setTimeZone(zone);
        // Minutes per Tokyo day, indexed by days ago. Day 5 holds 20 + 2 = 22.
        int[] minutes = {0, 0, 3, 4, 0, 22, 20};
        List<String> week = new ArrayList<>();
        // Noon of each day keeps the label well inside that Tokyo day.
        for (int d = 6; d >= 0; d--) week.add(tokyo.format(new Date(at(d, 12, 0))) + "=" + minutes[d]);
        assertEquals(week, graph(a));
    }

    @Test
    public void graphWeekButtonsFollowTheDaysThereAre() throws Exception {
        record(13, 8, 0, 9);
        StatisticsActivity a = open();
        a.findViewById(R.id.statistics_menu).performClick();
        a.findViewById(R.id.statistics_graph).performClick();
        // A record 13 days old makes an older week available.
        assertEquals("prev -", buttons(a));
        a.findViewById(R.id.graph_prev_week).performClick();
        assertEquals("- next", buttons(a));
        // The older week runs from the record's day, 13, for seven days to day 7, with 0 on the
        // empty days.
        assertEquals(Arrays.asList(day(13, "dd.MM.yy") + "=9", day(12, "dd.MM.yy") + "=0", day(11, "dd.MM.yy") + "=0",
                day(10, "dd.MM.yy") + "=0", day(9, "dd.MM.yy") + "=0", day(8, "dd.MM.yy") + "=0", day(7, "dd.MM.yy") + "=0"), graph(a));
        a.finish();

        FirebaseDatabase.getInstance().getReference("records").child(uid).removeValue();
        // With only a record 3 days old, there is no older week and the latest week starts at that
        // day.
        record(3, 8, 0, 9);
        a = open();
        a.findViewById(R.id.statistics_menu).performClick();
        a.findViewById(R.id.statistics_graph).performClick();
        assertEquals("- -", buttons(a));
        // Days 3 down to 0 give four points.
        assertEquals(4, graph(a).size());
    }

    @Test
    public void restartedScreensHearEachChangeOnceAndStoppedOnesNone() {
        record(2, 8, 0, 8);
        ActivityController<StatisticsActivity> stats = Robolectric.buildActivity(StatisticsActivity.class).setup();
        idle(100);
        // Stopping and restarting must not leave the screen reacting twice to one change.
        stats.pause().stop().restart().resume();
        idle(100);
        int[] rebuilds = {0};
        ((RecyclerView) stats.get().findViewById(R.id.recordRecyclerView)).getAdapter().registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    public void onChanged() { rebuilds[0]++; }
                });
        record(1, 8, 0, 5);
        idle(100);
        // The new record rebuilds the list exactly once.
        assertEquals(1, rebuilds[0]);

        ActivityController<BadgeActivity> badge = Robolectric.buildActivity(BadgeActivity.class).setup();
        idle(100);
        assertEquals("you are on a 2 day streak", text(badge.get(), R.id.congrats_streak_text));
        // A stopped badge keeps showing the 2-day streak when today's record arrives.
        badge.pause().stop();
        record(0, 8, 0, 5);
        idle(100);
        assertEquals("you are on a 2 day streak", text(badge.get(), R.id.congrats_streak_text));
        badge.restart().resume();
        idle(100);
        // On restart it reloads: days 2, 1 and 0 make a 3-day streak.
        assertEquals("you are on a 3 day streak", text(badge.get(), R.id.congrats_streak_text));
    }

    @Test
    public void badgeGivesTheFirstNotchForAFirstRecord() {
        record(1, 8, 0, 10);
        BadgeActivity badge = Robolectric.buildActivity(BadgeActivity.class, new Intent(app(), BadgeActivity.class)).setup().get();
        idle(100);
        assertEquals("you are on a 1 day streak", text(badge, R.id.congrats_streak_text));
        // A single record gives a 1-day streak and the first-notch message.
        assertEquals("you have earned your first notch!", text(badge, R.id.congrats_earned_bat));
    }
}

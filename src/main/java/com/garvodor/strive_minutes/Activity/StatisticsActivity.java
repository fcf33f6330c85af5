/*
 * Shows the signed-in user's session records from Firebase Realtime Database as summary figures, a
 * record list, a calendar of streak days and a weekly line chart. onStart attaches a listener to
 * the user's records ordered by start time, and each snapshot rebuilds the shared lists,
 * recomputes the current, best and all-time strings, and redraws whichever view isCalendarShow
 * selects. Clicks and swipes change CURRENT_MODE, which setValues reads, or switch views; the
 * chart pages through graphRecordList seven days at a time using currentWeek. Sharing writes a
 * JPEG of the stats view, sends it through a chooser, and onActivityResult restarts the screen and
 * deletes the file; onStop detaches the listener.
 */
package com.garvodor.strive_minutes.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvodor.strive_minutes.Adapter.LoaderFullScreen;
import com.garvodor.strive_minutes.Adapter.RecordRecyclerAdapter;
import com.garvodor.strive_minutes.Custom.CustomCalendarView;
import com.garvodor.strive_minutes.Custom.SwipeCalendarTouchListner;
import com.garvodor.strive_minutes.Custom.SwipeTouchListener;
import com.garvodor.strive_minutes.Model.BrokenStreak;
import com.garvodor.strive_minutes.Model.Events;
import com.garvodor.strive_minutes.Model.GraphRecord;
import com.garvodor.strive_minutes.Model.Record;
import com.garvodor.strive_minutes.R;
import com.garvodor.strive_minutes.Util.ResTheme;
import com.garvodor.strive_minutes.Util.SharedPreferenceOffline;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Registers itself as the click listener for every button set up in onCreate, and onClick
 * dispatches on the view id.
 */
public class StatisticsActivity extends AppCompatActivity implements View.OnClickListener {

    private FirebaseAuth mAuth;

    // for share request code on onSelection
    public static final int REQUEST_CODE_ON_SELECTION = 12004;

    /**
     * Selects the figure set setValues shows: 0 is the current streak, 1 the best streak and 2 all
     * time. onClick sets it directly, and swipeDetected cycles it, so a left swipe goes 0 to 1 to
     * 2 and back to 0.
     */
    public int CURRENT_MODE = 0;
    /**
     * The four value fields and the label above them are written only by setValues, from whichever
     * string set CURRENT_MODE picks.
     */
    TextView mStreakDays, mAvgSessions, mTotalTimeInHrs, mLongestSession, mStreakOrDaysText;
    ImageButton mClose;

    Button mCurrent, mBest, mAllTime;
    /**
     * Each string set is built at the end of onDataChange and stays null until the first snapshot
     * arrives, so setValues shows empty text before then.
     */
    String mCurrentStreakString, mCurrentAvgSessionString, mCurrentTotalTimeString, mCurrentLongestSessionString;
    String mBestStreakString, mBestAvgSessionString, mBestTotalTimeString, mBestLongestSessionString;
    String mAllDaysString, mAllAvgSessionString, mAllTotalTimeString, mAllLongestSessionString;
    ImageButton mCalendarBased, mClockBased, mGraphButton, graphNext, graphPrev;
    CustomCalendarView mCalendar;
    RecyclerView recyclerView;
    /**
     * recordList and brokenStreakList are index-aligned for the adapter: every append to one in
     * onDataChange is matched by an append to the other, so both always have the same length.
     */
    List<Record> recordList;
    List<BrokenStreak> brokenStreakList;
    FirebaseUser currentUser;
    DatabaseReference mDatabaseRef;
    DatabaseReference databaseReferenceUser;
    private String timeId;
    ImageButton mShare;
    /**
     * Receives one CalendarDay per record, so a day with several sessions appears several times.
     */
    ArrayList<CalendarDay> days;
    ArrayList<String> weekList;
    HashMap<String, ArrayList<Integer>> mapList;

    RelativeLayout progressHolder, mGraphContainer;

    // for multiple elements to be hide and shown
    LinearLayout mVerticalLine;
    /**
     * Chooses between the calendar and the list when data arrives; it starts from the "isCalendar"
     * extra and is written back into the intent when the screen restarts after sharing.
     */
    boolean isCalendarShow = false;
    RecordRecyclerAdapter adapter;
    LineChart lineChart;
    /**
     * Holds one entry per calendar day from the first record through today, days without sessions
     * included with 0 minutes; after onDataChange reverses it, index 0 is today.
     */
    List<GraphRecord> graphRecordList;

    /**
     * Holds at most one Events per day with sessions, whose type codes are set by the streak pass
     * in onDataChange and read by the calendar view.
     */
    ArrayList<Events> myEvents;

    /**
     * Serves as the bitmap source for sharing, the anchor for the delete hint snackbar, and gets
     * the theme background in AMOLED mode.
     */
    View screenShotView;

    View swipeView;

    boolean screenShot;

    /**
     * A gap of at most this many calendar days, as counted by jodaDateDifference, keeps a streak
     * going.
     */
    public static final long ONE_DAY = 1;
    public static final long ONE_DAY_DIFFERENCE = 93600000;

    boolean isFirstTime;

    /**
     * Kept as fields rather than locals because showPrompt runs later and reads both to decide
     * whether to ask for a rating.
     */
    long totalTime, sessions;

    //menu
    ImageButton mMenu;

    // progress bar
    ProgressBar progressBar;

    //listener for firebase listening events
    Query recordsQuery;
    /**
     * Keeps the handle returned by addValueEventListener so onStop can remove exactly the listener
     * onStart attached.
     */
    ValueEventListener recordsListener;

    // theme fot view
    ResTheme resTheme;

    // save user preference and other values
    SharedPreferenceOffline sharedPreferenceOffline;

    // congrats show
    boolean isShowCongrats;

    // boolean for menu
    boolean isDown = true;

    // for calendar icons
    Typeface boldTypeface, normalTypeface;

    // for deleting files
    File imageFileSource;

    //flag for google fit sync
    boolean isGoogleSyncEnabled;

    //for graph
    int currentWeek = -1;


    LoaderFullScreen fullScreenDialog;
    FragmentTransaction fragmentTransaction;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_statistics);

        recyclerView = findViewById(R.id.recordRecyclerView);
        //Firebase
        mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        if (uid == null) {
            finish();
        }
        // Ordering by startTime makes onDataChange see records oldest first, which the streak,
        // same-day and graph-filling logic all depend on. mDatabaseRef points at the same node and
        // is what deleteRecord removes children from.
        recordsQuery = FirebaseDatabase.getInstance().getReference("records").child(uid).orderByChild("startTime");
        mDatabaseRef = FirebaseDatabase.getInstance().getReference("records").child(uid);

        isShowCongrats = false;

        screenShotView = findViewById(R.id.forScreenShot);
        swipeView = findViewById(R.id.forSwipe);

        // The listener receives this activity so a swipe on the stats area can change the
        // displayed mode.
        swipeView.setOnTouchListener(new SwipeTouchListener(this));

        //recycler view settings
        LinearLayoutManager linearLayoutManager;
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        // With reverse layout, index 0 sits at the bottom, so the record appended last, the newest
        // one, is drawn at the top.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recordList = new ArrayList<>();
        brokenStreakList = new ArrayList<>();
        myEvents = new ArrayList<>();

        days = new ArrayList<>();
        mapList = new HashMap<>();

        weekList = new ArrayList<>();

        graphRecordList = new ArrayList<>();
        screenShot = false;

        sharedPreferenceOffline = SharedPreferenceOffline.getInstance(this);

        // The adapter keeps these two list instances, which is why onDataChange clears and refills
        // them in place and then calls notifyDataSetChanged instead of assigning new lists.
        adapter = new RecordRecyclerAdapter(this, recordList, brokenStreakList);
        recyclerView.setAdapter(adapter);

        // find views
        mClose = findViewById(R.id.statisticsCloseButton);
        mStreakDays = findViewById(R.id.statisticsStreakText);
        mAvgSessions = findViewById(R.id.statisticsStreakTotalTimeText);
        mTotalTimeInHrs = findViewById(R.id.statisticsTotalDayText);
        mLongestSession = findViewById(R.id.statisticsTotalMinText);

        mStreakOrDaysText = findViewById(R.id.statisticsStreakOrDays);

        mCurrent = findViewById(R.id.statisticsCurrent);
        mBest = findViewById(R.id.statisticsBest);
        mAllTime = findViewById(R.id.statisticsAllTime);


        mShare = findViewById(R.id.statisticsShareButton);

        progressHolder = findViewById(R.id.progressHolder);

        mGraphContainer = findViewById(R.id.stats_line_container);
        mGraphButton = findViewById(R.id.statistics_graph);
        mMenu = findViewById(R.id.statistics_menu);

        graphPrev = findViewById(R.id.graph_prev_week);
        graphNext = findViewById(R.id.graph_next_week);

        lineChart = findViewById(R.id.lineChart);

        mCalendarBased = findViewById(R.id.statistics_calendarbased);
        mClockBased = findViewById(R.id.statistics_clockbased);

        mCalendar = findViewById(R.id.stats_calendar_view);

        mCalendar.setOnTouchListener(new SwipeCalendarTouchListner(this));

        // as it is inner view
        View view = mCalendar.findViewById(R.id.cal_grid);
        // The grid inside the calendar gets the same kind of listener as the calendar itself, so a
        // swipe is caught whether it starts on the grid or around it.
        view.setOnTouchListener(new SwipeCalendarTouchListner(this));

        mVerticalLine = findViewById(R.id.stats_verticle_line);

        // removes the grid lines and side axes
        lineChart.getXAxis().setDrawGridLines(false);
        lineChart.getAxisLeft().setDrawGridLines(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getAxisLeft().setEnabled(false);

        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getXAxis().setTextColor(Color.WHITE);
        lineChart.getXAxis().setTextSize(10);
        lineChart.getAxisLeft().setTextColor(Color.WHITE);
        lineChart.getDescription().setEnabled(false);
        lineChart.getLegend().setEnabled(false);
        // Starting the left axis at -0.5 keeps zero-minute days slightly above the bottom edge
        // even though that axis is hidden.
        lineChart.getAxisLeft().setAxisMinimum(-0.5f);

        // A 100 by 100 pixel spinner is centred inside progressHolder once it is added below.
        progressBar = new ProgressBar(StatisticsActivity.this, null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        resTheme = ResTheme.getInstance(this);

        // In AMOLED mode the status bar and backgrounds take the theme colour instead of the
        // layout's defaults.
        if (resTheme.checkForAmoled()) {
            getWindow().setStatusBarColor(getResources().getColor(resTheme.getColor()));
            doAmoled();
        }

        //typeface
        boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
        normalTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);

        // set On click
        mAllTime.setOnClickListener(this);
        mBest.setOnClickListener(this);
        mCurrent.setOnClickListener(this);

        mClose.setOnClickListener(this);

        mShare.setOnClickListener(this);

        mMenu.setOnClickListener(this);

        mCalendarBased.setOnClickListener(this);
        mClockBased.setOnClickListener(this);

        mGraphButton.setOnClickListener(this);
        graphPrev.setOnClickListener(this);
        graphNext.setOnClickListener(this);

        progressHolder.addView(progressBar, params);

        //initial settings
        mClockBased.setVisibility(View.VISIBLE);
        mCalendarBased.setVisibility(View.GONE);
        isDown = true;
        menuClicked();
        mCalendar.setVisibility(View.GONE);
        mGraphContainer.setVisibility(View.GONE);

        // The spinner stays up until the first snapshot or a cancellation hides it.
        progressBar.setVisibility(View.VISIBLE);
        progressHolder.bringToFront();

        //time zone of user
        timeId = sharedPreferenceOffline.readFromPreference("current_time_zone", "N/A");

        if (timeId.equals("N/A")) {
            // current timezone of user
            timeId = TimeZone.getDefault().getID();
            sharedPreferenceOffline.writeToPreference("current_time_zone", timeId);
        }

        // get intent if any
        Intent intent = getIntent();
        // The flag decides only which view onDataChange opens first; it defaults to the list view.
        isCalendarShow = intent.getBooleanExtra("isCalendar", false);


        // Deletion sync is enabled only when the preference is on and the last signed-in account
        // already holds write access for both data types; in that case MainActivity is also
        // started.
        if (sharedPreferenceOffline.readFromPreference("is_google_fit_sync_allowed", false)) {

            FitnessOptions fitnessOptions =
                    FitnessOptions.builder()
                            .addDataType(DataType.AGGREGATE_ACTIVITY_SUMMARY, FitnessOptions.ACCESS_WRITE)
                            .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_WRITE)
                            .build();
            if (GoogleSignIn.hasPermissions(
                    GoogleSignIn.getLastSignedInAccount(this), fitnessOptions)) {

                isGoogleSyncEnabled = true;
                startActivity(new Intent(StatisticsActivity.this, MainActivity.class));

            }
        }
    }


    /**
     * Paints the screenshot area and the progress overlay with the theme colour and tints the
     * share icon for AMOLED mode.
     */
    private void doAmoled() {

        screenShotView.setBackgroundColor(getResources().getColor(resTheme.getColor()));
        progressHolder.setBackgroundColor(getResources().getColor(resTheme.getColor()));
        mShare.setImageTintList(getResources().getColorStateList(R.color.amoled_check_color));

    }

    @Override
    protected void onStart() {
        // The listener is attached here and removed in onStop, so the data is reloaded each time
        // the screen becomes visible; Firebase delivers the current data once and again on each
        // change.
        super.onStart();


        recordsListener = recordsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // The try/finally hides the progress overlay even if reading a record throws
                // partway through.
                try {
                    // Every snapshot holds the full record set, so all derived state is rebuilt
                    // from scratch rather than updated.
                    recordList.clear();

                    brokenStreakList.clear();

                    mapList = new HashMap<>();

                    days.clear();

                    myEvents.clear();

                    weekList = new ArrayList<>();


                    graphRecordList.clear();

                    totalTime = 0;
                    sessions = 0;

                    // Both formatters use the stored zone. targetFormat yields the day key used
                    // for same-day checks and events, and wantedFormat the short label shown under
                    // each chart point.
                    DateFormat targetFormat = new SimpleDateFormat("dd MM yyyy");
                    DateFormat wantedFormat = new SimpleDateFormat("dd.MM.yy");
                    targetFormat.setTimeZone(TimeZone.getTimeZone(timeId));
                    wantedFormat.setTimeZone(TimeZone.getTimeZone(timeId));

                    //variables for monitor the streak
                    long streakDays = 0, streakSessions = 0, streakTotalTime = 0, streakLongestSession = 0;
                    long bestStreakDays = 0, bestStreakSessions = 0, bestStreakTotalTime = 0, bestStreakLongestSession = 0;
                    long allDays = 0;
                    long longestSession=0;

                    // Holds the day key of the previous record; starting empty makes the first
                    // record always count as a new day.
                    String dateToday = "";

                    // Starting at 0 puts the first record many days after the epoch, so it takes
                    // the break branch and opens a one-day streak.
                    long previousStartTime = 0;

                    // running index of graph records
                    int count = 0;

                    // The overlay is shown again here because later snapshots arrive after the
                    // first one already hid it.
                    progressBar.setVisibility(View.VISIBLE);
                    progressHolder.setVisibility(View.VISIBLE);


                    // push values
                    for (DataSnapshot postSnap : dataSnapshot.getChildren()) {
                        // std records
                        Record record = postSnap.getValue(Record.class);
                        // The snapshot key is stored on the record so deleteRecord can remove that
                        // exact child.
                        record.setId(postSnap.getKey());
                        //to get the hours and minute and map to date
                        sessions++;
                        count++;

                        Date dateSimple = new Date(record.getStartTime());
                        Calendar calendarForTimeZone = Calendar.getInstance(TimeZone.getTimeZone(timeId));
                        calendarForTimeZone.setTime(dateSimple);

                        // The first record starts the graph list; every later one is merged into,
                        // appended after, or separated by empty days from its last entry.
                        if (count == 1) {
                            String dateForGraph = wantedFormat.format(dateSimple);
                            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(record.getDuration());
                            GraphRecord graphRecord = new GraphRecord(count, dateForGraph, minutes, record.getStartTime());
                            graphRecordList.add(graphRecord);
                        } else {
                            String dateForGraph = wantedFormat.format(dateSimple);
                            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(record.getDuration());
                            GraphRecord oldGraphRec = graphRecordList.get(graphRecordList.size() - 1);
                            GraphRecord graphRecord = new GraphRecord(count, dateForGraph, minutes, record.getStartTime());
                            // day difference between the last graph record and this record
                            int difference = jodaDateDifference(oldGraphRec.getStartTime(), record.getStartTime());
                            if (difference == 0) {
                                oldGraphRec.setMinutes((oldGraphRec.getMinutes()) + minutes);
                            } else if (difference == 1) {
                                graphRecordList.add(graphRecord);
                            } else {
                                // fill the missing days with empty records
                                Calendar calendarForFilling = Calendar.getInstance(TimeZone.getTimeZone(timeId));
                                // Filler days step forward one calendar day at a time from the
                                // last real entry's start time, in the stored zone.
                                calendarForFilling.setTimeInMillis(oldGraphRec.getStartTime());
                                GraphRecord emptyGraphRecord;
                                for (int i = 1; i < difference; i++) {
                                    // count is advanced for each filler day too, so graph entries
                                    // keep consecutive indexes.
                                    count++;
                                    calendarForFilling.add(Calendar.DATE, 1);
                                    DateFormat sdf = new SimpleDateFormat("dd.MM.yy");
                                    sdf.setTimeZone(TimeZone.getTimeZone(timeId));
                                    String emptyDate = sdf.format(calendarForFilling.getTime());
                                    emptyGraphRecord = new GraphRecord(count, emptyDate, 0, calendarForFilling.getTimeInMillis());
                                    graphRecordList.add(emptyGraphRecord);
                                }
                                graphRecordList.add(graphRecord);
                            }
                        }

                        //this part is only for events
                        Calendar calendarForEvents = Calendar.getInstance();
                        calendarForEvents.setTime(dateSimple);
                        calendarForEvents.setTimeZone(TimeZone.getTimeZone(timeId));
                        // One candidate event per record, keyed by its day; whether it is added
                        // depends on the duplicate check at the end of the loop.
                        Events event = new Events(targetFormat.format(dateSimple));
                        String date = targetFormat.format(dateSimple);

                        //getting longest available session
                        if(longestSession<record.getDuration())
                            longestSession=record.getDuration();

                        // if prev differ maximum by 1 day
                        if (jodaDateDifference(previousStartTime, record.getStartTime()) <= ONE_DAY) {
                            streakSessions++;


                            // Only the first session of a day adds a streak day and marks its
                            // event as type 2; later sessions on the same day add time and a
                            // session only.
                            if (!dateToday.equals(date)) {
                                streakDays++;

                                //for streak event
                                event.setType(2);
                            }
                            streakTotalTime += record.getDuration();
                            previousStartTime = record.getStartTime();
                            if (streakLongestSession < record.getDuration())
                                streakLongestSession = record.getDuration();

                            // for taking the best days, sessions, longest etc.
                            if (bestStreakDays <= streakDays) {
                                if (bestStreakDays != streakDays) {
                                    bestStreakDays = streakDays;
                                    bestStreakSessions = streakSessions;
                                    bestStreakTotalTime = streakTotalTime;
                                    bestStreakLongestSession = streakLongestSession;
                                } else if (bestStreakTotalTime < streakTotalTime) {
                                    bestStreakDays = streakDays;
                                    bestStreakSessions = streakSessions;
                                    bestStreakTotalTime = streakTotalTime;
                                    bestStreakLongestSession = streakLongestSession;
                                }
                            }

                        } else {
                            // for sake of streak events, updating the last streak
                            event.setType(1);

                            //to maintain the single event at last break
                            if (sessions != 1) {

                                //for last session
                                Record lastRecord = new Record();
                                recordList.add(lastRecord);

                                //for breaking streak
                                BrokenStreak brokenStreak;
                                // The separator shows the length of the streak that just ended,
                                // with 0 shown as "1".
                                if (streakDays == 0) {
                                    brokenStreak = new BrokenStreak(true, "1", 2);
                                } else {
                                    brokenStreak = new BrokenStreak(true, streakDays + "", 2);
                                }

                                brokenStreakList.add(brokenStreak);

                                //for end session
                                Events last = myEvents.get(myEvents.size() - 1);
                                if (last.getType() == 1) {
                                    last.setType(4);
                                } else {
                                    last.setType(3);
                                }
                            }

                            //streak is in session
                            streakSessions = 1;
                            streakTotalTime = record.getDuration();
                            streakLongestSession = record.getDuration();
                            previousStartTime = record.getStartTime();
                            streakDays = 1;
                        }
                        totalTime += record.getDuration();

                        // Because records arrive in start-time order, comparing with the previous
                        // record's day is enough to count distinct days.
                        if (!dateToday.equals(date)) {
                            allDays++;
                            dateToday = date;
                        }

                        //if it is the first day then all best data set
                        if (allDays == 1) {
                            bestStreakDays = streakDays;
                            bestStreakTotalTime = streakTotalTime;
                            bestStreakLongestSession = streakLongestSession;
                            bestStreakSessions = streakSessions;
                        }

                        // The record is appended after any separator added above, so the separator
                        // row comes directly before it.
                        recordList.add(record);

                        //date center text below record
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(record.getStartTime());
                        // add one as the calendar view takes month january first
                        int month = cal.get(Calendar.MONTH) + 1;
                        int day = cal.get(Calendar.DAY_OF_MONTH);
                        int year = cal.get(Calendar.YEAR);

                        CalendarDay calendarDay = CalendarDay.from(year, month, day);
                        days.add(calendarDay);

                        //below calendar data
                        BrokenStreak br = new BrokenStreak(false, "", (int) (sessions % 2));
                        brokenStreakList.add(br);

                        // The first event is always added; later ones are added only when they do
                        // not equal the last stored event.
                        if (sessions == 1) {
                            myEvents.add(event);
                        } else {
                            if (event.equals(myEvents.get(myEvents.size() - 1))) {
                                System.out.println("double rec.");
                            } else {
                                myEvents.add(event);
                            }
                        }

                        dateToday = date;
                    }
                    // After the loop the final stored event is marked as the end of the last
                    // streak, with the same 1 to 4, otherwise 3 rule used at each break.
                    if (!myEvents.isEmpty()) {
                        if (myEvents.get(myEvents.size() - 1).getType() == 1) {
                            myEvents.get(myEvents.size() - 1).setType(4);
                        } else {
                            myEvents.get(myEvents.size() - 1).setType(3);
                        }
                    }

                    //getting data in minutes
                    long totalTimeInminute = totalTime / (1000 * 60);
                    long streakTotalInMin = streakTotalTime / (1000 * 60);
                    long streakHr = streakTotalInMin / 60;
                    long streakMin = streakTotalInMin % 60;

                    System.out.println("Streak wala " + streakTotalTime);
                    System.out.println("Best wala " + bestStreakTotalTime);

                    long streakAverage;
                    // Averages are whole minutes and fall back to 0 when there are no sessions,
                    // which avoids dividing by zero on an empty snapshot.
                    if (streakSessions != 0)
                        streakAverage = streakTotalInMin / streakSessions;
                    else
                        streakAverage = 0;

                    long streakLongestSessionInMin = streakLongestSession / (1000 * 60);

                    long bestStreakTotalInMin = bestStreakTotalTime / (1000 * 60);
                    long bestStreakhr = bestStreakTotalInMin / 60;
                    long bestStreakmin = bestStreakTotalInMin % 60;
                    long bestStreakAverage;
                    if (bestStreakSessions != 0) {
                        bestStreakAverage = bestStreakTotalInMin / bestStreakSessions;
                    } else
                        bestStreakAverage = 0;
                    long allAverage;
                    if (sessions != 0)
                        allAverage = totalTimeInminute / sessions;
                    else
                        allAverage = 0;

                    long bestStreakLongestSessionInMin = bestStreakLongestSession / (1000 * 60);


                    long totalHr = totalTimeInminute / 60;
                    long totalMin = totalTimeInminute % 60;

                    long longestSessionInMin = longestSession / (1000 * 60);


                    // The adapter is told about the rebuilt lists only after the loop has finished
                    // filling both of them.
                    adapter.notifyDataSetChanged();
                    // set values and do other stuffs
                    mCurrentStreakString = streakDays + "d";
                    mCurrentAvgSessionString = streakAverage + "m";
                    mCurrentTotalTimeString = streakHr + "h" + " " + streakMin + "m";
                    mCurrentLongestSessionString = streakLongestSessionInMin + "m";

                    // best stuffs
                    mBestStreakString = bestStreakDays + "d";
                    mBestAvgSessionString = bestStreakAverage + "m";
                    mBestTotalTimeString = bestStreakhr + "h" + " " + bestStreakmin + "m";
                    mBestLongestSessionString = bestStreakLongestSessionInMin + "m";

                    // all stuffs
                    mAllDaysString = allDays + "d";
                    mAllAvgSessionString = allAverage + "m";
                    mAllTotalTimeString = totalHr + "h" + " " + totalMin + "m";
                    mAllLongestSessionString = longestSessionInMin + "m";

                    // Figures and calendar events are pushed before switching views, so the newly
                    // shown view already has current data.
                    setValues();
                    setValuesCalendar();

                    if (isCalendarShow) {
                        showCalendarBasedRecords();
                        mCalendar.setData(myEvents);
                    } else {
                        showStatisticBased();
                    }

                    // fill the empty days up to today
                    if (!graphRecordList.isEmpty()) {
                        GraphRecord graphRecord = graphRecordList.get(graphRecordList.size() - 1);
                        int difference = jodaDateDifference(graphRecord.getStartTime(),System.currentTimeMillis());
                        if (difference > 0) {
                            Calendar calendarForFilling = Calendar.getInstance(TimeZone.getTimeZone(timeId));
                            calendarForFilling.setTimeInMillis(graphRecord.getStartTime());
                            GraphRecord emptyGraphRecord;
                            for (int i = 1; i <= difference; i++) {
                                calendarForFilling.add(Calendar.DATE, 1);
                                DateFormat sdf = new SimpleDateFormat("dd.MM.yy");
                                sdf.setTimeZone(TimeZone.getTimeZone(timeId));
                                String emptyDate = sdf.format(calendarForFilling.getTime());
                                count++;
                                emptyGraphRecord = new GraphRecord(count, emptyDate, 0, calendarForFilling.getTimeInMillis());
                                graphRecordList.add(emptyGraphRecord);
                            }
                        }
                    }
                    // Reversing puts today at index 0, so week 0 in setPrimaryWeek is the most
                    // recent seven days.
                    if (!graphRecordList.isEmpty()) {
                        Collections.reverse(graphRecordList);
                    }

                    // The extra stays in the intent, so every data change schedules the prompt
                    // again; showPrompt's preference checks decide whether a dialog actually
                    // appears.
                    if (getIntent().getBooleanExtra("to_show_prompt", false)) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showPrompt();
                            }
                        }, 2000);

                    }
                }finally {
                    progressBar.setVisibility(View.GONE);
                    progressHolder.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a cancelled read the overlay is hidden and the lists keep whatever they held
                // before.
                progressBar.setVisibility(View.GONE);
                progressHolder.setVisibility(View.GONE);
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart attaches the listener again.
        recordsQuery.removeEventListener(recordsListener);
    }

    /**
     * Asks once per milestone whether the app helps, leading to the rating or feedback dialog, and
     * never once either of those has been accepted. The three flags are shared between the
     * session-count and total-time paths, so a flag set by one path also stops the other.
     */
    private void showPrompt() {

        boolean isRated = sharedPreferenceOffline.readFromPreference("is_user_rated_app", false);
        boolean isGiven = sharedPreferenceOffline.readFromPreference("is_user_given_feedback", false);

        if (!(isRated || isGiven)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(StatisticsActivity.this, R.style.MyDarkAlert));
            builder.setTitle("Message");
            builder.setMessage("Is Minutes helping you on your meditation journey?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showRatingAlert();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showFeedbackAlert();
                }
            });

            // Exact session counts of 10, 50 and 100 take priority; any other count falls through
            // to the total-time thresholds below.
            if (sessions == 10 || sessions == 50 || sessions == 100) {
                if (sessions == 10) {
                    // The flag is written as true on both branches; the dialog appears only when
                    // it was still false, so each milestone shows at most once.
                    if (sharedPreferenceOffline.readFromPreference("is_alert_first", false)) {
                        sharedPreferenceOffline.writeToPreference("is_alert_first", true);
                    } else {
                        sharedPreferenceOffline.writeToPreference("is_alert_first", true);
                        if (!isFinishing())
                            builder.show();
                    }
                }
                if (sessions == 50) {
                    if (sharedPreferenceOffline.readFromPreference("is_alert_second", false)) {
                        sharedPreferenceOffline.writeToPreference("is_alert_second", true);
                    } else {
                        sharedPreferenceOffline.writeToPreference("is_alert_second", true);
                        if (!isFinishing())
                            builder.show();
                    }
                }
                if (sessions == 100) {
                    if (sharedPreferenceOffline.readFromPreference("is_alert_third", false)) {
                        sharedPreferenceOffline.writeToPreference("is_alert_third", true);

                    } else {
                        sharedPreferenceOffline.writeToPreference("is_alert_third", true);
                        if (!isFinishing())
                            builder.show();
                    }
                }
            } else if (totalTime > 300000) {
                if (totalTime < 1500000) {
                    if (sharedPreferenceOffline.readFromPreference("is_alert_first", false)) {
                        sharedPreferenceOffline.writeToPreference("is_alert_first", true);
                    } else {
                        sharedPreferenceOffline.writeToPreference("is_alert_first", true);
                        if (!isFinishing())
                            builder.show();
                    }
                } else if (totalTime < 3000000) {
                    if (sharedPreferenceOffline.readFromPreference("is_alert_second", false)) {
                        sharedPreferenceOffline.writeToPreference("is_alert_second", true);
                    } else {
                        sharedPreferenceOffline.writeToPreference("is_alert_second", true);
                        if (!isFinishing())
                            builder.show();
                    }
                } else if (totalTime > 3000000) {
                    if (sharedPreferenceOffline.readFromPreference("is_alert_third", false)) {
                        sharedPreferenceOffline.writeToPreference("is_alert_third", true);
                    } else {
                        sharedPreferenceOffline.writeToPreference("is_alert_third", true);
                        if (!isFinishing())
                            builder.show();
                    }
                }
            }
        }
    }

    /**
     * Hands the rebuilt event list to the calendar view so it can redraw the streak markers.
     */
    private void setValuesCalendar() {

        mCalendar.setData(myEvents);
    }

    // this method takes what to take if CURRENT_MODE int is different
    public void setValues() {


        // for current
        if (CURRENT_MODE == 0) {
            // Modes 0 and 1 both label the first figure STREAK; mode 2 switches it to DAYS because
            // that figure counts distinct days.
            mStreakOrDaysText.setText("STREAK");
            mStreakDays.setText(mCurrentStreakString);
            mAvgSessions.setText(mCurrentAvgSessionString);
            mTotalTimeInHrs.setText(mCurrentTotalTimeString);
            mLongestSession.setText(mCurrentLongestSessionString);

            // API 23 and up use Context.getColor; older versions go through Resources.getColor.
            // Both branches apply the same colours.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // In AMOLED mode the selected button turns white and bold and the other two go
                // back to normal weight; otherwise it turns pale teal and typefaces are left
                // unchanged.
                if (resTheme.checkForAmoled()) {
                    mCurrent.setTextColor(getColor(R.color.colorWhite));
                    mCurrent.setTypeface(boldTypeface);
                    mBest.setTypeface(normalTypeface);
                    mAllTime.setTypeface(normalTypeface);

                } else {
                    mCurrent.setTextColor(getColor(R.color.pale_teal));
                }
                // The two unselected buttons are dimmed in every theme.
                mBest.setTextColor(getColor(R.color.reduced_opacity_white));
                mAllTime.setTextColor(getColor(R.color.reduced_opacity_white));
            } else {
                if (resTheme.checkForAmoled()) {
                    mCurrent.setTextColor(getResources().getColor(R.color.colorWhite));
                    mCurrent.setTypeface(boldTypeface);
                    mBest.setTypeface(normalTypeface);
                    mAllTime.setTypeface(normalTypeface);
                } else {
                    mCurrent.setTextColor(getResources().getColor(R.color.pale_teal));
                }
                mBest.setTextColor(getResources().getColor(R.color.reduced_opacity_white));
                mAllTime.setTextColor(getResources().getColor(R.color.reduced_opacity_white));
            }
        } else if (CURRENT_MODE == 1) {
            mStreakOrDaysText.setText("STREAK");
            mStreakDays.setText(mBestStreakString);
            mAvgSessions.setText(mBestAvgSessionString);
            mTotalTimeInHrs.setText(mBestTotalTimeString);
            mLongestSession.setText(mBestLongestSessionString);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (resTheme.checkForAmoled()) {
                    mBest.setTextColor(getColor(R.color.colorWhite));
                    mBest.setTypeface(boldTypeface);
                    mCurrent.setTypeface(normalTypeface);
                    mAllTime.setTypeface(normalTypeface);
                } else {
                    mBest.setTextColor(getColor(R.color.pale_teal));
                }

                mCurrent.setTextColor(getColor(R.color.reduced_opacity_white));
                mAllTime.setTextColor(getColor(R.color.reduced_opacity_white));
            } else {

                if (resTheme.checkForAmoled()) {
                    mBest.setTextColor(getResources().getColor(R.color.colorWhite));
                    mBest.setTypeface(boldTypeface);
                    mCurrent.setTypeface(normalTypeface);
                    mAllTime.setTypeface(normalTypeface);
                } else {
                    mBest.setTextColor(getResources().getColor(R.color.pale_teal));
                }

                mCurrent.setTextColor(getResources().getColor(R.color.reduced_opacity_white));
                mAllTime.setTextColor(getResources().getColor(R.color.reduced_opacity_white));

            }
        } else if (CURRENT_MODE == 2) {
            mStreakOrDaysText.setText("DAYS");
            mStreakDays.setText(mAllDaysString);
            mAvgSessions.setText(mAllAvgSessionString);
            mTotalTimeInHrs.setText(mAllTotalTimeString);
            mLongestSession.setText(mAllLongestSessionString);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (resTheme.checkForAmoled()) {
                    mAllTime.setTextColor(getColor(R.color.colorWhite));
                    mAllTime.setTypeface(boldTypeface);
                    mCurrent.setTypeface(normalTypeface);
                    mBest.setTypeface(normalTypeface);
                } else {
                    mAllTime.setTextColor(getColor(R.color.pale_teal));
                }

                mCurrent.setTextColor(getColor(R.color.reduced_opacity_white));
                mBest.setTextColor(getColor(R.color.reduced_opacity_white));
            } else {

                if (resTheme.checkForAmoled()) {
                    mAllTime.setTextColor(getResources().getColor(R.color.colorWhite));
                    mAllTime.setTypeface(boldTypeface);
                    mCurrent.setTypeface(normalTypeface);
                    mBest.setTypeface(normalTypeface);
                } else {
                    mAllTime.setTextColor(getResources().getColor(R.color.pale_teal));
                }

                mCurrent.setTextColor(getResources().getColor(R.color.reduced_opacity_white));
                mBest.setTextColor(getResources().getColor(R.color.reduced_opacity_white));

            }
        }
    }


    // returns the date of the given time at 01:01:01.001
    public long getFixedTime(long time) {
        try {
            //helper format
            DateFormat targetFormat = new SimpleDateFormat("dd MM yyyy");
            // Formatting to a day string and parsing it back, in the device's default zone, drops
            // the time of day. Calendar.HOUR is the 12-hour field, so on that midnight it lands at
            // 01:01:01.001; the method returns 0 if parsing fails.
            String date = targetFormat.format(new Date(time));
            Date dateSimple = targetFormat.parse(date);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateSimple);

            calendar.set(Calendar.HOUR, 1);
            calendar.set(Calendar.MINUTE, 1);
            calendar.set(Calendar.SECOND, 1);
            calendar.set(Calendar.MILLISECOND, 1);
            System.out.println("" + targetFormat.format(new Date(calendar.getTimeInMillis())));

            return calendar.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // returns the difference in milliseconds between the dates of both times
    public long differenceCalculator(long previousTime, long currentTime) {
        // Both times are cut to midnight in the device's default zone, so the result is a multiple
        // of a day unless a daylight-saving change lies between them; 0 is returned on a parse
        // failure.
        DateFormat formatter = new SimpleDateFormat("dd MM yyyy");

        String dateOfPrev = formatter.format(new Date(previousTime));
        String dateOfCurr = formatter.format(new Date(currentTime));
        try {
            Date startDate = formatter.parse(dateOfPrev);
            Date endDate = formatter.parse(dateOfCurr);
            long differenceMillis = endDate.getTime() - startDate.getTime();

            // The whole-day count is only printed; the method returns the millisecond difference.
            long differenceDates = TimeUnit.DAYS.convert(differenceMillis, TimeUnit.MILLISECONDS);
            System.out.println("Days: " + differenceDates);

            return differenceMillis;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }

    }

    /**
     * Counts calendar days between two instants in the stored zone. For example, 23:30 and 00:10
     * the next morning are 40 minutes apart but give 1. The result is negative when newTime falls
     * on an earlier day, and 0 on any failure, which callers treat as the same day.
     */
    private int jodaDateDifference(long olderTime, long newTime) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd MM yyyy");
            formatter.setTimeZone(TimeZone.getTimeZone(timeId));
            // This changes Joda-Time's process-wide default zone, which parseDateTime below relies
            // on to read both day strings as midnights in the stored zone.
            DateTimeZone.setDefault(DateTimeZone.forID(timeId));
            String olderDate = formatter.format(new Date(olderTime));
            String newDate = formatter.format(new Date(newTime));
            Log.d("strings", "old date: " + olderDate + ",, new date" + newDate);
            DateTimeFormatter jodaFormatter = DateTimeFormat.forPattern("dd MM yyyy");
            DateTime oldDate = jodaFormatter.parseDateTime(olderDate);
            DateTime parsedDate = jodaFormatter.parseDateTime(newDate);
            // Converting to LocalDate compares dates only, so the count ignores hours and any
            // daylight-saving shift.
            int days = Days.daysBetween(new LocalDate(oldDate), new LocalDate(parsedDate)).getDays();
            Log.d("days", "jodaDateDifference: " + days);
            return days;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // takes a screenshot of the stats view and shares it
    private void takeScreenshot() {
        Date now = new Date();
        // requestLayout only schedules a new layout pass; the capture below draws from the view as
        // currently laid out.
        screenShotView.requestLayout();

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_hh_mm_ss");
        CharSequence dateString = android.text.format.DateFormat.format("yyyy-MM-dd_hh_mm_ss", now);
        // The file name comes from the current time in the 12-hour pattern, so each share writes a
        // new file.
        String date = dateFormat.format(now);

        try {
            // image path inside the app files directory
            String imagePath = this.getFilesDir().toString() + "/" + "strive" + "/" + date + ".jpg";
            // create bitmap screen capture
            Bitmap bitmap = takeScreen(screenShotView);
            System.out.println(now + "");
            File imageFile = new File(imagePath);
            String directory = imageFile.getParent();
            File directoryFile = new File(directory);
            // mkdirs returns false when the folder already exists, and that result is not checked,
            // so an existing folder is reused.
            boolean made = directoryFile.mkdirs();


            FileOutputStream outputStream = new FileOutputStream(imageFile);

            int quality = 90;
            // The bitmap is written as JPEG at quality 90, and the stream is flushed and closed
            // before the file is shared.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);

            outputStream.flush();
            outputStream.close();

            openScreenshot(imageFile);
        } catch (Throwable e) {
            // Several error may come out with file handling or OOM
            e.printStackTrace();
        }
    }


    private void openScreenshot(File imageFileSource) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        System.out.println(this.getApplicationContext().getPackageName());
        Uri fileUri = Uri.fromFile(imageFileSource);
        // The content URI is what other apps can open; the authority string has to match a
        // FileProvider declared for this app.
        Uri contentUri = FileProvider.getUriForFile(this, "com.garvodor.strive_minutes.provider", imageFileSource);
        System.out.println(fileUri);
        intent.setType("image/jpeg");
        // The file is remembered so onActivityResult can delete it once the chooser returns.
        this.imageFileSource = imageFileSource;
        intent.putExtra(Intent.EXTRA_TEXT, "I’ve been using Minutes to build a meditation practice. This is my progress so far.");
        intent.putExtra(Intent.EXTRA_STREAM,
                contentUri);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // Starting for a result with REQUEST_CODE_ON_SELECTION is what triggers the restart and
        // file cleanup in onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "Share progress using"), REQUEST_CODE_ON_SELECTION);
    }

    /**
     * Method create bitmap screen capture
     *
     * @param v view object
     * @return bimap pictures
     */
    public Bitmap takeScreen(View v) {
        // Enabling the drawing cache lets getDrawingCache return the view's current rendering as a
        // bitmap.
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache(true);
        return Bitmap.createBitmap(v.getDrawingCache());
    }

    // on click for buttons etc
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.statisticsCloseButton:
                finish();
                break;
            case R.id.statisticsCurrent:
                // Each mode button sets CURRENT_MODE and re-renders from the strings already
                // computed, without reading the database.
                CURRENT_MODE = 0;
                setValues();
                break;

            case R.id.statisticsBest:
                CURRENT_MODE = 1;
                setValues();
                break;

            case R.id.statisticsAllTime:
                CURRENT_MODE = 2;
                setValues();
                break;

            case R.id.statisticsShareButton:
                takeScreenshot();
                break;

            case R.id.statistics_clockbased:
                showStatisticBased();
                break;
            case R.id.statistics_calendarbased:
                showCalendarBasedRecords();
                break;

            case R.id.statistics_menu:
                menuClicked();
                break;

            case R.id.statistics_graph:
                showGraphBased();
                break;

            case R.id.graph_prev_week:
                prevWeekGraphData();
                break;

            case R.id.graph_next_week:
                nextWeekGraphData();
                break;
        }
    }

    /**
     * Each show method hides the other views and calls menuClicked, which toggles the menu rather
     * than closing it, so the menu ends in the opposite state to the one it had before.
     */
    private void showStatisticBased() {
        mCalendar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        mVerticalLine.setVisibility(View.VISIBLE);
        mGraphContainer.setVisibility(View.GONE);
        // Recording the list view here makes a later restart after sharing come back to the list.
        isCalendarShow = false;
        mMenu.setVisibility(View.VISIBLE);
        menuClicked();
    }

    private void showCalendarBasedRecords() {
        mMenu.setVisibility(View.VISIBLE);
        mCalendar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        mVerticalLine.setVisibility(View.GONE);
        mGraphContainer.setVisibility(View.GONE);
        // Recording the calendar view here makes a later restart after sharing come back to the
        // calendar.
        isCalendarShow = true;
        menuClicked();
    }


    /**
     * The graph view does not change isCalendarShow, so a restart after sharing returns to
     * whichever of list or calendar was last chosen.
     */
    private void showGraphBased() {

        mCalendar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        mVerticalLine.setVisibility(View.GONE);
        mGraphContainer.setVisibility(View.VISIBLE);
        setPrimaryWeek();
        menuClicked();
    }

    /**
     * Draws the seven days selected by currentWeek, where 0 is the newest week and each step back
     * moves seven entries further into graphRecordList, and shows the arrows only where another
     * week exists.
     */
    private void setPrimaryWeek() {
        graphNext.setVisibility(View.VISIBLE);
        graphPrev.setVisibility(View.VISIBLE);

        // With no graph entries both arrows are hidden and the chart keeps its previous data.
        if (graphRecordList.isEmpty()) {
            graphNext.setVisibility(View.INVISIBLE);
            graphPrev.setVisibility(View.INVISIBLE);
            return;
        }
        List<GraphRecord> weekRecords = new ArrayList<>();
        weekRecords.clear();

        System.out.println("-------" + graphRecordList.size());

        // The first visit to the graph starts at the newest week.
        if (currentWeek == -1)
            currentWeek = 0;

        if (currentWeek == 0)
            graphNext.setVisibility(View.INVISIBLE);


        // Example: 17 days give 2 full weeks and 3 leftover days, so weeks 0 and 1 are full, week
        // 2 holds indexes 14 to 16, and the back arrow hides from week 2 on. With exactly 14 days
        // it hides at week 1, and under 7 days both arrows hide.
        int daysCount = graphRecordList.size();
        int fullWeeks = daysCount / 7;
        int leftoverDays = daysCount % 7;

        if (fullWeeks == 0) {
            graphPrev.setVisibility(View.INVISIBLE);
            graphNext.setVisibility(View.INVISIBLE);
        } else if (currentWeek >= fullWeeks) {
            graphPrev.setVisibility(View.INVISIBLE);
        } else if (currentWeek == fullWeeks - 1 && leftoverDays == 0) {
            graphPrev.setVisibility(View.INVISIBLE);
        }

        int weekStart = 0;
        // This works out to fullWeeks * 7. For example, with 17 days any week past 2 starts at
        // index 14.
        if (currentWeek > fullWeeks) {
            weekStart = daysCount - (daysCount - (fullWeeks * 7));
        } else {
            weekStart = currentWeek * 7;
        }
        // Copying stops at the end of the list, so the oldest week may have fewer than seven days.
        for (int i = weekStart; i < weekStart + 7; i++) {
            try {
                weekRecords.add(graphRecordList.get(i));
            } catch (IndexOutOfBoundsException e) {
                break;
            }
        }

        ArrayList<Entry> lineEntries = new ArrayList<>();
        ArrayList<String> dateLabels = new ArrayList<>();
        // The slice runs newest to oldest, so it is walked backwards to put the oldest day on the
        // left. The x value j is also the index of that day's label in dateLabels.
        for (int i = weekRecords.size() - 1, j = 0; i >= 0; i--, j++) {
            lineEntries.add(new Entry(j, weekRecords.get(i).getMinutes()));
            dateLabels.add(weekRecords.get(i).getDate());
        }

        // Chart x values are whole indexes into dateLabels; anything outside that range gets a
        // placeholder label.
        ValueFormatter dateLabelFormatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                try {
                    return dateLabels.get((int) value);
                } catch (IndexOutOfBoundsException e) {
                    return "00.00.00";
                }
            }
        };
        // Point labels show minutes as whole numbers.
        ValueFormatter minutesFormatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                try {
                    return (int) value + "";
                } catch (IndexOutOfBoundsException e) {
                    return "0";
                }
            }
        };

        // A granularity of 1 keeps one date label per whole x value instead of labels between
        // days.
        lineChart.getXAxis().setGranularity(1f);
        lineChart.getXAxis().setValueFormatter(dateLabelFormatter);
        lineChart.getXAxis().setLabelRotationAngle(-90f);

        LineDataSet lineDataSet = new LineDataSet(lineEntries, "Current timeline");
        lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        lineDataSet.setValueTextColor(Color.WHITE);
        lineDataSet.setColor(getResources().getColor(R.color.pale_teal));
        lineDataSet.setValueFormatter(minutesFormatter);
        lineDataSet.setDrawCircles(true);
        lineDataSet.setCircleColor(Color.TRANSPARENT);
        lineDataSet.setCircleRadius(10);
        lineDataSet.setLineWidth(3);
        lineDataSet.setValueTextSize(10);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setDrawVerticalHighlightIndicator(false);
        // This later call overrides the earlier setDrawCircles(true), so no circles are drawn.
        lineDataSet.setDrawCircles(false);
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);
        LineData lineData = new LineData(dataSets);
        lineChart.setData(lineData);
        // invalidate makes the chart redraw with the new week's data.
        lineChart.invalidate();

    }

    private void nextWeekGraphData() {
        // Moves to a newer week; the next arrow is hidden at week 0, so this is reachable only
        // from an older week.
        currentWeek--;
        setPrimaryWeek();
    }

    private void prevWeekGraphData() {
        // Moves to an older week; setPrimaryWeek clamps the start index and hides the arrow when
        // no older week remains.
        currentWeek++;
        setPrimaryWeek();
    }


    public void showSnackForDelete() {
        // hint on how to delete a record
        Snackbar snackbar = Snackbar.make(screenShotView, "Long Press on Record to Delete", 2000);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        // Text alignment is available from API 23; older versions centre the text with gravity
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        snackbar.show();
    }

    public void deleteRecord(final Record record) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(StatisticsActivity.this, R.style.MyDarkAlert));
        builder.setTitle("Alert");
        builder.setMessage("Are you sure you wish to delete this session." +
                " This action can not be undone.");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removing the child fires the listener from onStart, which rebuilds every list,
                // so the record leaves the screen without touching the lists here.
                mDatabaseRef.child(record.getId()).removeValue();
                if (isGoogleSyncEnabled) {

                    // The Google Fit delete covers exactly the record's time span, from start to
                    // start plus duration, and also removes any sessions in that window.
                    DataDeleteRequest request = new DataDeleteRequest.Builder()
                            .setTimeInterval(record.getStartTime(), record.getStartTime() + record.getDuration(), TimeUnit.MILLISECONDS)
                            .addDataType(DataType.TYPE_ACTIVITY_SEGMENT)
                            .deleteAllSessions()
                            .build();

                    Fitness.getHistoryClient(StatisticsActivity.this, GoogleSignIn.getLastSignedInAccount(StatisticsActivity.this))
                            .deleteData(request)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Log.i("Minutes", "successfully deleted from google fit");
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Log.i("Minutes", "failed to delete from google fit");
                                }
                            });
                }
                // The toast is shown right away; neither the Firebase removal nor the Google Fit
                // delete is awaited.
                Toast.makeText(StatisticsActivity.this, "successfully deleted", Toast.LENGTH_SHORT)
                        .show();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing
            }
        });
        builder.show();
        System.out.println(record.getId());
    }

    /**
     * Toggles the three view buttons and the chevron icon together, with isDown tracking which
     * state is currently shown.
     */
    private void menuClicked() {
        if (isDown) {
            mMenu.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_up));
            mCalendarBased.setVisibility(View.VISIBLE);
            mClockBased.setVisibility(View.VISIBLE);
            mGraphButton.setVisibility(View.VISIBLE);
            isDown = false;
        } else {
            mMenu.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_down));
            mCalendarBased.setVisibility(View.GONE);
            mClockBased.setVisibility(View.GONE);
            mGraphButton.setVisibility(View.GONE);
            isDown = true;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for the share request, whether sent or cancelled, restarts the screen and
        // cleans up the file.
        if (requestCode == REQUEST_CODE_ON_SELECTION) {

            //remake the previous screen
            Intent reintent = getIntent();
            finish();
            reintent.putExtra("isCalendar", isCalendarShow);
            startActivity(reintent);

            // remove the file from storage
            try {
                // Deletion is tried up to three ways, each only if the file still exists after the
                // previous attempt; any failure is printed and ignored.
                imageFileSource.delete();
                if (imageFileSource.exists()) {
                    imageFileSource.getCanonicalFile().delete();
                    if (imageFileSource.exists()) {
                        getApplicationContext().deleteFile(imageFileSource.getName());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void swipeDetected(String swipe) {
        // A right swipe moves the mode backwards from 0 to 2 to 1 and back to 0; a left swipe
        // moves it forwards. Any other string leaves the mode unchanged but still re-renders.
        if (swipe.equals("right")) {
            if (CURRENT_MODE == 0) {
                CURRENT_MODE = 2;
            } else if (CURRENT_MODE == 1) {
                CURRENT_MODE = 0;
            } else if (CURRENT_MODE == 2) {
                CURRENT_MODE = 1;
            }
        } else if (swipe.equals("left")) {
            if (CURRENT_MODE == 0) {
                CURRENT_MODE = 1;
            } else if (CURRENT_MODE == 1) {
                CURRENT_MODE = 2;
            } else if (CURRENT_MODE == 2) {
                CURRENT_MODE = 0;
            }
        }
        setValues();
    }

    public void swipeCalendarDetected(String swipe) {

        // A right swipe shows the previous month and a left swipe the next, matching the direction
        // used for the stats modes.
        if (swipe.equals("right")) {
            mCalendar.prevMonth();
        } else if (swipe.equals("left")) {
            mCalendar.nextMonth();
        }
    }

    private void showRatingAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(StatisticsActivity.this, R.style.MyDarkAlert));
        builder.setTitle("Message");
        builder.setMessage("Would you like to rate us on the Play Store?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the app's store page and sets the rated flag, which stops showPrompt from
                // asking again.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.garvodor.strive_minutes")));
                sharedPreferenceOffline.writeToPreference("is_user_rated_app", true);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing
            }
        });
        builder.show();
    }

    private void showFeedbackAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(StatisticsActivity.this, R.style.MyDarkAlert));
        builder.setTitle("Message");
        builder.setMessage(" Would you like to give us some feedback?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens a mail chooser addressed to the feedback mailbox and sets the feedback
                // flag, which stops showPrompt from asking again.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "feedback@mail.example", null));
                startActivity(Intent.createChooser(intent, "Send email..."));
                sharedPreferenceOffline.writeToPreference("is_user_given_feedback", true);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        builder.show();
    }
}

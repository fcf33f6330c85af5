/*
 * Runs a timed session screen: the user picks hours and minutes, a preparation countdown runs, and
 * then a chronometer and a per-mille progress bar count toward the target, with pause, resume,
 * save and discard. Four fields make up the session state: TIME_LEFT_IN_MILLIS is the target
 * length, TIME_DONE adds up the finished run segments, the chronometer base marks the start of the
 * current segment, and startTime keeps the wall-clock start of the first segment. While a segment
 * runs, startTimer hands the remaining time to a foreground service, two exact alarms and a
 * WorkManager request, all tagged with one fresh id. pauseRunningTimer, stopTimer and onDestroy
 * cancel them. Saving writes a Record under records/<uid> in the Firebase Realtime Database, with
 * times formatted in a stored or device time zone that the user can choose through chained region
 * and zone dialogs.
 */
package com.garvodor.strive_minutes.Activity;

import android.animation.ObjectAnimator;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.garvodor.strive_minutes.Adapter.BatteryOptimizationDialog;
import com.garvodor.strive_minutes.Custom.CurrentTimeZoneDialog;
import com.garvodor.strive_minutes.Custom.RegionSelectionDialog;
import com.garvodor.strive_minutes.Custom.TimeZoneSelectionDialog;
import com.garvodor.strive_minutes.Model.JournalItem;
import com.garvodor.strive_minutes.Model.Record;
import com.garvodor.strive_minutes.R;
import com.garvodor.strive_minutes.Service.TimerRunningService;
import com.garvodor.strive_minutes.Util.MySecondaryReceiver;
import com.garvodor.strive_minutes.Util.MyThirdBroadcastReceiver;
import com.garvodor.strive_minutes.Util.MyWorker;
import com.garvodor.strive_minutes.Util.ResTheme;
import com.garvodor.strive_minutes.Util.SharedPreferenceOffline;
import com.garvodor.strive_minutes.Util.StaticValues;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Receives clicks from every button of the screen and the callbacks of the region and time zone
 * selection dialogs.
 */
public class TimerActivity extends AppCompatActivity
    implements View.OnClickListener,
        RegionSelectionDialog.regionDialogInterface,
        TimeZoneSelectionDialog.TimeZoneInterface {

  /**
   * Request code for IntervalSelectionActivity; onActivityResult only handles results that carry
   * this code.
   */
  public static final int REQUEST_INTERVAL = 322;
  /**
   * Replaced by a new random UUID on each startTimer call that schedules work. It is sent as
   * "exact_uuid" to the service, to both alarm receivers and to the worker, so all of them share
   * one session id.
   */
  public String WORK_ID = "";

  Button mStart;
  Button mSave;
  Button mDiscard;
  Button mPause;
  CheckBox mExtraTimeCheck;
  CheckBox mIntervalCheckBox;
  CheckBox mMenuCheckBox;

  FrameLayout layoutBottomSheet;
  Button mBottomIgnore;
  Button mBottomGo;
  TextView mPreparationTimerText;

  BottomSheetBehavior bottomSheetBehavior;

  ConstraintLayout timeSelectorLayout;
  ConstraintLayout mPickerExpandLayout;

  TextView mTimerText;
  TextView mExtraTimerText;
  TextView mMinutesCompleted;
  /**
   * Holds the full target length of the session and is not counted down. The remaining time is
   * derived as TIME_LEFT_IN_MILLIS - TIME_DONE - elapsed time of the current segment.
   */
  long TIME_LEFT_IN_MILLIS;

  /**
   * Milliseconds from finished run segments. pauseRunningTimer adds each segment to it and
   * stopTimer sets it back to 0, so it survives pause and resume.
   */
  long TIME_DONE = 0;
  /**
   * Wall-clock milliseconds of the first startTimer call of a session. It stays set across resumes
   * because startTimer only assigns it while it is 0, and it becomes the record's start time and
   * date.
   */
  long startTime = 0;

  ImageButton mPlay;
  ImageButton mJournalButton;
  ImageButton mSettingButton;
  ImageButton mStatistics;
  ImageButton mAddManually;
  ImageButton mArrowMenu;

  RelativeLayout mIntervalLinesLayout;

  AudioManager audioManager;
  MediaPlayer mp;
  /**
   * Ringer mode taken before the phone is silenced; stopRingerMode puts this value back.
   */
  int CURRENT_RINGER_MODE = 1;

  int currentVol = 0;
  boolean isVibrate;
  boolean isScreenLock;
  /**
   * True from the Start or Play click until a pause or a stop; onResume and onBackPressed use it
   * to tell an active session from an idle screen.
   */
  boolean RUNNING = false;

  SharedPreferenceOffline sharedPreferenceOffline;

  protected PowerManager.WakeLock mWakeLock;

  CoordinatorLayout coordinatorLayout;
  boolean isBound = false;

  int animationPixels = 0;

  boolean isNewbie = false;
  Chronometer chronometer;
  /**
   * True while the extra menu buttons are collapsed; the arrow button toggles between performUp
   * and performDown based on it.
   */
  boolean isDown = true;

  NumberPicker pickerHour;
  NumberPicker pickerMin;
  /**
   * Length of the preparation countdown in seconds, read from "prep_duration" with a default of
   * 10.
   */
  int mPrepTime = 0;

  Typeface fontFoxnCat;

  ProgressBar mProgressBar;
  BatteryOptimizationDialog batteryOptimizationDialog;
  AlarmManager alarmManager;
  Intent intent;
  Intent intent1;
  PendingIntent pendingIntent;
  PendingIntent pendingIntent2;
  Query mQuery;
  ValueEventListener journalCountListener;

  private String timeZoneId;

  private CurrentTimeZoneDialog currentDialog;
  private RegionSelectionDialog dialogRegion;
  private TimeZoneSelectionDialog timeZoneDialog;
  private FirebaseAuth mAuth;
  private ResTheme resTheme;
  DatabaseReference databaseReferenceUser;
  ArrayList<Integer> intervalList;
  CountDownTimer mCountDownTimer;
  /**
   * Preparation countdown started by the Start button. pauseRunningTimer and onDestroy cancel it,
   * so a pause during preparation also stops the later startTimer call.
   */
  CountDownTimer countDownTimer;

  /**
   * Mirrors the "is_interval" preference; onCreate and onResume read it to decide whether the
   * interval checkbox is shown.
   */
  boolean isIntervalAllowed;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_timer);

    fontFoxnCat = Typeface.createFromAsset(getAssets(), "fonts/fox_n_cat.ttf");
    mAuth = FirebaseAuth.getInstance();
    pickerHour = findViewById(R.id.timerMinPicker);
    pickerMin = findViewById(R.id.timerMinPicker1);

    // setDividerColor swaps each picker's selection divider for a transparent drawable.
    setDividerColor(pickerHour, R.color.colorWhite);
    setDividerColor(pickerMin, R.color.colorWhite);
    // The hour picker allows 0 to 8 and the minute picker 0 to 59, so the longest session is 8 h
    // 59 min, which is 539 minutes.
    pickerHour.setMaxValue(8);
    pickerHour.setMinValue(0);
    pickerMin.setMaxValue(59);
    pickerMin.setMinValue(0);

    mStart = findViewById(R.id.timerStartButton);
    layoutBottomSheet = findViewById(R.id.bottom_sheet);
    bottomSheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);

    mSave = findViewById(R.id.timerSaveButton);
    mDiscard = findViewById(R.id.timerDiscardButton);
    mPause = findViewById(R.id.timerPauseButton);
    mStatistics = findViewById(R.id.timerToStatisticsButton);
    mJournalButton = findViewById(R.id.timerViewJournal);

    timeSelectorLayout = findViewById(R.id.timerTimeSelector);

    mTimerText = findViewById(R.id.timerDurationText);
    mExtraTimerText = findViewById(R.id.timerExtraMinuteText);

    chronometer = findViewById(R.id.chronometer);

    mPlay = findViewById(R.id.timerPlayButton);
    mMinutesCompleted = findViewById(R.id.timerTimeCompleted);
    mExtraTimeCheck = findViewById(R.id.timerCheckBox);
    coordinatorLayout = findViewById(R.id.coordinator);

    mPreparationTimerText = findViewById(R.id.timerPreparationText);
    mPickerExpandLayout = findViewById(R.id.constraintLayout3);

    mMenuCheckBox = findViewById(R.id.menuCheckBox);
    mSettingButton = findViewById(R.id.timer_setting);
    mArrowMenu = findViewById(R.id.menuArrowButton);
    mAddManually = findViewById(R.id.menu_plus_button);

    mIntervalCheckBox = findViewById(R.id.timerIntervalCheckBox);

    mBottomIgnore = layoutBottomSheet.findViewById(R.id.bottom_ignore);
    mBottomGo = layoutBottomSheet.findViewById(R.id.bottom_go);

    mIntervalLinesLayout = findViewById(R.id.intervalLinesContainer);
    // The gong sound is loaded ahead of time so that a click can stop it. playTone releases this
    // player and creates a new one before each play.
    mp = MediaPlayer.create(this, R.raw.gong);
    intervalList = new ArrayList<>();

    animationPixels = (int) (getResources().getDisplayMetrics().density * 10);

    sharedPreferenceOffline = SharedPreferenceOffline.getInstance(this);

    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

    mPrepTime = sharedPreferenceOffline.readFromPreference("prep_duration", 10);

    // FULL_WAKE_LOCK keeps the screen on while a session runs with "is_screen_on" set; Start,
    // startTimer, pause and onDestroy acquire and release it.
    mWakeLock =
        powerManager.newWakeLock(
            PowerManager.FULL_WAKE_LOCK, getApplicationContext().getPackageName() + "My Tag");
    // Not counted: Start and then startTimer both acquire it, and one release must free it.
    mWakeLock.setReferenceCounted(false);

    isNewbie = sharedPreferenceOffline.readFromPreference("is_newbie", true);
    isScreenLock = sharedPreferenceOffline.readFromPreference("is_screen_on", true);
    isVibrate = sharedPreferenceOffline.readFromPreference("is_vibrate", false);
    timeZoneId = sharedPreferenceOffline.readFromPreference("current_time_zone", "");

    // A new user starts at 0 minutes, so Start shows the one-minute toast until the pickers are
    // moved. Other users get the stored duration or 20 minutes.
    int durationMinutes = 0;
    if (isNewbie) {
      durationMinutes = sharedPreferenceOffline.readFromPreference("duration", 0);
    } else {
      durationMinutes = sharedPreferenceOffline.readFromPreference("duration", 20);
    }

    // The interval checkbox and the interval lines are only offered while the "is_interval"
    // preference is on.
    isIntervalAllowed = sharedPreferenceOffline.readFromPreference("is_interval", false);
    if (isIntervalAllowed) {
      mIntervalCheckBox.setVisibility(View.VISIBLE);
    } else {
      mIntervalCheckBox.setVisibility(View.GONE);
      mIntervalLinesLayout.setVisibility(View.GONE);
    }

    // Converts minutes to milliseconds; for example, 20 minutes gives 20 * 60 * 1000 = 1,200,000.
    TIME_LEFT_IN_MILLIS = durationMinutes * 60 * 1000;

    chronometer.setTypeface(fontFoxnCat);

    FirebaseUser currentUser = mAuth.getCurrentUser();
    resTheme = ResTheme.getInstance(this);

    // The AMOLED theme uses a different progress bar view, and doAmoled also recolors the
    // background and the checkboxes.
    if (resTheme.checkForAmoled()) {
      mProgressBar = findViewById(R.id.progress2);
      doAmoled();
    } else {
      mProgressBar = findViewById(R.id.progress);
    }

    // The record and journal references are only built when a user is signed in; they point at
    // records/<uid> and journals/<uid>.
    if (currentUser != null) {
      databaseReferenceUser =
          FirebaseDatabase.getInstance()
              .getReference("records")
              .child(currentUser.getUid());
      mQuery =
          FirebaseDatabase.getInstance()
              .getReference("journals")
              .child(currentUser.getUid());
    }

    mStart.setOnClickListener(this);
    mPlay.setOnClickListener(this);
    mSave.setOnClickListener(this);
    mDiscard.setOnClickListener(this);
    mPause.setOnClickListener(this);
    mStatistics.setOnClickListener(this);
    mJournalButton.setOnClickListener(this);
    mSettingButton.setOnClickListener(this);
    mArrowMenu.setOnClickListener(this);
    mAddManually.setOnClickListener(this);
    mBottomIgnore.setOnClickListener(this);
    mBottomGo.setOnClickListener(this);

    // Puts the screen in its idle state: the pickers are shown, and the countdown text, pause,
    // save, discard, play, the extra-time box and the progress bar are hidden.
    timeSelectorLayout.setVisibility(View.VISIBLE);
    mTimerText.setVisibility(View.GONE);
    mPause.setVisibility(View.GONE);
    mExtraTimerText.setText("");

    // The progress scale runs from 0 to 1000, so showChangeTime can set the finished share of the
    // session in thousandths.
    mProgressBar.setMax(1000);
    mProgressBar.setProgress(0);
    mProgressBar.setVisibility(View.GONE);

    mSave.setVisibility(View.GONE);
    mDiscard.setVisibility(View.GONE);
    mPlay.setVisibility(View.GONE);
    mExtraTimeCheck.setVisibility(View.GONE);
    showInitialTime();
    mMinutesCompleted.setText("");
    localBroadcastManager = LocalBroadcastManager.getInstance(this);

    mPreparationTimerText.setText("");

    // "my.result.intent" carries a new duration in minutes and "my.result.intent.themeChanged"
    // triggers a restyle. Both receivers are unregistered in onDestroy.
    IntentFilter filter = new IntentFilter("my.result.intent");
    IntentFilter filter1 = new IntentFilter("my.result.intent.themeChanged");
    localBroadcastManager.registerReceiver(resultReceiver, filter);
    localBroadcastManager.registerReceiver(themeReceiver, filter1);

    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

    // Snapshots the music volume for the low-volume hint and the ringer mode that stopRingerMode
    // restores.
    currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    CURRENT_RINGER_MODE = audioManager.getRingerMode();

    // Moves the pickers to the loaded duration; for example, 1,200,000 ms shows 0 hours and 20
    // minutes.
    setTimeToScrollers();

    mSettingButton.setVisibility(View.GONE);
    mStatistics.setVisibility(View.GONE);
    mJournalButton.setVisibility(View.GONE);
    mAddManually.setVisibility(View.GONE);
    mTimerText.setTypeface(fontFoxnCat);

    // The menu checkbox only toggles the settings and statistics buttons; performUp and
    // performDown handle the rest of the menu.
    mMenuCheckBox.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // When Checked
            if (b) {
              mSettingButton.setVisibility(View.VISIBLE);
              mStatistics.setVisibility(View.VISIBLE);
            } else {
              mSettingButton.setVisibility(View.GONE);
              mStatistics.setVisibility(View.GONE);
            }
          }
        });

    mMenuCheckBox.setChecked(false);

    sharedPreferenceOffline.readFromPreference("battery_opt_hint", false);
    boolean isFirstTime = sharedPreferenceOffline.readFromPreference("first_install", true);
    int currentCode = sharedPreferenceOffline.readFromPreference("current_version", 0);

    // On the first launch of a new user, the full-screen battery optimization dialog is shown and
    // the current version code is stored. Closing the dialog then leads to the time zone check.
    if (isNewbie && isFirstTime) {
      int currentUpdateCode = 0;
      try {
        PackageInfo pInfo =
            this.getPackageManager().getPackageInfo(this.getPackageName(), 0);

        currentUpdateCode = pInfo.versionCode;
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }

      batteryOptimizationDialog = new BatteryOptimizationDialog(this, R.style.MyDarkAlert, true, false);
      batteryOptimizationDialog.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
      sharedPreferenceOffline.writeToPreference("first_install", false);
      sharedPreferenceOffline.writeToPreference("current_version", currentUpdateCode);
      batteryOptimizationDialog.setOnCancelListener(
          new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
              checkTimeZoneIsSet();
            }
          });

      batteryOptimizationDialog.show();
    } else {
      // For other launches, the dialog is only shown when the stored version code differs from the
      // installed one. The new code is written first, so each version shows it at most once.
      int currentUpdateCode = 0;
      try {
        PackageInfo pInfo =
            this.getPackageManager().getPackageInfo(this.getPackageName(), 0);

        currentUpdateCode = pInfo.versionCode;

        if (currentCode != currentUpdateCode) {
          batteryOptimizationDialog = new BatteryOptimizationDialog(this, R.style.MyDarkAlert, false, true);
          batteryOptimizationDialog.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

          sharedPreferenceOffline.writeToPreference("current_version", currentUpdateCode);

          batteryOptimizationDialog.setOnCancelListener(
              new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                }
              });

          batteryOptimizationDialog.show();
        }

      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }

    // These intents match the ones startTimer schedules, because PendingIntent matching ignores
    // extras. Cancelling them here clears alarms left over from an earlier instance of the screen.
    intent = new Intent(this, MySecondaryReceiver.class);
    intent1 = new Intent(this, MyThirdBroadcastReceiver.class);
    pendingIntent =
        PendingIntent.getBroadcast(getApplicationContext(), StaticValues.SYNC_JOB_ID, intent, 0);
    pendingIntent2 =
        PendingIntent.getBroadcast(getApplicationContext(), StaticValues.SYNC_JOB_ID_2, intent1, 0);

    alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

    if (alarmManager != null) {
      alarmManager.cancel(pendingIntent);
      alarmManager.cancel(pendingIntent2);
    }

    // Intervals need at least 4 minutes in total. A shorter choice shows a toast and unchecks the
    // box, and a valid one opens IntervalSelectionActivity with the total in minutes.
    mIntervalCheckBox.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b) {
              Intent intent = new Intent(TimerActivity.this, IntervalSelectionActivity.class);
              int totalMinutes = (pickerHour.getValue() * 60 + pickerMin.getValue());

              if (totalMinutes < 4) {
                Toast.makeText(TimerActivity.this, "Selected time is too less", Toast.LENGTH_SHORT)
                    .show();
                mIntervalCheckBox.setChecked(false);
                mIntervalLinesLayout.removeAllViews();
              } else {
                intent.putExtra("total_duration", totalMinutes);
                startActivityForResult(intent, REQUEST_INTERVAL);
              }
            } else {
              mIntervalLinesLayout.removeAllViews();
            }
          }
        });

    // The bottom sheet stays hidden until the first start of a session longer than one hour.
    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

    // Interval positions depend on the total duration, so any picker change drops the chosen
    // intervals and unchecks the box.
    pickerHour.setOnValueChangedListener(
        new NumberPicker.OnValueChangeListener() {
          @Override
          public void onValueChange(NumberPicker numberPicker, int i, int i1) {
            intervalList.clear();
            mIntervalCheckBox.setChecked(false);
            mIntervalLinesLayout.removeAllViews();
          }
        });

    // Same reset as for the hour picker, since the minutes also change the total.
    pickerMin.setOnValueChangedListener(
        new NumberPicker.OnValueChangeListener() {
          @Override
          public void onValueChange(NumberPicker numberPicker, int i, int i1) {
            intervalList.clear();
            mIntervalCheckBox.setChecked(false);
            mIntervalLinesLayout.removeAllViews();
          }
        });
  }

  /**
   * Number of journal entries last counted by the listener set in onStart.
   */
  int count = 0;
  /**
   * Applies the theme color to the status bar, the background and the chronometer. It runs from
   * onCreate and from themeReceiver, which is why it chooses the progress bar again.
   */
  private void doAmoled() {
    getWindow().setStatusBarColor(getResources().getColor(resTheme.getColor()));

    ConstraintLayout constraintLayout = findViewById(R.id.constraintTimer);
    constraintLayout.setBackgroundColor(getResources().getColor(resTheme.getColor()));
    chronometer.setTextColor(getResources().getColor(resTheme.getColor()));

    if (resTheme.checkForAmoled()) {
      mProgressBar = findViewById(R.id.progress2);
      mExtraTimeCheck.setTextColor(getResources().getColor(R.color.colorWhite));
      mExtraTimeCheck.setButtonTintList(getResources().getColorStateList(R.color.amoled_check_color));
      mExtraTimerText.setTextColor(getResources().getColor(R.color.colorWhite));
      mIntervalCheckBox.setTextColor(getResources().getColor(R.color.colorWhite));
      mIntervalCheckBox.setButtonTintList(getResources().getColorStateList(R.color.amoled_check_color));

    } else {
      mProgressBar = findViewById(R.id.progress);
      mExtraTimeCheck.setTextColor(getResources().getColor(R.color.pale_teal));
      mExtraTimeCheck.setButtonTintList(getResources().getColorStateList(R.color.default_check_color));
      mExtraTimerText.setTextColor(getResources().getColor(R.color.pale_teal));
      mIntervalCheckBox.setTextColor(getResources().getColor(R.color.pale_teal));
      mIntervalCheckBox.setButtonTintList(getResources().getColorStateList(R.color.default_check_color));

    }

    // The progress is reset and the interval lines are rebuilt, because the progress bar may now
    // be a different view. generateLines ends by hiding the lines container.
    mProgressBar.setMax(1000);
    mProgressBar.setProgress(0);

    generateLines();
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Counts the stored journals. The journal button is hidden when there are none, and performUp
    // only shows it when count > 0. It is removed in onStop.
    journalCountListener = mQuery.addValueEventListener(
        new ValueEventListener() {
          @Override
          public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            count = 0;

            for (DataSnapshot ds : dataSnapshot.getChildren()) {
              count++;
            }

            if (count < 1) {
              mJournalButton.setVisibility(View.GONE);
            }
          }

          @Override
          public void onCancelled(@NonNull DatabaseError databaseError) {}
        });
  }

  @Override
  protected void onStop() {
    mQuery.removeEventListener(journalCountListener);
    super.onStop();
  }

  /**
   * Splits the target into whole hours and leftover minutes; for example, 5,400,000 ms is 90
   * minutes, which gives hour 1 and minute 30. Seconds are dropped.
   */
  private void setTimeToScrollers() {
    long minutes = TIME_LEFT_IN_MILLIS / 1000 / 60;
    int hours = (int) (minutes / 60);
    int minutesOfHour = (int) (minutes % 60);

    pickerMin.setValue(minutesOfHour);
    pickerHour.setValue(hours);
  }

  /**
   * Formats the target as H:MM:SS when it reaches one hour and as MM:SS otherwise. For example,
   * 3,725,000 ms gives "1:02:05" and 1,200,000 ms gives "20:00".
   */
  public void showInitialTime() {

    long millisInput = TIME_LEFT_IN_MILLIS;
    long minutes = millisInput / 1000 / 60;
    long second = (millisInput / 1000) % 60;

    String hourPrefix = "";
    String m = "";
    String s = "";

    long hours = (minutes / 60);

    if (hours > 0) {
      hourPrefix = hours + ":";
    }

    if (minutes % 60 < 10) {
      m = hourPrefix + "0" + minutes % 60 + ":";
    } else {
      m = hourPrefix + (minutes % 60) + ":";
    }

    if (second < 10) {
      s = m + "0" + second;
    } else {
      s = m + "" + second;
    }

    mTimerText.setText(s);
  }

  LocalBroadcastManager localBroadcastManager;

  @Override
  public void onClick(View view) {

    // Any click first stops a gong that is still playing.
    if (mp != null) {
      if (mp.isPlaying()) {
        mp.stop();
      }
    }

    switch (view.getId()) {
      case R.id.timerStartButton:

        // A one-millisecond animation sets the progress back to 0 before a new session starts.
        ObjectAnimator animation1 = ObjectAnimator.ofInt(mProgressBar, "progress", 0);
        animation1.setDuration(1);
        animation1.setInterpolator(new DecelerateInterpolator());
        animation1.start();
        // The target is read from the pickers at this point, so picker changes made while idle
        // take effect on Start.
        checkedTimeChange();
        if(TIME_LEFT_IN_MILLIS == 0){
          Toast.makeText(this, "Let’s start with at least a minute", Toast.LENGTH_SHORT).show();
          return;
        }

        if(isNewbie){
          isNewbie = false;
          sharedPreferenceOffline.writeToPreference("is_newbie", false);
        }

        // The first session longer than one hour (3,600,000 ms) only opens the battery
        // optimization sheet and returns without starting. The flag is stored, so the next tap on
        // Start proceeds.
        if(!sharedPreferenceOffline.readFromPreference("new_battery_opt_done", false) && TIME_LEFT_IN_MILLIS > 3600000){
          bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
          sharedPreferenceOffline.writeToPreference("new_battery_opt_done", true);
          return;
        }

        isScreenLock = sharedPreferenceOffline.readFromPreference("is_screen_on", true);

        if (isScreenLock) {
          mWakeLock.acquire();
        } else {
          if (mWakeLock.isHeld()) {
            mWakeLock.release();
          }
        }

        showInitialTime();

        currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // When the bell is used instead of vibration, a music volume below 10 shows a hint for
        // 4000 ms.
        if (!isVibrate) {
          if (currentVol < 10) {
            Snackbar.make(
                    coordinatorLayout,
                    "Note: your ringer volume might be too low for you to hear the start and End bells",
                    4000)
                .show();
          }
        }

        RUNNING = true;
        mPrepTime = sharedPreferenceOffline.readFromPreference("prep_duration", 10);

        mPreparationTimerText.setText(mPrepTime + "");

        // Ticks once per second for mPrepTime seconds and shows the seconds left. When it
        // finishes, it plays the tone and calls startTimer. With a 0-second preparation,
        // CountDownTimer finishes at once on start.
        countDownTimer =
            new CountDownTimer(mPrepTime * 1000, 1000) {

              @Override
              public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;

                mPreparationTimerText.setText(second + "");
              }

              @Override
              public void onFinish() {

                playTone();

                mPreparationTimerText.setText("0");
                startTimer();
                mPreparationTimerText.setText("");
              }
            }.start();

        // Switches the screen to its running state: the pickers and the Start button are hidden,
        // and the countdown text, progress bar and interval lines are shown.
        mStart.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mSave.setVisibility(View.GONE);
        mDiscard.setVisibility(View.GONE);
        mIntervalCheckBox.setVisibility(View.GONE);
        mIntervalLinesLayout.setVisibility(View.VISIBLE);

        performDown();
        mArrowMenu.setVisibility(View.GONE);

        mPlay.setVisibility(View.GONE);
        mExtraTimeCheck.setVisibility(View.GONE);
        timeSelectorLayout.setVisibility(View.GONE);
        mTimerText.setVisibility(View.VISIBLE);

        break;

      // Resumes after a pause without a preparation countdown. TIME_DONE is kept, so startTimer
      // only schedules the time that is left.
      case R.id.timerPlayButton:

        startTimer();
        RUNNING = true;
        mProgressBar.setVisibility(View.VISIBLE);

        mSave.setVisibility(View.GONE);
        mDiscard.setVisibility(View.GONE);
        performDown();
        mArrowMenu.setVisibility(View.GONE);

        mPlay.setVisibility(View.GONE);
        mExtraTimeCheck.setVisibility(View.GONE);
        mTimerText.setVisibility(View.VISIBLE);

        break;

      case R.id.timerPauseButton:
        pauseRunningTimer();
        break;

      case R.id.timerSaveButton:
        saveTimerRecord();
        break;

      case R.id.timerDiscardButton:
        discardRecord();
        break;

      case R.id.timerToStatisticsButton:
        // Opens the statistics screen and collapses the menu.
        launchStatistics();
        performDown();
        break;

      default:
        break;

      case R.id.timerViewJournal:
        Intent i = new Intent(this, JournalListActivity.class);
        startActivity(i);
        performDown();
        break;

      case R.id.timer_setting:
        Intent i1 = new Intent(this, SettingActivity.class);
        startActivity(i1);
        performDown();
        break;

      case R.id.timerDurationText:
        setNewDuration();
        break;

      case R.id.menuArrowButton:
        if (isDown) {
          performUp();
        } else {
          performDown();
        }
        break;

      case R.id.menu_plus_button:
        addManualRecord();
        performDown();
        break;

      case R.id.bottom_ignore:
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        break;

      // Records that the hint was acted on and, from M on, opens the system battery optimization
      // settings. If no activity handles that intent, the error is caught. The sheet is hidden in
      // both cases.
      case R.id.bottom_go:

        Intent intent = new Intent();
        try {
          PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
          sharedPreferenceOffline.writeToPreference("battery_opt_hint", true);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            startActivity(intent);
          }
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
        }
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        break;
    }
  }

  private void addManualRecord() {
    Intent i1 = new Intent(TimerActivity.this, AddRecordActivity.class);
    startActivity(i1);
  }

  /**
   * Reads the vibrate preference on every call and either vibrates for 1000 ms or plays the gong.
   * Releasing the old player before creating a new one means only one player is held at a time.
   */
  private void playTone() {
    isVibrate = sharedPreferenceOffline.readFromPreference("is_vibrate", false);

    if (isVibrate) {
      Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
      } else {
        vibrator.vibrate(1000);
      }
    } else {
      if (mp != null) {
        mp.release();
      }
      mp = MediaPlayer.create(this, R.raw.gong);
      mp.start();
    }
  }

  /**
   * Computes the target in long arithmetic from the pickers; for example, 1 hour and 30 minutes
   * gives 90 minutes, which is 5,400,000 ms.
   */
  private void checkedTimeChange() {

    int totalMinutes = (pickerHour.getValue()) * 60 + pickerMin.getValue();
    TIME_LEFT_IN_MILLIS = totalMinutes * 60L * 1000L;
    // total milli seconds
  }

  /**
   * Shows the pickers again in place of the countdown text.
   */
  private void setNewDuration() {

    timeSelectorLayout.setVisibility(View.VISIBLE);
    mTimerText.setVisibility(View.GONE);
  }

  private void launchStatistics() {
    Intent i1 = new Intent(TimerActivity.this, StatisticsActivity.class);
    startActivity(i1);
    performDown();
  }

  /**
   * Adds the current segment (now minus the chronometer base) to TIME_DONE. It then cancels the
   * preparation countdown, the alarms, the work, the service, the silenced ringer and the wake
   * lock, and offers Save and Discard.
   */
  private void pauseRunningTimer() {

    long timeElapsed = SystemClock.elapsedRealtime() - chronometer.getBase();
    TIME_DONE += timeElapsed;

    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    chronometer.stop();

    mPause.setVisibility(View.GONE);

    // Play resumes a session that has already run; Start appears only when nothing has been
    // counted yet.
    if (TIME_DONE > 0) {
      mPlay.setVisibility(View.VISIBLE);
    } else {
      mStart.setVisibility(View.VISIBLE);
    }

    if (alarmManager != null) {
      alarmManager.cancel(pendingIntent);
      alarmManager.cancel(pendingIntent2);
    }

    // cancelAllWork cancels every WorkManager request of the app, including the one enqueued by
    // startTimer.
    WorkManager.getInstance().cancelAllWork();

    mSave.setVisibility(View.VISIBLE);
    mDiscard.setVisibility(View.VISIBLE);

    // The extra-time checkbox appears only after the target has been passed, so the user can
    // choose whether the overrun is saved.
    if (TIME_DONE > TIME_LEFT_IN_MILLIS) {
      mExtraTimeCheck.setVisibility(View.VISIBLE);
      mExtraTimerText.setText("");
    }

    stopService(new Intent(this, TimerRunningService.class));

    // The service reads this static flag; it is cleared together with stopping the service.
    TimerRunningService.IS_TIMER_RUNNING = false;
    stopRingerMode();
    RUNNING = false;

    if (mWakeLock.isHeld()) {

      mWakeLock.release();
    }
  }

  /**
   * Puts back the ringer mode captured in onCreate or setRingerMode, but only when the "ringer"
   * preference allows ringer changes.
   */
  private void stopRingerMode() {

    boolean isRingingAllowed = sharedPreferenceOffline.readFromPreference("ringer", false);
    if (isRingingAllowed) {
      NotificationManager notificationManager =
          (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
          && Build.VERSION_CODES.M <= android.os.Build.VERSION.SDK_INT
          && notificationManager.isNotificationPolicyAccessGranted()) {
        audioManager.setRingerMode(CURRENT_RINGER_MODE);
      } else {
        audioManager.setRingerMode(CURRENT_RINGER_MODE);
      }
    }
  }

  /**
   * Discarding resets the session without writing anything.
   */
  private void discardRecord() {

    stopTimer();
  }

  private void saveTimerRecord() {

    saveToDB();
  }

  /**
   * Less than 60,000 ms of accumulated time shows an error and saves nothing. The session stays
   * paused, so it can still be resumed or discarded.
   */
  private void saveToDB() {

    if (TIME_DONE < 60000) {
      new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDarkAlert))
          .setTitle("Error")
          .setMessage("Let’s start with at least a minute")
          .setPositiveButton(
              "OK",
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
              })
          .show();
    } else {

      saveToFirebase();
    }
  }

  /**
   * Collapses the menu, hiding settings, statistics, manual add and journal buttons and pointing
   * the arrow down.
   */
  private void performDown() {

    mArrowMenu.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_down));
    mSettingButton.setVisibility(View.GONE);
    mStatistics.setVisibility(View.GONE);
    mAddManually.setVisibility(View.GONE);
    mJournalButton.setVisibility(View.GONE);
    isDown = true;
  }

  /**
   * Expands the menu; the journal button is only shown when the last count found at least one
   * entry.
   */
  private void performUp() {

    mArrowMenu.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_up));
    mSettingButton.setVisibility(View.VISIBLE);
    mStatistics.setVisibility(View.VISIBLE);
    mAddManually.setVisibility(View.VISIBLE);
    if (count > 0) {
      mJournalButton.setVisibility(View.VISIBLE);
    }

    isDown = false;
  }

  /**
   * With no stored time zone, the device default is used for formatting and is not saved.
   */
  private void saveToFirebase() {

    if (timeZoneId.equals("")) {
      timeZoneId = TimeZone.getDefault().getID();
    }

    long timeToStore = 0;

    // An overrun is stored in full only when the extra-time box is checked; otherwise it is capped
    // at the target. For example, with a 20-minute target and 23 minutes done, the stored value is
    // 1,380,000 when checked and 1,200,000 when not.
    if (TIME_DONE > TIME_LEFT_IN_MILLIS) {
      // if exceeded
      if (mExtraTimeCheck.isChecked()) {
        timeToStore = TIME_DONE;
      } else {
        timeToStore = TIME_LEFT_IN_MILLIS;
      }

    } else {
      timeToStore = TIME_DONE;
    }

    // push() creates a new child key locally. The same key names the record and links the journal
    // entry to it.
    String uuid = databaseReferenceUser.push().getKey();

    SimpleDateFormat sdfDate = new SimpleDateFormat("dd MMM yyyy"); // Date Format.
    SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm aa "); // Time Format.

    // Date and time strings are fixed at save time in the chosen zone, using startTime.
    sdfDate.setTimeZone(TimeZone.getTimeZone(timeZoneId));
    sdfTime.setTimeZone(TimeZone.getTimeZone(timeZoneId));

    String startTimeString = sdfTime.format(startTime);
    String dateString = sdfDate.format(startTime);

    System.out.println(startTimeString);
    System.out.println(dateString);

    // Duration text is MM:SS, and the minutes are not wrapped into hours; for example, 4,570,000
    // ms gives "76:10".
    long secondsOnly = (timeToStore / 1000) % 60;
    long minutesOnly = (timeToStore / 1000) / 60;

    String durationText = "";

    if (minutesOnly < 10) {
      durationText = "0" + minutesOnly + ":";
    } else {
      durationText = minutesOnly + ":";
    }

    if (secondsOnly < 10) {
      durationText += "0" + secondsOnly;
    } else {
      durationText += secondsOnly;
    }

    Record record = new Record(startTime, timeToStore, dateString, durationText, startTimeString);

    databaseReferenceUser.child(uuid).setValue(record);

    // Opens the journal entry screen when journals are on, or the badge screen otherwise, and then
    // resets the timer.
    Intent intent = new Intent(this, StatisticsActivity.class);
    boolean isJournalOn = sharedPreferenceOffline.readFromPreference("journals", false);

    if (isJournalOn) {
      intent = new Intent(this, JournelEnterActivity.class);
      // The journal entry carries the record key and the record's strings, with " MINS" added to
      // the duration.
      intent.putExtra(
          "JournalNew",
          new JournalItem(
              uuid,
              record.getDateString(),
              record.getStartTimeString(),
              record.getDurationString() + " MINS",
              record.getDuration(),
              record.getStartTime(),
              ""));
    } else {
      intent = new Intent(this, BadgeActivity.class);
    }

    startActivity(intent);

    stopTimer();
  }

  /**
   * Calls pauseRunningTimer first so that everything scheduled is cancelled, then clears the
   * counters and startTime and returns the UI to the idle state.
   */
  private void stopTimer() {

    pauseRunningTimer();

    if (mp != null) {
      if (mp.isPlaying()) {
        mp.stop();
      }
    }

    TIME_DONE = 0;
    startTime = 0;
    RUNNING = false;

    stopService(new Intent(this, TimerRunningService.class));

    mProgressBar.setProgress(0);
    mProgressBar.setVisibility(View.GONE);

    mSave.setVisibility(View.GONE);
    mDiscard.setVisibility(View.GONE);
    mExtraTimerText.setText("");
    mMinutesCompleted.setText("");
    mPreparationTimerText.setText("");
    performDown();
    mArrowMenu.setVisibility(View.VISIBLE);

    showInitialTime();

    mPlay.setVisibility(View.GONE);
    mStart.setVisibility(View.VISIBLE);

    // The interval box is shown again unchecked only while the preference is on; the lines
    // container is hidden either way.
    if (sharedPreferenceOffline.readFromPreference("is_interval", false)) {
      mIntervalCheckBox.setVisibility(View.VISIBLE);
      mIntervalCheckBox.setChecked(false);
      mIntervalLinesLayout.removeAllViews();
    }
    mExtraTimeCheck.setVisibility(View.GONE);
    timeSelectorLayout.setVisibility(View.VISIBLE);
    mTimerText.setVisibility(View.GONE);
    mIntervalLinesLayout.setVisibility(View.GONE);

    // Puts the pickers back to the current target.
    setTimeToScrollers();
  }

  private void startTimer() {

    // The service, the alarms and the worker are only scheduled while time remains. A resume after
    // an overrun only restarts the chronometer.
    if (TIME_DONE < TIME_LEFT_IN_MILLIS) {

      WORK_ID = UUID.randomUUID().toString();

      Intent intent = new Intent(this, TimerRunningService.class);
      intent.putExtra("minute", TIME_LEFT_IN_MILLIS);
      intent.putExtra("done_minutes", TIME_DONE);

      // Intervals go to the service only when the preference is on, the box is checked and a
      // selection exists.
      if (sharedPreferenceOffline.readFromPreference("is_interval", false)) {
        if (mIntervalCheckBox.isChecked()) {
          if (!intervalList.isEmpty()) {
            intent.putIntegerArrayListExtra("selected_intervals", intervalList);
          }
        }
      }

      intent.putExtra("exact_uuid", WORK_ID);

      ContextCompat.startForegroundService(this, intent);

      this.intent = new Intent(this, MySecondaryReceiver.class);
      this.intent.putExtra("exact_uuid", WORK_ID);

      this.intent1 = new Intent(this, MyThirdBroadcastReceiver.class);
      this.intent1.putExtra("exact_uuid", WORK_ID);

      // FLAG_UPDATE_CURRENT replaces the extras of the matching PendingIntent, so the receivers
      // get this run's WORK_ID.
      pendingIntent =
          PendingIntent.getBroadcast(
              getApplicationContext(),
              StaticValues.SYNC_JOB_ID,
              this.intent,
              PendingIntent.FLAG_UPDATE_CURRENT);

      pendingIntent2 =
          PendingIntent.getBroadcast(
              getApplicationContext(),
              StaticValues.SYNC_JOB_ID_2,
              this.intent1,
              PendingIntent.FLAG_UPDATE_CURRENT);

      // Both alarms fire after the remaining time; for example, a 1,200,000 ms target with 300,000
      // ms done fires 900,000 ms from now. Up to M setExact is used, and newer releases use
      // setExactAndAllowWhileIdle, which may also fire in Doze.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {

        alarmManager.setExact(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + TIME_LEFT_IN_MILLIS - TIME_DONE,
            pendingIntent);

      } else {

        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + TIME_LEFT_IN_MILLIS - TIME_DONE,
            pendingIntent);
      }

      // The second alarm counts the same remaining time on the elapsed-realtime clock, so changes
      // to the wall clock do not move it.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {

        alarmManager.setExact(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + TIME_LEFT_IN_MILLIS - TIME_DONE,
            pendingIntent2);
      } else {

        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + TIME_LEFT_IN_MILLIS - TIME_DONE,
            pendingIntent2);
      }

      // The worker receives the remaining milliseconds as "val" together with the session id.
      Data data =
          new Data.Builder()
              .putLong("val", (TIME_LEFT_IN_MILLIS - TIME_DONE))
              .putString("exact_uuid", WORK_ID)
              .build();
      OneTimeWorkRequest oneTimeWorkRequest =
          new OneTimeWorkRequest.Builder(MyWorker.class).setInputData(data).build();
      WorkManager.getInstance().enqueue(oneTimeWorkRequest);
    }

    isScreenLock = sharedPreferenceOffline.readFromPreference("is_screen_on", true);

    if (isScreenLock) {
      mWakeLock.acquire();
    } else {
      if (mWakeLock.isHeld()) {
        mWakeLock.release();
      }
    }

    // Every chronometer tick redraws the countdown through showChangeTime.
    chronometer.setOnChronometerTickListener(
        new Chronometer.OnChronometerTickListener() {
          @Override
          public void onChronometerTick(Chronometer chronometer) {
            showChangeTime();
          }
        });

    // The base is set to now, so the chronometer only measures the current segment; earlier
    // segments are already in TIME_DONE.
    chronometer.setBase(SystemClock.elapsedRealtime());
    chronometer.start();

    if (startTime == 0) {
      startTime = System.currentTimeMillis();
    }

    mPause.setVisibility(View.VISIBLE);
    mStart.setVisibility(View.GONE);
    mPlay.setVisibility(View.GONE);

    // Silences the ringer for the session when that is allowed.
    setRingerMode();
  }

  /**
   * Asks for a time zone only when none is stored; initDialogs must run before the dialog is
   * launched.
   */
  private void checkTimeZoneIsSet() {

    if (timeZoneId.equals("")) {
      initDialogs();
      launchDefaultTimezoneDialog();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The preference may have changed in settings. The checkbox is only shown again while no
    // session is running.
    isIntervalAllowed = sharedPreferenceOffline.readFromPreference("is_interval", false);
    if (isIntervalAllowed) {
      if(!RUNNING){
        mIntervalCheckBox.setVisibility(View.VISIBLE);
      }

    } else {
      mIntervalCheckBox.setVisibility(View.GONE);
      mIntervalLinesLayout.removeAllViews();
    }

    // After the battery dialog created in onCreate has closed, the time zone prompt is repeated on
    // every resume until a zone is stored.
    if (batteryOptimizationDialog != null) {
      if (!batteryOptimizationDialog.isShowing()) {
        if (timeZoneId.equals("")) {
          initDialogs();
          launchDefaultTimezoneDialog();
        }
      }
    }
  }

  /**
   * From M on, the ringer can only be changed with notification policy access, and the current
   * mode is captured first so it can be restored. Below M the phone is silenced without a new
   * capture, so the onCreate value is restored.
   */
  private void setRingerMode() {

    NotificationManager notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    boolean isRingingAllowed = sharedPreferenceOffline.readFromPreference("ringer", false);

    if (isRingingAllowed) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (notificationManager.isNotificationPolicyAccessGranted()) {
          CURRENT_RINGER_MODE = audioManager.getRingerMode();
          audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else {
          System.out.println("----------->permission is not given");
        }
      } else {
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
      }
    }
  }

  /**
   * The remaining time is the target minus TIME_DONE minus the current segment. A negative value
   * switches to the overrun display.
   */
  private void showChangeTime() {

    long millis_left = TIME_LEFT_IN_MILLIS;

    long timeElapsed = SystemClock.elapsedRealtime() - chronometer.getBase();
    long millisUntilFinished = millis_left - TIME_DONE - timeElapsed;

    if (millisUntilFinished >= 0) {

      millis_left -= TIME_DONE;
      long second = (millisUntilFinished / 1000) % 60;
      long minute = (millisUntilFinished / 1000) / 60;

      // The progress is the share done in thousandths, rounded, since millis_left + TIME_DONE
      // equals the target. For example, with a 1,200,000 ms target, 300,000 ms done and 300,000 ms
      // elapsed, the text is "10:00" and the progress is 500. The 1100 ms animation spans one
      // tick.
      ObjectAnimator animation1 =
          ObjectAnimator.ofInt(mProgressBar, "progress", (int) ((timeElapsed + TIME_DONE) * 1000.0 / (millis_left+ TIME_DONE) + 0.5));
      animation1.setDuration(1100);
      animation1.setInterpolator(new DecelerateInterpolator());
      animation1.start();

      String hourPrefix = "";
      String s = "";
      String m = "";
      long hours = (minute / 60);

      if (hours > 0) {
        hourPrefix = (minute / 60) + ":";
      }

      if (minute % 60 < 10) {
        m = hourPrefix + "0" + minute % 60 + ":";
      } else {
        m = hourPrefix + (minute % 60) + ":";
      }

      if (second < 10) {
        s = m + "0" + second;
      } else {
        s = m + "" + second;
      }

      mTimerText.setText(s);
      mTimerText.requestLayout();

    } else {

      // After the target is passed, the display shows 00:00, the full bar and the whole minutes of
      // the target. The overrun is shown in seconds below one minute and in minutes from then on;
      // for example, 45,000 ms gives "+45 sec" and 90,000 ms gives "+1 minute".
      timeElapsed += TIME_DONE;
      long extraTime = timeElapsed - millis_left;
      long timeCompleted = millis_left / 1000;
      timeCompleted = timeCompleted / 60;

      mIntervalLinesLayout.setVisibility(View.GONE);
      mTimerText.setText("00:00");
      mProgressBar.setProgress(1000);

      if (timeCompleted == 1) {
        mMinutesCompleted.setText(timeCompleted + " minute completed");
      } else {
        mMinutesCompleted.setText(timeCompleted + " minutes completed");
      }

      timeCompleted = (extraTime / 1000) / 60;
      if (timeCompleted < 1) {
        timeCompleted = (extraTime / 1000) % 60;
        mExtraTimerText.setText("+" + timeCompleted + " sec");
        mExtraTimeCheck.setText("+" + timeCompleted + " sec");
      } else {
        if (timeCompleted == 1) {
          mExtraTimerText.setText("+" + timeCompleted + " minute");
          mExtraTimeCheck.setText("+" + timeCompleted + " minute");
        } else {
          mExtraTimerText.setText("+" + timeCompleted + " minutes");
          mExtraTimeCheck.setText("+" + timeCompleted + " minutes");
        }
      }
    }
  }

  /**
   * Called by resultReceiver; sets a new target in minutes and updates both the text and the
   * pickers.
   */
  public void newDuration(int minutes) {

    TIME_LEFT_IN_MILLIS = (minutes * 60 * 1000);

    showInitialTime();
    setTimeToScrollers();
  }

  @Override
  protected void onDestroy() {
    // Unregisters both local receivers registered in onCreate.
    if (localBroadcastManager != null) {
      localBroadcastManager.unregisterReceiver(resultReceiver);
      localBroadcastManager.unregisterReceiver(themeReceiver);
    }

    // Leaving the screen cancels the preparation countdown, the alarms and all enqueued work and
    // stops the service, so a running session does not survive the activity.
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    alarmManager.cancel(pendingIntent);
    alarmManager.cancel(pendingIntent2);
    WorkManager.getInstance().cancelAllWork();

    stopService(new Intent(this, TimerRunningService.class));

    stopRingerMode();
    if (mWakeLock.isHeld()) {
      mWakeLock.release();
    }
    // Frees the player that onCreate or playTone last created.
    if (mp != null) {
      mp.release();
    }
    super.onDestroy();
  }

  /**
   * Uses reflection to reach NumberPicker's private "mSelectionDivider" field and sets it to a
   * transparent drawable. If the field does not exist, the picker is left unchanged, and access
   * errors are only printed.
   */
  private void setDividerColor(NumberPicker picker, int color) {
    Field[] pickerFields = NumberPicker.class.getDeclaredFields();
    for (Field pf : pickerFields) {
      if (pf.getName().equals("mSelectionDivider")) {
        pf.setAccessible(true);
        try {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pf.set(picker, new ColorDrawable(getColor(android.R.color.transparent)));
          } else {
            pf.set(picker, new ColorDrawable(getResources().getColor(android.R.color.transparent)));
          }

        } catch (IllegalArgumentException ex) {
          ex.printStackTrace();
        } catch (Resources.NotFoundException ex) {
          ex.printStackTrace();
        } catch (IllegalAccessException ex) {
          ex.printStackTrace();
        }
        break;
      }
    }
  }

  /**
   * Only records the binding state in isBound.
   */
  private ServiceConnection mConnection =
      new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder binder) {
          isBound = true;
        }

        public void onServiceDisconnected(ComponentName className) {
          isBound = false;
        }
      };

  /**
   * Sets a new duration from the "b" extra in minutes, which defaults to 20.
   */
  private BroadcastReceiver resultReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          int minutes = intent.getIntExtra("b", 20);

          newDuration(minutes);
        }
      };
  /**
   * Restyles the screen when the theme changes elsewhere.
   */
  private BroadcastReceiver themeReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          doAmoled();
        }
      };

  /**
   * On an idle screen, back resets the state and leaves. During a session, it asks first: Discard
   * resets but stays on this screen, and Continue changes nothing.
   */
  @Override
  public void onBackPressed() {

    if (mp != null) {
      if (mp.isPlaying()) {
        mp.stop();
      }
    }

    if (TIME_DONE <= 0 && !RUNNING) {

      stopTimer();

      super.onBackPressed();
    } else {
      AlertDialog.Builder builder =
          new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDarkAlert));
      builder.setTitle("Alert");
      builder.setMessage("This will discard your current progress. Are you sure you wish to Discard?");
      builder.setPositiveButton(
          "Discard",
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              stopTimer();
            }
          });
      builder.setNegativeButton(
          "Continue",
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
          });
      builder.show();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

    // Check which request we're responding to
    super.onActivityResult(requestCode, resultCode, data);

    // On failure, the box is only unchecked when the result does not report completion. On
    // success, the returned intervals replace the list, are sorted ascending and are drawn.
    if (requestCode == REQUEST_INTERVAL) {
      if (resultCode == IntervalSelectionActivity.FAILED_RES) {

        if (!data.getBooleanExtra("isComplete", false)) {
          mIntervalCheckBox.setChecked(false);
          mIntervalLinesLayout.removeAllViews();
        }

      } else if (resultCode == IntervalSelectionActivity.SUCCESS_RES) {
        if (data != null) {
          intervalList = data.getIntegerArrayListExtra("selected_intervals");

          Collections.sort(intervalList);

          for (int n : intervalList) {
            System.out.println(n + "");
          }
          showIntervals();
        }
      }
    }
  }

  /**
   * Measures the timer layout height now, since generateLines positions the lines against it.
   * generateLines leaves the lines hidden until Start shows the container.
   */
  private void showIntervals() {

    mIntervalLinesLayout.setVisibility(View.VISIBLE);
    layoutHeight = findViewById(R.id.constraintTimer).getHeight();

    generateLines();
  }

  int layoutHeight = 0;

  /**
   * Same check as checkTimeZoneIsSet, open to other classes.
   */
  public void checkTimeZone() {

    if (timeZoneId.equals("")) {

      initDialogs();
      launchDefaultTimezoneDialog();
    }
  }

  /**
   * Builds the dialog showing the device zone's display name. From N on, it also builds a region
   * list with one locale per distinct non-blank country code, keeping the first locale seen,
   * sorted by display country name.
   */
  private void initDialogs() {

    TimeZone tz = TimeZone.getDefault();
    String timeZone = tz.getDisplayName();

    currentDialog = new CurrentTimeZoneDialog(this, R.style.MyDarkAlert, timeZone, this);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

      Locale[] locale = Locale.getAvailableLocales();
      ArrayList<String> countries = new ArrayList<String>();
      ArrayList<Locale> availableLocales = new ArrayList<Locale>();

      String country;
      for (Locale loc : locale) {

        country = loc.getCountry();
        if (country.trim().length() > 0 && !countries.contains(country)) {
          countries.add(country);
          availableLocales.add(loc);
        }
      }
      if (!countries.isEmpty()) {
        // sorting
        Collections.sort(
            availableLocales,
            new Comparator<Locale>() {
              @Override
              public int compare(Locale locale, Locale t1) {
                return locale.getDisplayCountry().compareTo(t1.getDisplayCountry());
              }
            });
        dialogRegion = new RegionSelectionDialog(this, R.style.MyDarkAlert, this, availableLocales);
      }
    }
  }

  /**
   * initDialogs must have run first, since it creates currentDialog.
   */
  public void launchDefaultTimezoneDialog() {

    currentDialog.show();
  }

  /**
   * Draws one line per interval, each 80 dp wide and 1 px tall, on a cleared container, using the
   * total from the pickers. For example, at a density of 2.0 the lines are 160 px wide.
   */
  private void generateLines() {

    mIntervalLinesLayout.bringToFront();

    mIntervalLinesLayout.removeAllViews();
    mIntervalLinesLayout.setVisibility(View.VISIBLE);
    int totalMinutes = (pickerHour.getValue()) * 60 + pickerMin.getValue();
    int width = 80;
    int thickness = 1;

    int widthPx = (int) (width * getResources().getDisplayMetrics().density);

    for (int intervalSeconds : intervalList) {

      LinearLayout linearLayout = new LinearLayout(this);
      linearLayout.setBackgroundColor(getResources().getColor(R.color.faded_white_color));
      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(widthPx, thickness);
      linearLayout.setLayoutParams(params);

      // The interval value is scaled against the total in seconds (totalMinutes * 60). For
      // example, 600 on a 20 minute total with a 1200 px container gives 600 px, which is halfway.
      // layoutHeight is 0 until showIntervals runs, and then every line sits at the top.
      int topMarginPx = (intervalSeconds * layoutHeight) / (totalMinutes * 60);
      params.setMargins(0, topMarginPx, 0, 0);

      if (linearLayout.getParent() != null) {
        ((ViewGroup) linearLayout.getParent()).removeView(linearLayout);
      }
      mIntervalLinesLayout.addView(linearLayout, params);
    }

    mIntervalLinesLayout.setVisibility(View.GONE);
  }

  /**
   * Opens the zone list for the zone ids of the chosen region.
   */
  @Override
  public void regionSelected(String[] zoneIds) {

    showTimeZoneDialog(zoneIds);
  }

  @Override
  public void timeZoneSelected(String id) {

    saveTimeZone(id);
  }

  /**
   * Cancelling the zone list goes back to the region list, which only exists from N on.
   */
  @Override
  public void timeZoneCancelled() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      dialogRegion.show();
    }
  }

  public void launchSelectTimeZoneDialog() {
    showRegionDialog();
  }

  /**
   * Below N no region list is built, so every available zone id is offered at once.
   */
  public void showRegionDialog() {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      dialogRegion.show();
    } else {

      showTimeZoneDialog(TimeZone.getAvailableIDs());
    }
  }

  public void showTimeZoneDialog(String[] suppliedTimeZone) {

    timeZoneDialog = new TimeZoneSelectionDialog(this, R.style.MyDarkAlert, this, suppliedTimeZone);
    timeZoneDialog.show();
  }

  /**
   * Closes all selection dialogs and asks for confirmation in a dialog that cannot be dismissed.
   * The zone is stored only when Ok is pressed. Records already saved keep their formatted
   * strings.
   */
  public void saveTimeZone(String id) {

    dismissAllDialogs();
    AlertDialog.Builder builder =
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDarkAlert))
            .setTitle("Alert")
            .setMessage("Note: your existing data will not get Changed")
            .setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {

                    sharedPreferenceOffline.writeToPreference("current_time_zone", id);
                    timeZoneId = id;
                  }
                });

    builder.setCancelable(false);

    builder.show();
  }

  /**
   * Each dialog is null until it is first built, hence the checks.
   */
  private void dismissAllDialogs() {

    if (dialogRegion != null) {
      dialogRegion.dismiss();
    }

    if (currentDialog != null) {
      currentDialog.dismiss();
    }

    if (timeZoneDialog != null) {
      timeZoneDialog.dismiss();
    }
  }
}

/*
 * Runs the settings screen. It reads each option from the local preference store and shows it on
 * buttons and switches. On every change it writes the preference back and then uploads the full
 * set of options as one object to the user's settings node in the realtime database. The layout
 * holds two parallel sets of switches; doAmoled picks the set matching the current theme, rebinds
 * the switch fields to it and wires its listeners, so every later call reaches the visible set.
 * Journal export chains a journals read, a records read, a background formatting task and a file
 * write, while a time zone change walks region and zone dialogs through callback interfaces and
 * can rewrite stored date and time strings.
 */
package com.garvodor.strive_minutes.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.garvodor.strive_minutes.Adapter.CustomDialog;
import com.garvodor.strive_minutes.Adapter.PrepTimeDialog;
import com.garvodor.strive_minutes.Custom.RegionSelectionDialog;
import com.garvodor.strive_minutes.Custom.TimeZoneSelectionDialog;
import com.garvodor.strive_minutes.Model.JournalItem;
import com.garvodor.strive_minutes.Model.Record;
import com.garvodor.strive_minutes.Model.UserSettings;
import com.garvodor.strive_minutes.R;
import com.garvodor.strive_minutes.Util.MyInternalBroadcastReceiver;
import com.garvodor.strive_minutes.Util.ResTheme;
import com.garvodor.strive_minutes.Util.SharedPreferenceOffline;
import com.garvodor.strive_minutes.Util.ThemeChangedBroadcast;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as the click handler for every plain button and as the callback target for the region and
 * time zone dialogs, which call back into regionSelected, timeZoneSelected and timeZoneCancelled.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener , RegionSelectionDialog.regionDialogInterface, TimeZoneSelectionDialog.TimeZoneInterface {

    /**
     * Package name placed in the store market link that rateUs opens.
     */
    public static final String APP_PNAME = "com.garvodor.strive_minutes";
    boolean isFirstLaunch = true;
    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult matches it to
     * resume the journal export.
     */
    public static final int REQUEST_WRITE_EXTERNAL = 22;
    /**
     * Default session length in minutes, loaded in onCreate and replaced by changeDefaultVal;
     * CustomDialog is built from it.
     */
    int duration;
    /**
     * Prep time in seconds, shown on its button as for example "10 s"; PrepTimeDialog is built
     * from it and changePrepVal replaces it.
     */
    int prepTime;
    FirebaseUser currentUser;
    SharedPreferenceOffline sharedPreferenceOffline;
    ResTheme resTheme;
    //Firebase Basic
    FirebaseAuth mAuth;
    /**
     * Points at settings/<uid>/primary; saveNewSettings overwrites this whole node on each call.
     */
    DatabaseReference databaseReferenceUser;
    //Views
    Button mDefaultDuration, mSpreadTheWord, mLogout , mFeedbackSupport , mLegal , mPrepTime , mTimeZone;
    ImageButton mClose;
    ImageButton mRate;
    /**
     * The six switch fields mDND, mGoogleFitSwitch, mIntervalSwitch, mJournalSwitch,
     * mScreenLockSwitch and mVibrateSwitch are reassigned by doAmoled to the themed copy in the
     * layout, so after it runs they always name whichever set is visible.
     */
    Switch mDND;
    Switch mGoogleFitSwitch;
    Switch mIntervalSwitch;
    TextView mDefaultDurationTextView;
    TextView mMadeBy;
    TextView mNutcracker;
    ImageView mMadeHeart;
    CoordinatorLayout coordinatorLayout;
    ImageButton mInfo;
    Button mLaunchTutorial;
    Button mReminder;
    Switch mScreenLockSwitch;
    TextView screenLockText;
    Switch mVibrateSwitch;
    ImageButton mSleepInfo;
    ConstraintLayout mConstraintLayout;
    /**
     * Holds the info snackbar currently shown so a touch on the layout can dismiss it; set back to
     * null once dismissed.
     */
    Snackbar mSnackbar;
    Switch mAmoledSwitch;
    TextView mVersionText;
    Button mExportJournal;
    Switch mJournalSwitch;
    /**
     * Overlay shown while a journal export or a record time zone rewrite is running.
     */
    RelativeLayout mLoadingView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        mAuth = FirebaseAuth.getInstance();
        // The screen needs a signed-in user, anonymous or not, because its uid names the settings,
        // journals and records nodes used throughout.
        currentUser = mAuth.getCurrentUser();

        sharedPreferenceOffline = SharedPreferenceOffline.getInstance(this);

        databaseReferenceUser = FirebaseDatabase.getInstance().getReference("settings")
                .child(currentUser.getUid()).child("primary");

        //Getting from SHaredPreference
        duration = sharedPreferenceOffline.readFromPreference("duration", 20);
        // These defaults, 20 minutes and 10 seconds, match those in saveNewSettings, so a missing
        // key is shown and uploaded as the same value.
        prepTime = sharedPreferenceOffline.readFromPreference("prep_duration", 10);
        //SETTING PREFERENCES CONTENT
        mDefaultDuration = (Button) findViewById(R.id.settingDefaultDuraionButton);
        mSpreadTheWord = (Button) findViewById(R.id.settingSpreadWordButton);
        mLogout = (Button) findViewById(R.id.settingLogoutButton);
        mClose = (ImageButton) findViewById(R.id.settingCloseButton);
        mRate = (ImageButton) findViewById(R.id.settingRateUsButton);
        mDND = (Switch) findViewById(R.id.settingDNDSwitch);
        mGoogleFitSwitch = (Switch) findViewById(R.id.setting_googlefit_switch);
        mIntervalSwitch = (Switch) findViewById(R.id.setting_interval_switch);
        mJournalSwitch = (Switch) findViewById(R.id.settingJournalSwitch);
        mDefaultDurationTextView = (TextView) findViewById(R.id.settingDefaultDurationText);
        mFeedbackSupport = (Button) findViewById(R.id.settingFeedbackSupport);
        mLegal = (Button) findViewById(R.id.settingLegal);
        mMadeBy = (TextView) findViewById(R.id.settingMadeBy);
        mNutcracker = (TextView) findViewById(R.id.settingByNutcracker);
        mMadeHeart = (ImageView) findViewById(R.id.settingHeartMade);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.settingCoordinator);
        mInfo = (ImageButton) findViewById(R.id.infoButton);
        mLaunchTutorial = (Button) findViewById(R.id.settingLauchTutorial);
        mReminder = (Button) findViewById(R.id.setting_reminder_button);
        mPrepTime = (Button) findViewById(R.id.setting_prep_time_button);
        mScreenLockSwitch = (Switch) findViewById(R.id.setting_screen_lock_switch);
        mVibrateSwitch = (Switch) findViewById(R.id.setting_vibrate_switch);
        mSleepInfo = (ImageButton) findViewById(R.id.sleep_info_button);
        mConstraintLayout = (ConstraintLayout) findViewById(R.id.settingConstarint);
        mAmoledSwitch = (Switch) findViewById(R.id.setting_amoled_switch);
        mVersionText = (TextView) findViewById(R.id.settingVersionText);
        mTimeZone = (Button)findViewById(R.id.timeZoneButton);
        mExportJournal = (Button)findViewById(R.id.exportJournal);
        mLoadingView = (RelativeLayout)findViewById(R.id.progressWindow);
        isFirstLaunch = true;

        //Theme Config
        resTheme = ResTheme.getInstance(this);
        // doAmoled runs before the listeners below are set: it chooses the themed switch set and
        // restores its states. The listeners below then go onto whichever set it chose, replacing
        // the ones it attached to the DND, screen lock and vibrate switches.
        doAmoled();

        mDefaultDuration.setOnClickListener(this);
        mSpreadTheWord.setOnClickListener(this);
        mFeedbackSupport.setOnClickListener(this);
        mLegal.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mRate.setOnClickListener(this);
        mMadeBy.setOnClickListener(this);
        mNutcracker.setOnClickListener(this);
        mMadeHeart.setOnClickListener(this);
        mDefaultDurationTextView.setOnClickListener(this);
        mLaunchTutorial.setOnClickListener(this);
        mPrepTime.setOnClickListener(this);
        mExportJournal.setOnClickListener(this);
        // The tutorial and reminder buttons are hidden here, though onClick still handles their
        // IDs.
        mLaunchTutorial.setVisibility(View.GONE);
        mInfo.setOnClickListener(this);
        mReminder.setOnClickListener(this);
        mSleepInfo.setOnClickListener(this);
        // Anonymous users get a Login label; onResume sets the label again on every return, so a
        // sign-in made on another screen shows up here.
        if(currentUser.isAnonymous()){
            mLogout.setText("Login");
        }

        mReminder.setVisibility(View.GONE);
        //Duration Display---------------------
        int hrs = duration / 60;
        int mins = duration % 60;
        mDefaultDuration.setText(hrs + "hr " + mins + "mins");
        mPrepTime.setText(prepTime + " s");
        //Timezone
        String currentTimeZone = sharedPreferenceOffline.readFromPreference("current_time_zone","N/A");
        // On the first visit the key is absent, so the device's zone ID is stored and shown, and
        // later calls to saveNewSettings upload that stored value.
        if(currentTimeZone.equals("N/A")){
            currentTimeZone = TimeZone.getDefault().getID();
            sharedPreferenceOffline.writeToPreference("current_time_zone",currentTimeZone);
        }
        mTimeZone.setText(currentTimeZone);
        mTimeZone.setOnClickListener(this);

        // Turning DND on also asks for notification policy access when it is missing; turning it
        // off only stores the flag and uploads.
        mDND.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    setRingerMode(b);
                } else {
                    setRingerModeNew(b);
                }

            }
        });

        // The screen lock and vibrate switches each mirror one boolean preference and upload after
        // every change.
        mScreenLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    sharedPreferenceOffline.writeToPreference("is_screen_on", true);
                    saveNewSettings();
                } else {
                    sharedPreferenceOffline.writeToPreference("is_screen_on", false);
                    saveNewSettings();
                }
            }
        });

        mVibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    sharedPreferenceOffline.writeToPreference("is_vibrate", true);
                    saveNewSettings();
                } else {
                    sharedPreferenceOffline.writeToPreference("is_vibrate", false);
                    saveNewSettings();
                }
            }
        });

        // Both branches store the flag and upload before doAmoled repaints this screen and
        // themeChanged sends its broadcast, so the new value is already stored when either one
        // runs.
        mAmoledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    sharedPreferenceOffline.writeToPreference("is_amoled_theme", true);
                    saveNewSettings();
                    doAmoled();
                    themeChanged();
                } else {
                    sharedPreferenceOffline.writeToPreference("is_amoled_theme", false);
                    saveNewSettings();
                    doAmoled();
                    themeChanged();
                }
            }
        });

        // setChecked fires a listener only when the state actually changes, so these lines upload
        // nothing when doAmoled already restored the same values. The AMOLED switch fires only if
        // its stored flag differs from resTheme.checkForAmoled().
        boolean isRingerMode = sharedPreferenceOffline.readFromPreference("ringer", false);
        boolean isScreenOn = sharedPreferenceOffline.readFromPreference("is_screen_on", true);
        boolean isVibrate = sharedPreferenceOffline.readFromPreference("is_vibrate", false);
        boolean isAmoled = sharedPreferenceOffline.readFromPreference("is_amoled_theme", false);
        mDND.setChecked(isRingerMode);
        mScreenLockSwitch.setChecked(isScreenOn);
        mVibrateSwitch.setChecked(isVibrate);
        mAmoledSwitch.setChecked(isAmoled);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Without policy access on API 23 and up the switch is forced off; if it was on, its
        // listener runs setRingerModeNew(false), which stores and uploads false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
            mDND.setChecked(false);
        }

        mConstraintLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the touch unconsumed, so the layout and its children
                // still handle it after the snackbar is dismissed.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN &&
                        mSnackbar != null && mSnackbar.isShown())
                {
                    mSnackbar.dismiss();
                    mSnackbar = null;
                }

                return false;
            }
        });

        // Shows the installed version name. If the lookup of the app's own package throws, the
        // text keeps its layout value.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            mVersionText.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every stored option, with the same defaults used where the screen shows them, and
     * sends them to databaseReferenceUser as one UserSettings value, replacing the node rather
     * than merging into it. Each caller writes its own preference first, so the upload carries the
     * new value. The constructor arguments are positional, so their order here must match the
     * UserSettings constructor exactly.
     */
    private void saveNewSettings() {

        int noOfIntervals = sharedPreferenceOffline.readFromPreference("no_of_intervals", 1);
        boolean isUnequalIntervals = sharedPreferenceOffline.readFromPreference("is_unequal_interval", false);
        boolean isAmoled = sharedPreferenceOffline.readFromPreference("is_amoled_theme", false);
        int duration = sharedPreferenceOffline.readFromPreference("duration", 20);
        boolean isAlertThird = sharedPreferenceOffline.readFromPreference("is_alert_third", false);
        boolean isRingerMode = sharedPreferenceOffline.readFromPreference("ringer", false);
        boolean isIntervalOn = sharedPreferenceOffline.readFromPreference("is_interval", false);
        boolean isNewbie = sharedPreferenceOffline.readFromPreference("is_newbie", true);
        boolean isGoogleFitSyncAllowed = sharedPreferenceOffline.readFromPreference("is_google_fit_sync_allowed", false);
        boolean isFirstInstall = sharedPreferenceOffline.readFromPreference("first_install", true);
        sharedPreferenceOffline.readFromPreference("current_version", 0);
        int intervalTotalDuration = sharedPreferenceOffline.readFromPreference("interval_total_duration", 0);
        String allIntervalList = sharedPreferenceOffline.readFromPreference("list_intervals", "[]");
        boolean isVibrate = sharedPreferenceOffline.readFromPreference("is_vibrate", false);
        int prepTime = sharedPreferenceOffline.readFromPreference("prep_duration", 10);
        boolean isScreenOn = sharedPreferenceOffline.readFromPreference("is_screen_on", true);
        boolean isRateUs = sharedPreferenceOffline.readFromPreference("is_user_rated_app", false);
        boolean isFeedBack = sharedPreferenceOffline.readFromPreference("is_user_given_feedback", false);
        boolean isJournels = sharedPreferenceOffline.readFromPreference("journals",false);
        String currentTimeZone = sharedPreferenceOffline.readFromPreference("current_time_zone", TimeZone.getDefault().getID());
        UserSettings userSettingsUpdate = new UserSettings(noOfIntervals, isUnequalIntervals,
                isAmoled, duration, isAlertThird, isRingerMode, isIntervalOn, isNewbie, isGoogleFitSyncAllowed,
                isFirstInstall, intervalTotalDuration, allIntervalList, isVibrate, prepTime,
                isScreenOn, isRateUs, isFeedBack,isJournels, currentTimeZone);
        databaseReferenceUser.setValue(userSettingsUpdate);
    }


    /**
     * Sends an explicit broadcast addressed to the ThemeChangedBroadcast receiver class, with no
     * extras.
     */
    private void themeChanged() {

        Intent intent = new Intent(this, ThemeChangedBroadcast.class);
        sendBroadcast(intent);

    }

    /**
     * Applies the theme color to the status bar and the scroll view, then swaps the switch fields
     * to the set matching resTheme.checkForAmoled(), and finally wires listeners and restores
     * states on that set. It runs from onCreate and again each time the AMOLED switch flips, so
     * the fields may point at either set on entry.
     */
    private void doAmoled() {
         getWindow().setStatusBarColor(getResources().getColor(resTheme.getColor()));
        ScrollView settingScroll = (ScrollView) findViewById(R.id.constraintSetting);
        settingScroll.setBackgroundColor(getResources().getColor(resTheme.getColor()));

        if (resTheme.checkForAmoled()) {
            // First hide the set the fields point at now, then rebind the fields to the themed IDs
            // and show that set. When the fields already point at the chosen set, as on a first
            // call without AMOLED, that set is simply hidden and shown again.
            mDND.setVisibility(View.GONE);
            mJournalSwitch.setVisibility(View.GONE);
            mScreenLockSwitch.setVisibility(View.GONE);
            mVibrateSwitch.setVisibility(View.GONE);
            mGoogleFitSwitch.setVisibility(View.GONE);
            mIntervalSwitch.setVisibility(View.GONE);

            mDND = (Switch) findViewById(R.id.settingDNDSwitchAmoled);
            mJournalSwitch = (Switch) findViewById(R.id.settingJournalSwitchAmoled);
            mScreenLockSwitch = (Switch) findViewById(R.id.setting_screen_lock_switchAmoled);
            mVibrateSwitch = (Switch) findViewById(R.id.setting_vibrate_switchAmoled);
            mGoogleFitSwitch = (Switch) findViewById(R.id.setting_googlefit_switchAmoled);
            mIntervalSwitch = (Switch) findViewById(R.id.setting_interval_amoled_switch);

            mDND.setVisibility(View.VISIBLE);
            mJournalSwitch.setVisibility(View.VISIBLE);
            mScreenLockSwitch.setVisibility(View.VISIBLE);
            mVibrateSwitch.setVisibility(View.VISIBLE);
            mGoogleFitSwitch.setVisibility(View.VISIBLE);
            mIntervalSwitch.setVisibility(View.VISIBLE);
            // The rate and heart icons are retinted in both branches, so flipping the theme back
            // and forth always leaves matching tints.
            mRate.setImageTintList(getResources().getColorStateList(R.color.amoled_check_color));
            mMadeHeart.setImageTintList(getResources().getColorStateList(R.color.amoled_check_color));

        }

        else{
            mDND.setVisibility(View.GONE);
            mJournalSwitch.setVisibility(View.GONE);
            mScreenLockSwitch.setVisibility(View.GONE);
            mVibrateSwitch.setVisibility(View.GONE);
            mGoogleFitSwitch.setVisibility(View.GONE);
            mIntervalSwitch.setVisibility(View.GONE);

            mDND = (Switch) findViewById(R.id.settingDNDSwitch);
            mJournalSwitch = (Switch) findViewById(R.id.settingJournalSwitch);
            mScreenLockSwitch = (Switch) findViewById(R.id.setting_screen_lock_switch);
            mVibrateSwitch = (Switch) findViewById(R.id.setting_vibrate_switch);
            mGoogleFitSwitch = (Switch) findViewById(R.id.setting_googlefit_switch);
            mIntervalSwitch = (Switch) findViewById(R.id.setting_interval_switch);


            mDND.setVisibility(View.VISIBLE);
            mJournalSwitch.setVisibility(View.VISIBLE);
            mScreenLockSwitch.setVisibility(View.VISIBLE);
            mVibrateSwitch.setVisibility(View.VISIBLE);
            mGoogleFitSwitch.setVisibility(View.VISIBLE);
            mIntervalSwitch.setVisibility(View.VISIBLE);
            mRate.setImageTintList(getResources().getColorStateList(R.color.default_check_color));
            mMadeHeart.setImageTintList(getResources().getColorStateList(R.color.red_heart_scolor));

        }

        // These listeners act on the newly bound set; each stores its preference and then calls
        // saveNewSettings.
        mDND.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    setRingerMode(b);
                } else {
                    setRingerModeNew(b);
                }

            }
        });

        mScreenLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    sharedPreferenceOffline.writeToPreference("is_screen_on", true);
                    saveNewSettings();
                } else {
                    sharedPreferenceOffline.writeToPreference("is_screen_on", false);
                    saveNewSettings();
                }
            }
        });

        mVibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    sharedPreferenceOffline.writeToPreference("is_vibrate", true);
                    saveNewSettings();
                } else {
                    sharedPreferenceOffline.writeToPreference("is_vibrate", false);
                    saveNewSettings();
                }
            }
        });

        // Turning sync on stores the flag, uploads it and opens MainActivity on top of this
        // screen; onResume later unchecks this switch if the fitness permissions are still
        // missing.
        mGoogleFitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    sharedPreferenceOffline.writeToPreference("is_google_fit_sync_allowed", true);
                    saveNewSettings();
                    startActivity(new Intent(SettingActivity.this, MainActivity.class));
                } else {
                    sharedPreferenceOffline.writeToPreference("is_google_fit_sync_allowed", false);
                    saveNewSettings();
                }
            }
        });

        // The interval switch only stores its flag and uploads; nothing else on this screen reads
        // it.
        mIntervalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    sharedPreferenceOffline.writeToPreference("is_interval", true);
                    saveNewSettings();
                } else {
                    sharedPreferenceOffline.writeToPreference("is_interval", false);
                    saveNewSettings();
                }
            }
        });
        // Restoring runs after the listeners are attached, so any switch whose stored state
        // differs from its current one fires its listener, which writes the same value back and
        // uploads. A stored true DND flag can therefore open the policy access screen when access
        // is missing.
        boolean isRingerMode = sharedPreferenceOffline.readFromPreference("ringer", false);
        boolean isScreenOn = sharedPreferenceOffline.readFromPreference("is_screen_on", true);
        boolean isVibrate = sharedPreferenceOffline.readFromPreference("is_vibrate", false);
        boolean isGoogleFitSync = sharedPreferenceOffline.readFromPreference("is_google_fit_sync_allowed", false);
        boolean isIntervalOn = sharedPreferenceOffline.readFromPreference("is_interval", false);
        boolean isJournels = sharedPreferenceOffline.readFromPreference("journals",false);

        mDND.setChecked(isRingerMode);
        mScreenLockSwitch.setChecked(isScreenOn);
        mVibrateSwitch.setChecked(isVibrate);
        mGoogleFitSwitch.setChecked(isGoogleFitSync);
        mIntervalSwitch.setChecked(isIntervalOn);
        mJournalSwitch.setChecked(isJournels);
        // The journal switch gets its listener once its state is restored, on whichever set of
        // switches is shown.
        mJournalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    sharedPreferenceOffline.writeToPreference("journals", true);
                    saveNewSettings();
                } else {
                    sharedPreferenceOffline.writeToPreference("journals", false);
                    saveNewSettings();
                }
            }
        });
        // On the first run onCreate has not yet attached the AMOLED listener, so restoring this
        // switch there neither uploads nor re-themes.
        mAmoledSwitch.setChecked(resTheme.checkForAmoled());
    }

    /**
     * Stores the DND flag and uploads without touching permissions; used when the switch turns
     * off, including when it is forced off for lack of access.
     */
    private void setRingerModeNew(boolean isRingerMode) {
        sharedPreferenceOffline.writeToPreference("ringer", isRingerMode);
        saveNewSettings();
    }

    /**
     * Stores and uploads first, then on API 23 and up opens the system notification policy access
     * screen if access is not yet granted. The flag stays true while the user is away; onResume
     * and onActivityResult uncheck the switch on return if access is still missing, which stores
     * false.
     */
    private void setRingerMode(boolean isRingerMode) {
        sharedPreferenceOffline.writeToPreference("ringer", isRingerMode);
        saveNewSettings();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // to check if android api level is marshmallow or above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // If not allow DND auth
                if (!notificationManager.isNotificationPolicyAccessGranted()) {
                    Intent intent = new Intent(
                            Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    Toast.makeText(this, "Allow access to Minutes for DND", Toast.LENGTH_SHORT).show();
                    startActivity(intent);
                }
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's ID; several IDs share a branch, such as the duration
        // button and its label, or the three credit views.
        switch (view.getId()) {
            case R.id.settingCloseButton:
                finish();
                break;
            case R.id.settingDefaultDuraionButton:
            case R.id.settingDefaultDurationText:
                CustomDialog customDialog = new CustomDialog(this, duration);
                customDialog.show();
                break;
            case R.id.settingSpreadWordButton:
                shareApp();
                break;
            case R.id.settingLogoutButton:
                // The same button signs in an anonymous user and logs out anyone else; onCreate
                // and onResume keep its label in step.
                if(currentUser.isAnonymous()){
                    signUp();
                }else {
                    logoutFromApp();
                }
                break;
            case R.id.settingRateUsButton:
                rateUs();
                break;
            case R.id.settingFeedbackSupport:
                giveFeedbackSupport();
                break;
            case R.id.settingLegal:
                showLegalInfo();
                break;
            case R.id.settingMadeBy:
            case R.id.settingByNutcracker:
            case R.id.settingHeartMade:
                visitOwner();
                break;
            case R.id.infoButton:
                mSnackbar = Snackbar.make(coordinatorLayout, "To automatically enable 'Do Not Disturb' mode when the timer is running, please provide permissions after clicking on this button." +
                        " DND mode ensures that your phone will not ring/vibrate for calls, messages and notifications.", Snackbar.LENGTH_LONG);
                // The text view's line limit is raised to 5 so the long message shows in full, and
                // setDuration(8000) overrides the LENGTH_LONG given to make.
                View snackBarView = mSnackbar.getView();
                TextView tv= (TextView) snackBarView.findViewById(R.id.snackbar_text);
                tv.setMaxLines(5);
                mSnackbar.setDuration(8000);
                mSnackbar.setAction("Action", null);
                mSnackbar.show();
                break;
            case R.id.sleep_info_button:
                mSnackbar = Snackbar.make(coordinatorLayout, "Keeping this option on ensures that during your meditation session the phone does not go into sleep mode." +
                        " You can keep track of the progress of your session.", Snackbar.LENGTH_LONG);
                View snackBarView2 = mSnackbar.getView();
                TextView tv2= (TextView) snackBarView2.findViewById(R.id.snackbar_text);
                tv2.setMaxLines(4);
                mSnackbar.setDuration(6000);
                mSnackbar.show();
                break;
            case R.id.settingLauchTutorial:
                // Starts the tutorial with the boolean extra "launchSetting" set, then finishes
                // this screen.
                Intent intent = new Intent(SettingActivity.this, HintActivity.class);
                intent.putExtra("launchSetting",true);
                startActivity(intent);
                finish();
                break;
            case R.id.setting_reminder_button:
                Intent intent1 = new Intent(SettingActivity.this, ReminderActivity.class);
                startActivity(intent1);
                break;
            case R.id.setting_prep_time_button:
                PrepTimeDialog prepTimeDialog = new PrepTimeDialog(this, prepTime);
                prepTimeDialog.show();
                break;
            case R.id.timeZoneButton:
                selectNewTimeZone();
                break;

            case R.id.exportJournal:
                // If the permission is missing, the check starts a request and returns false;
                // onRequestPermissionsResult then starts the export once it is granted.
                if(checkExternalStoragePermission()){
                    exportJournals();
                }
                break;
        }

    }

    /**
     * Below API 23 storage permission is granted at install time, so the method returns true
     * without asking.
     */
    private boolean checkExternalStoragePermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED){

                return true;
            }else {

                // The request is asynchronous: its answer arrives in onRequestPermissionsResult
                // under REQUEST_WRITE_EXTERNAL.
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_WRITE_EXTERNAL);
                return false;
            }
        }
        else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL:

                // An empty result array means the request was interrupted and is treated like a
                // refusal; only the first entry is read because only one permission was asked for.
                if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    exportJournals();
                }else {
                    Log.d("Settings Minutes", "onRequestPermissionsResult: declined");
                }

        }

    }

    /**
     * First stage of the export: reads the user's journals once, ordered by startTime, and hands
     * them to generateJournalList, which reads the records and starts ExportDataTask. Removing the
     * listener inside onDataChange turns the live listener into a single read.
     */
    private void exportJournals() {

        final Query queryJournels = FirebaseDatabase.getInstance().getReference("journals").child(currentUser.getUid())
                .orderByChild("startTime");

        queryJournels.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // generateJournalList starts the records read from here, so records are fetched
                // only after the journals have arrived.
                generateJournalList(dataSnapshot);
                queryJournels.removeEventListener(this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(SettingActivity.this, "error in generating data", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Builds a map from each journal's own ID to the item, so the export can attach a journal to
     * the record whose key equals that ID. If two journals share an ID, the one read last is kept.
     */
    private void generateJournalList(DataSnapshot dataSnapshot) {

        final HashMap<String , JournalItem> journalMap = new HashMap<>();
        for(DataSnapshot snapshot:dataSnapshot.getChildren()){
            JournalItem journalItem = snapshot.getValue(JournalItem.class);
            journalMap.put(journalItem.getId(),journalItem);
            System.out.println("Journal----------->"+journalItem.getId());
        }

        final Query queryRecords = FirebaseDatabase.getInstance().getReference("records").child(currentUser.getUid())
                .orderByChild("startTime");

        // Also read once. If the read is cancelled the user is told: no loading view has been
        // shown yet, and no file is written.
        queryRecords.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The records snapshot and the journal map go to the background task; the listener
                // then removes itself so later database changes do not start another export.
                new ExportDataTask(dataSnapshot,journalMap).execute();
                queryRecords.removeEventListener(this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(SettingActivity.this, "error in generating data", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Formats the records into text off the main thread, then writes the file back on it. Lines
     * follow the order of the record snapshot, which the query sorted by startTime.
     */
    private class ExportDataTask extends AsyncTask<Void,Void,String> {
        DataSnapshot dataSnapshot;
       HashMap<String , JournalItem> journalMap ;
        public ExportDataTask(DataSnapshot snapshot,HashMap<String , JournalItem> journalMap) {
            this.dataSnapshot = snapshot;
            this.journalMap = journalMap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background work starts and hidden in onPostExecute after saveText
            // returns.
            mLoadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            StringBuilder stringBuilder = new StringBuilder();

            // Each record becomes one line with fields joined by commas and no spaces, for example
            // "Date: d,Time: t,Duration: x", plus ",Journal Text: j" when a journal shares the
            // record's key. With no records the result is an empty string, and saveText still
            // writes an empty file.
            for(DataSnapshot snapshot:dataSnapshot.getChildren()){
                Record record = snapshot.getValue(Record.class);
                stringBuilder.append("Date: ")
                        .append(record.getDateString())
                        .append(",")
                        .append("Time: ")
                        .append(record.getStartTimeString())
                        .append(",")
                        .append("Duration: ")
                        .append(record.getDurationString());
                System.out.println("ItemId------------>"+ snapshot.getKey());
                if(journalMap.containsKey(snapshot.getKey())){
                    stringBuilder.append(",")
                            .append("Journal Text: ");
                    // If reading the journal text throws, the label stays and nothing follows it
                    // on that line.
                    try{
                        stringBuilder.append(journalMap.get(snapshot.getKey()).getJournalText());
                    }catch (Exception e){
                        stringBuilder.append("");
                    }
                }
                stringBuilder.append("\n");

            }
            return stringBuilder.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread, so saveText can show its toasts and the overlay can be
            // hidden.
            super.onPostExecute(s);
            saveText(s);
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the export to a new text file named after the current local time, inside a folder at
     * the root of external storage, and reports the outcome with a toast.
     */
    private void saveText(String exportText) {

        Date datenow = new Date();
        // Name pattern: four-digit year, month and day joined by hyphens, then the 12-hour hour,
        // minutes and seconds joined by underscores, with no AM/PM marker.
        DateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd_hh_mm_ss");
        android.text.format.DateFormat.format("yyyy-MM-dd_hh_mm_ss", datenow);
        String datetime = dateformat.format(datenow);
        FileOutputStream fos = null ;
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/Strive Minutes");
            if(!myDir.exists()){
                // mkdir creates only this last folder, so the external storage root itself must
                // already exist.
                myDir.mkdir();
            }
            File file = new File (myDir.getPath(), datetime+".txt");
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opening the stream truncates the file, so an existing file with the same name is
            // overwritten; getBytes uses the platform default charset, UTF-8 on Android.
            fos = new FileOutputStream(file.getPath());
            fos.write(exportText.getBytes());
            Toast.makeText(this,"saved to Files/Strive Minutes/"+datetime+".txt",Toast.LENGTH_SHORT).show();


        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught before its parent IOException; both branches log and
            // show the same failure toast.
            e.printStackTrace();
            Toast.makeText(this,"could not save to Files/Strive Minutes",Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this,"could not save to Files/Strive Minutes",Toast.LENGTH_SHORT).show();
        } finally {
            // Closes the stream whether or not the write succeeded; a failed open leaves fos null,
            // so nothing is closed.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {

                e.printStackTrace();
            }

        }
    }


    /**
     * Asks for confirmation before the zone picker opens; No just closes the dialog.
     */
    private void selectNewTimeZone() {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDarkAlert));
                builder.setTitle("Alert");
                builder.setMessage("Are you sure you want to change your timezone?\nThis will affect your session times as you see them currently and might also impact your streams.");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showTimeZoneDialog();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();

    }

    private void signUp() {
        // Sends an anonymous user to HelloActivity with the "relogin" extra set; this screen stays
        // on the back stack, so onResume refreshes the button label on return.
        Intent intent = new Intent(this, HelloActivity.class);
        intent.putExtra("relogin", true);
        startActivity(intent);
    }

    private void visitOwner() {
        // Opens a fixed web page in whatever app handles the view intent; showLegalInfo below does
        // the same for another page.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://maker.example/"));
        startActivity(i);
    }

    private void showLegalInfo() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://privacy.example/"));
        startActivity(i);
    }

    private void giveFeedbackSupport() {
        // Opens a mail chooser addressed to the support address, then sets the feedback flag at
        // once, before anything is known about whether a mail is sent, and uploads it.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","support@mail.example", null));
        startActivity(Intent.createChooser(intent, "Send email..."));
        sharedPreferenceOffline.writeToPreference("is_user_given_feedback", true);
        saveNewSettings();
    }

    private void shareApp() {
        // Shares a fixed text message as plain text; the intent is started directly rather than
        // wrapped in a chooser.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, "Hi, check out Minutes. It's a minimalistic timer app that i have been using to track my meditations. Download it at. https://play.google.com/store/apps/details?id=com.garvodor.strive_minutes");
        i.setType("text/plain");
        startActivity(i);
    }


    private void logoutFromApp() {
        // Asks before signing out; Cancel just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDarkAlert));
        builder.setTitle("Logout");
        builder.setMessage("Are you sure, you want to logout?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                makeLogout();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();



    }

    private void makeLogout() {
        // Signs out, then starts HelloActivity in a fresh task: CLEAR_TASK clears the existing
        // task and only takes effect together with NEW_TASK, so Back cannot return to screens of
        // the signed-out user.
        mAuth = FirebaseAuth.getInstance();
        mAuth.signOut();
        Intent i = new Intent(SettingActivity.this, HelloActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    private void rateUs() {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDarkAlert));
        builder.setTitle("Rate Us");
        builder.setMessage("Rate us on Google Play Store");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // On Yes opens the app's store page through the market link and marks the app as
                // rated, then uploads; the flag is set whether or not a rating is left.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                sharedPreferenceOffline.writeToPreference("is_user_rated_app", true);
                saveNewSettings();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Stores the new default duration in minutes, uploads it, and keeps the field in step so the
     * next CustomDialog opens with it. For example, minutes = 95 shows "1hr 35mins". The value is also
     * broadcast under the extra "a".
     */
    public void changeDefaultVal(int minutes) {

        // Written before saveNewSettings, which reads the preference rather than this argument.
        sharedPreferenceOffline.writeToPreference("duration", minutes);
        saveNewSettings();
        int hrs = minutes / 60;
        int mins = minutes % 60;
        duration = minutes;
        mDefaultDuration.setText(hrs + "hr " + mins + "mins");
        Intent intent = new Intent(this, MyInternalBroadcastReceiver.class);
        intent.putExtra("a", minutes);
        sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies the same DND access check as onResume whenever a result is delivered to this
        // activity.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
            mDND.setChecked(false);
        }

    }

    @Override
    protected void onResume() {
        // Runs on first display and on every return, for example from the policy access screen or
        // from HelloActivity, so it rechecks state that may have changed while the user was away.
        super.onResume();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
            mDND.setChecked(false);
        }

        if(mAuth.getCurrentUser().isAnonymous()){
            mLogout.setText("Login");
        }
        else{
            mLogout.setText("Logout");
        }

        // The sync switch stays checked only if the last signed-in account has write access to
        // both data types; otherwise it is unchecked, and if it was on, its listener stores false
        // and uploads.
        FitnessOptions fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.AGGREGATE_ACTIVITY_SUMMARY,FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_ACTIVITY_SEGMENT,FitnessOptions.ACCESS_WRITE)
                .build();

        boolean isPermissionGranted = true;
        final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

        if (!GoogleSignIn.hasPermissions(account,fitnessOptions)) {
            isPermissionGranted = false;
        }
        if(!isPermissionGranted){
            mGoogleFitSwitch.setChecked(false);
        }

    }

    public void changePrepVal(int seconds) {

        // Stores the new prep time in seconds, uploads it and updates the field so the next
        // PrepTimeDialog starts from it; 15 shows as "15 s".
        sharedPreferenceOffline.writeToPreference("prep_duration", seconds);
        saveNewSettings();
        prepTime = seconds;
        mPrepTime.setText(prepTime + " s");
    }


    //Method To choose region
    private void showTimeZoneDialog(){
        // On API 24 and up the user first picks a region, whose zone IDs then reach
        // showTimeZoneWithId through regionSelected; older versions go straight to a list of every
        // available zone ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Locale[] locales = Locale.getAvailableLocales();
            ArrayList<String> countries = new ArrayList<String>();
            ArrayList<Locale> localeList = new ArrayList<>();
            // Keeps only the first locale seen for each non-empty country code, so two locales for
            // one country, for example en_US and es_US, give a single entry.
            for (Locale locale:locales){
                String country = locale.getCountry();
                if(country.trim().length()>0 && !countries.contains(country)) {
                    countries.add(country);
                    localeList.add(locale);
                }

            }
            // If no country was found, no dialog opens and the flow ends without a message.
            if(!countries.isEmpty()) {
                // Sorts by country name in the default locale using String.compareTo, which
                // compares character codes, so case and accented letters affect the order.
                Collections.sort(localeList, new Comparator<Locale>() {
                    @Override
                    public int compare(Locale locale1, Locale locale2) {
                        return locale1.getDisplayCountry().compareTo(locale2.getDisplayCountry());
                    }
                });

                RegionSelectionDialog dialog = new RegionSelectionDialog(SettingActivity.this, R.style.MyDarkAlert, this
                ,localeList);

                dialog.setCancelable(true);
                dialog.show();
            }
        }else {
            String[] ids = TimeZone.getAvailableIDs();
            showTimeZoneWithId(ids);
        }
    }

    @Override
    public void regionSelected(String[] timeZonesWithIds) {
        showTimeZoneWithId(timeZonesWithIds);
    }

    private void showTimeZoneWithId(String[] timeZonesWithIds) {

        // The dialog calls back timeZoneSelected or timeZoneCancelled on this activity.
        TimeZoneSelectionDialog selectionDialog = new TimeZoneSelectionDialog(SettingActivity.this, R.style.MyDarkAlert,
                SettingActivity.this,timeZonesWithIds);
        selectionDialog.show();

    }

    @Override
    public void timeZoneSelected(final String timeZoneId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDarkAlert));
        builder.setTitle("Alert");
        builder.setMessage("Would you like to convert old records to this timezone?\nThis will impact your past sessions.");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                convertRecordsNewTimezone(timeZoneId);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              setNewTimeZone(timeZoneId);
            }
        });

        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();

    }


    /**
     * Starts two independent single reads, one of the user's records and one of the journals; each
     * passes its snapshot to its own background task, so the two rewrites may finish in either
     * order.
     */
    private void convertRecordsNewTimezone(final String timeZoneId) {

        final Query query = FirebaseDatabase.getInstance().getReference("records")
                .child(currentUser.getUid());
        final Query journelQuery = FirebaseDatabase.getInstance().getReference("journals")
                .child(currentUser.getUid());
        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                new TimeZoneUpdaterTask(dataSnapshot,timeZoneId).execute();
                // Removing the listener keeps a later change to the records from starting another
                // rewrite.
                query.removeEventListener(this);
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a failed records read the overlay is hidden, and the zone is still changed by
                // setNewTimeZone below.
                mLoadingView.setVisibility(View.GONE);
            }
        });

        journelQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                new JournelTimeZoneUpdaterTask(dataSnapshot,timeZoneId).execute();
                journelQuery.removeEventListener(this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // Runs at once, without waiting for either update task. The local preference, button
        // text and remote settings change even if the reads fail.
        setNewTimeZone(timeZoneId);

    }


    /**
     * Stores the zone ID, uploads the settings and shows the ID on the button; stored record texts
     * are left as they are.
     */
    private void setNewTimeZone(String timeZoneId) {
        sharedPreferenceOffline.writeToPreference("current_time_zone",timeZoneId);
        saveNewSettings();
        mTimeZone.setText(timeZoneId);
    }

    /**
     * Rewrites each record's dateString and startTimeString from its startTime, read as
     * milliseconds since the epoch, in the chosen zone; startTime itself is not changed.
     */
    private class TimeZoneUpdaterTask extends AsyncTask<Void, Void, Void> {
        DataSnapshot dataSnapshot;
        String timeZoneId;

        public TimeZoneUpdaterTask(DataSnapshot dataSnapshot, String timeZoneId) {
            this.dataSnapshot = dataSnapshot;
            this.timeZoneId = timeZoneId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference("records")
                    .child(currentUser.getUid());

            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                Record record = snapshot.getValue(Record.class);
                long startTime = record.getStartTime();
                // The time pattern ends in a space, so with an English default locale a startTime
                // of 0 in UTC gives "12:00 AM "; month names and the AM/PM marker follow the
                // default locale.
                DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
                DateFormat timeFormat = new SimpleDateFormat("hh:mm aa ");
                dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
                timeFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
                String formattedTimeString = timeFormat.format(new Date(startTime));
                String formattedDateString = dateFormat.format(new Date(startTime));
                // Each record gets two separate field writes, which the task issues and then
                // returns without waiting for the database to confirm them.
                reference.child(snapshot.getKey()).child("dateString").setValue(formattedDateString);
                reference.child(snapshot.getKey()).child("startTimeString").setValue(formattedTimeString);
            }
            return  null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Hides the overlay once all writes have been issued, not when the server has stored
            // them.
            mLoadingView.setVisibility(View.GONE);

        }
    }

    /**
     * The same rewrite for journals, into their dateText and timeText fields, without showing the
     * loading overlay.
     */
    private class JournelTimeZoneUpdaterTask extends AsyncTask<Void, Void, Void> {
        DataSnapshot dataSnapshot;
        String timeZoneId;

        public JournelTimeZoneUpdaterTask(DataSnapshot dataSnapshot, String timeZoneId) {
            this.dataSnapshot = dataSnapshot;
            this.timeZoneId = timeZoneId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference("journals")
                    .child(currentUser.getUid());

            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                JournalItem journalItem = snapshot.getValue(JournalItem.class);
                long startTime = journalItem.getStartTime();
                DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
                DateFormat timeFormat = new SimpleDateFormat("hh:mm aa ");
                dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
                timeFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
                String formattedTimeString = timeFormat.format(new Date(startTime));
                String formattedDateString = dateFormat.format(new Date(startTime));
                reference.child(snapshot.getKey()).child("dateText").setValue(formattedDateString);
                reference.child(snapshot.getKey()).child("timeText").setValue(formattedTimeString);
            }
            return  null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }

    @Override
    public void timeZoneCancelled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            showTimeZoneDialog();
        }
    }
}

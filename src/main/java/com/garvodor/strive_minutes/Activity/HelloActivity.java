/*
 * Entry screen for signing in. A non-anonymous signed-in Firebase user goes straight to
 * TimerActivity; anyone else sees HelloFragment, which the fragment callbacks swap for the sign-in
 * or sign-up fragment in the same frame. After a sign-in or a Google login, downloadSettings pulls
 * the settings/<uid> node into local preferences, or uploads the local preferences when the node
 * is empty, and then opens the timer; sign-up opens the timer directly. When started with the
 * relogin extra, every completion callback just finishes, which returns to the caller.
 */
package com.garvodor.strive_minutes.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;

import com.garvodor.strive_minutes.Fragment.HelloFragment;
import com.garvodor.strive_minutes.Fragment.SignInFragment;
import com.garvodor.strive_minutes.Fragment.SignUpFragment;
import com.garvodor.strive_minutes.Model.UserSettings;
import com.garvodor.strive_minutes.R;
import com.garvodor.strive_minutes.Util.ResTheme;
import com.garvodor.strive_minutes.Util.SharedPreferenceOffline;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.TimeZone;

public class HelloActivity extends AppCompatActivity implements HelloFragment.OnFragmentInteractionListener, SignInFragment.SignInInteractionListener, SignUpFragment.SignUpInteractionListener {
    private FirebaseAuth mAuth;
    /**
     * Assigned only when the fragments are shown. The fragment callbacks use it unchecked;
     * onBackPressed checks it for null.
     */
    FragmentManager manager;
    SharedPreferenceOffline sharedPreferenceOffline;
    /**
     * isRelogin comes from the launching intent's relogin extra, and firstBatteryOpt from the
     * battery_opt_hint preference.
     */
    boolean isRelogin, firstBatteryOpt = false;
    ResTheme resTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hello);
        mAuth = FirebaseAuth.getInstance();
        sharedPreferenceOffline = SharedPreferenceOffline.getInstance(this);
        FirebaseUser currentUser = mAuth.getCurrentUser();

        isRelogin = getIntent().getBooleanExtra("relogin", false);

        firstBatteryOpt = sharedPreferenceOffline.readFromPreference("battery_opt_hint", false);

//        Check if we are already signed in with Minutes account
        if (currentUser != null && !currentUser.isAnonymous()) {
            // Shows the account email, then skips the fragments entirely. A missing or anonymous
            // user falls to the else branch.
            Toast.makeText(this, currentUser.getEmail(), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, TimerActivity.class));
            finish();

        } else {


            manager = getSupportFragmentManager();

            manager.beginTransaction()
                    .replace(R.id.main_frame, HelloFragment.newInstance())
                    .commit();

        }

        // Runs on both branches, because finish() only schedules the close and onCreate carries
        // on.
        resTheme = ResTheme.getInstance(this);

        if (resTheme.checkForAmoled()) {
            getWindow().setStatusBarColor(getResources().getColor(resTheme.getColor()));
            doAmoled();
        }

    }

    /**
     * Paints the root CoordinatorLayout with the theme colour. It is called only after
     * setContentView, so the view exists.
     */
    private void doAmoled() {


        ((CoordinatorLayout) findViewById(R.id.primaryLayout)).setBackgroundColor(getResources().getColor(resTheme.getColor()));


    }

    @Override
    public void gotoLogin() {
        // The replace is not added to the back stack, so the entry count that onBackPressed checks
        // doesn't grow with these swaps.
        manager.beginTransaction()
                .replace(R.id.main_frame, SignInFragment.newInstance())
                .commit();
    }

    @Override
    public void gotoSignUp() {

        manager.beginTransaction()
                .replace(R.id.main_frame, SignUpFragment.newInstance())
                .commit();

    }

    /**
     * Google login follows the same path as email sign-in: a relogin finishes, otherwise the
     * stored settings are downloaded.
     */
    @Override
    public void googleLoginComplete() {
        if (isRelogin) {
            finish();


        } else {
            downloadSettings();

        }


    }

    @Override
    public void onFragmentInteraction() {
        manager.beginTransaction()
                .replace(R.id.main_frame, HelloFragment.newInstance())
                .commit();
    }

    /**
     * A new account has no stored settings to fetch, so it goes straight to the timer.
     */
    @Override
    public void signUpComplete() {
        if (isRelogin) {
            finish();

        } else {

            openTimer();
        }
    }

    @Override
    public void signInComplete() {
        if (isRelogin) {
            finish();

        } else {
            downloadSettings();
        }
    }

    @Override
    public void onBackPressed() {

        // With no back stack entries, back leaves the activity. Otherwise it pops the latest
        // fragment transaction.
        if (manager != null) {
            if (manager.getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                manager.popBackStack();
            }
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Requires a signed-in user. Reads settings/<uid> once and copies each child into local
     * preferences, or uploads the local ones when nothing is stored there, then opens
     * TimerActivity on success, exception or cancellation alike.
     */
    private void downloadSettings() {

        final Query mQuery = FirebaseDatabase.getInstance().getReference("settings").child(mAuth.getCurrentUser().getUid());
        // Used as a one-time read: the finally block removes the listener after the first
        // snapshot.
        mQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                try {
                    // With no children nothing is stored online yet, so the local settings are
                    // uploaded.
                    if (!dataSnapshot.getChildren().iterator().hasNext()) {
                        saveNewSettings();
                    }
                    // Each child is read as UserSettings. saveNewSettings writes a single
                    // "primary" child, so normally one iteration copies it into preferences.
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        UserSettings userSettings = child.getValue(UserSettings.class);

                        // A child that can't be mapped triggers an upload of the local settings in
                        // its place.
                        if (userSettings == null) {
                            saveNewSettings();
                        } else {
                            saveOldSettings(userSettings);
                        }


                    }
                } catch (Exception exception) {
                    // Any mapping or preference failure is only logged. The finally block still
                    // opens the timer.
                    exception.printStackTrace();
                } finally {
                    mQuery.removeEventListener(this);
                    openTimer();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                openTimer();

            }
        });

    }

    /**
     * Writes each downloaded field under the same key that saveNewSettings reads back, so the two
     * key lists must stay paired. The journal flag is stored under "journals".
     */
    private void saveOldSettings(UserSettings userSettings) {
        sharedPreferenceOffline.writeToPreference("no_of_intervals", userSettings.getNo_of_intervals());
        sharedPreferenceOffline.writeToPreference("is_unequal_interval", userSettings.isIs_unequal_interval());
        sharedPreferenceOffline.writeToPreference("is_amoled_theme", userSettings.isIs_amoled_theme());
        sharedPreferenceOffline.writeToPreference("duration", userSettings.getDuration());
        sharedPreferenceOffline.writeToPreference("is_alert_third", userSettings.isIs_alert_third());
        sharedPreferenceOffline.writeToPreference("ringer", userSettings.isRinger());
        sharedPreferenceOffline.writeToPreference("is_interval", userSettings.isIs_interval());
        sharedPreferenceOffline.writeToPreference("is_newbie", userSettings.isIs_newbie());
        sharedPreferenceOffline.writeToPreference("is_google_fit_sync_allowed", userSettings.isIs_google_fit_sync_allowed());
        sharedPreferenceOffline.writeToPreference("first_install", userSettings.isFirst_install());
        sharedPreferenceOffline.writeToPreference("interval_total_duration", userSettings.getInterval_total_duration());
        sharedPreferenceOffline.writeToPreference("list_intervals", userSettings.getList_intervals());
        sharedPreferenceOffline.writeToPreference("is_vibrate", userSettings.isIs_vibrate());
        sharedPreferenceOffline.writeToPreference("prep_duration", userSettings.getPrep_duration());
        sharedPreferenceOffline.writeToPreference("is_screen_on", userSettings.isIs_screen_on());
        sharedPreferenceOffline.writeToPreference("is_user_rated_app", userSettings.isIs_user_rated_app());
        sharedPreferenceOffline.writeToPreference("is_user_given_feedback", userSettings.isIs_user_given_feedback());
        sharedPreferenceOffline.writeToPreference("journals", userSettings.isIs_journal());
        sharedPreferenceOffline.writeToPreference("current_time_zone", userSettings.getTime_zone());


    }

    /**
     * Gathers every local setting, with defaults for missing keys (for example duration 20,
     * prep_duration 10, one interval, an empty "[]" interval list and the device's time zone ID),
     * and writes them as settings/<uid>/primary. The write isn't awaited, and openTimer follows
     * right after.
     */
    private void saveNewSettings() {


        DatabaseReference mdbRef = FirebaseDatabase.getInstance().getReference("settings").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("primary");


        int no_of_intervals = sharedPreferenceOffline.readFromPreference("no_of_intervals", 1);
        boolean is_unequal_interval = sharedPreferenceOffline.readFromPreference("is_unequal_interval", false);
        boolean is_amoled_theme = sharedPreferenceOffline.readFromPreference("is_amoled_theme", false);
        int duration = sharedPreferenceOffline.readFromPreference("duration", 20);
        boolean is_alert_third = sharedPreferenceOffline.readFromPreference("is_alert_third", false);
        boolean is_ringer = sharedPreferenceOffline.readFromPreference("ringer", false);
        boolean is_interval = sharedPreferenceOffline.readFromPreference("is_interval", false);
        boolean is_newbie = sharedPreferenceOffline.readFromPreference("is_newbie", true);
        boolean is_google_fit_sync_allowed = sharedPreferenceOffline.readFromPreference("is_google_fit_sync_allowed", false);
        boolean first_install = sharedPreferenceOffline.readFromPreference("first_install", true);
        int interval_total_duration = sharedPreferenceOffline.readFromPreference("interval_total_duration", 0);
        String list_intervals = sharedPreferenceOffline.readFromPreference("list_intervals", "[]");
        boolean is_vibrate = sharedPreferenceOffline.readFromPreference("is_vibrate", false);
        int prep_duration = sharedPreferenceOffline.readFromPreference("prep_duration", 10);
        boolean is_screen_on = sharedPreferenceOffline.readFromPreference("is_screen_on", true);
        boolean is_user_rated_app = sharedPreferenceOffline.readFromPreference("is_user_rated_app", false);
        boolean is_user_given_feedback = sharedPreferenceOffline.readFromPreference("is_user_given_feedback", false);
        boolean journals = sharedPreferenceOffline.readFromPreference("journals", false);
        String current_time_zone = sharedPreferenceOffline.readFromPreference("current_time_zone", TimeZone.getDefault().getID());

        // A positional constructor, so the argument order must match the UserSettings
        // constructor's parameter order.
        UserSettings settings = new UserSettings(no_of_intervals, is_unequal_interval, is_amoled_theme, duration, is_alert_third, is_ringer, is_interval, is_newbie, is_google_fit_sync_allowed, first_install, interval_total_duration, list_intervals, is_vibrate, prep_duration, is_screen_on, is_user_rated_app, is_user_given_feedback, journals, current_time_zone);

        mdbRef.setValue(settings);


    }

    /**
     * Opens TimerActivity and closes this screen.
     */
    public void openTimer() {
        startActivity(new Intent(this, TimerActivity.class));
        finish();

    }

    /**
     * Opens the timer and schedules this screen to close, records that the battery hint was given,
     * then on API 23+ opens the system battery-optimisation list on top. A missing settings screen
     * is caught and logged.
     */
    private void launchBatteryOptimization() {

        startActivity(new Intent(this, TimerActivity.class));
        finish();

        Intent intent = new Intent();
        try {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            sharedPreferenceOffline.writeToPreference("battery_opt_hint", true);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();

        }

    }

    /**
     * Marks the battery hint as handled without opening settings, then moves on to the timer.
     */
    private void changeBatteryHint() {
        sharedPreferenceOffline.writeToPreference("battery_opt_hint", true);
        startActivity(new Intent(this, TimerActivity.class));
        finish();


    }


}

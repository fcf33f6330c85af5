/*
 * Runs the launch screen: it closes a duplicate launcher instance, applies the AMOLED background
 * when the theme calls for it, and starts App Center analytics and crash reporting. On Lollipop
 * and above it schedules routing to HelloActivity or TimerActivity, depending on whether a
 * Firebase user is signed in. It also prepares a chain of time zone dialogs: the current-zone
 * dialog, then a country picker on API 24+, then a list of zone IDs. The dialogs report back
 * through the two implemented interfaces. Confirming a zone saves it under "current_time_zone" and
 * schedules routing again.
 */
package com.garvodor.strive_minutes.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.garvodor.strive_minutes.Custom.CurrentTimeZoneDialog;
import com.garvodor.strive_minutes.Custom.RegionSelectionDialog;
import com.garvodor.strive_minutes.Custom.TimeZoneSelectionDialog;
import com.garvodor.strive_minutes.R;
import com.garvodor.strive_minutes.Util.ResTheme;
import com.garvodor.strive_minutes.Util.SharedPreferenceOffline;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The two interfaces are the callbacks that drive the dialog chain: a picked region opens the zone
 * list, and a picked or cancelled zone either saves it or returns to the region list.
 */
public class SplashActivity extends AppCompatActivity implements  RegionSelectionDialog.regionDialogInterface, TimeZoneSelectionDialog.TimeZoneInterface{
    private static final String TAG = "SplashActivity";
    private FirebaseAuth mAuth;
    boolean firstBatteryOpt = false;
    String timeZone;
    ResTheme resTheme;
    Handler mHandler;

    SharedPreferenceOffline sharedPreferenceOffline;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // a launcher intent arriving while the task is already running: just close this instance
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            // Returning here skips everything below, so a duplicate instance builds no dialogs,
            // does not start App Center and schedules no routing.
            finish();
            return;
        }

        TimeZone curTimeZone = TimeZone.getDefault();
        Log.d(TAG, "onCreate: "+ curTimeZone.getID());
        // This is the long human-readable name in the default locale, not the ID logged above. It
        // must be set before initDialogs, because the current-zone dialog is built from it.
        timeZone = curTimeZone.getDisplayName();
        initDialogs();


        resTheme = ResTheme.getInstance(this);
        // In AMOLED mode the status bar and the root layout both take the theme colour, so the
        // splash has no visible seam at the top.
        if (resTheme.checkForAmoled()){
            getWindow().setStatusBarColor(getResources().getColor(resTheme.getColor()));
            doAmoled();
        }


        sharedPreferenceOffline = SharedPreferenceOffline.getInstance(this);

        // Registers the Analytics and Crashes modules with App Center for the whole application
        // before the splash routes away.
        AppCenter.start(getApplication(), "YOUR_APP_CENTER_SECRET", Analytics.class, Crashes.class);

        final Intent inte = new Intent();


        firstBatteryOpt = sharedPreferenceOffline.readFromPreference("battery_opt_hint",false);
        String packageName = getPackageName();
        String zone = sharedPreferenceOffline.readFromPreference("current_time_zone","N/A");
        // Below Lollipop the splash just closes and never routes to another screen.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            launchMain();
        }else{
            finish();
        }
    }

    /**
     * Builds the dialogs up front so the show methods only display them. dialogRegion is created
     * only on API 24+ and only when at least one country was found. Otherwise it stays null, which
     * is why the callers check the SDK version and dismissAllDialogs checks for null.
     */
    private void initDialogs() {
        currentDialog = new CurrentTimeZoneDialog(this,R.style.MyDarkAlert,timeZone,this);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            Locale[] locales = Locale.getAvailableLocales();
            ArrayList<String> countries = new ArrayList<String>();
            ArrayList<Locale> countryLocales = new ArrayList<>();
            for (Locale locale : locales) {
                String country = locale.getCountry();
                // Keeps only the first locale seen for each non-blank country code. For example,
                // if en_US comes before es_US in getAvailableLocales, only en_US stands for "US",
                // and locales with no country such as plain "en" are dropped.
                if (country.trim().length()>0 && !countries.contains(country)) {
                    countries.add(country);
                    countryLocales.add(locale);
                }
            }
            if(!countries.isEmpty()){
                // Orders the countries by their display name in the default locale, using
                // String.compareTo. This is a plain case-sensitive character comparison, not a
                // locale-aware collation.
                Collections.sort(countryLocales, new Comparator<Locale>() {
                    @Override
                    public int compare(Locale o1, Locale o2) {
                        String country1 = o1.getDisplayCountry();
                        String country2 = o2.getDisplayCountry();
                        return country1.compareTo(country2);
                    }
                });
                dialogRegion = new RegionSelectionDialog(this,R.style.MyDarkAlert,this, countryLocales);

            }
        }
    }


    public void launchDefaultTimezoneDialog(){
        currentDialog.show();
    }



    private void doAmoled() {
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.constraintSplash);
        coordinatorLayout.setBackgroundColor(getResources().getColor(resTheme.getColor()));
    }

    /**
     * Routes after 1500 ms on a handler bound to this thread. The signed-in user is read when the
     * runnable runs, not when it is posted. finish() keeps the splash off the back stack, and a
     * splash closed before the delay routes nowhere.
     */
    private void launchMain() {

        mHandler = new Handler();
        long delay = 1500;
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {


                mAuth = FirebaseAuth.getInstance();
                FirebaseUser currentUser = mAuth.getCurrentUser();

                if (currentUser == null) {
                    startActivity(new Intent(SplashActivity.this, HelloActivity.class));
                    finish();
                } else {
                    // A missing flag reads as false, and either value of the flag starts
                    // TimerActivity.
                    boolean tutDone = sharedPreferenceOffline.readFromPreference("tutorial_completed", false);
                    if (!tutDone) {
                        startActivity(new Intent(SplashActivity.this, TimerActivity.class));

                    } else {

                        startActivity(new Intent(SplashActivity.this, TimerActivity.class));
                    }
                    finish();
                }
            }
        }, delay);
    }








    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    //time zone selection

    //dialog--------------------
    CurrentTimeZoneDialog currentDialog;
    RegionSelectionDialog dialogRegion;
    TimeZoneSelectionDialog zoneSelectionDialog;


    public void launchSelectTimeZoneDialog() {
        showRegionDialog();
    }

    /**
     * On API 24+ the user first picks a country. Older versions skip that step and go straight to
     * every ID from TimeZone.getAvailableIDs.
     */
    public void showRegionDialog(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            dialogRegion.show();
        }else {
            String[] timeZones = TimeZone.getAvailableIDs();
            showTimeZoneDialog(timeZones);
        }
    }

    public void showTimeZoneDialog(String[] zoneItems){
        // A new zone dialog is built on every call, so the field holds only the latest one, which
        // is the one dismissAllDialogs can close.
        zoneSelectionDialog = new TimeZoneSelectionDialog(this,R.style.MyDarkAlert,this, zoneItems);
        zoneSelectionDialog.show();
    }

    @Override
    public void regionSelected(String[] zone) {
        // The region dialog hands back the zone IDs for the chosen country, and they become the
        // items of the zone list.
        showTimeZoneDialog(zone);
    }

    @Override
    public void timeZoneSelected(String zoneId) {
        saveTimeZone(zoneId);
    }

    @Override
    public void timeZoneCancelled() {
        // Cancelling the zone list goes back to the country picker on API 24+. On older versions
        // nothing is reopened.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            dialogRegion.show();
        }
    }

    public void saveTimeZone(final String id) {
        // All picker dialogs are closed first, so only the confirmation alert stays on screen.
        dismissAllDialogs();
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDarkAlert))
                .setTitle("Alert")
                .setMessage("Note: your existing data will not get Changed")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The chosen ID is saved before launchMain runs, so the routing runnable
                        // starts the next screen with the new zone already stored.
                        sharedPreferenceOffline.writeToPreference("current_time_zone",id);
                        launchMain();
                    }
                });
        // With back-press cancel disabled, "Ok" is the only way out of the alert, and it is also
        // the only path that saves the zone and routes.
        alertBuilder.setCancelable(false);
        alertBuilder.show();
    }

    private void dismissAllDialogs() {
        if(dialogRegion!=null){
            dialogRegion.dismiss();
        }
        if(currentDialog!=null){
            currentDialog.dismiss();
        }
        if(zoneSelectionDialog!=null){
            zoneSelectionDialog.dismiss();
        }
    }
}

/*
 * Shows a congratulation screen built from the signed-in user's session records in Firebase
 * Realtime Database, read in start-time order. onCreate puts up a full-screen loader and builds
 * the query. onStart attaches a value listener and onStop detaches it. Each data change recomputes
 * the session count, total time and the current day streak, fills the texts, dismisses the loader
 * and arms a tap that opens StatisticsActivity. The sessions and totalTime fields filled there are
 * what showPrompt reads to decide on the rating and feedback dialogs, and getFixedTime maps each
 * timestamp to a fixed time of its day so days can be compared.
 */
package com.garvodor.strive_minutes.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.garvodor.strive_minutes.Adapter.LoaderFullScreen;
import com.garvodor.strive_minutes.Model.Record;
import com.garvodor.strive_minutes.R;
import com.garvodor.strive_minutes.Util.ResTheme;
import com.garvodor.strive_minutes.Util.SharedPreferenceOffline;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class BadgeActivity extends AppCompatActivity {
    /**
     * Extra key that the container tap sends as true to StatisticsActivity.
     */
    public static final String IS_PROMPT = "to_show_prompt";
    Query recordsQuery;
    /**
     * Kept so that onStop can remove the same listener instance that onStart added.
     */
    ValueEventListener recordsListener;
    FirebaseUser currentUser;
    private FirebaseAuth mAuth;
    TextView mStreakText;
    ImageView mImageView;
    String streak = "0";
    TextView mNotchText;
    SharedPreferenceOffline sharedPreferenceOffline;
    /**
     * Reset and refilled on every onDataChange, then read by showPrompt's milestone checks (10, 50
     * or 100 records).
     */
    int sessions = 0;
    /**
     * Sum of record durations, compared in showPrompt against thresholds written as minutes times
     * 60 times 1000, so it is treated as milliseconds.
     */
    long totalTime = 0;
    ConstraintLayout mContainer;
    FragmentTransaction fragmentTransaction;
    LoaderFullScreen fullScreenDialog;
    ResTheme resTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badge);
        fullScreenDialog = new LoaderFullScreen();
        // The overlay goes up before any data arrives and is dismissed in onDataChange or
        // onCancelled.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fullScreenDialog.show(fragmentTransaction, "FULL_SCREEN_loader");
        mStreakText = findViewById(R.id.congrats_streak_text);
        mNotchText = findViewById(R.id.congrats_earned_bat);
        mImageView = findViewById(R.id.imageView15);
        sharedPreferenceOffline = SharedPreferenceOffline.getInstance(this);
        mContainer = findViewById(R.id.badgeContainer);
        resTheme = ResTheme.getInstance(this);

        // doAmoled touches mImageView and mStreakText, so it must run after the findViewById calls
        // above.
        if (resTheme.checkForAmoled()) {
            getWindow().setStatusBarColor(getResources().getColor(resTheme.getColor()));
            doAmoled();
        }


        mAuth = FirebaseAuth.getInstance();
        currentUser =  mAuth.getCurrentUser();
        // Needs a signed-in user, because getUid is called on the result of getCurrentUser with no
        // null check.
        recordsQuery = FirebaseDatabase.getInstance().getReference("records").child(currentUser.getUid()).orderByChild("startTime");
    }

    /**
     * Swaps in the AMOLED look: the container takes the theme colour, the image gets the almond
     * double-circle drawable and the streak text turns white.
     */
    private void doAmoled() {


        ((ConstraintLayout) findViewById(R.id.badgeContainer)).setBackgroundColor(getResources().getColor(resTheme.getColor()));
        mImageView.setImageDrawable(getResources().getDrawable(R.drawable.custom_almond_double_circle));
        mStreakText.setTextColor(getResources().getColor(R.color.colorWhite));

    }

    @Override
    protected void onStart() {
        super.onStart();



        // Attach a listener to read the user's records
        recordsListener = recordsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // previousDateStr starts empty so the first record's date always counts as new.
                String dateStr,previousDateStr= "";
                // This local streak hides the String field of the same name and sums durations
                // within the current run of days.
                long  streak = 0, streakFixedTime, prevStamp=0, best = 0, best_temp=0, session_count = 0, perfect_streak_days = 0,best_streak=0;
                // A day-level string in the default time zone, used only to tell whether two
                // records fall on different calendar days.
                DateFormat dateFormat = new SimpleDateFormat("dd MM yyyy");
                // The snapshot holds every record, so the totals start over on each call.
                sessions = 0;
                totalTime = 0;
                for (DataSnapshot child :
                        dataSnapshot.getChildren()) {
                    Record record = child.getValue(Record.class);
                    sessions++;
//                    Iterating anything apart from Record objects will crash the application

                    session_count++;
                    totalTime += record.getDuration();

                    // Formatted for every record and compared below against the previous record's
                    // day string.
                    dateStr= dateFormat.format(new Date(record.getStartTime()));


                        // best keeps the longest single record over all records. best_temp keeps
                        // the longest record within the current run only.
                        if(best<record.getDuration()){
                            best = record.getDuration();

                        }

                        // Two records on the same day get equal fixed times, and records on
                        // adjacent days get fixed times 24 hours apart.
                        streakFixedTime = getFixedTime(record.getStartTime());

                        // Under 26 hours means the same day (0) or the next day (24 hours, or 23
                        // or 25 across a clock change). For example, days 3, 3, 4 and 6 give
                        // counts 1, 1, 2, 1. The first record always resets, because prevStamp
                        // starts at 0.
                        if((streakFixedTime-prevStamp) < TimeUnit.HOURS.toMillis(26)){
                            // Several sessions on one day extend the run without adding a day.
                            if(!previousDateStr.equals(dateStr)){
                                perfect_streak_days++;

                            }
                            streak+=record.getDuration();

                            if(best_temp<record.getDuration()){
                                best_temp = record.getDuration();

                            }




                        }else{
                            // A gap of two days or more starts a new run with this record alone.
                            best_temp = record.getDuration();
                            streak =record.getDuration();
                            perfect_streak_days=1;
                        }
                    if(!previousDateStr.equals(dateStr)){
                        previousDateStr = dateStr;
                    }
                    // Both previous markers advance on every record, so each record is compared
                    // only with the one before it.
                    prevStamp = streakFixedTime;

                }

                System.out.println("Streak wala "+streak);
                System.out.println("Best wala "+best_streak);



                    // Reports the run that ends at the latest record, whatever its distance from
                    // today. With no records the count stays 0.
                    mStreakText.setText("you are on a " + perfect_streak_days + " day streak");
                // Only exactly one record counts. Later records leave the layout's own text in
                // place.
                if(session_count==1){
                    mNotchText.setText("you have earned your first notch!");

                }

                // The loader is dismissed only after the texts are set, so the user doesn't see
                // the placeholder values.
                fullScreenDialog.dismiss();

                // Set again on every data change. Each call replaces the earlier listener, and
                // tapping finishes this screen after opening the statistics.
                mContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(BadgeActivity.this, StatisticsActivity.class);
                        i.putExtra(IS_PROMPT,true);
                        startActivity(i);
                        finish();
                    }
                });

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a cancelled read only the loader goes away. The texts and the tap target keep
                // their layout defaults.
                fullScreenDialog.dismiss();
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
     * Offers the rating question only while the rated flag is false. YES leads to showRatingAlert
     * and No leads to showFeedbackAlert. Each milestone has a one-shot flag: when the flag is
     * already true nothing is shown, otherwise the flag is set and the dialog is shown.
     */
    private void showPrompt() {
        boolean isRated = sharedPreferenceOffline.readFromPreference("is_user_rated_app", false);
        sharedPreferenceOffline.readFromPreference("is_user_given_feedback", false);

        if (!isRated) {


            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDarkAlert));
            builder.setTitle("Message");
            builder.setMessage("Is Minutes helping you on our meditation journey?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    showRatingAlert();
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    showFeedbackAlert();

                }
            });
            // Exact session counts come first. Totals of 10, 50 or 100 records never reach the
            // time-based branch.
            if (sessions == 10 || sessions == 50 || sessions == 100) {
                if (sessions == 10) {

                    if (sharedPreferenceOffline
                            .readFromPreference("is_alert_first", false)) {
                        sharedPreferenceOffline.writeToPreference("is_alert_first", true);


                    } else {
                        sharedPreferenceOffline.writeToPreference("is_alert_first", true);

                        // The dialog is skipped when the activity is already finishing, so it
                        // never attaches to a screen that is closing.
                        if (!isFinishing()) {
                            builder.show();
                        }
                    }


                }

                if (sessions == 50) {

                    if (sharedPreferenceOffline
                            .readFromPreference("is_alert_second", false)) {
                        sharedPreferenceOffline.writeToPreference("is_alert_second", true);


                    } else {
                        sharedPreferenceOffline.writeToPreference("is_alert_second", true);

                        if (!isFinishing()) {
                            builder.show();
                        }
                    }

                }

                if (sessions == 100) {

                    if (sharedPreferenceOffline
                            .readFromPreference("is_alert_third", false)) {
                        sharedPreferenceOffline.writeToPreference("is_alert_third", true);


                    } else {
                        sharedPreferenceOffline.writeToPreference("is_alert_third", true);

                        if (!isFinishing()) {
                            builder.show();
                        }
                    }
                }

            } else if (totalTime > 5 * 60 * 1000) {
                    // Time ranges reuse the milestone flags: above 5 up to 25 minutes uses first,
                    // 25 up to 50 uses second, and above 50 uses third. For example, 1,800,000 ms
                    // (30 min) falls in second. Exactly 50 minutes matches no branch. Because the
                    // session path and the time path share these flags, whichever shows a dialog
                    // first suppresses the other.
                    if (totalTime < 25 * 60 * 1000) {

                        if (sharedPreferenceOffline
                                .readFromPreference("is_alert_first", false)) {
                            sharedPreferenceOffline.writeToPreference("is_alert_first", true);


                        } else {
                            sharedPreferenceOffline.writeToPreference("is_alert_first", true);

                            if (!isFinishing()) {
                                builder.show();
                            }
                        }
                    } else if (totalTime < 50 * 60 * 1000) {
                        if (sharedPreferenceOffline
                                .readFromPreference("is_alert_second", false)) {
                            sharedPreferenceOffline.writeToPreference("is_alert_second", true);


                        } else {
                            sharedPreferenceOffline.writeToPreference("is_alert_second", true);

                            if (!isFinishing()) {
                                builder.show();

                            }
                        }
                    }else if (totalTime> 50*60*1000){

                        if (sharedPreferenceOffline
                                .readFromPreference("is_alert_third", false)) {
                            sharedPreferenceOffline.writeToPreference("is_alert_third", true);


                        } else {
                            sharedPreferenceOffline.writeToPreference("is_alert_third", true);

                            if (!isFinishing()) {
                                builder.show();
                            }
                        }

                    }

            }


        }
    }

    /**
     * YES opens an email chooser with a mailto address and sets the feedback flag as soon as the
     * chooser is launched, whether or not a mail is sent. No only closes the dialog.
     */
    private void showFeedbackAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDarkAlert));
        builder.setTitle("Message");
        builder.setMessage(" Would you like to give us some feedback?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "feedback@app.example", null));


                startActivity(Intent.createChooser(emailIntent, "Send email..."));


                sharedPreferenceOffline.writeToPreference("is_user_given_feedback", true);


            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {


            }
        });

        builder.show();


    }

    /**
     * YES opens the store listing through a market URI and sets the rated flag, which makes
     * showPrompt skip every later dialog.
     */
    private void showRatingAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDarkAlert));
        builder.setTitle("Message");
        builder.setMessage("Would you like to rate us on the Play Store?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.garvodor.strive_minutes")));
                sharedPreferenceOffline.writeToPreference("is_user_rated_app", true);

            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {


            }
        });

        builder.show();
    }


    /**
     * Formats the time to its day, parses it back to local midnight, then sets HOUR (the 12-hour
     * field, AM at midnight), minute, second and millisecond to 1. So 23:59 and the next day's
     * 00:10 map to 01:01:01.001 of their own days, 24 hours apart. A ParseException gives 0.
     */
    public long getFixedTime(long time) {


        try {


            DateFormat resultFormat = new SimpleDateFormat("dd MM yyyy");
            String day = resultFormat.format(new Date(time));
            Date date = resultFormat.parse(day);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.set(Calendar.HOUR, 1);
            c.set(Calendar.MINUTE, 1);
            c.set(Calendar.SECOND, 1);
            c.set(Calendar.MILLISECOND, 1);
            System.out.println(resultFormat.format(new Date(c.getTimeInMillis())));

            return c.getTimeInMillis();


        } catch (ParseException ex) {
            ex.printStackTrace();
        }


        return 0;
    }

    @Override
    public void onBackPressed() {
        // Opens the statistics screen first. super then finishes this activity, so back leads
        // there and not to the previous screen.
        startActivity(new Intent(this, StatisticsActivity.class));
        super.onBackPressed();
    }
}

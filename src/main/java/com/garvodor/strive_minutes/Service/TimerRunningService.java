/*
 * Runs a session countdown as a foreground service: onStartCommand reads the total and
 * already-done milliseconds and optional interval seconds from the intent, creates the gong and
 * interval players, posts an ongoing progress notification and starts a one-second repeating
 * Timer. Each tick recomputes elapsed time from the Chronometer base, updates the notification
 * text and percentage, plays an interval cue when the current second is listed, and at the end
 * alerts and switches the notification to completed. A local broadcast carrying the session uuid
 * can also trigger the completion alert; completeOnce lets only one of the two paths alert.
 */
package com.garvodor.strive_minutes.Service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Chronometer;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garvodor.strive_minutes.Activity.TimerActivity;
import com.garvodor.strive_minutes.R;
import com.garvodor.strive_minutes.Util.SharedPreferenceOffline;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//This service is for handling the notifications and persistent mindfulness timer.
//Even after closing the app, the service is running and will notify the user when the timer is ended.
public class TimerRunningService extends Service {

    /**
     * Period in milliseconds of the repeating timer, used both as first delay and as interval, so
     * the first tick comes one second after start.
     */
    private static final int TICK_INTERVAL = 1000;
    /**
     * Only its base is used: each tick takes elapsedRealtime minus this base, which onStartCommand
     * sets to the start moment.
     */
    Chronometer chronometer;
    MediaPlayer mp;
    MediaPlayer mpInterval;
    long time;
    LocalBroadcastManager localBroadcastManager;

    int totalMin;
    int timeDone = 0;
    /**
     * Total session length and the time done before this start, both in milliseconds; the run
     * still owed is their difference.
     */
    long totalTimeInMillis = 0;
    long completedTimeInMillis = 0;
    /**
     * Set once the completion alert has been handled, by the tick or by the receiver; reset to
     * false on each start.
     */
    boolean isNotificationCompleted = false;
    boolean isVibrate;
    Uri gongSound;
    /**
     * Interval cue points in seconds counted from the very start of the session, including time
     * done before this start.
     */
    List<Integer> intervals;
    CountDownTimer mCountDownTimer;
    Timer timer;
    /**
     * Static, so it can be read without a service instance; set true when a Timer is created and
     * false in onDestroy.
     */
    public static boolean IS_TIMER_RUNNING;
    NotificationCompat.Builder notificationBuilder;

    /**
     * Registered on each start for the action my.resultAlarm.intentAlarm; it alerts only when the
     * broadcast's exact_uuid equals this session's uuid and completeOnce succeeds.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            //Checking if the notification is already processed
            if (isNotificationCompleted) {
                System.out.println("notification received already...");
            } else {
                //matching with the Unique ID of the session.
                if (intent.getStringExtra("exact_uuid").equals(uuid) && completeOnce()) {
                    //For consistency, again fetching all preferences directly from shared pref.
                    isVibrate = SharedPreferenceOffline.getInstance(TimerRunningService.this).readFromPreference("is_vibrate", false);
                    Log.d("Is Vibration On ----->", "run: "+isVibrate);

                    // Vibration replaces the gong: with it on, the pattern is wait 0, buzz 1000
                    // ms, pause 200 ms, buzz 1000 ms; with it off the gong plays instead.
                    if (isVibrate) { //Vibration is ON
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        long[] pattern = {0, 1000, 200, 1000};
                        // Only perform this pattern one time (-1 means "do not repeat")
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            v.vibrate(VibrationEffect.createWaveform(pattern, -1));
                        } else {
                            v.vibrate(pattern, -1);
                        }

                    } //Vibration is OFF
                    else {
                        if(mp!=null)
                        mp.start();
                    }

                    isNotificationCompleted = true;
                }

            }
        }
    };


    //Session ID to identify the session and service.
    String uuid ="";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent notificationIntent = new Intent(this, TimerActivity.class);
        // A fresh empty list, so the tick's contains check still works when the intent has no
        // selected_intervals extra.
        intervals=new ArrayList<>();

        localBroadcastManager = LocalBroadcastManager.getInstance(this); // get the instance

        // filter set
        IntentFilter filter = new IntentFilter("my.resultAlarm.intentAlarm");
        isNotificationCompleted = false;
        uuid = intent.getStringExtra("exact_uuid");
        localBroadcastManager.registerReceiver(resultReceiver, filter);


        // Defaults are one minute in total and nothing done when the extras are missing.
        totalTimeInMillis = intent.getLongExtra("minute", 1000 * 60);
        completedTimeInMillis = intent.getLongExtra("done_minutes", 0);
        if(intent.hasExtra("selected_intervals"))
            intervals=intent.getIntegerArrayListExtra("selected_intervals");

        for (Integer i: intervals) {
            System.out.println(i);

        }


        // On a repeated start the old players are released before new ones replace them; mp and
        // mpInterval are assigned together, so mp being set is taken to mean both exist.
        if (mp != null) {
            mp.release();
            mpInterval.release();
        }
        mp = MediaPlayer.create(this, R.raw.gong);
        mpInterval = MediaPlayer.create(this, R.raw.interval);

        // Integer division floors: 90000 ms gives 1 minute.
        timeDone = (int)(completedTimeInMillis/(1000 * 60));
        time = totalTimeInMillis / (1000 * 60);
        totalMin=(int)totalTimeInMillis/(1000*60);

        isVibrate = SharedPreferenceOffline.getInstance(this).readFromPreference("is_vibrate", false);
        Log.d("Is Vibration On ----->", "run: "+isVibrate);

        gongSound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.gong);

        // Example: total 600000 and done 150000 give 450000 / 60000 = 7 minutes, truncated, for
        // the first notification text.
        int minutesLeft = (int) ((totalTimeInMillis - completedTimeInMillis) / (60 * 1000));

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        // Low priority and alert-once keep the per-second updates quiet; the first progress is
        // done over total, so 150000 of 600000 gives 25.
        notificationBuilder = new NotificationCompat.Builder(this, "StriveMinutesChannel")
                .setContentTitle("Session in Progress")
                .setContentText(minutesLeft + " Minutes left")
                .setSmallIcon(R.drawable.ic_minutes_not2)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setProgress(100,(int) (completedTimeInMillis*100f/totalTimeInMillis),false);


        // Id 1 is reused by every later update, so each one replaces this same notification.
        startForeground(1, notificationBuilder.build());

        isVibrate = SharedPreferenceOffline.getInstance(this).readFromPreference("is_vibrate",false);
        chronometer = new Chronometer(TimerRunningService.this);


        // The chronometer runs only when time remains; its base, set to now, is the zero point for
        // every tick's elapsed time.
        if(completedTimeInMillis<totalTimeInMillis) {
            chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer cArg) {
                    long time = SystemClock.elapsedRealtime() - cArg.getBase();
                    System.out.println("-----> " + time);
                }
            });



            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
        }

        // Called after the base is set, because each tick reads chronometer.getBase().
        startTimer();

        //The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The receiver is also unregistered at completion inside the tick; doing it here covers a
        // service destroyed before the session ends.
        localBroadcastManager.unregisterReceiver(resultReceiver);
        IS_TIMER_RUNNING=false;
        stopTimer();
        mp.release();
        mpInterval.release();
        super.onDestroy();
    }


    /*** method to start the repeating timer*/
    private void startTimer() {
        // One Timer per service: if one is already scheduled, a new start keeps the existing ticks
        // and schedules no second Timer.
        if (timer != null) {
            return;
        }
        else {
            IS_TIMER_RUNNING = true;

            //implement the timer...but as a service
            timer = new Timer();

            // scheduleAtFixedRate runs the task on the Timer's own thread while the receiver runs
            // on the main thread, so the two completion paths can overlap; completeOnce is
            // synchronized for that.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                    // The +1 rounds the truncated minute count up: 450000 ms left gives 7 + 1 = 8,
                    // and 30000 ms left gives 0 + 1 = 1.
                    int minutesLeft = (int) ((totalTimeInMillis - completedTimeInMillis-time) / (60 * 1000)) + 1;

                    // Measured against the full total, counting the time done before this start too.
                    // The float product is truncated: 30000 of 600000 gives 5.
                    int percentDone = (int) ((completedTimeInMillis + time)*100f/totalTimeInMillis);

                    long millis = totalTimeInMillis;
                    // Splits minutes into hours and remainder: 135 minutes shows 2 hr 15 min.
                    int hours = (minutesLeft / 60);
                    int minuteRemaining = minutesLeft % 60;

                    if (hours>0) {
                        notificationBuilder.setContentText("Time left: " + hours + " hr " + minuteRemaining+" min");
                    } else {
                        if(minutesLeft>0) {
                            notificationBuilder.setContentText("Time left: " + minutesLeft + " min");
                        }
                        else{
                            notificationBuilder.setContentText("Time Left: Less than min");
                        }

                    }

                    notificationBuilder.setProgress(100,percentDone,false);
                    TimerRunningService.this.startForeground(1,notificationBuilder.build());

                    // Completion comes once elapsed time covers the run still owed, total minus
                    // already done.
                    if(time>=totalTimeInMillis-completedTimeInMillis) {
                        // completeOnce returns true only for the first caller, so the receiver and
                        // this tick never both vibrate or play the gong.
                        if (!completeOnce()) {  //Completion notification is already showed.
                            System.out.println("already completed...");
                        } else { //Completion notification is not showed yet. Show notification ASAP
                            isVibrate = SharedPreferenceOffline.getInstance(TimerRunningService.this).readFromPreference("is_vibrate", false);
                            Log.d("Is Vibration On ----->", "run: "+isVibrate);

                            if (isVibrate) { //Vibration is ON
                                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                long[] pattern = {0, 1000, 200, 1000};

                                // Only perform this pattern one time (-1 means "do not repeat")
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    v.vibrate(VibrationEffect.createWaveform(pattern, -1));
                                } else {
                                    v.vibrate(pattern, -1);
                                }

                            } //Vibration OFF
                            else {
                                if(mp!=null)
                                mp.start();
                            }
                            isNotificationCompleted = true;
                        }

                        // stopTimer() stops future runs only; the interval check below still runs
                        // on this tick. It clears the timer, so a later start schedules a new one.
                        stopTimer();
                        localBroadcastManager.unregisterReceiver(resultReceiver);

                        // Final state: the progress bar is removed, priority raised and the
                        // notification no longer ongoing; the service does not stop itself here.
                        notificationBuilder.setContentText("").setContentTitle("Session Completed")
                                .setProgress(0,0,false)
                                .setPriority(NotificationCompat.PRIORITY_HIGH).setOngoing(false);

                        TimerRunningService.this.startForeground(1,notificationBuilder.build());

                    }

                    //check for interval alert: the chimes count from the session's start
                    int secondsDone = (int) ((completedTimeInMillis + time)/1000);
                    // Example: 120000 ms done plus 180400 ms elapsed truncates to 300 seconds,
                    // matching a cue at 300. isVibrate here is the value read at the last start or
                    // completion.
                    if(intervals.contains(secondsDone)){
                        if (isVibrate) {
                            //Device Vibration is ON.
                            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            // api level check
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // The interval cue is one 500 ms buzz, shorter than the completion
                                // pattern, so the two can be told apart.
                                v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));

                            } else {
                                v.vibrate(500);
                            }

                        } else {
                            if (mpInterval != null)
                                mpInterval.start();
                        }
                    }




                }
            }, TICK_INTERVAL, TICK_INTERVAL);


        }
    }

    /** Sets isNotificationCompleted and tells whether it was clear, so only one caller alerts. */
    private synchronized boolean completeOnce() {
        // Reading and setting under the service's lock means that, between the tick thread and the
        // main-thread receiver, exactly one call sees the flag clear.
        boolean first = !isNotificationCompleted;
        isNotificationCompleted = true;
        return first;
    }

    /*** stopTimer cancels and clears the repeating timer */
    private void stopTimer() {
        // Clearing the field lets a later startTimer create a new Timer; cancel alone would leave
        // startTimer's early return blocking it.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

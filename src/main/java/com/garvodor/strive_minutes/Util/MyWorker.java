/*
 * Runs as a WorkManager job that waits a given number of milliseconds and then announces
 * completion with a local "my.resultAlarm.intentAlarm" broadcast that carries the job's uuid.
 * doWork reads the duration and uuid from the input data. runTimerTask starts a java.util.Timer
 * that polls every three seconds on its own thread, and timeIsCompleted sends the broadcast once
 * the elapsed time reaches the limit. doWork returns success right after scheduling, before the
 * wait is over.
 */
package com.garvodor.strive_minutes.Util;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.Chronometer;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Timer;
import java.util.TimerTask;

public class MyWorker extends Worker {

    boolean IS_TIMER_RUNNING=false ;
    Timer timer;
    Chronometer chronometer;
    Context context;
    private static final int TICK_INTERVAL=3000;// provide the interval in milliseconds
    String uuid="";

    public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context=context;
    }
    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        Data data= getInputData();
        // A missing "val" gives 0, so the very first tick at 3000 ms already completes.
        long timeInMillis=data.getLong("val",0);
        this.uuid=data.getString(StaticValues.FOR_EXACT_UUID);

        //Time to stop in milliseconds
        System.out.println("FROM worker class---------->>>>>>>"+uuid);
        runTimerTask(
                timeInMillis
        );
        // The task is scheduled; its timer thread sends the completion broadcast on its own.
        return Result.success();
    }
    private void runTimerTask(long timeToStop){
        // This guard stops a second call on the same worker from starting another timer.
        if(this.timer!=null){
            return;
        }
        // A new Chronometer's base is the current elapsedRealtime, so it records the start time
        // that each tick measures against.
        chronometer=new Chronometer(this.context);
        IS_TIMER_RUNNING=true;
        this.timer=new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                long millis= SystemClock.elapsedRealtime()-chronometer.getBase();
                // Completion is only checked on ticks. With val=10000, ticks fall at 3000, 6000,
                // 9000 and 12000 ms, so the check first passes at 12000, up to one interval late.
                if(millis>=timeToStop){
                    // The timer is cancelled before the broadcast goes out, so no later tick can
                    // send it a second time.
                    timer.cancel();
                    timeIsCompleted();
                }
                long seconds=millis/1000;
            }
        },TICK_INTERVAL,TICK_INTERVAL);
    }
    private void stopTimer(){
        if(this.timer!=null){
            timer.cancel();
            timer=null;
        }
    }
    private void timeIsCompleted(){
        System.out.println("from WOrker Broadcast------->");
        LocalBroadcastManager mng = LocalBroadcastManager.getInstance(this.context);
        Intent resultIntent=new Intent("my.resultAlarm.intentAlarm");
        if(this.uuid!=null)
            resultIntent.putExtra("exact_uuid",this.uuid);
        mng.sendBroadcast(resultIntent);
    }



}

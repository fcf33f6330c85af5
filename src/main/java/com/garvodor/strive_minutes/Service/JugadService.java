package com.garvodor.strive_minutes.Service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.garvodor.strive_minutes.R;

/**This class is to trigger long background work.
 * */
public class JugadService extends Service {

    private static final String TAG = "JugadService";
    MediaPlayer mp;
    long timeForSound;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    //Most important method of the service lifecycle
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //fetch time param
        timeForSound = intent.getLongExtra("sleepTime", 0);
        System.out.println(timeForSound + "<--------");
        //call async task
        new MyAsyncTask().execute(timeForSound);
        // START_REDELIVER_INTENT asks the system to recreate the service after it is killed rather
        // than leave it stopped, and to hand it the same intent again instead of null.
        return START_REDELIVER_INTENT;
    }

    //Binding is not required for the background service so passing null was ok
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //Hand-crafted AsyncTask class
    class MyAsyncTask extends AsyncTask<Long, Long, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(TAG, "pre_execute");
        }

        //Sleep the thread for a given amount of time, one second at a time
        @Override
        protected Void doInBackground(Long... params) {
            // params[0] is the wait in milliseconds, counted in whole seconds. Example: 3500
            // publishes 1000, 2000, 3000 and sleeps about 3 s. Anything below 1000, including the
            // default 0, skips the loop and the gong plays at once.
            long waitMillis = params[0];
            long elapsedMillis = 1000;
            while (elapsedMillis <= waitMillis) {
                publishProgress(elapsedMillis);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    // An interruption is swallowed and the counter still advances, so the number
                    // of steps does not change.
                    ex.printStackTrace();
                }
                elapsedMillis += 1000;
            }
            return null;
        }

        //Logs the elapsed milliseconds
        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
            Log.d(TAG, "--->>" + values[0]);
        }


        //Wait is over: play the gong and stop the service
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // onPostExecute runs on the main thread; a new player is created on every run and
            // released once the gong has played.
            mp = MediaPlayer.create(JugadService.this, R.raw.gong);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                }
            });
            mp.start();
            stopSelf();
        }

    }
}

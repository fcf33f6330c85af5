/*
 * Receives a reminder broadcast carrying a title and seven weekday flags, and posts a notification
 * only when the flag for the current day of the week is set. The notification uses the "imp"
 * channel and the default notification sound, opens TimerActivity with FLAG_ACTIVITY_CLEAR_TOP
 * when tapped, and is dismissed on tap.
 */
package com.garvodor.strive_minutes.Service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.garvodor.strive_minutes.Activity.TimerActivity;
import com.garvodor.strive_minutes.R;

import java.util.Calendar;

/**
 * This is to display reminder notification.
 * */
public class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManager notificationManager = (NotificationManager)context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        //Setting all metrics
        String title = intent.getStringExtra("title");
        // Missing day extras default to false, so an intent without them never notifies.
        boolean isMondayTicked = intent.getBooleanExtra("mon", false);
        boolean isTuesdayTicked = intent.getBooleanExtra("tue", false);
        boolean isWednesdayTicked = intent.getBooleanExtra("wed", false);
        boolean isThursdayTicked = intent.getBooleanExtra("thu", false);
        boolean isFridayTicked = intent.getBooleanExtra("fri", false);
        boolean isSaturdayTicked = intent.getBooleanExtra("sat", false);
        boolean isSundayTicked = intent.getBooleanExtra("sun", false);
        Calendar calr = Calendar.getInstance();
        // The day comes from the device clock and default time zone at the moment of receipt, not
        // from the time the reminder was scheduled for.
        int dayOfWeek = calr.get(Calendar.DAY_OF_WEEK);

        Intent notificationIntent = new Intent(context, TimerActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Request code 100 with FLAG_UPDATE_CURRENT means every reminder shares one PendingIntent
        // slot whose extras are replaced on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"imp")
                .setContentIntent(pendingIntent).setSmallIcon(R.drawable.ic_minutes_not2)
                .setContentTitle(title).setSound(defaultSoundUri).setAutoCancel(true);

        //Notification is triggered only if today is one of the selected days.
        if(isMondayTicked && dayOfWeek==Calendar.MONDAY){
            // Fixed id 100: a new reminder replaces any earlier one still showing instead of
            // stacking. At most one branch matches, since dayOfWeek holds a single value.
            notificationManager.notify(100,builder.build());
        }

        if(isTuesdayTicked && dayOfWeek==Calendar.TUESDAY){
            notificationManager.notify(100,builder.build());
        }

        if(isWednesdayTicked && dayOfWeek==Calendar.WEDNESDAY){
            notificationManager.notify(100,builder.build());
        }

        if(isThursdayTicked && dayOfWeek==Calendar.THURSDAY){
            notificationManager.notify(100,builder.build());
        }

        if(isFridayTicked && dayOfWeek==Calendar.FRIDAY){
            notificationManager.notify(100,builder.build());
        }

        if(isSaturdayTicked && dayOfWeek==Calendar.SATURDAY){
            notificationManager.notify(100,builder.build());
        }

        if(isSundayTicked && dayOfWeek==Calendar.SUNDAY){
            notificationManager.notify(100,builder.build());
        }


    }
}

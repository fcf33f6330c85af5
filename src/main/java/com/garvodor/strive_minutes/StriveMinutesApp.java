package com.garvodor.strive_minutes;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

/**
 * Creates, on API 26+, the notification channels the app posts to: "StriveMinutesChannel" for
 * TimerRunningService's ongoing session notification and "imp" for ReminderReceiver's reminders.
 */
public class StriveMinutesApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            // Low importance: the session notification updates every second and must stay silent.
            manager.createNotificationChannel(new NotificationChannel("StriveMinutesChannel",
                    "Session in progress", NotificationManager.IMPORTANCE_LOW));
            // High importance: a reminder sounds and pops up.
            manager.createNotificationChannel(new NotificationChannel("imp",
                    "Reminders", NotificationManager.IMPORTANCE_HIGH));
        }
    }
}

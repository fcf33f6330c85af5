/*
 * Receives a broadcast and only prints a fixed line to standard output, without reading the intent
 * or sending anything on.
 */
package com.garvodor.strive_minutes.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

public class MyBroadcastReceiver extends BroadcastReceiver {
    MediaPlayer mp=null;
    /**
     * Android creates manifest-declared receivers through a public no-argument constructor, so
     * this constructor must stay.
     */
    public MyBroadcastReceiver() {
        // Required empty public constructor
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            System.out.println("By service---->Broadcast............................");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private String getPackageName(){
        return "com.garvodor.strive_minutes";
    }
}

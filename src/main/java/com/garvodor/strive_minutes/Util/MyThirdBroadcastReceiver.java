/*
 * Forwards an incoming broadcast as a local "my.resultAlarm.intentAlarm" broadcast and passes
 * "exact_uuid" on when the intent carries it. Apart from the log text, the body matches
 * MySecondaryReceiver.
 */
package com.garvodor.strive_minutes.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MyThirdBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LocalBroadcastManager mng = LocalBroadcastManager.getInstance(context);
        String receivedUUID=intent.getStringExtra("exact_uuid");
        if(receivedUUID!=null){
            System.out.println("From Secondary Broadcast--------------->>>>>>"+receivedUUID);
        }
        Intent resultIntent=new Intent("my.resultAlarm.intentAlarm");
        // A missing uuid still triggers the result broadcast, only without the extra.
        if(receivedUUID!=null)
            resultIntent.putExtra("exact_uuid",receivedUUID);
        mng.sendBroadcast(resultIntent);
    }
}

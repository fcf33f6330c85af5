/*
 * Turns any incoming broadcast into a local "my.resultAlarm.intentAlarm" broadcast and copies the
 * "exact_uuid" extra only when it is present. MyThirdBroadcastReceiver and
 * MyWorker.timeIsCompleted send the same action and extra, so a listener cannot tell which of them
 * fired.
 */
package com.garvodor.strive_minutes.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MySecondaryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent){
        //Send result, forwarding the uuid if one is received
        LocalBroadcastManager mng = LocalBroadcastManager.getInstance(context);

        String receivedUUID=intent.getStringExtra("exact_uuid");
        if(receivedUUID!=null){
            System.out.println("From Third Broadcast--------------->>>>>>"+receivedUUID);
        }
        Intent resultIntent=new Intent("my.resultAlarm.intentAlarm");
        // Without a uuid the result broadcast is still sent, just with no extra.
        if(receivedUUID!=null)
            resultIntent.putExtra("exact_uuid",receivedUUID);
        mng.sendBroadcast(resultIntent);
    }
}

/*
 * Relays an incoming broadcast onto the local broadcast bus: it reads the int extra "a" and
 * republishes it as extra "b" on action "my.result.intent" for listeners in this process.
 */
package com.garvodor.strive_minutes.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MyInternalBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Defaults to 20 when the intent has no "a" extra, so the result broadcast always carries
        // a value.
        int minutes=intent.getIntExtra("a",20);

        //Send result
        LocalBroadcastManager mng = LocalBroadcastManager.getInstance(context);
        Intent resultIntent=new Intent("my.result.intent");
        resultIntent.putExtra("b",minutes);
        mng.sendBroadcast(resultIntent);
    }
}

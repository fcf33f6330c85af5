/*
 * Turns any received broadcast into a local "my.result.intent.themeChanged" broadcast with no
 * extras, so listeners in this process can react to it.
 */
package com.garvodor.strive_minutes.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ThemeChangedBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LocalBroadcastManager mng = LocalBroadcastManager.getInstance(context);
        Intent resultIntent=new Intent("my.result.intent.themeChanged");
        mng.sendBroadcast(resultIntent);
    }
}

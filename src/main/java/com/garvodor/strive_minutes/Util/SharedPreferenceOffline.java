/*
 * Wraps the private "user_data" SharedPreferences file behind a lazily created singleton, with
 * typed read and write overloads for int, boolean and String values. Reads return the caller's
 * default when the key is absent. Writes use apply, so they change the in-memory values at once
 * and reach disk in the background.
 */
package com.garvodor.strive_minutes.Util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceOffline {
    private static SharedPreferenceOffline sharedPreferenceOffline = null;
    private static SharedPreferences sharedPreferences;

    private SharedPreferenceOffline(Context context){
        // The handle is stored in a static field, so every method shares the most recently opened
        // one.
        sharedPreferences=context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
    }
    public synchronized static SharedPreferenceOffline getInstance(Context context) {

        // The instance is also rebuilt if the static preferences handle is null, which keeps both
        // static fields set together.
        if (SharedPreferenceOffline.sharedPreferenceOffline == null || sharedPreferences==null) {
            SharedPreferenceOffline.sharedPreferenceOffline = new SharedPreferenceOffline(context.getApplicationContext());
        }
        return SharedPreferenceOffline.sharedPreferenceOffline;
    }
    /**
     * getInt on a key stored as another type throws ClassCastException, so each key must keep a
     * single type.
     */
    public int readFromPreference(String key,int defaultVal){
        return sharedPreferences.getInt(key, defaultVal);
    }
    public void writeToPreference(String key,int val){

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key,val );
        editor.apply();
    }
    public boolean readFromPreference(String key,boolean defaultVal){
        return sharedPreferences.getBoolean(key, defaultVal);
    }
    public void writeToPreference(String key,boolean val){

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key,val );
        editor.apply();
    }
    public void writeToPreference(String key, String val){

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,val );
        editor.apply();
    }
    public String readFromPreference(String key, String defaultVal){
        return sharedPreferences.getString(key, defaultVal);
    }
}

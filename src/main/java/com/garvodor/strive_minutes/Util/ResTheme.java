/*
 * Keeps one process-wide instance, bound to the application context, that turns the stored
 * amoled-theme flag into a color resource id. getColor and checkForAmoled reread the preference on
 * each call, so they follow changes made after the instance was created. removeTheme drops the
 * instance, so the next getInstance builds a new one.
 */
package com.garvodor.strive_minutes.Util;

import android.content.Context;

import com.garvodor.strive_minutes.R;

public class ResTheme {

    Context context;
    SharedPreferenceOffline mSharedPref;
    boolean isAmoled;
    static ResTheme instance = null;

    private ResTheme(Context context){
        this.context=context.getApplicationContext();
        mSharedPref = SharedPreferenceOffline.getInstance(context.getApplicationContext());
        isAmoled = mSharedPref.readFromPreference(StaticValues.IS_AMOLED,false);
    }

    public synchronized static ResTheme getInstance(Context context) {
        if (ResTheme.instance == null) {
            ResTheme.instance = new ResTheme(context);
        }
        return ResTheme.instance;
    }
    public int getColor(){
        boolean isDark= mSharedPref.readFromPreference(StaticValues.IS_AMOLED,false);
        // Returns a resource id rather than a color value, so callers still have to resolve it.
        if(isDark)
            return R.color.colorBlack;
        return R.color.colorAll;
    }

    public void removeTheme(){
        ResTheme.instance=null;
    }

    public boolean checkForAmoled(){
        return mSharedPref.readFromPreference(StaticValues.IS_AMOLED,false);
    }
}

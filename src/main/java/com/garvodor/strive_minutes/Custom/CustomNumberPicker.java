package com.garvodor.strive_minutes.Custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The app's NumberPicker, usable from layouts (R.id.customHourPicker, customMinPicker,
 * customIntervalPicker).
 */
public class CustomNumberPicker extends NumberPicker {

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

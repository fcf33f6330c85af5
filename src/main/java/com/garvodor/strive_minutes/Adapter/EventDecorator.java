/*
 * Marks calendar days for a material calendar view: any day found in the list given to the
 * constructor gets a circle background. It picks the AMOLED or the normal circle drawable based on
 * the theme setting. That setting is kept in a static field, so the most recently constructed
 * decorator decides the drawable for every instance.
 */
package com.garvodor.strive_minutes.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.garvodor.strive_minutes.R;
import com.garvodor.strive_minutes.Util.ResTheme;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.ArrayList;

public class EventDecorator implements DayViewDecorator {

    ArrayList<CalendarDay> days;
    Context context;
    /**
     * The field is static and is overwritten by each constructor call, so all decorators share the
     * theme value read most recently.
     */
    static boolean isAmoled;
    ResTheme resTheme;

    public EventDecorator(ArrayList<CalendarDay> days, Context context) {
        this.days = days;
        this.context = context;
        resTheme = ResTheme.getInstance(context);
        isAmoled = resTheme.checkForAmoled();
    }

    private static Drawable createTintedDrawable(Context context, int color) {
        Drawable base = createBaseDrawable(context);
        return applyTint(base, color);
    }

    /**
     * Wraps the drawable with DrawableCompat so that setTint works the same way on old and new API
     * levels.
     */
    private static Drawable applyTint(Drawable base, int color) {
        Drawable wrapped = DrawableCompat.wrap(base);
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    private static Drawable createBaseDrawable(Context context) {

        if(isAmoled){
            return ContextCompat.getDrawable(context,R.drawable.custome_almond_date_circle);
        }else{
            return ContextCompat.getDrawable(context,R.drawable.custome_date_circle);
        }

    }



    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Uses CalendarDay.equals through a linear scan of the list, and runs once for each day
        // the calendar checks.
        if(days.contains(day)){
            return  true;
        }else{
            return false;
        }
    }

    @Override
    public void decorate(DayViewFacade view) {
        // Loads a new drawable from resources on every call, with no tint applied.
        view.setBackgroundDrawable(createBaseDrawable(context));
    }
}

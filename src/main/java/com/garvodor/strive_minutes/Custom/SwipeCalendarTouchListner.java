package com.garvodor.strive_minutes.Custom;

import com.garvodor.strive_minutes.Activity.StatisticsActivity;

/**
 * The same horizontal fling as SwipeTouchListener, handed to
 * StatisticsActivity.swipeCalendarDetected to change the calendar month.
 */
public class SwipeCalendarTouchListner extends SwipeTouchListener {

    public SwipeCalendarTouchListner(StatisticsActivity activity) {
        super(activity);
    }

    @Override
    protected void onSwipe(String swipe) {
        activity.swipeCalendarDetected(swipe);
    }
}

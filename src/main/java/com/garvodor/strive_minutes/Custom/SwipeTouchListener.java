package com.garvodor.strive_minutes.Custom;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.garvodor.strive_minutes.Activity.StatisticsActivity;

/**
 * Turns a horizontal fling into StatisticsActivity.swipeDetected("left" or "right"). "right" means
 * the finger moved to the right.
 */
public class SwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    StatisticsActivity activity;
    private final GestureDetector gestureDetector;

    public SwipeTouchListener(StatisticsActivity activity) {
        this.activity = activity;
        gestureDetector = new GestureDetector(activity, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    protected void onSwipe(String swipe) {
        activity.swipeDetected(swipe);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        // Taking the down event is what lets the fling that follows reach this listener.
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // Only mostly-horizontal flings count; vertical ones are left alone.
            if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_THRESHOLD
                    && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                onSwipe(diffX > 0 ? "right" : "left");
                return true;
            }
            return false;
        }
    }
}

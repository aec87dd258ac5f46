/*
 * Turns horizontal flings on a view into onSwipeForward (leftward) and onSwipeBack (rightward)
 * calls, both empty here for subclasses to override. The view's touches go to a GestureDetector,
 * whose onFling applies the distance, direction and speed checks.
 */
package com.dralavo.kumar.varun.songapp.helpers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onSwipeForward on a swipe to the left and onSwipeBack on a swipe to the right.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    /**
     * Both thresholds are in raw touch units: DISTANCE is pixels of travel and VELOCITY is pixels
     * per second.
     */
    private static final int DISTANCE = 100;
    private static final int VELOCITY = 100;
    private final GestureDetector detector;

    public OnSwipeTouchListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector see the rest of the gesture and report
                // a fling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                float dx = end.getX() - start.getX();
                // A fling is rejected when it is mostly vertical, shorter than 100 px or slower
                // than 100 px/s. For example, dx -150, dy 40 and velocityX -800 passes all three
                // checks and counts as a forward swipe.
                if (Math.abs(dx) < Math.abs(end.getY() - start.getY()) || Math.abs(dx) < DISTANCE
                        || Math.abs(velocityX) < VELOCITY) {
                    return false;
                }
                if (dx < 0) {
                    onSwipeForward();
                } else {
                    onSwipeBack();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns the detector's result, so the view consumes a gesture once onDown has claimed
        // it.
        return detector.onTouchEvent(event);
    }

    public void onSwipeForward() {
    }

    public void onSwipeBack() {
    }
}

package com.syrano.sdk.core.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports a horizontal fling as onSwipeLeft or onSwipeRight. Subclasses
 * override the one they need.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * A fling counts when it moves at least this many pixels, this fast, and more sideways than
     * up or down.
     */
    private static final int SWIPE_DISTANCE = 100;
    /**
     * GestureDetector gives velocities in pixels per second.
     */
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // true keeps the gesture going, so the fling of the same touch is seen
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The down event can be missing on some Android versions, and such a fling is
                // ignored.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // For example, dx = -150 and dy = 40 at -800 px/s is a left swipe, while dx = 90
                // is too short.
                if (Math.abs(dx) > Math.abs(dy)
                        && Math.abs(dx) > SWIPE_DISTANCE
                        && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    if (dx > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true on a down, through onDown, which keeps this touch coming to the listener.
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }
}

/*
 * Classifies a finger gesture by comparing the raw screen position at ACTION_DOWN with the one at
 * ACTION_UP, then reports a direction through SwipeListenerInterface. The down coordinates are
 * kept in fields between the two events. The down handler returns true so that the view keeps
 * delivering the up event to this listener. Horizontal movement is tested before vertical.
 */
package com.velbevel.bulbul.listener;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class SwipeListener implements View.OnTouchListener {
    public interface SwipeListenerInterface {
        public void onTopToBottomSwipe();
        public void onRightToLeftSwipe();
        public void onLeftToRightSwipe();
        public void onBottomToTopSwipe();
    }

    private String logTag = "SWIPE LISTENER";
    private SwipeListenerInterface mSwipeInterface;
    /**
     * Movement must exceed this many raw pixels on an axis; exactly 50 does not count.
     */
    private static final float MIN_DISTANCE = 50;
    private float downX, downY, upX, upY;

    public SwipeListener(SwipeListenerInterface swipeInterface) {
        mSwipeInterface = swipeInterface;
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getRawX();
                downY = event.getRawY();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                upX = event.getRawX();
                upY = event.getRawY();

                // Deltas are down minus up, so a negative value means the finger moved right or
                // down. Example: down at (100,300) and up at (220,270) give deltaX -120 and deltaY
                // 30, which is reported as a left-to-right swipe.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // horizontal swipe detection
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    // left or right
                    if (deltaX < 0) { // Left to Right
                        Log.i(logTag, "Swipe left to right " + Math.abs(deltaX) + " long");
                        if(mSwipeInterface != null)
                            mSwipeInterface.onLeftToRightSwipe();
                        // A swipe returns true and consumes the event even when no interface is
                        // set.
                        return true;
                    }
                    if (deltaX > 0) { // Right to Left
                        Log.i(logTag, "Swipe right to left " + Math.abs(deltaX) + " long");
                        if(mSwipeInterface != null)
                            mSwipeInterface.onRightToLeftSwipe();
                        return true;
                    }
                }
                // Reached only when horizontal travel was 50 pixels or less. A gesture long on
                // both axes therefore always counts as horizontal.
                if (Math.abs(deltaY) > MIN_DISTANCE) {
                    // top or down
                    if (deltaY < 0) { // Top to Bottom swipe
                        if(mSwipeInterface != null)
                            mSwipeInterface.onTopToBottomSwipe();
                        return true;
                    }
                    if (deltaY > 0) { // Bottom to Top swipe
                        if(mSwipeInterface != null)
                            mSwipeInterface.onBottomToTopSwipe();
                        return true;
                    }
                    return true;
                } else {
                    Log.i(logTag, "Swipe vertical was only " + Math.abs(deltaY) + " long, need at least " + MIN_DISTANCE);
                    // Short gestures return false, as do move and other actions at the end of the
                    // method, leaving them unconsumed.
                    return false;
                }

            }
        }
        return false;
    }
}

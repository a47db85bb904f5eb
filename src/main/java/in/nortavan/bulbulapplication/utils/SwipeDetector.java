package in.nortavan.bulbulapplication.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Tells a vertical swipe on a list: a move of more than 100 pixels up calls onSwipeTop, down
 * onSwipeBottom. It never consumes the touch, so the list still scrolls and its items still
 * take taps.
 */
public class SwipeDetector implements View.OnTouchListener {

    private static final int MIN_DISTANCE = 100;
    private float downY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float deltaY = event.getY() - downY;
            if (deltaY < -MIN_DISTANCE) {
                onSwipeTop();
            } else if (deltaY > MIN_DISTANCE) {
                onSwipeBottom();
            }
        }
        return false;
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }
}

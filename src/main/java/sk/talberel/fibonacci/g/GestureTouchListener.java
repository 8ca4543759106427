/*
 * Converts raw touch events into pinch, swipe and touch-down callbacks for subclasses. Two-finger
 * events report changes in pinch distance, and single-finger events record the down point and
 * report a long enough release as a swipe. The fields carry state between events; the multiTouch
 * flag keeps the release that ends a pinch from counting as a swipe. onTouch returns true for
 * every event.
 */
package sk.talberel.fibonacci.g;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public abstract class GestureTouchListener implements View.OnTouchListener {

    private float downX;
    private float downY;
    private float upX;
    private float upY;

    private float lastPinchDistance = 0;
    private boolean multiTouch = false;

    private float distanceBetweenPointers(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Straight-line distance between the first two pointers; points at (0,0) and (3,4) give 5.
        return (float) Math.sqrt(x * x + y * y);
    }

    public abstract void onPinch(float from, float to);

    public abstract void onSwipe(float x, float y);

    public abstract void onTouchDown(MotionEvent event);

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        try {


            // 2 fingers pinch
            if(event.getPointerCount() == 2){
                float currentPinchDistance = distanceBetweenPointers(event);

                // The first two-finger event of each pinch only records a baseline; zero distances
                // never reach onPinch.
                if(lastPinchDistance != 0 && currentPinchDistance != 0){
                    // from is the previous event's distance and to is the current one, for example
                    // 200 then 260 as the fingers spread apart.
                    onPinch(lastPinchDistance, currentPinchDistance);
                }

                lastPinchDistance = currentPinchDistance;

                multiTouch = true;

            }else {
                // Any event with fewer fingers ends the pinch, so the next one takes a new baseline.
                lastPinchDistance = 0;
                // 1 finger touch and swipe
                switch (event.getAction()) {
                    // Touch down
                    case MotionEvent.ACTION_DOWN:
                        try {
                            onTouchDown(event);
                        } catch (Throwable t) {
                        }

                        // The down point is saved even when onTouchDown throws, since that error
                        // is swallowed above.
                        downX = event.getX();
                        downY = event.getY();
                        break;

                    // Touch up
                    case MotionEvent.ACTION_UP:

                        if (multiTouch) {
                            multiTouch = false;
                            break;
                        }

                        upX = event.getX();
                        upY = event.getY();

                        float deltaX = upX - downX;
                        float deltaY = upY - downY;

                        // swipe detection in either direction
                        if (Math.abs(deltaX) > 100 || Math.abs(deltaY) > 100) {
                            onSwipe(deltaX, deltaY);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("CameraTouchListener", "onTouch() ERROR");
        }
        return true;
    }
}

/*
 * Feeds synthetic MotionEvents to a GestureTouchListener and records the onPinch and onSwipe calls
 * as one string, so each test compares the whole sequence. Because onTouchDown throws while the
 * swipe test still sends ACTION_DOWN, that test passes only if the exception never escapes
 * onTouch.
 */
package sk.talberel.fibonacci;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.talberel.fibonacci.g.GestureTouchListener;

@RunWith(RobolectricTestRunner.class)
public class GestureTouchListenerTest {

    private final StringBuilder calls = new StringBuilder();
    private final GestureTouchListener listener = new GestureTouchListener() {
        @Override
        public void onPinch(float from, float to) {
            calls.append("pinch ").append(from).append('>').append(to).append(';');
        }

        @Override
        public void onSwipe(float x, float y) {
            calls.append("swipe ").append(x).append(',').append(y).append(';');
        }

        @Override
        public void onTouchDown(MotionEvent event) {
            throw new IllegalStateException("ignored by the listener");
        }
    };

    /**
     * The view argument is null; the listener is given only the events.
     */
    private void swipe(float dx, float dy) {
        listener.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
        listener.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
    }

    @Test
    public void swipesPastOneHundredPixelsInEitherDirection() {
        // Exactly 100 pixels on both axes is not a swipe, while -101 and 150 are: the threshold is
        // strictly over 100 on either axis.
        swipe(100, -100);
        swipe(-101, 0);
        swipe(0, 150);
        assertEquals("swipe -101.0,0.0;swipe 0.0,150.0;", calls.toString());
    }

    @Test
    public void pinchReportsFromItsBaselineAndEndsWithoutSwipe() {
        listener.onTouch(null, MainActivityTest.pinch(30));
        listener.onTouch(null, MainActivityTest.pinch(50));
        listener.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500, 500, 0));
        listener.onTouch(null, MainActivityTest.pinch(70));
        listener.onTouch(null, MainActivityTest.pinch(80));
        // The first two-finger move only sets the baseline, and the ACTION_UP ends the pinch
        // without a swipe. The next pinch then starts from 70, not 50.
        assertEquals("a later pinch takes its own baseline", "pinch 30.0>50.0;pinch 70.0>80.0;", calls.toString());
    }
}

/*
 * Drives SlideBarView with synthetic touch events and records the letters its listener reports, to
 * check that a letter is reported only when the touched cell changes. It also checks which letters
 * isSpecialLetter treats as special, both with the default list and after setLetters replaces it.
 */
package callara.client.android.uilibrary.slidebar;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SlideBarViewTest {

    @Test
    public void touchReportsTheLetterUnderTheFingerOnlyWhenItChanges() {
        SlideBarView view = new SlideBarView(RuntimeEnvironment.application);
        // 27 letters (A to Z, #) in 270 px: 10 px each.
        view.layout(0, 0, 20, 270);
        final List<String> letters = new ArrayList<>();
        view.setOnTouchLetterChangeListener(new SlideBarView.OnTouchLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                letters.add(letter);
            }
        });

        touch(view, MotionEvent.ACTION_DOWN, 5);
        // y=9 is still inside the first 10 px cell, so no second A is reported.
        touch(view, MotionEvent.ACTION_MOVE, 9);
        // y=25 falls in the third cell (25 / 10 = 2), so C is reported and B is skipped.
        touch(view, MotionEvent.ACTION_MOVE, 25);
        // y=500 is far below the 270 px bar, and the listener hears the last entry, #. The UP
        // event that follows adds nothing.
        touch(view, MotionEvent.ACTION_MOVE, 500);
        touch(view, MotionEvent.ACTION_UP, 500);

        assertEquals(Arrays.asList("A", "C", "#"), letters);
    }

    @Test
    public void lettersOutsideTheBarAreSpecial() {
        SlideBarView view = new SlideBarView(RuntimeEnvironment.application);
        assertFalse(view.isSpecialLetter("B"));
        assertTrue(view.isSpecialLetter("#"));
        // With the default list, both # and a digit count as special and B does not.
        assertTrue(view.isSpecialLetter("1"));

        // Once the list is replaced, only the new entries are ordinary, so B from the default
        // alphabet becomes special.
        view.setLetters(Arrays.asList("ㄅ", "ㄆ"));
        assertFalse(view.isSpecialLetter("ㄆ"));
        assertTrue(view.isSpecialLetter("B"));
    }

    private static void touch(SlideBarView view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Builds an event at x=10 with the given action and y, using the same time for the down
        // time and the event time. recycle returns the event to the pool after the view has
        // handled it.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }
}

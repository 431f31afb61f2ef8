/*
 * Checks the tutorial info screen. Each of the five type buttons selects itself and fills the
 * pager with that type's page count. Swipes move one page at a time and stop at the last page.
 * swipeLeft fakes a right-to-left finger drag and then runs the looper so the page scroll settles.
 */
package com.quavezo.calcvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialPagesTest {

    private void swipeLeft(ViewPager pager) {
        // The events share one down time and are stamped 10 ms apart from the current uptime, so
        // the pager sees a fast fling.
        long time = android.os.SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, pager.getWidth() - 10, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves of one twelfth of the width each carry the finger five sixths across; on a
            // 720 px pager it goes from 710 to 110 before lifting at 10.
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, pager.getWidth() - 10 - step * pager.getWidth() / 12f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, 10, y, 0));
        // A second of looper time lets the scroll animation end, so getCurrentItem reports the
        // settled page.
        TestSupport.idle(1000);
    }

    @Test
    public void eachTutorialTypeShowsItsPagesAndSwipesThroughThem() {
        HC_TutorialInfoActivity activity = Robolectric.setupActivity(HC_TutorialInfoActivity.class);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        LinearLayout types = activity.findViewById(R.id.linearTutorialTypes);
        // These are the page counts for the type buttons in their child order within
        // linearTutorialTypes.
        int[] pages = {2, 4, 4, 2, 4};
        for (int type = 0; type < pages.length; type++) {
            types.getChildAt(type).performClick();
            TestSupport.idle(100);
            assertTrue(types.getChildAt(type).isSelected());
            assertEquals(pages[type], pager.getAdapter().getCount());
            for (int page = 1; page < pages[type]; page++) {
                swipeLeft(pager);
                assertEquals(page, pager.getCurrentItem());
            }
            // One extra swipe on the last page leaves the pager there, at pages[type] - 1.
            swipeLeft(pager);
            assertEquals(pages[type] - 1, pager.getCurrentItem());
        }
    }
}

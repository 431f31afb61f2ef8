/*
 * Checks small helpers in isolation: the Play services ArraySet and the CollectionUtils set and
 * map builders, CameraSize ordering, and the pausable CountdownTimer. The timer's ticks are posted
 * to the main looper, so those tests advance time with TestSupport.idle and read the callbacks
 * that the timer helper records into a list. Each test builds its own objects and shares no state
 * with the others.
 */
package com.quavezo.calcvault;

import static com.quavezo.calcvault.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.android.gms.common.util.ArraySet;
import com.google.android.gms.common.util.CollectionUtils;
import com.quavezo.calcvault.helper.CountdownTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.CameraSize;

@RunWith(RobolectricTestRunner.class)
public class SmallClassesTest {

    @Test
    public void arraySetAddsRemovesAndMergesByKey() {
        ArraySet<String> set = new ArraySet<>();
        // add returns true only when the element was not already present, so a repeated "a" gives
        // false.
        assertTrue(set.add("a"));
        assertFalse(set.add("a"));
        ArraySet<String> other = new ArraySet<>(2);
        other.add("a");
        other.add("b");
        // The result is true because "b" is new, even though "a" is already held; the second call
        // adds nothing and gives false.
        assertTrue(set.addAll(other));
        assertFalse(set.addAll(other));
        assertEquals(2, set.size());
        // This uses the plain Collection overload, not the ArraySet one used above.
        assertTrue(set.addAll(Arrays.asList("c")));
        assertTrue(set.remove("a"));
        assertFalse(set.remove("a"));
        assertFalse(set.contains("a"));
    }

    @Test
    public void setAndMapHelpersCollapseDuplicatesAndStayUnmodifiable() {
        // For a repeated key the later value wins, so "k" ends up mapped to 2 and the map has one
        // entry.
        Map<String, Integer> map = CollectionUtils.mapOf("k", 1, "k", 2);
        assertEquals(1, map.size());
        assertEquals(Integer.valueOf(2), map.get("k"));
        assertEquals(2, CollectionUtils.setOf("a", "a", "b").size());
        assertEquals(0, CollectionUtils.setOf().size());
        assertEquals(Collections.singleton("x"), CollectionUtils.setOf("x"));
        assertEquals(4, CollectionUtils.setOf(1, 2, 3, 4).size());
        // i % 150 over 300 slots gives each value from 0 to 149 twice, so the set collapses to 150
        // elements.
        Integer[] many = new Integer[300];
        for (int i = 0; i < many.length; i++) {
            many[i] = i % 150;
        }
        Set<Integer> large = CollectionUtils.setOf(many);
        assertEquals(150, large.size());
        // The built set rejects changes, so add must throw rather than return.
        try {
            large.add(-1);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void cameraSizesOrderByArea() {
        // The areas are 307200, 480000 and 76800, so max picks 800 by 600.
        List<CameraSize> sizes = new ArrayList<>(Arrays.asList(new CameraSize(640, 480), new CameraSize(800, 600), new CameraSize(320, 240)));
        assertEquals(new CameraSize(800, 600), Collections.max(sizes));
        // 4×3 = 12 is larger than 2×2 = 4, giving 1.
        assertEquals(1, new CameraSize(4, 3).compareTo(new CameraSize(2, 2)));
        // 4×1 and 2×2 both have area 4, so compareTo gives 0 even though equals, checked next,
        // tells them apart.
        assertEquals(0, new CameraSize(4, 1).compareTo(new CameraSize(2, 2)));
        assertNotEquals(new CameraSize(4, 1), new CameraSize(2, 2));
    }

    /**
     * The anonymous subclass records each callback by name in call order, with a 1000 ms interval.
     */
    private static CountdownTimer timer(long millis, final List<String> calls) {
        return new CountdownTimer(millis, 1000) {
            @Override
            public void onFinish() {
                calls.add("finish");
            }

            @Override
            public void onTick(long millisUntilFinished) {
                calls.add("tick");
            }
        };
    }

    @Test
    public void countdownTicksPausesAndResumes() {
        List<String> calls = new ArrayList<>();
        CountdownTimer timer = timer(3000, calls);
        timer.start();
        // With 3000 ms left, running the looper at zero time delivers the first tick.
        idle(0);
        assertEquals(Arrays.asList("tick"), calls);
        // After 1000 ms a second tick has run.
        idle(1000);
        assertEquals(2, calls.size());
        // pause returns the time still left: 3000 minus the 1000 ms elapsed gives 2000.
        long left = timer.pause();
        assertEquals(2000, left);
        // While paused, 5000 ms of looper time produces no callbacks.
        idle(5000);
        assertEquals(2, calls.size());
        // From the 2000 ms left, the remaining two ticks and the finish all arrive within the next
        // 2000 ms.
        timer.resume();
        idle(2000);
        assertEquals(Arrays.asList("tick", "tick", "tick", "tick", "finish"), calls);

        // A pause and resume before the queued tick runs leaves one tick a second.
        calls.clear();
        // The same timer object is started again from its full 3000 ms.
        timer.start();
        idle(0);
        timer.pause();
        timer.resume();
        idle(1000);
        assertEquals(3, calls.size());
    }

    @Test
    public void aCountdownWithNoTimeFinishesAtOnce() {
        List<String> calls = new ArrayList<>();
        // With zero time, start calls onFinish directly and never ticks, so no looper run is
        // needed to see it.
        timer(0, calls).start();
        assertEquals(Arrays.asList("finish"), calls);
    }
}

/*
 * Starts the app-lock service and brings fake apps to the foreground by adding usage-stats events.
 * A locked app should get exactly one window-manager overlay, and an app that is not locked should
 * get none. The overlay holds a pattern view: a wrong pattern leaves it in place, and the stored
 * pattern removes it. The overlay must stay gone while the app stays in front, and it must come
 * back once the user leaves and returns.
 */
package com.quavezo.calcvault;

import static com.quavezo.calcvault.TestSupport.draw;
import static com.quavezo.calcvault.TestSupport.idle;
import static com.quavezo.calcvault.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.quavezo.calcvault.services.CheckAppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckAppServiceTest {

    /**
     * Sleeps a couple of milliseconds before and after adding the event so its timestamp does not
     * match the previous event's. It then runs a second of main-looper time so the service can
     * react to it.
     */
    private void toTheFront(String packageName) throws InterruptedException {
        UsageStatsManager usage = (UsageStatsManager) RuntimeEnvironment.getApplication().getSystemService(Context.USAGE_STATS_SERVICE);
        Thread.sleep(2);
        shadowOf(usage).addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        Thread.sleep(2);
        idle(1000);
    }

    /**
     * Every view the service has added through the window manager, in the order they were added.
     */
    private List<View> overlays() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews();
    }

    @Test
    public void aLockedAppInFrontIsCoveredUntilThePatternIsDrawn() throws Exception {
        // The stored pattern "036" is the cell sequence that draw must trace, and a true boolean
        // keyed by a package name marks that app as locked.
        prefs().edit().putString("SHARED_PREF_PATTERN", "036").putBoolean("com.example.locked", true).commit();
        Robolectric.buildService(CheckAppService.class).create();
        toTheFront("com.example.open");
        assertEquals(0, overlays().size());
        toTheFront("com.example.locked");
        assertEquals(1, overlays().size());
        View pattern = overlays().get(0);
        // Gives the view a size so draw's cell indices map onto real touch points.
        pattern.layout(0, 0, 300, 300);
        // Cells 0, 1, 2 do not match "036", so the overlay stays.
        draw(pattern, 0, 1, 2);
        assertEquals(1, overlays().size());
        // Cells 0, 3, 6 match the stored "036" and remove the overlay.
        draw(pattern, 0, 3, 6);
        assertEquals(0, overlays().size());

        idle(1000);
        assertEquals(0, overlays().size());
        toTheFront("com.example.open");
        toTheFront("com.example.locked");
        assertEquals(1, overlays().size());
    }
}

/*
 * Robolectric tests for HC_SetPatternActivity and for how HC_VaultActivity gates the app list
 * behind a saved pattern. A pattern must be drawn twice the same way. A matching second draw
 * stores the node indexes as a digit string under SHARED_PREF_PATTERN, disables the view and lets
 * the screen finish. A different redraw starts over without saving. The vault sends the lock-apps
 * button to the pattern screen until a pattern exists, and straight to HC_LockAppsActivity after
 * that.
 */
package com.quavezo.calcvault;

import static com.quavezo.calcvault.TestSupport.draw;
import static com.quavezo.calcvault.TestSupport.idle;
import static com.quavezo.calcvault.TestSupport.openVault;
import static com.quavezo.calcvault.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PatternTest {

    /**
     * Reads txtNotify, which tells the user which drawing step comes next.
     */
    private String notice(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txtNotify)).getText().toString();
    }

    @Test
    public void aPatternDrawnTwiceIsSavedAndTheScreenCloses() {
        HC_SetPatternActivity activity = Robolectric.setupActivity(HC_SetPatternActivity.class);
        View pattern = activity.findViewById(R.id.my_pattern_lock);
        draw(pattern, 0, 1, 2, 4);
        assertEquals(activity.getString(R.string.redraw_pattern), notice(activity));
        draw(pattern, 0, 1, 2, 4);
        // Nodes 0, 1, 2, 4 are stored as "0124": one digit per node, in drawing order.
        assertEquals("0124", prefs().getString("SHARED_PREF_PATTERN", null));
        assertFalse(pattern.isEnabled());
        // Finishing is asserted only after idle(1100).
        idle(1100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDifferentRedrawStartsOverAndSavesNothing() {
        HC_SetPatternActivity activity = Robolectric.setupActivity(HC_SetPatternActivity.class);
        View pattern = activity.findViewById(R.id.my_pattern_lock);
        draw(pattern, 0, 1, 2, 4);
        // The redraw 6, 4, 2 differs from 0, 1, 2, 4, so the prompt returns to drawing a new
        // pattern.
        draw(pattern, 6, 4, 2);
        assertEquals(activity.getString(R.string.draw_new_pattern), notice(activity));
        // After the reset, 6, 4, 2 counts as a first draw again and only asks for the redraw.
        draw(pattern, 6, 4, 2);
        assertEquals(activity.getString(R.string.redraw_pattern), notice(activity));
        assertNull(prefs().getString("SHARED_PREF_PATTERN", null));
    }

    @Test
    public void theVaultAsksForAPatternBeforeItListsTheApps() {
        HC_VaultActivity vault = openVault();
        vault.findViewById(R.id.imgLockApps).performClick();
        // With no stored pattern, the first tap starts the pattern screen for a result.
        ShadowActivity.IntentForResult setPattern = shadowOf(vault).getNextStartedActivityForResult();
        assertEquals(HC_SetPatternActivity.class.getName(), setPattern.intent.getComponent().getClassName());
        shadowOf(vault).clearNextStartedActivities();
        // Both results use RESULT_CANCELED, so the vault decides by whether SHARED_PREF_PATTERN is
        // stored, not by the result code. Here nothing is stored and nothing is started.
        shadowOf(vault).receiveResult(setPattern.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(vault).getNextStartedActivity());

        prefs().edit().putString("SHARED_PREF_PATTERN", "0124").commit();
        shadowOf(vault).receiveResult(setPattern.intent, Activity.RESULT_CANCELED, null);
        Intent lockApps = shadowOf(vault).getNextStartedActivity();
        assertEquals(HC_LockAppsActivity.class.getName(), lockApps.getComponent().getClassName());
        // Once a pattern is stored, a tap opens the app list directly.
        vault.findViewById(R.id.imgLockApps).performClick();
        assertEquals(HC_LockAppsActivity.class.getName(), shadowOf(vault).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Checks how the calculator launcher picks what to open. With empty preferences it starts the
 * tutorial at once. With the tutorial flag cleared and a PIN stored, it starts nothing until the
 * keyed digits equal the PIN and C is pressed. type turns a digit string into clicks on the keypad
 * buttons.
 */
package com.quavezo.calcvault;

import static com.quavezo.calcvault.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * digit - '0' maps '0' to '9' onto indexes 0 to 9, so "24" clicks button2 then button4; any
     * other character gives an index outside the array and throws.
     */
    static void type(Activity activity, String digits) {
        int[] keys = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
                R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        for (char digit : digits.toCharArray()) {
            activity.findViewById(keys[digit - '0']).performClick();
        }
    }

    @Test
    public void firstRunOpensTheTutorial() {
        HC_MiniAppActivity activity = Robolectric.setupActivity(HC_MiniAppActivity.class);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HC_TutorialActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theStoredPinOpensTheVaultAndOtherDigitsDoNot() {
        // commit writes synchronously, so both values are stored before the activity reads them in
        // setupActivity.
        prefs().edit().putBoolean("SHARED_PREF_FIRST_TIME_TUTORIAL", false).putString("SHARED_PREF_CALCULATOR_PASSWORD", "2468").commit();
        HC_MiniAppActivity activity = Robolectric.setupActivity(HC_MiniAppActivity.class);
        // With the first-run flag false, the launcher opens nothing on its own.
        assertNull(shadowOf(activity).getNextStartedActivity());
        TextView result = activity.findViewById(R.id.txtResult);

        type(activity, "2469");
        // Undo drops the last digit: "2469" becomes "246".
        activity.findViewById(R.id.buttonUndo).performClick();
        assertEquals("246", result.getText().toString());
        // C with a wrong entry starts nothing and clears the display.
        activity.findViewById(R.id.buttonC).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", result.getText().toString());

        type(activity, "2468");
        // Only after C does the matching entry "2468" open the vault, and the display is cleared
        // as well.
        activity.findViewById(R.id.buttonC).performClick();
        assertEquals(HC_VaultActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", result.getText().toString());
    }
}

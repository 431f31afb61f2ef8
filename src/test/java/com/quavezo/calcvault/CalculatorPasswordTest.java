/*
 * Types digits on the password-setting calculator screen and presses C to confirm. A PIN shorter
 * than four digits gets a toast and keeps the screen open. Four digits are stored in preferences
 * when the screen is opened on its own. When it is opened from the tutorial, the PIN goes back in
 * the result intent and nothing is stored.
 */
package com.quavezo.calcvault;

import static com.quavezo.calcvault.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorPasswordTest {

    @Test
    public void fourDigitsAreStoredAndFewerAreRefused() {
        HC_SetCalculatorPasswordActivity activity = Robolectric.setupActivity(HC_SetCalculatorPasswordActivity.class);
        TextView result = activity.findViewById(R.id.txtResult);
        StartTest.type(activity, "123");
        // Undo removes the last digit, so "123" becomes "12".
        activity.findViewById(R.id.buttonUndo).performClick();
        assertEquals("12", result.getText().toString());
        activity.findViewById(R.id.buttonC).performClick();
        assertEquals(activity.getString(R.string.enter_four_digit_password), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        StartTest.type(activity, "3456");
        // Entry stops at four digits: "12" plus "34" reaches four, so the trailing "56" is dropped
        // and the display shows "1234".
        assertEquals("1234", result.getText().toString());
        activity.findViewById(R.id.buttonC).performClick();
        assertEquals("1234", prefs().getString("SHARED_PREF_CALCULATOR_PASSWORD", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fromTheTutorialThePinIsReturnedNotStored() {
        // This flag switches the screen from storing the PIN to returning it.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("INTENT_OPEN_SET_CALCULATOR_PASSWORD_FROM_TUTORIAL", true);
        HC_SetCalculatorPasswordActivity activity = Robolectric.buildActivity(HC_SetCalculatorPasswordActivity.class, intent).setup().get();
        StartTest.type(activity, "9876");
        activity.findViewById(R.id.buttonC).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("9876", shadowOf(activity).getResultIntent().getStringExtra("SHARED_PREF_CALCULATOR_PASSWORD"));
        // The tutorial stores the returned PIN itself, so here the preference stays unset.
        assertNull(prefs().getString("SHARED_PREF_CALCULATOR_PASSWORD", null));
        assertTrue(activity.isFinishing());
    }
}

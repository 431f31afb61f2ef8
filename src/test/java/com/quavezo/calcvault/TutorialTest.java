/*
 * Walks the first-run tutorial. Next and Back change the step title, and the seventh step's Next
 * asks HC_SetCalculatorPasswordActivity for a PIN. The returned PIN leads to the security question
 * step, and a filled question and answer then save all three values and show
 * TutorialCompleteDialog. Robolectric only records started activities, so the PIN screen's result
 * is delivered by hand through the shadow's receiveResult. Either dialog button clears the
 * first-run flag and finishes the tutorial, but only OK opens the info screen.
 */
package com.quavezo.calcvault;

import static com.quavezo.calcvault.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.TutorialCompleteDialog;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    private String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txtTutorialTittle)).getText().toString();
    }

    @Test
    public void theStepsLeadToThePinTheQuestionAndTheCompletion() {
        HC_TutorialActivity activity = Robolectric.setupActivity(HC_TutorialActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        View next = activity.findViewById(R.id.imgNext);
        assertEquals(activity.getString(R.string.tutorial_tittle_1), title(activity));
        // The first step has no Back button.
        assertEquals(View.GONE, activity.findViewById(R.id.imgBack).getVisibility());
        next.performClick();
        assertEquals(activity.getString(R.string.tutorial_tittle_2), title(activity));
        activity.findViewById(R.id.imgBack).performClick();
        assertEquals(activity.getString(R.string.tutorial_tittle_1), title(activity));

        // From step 1, six Nexts land on step 7, the last step before the PIN.
        for (int step = 0; step < 6; step++) {
            next.performClick();
        }
        assertEquals(activity.getString(R.string.tutorial_tittle_7), title(activity));
        next.performClick();
        // The PIN screen is started for a result, so it shows up in the for-result queue.
        ShadowActivity.IntentForResult pinScreen = shadow.getNextStartedActivityForResult();
        assertEquals(HC_SetCalculatorPasswordActivity.class.getName(), pinScreen.intent.getComponent().getClassName());
        // This extra marks the PIN screen as opened from the tutorial.
        assertTrue(pinScreen.intent.getBooleanExtra("INTENT_OPEN_SET_CALCULATOR_PASSWORD_FROM_TUTORIAL", false));
        // The title stays on step 7 until a result comes back.
        assertEquals(activity.getString(R.string.tutorial_tittle_7), title(activity));

        // The PIN travels in the result under the same key as its preference, but it is saved only
        // once the question step is done.
        shadow.receiveResult(pinScreen.intent, Activity.RESULT_OK, new Intent().putExtra("SHARED_PREF_CALCULATOR_PASSWORD", "4321"));
        assertEquals(activity.getString(R.string.tutorial_tittle_8), title(activity));
        // Looper time lets the question field appear before its visibility is checked.
        TestSupport.idle(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etxQuestion).getVisibility());

        ((EditText) activity.findViewById(R.id.etxQuestion)).setText("First pet?");
        // A question without an answer shows the warning toast, keeps the step and opens no
        // dialog.
        next.performClick();
        assertEquals(activity.getString(R.string.tutorial_warning_2), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.tutorial_tittle_8), title(activity));
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) activity.findViewById(R.id.etxAnswer)).setText("Rex");
        next.performClick();
        // The question, answer and PIN are all written by this one click.
        assertEquals("First pet?", prefs().getString("SHARED_PREF_SECURITY_QUESTION", null));
        assertEquals("Rex", prefs().getString("SHARED_PREF_SECURITY_QUESTION_ANSWER", null));
        assertEquals("4321", prefs().getString("SHARED_PREF_CALCULATOR_PASSWORD", null));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TutorialCompleteDialog);
        // OK opens the info screen, clears the first-run flag and finishes the tutorial.
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals(HC_TutorialInfoActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs().getBoolean("SHARED_PREF_FIRST_TIME_TUTORIAL", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCancelledPinScreenKeepsTheTutorialAtThePinStep() {
        HC_TutorialActivity activity = Robolectric.setupActivity(HC_TutorialActivity.class);
        // Seven Nexts from step 1 reach the PIN request: six to step 7 and one more.
        for (int step = 0; step < 7; step++) {
            activity.findViewById(R.id.imgNext).performClick();
        }
        Intent pinScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result with no data keeps step 7, and the next Next asks for the PIN again.
        shadowOf(activity).receiveResult(pinScreen, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.tutorial_tittle_7), title(activity));
        activity.findViewById(R.id.imgNext).performClick();
        assertEquals(HC_SetCalculatorPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void closingTheCompletionDialogClearsTheFirstRunFlagToo() {
        HC_TutorialActivity activity = Robolectric.setupActivity(HC_TutorialActivity.class);
        // The dialog is shown directly, without walking the steps, to test its close button alone.
        new TutorialCompleteDialog(activity, activity).show();
        // Close clears the flag and finishes, but starts no activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
        assertFalse(prefs().getBoolean("SHARED_PREF_FIRST_TIME_TUTORIAL", true));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}

/*
 * Robolectric tests for HC_SettingsActivity: where each row leads, the face-down toggle, the
 * security-question dialog and the face-down action dialog. Opened with no extras, the
 * change-password row opens HC_SetCalculatorPasswordActivity. Opened with the intent
 * HC_LockAppsActivity sends, it opens HC_SetPatternActivity. The face-down action dialog either
 * stores the close action at once or opens the app picker. When the picker returns, the open
 * action is kept only if an app is stored.
 */
package com.quavezo.calcvault;

import static com.quavezo.calcvault.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Clicks the row and pops the next started intent, so calls in a row each see only their own
     * row's intent.
     */
    private String opens(Activity settings, int rowId) {
        settings.findViewById(rowId).performClick();
        return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachRowOpensItsScreenAndTheFacedownRowToggles() {
        HC_SettingsActivity settings = Robolectric.setupActivity(HC_SettingsActivity.class);
        assertEquals(HC_SetCalculatorPasswordActivity.class.getName(), opens(settings, R.id.btnChangePassword));
        assertEquals(HC_IntruderSelfieActivity.class.getName(), opens(settings, R.id.btnIntruderSelfie));
        assertEquals(HC_UninstallProtectionActivity.class.getName(), opens(settings, R.id.btnUninstallProtection));
        assertEquals(HC_TutorialInfoActivity.class.getName(), opens(settings, R.id.btnTutorial));
        assertEquals(HC_InfoActivity.class.getName(), opens(settings, R.id.imgInfo));
        settings.findViewById(R.id.btnRateThisApp).performClick();
        // The rate row opens a market URI built from the app's package name.
        assertEquals("market://details?id=com.quavezo.calcvault", shadowOf(settings).getNextStartedActivity().getDataString());

        CheckBox facedown = settings.findViewById(R.id.cbxEnableFacedownLock);
        // The row flips the preference and the checkbox together, and a second click reverses
        // both.
        settings.findViewById(R.id.btnFacedownLock).performClick();
        assertTrue(prefs().getBoolean("SHARED_PREF_ENABLE_FACEDOWN_ACTION", false));
        assertTrue(facedown.isChecked());
        settings.findViewById(R.id.btnFacedownLock).performClick();
        assertFalse(prefs().getBoolean("SHARED_PREF_ENABLE_FACEDOWN_ACTION", true));
        assertFalse(facedown.isChecked());
    }

    @Test
    public void fromTheAppListChangePasswordSetsThePattern() {
        TestSupport.runTasksAtOnce();
        Activity lockApps = Robolectric.setupActivity(HC_LockAppsActivity.class);
        lockApps.findViewById(R.id.imgSettings).performClick();
        // The intent the list screen started is passed to buildActivity, so settings sees the same
        // extras it would in the app.
        Intent intent = shadowOf(lockApps).getNextStartedActivity();
        HC_SettingsActivity settings = Robolectric.buildActivity(HC_SettingsActivity.class, intent).setup().get();
        assertEquals(HC_SetPatternActivity.class.getName(), opens(settings, R.id.btnChangePassword));
    }

    @Test
    public void theSecurityQuestionIsShownAndSavedOnlyWhenComplete() {
        // Stored values prefill the dialog's two fields.
        prefs().edit().putString("SHARED_PREF_SECURITY_QUESTION", "Pet?").putString("SHARED_PREF_SECURITY_QUESTION_ANSWER", "Rex").commit();
        HC_SettingsActivity settings = Robolectric.setupActivity(HC_SettingsActivity.class);
        settings.findViewById(R.id.btnSecurityQuestion).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText question = dialog.findViewById(R.id.etxQuestion);
        EditText answer = dialog.findViewById(R.id.etxAnswer);
        assertEquals("Pet?", question.getText().toString());
        assertEquals("Rex", answer.getText().toString());
        question.setText("Town?");
        answer.setText("");
        dialog.findViewById(R.id.btnOk).performClick();
        // An empty answer shows the tutorial_warning_2 toast and keeps the dialog open. The old
        // question stays stored, so nothing is saved until both fields are filled.
        assertEquals(settings.getString(R.string.tutorial_warning_2), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("Pet?", prefs().getString("SHARED_PREF_SECURITY_QUESTION", null));
        answer.setText("Oslo");
        // With both fields filled, the dialog closes and stores the question and the answer.
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Town?", prefs().getString("SHARED_PREF_SECURITY_QUESTION", null));
        assertEquals("Oslo", prefs().getString("SHARED_PREF_SECURITY_QUESTION_ANSWER", null));
    }

    @Test
    public void theFacedownActionClosesTheAppOrOpensThePickedApp() {
        prefs().edit().putBoolean("SHARED_FACEDOWN_ACTION_CLOSE_APP", false).commit();
        HC_SettingsActivity settings = Robolectric.setupActivity(HC_SettingsActivity.class);
        settings.findViewById(R.id.btnFacedownAction).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A stored close flag of false preselects the open-app option.
        assertTrue(((RadioButton) dialog.findViewById(R.id.rbOpenApp)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.rbCloseApp)).setChecked(true);
        dialog.findViewById(R.id.btnDialogFacedownOK).performClick();
        assertTrue(prefs().getBoolean("SHARED_FACEDOWN_ACTION_CLOSE_APP", false));
        // Choosing close stores true and starts no screen.
        assertEquals(null, shadowOf(settings).getNextStartedActivity());

        settings.findViewById(R.id.btnFacedownAction).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.rbOpenApp)).setChecked(true);
        dialog.findViewById(R.id.btnDialogFacedownOK).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(HC_LockAppsActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The extra's default is true, so passing means the picker is started explicitly in picker
        // mode (false).
        assertFalse(picker.intent.getBooleanExtra("INTENT_OPEN_LOCK_APPS", true));
        prefs().edit().putString("SHARED_PREF_SELECTED_APP_TO_OPEN", "com.example.alpha").commit();
        // Both results are RESULT_CANCELED. A non-empty stored app keeps the open action (close
        // flag false).
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertFalse(prefs().getBoolean("SHARED_FACEDOWN_ACTION_CLOSE_APP", true));
        prefs().edit().putString("SHARED_PREF_SELECTED_APP_TO_OPEN", "").commit();
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        // An empty stored app sets the face-down action back to closing.
        assertTrue(prefs().getBoolean("SHARED_FACEDOWN_ACTION_CLOSE_APP", false));
    }
}

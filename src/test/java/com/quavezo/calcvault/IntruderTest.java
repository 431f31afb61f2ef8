/*
 * Covers the intruder-selfie feature from three sides. The launcher calculator takes a photo with
 * the front camera when a wrong PIN is entered, depending on the switch and the attempt setting.
 * The list screen previews, selects and deletes stored photos. The settings screen stores the
 * switch, the attempt count and the email address. Photos are counted as files in the cache
 * directory that carry the intruder prefix.
 */
package com.quavezo.calcvault;

import static com.quavezo.calcvault.TestSupport.idle;
import static com.quavezo.calcvault.TestSupport.prefs;
import static com.quavezo.calcvault.TestSupport.row;
import static com.quavezo.calcvault.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class IntruderTest {
    private final File cache = RuntimeEnvironment.getApplication().getCacheDir();

    /**
     * Adds front-facing camera info at id 0 and marks the tutorial as done with PIN "1111" before
     * the launcher is built. The attempt option is written through IntruderStore after the
     * launcher exists.
     */
    private HC_MiniAppActivity launcher(boolean enabled, int attempts) {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        prefs().edit().putBoolean("SHARED_PREF_FIRST_TIME_TUTORIAL", false).putString("SHARED_PREF_CALCULATOR_PASSWORD", "1111")
                .putBoolean("SHARED_PREF_ENABLE_INTRUDER_SELFIE", enabled).commit();
        HC_MiniAppActivity launcher = Robolectric.setupActivity(HC_MiniAppActivity.class);
        new IntruderStore(launcher).setAttemptOption(attempts);
        return launcher;
    }

    /**
     * "1234" is always wrong against "1111". The count covers every photo so far, so it grows
     * across calls only when another photo is taken.
     */
    private int photosAfterWrongPin(HC_MiniAppActivity launcher) {
        StartTest.type(launcher, "1234");
        launcher.findViewById(R.id.buttonC).performClick();
        return cache.list((dir, name) -> name.startsWith("0_0_0_0intruder_") && name.endsWith(".jpg")).length;
    }

    @Test
    public void theSetWrongAttemptTakesOneFrontCameraPhoto() {
        HC_MiniAppActivity launcher = launcher(true, 2);
        assertEquals(0, photosAfterWrongPin(launcher));
        assertFalse(prefs().getBoolean("SHARED_PREF_HAS_NEW_INTRUDER_PICTURES", false));
        // With the attempt option at 2, the first wrong PIN takes no photo and the second takes
        // one and raises the new-pictures flag.
        assertEquals(1, photosAfterWrongPin(launcher));
        assertTrue(prefs().getBoolean("SHARED_PREF_HAS_NEW_INTRUDER_PICTURES", false));
        // A third wrong PIN adds nothing, so only the attempt that matches the setting takes a
        // photo.
        assertEquals(1, photosAfterWrongPin(launcher));
    }

    @Test
    public void noPhotoWhenSwitchedOffOrSetToNone() {
        HC_MiniAppActivity off = launcher(false, 1);
        assertEquals(0, photosAfterWrongPin(off));
        // -1 is the value the settings' None choice stores, as the last test shows.
        HC_MiniAppActivity none = launcher(true, -1);
        for (int pin = 0; pin < 3; pin++) {
            assertEquals(0, photosAfterWrongPin(none));
        }
    }

    @Test
    public void theListOpensDeletesAndEndsSelectionOnBack() throws Exception {
        TestSupport.runTasksAtOnce();
        HC_IntruderSelfieActivity list = Robolectric.setupActivity(HC_IntruderSelfieActivity.class);
        // With no photos, the empty-list text is shown.
        assertEquals(View.VISIBLE, list.findViewById(R.id.txtIntruderSelfie).getVisibility());
        write(new File(cache, "0_0_0_0intruder_1.jpg"), "1");
        write(new File(cache, "0_0_0_0intruder_2.jpg"), "2");
        write(new File(cache, "0_0_0_0intruder_3.jpg"), "3");
        // The screen reads the folder only when it is built, so it is rebuilt after the three
        // files are written.
        list = Robolectric.setupActivity(HC_IntruderSelfieActivity.class);
        assertEquals(View.GONE, list.findViewById(R.id.txtIntruderSelfie).getVisibility());
        View first = row(list, R.id.recyclerIntruderSelfie, 0);
        String name = ((TextView) first.findViewById(R.id.txtName)).getText().toString();
        // The shown name leaves out the stored prefix.
        assertTrue(name.startsWith("intruder_"));

        first.performClick();
        Intent preview = shadowOf(list).getNextStartedActivity();
        // The preview is told it was opened from this list, and its title matches the tapped
        // item's name.
        assertTrue(preview.getBooleanExtra("INTENT_OPEN_FROM_INTRUDER_ACTIVITY", false));
        HC_PhotoPreviewActivity photos = Robolectric.buildActivity(HC_PhotoPreviewActivity.class, preview).setup().get();
        assertEquals(name, ((TextView) photos.findViewById(R.id.txtTittle)).getText().toString());

        row(list, R.id.recyclerIntruderSelfie, 0).performLongClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.imgDelete).getVisibility());
        // Back first leaves selection mode and keeps the screen open.
        list.onBackPressed();
        assertFalse(list.isFinishing());
        assertEquals(View.GONE, list.findViewById(R.id.imgDelete).getVisibility());

        row(list, R.id.recyclerIntruderSelfie, 0).performLongClick();
        // The long click selects row 0 and the tap adds row 1, so deleting removes two of the
        // three files.
        row(list, R.id.recyclerIntruderSelfie, 1).performClick();
        list.findViewById(R.id.imgDelete).performClick();
        idle(100);
        assertEquals(list.getString(R.string.files_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(1, cache.list((dir, file) -> file.startsWith("0_0_0_0intruder_")).length);
    }

    @Test
    public void theSettingsStoreTheSwitchTheAttemptsAndTheEmail() {
        HC_Intru_Test settings = Robolectric.setupActivity(HC_Intru_Test.class);
        SwitchButton intruderSwitch = settings.findViewById(R.id.switch_button);
        // Lets the switch finish its layout and any animation before its size and state are read.
        idle(500);
        assertFalse(intruderSwitch.isChecked());
        float x = intruderSwitch.getWidth() / 2f;
        float y = intruderSwitch.getHeight() / 2f;
        // A down and an up at the centre of the switch, 10 ms apart, act as a tap that toggles it.
        intruderSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        intruderSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
        assertTrue(intruderSwitch.isChecked());
        assertTrue(prefs().getBoolean("SHARED_PREF_ENABLE_INTRUDER_SELFIE", false));
        int toasts = ShadowToast.shownToastCount();
        HC_Intru_Test reopened = Robolectric.setupActivity(HC_Intru_Test.class);
        idle(500);
        assertTrue(((SwitchButton) reopened.findViewById(R.id.switch_button)).isChecked());
        assertTrue(prefs().getBoolean("SHARED_PREF_ENABLE_INTRUDER_SELFIE", false));
        // Reopening restores the switch from preferences without showing another toast.
        assertEquals(toasts, ShadowToast.shownToastCount());

        settings.findViewById(R.id.attemptintru).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fourtxt).performClick();
        assertEquals(4, new IntruderStore(settings).getAttemptOption());
        // Choosing four stores 4 and updates the label beside the setting.
        assertEquals("4 Times", ((TextView) settings.findViewById(R.id.intruattempttext)).getText().toString());
        settings.findViewById(R.id.attemptintru).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.nonetxt).performClick();
        assertEquals(-1, new IntruderStore(settings).getAttemptOption());

        settings.findViewById(R.id.intruderemail).performClick();
        Dialog email = ShadowDialog.getLatestDialog();
        email.findViewById(R.id.btn_yes).performClick();
        // Confirming with an empty email keeps the dialog open and shows a toast.
        assertTrue(email.isShowing());
        assertEquals("Please Enter Email Addresh", ShadowToast.getTextOfLatestToast());
        ((EditText) email.findViewById(R.id.entermail)).setText("me@example.com");
        email.findViewById(R.id.btn_yes).performClick();
        assertFalse(email.isShowing());
        // A non-empty address closes the dialog, is stored, and is shown on the settings screen.
        assertEquals("me@example.com", new IntruderStore(settings).getEmail());
        assertEquals("me@example.com", ((TextView) settings.findViewById(R.id.email)).getText().toString());
    }
}

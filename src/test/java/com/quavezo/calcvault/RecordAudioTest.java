/*
 * Robolectric tests for HC_RecordAudioActivity, opened with a folder-name extra that the tests
 * read back under the app's cache directory. Without permissions, tapping the microphone requests
 * storage and audio access. With them, record() starts the recorder, advances the clock and stops,
 * which leaves a save dialog open. The dialog either moves the recording into the folder under the
 * typed name plus ".mp3" and finishes the activity, or deletes it and leaves the folder empty.
 */
package com.quavezo.calcvault;

import static com.quavezo.calcvault.TestSupport.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.quavezo.calcvault.helper.HC_RippleBackground;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordAudioTest {
    /**
     * This must match the "INTENT_FOLDER_NAME" extra set in recorder().
     */
    private final File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "1_4_3_2Files");

    private HC_RecordAudioActivity recorder(boolean permitted) {
        if (permitted) {
            // Granting both permissions before the activity is built makes the first tap record
            // instead of asking.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        }
        Intent intent = new Intent().putExtra("INTENT_FOLDER_NAME", "1_4_3_2Files/");
        return Robolectric.buildActivity(HC_RecordAudioActivity.class, intent).setup().get();
    }

    /**
     * With the permissions granted, taps the microphone twice; the test writes what the device's
     * recorder would have.
     */
    private File record(HC_RecordAudioActivity activity) throws Exception {
        activity.findViewById(R.id.centerImage).performClick();
        // Reads the private field "recorder" by reflection, so renaming that field in the activity
        // breaks these tests. The same holds for "outputFile".
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(activity, "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertTrue(((HC_RippleBackground) activity.findViewById(R.id.content)).isRippling());
        // Advancing 2500 ms should show a time starting with "00:02:5"; the check leaves the last
        // digit open.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        // The timer posts itself with no delay, so the looper is never idle: run a few tasks.
        for (int task = 0; task < 5; task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(((TextView) activity.findViewById(R.id.txtRecordingTime)).getText().toString().startsWith("00:02:5"));
        // "sound" is the content the save test later reads back under the new name.
        File recording = write((File) ReflectionHelpers.getField(activity, "outputFile"), "sound");
        activity.findViewById(R.id.centerImage).performClick();
        assertFalse(((HC_RippleBackground) activity.findViewById(R.id.content)).isRippling());
        return recording;
    }

    @Test
    public void withoutPermissionsATapAsksForThem() {
        HC_RecordAudioActivity activity = recorder(false);
        activity.findViewById(R.id.centerImage).performClick();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void aRecordingIsSavedUnderTheTypedName() throws Exception {
        HC_RecordAudioActivity activity = recorder(true);
        File recording = record(activity);
        // btnUpdate opens a second dialog for the name, so the latest dialog is fetched again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUpdate).performClick();
        Dialog naming = ShadowDialog.getLatestDialog();
        ((EditText) naming.findViewById(R.id.etxRecordingName)).setText("memo");
        naming.findViewById(R.id.btnDialogSaveRecordingSave).performClick();
        // The original file is gone and its bytes are under memo.mp3, so saving moves the
        // recording rather than copying it.
        assertFalse(recording.exists());
        assertEquals("sound", new String(java.nio.file.Files.readAllBytes(new File(folder, "memo.mp3").toPath())));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDismissedRecordingIsDeleted() throws Exception {
        HC_RecordAudioActivity activity = recorder(true);
        File recording = record(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogSaveRecordingDismiss).performClick();
        assertFalse(recording.exists());
        // Dismissing leaves no file at all in the target folder.
        assertEquals(0, folder.list().length);
    }
}

/*
 * Drives the add-items screen from an open vault folder through Robolectric and checks the
 * outcomes the app should produce. The first test stages a camera photo in external cache, hands
 * it back as a successful capture, and expects the file to end up in the open folder. It then
 * checks the video capture request and the audio gallery request. The second test expects a new
 * text file to be saved only once it has both a title and a body.
 */
package com.quavezo.calcvault;

import static com.quavezo.calcvault.TestSupport.idle;
import static com.quavezo.calcvault.TestSupport.listed;
import static com.quavezo.calcvault.TestSupport.openVault;
import static com.quavezo.calcvault.TestSupport.vaultRow;
import static com.quavezo.calcvault.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AddItemsTest {
    private final File cache = RuntimeEnvironment.getApplication().getCacheDir();

    /**
     * Taps the folder's row in the vault, waits for the folder to open, taps the add button, and
     * builds the add-items activity from the intent the vault started, so the screen receives the
     * same extras the app passes.
     */
    private HC_AddItemsActivity addItemsFromThe(HC_VaultActivity vault, String folder) {
        vaultRow(vault, folder).performClick();
        idle(400);
        vault.findViewById(R.id.imgAddFiles).performClick();
        Intent intent = shadowOf(vault).getNextStartedActivity();
        return Robolectric.buildActivity(HC_AddItemsActivity.class, intent).setup().get();
    }

    @Test
    public void aCameraPictureIsMovedIntoTheOpenFolderAndTheVaultReloads() throws Exception {
        // Reports a camera to the package manager before the vault opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.camera.any", true);
        HC_VaultActivity vault = openVault();
        HC_AddItemsActivity addItems = addItemsFromThe(vault, "Photos");
        addItems.findViewById(R.id.btnCameraPicture).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(addItems).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.quavezo.calcvault.fileprovider", output.getAuthority());
        // Acts as the camera app by writing a file in external cache under the last segment of the
        // output uri that the request carried.
        File taken = write(new File(addItems.getExternalCacheDir(), output.getLastPathSegment()), "jpeg");
        // Returns RESULT_OK to the pending capture request, with no data intent, just as a camera
        // app reports a photo saved at the output uri.
        shadowOf(addItems).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle(400);
        // The photo is expected to be moved, not copied: the source is gone and a file of the same
        // name is in the folder.
        assertFalse(taken.exists());
        assertTrue(new File(cache, "1_4_3_2Photos/" + taken.getName()).exists());
        assertTrue(listed().contains(taken.getName()));

        addItems.findViewById(R.id.btnCameraVideo).performClick();
        Intent video = shadowOf(addItems).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
        assertTrue(((Uri) video.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment().endsWith(".mp4"));

        addItems.findViewById(R.id.btnGalleryAudio).performClick();
        Intent gallery = shadowOf(addItems).getNextStartedActivityForResult().intent;
        // Type 2 is the sounds gallery, following the gallery type numbering used by MediaAdapter.
        assertEquals(2, gallery.getIntExtra("GALLERY_TYPE", -1));
        // The folder is passed with its trailing slash, in the same form the gallery tests use.
        assertEquals("1_4_3_2Photos/", gallery.getStringExtra("INTENT_FOLDER_NAME"));
    }

    @Test
    public void aTextFileIsSavedInTheFolderOnlyWithATitleAndABody() throws Exception {
        HC_VaultActivity vault = openVault();
        HC_AddItemsActivity addItems = addItemsFromThe(vault, "Files");
        addItems.findViewById(R.id.btnCreateFile).performClick();
        Intent intent = shadowOf(addItems).getNextStartedActivityForResult().intent;
        CreateFileActivity editor = Robolectric.buildActivity(CreateFileActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.etxFileTittle)).setText("todo");
        editor.findViewById(R.id.imgSave).performClick();
        assertEquals(editor.getString(R.string.enter_valid_tittle_and_body), ShadowToast.getTextOfLatestToast());
        // A title alone writes nothing, so the folder is still empty.
        assertEquals(0, new File(cache, "1_4_3_2Files").list().length);

        ((EditText) editor.findViewById(R.id.etxFileBody)).setText("milk");
        editor.findViewById(R.id.imgSave).performClick();
        // The title becomes the file name with .txt added, and the body becomes its exact content.
        assertEquals("milk", new String(Files.readAllBytes(new File(cache, "1_4_3_2Files/todo.txt").toPath())));
        assertTrue(editor.isFinishing());
    }
}

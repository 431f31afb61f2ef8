/*
 * Exercises actions on single vault items and on a selection: rename, delete, share, move and
 * unhide. Each is checked against the files left in the cache directory, which the vault root
 * shows. options opens a row's options dialog through its settings icon, and rename chains that
 * dialog into the name dialog. moveHereIn steps back to the root and into a target folder before
 * confirming a pending move. Dialogs are reached through ShadowDialog.getLatestDialog, so each
 * helper reads the dialog right after the click that opens it.
 */
package com.quavezo.calcvault;

import static com.quavezo.calcvault.TestSupport.idle;
import static com.quavezo.calcvault.TestSupport.listed;
import static com.quavezo.calcvault.TestSupport.openVault;
import static com.quavezo.calcvault.TestSupport.prefs;
import static com.quavezo.calcvault.TestSupport.vaultRow;
import static com.quavezo.calcvault.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VaultItemsTest {
    private final File cache = RuntimeEnvironment.getApplication().getCacheDir();

    private Dialog options(HC_VaultActivity vault, String name) {
        // vaultRow scrolls the row into view first, so the icon inside it exists to be clicked.
        vaultRow(vault, name).findViewById(R.id.imgSeparatorSettings).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void rename(HC_VaultActivity vault, String name, String newName) {
        options(vault, name).findViewById(R.id.btnRename).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        // The name dialog comes filled with the current name, shown without the folder prefix for
        // folders.
        assertEquals(name, ((EditText) nameDialog.findViewById(R.id.etxFolderName)).getText().toString());
        ((EditText) nameDialog.findViewById(R.id.etxFolderName)).setText(newName);
        nameDialog.findViewById(R.id.btnDialogFolderOK).performClick();
    }

    @Test
    public void renamesFilesAndFoldersThenDeletesOnlyTheChosenItem() throws Exception {
        write(new File(cache, "a.jpg"), "a");
        write(new File(cache, "b.txt"), "b");
        HC_VaultActivity vault = openVault();
        // Only the base name is replaced: renaming a.jpg to "beach" keeps the extension and gives
        // beach.jpg.
        rename(vault, "a.jpg", "beach");
        assertTrue(new File(cache, "beach.jpg").exists());
        assertFalse(new File(cache, "a.jpg").exists());
        // A renamed folder keeps the 1_4_3_2 prefix on disk.
        rename(vault, "Videos", "Clips");
        assertTrue(new File(cache, "1_4_3_2Clips").isDirectory());
        // Folders offer no share button.
        assertEquals(View.GONE, options(vault, "Clips").findViewById(R.id.btnShare).getVisibility());
        // Closing the options dialog keeps it from being mistaken for the next dialog opened.
        ShadowDialog.getLatestDialog().dismiss();

        // Delete acts only on b.txt; the renamed file and folder remain.
        options(vault, "b.txt").findViewById(R.id.btnDelete).performClick();
        idle(100);
        assertFalse(new File(cache, "b.txt").exists());
        assertTrue(new File(cache, "beach.jpg").exists());
        assertTrue(new File(cache, "1_4_3_2Clips").exists());
        assertFalse(listed().contains("b.txt"));
    }

    @Test
    public void sharesACopyThroughTheFileProviderAndRemovesItAfterwards() throws Exception {
        write(new File(cache, "a.jpg"), "a");
        HC_VaultActivity vault = openVault();
        // Share starts a chooser for a result, so the copy can be removed when it returns.
        options(vault, "a.jpg").findViewById(R.id.btnShare).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(vault).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent share = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream URI comes from the FileProvider authority, and the type follows the .jpg
        // extension.
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.quavezo.calcvault.fileprovider", uri.getAuthority());
        assertEquals("image/jpeg", share.getType());
        // The chooser gets a copy in the external cache, not the vault file itself.
        File copy = new File(vault.getExternalCacheDir(), "a.jpg");
        assertTrue(copy.exists());
        // The returned result deletes the copy and leaves the vault file in place.
        shadowOf(vault).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertFalse(copy.exists());
        assertTrue(new File(cache, "a.jpg").exists());

        // The result of a share can reach a screen made again from its saved state.
        options(vault, "a.jpg").findViewById(R.id.btnShare).performClick();
        chooser = shadowOf(vault).getNextStartedActivityForResult();
        // The activity is rebuilt from a saved bundle before the result arrives, so whatever names
        // the copy has to travel in the saved state for the deletion to happen.
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(vault, state);
        HC_VaultActivity restored = Robolectric.buildActivity(HC_VaultActivity.class).setup(state).get();
        shadowOf(restored).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertFalse(copy.exists());
    }

    @Test
    public void movesItemsIntoAnotherFolderFromTheOptionsOrASelection() throws Exception {
        write(new File(cache, "a.jpg"), "a");
        HC_VaultActivity vault = openVault();
        // Move takes the item out of the list and shows the Move here button until a target folder
        // is confirmed.
        options(vault, "a.jpg").findViewById(R.id.btnMove).performClick();
        idle(400);
        assertEquals(View.VISIBLE, vault.findViewById(R.id.imgMoveHere).getVisibility());
        assertFalse(listed().contains("a.jpg"));
        vaultRow(vault, "Photos").performClick();
        idle(400);
        // Confirming inside Photos moves the file on disk, hides the button, and lists the file in
        // Photos.
        vault.findViewById(R.id.imgMoveHere).performClick();
        idle(400);
        assertTrue(new File(cache, "1_4_3_2Photos/a.jpg").exists());
        assertFalse(new File(cache, "a.jpg").exists());
        assertEquals(View.GONE, vault.findViewById(R.id.imgMoveHere).getVisibility());
        assertEquals(Arrays.asList("a.jpg"), listed());

        // A long click starts a selection holding a.jpg, whose move button then marks it as
        // pending.
        vaultRow(vault, "a.jpg").performLongClick();
        vault.findViewById(R.id.imgMultipleSelectMove).performClick();
        idle(400);
        // The vault is still inside Photos here, so moveHereIn first backs out to the root.
        moveHereIn(vault, "Videos");
        assertTrue(new File(cache, "1_4_3_2Videos/a.jpg").exists());
        assertFalse(new File(cache, "1_4_3_2Photos/a.jpg").exists());

        // A file of the same name in the target folder is not overwritten.
        File other = write(new File(cache, "1_4_3_2Photos/a.jpg"), "p");
        options(vault, "a.jpg").findViewById(R.id.btnMove).performClick();
        idle(400);
        // The move into Photos leaves the existing file with its "p" content, and the moved a.jpg
        // stays in Videos.
        moveHereIn(vault, "Photos");
        assertEquals("p", new String(Files.readAllBytes(other.toPath())));
        assertTrue(new File(cache, "1_4_3_2Videos/a.jpg").exists());
    }

    private void moveHereIn(HC_VaultActivity vault, String folder) {
        // The back press assumes the vault is one folder deep; at the root it would start the exit
        // toast instead.
        vault.onBackPressed();
        idle(400);
        vaultRow(vault, folder).performClick();
        idle(400);
        vault.findViewById(R.id.imgMoveHere).performClick();
        idle(400);
    }

    @Test
    public void selectionAddsAndRemovesItemsAndActsOnAllOfThem() throws Exception {
        write(new File(cache, "a.jpg"), "a");
        write(new File(cache, "b.txt"), "b");
        write(new File(cache, "c.txt"), "c");
        HC_VaultActivity vault = openVault();
        // The long click selects a.jpg and shows the selection buttons.
        vaultRow(vault, "a.jpg").performLongClick();
        idle(100);
        assertEquals(View.VISIBLE, vault.findViewById(R.id.imgMultipleSelectDelete).getVisibility());
        // Clicks during a selection toggle items: b.txt is added, and c.txt is added then removed,
        // so only a.jpg and b.txt are deleted.
        vaultRow(vault, "b.txt").performClick();
        vaultRow(vault, "c.txt").performClick();
        vaultRow(vault, "c.txt").performClick();
        vault.findViewById(R.id.imgMultipleSelectDelete).performClick();
        idle(400);
        assertFalse(new File(cache, "a.jpg").exists());
        assertFalse(new File(cache, "b.txt").exists());
        assertTrue(new File(cache, "c.txt").exists());

        // With a selection active, back ends the selection and neither leaves the folder nor
        // finishes.
        vaultRow(vault, "c.txt").performLongClick();
        vault.onBackPressed();
        idle(400);
        assertEquals(View.GONE, vault.findViewById(R.id.imgMultipleSelectDelete).getVisibility());
        assertFalse(vault.isFinishing());
    }

    @Test
    public void unhidingPutsFilesBackAndExportsFolderTrees() throws Exception {
        // a.jpg has a recorded origin; b.txt and the Trips tree do not and are exported instead.
        File original = new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg");
        write(new File(cache, "a.jpg"), "a");
        write(new File(cache, "b.txt"), "b");
        write(new File(cache, "1_4_3_2Trips/1_4_3_2Rome/r.jpg"), "r");
        write(new File(cache, "1_4_3_2Notes/n.txt"), "n");
        // The origin is stored as a preference whose key is the vault file's absolute path and
        // whose value is the path to restore to.
        prefs().edit().putString(new File(cache, "a.jpg").getAbsolutePath(), original.getAbsolutePath()).commit();
        // The origin's folder is created so that the restore has somewhere to write.
        original.getParentFile().mkdirs();
        HC_VaultActivity vault = openVault();
        // The selection mixes a file with an origin, a file without one, and a nested folder.
        vaultRow(vault, "a.jpg").performLongClick();
        vaultRow(vault, "b.txt").performClick();
        vaultRow(vault, "Trips").performClick();
        vault.findViewById(R.id.imgMultipleSelectUnhide).performClick();
        idle(400);
        // Items without an origin go under a folder named after the app in external storage, with
        // folder prefixes dropped, so Trips/Rome/r.jpg comes out under plain names.
        File exported = new File(Environment.getExternalStorageDirectory(), vault.getString(R.string.app_name));
        assertTrue(original.exists());
        assertTrue(new File(exported, "b.txt").exists());
        assertTrue(new File(exported, "Trips/Rome/r.jpg").exists());
        // An unhidden folder is removed from the vault.
        assertFalse(new File(cache, "1_4_3_2Trips").exists());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Restored to /"));
        // The root then lists the three default folders and Notes.
        assertEquals(Arrays.asList("Files", "Notes", "Photos", "Videos"), listed());

        // A folder stands where n.txt would be exported, so the copy fails and the vault keeps it.
        new File(exported, "Notes/n.txt").mkdirs();
        vaultRow(vault, "Notes").performLongClick();
        vault.findViewById(R.id.imgMultipleSelectUnhide).performClick();
        idle(400);
        // Since the copy failed, n.txt stays inside the vault folder.
        assertTrue(new File(cache, "1_4_3_2Notes/n.txt").exists());
    }
}

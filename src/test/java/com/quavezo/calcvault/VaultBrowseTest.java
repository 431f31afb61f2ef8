/*
 * Drives the vault screen through its own buttons, using files written into the app's cache
 * directory, which the vault root lists. openVault starts the activity with permissions granted.
 * listed reads names from the VaultManager singleton in order, so the checks follow what the vault
 * loaded rather than what the rows draw. Most actions animate or reload, so they are followed by
 * idle(400) before asserting.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VaultBrowseTest {
    private final File cache = RuntimeEnvironment.getApplication().getCacheDir();

    private String title(HC_VaultActivity vault) {
        return ((TextView) vault.findViewById(R.id.txtTittle)).getText().toString();
    }

    /**
     * The shown views of the top bar stand side by side, left to right, and the title is not cut.
     */
    private void assertBarFits(HC_VaultActivity vault) {
        // end holds the right edge of the last visible view checked. Each later visible view must
        // start at or after it and have a positive width, so a back icon ending at 96 forces the
        // title to start at 96 or later.
        int end = 0;
        for (int id : new int[]{R.id.imgBack, R.id.txtTittle, R.id.imgFolderFile, R.id.imgGridList, R.id.imgInfo, R.id.imgSettings}) {
            View view = vault.findViewById(id);
            if (view.getVisibility() == View.VISIBLE) {
                // The resource entry name is the failure message, so a failing check names the
                // overlapping view.
                assertTrue(vault.getResources().getResourceEntryName(id), view.getLeft() >= end && view.getRight() > view.getLeft());
                end = view.getRight();
            }
        }
        // An ellipsis count of zero on the first line means the title text is shown whole.
        assertEquals(0, ((TextView) vault.findViewById(R.id.txtTittle)).getLayout().getEllipsisCount(0));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theRootListsTheDefaultFoldersAndFilesAndOpensFolders() throws Exception {
        write(new File(cache, "a.jpg"), "a");
        write(new File(cache, "b.txt"), "b");
        // This file is written to the vault root but is absent from the listing asserted below.
        write(new File(cache, "0_0_0_0intruder_1.jpg"), "i");
        HC_VaultActivity vault = openVault();
        assertEquals("Vault", title(vault));
        assertBarFits(vault);
        // At the root the default folders come first, then files, each group in name order.
        assertEquals(Arrays.asList("Files", "Photos", "Videos", "a.jpg", "b.txt"), listed());

        // imgFolderFile switches the order so that files come before folders.
        vault.findViewById(R.id.imgFolderFile).performClick();
        idle(400);
        assertEquals(Arrays.asList("a.jpg", "b.txt", "Files", "Photos", "Videos"), listed());

        RecyclerView recycler = vault.findViewById(R.id.recyclerVault);
        assertFalse(recycler.getLayoutManager() instanceof GridLayoutManager);
        // The grid and list toggle swaps the layout manager to a GridLayoutManager.
        vault.findViewById(R.id.imgGridList).performClick();
        idle(400);
        assertTrue(recycler.getLayoutManager() instanceof GridLayoutManager);

        // The file goes into the folder kept on disk as 1_4_3_2Photos, which the vault lists as
        // Photos. It is written after the vault opened, so it shows only because opening the
        // folder reads the disk again.
        write(new File(cache, "1_4_3_2Photos/p.png"), "p");
        vaultRow(vault, "Photos").performClick();
        idle(400);
        assertEquals("Photos", title(vault));
        assertBarFits(vault);
        assertEquals(Arrays.asList("p.png"), listed());

        // Back from a subfolder returns to the root and its five items.
        vault.onBackPressed();
        idle(400);
        assertEquals("Vault", title(vault));
        assertEquals(5, listed().size());
    }

    @Test
    public void backAtTheRootExitsOnlyWhenPressedTwiceWithinThreeSeconds() {
        HC_VaultActivity vault = openVault();
        // The first back at the root only shows the toast.
        vault.onBackPressed();
        assertEquals(vault.getString(R.string.press_again_back_to_exit), ShadowToast.getTextOfLatestToast());
        // 3100 ms passes the three-second window, so the next back counts as a first press again
        // and only toasts.
        idle(3100);
        vault.onBackPressed();
        assertFalse(vault.isFinishing());
        // Pressed right after the previous back, this press falls within the window and finishes
        // the vault.
        vault.onBackPressed();
        assertTrue(vault.isFinishing());
    }

    @Test
    public void createsANamedFolderInTheOpenFolderAndNoneWithoutAName() {
        HC_VaultActivity vault = openVault();
        vaultRow(vault, "Files").performClick();
        idle(400);
        vault.findViewById(R.id.imgCreateFolder).performClick();
        // Confirming with an empty name creates nothing, so the Files folder on disk stays empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogFolderOK).performClick();
        idle(400);
        assertEquals(0, new File(cache, "1_4_3_2Files").list().length);

        vault.findViewById(R.id.imgCreateFolder).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etxFolderName)).setText("Trips");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogFolderOK).performClick();
        idle(400);
        // The new folder is stored with the 1_4_3_2 prefix on disk and listed as "Trips".
        assertTrue(new File(cache, "1_4_3_2Files/1_4_3_2Trips").isDirectory());
        assertEquals(Arrays.asList("Trips"), listed());
    }

    @Test
    public void newIntruderPicturesAreToldOnceAndTheFlagIsCleared() {
        prefs().edit().putBoolean("SHARED_PREF_HAS_NEW_INTRUDER_PICTURES", true).commit();
        HC_VaultActivity vault = openVault();
        // Opening with the flag set shows the intruder toast and clears the flag, so a second
        // opening shows no toast.
        assertEquals(vault.getString(R.string.intruder_gallery_info), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("SHARED_PREF_HAS_NEW_INTRUDER_PICTURES", true));
        ShadowToast.reset();
        openVault();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInterruptedPermissionRequestOpensNothing() {
        HC_VaultActivity vault = openVault();
        shadowOf(vault).clearNextStartedActivities();
        // An unknown request code with empty arrays stands for a request that got no answer; the
        // vault must open neither an activity nor a dialog.
        vault.onRequestPermissionsResult(12345, new String[0], new int[0]);
        assertNull(shadowOf(vault).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theRefreshBroadcastReloadsTheOpenFolder() throws Exception {
        HC_VaultActivity vault = openVault();
        write(new File(cache, "new.txt"), "n");
        // After this action arrives, the vault reloads the open folder, which picks up new.txt
        // written after it opened.
        LocalBroadcastManager.getInstance(vault).sendBroadcast(new Intent("LOCAL_BROADCAST_MANAGER_INTENT_REFRESH_ADAPTER"));
        idle(400);
        assertTrue(listed().contains("new.txt"));
        assertFalse(vault.isFinishing());
    }
}

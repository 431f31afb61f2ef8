/*
 * Opens every vault screen, sends one local broadcast with the finish action, and expects each of
 * those screens to be finishing afterwards.
 */
package com.quavezo.calcvault;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FinishBroadcastTest {

    @Test
    public void everyVaultScreenClosesOnTheLocalFinishBroadcast() {
        TestSupport.runTasksAtOnce();
        List<Class<? extends Activity>> screens = Arrays.asList(HC_VaultActivity.class, HC_AddItemsActivity.class,
                HC_GalleryActivity.class, CreateFileActivity.class, HC_RecordAudioActivity.class,
                HC_PhotoPreviewActivity.class, HC_VideoAudioPreviewActivity.class, HC_IntruderSelfieActivity.class,
                HC_LockAppsActivity.class, HC_SettingsActivity.class, HC_InfoActivity.class, HC_TutorialInfoActivity.class,
                HC_UninstallProtectionActivity.class);
        List<Activity> open = new ArrayList<>();
        for (Class<? extends Activity> screen : screens) {
            open.add(Robolectric.buildActivity(screen).setup().get());
        }
        // LocalBroadcastManager is one instance for the whole process, so a single send from the
        // first screen reaches the receivers of all of them.
        LocalBroadcastManager.getInstance(open.get(0)).sendBroadcast(new Intent("LOCAL_BROADCAST_MANAGER_INTENT"));
        // Local broadcasts arrive through the main looper, so it has to run before any screen can
        // react.
        TestSupport.idle(100);
        for (Activity activity : open) {
            // The class name is the failure message, so the assertion names the screen that stayed
            // open.
            assertTrue(activity.getClass().getSimpleName(), activity.isFinishing());
        }
    }
}

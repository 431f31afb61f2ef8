/*
 * Robolectric tests for HC_LockAppsActivity, run against a fake package manager that holds three
 * packages, two of them launchable. Each test opens the screen through lockApps, whose boolean
 * extra picks the mode. In lock mode, a lock icon toggles a boolean stored under the package name
 * in prefs(). In picker mode, a checkbox stores one package name under
 * SHARED_PREF_SELECTED_APP_TO_OPEN. The usage-access app op is set before the screen opens,
 * because it decides whether lock mode toggles locks or shows an AppLockDialog.
 */
package com.quavezo.calcvault;

import static com.quavezo.calcvault.TestSupport.prefs;
import static com.quavezo.calcvault.TestSupport.row;
import static com.quavezo.calcvault.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLockDialog;

@RunWith(RobolectricTestRunner.class)
public class LockAppsTest {

    /**
     * Registers a package with the shadow package manager under the given label. When launchable
     * is true it also adds a ".Main" activity with a MAIN/LAUNCHER filter. The method is static
     * and package-private so ProtectionTest can install a launchable target too.
     */
    static void install(String packageName, String label, boolean launchable) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // This label is the text names() reads back from each row's txtAppName, for example "Alpha
        // Mail".
        info.applicationInfo.nonLocalizedLabel = label;
        packageManager.installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            packageManager.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packageManager.addIntentFilterForActivity(main, filter);
        }
    }

    @Before
    public void installApps() {
        // Called before any package is installed or any activity is built, as SettingsTest also
        // does before building the list screen.
        TestSupport.runTasksAtOnce();
        install("com.example.alpha", "Alpha Mail", true);
        install("com.example.beta", "Beta Maps", true);
        // This package has no launcher activity, and the listing test expects exactly two rows, so
        // only launchable packages are listed.
        install("com.example.hidden", "Hidden Service", false);
    }

    private Activity lockApps(boolean lockMode) {
        // true opens lock mode and false opens the picker. setup() drives the activity to resumed,
        // and the idle call afterwards runs posted work before any row is read.
        Activity activity = Robolectric.buildActivity(HC_LockAppsActivity.class, new Intent().putExtra("INTENT_OPEN_LOCK_APPS", lockMode)).setup().get();
        TestSupport.idle(100);
        return activity;
    }

    /**
     * Returns one label per adapter item, in adapter order, by reading each row's txtAppName.
     */
    private List<String> names(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerLockApps);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(activity, R.id.recyclerLockApps, i).findViewById(R.id.txtAppName)).getText().toString());
        }
        return names;
    }

    private void allowUsageAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE);
        // Sets the usage-stats app op for this process uid under the app's package name.
        // MODE_ALLOWED lets lock taps write prefs; MODE_IGNORED makes the screen ask for access
        // instead.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), "com.quavezo.calcvault", mode);
    }

    @Test
    public void listsLaunchableAppsFiltersThemAndTogglesTheirLock() {
        allowUsageAccess(AppOpsManager.MODE_ALLOWED);
        Activity activity = lockApps(true);
        List<String> names = names(activity);
        assertEquals(2, names.size());
        assertTrue(names.contains("Alpha Mail") && names.contains("Beta Maps"));

        ((EditText) activity.findViewById(R.id.etxSearch)).setText("mAPs");
        settle();
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerLockApps)).getAdapter().getItemCount());
        // The lock state is keyed by package name, while the toast uses the label.
        row(activity, R.id.recyclerLockApps, 0).findViewById(R.id.imgLock).performClick();
        assertTrue(prefs().getBoolean("com.example.beta", false));
        assertEquals("Beta Maps is protected!", ShadowToast.getTextOfLatestToast());
        row(activity, R.id.recyclerLockApps, 0).findViewById(R.id.imgLock).performClick();
        // The default here is true, so passing means the key was stored as false rather than
        // removed.
        assertFalse(prefs().getBoolean("com.example.beta", true));
    }

    @Test
    public void withoutUsageAccessItAsksForItInsteadOfLocking() {
        allowUsageAccess(AppOpsManager.MODE_IGNORED);
        Activity activity = lockApps(true);
        // With access ignored, the dialog already shows on opening. After it is dismissed, a lock
        // tap shows it again instead of writing a key. Its OK button opens usage-access settings,
        // and neither package key is ever stored.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppLockDialog);
        ShadowDialog.getLatestDialog().dismiss();
        row(activity, R.id.recyclerLockApps, 0).findViewById(R.id.imgLock).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(prefs().contains("com.example.alpha") || prefs().contains("com.example.beta"));
    }

    @Test
    public void pickerModeKeepsOneCheckedAppToOpen() {
        Activity activity = lockApps(false);
        // Row order is not asserted here, so the chosen value is only checked for its package
        // prefix.
        CheckBox first = row(activity, R.id.recyclerLockApps, 0).findViewById(R.id.cbxSelectAppToOpen);
        first.performClick();
        String chosen = prefs().getString("SHARED_PREF_SELECTED_APP_TO_OPEN", "");
        assertTrue(chosen.startsWith("com.example."));
        CheckBox second = row(activity, R.id.recyclerLockApps, 1).findViewById(R.id.cbxSelectAppToOpen);
        second.performClick();
        // Checking a second row replaces the stored choice instead of adding to it.
        assertFalse(chosen.equals(prefs().getString("SHARED_PREF_SELECTED_APP_TO_OPEN", "")));
        // Row states are read after idling, and only the newer row stays checked.
        TestSupport.idle(100);
        assertFalse(((CheckBox) row(activity, R.id.recyclerLockApps, 0).findViewById(R.id.cbxSelectAppToOpen)).isChecked());
        assertTrue(((CheckBox) row(activity, R.id.recyclerLockApps, 1).findViewById(R.id.cbxSelectAppToOpen)).isChecked());

        // Opening a list again keeps a chosen app that is installed, and drops one that is not.
        String kept = prefs().getString("SHARED_PREF_SELECTED_APP_TO_OPEN", "");
        // Reopening in lock mode leaves an installed choice unchanged.
        lockApps(true);
        assertEquals(kept, prefs().getString("SHARED_PREF_SELECTED_APP_TO_OPEN", ""));
        // Stores a package that is not installed, together with the open-app face-down action
        // (close flag false).
        prefs().edit().putString("SHARED_PREF_SELECTED_APP_TO_OPEN", "com.example.gone").putBoolean("SHARED_FACEDOWN_ACTION_CLOSE_APP", false).commit();
        lockApps(false);
        // Reopening in picker mode clears the unknown choice to "" and also sets the face-down
        // action back to closing.
        assertEquals("", prefs().getString("SHARED_PREF_SELECTED_APP_TO_OPEN", null));
        assertTrue(prefs().getBoolean("SHARED_FACEDOWN_ACTION_CLOSE_APP", false));
    }
}

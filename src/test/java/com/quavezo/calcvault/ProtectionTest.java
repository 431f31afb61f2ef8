/*
 * Robolectric tests for the face-down accelerometer service, the home/recent-apps listener and the
 * uninstall-protection screen. Face-down is simulated by accelerometer events whose z value
 * changes sign. The service acts only when SHARED_PREF_ENABLE_FACEDOWN_ACTION is on. Depending on
 * SHARED_FACEDOWN_ACTION_CLOSE_APP, it either finishes the open vault or launches the package
 * stored in SHARED_PREF_SELECTED_APP_TO_OPEN. Close-system-dialogs broadcasts finish the vault
 * only for the "homekey" and "recentapps" reasons, and uninstall protection follows whether the
 * app's admin component is active.
 */
package com.quavezo.calcvault;

import static com.quavezo.calcvault.TestSupport.idle;
import static com.quavezo.calcvault.TestSupport.openVault;
import static com.quavezo.calcvault.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.quavezo.calcvault.services.AccelerometerSensorService;
import com.quavezo.calcvault.services.HomePressListenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ProtectionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends one accelerometer event with x and y at 0 and the given z. Gravity gives about +9.8
     * with the screen up and -9.8 with it down.
     */
    private void turn(float z) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0, 0, z}).build());
        idle(100);
    }

    private void startFacedownWatch() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the service is created, so a default accelerometer
        // exists both when the service starts and when turn() builds events.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Robolectric.buildService(AccelerometerSensorService.class).create();
    }

    @Test
    public void faceDownClosesTheVaultOnlyWhenEnabled() {
        startFacedownWatch();
        HC_VaultActivity vault = openVault();
        shadowOf(app).clearNextStartedActivities();
        // With the enable flag unset, a face-down turn leaves the vault open.
        turn(-9.8f);
        assertFalse(vault.isFinishing());
        prefs().edit().putBoolean("SHARED_PREF_ENABLE_FACEDOWN_ACTION", true).commit();
        // The test turns the device face up before turning it down again, so the check uses a
        // fresh face-down turn after enabling.
        turn(9.8f);
        turn(-9.8f);
        assertTrue(vault.isFinishing());
        // In close mode no other app is launched.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void faceDownOpensTheChosenApp() {
        LockAppsTest.install("com.example.alpha", "Alpha Mail", true);
        // The prefs are written before the service is created, and the target package was
        // installed as launchable.
        prefs().edit().putBoolean("SHARED_PREF_ENABLE_FACEDOWN_ACTION", true).putBoolean("SHARED_FACEDOWN_ACTION_CLOSE_APP", false)
                .putString("SHARED_PREF_SELECTED_APP_TO_OPEN", "com.example.alpha").commit();
        startFacedownWatch();
        turn(-9.8f);
        // A single face-down event launches an activity of the chosen package.
        assertEquals("com.example.alpha", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void homeAndRecentAppsCloseTheVaultButOtherReasonsDoNot() {
        Robolectric.buildService(HomePressListenService.class).create();
        HC_VaultActivity vault = openVault();
        // The "globalactions" reason must not close the vault.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "globalactions"));
        idle(100);
        assertFalse(vault.isFinishing());
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(100);
        assertTrue(vault.isFinishing());
        // A new vault is opened because the first one is already finishing.
        HC_VaultActivity again = openVault();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idle(100);
        assertTrue(again.isFinishing());
    }

    @Test
    public void uninstallProtectionMakesTheAppADeviceAdministratorAndGivesItUp() {
        ActivityController<HC_UninstallProtectionActivity> controller = Robolectric.buildActivity(HC_UninstallProtectionActivity.class).setup();
        HC_UninstallProtectionActivity activity = controller.get();
        TextView state = activity.findViewById(R.id.txtProtectionState);
        assertEquals("Uninstall protection is off.", state.getText().toString());
        activity.findViewById(R.id.btnProtection).performClick();
        // The button asks the system to add the admin component carried in EXTRA_DEVICE_ADMIN.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        ComponentName admin = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        DevicePolicyManager policies = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Marks that component active, as if the request had been granted.
        shadowOf(policies).setActiveAdmin(admin);
        // The state text updates only on resume, so pause and resume are run before it is read.
        controller.pause().resume();
        assertEquals("Uninstall protection is on.", state.getText().toString());
        // Turning protection off happens at once: the admin is removed and the text changes with
        // no resume.
        activity.findViewById(R.id.btnProtection).performClick();
        assertFalse(policies.isAdminActive(admin));
        assertEquals("Uninstall protection is off.", state.getText().toString());
    }
}

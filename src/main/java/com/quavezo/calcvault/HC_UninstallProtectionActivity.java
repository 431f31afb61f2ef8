/*
 * Shows and toggles whether the app's AdminReceiver is an active device administrator. Turning
 * protection off is immediate through removeActiveAdmin, so the labels are refreshed at once.
 * Turning it on can't be done from here: the button opens the system's add-admin prompt, and the
 * outcome is read back only when onResume calls showState. Like the other vault screens, it closes
 * on the local finish broadcast while the receiver is registered.
 */
package com.quavezo.calcvault;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Uninstall protection: while the app is an active device administrator it cannot be uninstalled.
 * The button asks the system to make it one, or gives the role up, and the screen shows which is
 * in force.
 */
public class HC_UninstallProtectionActivity extends Activity implements View.OnClickListener {
    /**
     * Set once in onCreate; onResume reads them through showState, so they must exist before the
     * first resume.
     */
    private DevicePolicyManager policyManager;
    private ComponentName admin;
    private TextView stateText;
    private Button protectionButton;

    private BroadcastReceiver finishReceiver = new FinishReceiver();

    /**
     * The device administrator component; it asks for no policy.
     */
    public static class AdminReceiver extends DeviceAdminReceiver {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall_protection);
        policyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        // The same component is checked, added and removed, so all three calls refer to one
        // administrator.
        admin = new ComponentName(this, AdminReceiver.class);
        stateText = findViewById(R.id.txtProtectionState);
        protectionButton = findViewById(R.id.btnProtection);
        protectionButton.setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("LOCAL_BROADCAST_MANAGER_INTENT"));
        // Also runs on return from the system's device administrator screen.
        showState();
    }

    private void showState() {
        // The state is asked of the system each time and kept in no field, so a choice made in the
        // system prompt shows on return.
        boolean on = policyManager.isAdminActive(admin);
        stateText.setText(on ? "Uninstall protection is on." : "Uninstall protection is off.");
        protectionButton.setText(on ? "Turn off" : "Turn on");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgBack) {
            onBackPressed();
        } else if (policyManager.isAdminActive(admin)) {
            // Takes effect without a prompt, which is why showState can run straight after.
            policyManager.removeActiveAdmin(admin);
            showState();
        } else {
            // This only opens the system's prompt, and the user may decline; the labels stay
            // unchanged until onResume runs showState again.
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
            // Shown in the system prompt as the reason for the request.
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.app_name) + " cannot be uninstalled while this is on.");
            startActivity(intent);
        }
    }

    class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("AccelerometerService", "HC_UninstallProtectionActivity Finished");
            finish();
        }
    }
}

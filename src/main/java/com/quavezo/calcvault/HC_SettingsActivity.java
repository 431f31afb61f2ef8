/*
 * Settings screen that routes each option button to another screen or dialog and keeps a few
 * preference flags in step. onCreate binds the buttons to the shared onClick, loads a banner ad
 * and fills the face-down checkbox from SHARED_PREF_ENABLE_FACEDOWN_ACTION. Dialogs report back
 * through onDialogResult, and an OPEN_INTENT result opens HC_LockAppsActivity. When that screen
 * returns, onActivityResult sets SHARED_FACEDOWN_ACTION_CLOSE_APP depending on whether
 * SHARED_PREF_SELECTED_APP_TO_OPEN holds an app. A local broadcast receiver, registered in
 * onResume, closes this screen when LOCAL_BROADCAST_MANAGER_INTENT arrives.
 */
package com.quavezo.calcvault;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import unnamed.CaptureCallback;
import unnamed.FacedownActionDialog;
import unnamed.SecurityQuestionDialog;

public class HC_SettingsActivity extends Activity implements CaptureCallback, View.OnClickListener{

    /**
     * Mirrors SHARED_PREF_ENABLE_FACEDOWN_ACTION and is reloaded from preferences after each
     * toggle.
     */
    CheckBox facedownCheckBox;
    /**
     * Read from the launch intent. It chooses which password screen the change-password button
     * opens.
     */
    boolean fromLockApps;
    private AdView adView;

    @Override
    public void onDialogResult(int btn, String extra) {
        // An empty extra means no follow-up. Only the exact string OPEN_INTENT opens another
        // screen; any other value is ignored.
        if(extra.length() > 0){
            if(extra.equals("OPEN_INTENT")){
                Intent intent = new Intent(this, HC_LockAppsActivity.class);
                intent.putExtra("INTENT_OPEN_LOCK_APPS", false);
                // Request code 4321 matches the case handled in onActivityResult.
                startActivityForResult(intent, 4321);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data are not consulted. The outcome is read from the stored
        // SHARED_PREF_SELECTED_APP_TO_OPEN value instead.
        switch (requestCode) {
            case 4321:
                String selectedApp = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("SHARED_PREF_SELECTED_APP_TO_OPEN", "");
                // With no selected app (missing or empty, since the default is ""), the close-app
                // action becomes true. Any stored app sets it false.
                if (selectedApp.equals("")) {
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("SHARED_FACEDOWN_ACTION_CLOSE_APP", true).apply();
                } else {
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("SHARED_FACEDOWN_ACTION_CLOSE_APP", false).apply();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Typeface face = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        TextView txt = (TextView) findViewById(R.id.txtTittle);
        txt.setTypeface(face);

        // Defaults to false when absent, which sends change-password to the four-digit calculator
        // code screen.
        fromLockApps = getIntent().getBooleanExtra("INTENT_OPEN_SETTINGS_FROM_LOCK_APPS ", false);

        findViewById(R.id.btnChangePassword).setOnClickListener(this);
        findViewById(R.id.btnIntruderSelfie).setOnClickListener(this);
        findViewById(R.id.btnUninstallProtection).setOnClickListener(this);
        findViewById(R.id.btnSecurityQuestion).setOnClickListener(this);
        findViewById(R.id.btnFacedownLock).setOnClickListener(this);
        findViewById(R.id.btnFacedownAction).setOnClickListener(this);
        findViewById(R.id.btnTutorial).setOnClickListener(this);
        findViewById(R.id.btnRateThisApp).setOnClickListener(this);
        findViewById(R.id.imgInfo).setOnClickListener(this);

        LinearLayout fbBanner = (LinearLayout) findViewById(R.id.fbbanner_setting);
        // The banner is built from the unit id string resource, attached to its container and then
        // loaded.
        adView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_320_50);
        fbBanner.addView(adView);
        adView.loadAd();

        facedownCheckBox = (CheckBox) findViewById(R.id.cbxEnableFacedownLock);
        facedownCheckBox.setChecked(getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("SHARED_PREF_ENABLE_FACEDOWN_ACTION", false));

        // The back arrow behaves like the system back key.
        findViewById(R.id.imgBack).setOnClickListener(new BackButtonListener());
    }

    class BackButtonListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("HC_SettingsActivity", "onResume");
        // While registered, any LOCAL_BROADCAST_MANAGER_INTENT broadcast finishes this activity
        // through FinishReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("LOCAL_BROADCAST_MANAGER_INTENT"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onResume registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

    /**
     * A single receiver instance, so the same object is both registered and unregistered.
     */
    private BroadcastReceiver finishReceiver = new FinishReceiver();

    class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("AccelerometerService", "HC_SettingsActivity Finished");
            finish();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Log.e("HC_SettingsActivity", "onUserLeaveHint");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("HC_SettingsActivity", "onPause");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnChangePassword:
                // Lock-apps mode opens the pattern screen; otherwise the four-digit calculator
                // code screen opens.
                if(fromLockApps) startActivity(new Intent(this, HC_SetPatternActivity.class));
                else startActivity(new Intent(this, HC_SetCalculatorPasswordActivity.class));
                break;
            case R.id.btnIntruderSelfie:
                startActivity(new Intent(this, HC_IntruderSelfieActivity.class));
                break;
            case R.id.btnUninstallProtection:
                startActivity(new Intent(this, HC_UninstallProtectionActivity.class));
                break;
            case R.id.btnSecurityQuestion:
                // Both dialogs get this activity as their callback, so their results arrive in
                // onDialogResult.
                new SecurityQuestionDialog(this, true, this).show();
                break;
            case R.id.btnFacedownLock:
                // Stores the inverse of the checkbox's current state, then reloads the box from
                // preferences so the view and the flag agree. For example, a checked box stores
                // false and becomes unchecked.
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("SHARED_PREF_ENABLE_FACEDOWN_ACTION", !facedownCheckBox.isChecked()).apply();
                facedownCheckBox.setChecked(getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("SHARED_PREF_ENABLE_FACEDOWN_ACTION", false));
                break;
            case R.id.btnFacedownAction:
                new FacedownActionDialog(this, this).show();
                break;
            case R.id.btnTutorial:
                startActivity(new Intent(this, HC_TutorialInfoActivity.class));
                break;
            case R.id.imgInfo:
                startActivity(new Intent(this, HC_InfoActivity.class));
                break;
            case R.id.btnRateThisApp:
                final String appName = this.getPackageName();
                try {
                    // Tries the store app's market URI first. If no activity handles it, the code
                    // falls back to the web page for the same package id.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                } catch (ActivityNotFoundException exc) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
                }
                break;
        }
    }
}

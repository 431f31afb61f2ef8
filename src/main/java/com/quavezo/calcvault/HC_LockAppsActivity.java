/*
 * Lists the installed apps that can be launched, excluding this app, for app locking. The list is
 * loaded in the background into an AppLockAdapter, and a search field filters it through the
 * adapter. The boolean extra showSettings (default true) is passed to the adapter, controls
 * whether the settings icon is shown, and decides whether usage access is checked once loading
 * ends. If that access is missing, AppLockDialog is shown, and its OK result sends the user to the
 * system usage-access settings. A local finish broadcast closes the screen, registered on resume
 * and released in onDestroy.
 */
package com.quavezo.calcvault;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.quavezo.calcvault.helper.AppInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLockAdapter;
import unnamed.AppLockDialog;
import unnamed.CaptureCallback;
import unnamed.LoadingDialog;

public class HC_LockAppsActivity extends Activity implements CaptureCallback {
    EditText searchField;
    RecyclerView appList;
    AppLockAdapter appsAdapter;
    LoadingDialog progressDialog;
    /**
     * Taken from the "INTENT_OPEN_LOCK_APPS" extra, and true when the extra is absent.
     */
    boolean showSettings;
    /**
     * When received, this local broadcast closes the screen, just like the intruder selfie screen.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("AccelerometerService", "HC_LockAppsActivity Finished");
            finish();
        }
    };
    private AdView bannerAd;

    private class LoadAppsTask extends AsyncTask<Void, Void, ArrayList<AppInfo>> {

        @Override
        protected ArrayList<AppInfo> doInBackground(Void... voids) {
            try {
                PackageManager packageManager = getPackageManager();
                // If anything here throws, null is returned and the list is left without an
                // adapter.
                List<ApplicationInfo> listAppInfo = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                return loadApps(listAppInfo);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // progressDialog is created in onCreate before this task is started, so it exists
            // here.
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(ArrayList<AppInfo> appInfos) {
            super.onPostExecute(appInfos);
            // On a failed load no adapter is set, but the loading dialog is still dismissed and
            // the permission check still runs.
            if (appInfos != null) {
                appsAdapter = new AppLockAdapter(appInfos, HC_LockAppsActivity.this, showSettings);
                appList.setAdapter(appsAdapter);
            }
            progressDialog.dismiss();
            // The usage-access check runs only after loading and only in settings mode, so the
            // dialog appears over a finished list.
            if (showSettings && !hasUsageAccess()) {
                new AppLockDialog(HC_LockAppsActivity.this, HC_LockAppsActivity.this).show();
            }
        }
    }

    private ArrayList<AppInfo> loadApps(List<ApplicationInfo> listPackageInfo) {
        PackageManager packageManager = getPackageManager();
        ArrayList<AppInfo> appInfoList = new ArrayList<>();
        for (ApplicationInfo applicationInfo : listPackageInfo) {
            try {
                // Only packages with a launcher intent are kept, and this app's own package is
                // skipped; an exception from one package skips only that app.
                if (packageManager.getLaunchIntentForPackage(applicationInfo.packageName) != null && !applicationInfo.packageName.equals(getPackageName())) {
                    appInfoList.add(new AppInfo(applicationInfo.loadLabel(getPackageManager()).toString(), applicationInfo.packageName, applicationInfo.loadIcon(getPackageManager())));
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return appInfoList;
    }

    private boolean hasUsageAccess() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop there is no usage-stats app op to check, so access is treated as
            // granted.
            return true;
        }
        AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        // If the AppOpsManager is null, mode stays MODE_ALLOWED, so access is reported as granted.
        int mode = AppOpsManager.MODE_ALLOWED;
        if (appOpsManager != null) {
            mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());
        }
        // MODE_DEFAULT falls back to the permission check on Marshmallow and above and returns
        // false on Lollipop; MODE_ALLOWED is true, and any other mode is false.
        if (mode == AppOpsManager.MODE_DEFAULT) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return (checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
            }
        } else if (mode == AppOpsManager.MODE_ALLOWED) {
            return true;
        }
        return false;
    }

    @Override
    public void onDialogResult(int result, String tag) {
        // btnOk opens the usage-access settings on Lollipop and above, with a long toast naming
        // this app; any other result only logs.
        if (result == R.id.btnOk) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                Toast.makeText(this, getString(R.string.usage_access_permission, getString(R.string.app_name)), Toast.LENGTH_LONG).show();
            }
            Log.e("PERMISSION", "ACTION_USAGE_ACCESS_SETTINGS NOT ALLOWED");
        } else {
            Log.e("PERMISSION", "ACTION_USAGE_ACCESS_SETTINGS ALLOWED");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_apps);
        // for banner add
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.fbbanner_app_lock);
        bannerAd = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_320_50);
        adContainer.addView(bannerAd);
        bannerAd.loadAd();
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        ((TextView) findViewById(R.id.txtTittle)).setTypeface(typeface);
        // Defaults to true, so callers that pass no extra get the settings icon and the
        // usage-access check.
        showSettings = getIntent().getBooleanExtra("INTENT_OPEN_LOCK_APPS", true);
        appList = findViewById(R.id.recyclerLockApps);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        appList.setLayoutManager(layoutManager);
        progressDialog = new LoadingDialog(this);
        progressDialog.setMessage(getString(R.string.loading_apps));
        progressDialog.setCancelable(false);

        searchField = findViewById(R.id.etxSearch);
        searchField.setTypeface(typeface);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (appsAdapter != null) {
                    // Filters on each text change; text typed before the adapter exists is not
                    // applied when the adapter arrives.
                    appsAdapter.getFilter().filter(editable.toString());
                }
            }
        });
        findViewById(R.id.imgSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HC_LockAppsActivity.this, HC_SettingsActivity.class);
                intent.putExtra("INTENT_OPEN_SETTINGS_FROM_LOCK_APPS ", true);
                startActivity(intent);
            }
        });
        // Hidden when showSettings is false, so this screen can't open settings in that mode.
        if (!showSettings) {
            findViewById(R.id.imgSettings).setVisibility(View.GONE);
        }
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Started last, after the list, dialog and search field are set up, which onPreExecute and
        // onPostExecute use.
        LoadAppsTask loadAppsTask = new LoadAppsTask();
        loadAppsTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and released only in onDestroy, the same pattern as the
        // intruder selfie screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("LOCAL_BROADCAST_MANAGER_INTENT"));
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

}

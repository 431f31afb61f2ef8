/*
 * Shows a static info screen, applying the interface font asset to three text views and filling
 * the body with a string resource formatted with the app name. The back icon behaves like the Back
 * key, and a local broadcast closes the screen.
 */
package com.quavezo.calcvault;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class HC_InfoActivity extends Activity {

    /**
     * Registered in onResume and unregistered in onDestroy, the same way as in the gallery screen.
     */
    private BroadcastReceiver finishReceiver = new FinishReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        ((TextView)findViewById(R.id.txtTittle)).setTypeface(tf);
        ((TextView)findViewById(R.id.txtInfoBody)).setTypeface(tf);
        ((TextView)findViewById(R.id.txtWelcome)).setTypeface(tf);

        ((TextView)findViewById(R.id.txtInfoBody)).setText(getString(R.string.info_text, getString(R.string.app_name)));

        // Goes through onBackPressed, so the icon and the Back key behave alike.
        findViewById(R.id.imgBack).setOnClickListener(new BackClickListener());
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
    }

    class BackClickListener implements  View.OnClickListener {

        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    }

    /**
     * Finishes the activity whenever the local broadcast arrives, whatever its extras.
     */
    class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("AccelerometerService", "HC_InfoActivity Finished");
            finish();
        }
    }
}

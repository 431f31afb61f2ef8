/*
 * Turns the system's close-system-dialogs broadcast into home and recent-apps callbacks.
 * setListener() stores the listener and creates the receiver the first time it is called.
 * register() and unregister() attach that receiver to the stored context and do nothing before
 * setListener() has run. The receiver reads the reason extra and calls onHomePressed for "homekey"
 * or onRecentAppsPressed for "recentapps". Every other reason, including "globalactions", is
 * ignored.
 */
package com.quavezo.calcvault.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import unnamed.OnHomePressedListener;

public class HomeKeyWatcher {

    private IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

    private Context context;

    class CloseDialogReceiver extends BroadcastReceiver {

        final String globalActionsValue = "globalactions";
        final String homeKeyValue = "homekey";
        final String reasonExtraKey = "reason";
        final String recentAppsValue = "recentapps";

        CloseDialogReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonExtraKey);
                // Broadcasts without a reason extra are ignored.
                if (reason != null) {
                    Log.e("hg", "action:" + context + ",reason:" + intent);
                    // The listener field is read on each broadcast, so a listener replaced through
                    // setListener takes effect without registering again. A null listener silences
                    // callbacks.
                    if (HomeKeyWatcher.this.listener == null) {
                        return;
                    }
                    if (reason.equals(homeKeyValue)) {
                        HomeKeyWatcher.this.listener.onHomePressed();
                    } else if (reason.equals(recentAppsValue)) {
                        HomeKeyWatcher.this.listener.onRecentAppsPressed();
                    }
                }
            }
        }
    }

    private CloseDialogReceiver receiver;

    private OnHomePressedListener listener;

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    /**
     * Does nothing until setListener has created the receiver.
     */
    public void register() {
        if (this.receiver != null) {
            this.context.registerReceiver(this.receiver, this.filter);
        }
    }

    public void setListener(OnHomePressedListener listener) {
        this.listener = listener;
        // The receiver reads the listener field, so it is made once; a new one would leave a
        // registered one unreachable by unregister().
        if (this.receiver == null) {
            this.receiver = new CloseDialogReceiver();
        }
    }

    /**
     * Also does nothing without a receiver. The receiver field is kept, so register() can attach
     * the same receiver again later.
     */
    public void unregister() {
        if (this.receiver != null) {
            this.context.unregisterReceiver(this.receiver);
        }
    }
}

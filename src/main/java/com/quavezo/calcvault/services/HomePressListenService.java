/*
 * Sends the local finish broadcast, which the FinishReceiver of each vault screen listens for,
 * when either the Home key or the Recent-apps key is pressed. The watcher is registered in
 * onCreate and unregistered in onDestroy, so keys are noticed only while this service runs.
 */
package com.quavezo.calcvault.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.quavezo.calcvault.helper.HomeKeyWatcher;

import unnamed.OnHomePressedListener;

/**
 * Closes every open vault screen, through the local finish broadcast, when the Home or the
 * Recent-apps key is pressed.
 */
public class HomePressListenService extends Service implements OnHomePressedListener {
    private HomeKeyWatcher homeKeyWatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        homeKeyWatcher = new HomeKeyWatcher(this);
        homeKeyWatcher.setListener(this);
        homeKeyWatcher.register();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        homeKeyWatcher.unregister();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onHomePressed() {
        // The intent is the same for both keys, so receivers cannot tell which key was pressed;
        // only screens whose receiver is registered then will finish.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("LOCAL_BROADCAST_MANAGER_INTENT"));
    }

    @Override
    public void onRecentAppsPressed() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("LOCAL_BROADCAST_MANAGER_INTENT"));
    }
}

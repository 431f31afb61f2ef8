/*
 * Polls usage events once a second on the handler's thread. Each MOVE_TO_FOREGROUND for a package
 * other than the current one removes any overlay. If that package name is stored as true in the
 * app's preferences, it then adds a full-screen MyPatternLayout in check mode with the saved
 * SHARED_PREF_PATTERN. The overlay reports back to this service: a match removes it, and a
 * mismatch clears the drawing. Only a change of package counts, so an unlocked app stays open
 * until another package has come to the front.
 */
package com.quavezo.calcvault.services;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.quavezo.calcvault.R;
import com.quavezo.calcvault.pattern.MyPatternLayout;
import com.quavezo.calcvault.pattern.PatternListener;

/**
 * Watches which app comes to the front, once a second through the usage events. When it is a
 * locked app (a true preference under its package name), an overlay window asks for the pattern;
 * the right pattern removes it until another app has come to the front.
 */
public class CheckAppService extends Service implements PatternListener, Runnable {
    /**
     * Bound to the thread that creates the service, so run and the pattern callbacks share that
     * thread and need no locking.
     */
    private final Handler handler = new Handler();
    private long lastCheck;
    private String foregroundPackage = "";
    private MyPatternLayout overlay;

    @Override
    public void onCreate() {
        super.onCreate();
        // The first poll starts from creation time, so events from before the service started are
        // never read.
        lastCheck = System.currentTimeMillis();
        handler.postDelayed(this, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(this);
        removeOverlay();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        UsageEvents events = ((UsageStatsManager) getSystemService(USAGE_STATS_SERVICE)).queryEvents(lastCheck, now);
        // Each window starts where the last one ended, so no event is read twice and none falls
        // between polls.
        lastCheck = now;
        // One Event object is refilled by every getNextEvent call.
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            // Another activity of the app in front is no new arrival.
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND && !event.getPackageName().equals(foregroundPackage)) {
                foregroundPackage = event.getPackageName();
                // Removing before any add keeps at most one overlay on screen.
                removeOverlay();
                // The key is the package name itself, read as false when absent.
                if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean(foregroundPackage, false)) {
                    showOverlay();
                }
            }
        }
        handler.postDelayed(this, 1000);
    }

    private void showOverlay() {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        overlay = new MyPatternLayout(this, null);
        overlay.setBackgroundColor(ContextCompat.getColor(this, R.color.background));
        overlay.setListener(this);
        overlay.beginPatternCheck();
        overlay.setPassword(prefs.getString("SHARED_PREF_PATTERN", ""));
        // TYPE_APPLICATION_OVERLAY from Android O on and TYPE_PHONE before it; both are drawn over
        // other apps and need the overlay permission.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.OPAQUE);
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(overlay, params);
    }

    private void removeOverlay() {
        // The null check lets onDestroy and each package switch call this when nothing is showing.
        if (overlay != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlay);
            // Cleared so a later call does not remove the same view again.
            overlay = null;
        }
    }

    @Override
    public void onPatternSet(String pattern) {
    }

    @Override
    public void onPatternMismatched() {
        // Clears the drawing and leaves the overlay up for another try.
        overlay.resetPattern();
    }

    @Override
    public void onPatternMatched() {
        removeOverlay();
    }
}

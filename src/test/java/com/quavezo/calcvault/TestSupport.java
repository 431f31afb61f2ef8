package com.quavezo.calcvault;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * Shared by the tests: the app's preferences, running the main looper, and finding a view by its
 * text.
 */
final class TestSupport {

    private TestSupport() {
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.quavezo.calcvault", Context.MODE_PRIVATE);
    }

    /**
     * Runs the main looper for the given time, so that animations, timers and posted results run.
     */
    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Waits, for up to two seconds, for work on other threads to post its result, running it.
     */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper(Duration.ofSeconds(1).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * The first shown view under root whose text is the given text, or null.
     */
    static View withText(View root, CharSequence text) {
        if (root instanceof TextView && text.toString().equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package com.quavezo.calcvault;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavezo.calcvault.helper.SelfieItem;
import com.quavezo.calcvault.helper.VaultManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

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
        // Advances the looper clock by millis and runs everything that falls due within that time.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Waits, for up to two seconds, for work on other threads to post its result, running it.
     */
    static void settle() {
        // Twenty rounds of 20 ms real sleep give other threads time to post their results, and
        // each round runs what is already posted.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The last call then moves the clock a second ahead for results posted with a delay.
        ShadowLooper.idleMainLooper(Duration.ofSeconds(1).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Runs AsyncTask work at once on the calling thread; the results still wait for the looper.
     */
    static void runTasksAtOnce() {
        // doInBackground then runs inside execute on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * FileProvider keeps the roots it found in a static map, but each test has its own folders.
     */
    static void forgetFileProviderRoots() {
        // Depends on the private field name "sCache" in FileProvider.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /**
     * Writes a file with the given text, making its folder.
     */
    static File write(File file, String text) throws IOException {
        // The file must have a parent folder; an existing file is overwritten.
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }

    /**
     * Opens the vault as the right PIN does, with the permissions it asks for granted, and lets
     * its list fade in.
     */
    static HC_VaultActivity openVault() {
        // Both must happen before the activity is built, because setup already loads the list.
        runTasksAtOnce();
        forgetFileProviderRoots();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        HC_VaultActivity vault = Robolectric.buildActivity(HC_VaultActivity.class).setup().get();
        idle(400);
        return vault;
    }

    /**
     * The names of the items that the vault lists, in order.
     */
    static List<String> listed() {
        List<String> names = new ArrayList<>();
        // Reads the VaultManager instance, so the names are those of the folder loaded last, not
        // of the rows laid out.
        for (SelfieItem item : VaultManager.getInstance().getItems()) {
            names.add(item.getName());
        }
        return names;
    }

    /**
     * The row of a list screen that shows the given position.
     */
    static View row(Activity activity, int recyclerId, int position) {
        RecyclerView recycler = activity.findViewById(recyclerId);
        // RecyclerView only makes holders for positions it has laid out; the idle lets that layout
        // run. A position of -1 finds no holder.
        recycler.scrollToPosition(position);
        idle(100);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The vault row of the item with the given name.
     */
    static View vaultRow(Activity vault, String name) {
        // A name that is not listed gives index -1, and so no row.
        return row(vault, R.id.recyclerVault, listed().indexOf(name));
    }

    /**
     * Drags a finger across the given dots of a pattern view, numbered 0 to 8 row by row.
     */
    static void draw(View pattern, int... dots) {
        // The grid is a square with the side of the shorter edge, centred. For a 600 by 800 view
        // the cell is 200, the grid starts 100 down, and dot 4 is at (300, 400).
        float cell = Math.min(pattern.getWidth(), pattern.getHeight()) / 3f;
        // The loop runs one step past the last dot so that it repeats it as ACTION_UP: one DOWN,
        // n-1 MOVEs and one UP. At least one dot is needed.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            float x = (pattern.getWidth() - 3 * cell) / 2 + cell * (dot % 3 + 0.5f);
            float y = (pattern.getHeight() - 3 * cell) / 2 + cell * (dot / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pattern.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    /**
     * The first shown view under root whose text is the given text, or null.
     */
    static View withText(View root, CharSequence text) {
        // Texts are compared as strings, so styling does not matter; the first match found
        // depth-first in child order wins.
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

/*
 * Keeps two settings in the app's private shared preferences: an email string and an integer
 * attempt option. The constructor opens the preferences and a single editor once. Each setter puts
 * its value through that shared editor and commits at once, so the next getter call reads it back.
 */
package com.quavezo.calcvault;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class IntruderStore {

    private String emailKey = "EMAIL";
    private String attemptKey = "KEY_ATTEMPT";
    private String rememberPassKey = "REMEMBER_PASS";
    SharedPreferences prefs;
    Context context;
    SharedPreferences.Editor editor;

    public IntruderStore(Activity activity) {

        this.context = activity.getApplicationContext();
        // The file is named after the package, so other code using that name reads the same
        // values.
        this.prefs = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
        // One editor serves every setter; commit() writes synchronously before the setter returns.
        this.editor = this.prefs.edit();
    }

    public String getEmail() {
        // Returns null when no email has been saved.
        return this.prefs.getString(this.emailKey, null);
    }

    public int getAttemptOption() {
        // Read from the REMEMBER_PASS key; returns 3 when nothing has been saved there.
        return this.prefs.getInt(this.rememberPassKey, 3);
    }

    public void setAttemptOption(int value) {
        this.editor.putInt(this.rememberPassKey, value);
        this.editor.commit();
    }

    public void setEmail(String value) {
        this.editor.putString(this.emailKey, value);
        this.editor.commit();
    }

}

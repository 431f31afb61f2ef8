/*
 * Runs a two-step pattern enrollment: draw a new pattern, then redraw it to confirm, saving it on
 * a match. The stage field selects the step, and refreshStage reconfigures the pattern view and
 * the prompt for it. The pattern view reports back through the PatternListener callbacks.
 * onPatternSet keeps the first drawing and moves to the redraw step, and onPatternMismatched
 * shakes the prompt and returns to the first step. onPatternMatched writes the pattern under
 * SHARED_PREF_PATTERN and leaves the screen after one second. onResume resets to the first step,
 * so returning to the screen restarts enrollment.
 */
package com.quavezo.calcvault;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavezo.calcvault.pattern.MyPatternLayout;
import com.quavezo.calcvault.pattern.PatternListener;

public class HC_SetPatternActivity extends Activity implements PatternListener{

    /**
     * Current step; it holds either newStage or redrawStage.
     */
    int stage;
    MyPatternLayout patternLayout;
    LinearLayout patternContainer;
    RelativeLayout bannerLayout;
    TextView notifyText;
    Animation wiggleAnimation;

    /**
     * Constant stage values. They are final constants, so they can serve as case labels in
     * refreshStage.
     */
    private final int newStage = 1;
    private final int redrawStage = 2;

    /**
     * Pattern from the first drawing. It is kept for the redraw step and written to preferences
     * once that drawing matches.
     */
    private String savedPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pattern);

        stage = newStage;
        Typeface face = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));

        wiggleAnimation = AnimationUtils.loadAnimation(this, R.anim.wiggle_anim);

        patternContainer = (LinearLayout) findViewById(R.id.pattern_lock);
        patternLayout = (MyPatternLayout) findViewById(R.id.my_pattern_lock);
        patternLayout.setListener(this);
        bannerLayout = (RelativeLayout) findViewById(R.id.BannerHolder);

        notifyText = (TextView) findViewById(R.id.txtNotify);
        notifyText.setTypeface(face);

        refreshStage();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so refreshStage executes twice on first launch.
        // On any later resume, a half-finished enrollment is discarded.
        stage = newStage;
        refreshStage();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPatternSet(String pattern) {
        Log.e("HC_SetPatternActivity", "passwordSaved!");
        // Keeps the first drawing so the redraw step has something to compare against.
        savedPassword = pattern;
        stage = redrawStage;
        refreshStage();
    }

    @Override
    public void onPatternMismatched() {
        Log.e("HC_SetPatternActivity", "wrongPassword!");
        // Shakes the prompt as feedback, then starts over at the first step; the next onPatternSet
        // overwrites savedPassword.
        notifyText.startAnimation(wiggleAnimation);
        stage = newStage;
        refreshStage();
    }

    @Override
    public void onPatternMatched() {
        Toast.makeText(this, getString(R.string.pattern_saved), Toast.LENGTH_SHORT).show();
        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("SHARED_PREF_PATTERN", savedPassword).apply();

        // Disabling the view blocks further drawing during the one-second wait before the screen
        // closes.
        patternLayout.setEnabled(false);
        // A single one-second interval. Only onFinish does anything, and it leaves through
        // onBackPressed.
        CountDownTimer timer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                onBackPressed();
            }
        };
        timer.start();
    }

    private void refreshStage() {
        switch (stage) {
            // Both stages first re-enable and clear the view. The new stage then calls
            // beginPasswordSetup. The redraw stage instead calls beginPatternCheck and passes
            // savedPassword through setPassword.
            case newStage:
                patternLayout.setEnabled(true);
                patternLayout.resetPattern();
                notifyText.setText(getString(R.string.draw_new_pattern));
                patternLayout.beginPasswordSetup();
                break;
            case redrawStage:
                patternLayout.setEnabled(true);
                patternLayout.resetPattern();
                patternLayout.beginPatternCheck();
                patternLayout.setPassword(savedPassword);
                notifyText.setText(getString(R.string.redraw_pattern));
                break;
            default:
                break;
        }
    }
}

package com.quavezo.calcvault;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.CameraSize;

/**
 * The launcher: a calculator keypad whose confirm key opens the vault when the digits are the
 * stored PIN. Other entries count as wrong attempts, and the attempt set in the intruder settings
 * takes a front camera photo. A first run opens the tutorial.
 */
public class HC_MiniAppActivity extends Activity implements View.OnClickListener {

    /**
     * Shown by the vault and the intruder settings once it has loaded.
     */
    public static InterstitialAd interstitialAd;

    /**
     * The digits typed since the last confirm. A confirm clears them whether or not the PIN
     * matched.
     */
    private TextView resultText;
    private String enteredPassword = "";
    /**
     * Wrong confirms since the last right one. The photo needs an exact match with the option, so
     * with option 3 only the third wrong try takes one. Later tries take none until the right PIN
     * resets the count.
     */
    private int wrongAttempts = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_calculator_password);

        // Static so that other screens can show the same ad. Each onCreate replaces it and starts
        // a new load.
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
        interstitialAd.loadAd();

        // The default is true, so an install without this preference opens the tutorial. The
        // keypad is still set up under it.
        if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("SHARED_PREF_FIRST_TIME_TUTORIAL", true)) {
            startActivity(new Intent(this, HC_TutorialActivity.class));
        }

        resultText = findViewById(R.id.txtResult);
        resultText.setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.interface_font)));
        // Only these keys get the listener, so any id that falls to the default case in onClick is
        // a digit key.
        int[] keys = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
                R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.buttonUndo, R.id.buttonC};
        for (int key : keys) {
            findViewById(key).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonUndo:
                if (enteredPassword.length() > 0) {
                    enteredPassword = enteredPassword.substring(0, enteredPassword.length() - 1);
                }
                break;
            case R.id.buttonC:
                SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                // With no stored PIN, equals(null) is false, so every confirm counts as wrong.
                if (enteredPassword.equals(prefs.getString("SHARED_PREF_CALCULATOR_PASSWORD", null))) {
                    wrongAttempts = 0;
                    startActivity(new Intent(this, HC_VaultActivity.class));
                } else {
                    wrongAttempts++;
                    // An attempt option of -1 ("None") is never reached.
                    if (prefs.getBoolean("SHARED_PREF_ENABLE_INTRUDER_SELFIE", false) && wrongAttempts == new IntruderStore(this).getAttemptOption()) {
                        takeIntruderSelfie();
                    }
                }
                enteredPassword = "";
                break;
            default:
                // The digit keys show their digit.
                enteredPassword += ((TextView) v).getText();
                break;
        }
        // Runs after every key, so the display always shows exactly the entered digits.
        resultText.setText(enteredPassword);
    }

    /**
     * Takes a picture with the front camera, at its largest size, into the cache dir as
     * 0_0_0_0intruder_<time>.jpg, where the intruder screens look, and tells the vault that there
     * is a new one.
     */
    private void takeIntruderSelfie() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Only the first front-facing camera is tried: the return after the try ends the loop
        // either way. Without a front camera no photo is taken.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                continue;
            }
            try {
                Camera camera = Camera.open(id);
                Camera.Parameters parameters = camera.getParameters();
                ArrayList<CameraSize> sizes = new ArrayList<>();
                for (Camera.Size size : parameters.getSupportedPictureSizes()) {
                    sizes.add(new CameraSize(size.width, size.height));
                }
                // Collections.max uses CameraSize's own ordering. An empty list makes it throw,
                // and the catch below takes that.
                CameraSize largest = Collections.max(sizes);
                parameters.setPictureSize(largest.getWidth(), largest.getHeight());
                camera.setParameters(parameters);
                // No preview is shown, but a picture needs a running preview.
                camera.setPreviewTexture(new SurfaceTexture(0));
                camera.startPreview();
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        try {
                            // The time in milliseconds keeps the names of separate shots apart.
                            FileOutputStream out = new FileOutputStream(new File(getCacheDir(), "0_0_0_0intruder_" + System.currentTimeMillis() + ".jpg"));
                            out.write(data);
                            out.close();
                            // The flag is set only after the write succeeds. A failed write skips
                            // it.
                            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("SHARED_PREF_HAS_NEW_INTRUDER_PICTURES", true).apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The camera is released here, after the picture, whether or not saving
                        // worked.
                        camera.release();
                    }
                });
            } catch (Exception e) {
                // No camera permission, or the camera is in use.
                e.printStackTrace();
            }
            return;
        }
    }
}

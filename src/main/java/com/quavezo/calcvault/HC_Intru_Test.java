/*
 * Shows and edits the intruder-selfie settings: the stored attempt option and email are read from
 * IntruderStore in onCreate and shown in two labels, and tapping either row opens a dialog that
 * writes a new value back and updates the label. The attempt dialog offers six choices that store
 * 1 to 5 or -1, and the email dialog stores any non-empty input. A switch stores a boolean in the
 * package-named shared preferences and shows a toast on each change. Both dialogs write into
 * attemptText and emailText, so they depend on onCreate having bound those views first.
 */
package com.quavezo.calcvault;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.suke.widget.SwitchButton;

public class HC_Intru_Test extends AppCompatActivity {
    /**
     * Kept so the previous toast can be cancelled before a new one is shown, so rapid switch
     * toggling shows only the latest message instead of queuing them.
     */
    Toast toast;
    SwitchButton intruderSwitch;
    /**
     * Filled from the stored option in onCreate and overwritten with the chosen option's own text
     * by the attempt dialog, so the two can be worded differently.
     */
    TextView attemptText;
    TextView emailText;
    LinearLayout emailLayout;
    LinearLayout attemptLayout;
    private AdView bannerAd;

    // code for attemptdialog
    private void showAttemptDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.attempt_intro);
        dialog.setTitle("Title...");
        // Back and outside taps are ignored, so this dialog closes only when one of the six
        // options is tapped.
        dialog.setCancelable(false);
        final TextView onetxt = (TextView) dialog.findViewById(R.id.onetxt);
        final TextView twotxt = (TextView) dialog.findViewById(R.id.twotxt);
        final TextView threetxt = (TextView) dialog.findViewById(R.id.threetxt);
        final TextView fourtxt = (TextView) dialog.findViewById(R.id.fourtxt);
        final TextView fivetxt = (TextView) dialog.findViewById(R.id.fivetxt);
        final TextView nonetxt = (TextView) dialog.findViewById(R.id.nonetxt);
       // Each option listener follows the same steps: copy its visible text to attemptText, store
       // its number, and close the dialog.
       onetxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = onetxt.getText().toString();
                attemptText.setText(text);
                Log.e("attempttext", text);
                // A new IntruderStore is built with this activity on every click instead of being
                // kept in a field.
                IntruderStore intruderStore = new IntruderStore(HC_Intru_Test.this);
                intruderStore.setAttemptOption(1);
                dialog.dismiss();
            }
        });
        twotxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = twotxt.getText().toString();
                attemptText.setText(text);
                Log.e("attempttext", text);
                IntruderStore intruderStore = new IntruderStore(HC_Intru_Test.this);
                intruderStore.setAttemptOption(2);
                dialog.dismiss();
            }
        });
        threetxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = threetxt.getText().toString();
                attemptText.setText(text);
                Log.e("attempttext", text);
                IntruderStore intruderStore = new IntruderStore(HC_Intru_Test.this);
                intruderStore.setAttemptOption(3);
                dialog.dismiss();
            }
        });
        fourtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = fourtxt.getText().toString();
                attemptText.setText(text);
                Log.e("attempttext", text);
                IntruderStore intruderStore = new IntruderStore(HC_Intru_Test.this);
                intruderStore.setAttemptOption(4);
                dialog.dismiss();
            }
        });
        fivetxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = fivetxt.getText().toString();
                attemptText.setText(text);
                Log.e("attempttext", text);
                IntruderStore intruderStore = new IntruderStore(HC_Intru_Test.this);
                intruderStore.setAttemptOption(5);
                dialog.dismiss();
            }
        });
        nonetxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = nonetxt.getText().toString();
                attemptText.setText(text);
                Log.e("attempttext", text);
                IntruderStore intruderStore = new IntruderStore(HC_Intru_Test.this);
                // -1 is the value onCreate turns back into the label "None".
                intruderStore.setAttemptOption(-1);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showEmailDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_enter_email);
        dialog.setTitle("Title...");
        // Not cancelable, so without a valid entry the decline button is the only way out, and it
        // saves nothing.
        dialog.setCancelable(false);
        final EditText editText = (EditText) dialog.findViewById(R.id.entermail);

        Button declineButton = (Button) dialog.findViewById(R.id.btn_no);
        // if decline button is clicked, close the custom dialog
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dialog
                dialog.dismiss();
            }
        });
        Button acceptButton = (Button) dialog.findViewById(R.id.btn_yes);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String s = editText.getText().toString();
                Log.e("mymail", s);
                // Only the exact empty string is rejected: it keeps the dialog open and shows a
                // toast, while input such as a single space passes and is stored.
                if (!s.equals("")) {
                    emailText.setText(s);
                    IntruderStore intruderStore = new IntruderStore(HC_Intru_Test.this);
                    intruderStore.setEmail(s);
                    dialog.dismiss();
                }else {
                    Toast.makeText(HC_Intru_Test.this, "Please Enter Email Addresh", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intru__test);
        // The interstitial is a static field of another activity and is shown only if it exists
        // and has finished loading.
        if (HC_MiniAppActivity.interstitialAd != null && HC_MiniAppActivity.interstitialAd.isAdLoaded()) {
            HC_MiniAppActivity.interstitialAd.show();
        }
        // for banner add
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.fbbanner_intru);
        // The banner is built from the ad id in string resources at 320x50 and added to its
        // container before loading starts.
        bannerAd = new AdView(this, getString(R.string.fb_banner),AdSize.BANNER_320_50);
        adContainer.addView(bannerAd);
        bannerAd.loadAd();
        intruderSwitch = (SwitchButton) findViewById(R.id.switch_button);
        emailLayout = findViewById(R.id.intruderemail);
        attemptLayout = findViewById(R.id.attemptintru);
        attemptText = findViewById(R.id.intruattempttext);
        emailText = findViewById(R.id.email);
        IntruderStore intruderStore = new IntruderStore(HC_Intru_Test.this);
        // -1 shows "None" and any other value shows as a count, so 3 becomes "3  Time".
        int iAttempt=intruderStore.getAttemptOption();
        if(iAttempt==-1)
            attemptText.setText("None");
        else
            attemptText.setText(iAttempt+"  Time");

       String mail= new IntruderStore(HC_Intru_Test.this).getEmail();
        // A null email means none has been saved yet, and the label shows "None".
        if (mail!=null)
        {
            emailText.setText(mail);
        }else {
            emailText.setText("None");

        }
        attemptLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAttemptDialog();
            }
        });
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEmailDialog();
            }
        });
        intruderSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Reads the switch's current state, which is the same as isChecked here, and
                // stores it asynchronously with apply() under the package-named preferences.
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("SHARED_PREF_ENABLE_INTRUDER_SELFIE", intruderSwitch.isChecked()).apply();
                if (toast != null)
                    toast.cancel();
                toast = Toast.makeText(HC_Intru_Test.this, intruderSwitch.isChecked() ? getString(R.string.intruder_selfie_enabled) : getString(R.string.intruder_selfie_disabled), Toast.LENGTH_SHORT);
                toast.show();
            }
        });
        // setChecked() does not fire the listener, so opening this screen writes nothing.
        intruderSwitch.setChecked(getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("SHARED_PREF_ENABLE_INTRUDER_SELFIE", false));     //switch state
        // Only changes how the switch looks and is set after its state is restored.
        intruderSwitch.setShadowEffect(true);

    }




}

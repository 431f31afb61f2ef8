/*
 * Collects a four-digit numeric code from an on-screen keypad, then either hands it back to the
 * caller or saves it to preferences. onCreate wires the ten digit keys, the undo key and the
 * confirm key to the single onClick handler. That handler edits the enteredPassword string and
 * then mirrors it into resultText. On confirm with exactly four digits, tutorial mode returns the
 * code as an activity result under SHARED_PREF_CALCULATOR_PASSWORD; otherwise the code is written
 * under that same key to the package-named private preferences. Either way, the activity then
 * finishes.
 */
package com.quavezo.calcvault;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class HC_SetCalculatorPasswordActivity extends Activity implements View.OnClickListener{

    TextView resultText;
    TextView previewText;
    /**
     * Digits typed so far. The guards in onClick keep it between zero and four characters long.
     */
    String enteredPassword = "";
    TextView zeroButton;
    TextView oneButton;
    TextView twoButton;
    TextView threeButton;
    TextView fourButton;
    TextView fiveButton;
    TextView sixButton;
    TextView sevenButton;
    TextView eightButton;
    TextView nineButton;
    TextView undoButton;
    ImageView confirmButton;
    /**
     * Read once in onCreate from the launch intent. It decides whether confirm returns the code as
     * a result or saves it directly.
     */
    boolean openedFromTutorial = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_calculator_password);

        // Defaults to false when the extra is absent, so a plain launch saves straight to
        // preferences.
        openedFromTutorial = getIntent().getBooleanExtra("INTENT_OPEN_SET_CALCULATOR_PASSWORD_FROM_TUTORIAL", false);

        Typeface face = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));

        resultText = (TextView) findViewById(R.id.txtResult);
        resultText.setTypeface(face);
        previewText = (TextView) findViewById(R.id.txtResultPreview);
        previewText.setTypeface(face);
        previewText.setText(getString(R.string.enter_password_info));
        // Lets the hint text scroll when it does not fit inside the preview view.
        previewText.setMovementMethod(new ScrollingMovementMethod());

        zeroButton = (TextView) findViewById(R.id.button0);
        zeroButton.setOnClickListener(this);
        oneButton = (TextView) findViewById(R.id.button1);
        oneButton.setOnClickListener(this);
        twoButton = (TextView) findViewById(R.id.button2);
        twoButton.setOnClickListener(this);
        threeButton = (TextView) findViewById(R.id.button3);
        threeButton.setOnClickListener(this);
        fourButton = (TextView) findViewById(R.id.button4);
        fourButton.setOnClickListener(this);
        fiveButton = (TextView) findViewById(R.id.button5);
        fiveButton.setOnClickListener(this);
        sixButton = (TextView) findViewById(R.id.button6);
        sixButton.setOnClickListener(this);
        sevenButton = (TextView) findViewById(R.id.button7);
        sevenButton.setOnClickListener(this);
        eightButton = (TextView) findViewById(R.id.button8);
        eightButton.setOnClickListener(this);
        nineButton = (TextView) findViewById(R.id.button9);
        nineButton.setOnClickListener(this);

        // The confirm key is an ImageView, unlike the digit keys. All twelve keys share this
        // activity as their listener.
        confirmButton = (ImageView) findViewById(R.id.buttonC);
        confirmButton.setOnClickListener(this);
        undoButton = (TextView) findViewById(R.id.buttonUndo);
        undoButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each digit case appends only while fewer than four digits exist, so a fifth press is
        // ignored. For example, after 1, 2, 3, 4 the string is "1234", and pressing 5 leaves it
        // unchanged.
        switch(v.getId()){
            case R.id.button0:
                if(enteredPassword.length() < 4) enteredPassword += "0";
                break;
            case R.id.button1:
                if(enteredPassword.length() < 4) enteredPassword += "1";
                break;
            case R.id.button2:
                if(enteredPassword.length() < 4) enteredPassword += "2";
                break;
            case R.id.button3:
                if(enteredPassword.length() < 4) enteredPassword += "3";
                break;
            case R.id.button4:
                if(enteredPassword.length() < 4) enteredPassword += "4";
                break;
            case R.id.button5:
                if(enteredPassword.length() < 4) enteredPassword += "5";
                break;
            case R.id.button6:
                if(enteredPassword.length() < 4) enteredPassword += "6";
                break;
            case R.id.button7:
                if(enteredPassword.length() < 4) enteredPassword += "7";
                break;
            case R.id.button8:
                if(enteredPassword.length() < 4) enteredPassword += "8";
                break;
            case R.id.button9:
                if(enteredPassword.length() < 4) enteredPassword += "9";
                break;
            case R.id.buttonUndo:
                // Undo drops the last digit, so "123" becomes "12". On an empty string neither
                // branch runs, and the string stays empty.
                if(enteredPassword.length() == 1) enteredPassword = "";
                else if(enteredPassword.length() > 1) enteredPassword = enteredPassword.substring(0, enteredPassword.length()-1);
                break;
            case R.id.buttonC:
                // Any length other than four, including zero, only shows a prompt and keeps the
                // screen open.
                if(enteredPassword.length() != 4) Toast.makeText(this, getString(R.string.enter_four_digit_password), Toast.LENGTH_SHORT).show();
                else {
                    Toast.makeText(this, getString(R.string.password_is_saved), Toast.LENGTH_SHORT).show();
                    // Tutorial mode returns the code to the caller with RESULT_OK instead of
                    // writing it to preferences.
                    if(openedFromTutorial) {
                        Intent intent = new Intent();
                        intent.putExtra("SHARED_PREF_CALCULATOR_PASSWORD", enteredPassword);
                        setResult(RESULT_OK, intent);
                    } else {
                        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("SHARED_PREF_CALCULATOR_PASSWORD", enteredPassword).apply();
                    }
                    // Finishing after setResult delivers the result to the activity that started
                    // this one.
                    finish();
                }
                break;
        }
        // Runs after every branch, including the confirm branch, so the display always matches
        // enteredPassword.
        resultText.setText(enteredPassword);
    }
}

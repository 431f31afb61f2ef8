/*
 * Walks a first-run tutorial through steps 0 to 8 with back and next arrows, collecting a
 * calculator code and a security question and answer. goToStep moves the step counter and redraws
 * the text, image and form group for the new step. At step 6, moving forward without a code
 * launches HC_SetCalculatorPasswordActivity in tutorial mode. onActivityResult takes the returned
 * code and jumps straight to step 7, where forward is blocked until both fields are filled. Step 8
 * writes the question, answer and code to preferences and opens a completion dialog. That dialog's
 * callback marks the tutorial as seen and finishes, first opening HC_TutorialInfoActivity when OK
 * was chosen.
 */
package com.quavezo.calcvault;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.constraint.Group;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.CaptureCallback;
import unnamed.TutorialCompleteDialog;

public class HC_TutorialActivity extends Activity implements CaptureCallback, View.OnClickListener {

    TextView titleText;
    TextView descriptionText;
    TextView questionLabel;
    TextView answerLabel;
    EditText questionInput;
    EditText answerInput;
    ImageView tutorialImage;
    ImageView backButton;
    ImageView nextButton;
    Group securityGroup;

    /**
     * Code returned by the calculator code screen. While it is empty, next on step 6 launches that
     * screen instead of advancing.
     */
    String password = "";

    /**
     * Current tutorial page. onCreate's goToStep(-1) draws page 0 without changing it.
     */
    private int step = 0;

    /**
     * Last warning toast, kept so that a new one cancels it and repeated taps do not queue
     * messages.
     */
    Toast toast;

    @SuppressLint("SetTextI18n")
    private void goToStep(int buttonTap) {
        // Forward from step 6 without a code leaves the step unchanged and opens the code screen;
        // the counter only advances in onActivityResult.
        if (step == 6 && buttonTap == 1 && password.length() == 0) {
            Intent intent = new Intent(this, HC_SetCalculatorPasswordActivity.class);
            intent.putExtra("INTENT_OPEN_SET_CALCULATOR_PASSWORD_FROM_TUTORIAL", true);
            startActivityForResult(intent, 12345);
        } else if (step == 7 && buttonTap == 1 && (answerInput.getText().toString().length() == 0 || questionInput.getText().toString().length() == 0)) {
            if (toast != null) toast.cancel();
            toast = Toast.makeText(this, getString(R.string.tutorial_warning_2), Toast.LENGTH_SHORT);
            toast.show();
            return;
        } else {
            if (buttonTap == 1) {
                step += 1;
            } else if (buttonTap == 0) {
                step -= 1;
            }

            // Each case sets only the views that change at that step, so other visibility carries
            // over. Back stays visible from step 1 onward, and the security group shown at step 7
            // is hidden again only by step 6.
            switch (step) {
                case 0:
                    backButton.setVisibility(View.GONE);
                    tutorialImage.setImageResource(R.drawable.tuto_icon);
                    tutorialImage.setVisibility(View.VISIBLE);
                    titleText.setText(getString(R.string.tutorial_tittle_1));
                    descriptionText.setText(getString(R.string.tutorial_description_1));
                    break;
                case 1:
                    // Back becomes visible here; only step 0 hides it again.
                    backButton.setVisibility(View.VISIBLE);
                    tutorialImage.setImageResource(R.drawable.tuto_icon);
                    tutorialImage.setVisibility(View.VISIBLE);
                    titleText.setText(getString(R.string.tutorial_tittle_2));
                    descriptionText.setText(getString(R.string.tutorial_description_2));
                    break;
                case 2:
                    tutorialImage.setImageResource(R.drawable.img_1);
                    tutorialImage.setVisibility(View.VISIBLE);
                    titleText.setText(getString(R.string.tutorial_tittle_3));
                    descriptionText.setText(getString(R.string.tutorial_description_3));
                    break;
                case 3:
                    tutorialImage.setImageResource(R.drawable.img_3);
                    tutorialImage.setVisibility(View.VISIBLE);
                    titleText.setText(getString(R.string.tutorial_tittle_4));
                    descriptionText.setText(getString(R.string.tutorial_description_4));
                    break;
                case 4:
                    tutorialImage.setImageResource(R.drawable.img_2);
                    tutorialImage.setVisibility(View.VISIBLE);
                    titleText.setText(getString(R.string.tutorial_tittle_5));
                    descriptionText.setText(getString(R.string.tutorial_description_5));
                    break;
                case 5:
                    tutorialImage.setImageResource(R.drawable.img_4);
                    tutorialImage.setVisibility(View.VISIBLE);
                    titleText.setText(getString(R.string.tutorial_tittle_6));
                    descriptionText.setText(getString(R.string.tutorial_description_6));
                    break;
                case 6:
                    // Hides the form and clears both fields and the code. Coming back here from
                    // step 7 therefore forces a new code before moving on.
                    securityGroup.setVisibility(View.GONE);
                    tutorialImage.setVisibility(View.VISIBLE);
                    tutorialImage.setImageResource(R.drawable.tuto_icon);
                    titleText.setText(getString(R.string.tutorial_tittle_7));
                    descriptionText.setText(getString(R.string.tutorial_description_7));
                    questionInput.setText("");
                    answerInput.setText("");
                    password = "";
                    break;
                case 7:
                    securityGroup.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the image's space in the layout.
                    tutorialImage.setVisibility(View.INVISIBLE);
                    titleText.setText(getString(R.string.tutorial_tittle_8));
                    descriptionText.setText(getString(R.string.tutorial_description_8));
                    break;
                case 8:
                    // Three separate editors, each applied on its own. The code stored here is the
                    // one received in onActivityResult.
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("SHARED_PREF_SECURITY_QUESTION", questionInput.getText().toString()).apply();
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("SHARED_PREF_SECURITY_QUESTION_ANSWER", answerInput.getText().toString()).apply();
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("SHARED_PREF_CALCULATOR_PASSWORD", password).apply();

                    // Passes this activity as the callback, so the dialog's choice reaches
                    // onDialogResult.
                    new TutorialCompleteDialog(this, this).show();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        Typeface face = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));

        titleText = (TextView) findViewById(R.id.txtTutorialTittle);
        titleText.setTypeface(face);
        descriptionText = (TextView) findViewById(R.id.txtTutorialDescription);
        descriptionText.setTypeface(face);
        questionLabel = (TextView) findViewById(R.id.txtQuestion);
        questionLabel.setTypeface(face);
        answerLabel = (TextView) findViewById(R.id.txtAnswer);
        answerLabel.setTypeface(face);
        questionInput = (EditText) findViewById(R.id.etxQuestion);
        questionInput.setTypeface(face);
        answerInput = (EditText) findViewById(R.id.etxAnswer);
        answerInput.setTypeface(face);
        tutorialImage = (ImageView) findViewById(R.id.imgTutorialImage);
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(this);
        nextButton = (ImageView) findViewById(R.id.imgNext);
        nextButton.setOnClickListener(this);

        securityGroup = (Group) findViewById(R.id.groupSecurityQuestion);

        // -1 is neither forward nor back, so the step stays at 0 and its page is drawn.
        goToStep(-1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                goToStep(0);
                break;
            case R.id.imgNext:
                goToStep(1);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key is ignored for the whole tutorial; only the back arrow moves between
        // steps.
        return;
    }

    @Override
    public void onDialogResult(int btn, String extra) {
        // OK also opens the info screen. Any button marks the tutorial as done and closes this
        // activity.
        if (btn == R.id.btnOk) {
            startActivity(new Intent(this, HC_TutorialInfoActivity.class));
        }
        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("SHARED_PREF_FIRST_TIME_TUTORIAL", false).apply();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 12345:
                if (resultCode == RESULT_OK) {
                    // Reads the same key the code screen uses for its result extra. A missing
                    // extra or a cancelled result resets password to empty, so step 6 stays and
                    // the next tap tries again.
                    password = intent.getStringExtra("SHARED_PREF_CALCULATOR_PASSWORD");
                    if (password != null) {
                        // Sets step 7 and draws it directly, without going through goToStep,
                        // because the forward tap at step 6 never advanced the counter.
                        step = 7;
                        securityGroup.setVisibility(View.VISIBLE);
                        tutorialImage.setVisibility(View.INVISIBLE);
                        titleText.setText(getString(R.string.tutorial_tittle_8));
                        descriptionText.setText(getString(R.string.tutorial_description_8));
                    } else password = "";
                } else password = "";
                break;
        }
    }
}

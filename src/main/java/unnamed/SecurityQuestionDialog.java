package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quavezo.calcvault.R;

/**
 * Shows and edits the security question and its answer that the tutorial stored. From the
 * settings it may be cancelled; otherwise an answer is required.
 */
public class SecurityQuestionDialog extends ButtonDialog {
    private final SharedPreferences prefs;
    private final EditText questionInput;
    private final EditText answerInput;

    public SecurityQuestionDialog(Context context, boolean fromSettings, CaptureCallback callback) {
        super(context, callback, R.layout.dialog_security_question, R.id.btnOk, R.id.btnCancel);
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        questionInput = findViewById(R.id.etxQuestion);
        // Prefills the stored values, or empty fields when none are stored, so the dialog edits
        // them in place.
        questionInput.setText(prefs.getString("SHARED_PREF_SECURITY_QUESTION", ""));
        answerInput = findViewById(R.id.etxAnswer);
        answerInput.setText(prefs.getString("SHARED_PREF_SECURITY_QUESTION_ANSWER", ""));
        // Outside the settings, Back and outside taps cannot close it and Cancel is hidden. OK
        // with both fields filled is then the only way out.
        setCancelable(fromSettings);
        if (!fromSettings) {
            findViewById(R.id.btnCancel).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnOk) {
            String question = questionInput.getText().toString();
            String answer = answerInput.getText().toString();
            // Like the tutorial's step, an empty field saves nothing and keeps the dialog open.
            if (question.length() == 0 || answer.length() == 0) {
                Toast.makeText(getContext(), R.string.tutorial_warning_2, Toast.LENGTH_SHORT).show();
                return;
            }
            // apply writes to disk in the background, but reads of these prefs see the new values
            // at once.
            prefs.edit().putString("SHARED_PREF_SECURITY_QUESTION", question).putString("SHARED_PREF_SECURITY_QUESTION_ANSWER", answer).apply();
        }
        // Cancel reaches this line without saving; OK reaches it only after saving.
        super.onClick(view);
    }
}

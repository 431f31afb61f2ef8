package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.quavezo.calcvault.R;

/**
 * Mode 0, after a recording stops: btnUpdate (go on to name it) or btnDialogSaveRecordingDismiss
 * (discard it). Mode 1: a name field, btnDialogSaveRecordingSave reports the name, and
 * btnDialogSaveRecordingDismiss discards.
 */
public class RecordingDialog extends ButtonDialog {
    private final EditText nameInput;

    public RecordingDialog(Context context, CaptureCallback callback, int mode) {
        // All three buttons are wired in both modes; the mode only hides some of them.
        super(context, callback, R.layout.dialog_recording, R.id.btnUpdate, R.id.btnDialogSaveRecordingSave, R.id.btnDialogSaveRecordingDismiss);
        // Back would leave the recording neither saved nor discarded.
        setCancelable(false);
        nameInput = findViewById(R.id.etxRecordingName);
        // Any mode other than 0 shows the name form.
        if (mode == 0) {
            nameInput.setVisibility(View.GONE);
            findViewById(R.id.btnDialogSaveRecordingSave).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btnUpdate).setVisibility(View.GONE);
        }
    }

    @Override
    String extra(int clickedViewId) {
        // Reported for every button, discard and btnUpdate included, so the callback must go by
        // the id.
        return nameInput.getText().toString();
    }
}

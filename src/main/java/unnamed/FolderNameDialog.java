package unnamed;

import android.content.Context;
import android.widget.EditText;

import com.quavezo.calcvault.R;

/**
 * A name field prefilled with the given name; btnDialogFolderOK reports the typed text.
 */
public class FolderNameDialog extends ButtonDialog {
    private final EditText nameInput;

    public FolderNameDialog(Context context, CaptureCallback callback, String name) {
        super(context, callback, R.layout.dialog_folder_name, R.id.btnDialogFolderOK, R.id.btnCancel);
        nameInput = findViewById(R.id.etxFolderName);
        nameInput.setText(name);
    }

    @Override
    String extra(int clickedViewId) {
        // Reported for both buttons, so the callback also gets the typed text on cancel and must
        // check the id.
        return nameInput.getText().toString();
    }
}

package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;

import com.quavezo.calcvault.R;

/**
 * Chooses what a face-down phone does: close the app, stored at once, or open an app, reported
 * as "OPEN_INTENT" so that the caller lets the user pick it.
 */
public class FacedownActionDialog extends ButtonDialog {
    private final SharedPreferences prefs;
    private final RadioButton openAppOption;

    public FacedownActionDialog(Context context, CaptureCallback callback) {
        super(context, callback, R.layout.dialog_facedown_action, R.id.btnDialogFacedownOK);
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Preselects the stored choice; with nothing stored, closing the app is checked.
        openAppOption = findViewById(R.id.rbOpenApp);
        ((RadioButton) findViewById(prefs.getBoolean("SHARED_FACEDOWN_ACTION_CLOSE_APP", true) ? R.id.rbCloseApp : R.id.rbOpenApp)).setChecked(true);
    }

    @Override
    String extra(int clickedViewId) {
        return openAppOption.isChecked() ? "OPEN_INTENT" : "";
    }

    @Override
    public void onClick(View view) {
        if (!openAppOption.isChecked()) {
            // Only the close choice is written here; choosing to open an app writes nothing and is
            // reported through extra instead.
            prefs.edit().putBoolean("SHARED_FACEDOWN_ACTION_CLOSE_APP", true).apply();
        }
        // The preference is written before super reports the result and dismisses.
        super.onClick(view);
    }
}

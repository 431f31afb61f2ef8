package unnamed;

import android.content.Context;

import com.quavezo.calcvault.R;

/**
 * Asks for usage access; btnOk means open its settings, btnCancel means not now.
 */
public class AppLockDialog extends ButtonDialog {

    public AppLockDialog(Context context, CaptureCallback callback) {
        // Both buttons close the dialog; the callback tells them apart by the clicked view id.
        super(context, callback, R.layout.dialog_app_lock, R.id.btnOk, R.id.btnCancel);
    }
}

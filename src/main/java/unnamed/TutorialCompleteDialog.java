package unnamed;

import android.content.Context;

import com.quavezo.calcvault.R;

/**
 * Tells that the setup is done; btnOk asks for the tutorial pages, btnClose only closes.
 */
public class TutorialCompleteDialog extends ButtonDialog {

    public TutorialCompleteDialog(Context context, CaptureCallback callback) {
        // Either button reports its id and closes the dialog; the callback decides whether to show
        // the tutorial pages.
        super(context, callback, R.layout.dialog_tutorial_complete, R.id.btnOk, R.id.btnClose);
        // The tutorial ignores the back key, so only a button may close this dialog.
        setCancelable(false);
    }
}

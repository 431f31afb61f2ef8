package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A modal "please wait" dialog: a spinner beside the message given to setMessage.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        // Adds nothing to ProgressDialog; callers set the message and show it.
        super(context);
    }
}

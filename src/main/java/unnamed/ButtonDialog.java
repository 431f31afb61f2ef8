package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A dialog that reports the button it is closed with, and the text that extra() gives for it, to a
 * CaptureCallback, then closes.
 */
class ButtonDialog extends Dialog implements View.OnClickListener {
    private final CaptureCallback callback;

    ButtonDialog(Context context, CaptureCallback callback, int layoutId, int... buttonIds) {
        super(context);
        this.callback = callback;
        // Must come before setContentView; Android throws when a window feature is requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        for (int buttonId : buttonIds) {
            findViewById(buttonId).setOnClickListener(this);
        }
    }

    /**
     * The default reports an empty string; subclasses with input return it here.
     */
    String extra(int clickedViewId) {
        return "";
    }

    @Override
    public void onClick(View view) {
        // Extra is read before dismiss, while the dialog's views still hold their input.
        callback.onDialogResult(view.getId(), extra(view.getId()));
        dismiss();
    }
}

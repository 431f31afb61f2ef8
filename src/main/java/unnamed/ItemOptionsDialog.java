package unnamed;

import android.content.Context;
import android.view.View;

import com.quavezo.calcvault.R;

/**
 * The actions on one vault item: move, rename, share (files only), delete and unhide.
 */
public class ItemOptionsDialog extends ButtonDialog {

    public ItemOptionsDialog(Context context, CaptureCallback callback, boolean isFile) {
        // All five ids must exist in the layout, because each one gets a click listener.
        super(context, callback, R.layout.dialog_item_options, R.id.btnMove, R.id.btnRename, R.id.btnShare, R.id.btnDelete, R.id.btnUnhide);
        if (!isFile) {
            // The Share button is hidden rather than left unwired, so it can never be clicked.
            findViewById(R.id.btnShare).setVisibility(View.GONE);
        }
    }
}

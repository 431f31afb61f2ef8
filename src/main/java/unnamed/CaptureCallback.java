package unnamed;

/**
 * Receives the button a dialog was closed with, and the text it reports (empty when it has none).
 */
public interface CaptureCallback {

    /**
     * clickedViewId is the id of the tapped button, for example R.id.btnOk.
     */
    void onDialogResult(int clickedViewId, String extra);
}

package unnamed;

import java.io.File;

/**
 * Callback for a picked file or a picked list position.
 */
interface ItemSelectionListener {

    /**
     * Called with the chosen file.
     *
     * @param file - the chosen file.
     */
    void onFileSelected(File file);

    /**
     * Called with the chosen item position.
     *
     * @param position - position of the chosen item.
     */
    void onPositionSelected(int position);
}

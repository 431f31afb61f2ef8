package unnamed;

/**
 * Receives taps from the list adapters: the id of the tapped view and the row's position.
 * (-1, -1) on onItemClick means that selection mode ended.
 */
public interface AdapterActionListener {

    void onItemClick(int viewId, int position);

    /**
     * Both defaults do nothing, so a listener overrides only the taps it handles.
     */
    default void onSelectionStarted(int viewId, int position) {
    }

    default void onFolderClick(int viewId, int position) {
    }
}

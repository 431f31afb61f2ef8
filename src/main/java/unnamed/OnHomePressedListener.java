package unnamed;

/**
 * Told by HomeKeyWatcher when the Home or the Recent-apps key closes the system dialogs.
 */
public interface OnHomePressedListener {

    void onHomePressed();

    /**
     * Neither method has a default, so listeners must implement both.
     */
    void onRecentAppsPressed();
}

package unnamed;

/**
 * The activity's action bar as the delegate holds it.
 */
public abstract class SupportActionBar {

    /**
     * Rebuilds the options menu shown on this action bar.
     */
    public void invalidateOptionsMenu() {
    }

    public void onDestroy() {
    }
}

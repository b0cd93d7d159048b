package unnamed;

import android.app.ActionBar;

/**
 * The action bar that the window decor supplies.
 */
public final class DecorActionBar extends SupportActionBar {
    public final ActionBar windowActionBar;

    public DecorActionBar(ActionBar windowActionBar) {
        this.windowActionBar = windowActionBar;
    }
}

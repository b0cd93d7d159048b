package unnamed;

import android.app.Activity;
import android.view.MenuInflater;
import android.view.Window;

/**
 * Holds the activity's action bar and what it is built from: the host, its title and the callback
 * that wraps the window's.
 */
public final class ActionBarDelegate {
    public Object host;
    public CharSequence title;
    public WindowCallbackWrapper windowCallback;
    public SupportActionBar actionBar;
    public MenuInflater menuInflater;

    /**
     * Takes the window decor's action bar, when the window has one and no action bar is set yet.
     */
    public final void initWindowDecorActionBar() {
        if (actionBar == null && host instanceof Activity) {
            Activity activity = (Activity) host;
            if (activity.getWindow().hasFeature(Window.FEATURE_ACTION_BAR)) {
                actionBar = new DecorActionBar(activity.getActionBar());
            }
        }
    }

    public final void invalidateOptionsMenu() {
        if (actionBar != null) {
            actionBar.invalidateOptionsMenu();
        }
    }
}

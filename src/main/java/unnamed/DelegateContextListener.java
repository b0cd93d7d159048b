package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/**
 * Sets the action bar delegate up once the activity's context is available: its host, its title
 * (the saved one when the activity is recreated) and the callback that wraps the window's.
 */
public final class DelegateContextListener implements BaseActivity.OnContextAvailableListener {
    public final BaseActivity activity;

    public DelegateContextListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onContextAvailable(Context context) {
        ActionBarDelegate delegate = activity.delegate();
        Bundle state = activity.savedStateController.registry.consumeRestoredStateForKey("androidx:appcompat");
        delegate.host = activity;
        delegate.title = state != null ? state.getCharSequence("title") : activity.getTitle();
        Window window = activity.getWindow();
        delegate.windowCallback = new WindowCallbackWrapper(window.getCallback());
        window.setCallback(delegate.windowCallback);
    }
}

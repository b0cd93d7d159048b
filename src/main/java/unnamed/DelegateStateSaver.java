package unnamed;

import android.os.Bundle;

/**
 * Saves the action bar delegate's title with the activity's instance state.
 */
public final class DelegateStateSaver implements ComponentRegistry.StateProvider {
    public final BaseActivity activity;

    public DelegateStateSaver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Bundle saveState() {
        Bundle state = new Bundle();
        state.putCharSequence("title", activity.delegate().title);
        return state;
    }
}

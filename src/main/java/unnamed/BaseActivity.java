/*
 * Hosts shared components: a saved-state registry that is restored in onCreate and saved in
 * onSaveInstanceState under one bundle key, and listeners that run once the context exists. It
 * also holds an activity result registry fed from onActivityResult, plus an action bar delegate
 * and a fragment manager that are created on first use. Fragments are started after the activity
 * starts.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultRegistry;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An activity with a saved-state registry, context-available listeners, an activity result
 * registry, an action bar delegate and a fragment manager.
 */
public class BaseActivity extends Activity {
    /**
     * Key of the bundle that holds every provider's saved state inside the activity's instance
     * state.
     */
    public static final String SAVED_STATE_KEY = "androidx.lifecycle.BundlableSavedStateRegistry.key";

    public interface OnContextAvailableListener {
        void onContextAvailable(Context context);
    }

    public final SavedStateController savedStateController = new SavedStateController();
    public final ArrayList<OnContextAvailableListener> contextAvailableListeners = new ArrayList<>();
    public final ActivityResultRegistry resultRegistry = new ActivityResultRegistry(this);
    public final AtomicInteger nextLocalRequestCode = new AtomicInteger();
    public ActionBarDelegate actionBarDelegate;
    public SupportFragmentManager supportFragmentManager;

    public final void addOnContextAvailableListener(OnContextAvailableListener listener) {
        contextAvailableListeners.add(listener);
    }

    /**
     * Created on first call, so listeners running in onCreate can reach it.
     */
    public final ActionBarDelegate delegate() {
        if (actionBarDelegate == null) {
            actionBarDelegate = new ActionBarDelegate();
        }
        return actionBarDelegate;
    }

    public final SupportFragmentManager fragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new SupportFragmentManager(this);
        }
        return supportFragmentManager;
    }

    /**
     * Restores the registry's states, then runs the context-available listeners before the
     * content is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The restored states must be in place before the listeners run, because listeners consume
        // entries from them, such as the delegate title under androidx:appcompat.
        savedStateController.registry.restoredState = savedInstanceState != null ? savedInstanceState.getBundle(SAVED_STATE_KEY) : null;
        for (OnContextAvailableListener listener : contextAvailableListeners) {
            listener.onContextAvailable(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(SAVED_STATE_KEY, savedStateController.registry.saveState());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after super.onStart, so fragments start after the activity; it throws when a
        // fragment's onStart skips super.
        fragmentManager().dispatchStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The registry sees the result before the default handling.
        resultRegistry.dispatchResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}

package unnamed;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Saved-state providers by key. Each provider's Bundle is saved under its key with the activity's
 * instance state, and given back once by that key after the activity is recreated.
 */
public final class ComponentRegistry {

    public interface StateProvider {
        Bundle saveState();
    }

    public final HashMap<String, StateProvider> providers = new HashMap<>();
    /**
     * The states restored with the activity; each is removed once consumed.
     */
    public Bundle restoredState;

    public final void registerStateProvider(String key, StateProvider provider) {
        if (providers.containsKey(key)) {
            throw new IllegalArgumentException("SavedStateProvider with the given key is already registered");
        }
        providers.put(key, provider);
    }

    public final Bundle consumeRestoredStateForKey(String key) {
        if (restoredState == null) {
            return null;
        }
        Bundle state = restoredState.getBundle(key);
        restoredState.remove(key);
        return state;
    }

    public final Bundle saveState() {
        Bundle states = new Bundle();
        for (Map.Entry<String, StateProvider> entry : providers.entrySet()) {
            states.putBundle(entry.getKey(), entry.getValue().saveState());
        }
        return states;
    }
}

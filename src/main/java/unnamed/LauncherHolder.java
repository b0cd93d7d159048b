package unnamed;

import androidx.activity.result.ActivityResultRegistry;

/**
 * A launcher registered with the activity result registry under its key.
 */
public final class LauncherHolder {
    public final ContractType contract;
    public final ActivityResultRegistry registry;
    public final String key;

    public LauncherHolder(ContractType contract, ActivityResultRegistry registry, String key) {
        this.contract = contract;
        this.registry = registry;
        this.key = key;
    }
}

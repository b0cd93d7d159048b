package unnamed;

import androidx.activity.result.a;

/**
 * A launcher registered with the activity result registry under its key.
 */
public final class LauncherHolder {
    public final ContractType contract;
    public final a registry;
    public final String key;

    public LauncherHolder(ContractType contract, a registry, String key) {
        this.contract = contract;
        this.registry = registry;
        this.key = key;
    }
}

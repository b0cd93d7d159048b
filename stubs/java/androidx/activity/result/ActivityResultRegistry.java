package androidx.activity.result;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ContractType;
import unnamed.LauncherHolder;
import unnamed.ScanResultCallback;

/**
 * Stand-in for androidx.activity's ActivityResultRegistry, which is not served here. Each
 * registered key gets its own request code; a launch goes through the activity's
 * startActivityForResult, and the result that comes back with that code is parsed by the key's
 * contract and handed to its callback.
 */
public class ActivityResultRegistry {
    public final Activity activity;
    /**
     * Request code by key.
     */
    public final HashMap<String, Integer> keyToRequestCode = new HashMap<>();
    /**
     * The keys launched and waiting for their result.
     */
    public final ArrayList<String> launchedKeys = new ArrayList<>();
    public final HashMap<Integer, String> requestCodeToKey = new HashMap<>();
    public final HashMap<String, ContractType> contracts = new HashMap<>();
    public final HashMap<String, ScanResultCallback> callbacks = new HashMap<>();

    public ActivityResultRegistry(Activity activity) {
        this.activity = activity;
    }

    public final LauncherHolder register(String key, Object owner, ContractType contract, ScanResultCallback callback) {
        Integer requestCode = keyToRequestCode.get(key);
        if (requestCode == null) {
            requestCode = 0x10000 + keyToRequestCode.size();
            keyToRequestCode.put(key, requestCode);
            requestCodeToKey.put(requestCode, key);
        }
        contracts.put(key, contract);
        callbacks.put(key, callback);
        return new LauncherHolder(contract, this, key);
    }

    public final void onLaunch(int requestCode, ContractType contract, Object input) {
        activity.startActivityForResult(contract.createIntent(activity, input), requestCode);
    }

    /**
     * Returns false when the request code is none of this registry's.
     */
    public final boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        String key = requestCodeToKey.get(requestCode);
        if (key == null) {
            return false;
        }
        launchedKeys.remove(key);
        callbacks.get(key).onActivityResult(contracts.get(key).parseResult(resultCode, data));
        return true;
    }
}

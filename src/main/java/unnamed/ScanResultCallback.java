package unnamed;

/**
 * Receives the result of an activity result contract. Kind 3 hands the scanned text to the
 * provisioning fragment to import.
 */
public final class ScanResultCallback {
    public final int kind;
    public final BaseActivity activity;

    public ScanResultCallback(int kind, BaseActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    public final void onActivityResult(Object result) {
        if (result == null) {
            return;
        }
        BaseFragment fragment = activity.fragmentManager().findFragmentByTag("fragment_provisioning");
        if (fragment instanceof NfcProvisioningFragment) {
            ((NfcProvisioningFragment) fragment).importFromJson((String) result);
        }
    }
}

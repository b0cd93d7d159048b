/*
 * Maps an edited field's view id to a provisioning extra key and stores the field's full text
 * under it after each change, so the extras follow what the user types; ids not listed are
 * ignored.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.norrivex.provisioner.R;

/**
 * Puts a field's text into the fragment's extras under the key that populateFields reads for that
 * field.
 */
public final class FieldTextWatcher implements TextWatcher {
    public final int viewId;
    public final NfcProvisioningFragment fragment;

    public FieldTextWatcher(int viewId, NfcProvisioningFragment fragment) {
        this.viewId = viewId;
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String key;
        switch (viewId) {
            case R.id.download_url:
                key = "android.app.extra.PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION";
                break;
            case R.id.download_checksum:
                key = "android.app.extra.PROVISIONING_DEVICE_ADMIN_PACKAGE_CHECKSUM";
                break;
            case R.id.settings_url:
                // Unlike the other keys, this one is not an android.app.extra provisioning name.
                key = "FULLY_SETTINGS_DOWNLOAD_LOCATION";
                break;
            case R.id.component_name:
                key = "android.app.extra.PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME";
                break;
            case R.id.locale:
                key = "android.app.extra.PROVISIONING_LOCALE";
                break;
            case R.id.timezone:
                key = "android.app.extra.PROVISIONING_TIME_ZONE";
                break;
            // The SSID is stored as typed; no quote trimming is applied here.
            case R.id.wifi_ssid:
                key = "android.app.extra.PROVISIONING_WIFI_SSID";
                break;
            case R.id.wifi_password:
                key = "android.app.extra.PROVISIONING_WIFI_PASSWORD";
                break;
            // Any other id leaves the extras unchanged.
            default:
                return;
        }
        // Each edit overwrites the earlier value, and an empty field stores an empty string rather
        // than removing the key.
        fragment.extras.put(key, s.toString());
    }
}

/*
 * Handles the provisioning fragment's buttons; any action other than 1 acts as stop, hiding the
 * write area and turning off reader mode.
 */
package unnamed;

import android.view.View;

/**
 * The fragment's buttons: action 1 starts writing the tag, action 0 stops it.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final int action;
    public final NfcProvisioningFragment fragment;

    public ButtonClickListener(int action, NfcProvisioningFragment fragment) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (action == 1) {
            fragment.startWriteTag();
            return;
        }
        fragment.writeNfcTagArea.setVisibility(View.GONE);
        fragment.readerEnabled = false;
        // Reader mode is turned off only when the fragment has an NFC adapter.
        if (fragment.nfcAdapter != null) {
            fragment.nfcAdapter.disableReaderMode(fragment.getActivity());
        }
    }
}

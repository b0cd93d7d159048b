/*
 * Collects provisioning values in text fields, keeps them in the extras map, and writes them to an
 * NFC tag as one MIME record. onViewCreated binds the fields, seeds locale and time zone defaults
 * into extras, fills the fields from that map and fetches the NFC adapter. startWriteTag enables
 * reader mode with this fragment as callback, and onTagDiscovered then rebuilds the message from
 * extras and writes it. importFromJson flattens a JSON document into a map handed to
 * JsonImportTask.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivex.provisioner.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONObject;

public class NfcProvisioningFragment extends BaseFragment implements NfcAdapter.ReaderCallback {
    /**
     * The tag is the runtime class's simple name, so a subclass logs under its own name.
     */
    public final String logTag = getClass().getSimpleName();

    public EditText downloadUrlInput;
    public EditText downloadChecksumInput;
    public EditText settingsUrlInput;
    public EditText componentNameInput;
    public EditText localeInput;
    public EditText timeZoneInput;
    public EditText wifiSsidInput;
    public EditText wifiPasswordInput;
    public LinearLayout writeNfcTagArea;
    public LinearLayout progressSpinnerArea;

    /**
     * Stays null on devices without NFC; startWriteTag checks for that.
     */
    public NfcAdapter nfcAdapter;
    public boolean readerEnabled = false;
    public volatile boolean writing = false;
    /**
     * Raw map from extra names to values. buildNdefMessage treats every key and value as a String,
     * and populateFields casts values to CharSequence, so other types fail at runtime with
     * ClassCastException.
     */
    public HashMap extras = new HashMap();

    @Override
    public final void onStart() {
        Log.d(logTag, "onStart");
        mCalled = true;
    }

    @Override
    public final void onViewCreated(View view) {
        downloadUrlInput = view.findViewById(R.id.download_url);
        downloadChecksumInput = view.findViewById(R.id.download_checksum);
        settingsUrlInput = view.findViewById(R.id.settings_url);
        componentNameInput = view.findViewById(R.id.component_name);
        localeInput = view.findViewById(R.id.locale);
        timeZoneInput = view.findViewById(R.id.timezone);
        wifiSsidInput = view.findViewById(R.id.wifi_ssid);
        wifiPasswordInput = view.findViewById(R.id.wifi_password);

        // Both areas are looked up in the activity's layout, not in this fragment's view, so the
        // hosting activity must contain them.
        progressSpinnerArea = getActivity().findViewById(R.id.progressSpinnerArea);
        LinearLayout provisioningArea = getActivity().findViewById(R.id.provisioningArea);
        writeNfcTagArea = getActivity().findViewById(R.id.writeNfcTagArea);
        Button buttonStartWriteTag = view.findViewById(R.id.start_write_tag_button);
        Button buttonStopWriteTag = view.findViewById(R.id.stop_write_nfc_button);

        // Each watcher receives its field's resource id and this fragment.
        downloadUrlInput.addTextChangedListener(new FieldTextWatcher(R.id.download_url, this));
        downloadChecksumInput.addTextChangedListener(new FieldTextWatcher(R.id.download_checksum, this));
        downloadChecksumInput.setKeyListener(null); // Make field read-only
        settingsUrlInput.addTextChangedListener(new FieldTextWatcher(R.id.settings_url, this));
        componentNameInput.addTextChangedListener(new FieldTextWatcher(R.id.component_name, this));
        localeInput.addTextChangedListener(new FieldTextWatcher(R.id.locale, this));
        timeZoneInput.addTextChangedListener(new FieldTextWatcher(R.id.timezone, this));
        wifiSsidInput.addTextChangedListener(new FieldTextWatcher(R.id.wifi_ssid, this));
        wifiPasswordInput.addTextChangedListener(new FieldTextWatcher(R.id.wifi_password, this));

        Resources resources = requireContext().getResources();
        // Only visibility changes here; the field keeps its watcher and value, so a component name
        // held in extras is still written to the tag.
        if (!resources.getBoolean(R.bool.device_owner_visible)) {
            componentNameInput.setVisibility(View.GONE);
        }

        // 0 stops and 1 starts writing the tag
        buttonStopWriteTag.setOnClickListener(new ButtonClickListener(0, this));
        buttonStartWriteTag.setOnClickListener(new ButtonClickListener(1, this));
        // Defaults go in before populateFields so the locale and time zone fields start filled;
        // keys that already exist are not overwritten.
        addDefaultExtras(extras);
        // populateFields also reassigns this.extras, here to the same map.
        populateFields(extras);

        // getDefaultAdapter returns null when the device has no NFC hardware.
        nfcAdapter = NfcAdapter.getDefaultAdapter(getContext());
    }

    public final void startWriteTag() {
        TextView writeNfcTagMessage = mView.findViewById(R.id.writeNfcTagMessage);
        // The message is built here only to check that it can be made and to show its size.
        // onTagDiscovered builds it again, so edits made before the tag arrives are included.
        NdefMessage ndefMessage = buildNdefMessage();

        if (ndefMessage != null) {
            if (nfcAdapter != null) {
                Bundle options = new Bundle();
                // Sets the reader-mode presence-check interval to 250 milliseconds.
                options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 250);

                // Enable ReaderMode for NFC-A tags and disable platform sounds
                nfcAdapter.enableReaderMode(getActivity(), this, NfcAdapter.FLAG_READER_NFC_A |
                        NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS, options);

                writeNfcTagArea.setVisibility(View.VISIBLE);
                readerEnabled = true;
                // getByteArrayLength is the serialized message size, shown as the minimum free
                // space the tag needs.
                int messageLength = ndefMessage.getByteArrayLength();
                writeNfcTagMessage.setText("Get a NDEF formatted NFC tag with at least " + messageLength + " free bytes and keep it on the device");
            } else {
                writeNfcTagMessage.setText("NFC adapter not found or disabled");
            }
        } else {
            writeNfcTagMessage.setText("NDEF message could not be constructed");
        }
    }

    @Override
    public final void onTagDiscovered(Tag tag) {
        // Ndef.get yields null for tags without NDEF support, which leads to the last branch.
        Ndef ndef = Ndef.get(tag);
        // Built before the NDEF check, from whatever extras hold at tap time.
        NdefMessage ndefMessage = buildNdefMessage();

        if (ndef != null) {
            MessageUtils.showToast(getContext(), "NDEF Tag discovered. Hold it!");
            // Connect to the tag
            try {
                // After connect, the checks run in order: writability, a buildable message, then
                // capacity. The message is written only when all three pass.
                ndef.connect();
                if (!ndef.isWritable()) {
                    MessageUtils.showToast(getContext(), "NDEF TAG is not writable");
                } else if (ndefMessage == null) {
                    MessageUtils.showToast(getContext(), "NDEF message could not be constructed");
                } else {
                    int maxSize = ndef.getMaxSize();
                    // For example, a tag with maxSize 137 and a 180-byte message is rejected, and
                    // the 137 available bytes are reported.
                    if (maxSize < ndefMessage.getByteArrayLength()) {
                        MessageUtils.showToast(getContext(), "NDEF tag size not sufficient, " + maxSize + " bytes available");
                    } else {
                        ndef.writeNdefMessage(ndefMessage);
                        MessageUtils.showToast(getContext(), "NFC Tag written successfully");
                        MessageUtils.showToast(getContext(), "You can now use this tag for provisioning new devices!");
                        // Reached only after writeNdefMessage returns without throwing.
                        MessageUtils.completeWrite(getContext());
                    }
                }
            } catch (FormatException e) {
                Log.e(logTag, "Failed due to FormatException " + e.getMessage());
                MessageUtils.showToast(getContext(), "NFC Write failed due to FormatException " + e.getMessage());
            } catch (TagLostException e) {
                Log.e(logTag, "Failed due to TagLostException " + e.getMessage());
                MessageUtils.showToast(getContext(), "NFC Write failed due to TagLostException " + e.getMessage());
            } catch (IOException e) {
                Log.e(logTag, "Failed due to IOException " + e.getMessage());
                MessageUtils.showToast(getContext(), "NFC Write failed due to IOException " + e.getMessage());
            } finally {
                // Closing runs on every outcome once Ndef.get has returned a tag; a close failure
                // is only logged.
                try {
                    ndef.close();
                } catch (IOException e) {
                    Log.e(logTag, "Failed to close due to IOException " + e.getMessage());
                }
            }
        } else {
            MessageUtils.showToast(getContext(), "Not NDEF formatted tag");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_nfc_provisioning, container, false);
    }

    public final void addDefaultExtras(HashMap extras) {
        // The locale comes from the activity's current configuration and the time zone from the
        // JVM default. Each is added only if its key is missing, so values already in the map win.
        Context context = getActivity();
        String locale = MessageUtils.getLocale(context.getResources().getConfiguration()).toString();
        if (!extras.containsKey("android.app.extra.PROVISIONING_LOCALE")) {
            extras.put("android.app.extra.PROVISIONING_LOCALE", locale);
        }

        String defaultTimeZoneId = TimeZone.getDefault().getID();
        if (!extras.containsKey("android.app.extra.PROVISIONING_TIME_ZONE")) {
            extras.put("android.app.extra.PROVISIONING_TIME_ZONE", defaultTimeZoneId);
        }
    }

    public final void populateFields(HashMap extras) {
        // The passed map becomes this.extras by reference, not as a copy, so buildNdefMessage
        // reads whatever the caller later puts in it.
        this.extras = extras;

        // A missing key yields null, which setText receives.
        settingsUrlInput.setText((CharSequence) extras.get("FULLY_SETTINGS_DOWNLOAD_LOCATION"));
        downloadUrlInput.setText((CharSequence) extras.get("android.app.extra.PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION"));
        downloadChecksumInput.setText((CharSequence) extras.get("android.app.extra.PROVISIONING_DEVICE_ADMIN_PACKAGE_CHECKSUM"));
        componentNameInput.setText((CharSequence) extras.get("android.app.extra.PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME"));
        localeInput.setText((CharSequence) extras.get("android.app.extra.PROVISIONING_LOCALE"));
        timeZoneInput.setText((CharSequence) extras.get("android.app.extra.PROVISIONING_TIME_ZONE"));
        wifiSsidInput.setText((CharSequence) extras.get("android.app.extra.PROVISIONING_WIFI_SSID"));
        wifiPasswordInput.setText((CharSequence) extras.get("android.app.extra.PROVISIONING_WIFI_PASSWORD"));
    }

    public final void importFromJson(String json) {
        // The JSON may hold the Wi-Fi password, so its content is not logged
        Log.d(logTag, "Importing from JSON");

        // Flattens one level: top-level string values are kept, and string values inside a nested
        // object are lifted to the top level under their own keys. Numbers, booleans, arrays and
        // deeper objects are dropped; for example, {"a":"x","b":{"c":"y","d":1}} gives {a=x, c=y}.
        HashMap<String, String> extras = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();

                if (jsonObject.get(key) instanceof JSONObject) {
                    JSONObject adminExtras = (JSONObject) jsonObject.get(key);
                    Iterator<String> adminKeys = adminExtras.keys();
                    while (adminKeys.hasNext()) {
                        String adminKey = adminKeys.next();
                        if (adminExtras.get(adminKey) instanceof String) {
                            // A nested key equal to one already in the map overwrites it, so which
                            // value wins depends on key iteration order.
                            extras.put(adminKey, adminExtras.getString(adminKey));
                        }
                    }
                } else if (jsonObject.get(key) instanceof String) {
                    extras.put(key, jsonObject.getString(key));
                }
            }
            // The flattened map is handed to JsonImportTask together with this fragment; nothing
            // is written into extras here.
            new JsonImportTask(this, null).execute(new HashMap[]{extras});
        } catch (Exception e) {
            MessageUtils.showToast(getActivity(), "Failed to read provisioning JSON");
            e.printStackTrace();
        }
    }

    public final NdefMessage buildNdefMessage() {
        // An empty map gives null, which both callers report as a message that could not be
        // constructed.
        if (extras.isEmpty()) {
            return null;
        }

        ExtrasProperties provisioningExtras = new ExtrasProperties();
        ExtrasProperties properties = new ExtrasProperties();

        Set<Map.Entry<String, String>> entries = extras.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String value = entry.getValue();
            String key = entry.getKey();
            // Entries with empty values are dropped. Keys starting with android.app.extra become
            // provisioning extras, and all others go into a separate Properties set that is later
            // packed into the admin extras bundle.
            if (!value.isEmpty()) {
                if (!key.startsWith("android.app.extra")) {
                    properties.put(key, value);
                } else {
                    // Unless the SSID both starts and ends with a quote, it is passed to
                    // StringUtils.surround with quote characters, so MyNet is changed while
                    // "MyNet" is left as is.
                    if (key.equals("android.app.extra.PROVISIONING_WIFI_SSID") && (!value.startsWith("\"") || !value.endsWith("\""))) {
                        value = StringUtils.surround("\"", value, "\"");
                    }
                    provisioningExtras.put(key, value);
                }
            }
        }
        if (!properties.isEmpty()) {
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                properties.store(byteArrayOutputStream, null);
                Log.d(logTag, byteArrayOutputStream.toString());
                // The admin extras travel as one string value inside the outer Properties.
                provisioningExtras.put("android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE", byteArrayOutputStream.toString());
            } catch (IOException e) {
                // Unlikely to happen
                Log.e(logTag, "Unable to build admin extras bundle");
            }
        }

        // With a Wi-Fi network the security type is always set to WPA
        if (provisioningExtras.containsKey("android.app.extra.PROVISIONING_WIFI_SSID")) {
            provisioningExtras.put("android.app.extra.PROVISIONING_WIFI_SECURITY_TYPE", "WPA");
        } else {
            // No Wi-Fi network, remove irrelevant extras
            provisioningExtras.remove("android.app.extra.PROVISIONING_WIFI_SECURITY_TYPE");
            provisioningExtras.remove("android.app.extra.PROVISIONING_WIFI_PASSWORD");
        }
        // Any local time entry is dropped before writing.
        provisioningExtras.remove("android.app.extra.PROVISIONING_LOCAL_TIME");
        try {
            // Logs each outgoing pair, with the Wi-Fi password masked.
            Enumeration<?> enumeration = provisioningExtras.propertyNames();
            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                String value = provisioningExtras.getProperty(key);
                if (key.equals("android.app.extra.PROVISIONING_WIFI_PASSWORD")) {
                    value = "********";
                }
                Log.d(logTag, key + " -> " + value);
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            provisioningExtras.store(byteArrayOutputStream, null);
            // The outer Properties text is the payload of a single MIME record of type
            // application/com.android.managedprovisioning, and that record makes up the whole
            // message.
            NdefRecord packageRecord = NdefRecord.createMime("application/com.android.managedprovisioning", byteArrayOutputStream.toByteArray());
            return new NdefMessage(new NdefRecord[]{packageRecord});
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}

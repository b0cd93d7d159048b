/*
 * Builds an NFC provisioning message that hands another device a device-owner admin app, using
 * values the user types, imports as JSON or gets from system defaults. All values live in one
 * string map keyed mostly by DevicePolicyManager provisioning extras: text watchers write field
 * edits into it, and saveAndShowValues swaps in a map and pushes it back into the fields. Before
 * provisioning starts, an AsyncTask fills defaults, downloads the admin APK to derive its checksum
 * and component name, and downloads the settings JSON to see that it parses; any failure clears
 * the checked flag and blocks the start. Once enabled, the NFC push callback turns the map into a
 * Properties payload.
 */
package com.norrivex.provisioner;

import android.app.Fragment;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import static android.app.admin.DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME;
import static android.app.admin.DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_PACKAGE_CHECKSUM;
import static android.app.admin.DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION;
import static android.app.admin.DevicePolicyManager.EXTRA_PROVISIONING_LOCALE;
import static android.app.admin.DevicePolicyManager.EXTRA_PROVISIONING_TIME_ZONE;
import static android.app.admin.DevicePolicyManager.EXTRA_PROVISIONING_WIFI_PASSWORD;
import static android.app.admin.DevicePolicyManager.EXTRA_PROVISIONING_WIFI_SECURITY_TYPE;
import static android.app.admin.DevicePolicyManager.EXTRA_PROVISIONING_WIFI_SSID;

public class FullyProvisioningFragment extends Fragment implements NfcAdapter.CreateNdefMessageCallback, TextWatcherWrapper.OnTextChangedListener {

    /**
     * Per-instance log tag taken from the runtime class, so a subclass logs under its own simple
     * name.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Config file name looked up in the external storage root by loadFromDisk.
     */
    private static final String FILENAME = "fully-provisioner.conf";

    private static final String FULLY_PROVISIONING_CODE = "FULLY_PROVISIONING_CODE";
    /**
     * Map key that does not start with "android.app.extra", so createNdefMessage sends it inside
     * the admin extras bundle rather than as a top-level provisioning extra.
     */
    private static final String FULLY_SETTINGS_DOWNLOAD_LOCATION = "FULLY_SETTINGS_DOWNLOAD_LOCATION";

    /**
     * Receiver class paired with whatever package the downloaded APK declares when the component
     * name is derived.
     */
    private static final String DEVICE_OWNER_RECEIVER_CLASS = "de.ozerov.fully.DeviceOwnerReceiver";

    /**
     * Gate for createNdefMessage: while false, a tap sends no message even if values are filled
     * in.
     */
    private boolean provisioningEnabled = false;

    /**
     * Volatile because the background check writes it through setValuesChecked while the UI thread
     * reads it in the start button and onPostExecute.
     */
    private volatile boolean valuesChecked = false;

    private Button startButton;
    private Button stopButton;
    private Button checkButton;

    private EditText editDownloadUrl;
    private EditText editDownloadChecksum;
    private EditText editSettingsUrl;
    private EditText editComponentName;
    private EditText editLocale;
    private EditText editTimezone;
    private EditText editWifiSsid;
    private EditText editWifiSecurityType;
    private EditText editWifiPassword;

    private LinearLayout provisioningArea;
    private LinearLayout progressSpinnerArea;

    /**
     * Single store of all provisioning values; saveAndShowValues may replace the instance, so
     * nothing should keep a reference to an older map.
     */
    private HashMap<String, String> provisioningValues = new HashMap<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nfc_provisioning, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        editDownloadUrl = (EditText) rootView.findViewById(R.id.download_url);
        editDownloadChecksum = (EditText) rootView.findViewById(R.id.download_checksum);
        editSettingsUrl = (EditText) rootView.findViewById(R.id.settings_url);
        editComponentName = (EditText) rootView.findViewById(R.id.component_name);
        editLocale = (EditText) rootView.findViewById(R.id.locale);
        editTimezone = (EditText) rootView.findViewById(R.id.timezone);
        editWifiSsid = (EditText) rootView.findViewById(R.id.wifi_ssid);
        editWifiSecurityType = (EditText) rootView.findViewById(R.id.wifi_security_type);
        editWifiPassword = (EditText) rootView.findViewById(R.id.wifi_password);

        // These two areas are looked up in the activity rather than in this fragment's view, so
        // the activity layout must contain them.
        progressSpinnerArea = (LinearLayout) getActivity().findViewById(R.id.progressSpinnerArea);
        provisioningArea = (LinearLayout) getActivity().findViewById(R.id.provisioningArea);

        startButton = (Button) rootView.findViewById(R.id.start_button);
        stopButton = (Button) rootView.findViewById(R.id.stop_button);

        editDownloadUrl.addTextChangedListener(new TextWatcherWrapper(R.id.download_url,this));
        editDownloadChecksum.addTextChangedListener(new TextWatcherWrapper(R.id.download_checksum,this));
        // The checksum is only ever written by the background check; with no key listener the user
        // cannot type into it, though setText still fires its watcher.
        editDownloadChecksum.setKeyListener(null); // make field readonly
        editSettingsUrl.addTextChangedListener(new TextWatcherWrapper(R.id.settings_url,this));
        editComponentName.addTextChangedListener(new TextWatcherWrapper(R.id.component_name,this));
        editLocale.addTextChangedListener(new TextWatcherWrapper(R.id.locale,this));
        editTimezone.addTextChangedListener(new TextWatcherWrapper(R.id.timezone,this));
        editWifiSsid.addTextChangedListener(new TextWatcherWrapper(R.id.wifi_ssid,this));
        editWifiSecurityType.addTextChangedListener(new TextWatcherWrapper(R.id.wifi_security_type,this));
        editWifiPassword.addTextChangedListener(new TextWatcherWrapper(R.id.wifi_password,this));

        // Start runs the async check only when the flag is clear, then starts only if the check
        // left the flag set; a previous successful check with no edits since skips straight to
        // starting.
        startButton.setOnClickListener(v -> {
            if (!isValuesChecked()) {
                checkAndFillValuesAsync(provisioningValues, () -> {
                    if (isValuesChecked()) {
                        startProvisioning();
                    }
                });
            } else {
                startProvisioning();
            }
        });
        stopButton.setOnClickListener(v -> {
            stopProvisioning();
        });

        // Defaults are added first and then shown, so the fields open with locale, time zone,
        // security type and, if connected, the current SSID.
        loadSystemDefaults(provisioningValues);
        saveAndShowValues(provisioningValues);
    }

    /**
     * Showing the provisioning area and enabling the flag is all it takes; the next NFC tap then
     * builds a message.
     */
    private void startProvisioning() {
        provisioningArea.setVisibility(View.VISIBLE);
        setProvisioningEnabled(true);
    }

    private void stopProvisioning() {
        setProvisioningEnabled(false);
        provisioningArea.setVisibility(View.GONE);
    }


    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        // The callback is registered on every start; a device without NFC only gets a toast and
        // never produces a message.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
        if (nfcAdapter != null) {
            nfcAdapter.setNdefPushMessageCallback(this, getActivity());
        } else {
            Toast.makeText(getActivity(), "NFC adapter not found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {
        NdefMessage msg;

        Log.d(TAG, "createNdefMessage");

        // Returning null makes the tap send nothing, which happens while provisioning is stopped
        // or before any value is present.
        if (provisioningValues.isEmpty() || !isProvisioningEnabled()) {
            return null;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        Properties provisioningProperties = new Properties();
        Properties adminExtrasBundle= new Properties();

        for (HashMap.Entry<String, String> entry : provisioningValues.entrySet()) {
            // Empty values are dropped entirely, so a blank field neither becomes a provisioning
            // extra nor an admin extra.
            if (TextUtils.isEmpty(entry.getValue())) continue;
            String value;
            // Keys outside the "android.app.extra" namespace are collected separately and sent as
            // one nested admin extras entry instead of top-level extras.
            if (!entry.getKey().startsWith("android.app.extra")) {
                adminExtrasBundle.put(entry.getKey(), entry.getValue());
            } else {
                if (entry.getKey().equals(DevicePolicyManager.EXTRA_PROVISIONING_WIFI_SSID)) {
                    // WiFi SSID must be in quotes
                    value = entry.getValue();
                    // Example: MyNet becomes "MyNet" with quotes added, while a value already
                    // wrapped in quotes is sent unchanged.
                    if (!(value.startsWith("\"") && value.endsWith("\""))) {
                        value = "\"" + value + "\"";
                    }
                } else {
                    value = entry.getValue();
                }
                provisioningProperties.put(entry.getKey(), value);
            }
        }

        if (!adminExtrasBundle.isEmpty()) {
            StringWriter sw = new StringWriter();
            try {
                // The nested Properties are written to text, comment line included, and that whole
                // text becomes the value of the admin extras bundle key.
                adminExtrasBundle.store(sw, "admin extras bundle");
                provisioningProperties.put(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, sw.toString());
                Log.d(TAG, "Admin extras bundle=" + provisioningProperties.get(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE));
            } catch (IOException e) {
                Log.e(TAG, "Unable to build admin extras bundle");
            }
        }

        if (provisioningProperties.containsKey(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME)) {
            // A flattened name like package/class yields its package as the admin package name; a
            // string that cannot be unflattened yields null and no package name is added.
            ComponentName cn = ComponentName.unflattenFromString(provisioningProperties.getProperty(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME));
            if (cn != null) {
                provisioningProperties.put(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_PACKAGE_NAME, cn.getPackageName());
            }
        }
        // The receiving device gets the sender's clock at tap time unless the map already supplied
        // a local time, for example from an imported JSON.
        if (!provisioningProperties.containsKey(DevicePolicyManager.EXTRA_PROVISIONING_LOCAL_TIME)) {
            provisioningProperties.put(DevicePolicyManager.EXTRA_PROVISIONING_LOCAL_TIME, String.valueOf(System.currentTimeMillis()));
        }
        provisioningProperties.put(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_MINIMUM_VERSION_CODE, "300");

        try {
            Enumeration en = provisioningProperties.propertyNames();
            while (en.hasMoreElements()) {
                String key = (String) en.nextElement();
                // never write the WiFi password to the log
                String logValue = EXTRA_PROVISIONING_WIFI_PASSWORD.equals(key) ? "***" : provisioningProperties.getProperty(key);
                Log.d(TAG, key + " -> " + logValue);
            }
            provisioningProperties.store(stream, getString(R.string.nfc_comment));
            // One MIME record of the device-owner provisioning type carries the whole Properties
            // text as its payload.
            NdefRecord record = NdefRecord.createMime(DevicePolicyManager.MIME_TYPE_PROVISIONING_NFC, stream.toByteArray());
            msg = new NdefMessage(new NdefRecord[]{
                    record
            });
        } catch (IOException e) {
            // A failed serialization ends in a null message, which sends nothing, just like the
            // disabled case.
            e.printStackTrace();
            msg = null;
        }
        return msg;
    }


    @Override
    public void onTextChanged(int id, String text) {
        // Field ids map one-to-one onto map keys; an id not listed here changes nothing.
        if (provisioningValues == null) return;

        switch (id) {
            case R.id.download_url:
                // Editing the APK URL, the checksum or the settings URL clears the checked flag,
                // because those are what the background check validates; the other fields are
                // stored without forcing a recheck.
                setValuesChecked(false);
                provisioningValues.put(EXTRA_PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION, text);
                break;
            case R.id.download_checksum:
                setValuesChecked(false);
                provisioningValues.put(EXTRA_PROVISIONING_DEVICE_ADMIN_PACKAGE_CHECKSUM, text);
                break;
            case R.id.settings_url:
                setValuesChecked(false);
                provisioningValues.put(FULLY_SETTINGS_DOWNLOAD_LOCATION, text);
                break;
            case R.id.component_name:
                provisioningValues.put(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME, text);
                break;
            case R.id.locale:
                provisioningValues.put(DevicePolicyManager.EXTRA_PROVISIONING_LOCALE, text);
                break;
            case R.id.timezone:
                provisioningValues.put(DevicePolicyManager.EXTRA_PROVISIONING_TIME_ZONE, text);
                break;
            case R.id.wifi_ssid:
                provisioningValues.put(DevicePolicyManager.EXTRA_PROVISIONING_WIFI_SSID, text);
                break;
            case R.id.wifi_security_type:
                provisioningValues.put(DevicePolicyManager.EXTRA_PROVISIONING_WIFI_SECURITY_TYPE, text);
                break;
            case R.id.wifi_password:
                provisioningValues.put(DevicePolicyManager.EXTRA_PROVISIONING_WIFI_PASSWORD, text);
                break;
        }
    }


    /**
     * The caller's map is checked in the background and then adopted as the fragment's map on the
     * UI thread; the runnable runs afterwards whether or not the check passed.
     */
    private void checkAndFillValuesAsync(HashMap<String, String> provisioningValues, Runnable runnable) {
        (new AsyncTask<HashMap, Void, HashMap>() {
            @Override
            protected void onPreExecute() {
                progressSpinnerArea.setVisibility(View.VISIBLE);
                // The flag starts out set and each failing step in the background clears it, so it
                // ends set only if every step passed.
                setValuesChecked(true);
            }

            @Override
            protected HashMap doInBackground(HashMap... params) {
                HashMap<String, String> provisioningValues = params[0];
                // Defaults are added again so that an imported map lacking locale, time zone,
                // security type or SSID gets them before it is shown.
                loadSystemDefaults(provisioningValues);
                calculatePackageChecksum(provisioningValues);
                checkSettingsUrl(provisioningValues);
                return provisioningValues;
            }

            @Override
            protected void onPostExecute(HashMap p) {
                // The result is saved first because filling the fields fires their text watchers,
                // and a change to the URL or checksum fields clears the flag; restoring it
                // afterwards keeps the outcome of the check.
                boolean valid = isValuesChecked();
                saveAndShowValues(p);
                setValuesChecked(valid);
                progressSpinnerArea.setVisibility(View.GONE);
                Log.d(TAG, "Values checked = " + isValuesChecked());
                if (runnable != null) {
                    runnable.run();
                }
            }
        }).execute(provisioningValues);
    }

    /**
     * Stores values and updates GUI
     *
     * @param provisioningValues
     */
    public void saveAndShowValues(HashMap<String, String> provisioningValues) {
        // store values
        this.provisioningValues = provisioningValues;
        // update user interface
        editSettingsUrl.setText(provisioningValues.get(FULLY_SETTINGS_DOWNLOAD_LOCATION));
        // The map is assigned before the fields are set, so the watchers fired by each setText
        // write into this same map rather than into the one it replaced.
        editDownloadUrl.setText(provisioningValues.get(EXTRA_PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION));
        editDownloadChecksum.setText(provisioningValues.get(EXTRA_PROVISIONING_DEVICE_ADMIN_PACKAGE_CHECKSUM));
        editComponentName.setText(provisioningValues.get(EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME));
        editLocale.setText(provisioningValues.get(EXTRA_PROVISIONING_LOCALE));
        editTimezone.setText(provisioningValues.get(EXTRA_PROVISIONING_TIME_ZONE));
        editWifiSsid.setText(provisioningValues.get(EXTRA_PROVISIONING_WIFI_SSID));
        editWifiSecurityType.setText(provisioningValues.get(EXTRA_PROVISIONING_WIFI_SECURITY_TYPE));
        editWifiPassword.setText(provisioningValues.get(EXTRA_PROVISIONING_WIFI_PASSWORD));
    }


    /**
     * Outcomes: a blank URL or a failed download clears the flag and blanks the checksum; a
     * successful download fills both the component name and the checksum.
     */
    private void calculatePackageChecksum(HashMap<String,String> provisioningValues) {
        String downloadUrl = provisioningValues.get(EXTRA_PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION);
        if (downloadUrl == null || downloadUrl.trim().isEmpty()) {
            setValuesChecked(false);
            Log.e(TAG, "APK file URL is missing or empty in the data");
            Util.showToast(getActivity(), "APK Download URL missing or empty");
            provisioningValues.put(EXTRA_PROVISIONING_DEVICE_ADMIN_PACKAGE_CHECKSUM, "");
            return;
        }
        // The APK is saved into the external storage root under the file name that the download
        // reports.
        File destinationDir = Environment.getExternalStorageDirectory();
        NetUtil.DownloadResult downloadResult = NetUtil.downloadFile(downloadUrl, destinationDir);
        if (downloadResult.resultCode == 200) {
            Log.d(TAG, "File download ok");
            File apkFile = new File(destinationDir, downloadResult.filename);
            // Flags 0 ask only for basic package data; a null result means the file could not be
            // read as an APK.
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
            if (packageInfo != null) {
                // The receiver class is fixed. Only the package comes from the APK.
                ComponentName componentName = new ComponentName(packageInfo.packageName, DEVICE_OWNER_RECEIVER_CLASS);
                provisioningValues.put(EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME, componentName.flattenToString());
                // Example: a 20-byte digest Base64-encodes to 28 characters ending in one "=",
                // which is stripped, leaving 27 URL-safe characters with "-" and "_" in place of
                // "+" and "/".
                String checksum = Base64.encodeToString(Util.getSHA1FromFile(apkFile), Base64.NO_WRAP);
                checksum = checksum.replace('+', '-').replace('/','_').replace("=", "");
                Log.d(TAG, "Package checksum: " + checksum);
                provisioningValues.put(EXTRA_PROVISIONING_DEVICE_ADMIN_PACKAGE_CHECKSUM, checksum);
            } else {
                setValuesChecked(false);
                Log.e(TAG, "APK file corrupt");
                Util.showToast(getActivity(), "APK file corrupt");
            }
        } else {
            setValuesChecked(false);
            Log.e(TAG, "APK file download failed with code " + downloadResult.resultCode);
            Util.showToast(getActivity(), "APK file download failed with code " + downloadResult.resultCode);
            provisioningValues.put(EXTRA_PROVISIONING_DEVICE_ADMIN_PACKAGE_CHECKSUM, "");
        }
    }


    /**
     * A settings URL is optional; when given, it passes only if it downloads with code 200 and its
     * body parses as a JSON object.
     */
    private void checkSettingsUrl(HashMap<String,String> provisioningValues) {
        String downloadUrl = provisioningValues.get(FULLY_SETTINGS_DOWNLOAD_LOCATION);
        if (downloadUrl == null || downloadUrl.trim().isEmpty()) {
            // no external settings specified, that's ok
            return;
        }
        File destinationDir = Environment.getExternalStorageDirectory();
        NetUtil.DownloadResult downloadResult = NetUtil.downloadFile(downloadUrl, destinationDir);
        if (downloadResult.resultCode != 200) {
            setValuesChecked(false);
            Log.e(TAG, "Settings file download failed with code " + downloadResult.resultCode);
            Util.showToast(getActivity(), "Settings file download failed with code " + downloadResult.resultCode);
        } else {
            // Any exception here, whether reading the file or parsing it, is reported as damaged
            // JSON and clears the flag.
            try (FileInputStream is = new FileInputStream(new File(destinationDir, downloadResult.filename))) {
                String jsonTxt = IOUtils.toString(is, StandardCharsets.UTF_8);
                // parsing only validates the downloaded settings
                JSONObject json = new JSONObject(jsonTxt);
            } catch (Exception e) {
                setValuesChecked(false);
                Log.e(TAG, "Settings JSON file damaged");
                Util.showToast(getActivity(), "Settings JSON file damaged");
            }
        }
    }


    /**
     * Reads key=value lines from the config file in the external storage root, skipping lines that
     * start with "#" and lines without "=", and passes each pair to Util.putIfMissing.
     */
    private void loadFromDisk(HashMap<String,String> provisioningValues) {
        File destinationDir = Environment.getExternalStorageDirectory();
        File file = new File(destinationDir, FILENAME);
        if (!file.exists()) {
            Util.showToast(getActivity(), "File " + FILENAME + " not found");
            return;
        }
        Log.d(TAG, "Loading the config file " + file.getAbsolutePath());
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("#")) continue;
                int pos = line.indexOf("=");
                if (pos < 0) continue;
                // The split is at the first "=" with no trimming: "a=b=c" gives key "a" and value
                // "b=c", and "key = v" gives key "key " and value " v".
                String key = line.substring(0, pos);
                String value = line.substring(pos + 1);
                // never write the WiFi password to the log
                Log.d(TAG, key + "=" + (EXTRA_PROVISIONING_WIFI_PASSWORD.equals(key) ? "***" : value));
                Util.putIfMissing(provisioningValues, key, value);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Error loading data from " + file.getAbsolutePath());
        }
    }

    /**
     * Supplies locale, time zone, WPA security type and, when connected, the current SSID through
     * Util.putIfMissing; the SSID is looked up only when the map has no SSID key at all.
     */
    private void loadSystemDefaults(HashMap<String, String> provisioningValues) {
        Util.putIfMissing(provisioningValues, EXTRA_PROVISIONING_LOCALE, Util.getPrimaryLocale(getActivity().getResources().getConfiguration()).toString());
        Util.putIfMissing(provisioningValues, EXTRA_PROVISIONING_TIME_ZONE, TimeZone.getDefault().getID());
        Util.putIfMissing(provisioningValues, EXTRA_PROVISIONING_WIFI_SECURITY_TYPE, "WPA");
        if (!provisioningValues.containsKey(EXTRA_PROVISIONING_WIFI_SSID)) {
            WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wm.getConnectionInfo();
            // A network id of -1 means the phone is not connected to any network, so no SSID is
            // added in that case.
            if (wifiInfo.getNetworkId() != -1) {
                String ssid = wifiInfo.getSSID();
                ssid = Util.trimSsid(ssid);
                provisioningValues.put(EXTRA_PROVISIONING_WIFI_SSID, ssid);
            }
        }
    }


    /**
     * Flattens the JSON by one level: string values at the top level and string values of directly
     * nested objects become map entries, while numbers, booleans, arrays and deeper objects are
     * ignored.
     */
    public void importJson(String jsonData) {
        // the JSON may contain the WiFi password, so only its size is logged
        Log.d(TAG, "Importing from JSON (" + (jsonData == null ? 0 : jsonData.length()) + " chars)");
        HashMap<String,String> provisioningValues = new HashMap<String,String> ();
        try {
            JSONObject jObject = new JSONObject(jsonData);
            Iterator<?> keys = jObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // Example: {"a":"x","b":{"c":"y","d":1}} yields a=x and c=y; a nested key equal to
                // another key overwrites whichever entry was stored first.
                if (jObject.get(key) instanceof JSONObject ) {
                    JSONObject subJObject = (JSONObject) jObject.get(key);
                    Iterator<?> subKeys = subJObject.keys();
                    while (subKeys.hasNext()) {
                        String subKey = (String) subKeys.next();
                        if (subJObject.get(subKey) instanceof String ) {
                            provisioningValues.put(subKey, subJObject.getString(subKey));
                        }
                    }
                } else if (jObject.get(key) instanceof String ) {
                    provisioningValues.put(key, jObject.getString(key));
                }
            }
            // A null runnable means an import fills and checks the values but never starts
            // provisioning on its own.
            checkAndFillValuesAsync(provisioningValues, null);
        } catch (Exception e) {
            Util.showToast(getActivity(),"Failed to read provisioning JSON");
            e.printStackTrace();
        }
    }


    public boolean isProvisioningEnabled() {
        return provisioningEnabled;
    }

    /**
     * Read by createNdefMessage on each tap, so a change takes effect on the next tap.
     */
    public void setProvisioningEnabled(boolean provisioningEnabled) {
        this.provisioningEnabled = provisioningEnabled;
    }

    public boolean isValuesChecked() {
        return valuesChecked;
    }

    /**
     * Called from the UI thread and from the background check alike, relying on the field being
     * volatile.
     */
    public void setValuesChecked(boolean valuesChecked) {
        this.valuesChecked = valuesChecked;
    }
}

/*
 * Tests NfcProvisioningFragment inside MainActivity: typing into its form updates its extras map,
 * and Start write tag turns on reader mode and waits for a tag. Tags are mock Tag objects handed
 * to the adapter's shadow. ShadowNdef records what the fragment writes, keyed by tag, so a test
 * can parse the written NDEF record back into properties. A suitable tag gets one
 * managed-provisioning record and toasts, and the write ends. Each unsuitable tag gets a toast and
 * leaves reader mode on.
 */
package com.norrivex.provisioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import unnamed.NfcProvisioningFragment;

/**
 * The form of NfcProvisioningFragment and writing it to an NFC tag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNdef.class)
public class NfcWriteTest {
    /**
     * Prefix of the provisioning extra keys.
     */
    private static final String EXTRA = "android.app.extra.PROVISIONING_";
    private MainActivity activity;
    private NfcProvisioningFragment fragment;
    private NfcAdapter adapter;

    @Before
    public void start() {
        // WRITTEN is static and would otherwise still hold tags written in an earlier test.
        ShadowNdef.WRITTEN.clear();
        // NFC is declared present before the activity is built, so getDefaultAdapter returns an
        // adapter.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = (NfcProvisioningFragment) activity.fragmentManager().findFragmentByTag("fragment_provisioning");
        adapter = NfcAdapter.getDefaultAdapter(activity);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Mock tag that exposes only the NDEF technology, with maxSize as its capacity and cardState
     * saying whether it is read-write or read-only.
     */
    private static Tag ndefTag(int maxSize, int cardState) {
        Bundle extras = new Bundle();
        extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
        extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, cardState);
        extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        return Tag.createMockTag(new byte[]{1}, new int[]{TagTechnology.NDEF}, new Bundle[]{extras}, 0);
    }

    private void discover(Tag tag) {
        // Delivers the tag to the reader-mode callback, then idles the main looper so toasts and
        // view changes are applied.
        shadowOf(adapter).dispatchTagDiscovered(tag);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void typedFieldsGoIntoExtras() {
        // ids and keys are parallel arrays: the field at index i must show up in extras under
        // keys[i].
        int[] ids = {R.id.download_url, R.id.download_checksum, R.id.settings_url, R.id.component_name,
                R.id.locale, R.id.timezone, R.id.wifi_ssid, R.id.wifi_password};
        // The settings URL is the only key here without the prefix, e.g. value 2 lands under
        // FULLY_SETTINGS_DOWNLOAD_LOCATION.
        String[] keys = {EXTRA + "DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION", EXTRA + "DEVICE_ADMIN_PACKAGE_CHECKSUM",
                "FULLY_SETTINGS_DOWNLOAD_LOCATION", EXTRA + "DEVICE_ADMIN_COMPONENT_NAME", EXTRA + "LOCALE",
                EXTRA + "TIME_ZONE", EXTRA + "WIFI_SSID", EXTRA + "WIFI_PASSWORD"};
        for (int i = 0; i < ids.length; i++) {
            type(ids[i], "value " + i);
            // extras follows each edit at once, with no button press.
            assertEquals("value " + i, fragment.extras.get(keys[i]));
        }
    }

    @Test
    public void writeTagGetsTheProvisioningRecord() throws Exception {
        type(R.id.download_url, "https://example.test/a.apk");
        type(R.id.settings_url, "https://example.test/s.json");
        type(R.id.wifi_ssid, "Lab");
        type(R.id.wifi_password, "secret");
        activity.findViewById(R.id.start_write_tag_button).performClick();

        assertTrue(shadowOf(adapter).isInReaderMode());
        assertEquals(View.VISIBLE, fragment.writeNfcTagArea.getVisibility());
        // The prompt quotes the byte length of the message that would be written, so it grows with
        // the form.
        int size = fragment.buildNdefMessage().getByteArrayLength();
        assertEquals("Get a NDEF formatted NFC tag with at least " + size + " free bytes and keep it on the device",
                ((TextView) activity.findViewById(R.id.writeNfcTagMessage)).getText().toString());

        // At 1024 bytes and read-write, this tag passes the format, writable and size checks that
        // the rejection test trips.
        Tag tag = ndefTag(1024, Ndef.NDEF_MODE_READ_WRITE);
        discover(tag);

        NdefRecord[] records = ShadowNdef.WRITTEN.get(tag).getRecords();
        assertEquals(1, records.length);
        assertEquals("application/com.android.managedprovisioning", records[0].toMimeType());
        Properties properties = new Properties();
        properties.load(new ByteArrayInputStream(records[0].getPayload()));
        // The SSID is stored quoted in the payload.
        assertEquals("\"Lab\"", properties.getProperty(EXTRA + "WIFI_SSID"));
        // A password given together with an SSID adds WPA as the security type.
        assertEquals("WPA", properties.getProperty(EXTRA + "WIFI_SECURITY_TYPE"));
        assertEquals("secret", properties.getProperty(EXTRA + "WIFI_PASSWORD"));
        assertEquals("https://example.test/a.apk", properties.getProperty(EXTRA + "DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION"));
        Properties adminExtras = new Properties();
        adminExtras.load(new StringReader(properties.getProperty(EXTRA + "ADMIN_EXTRAS_BUNDLE")));
        assertEquals("https://example.test/s.json", adminExtras.getProperty("FULLY_SETTINGS_DOWNLOAD_LOCATION"));

        assertTrue(ShadowToast.showedToast("NFC Tag written successfully"));
        assertTrue(ShadowToast.showedToast("You can now use this tag for provisioning new devices!"));
        // A successful write ends reader mode and hides the write area.
        assertFalse(shadowOf(adapter).isInReaderMode());
        assertEquals(View.GONE, fragment.writeNfcTagArea.getVisibility());
    }

    @Test
    public void noWifiExtrasWithoutSsid() throws Exception {
        // A password without an SSID: neither the password nor a security type may reach the
        // payload.
        type(R.id.wifi_password, "secret");
        Properties properties = new Properties();
        // buildNdefMessage is called directly; no tag is needed.
        properties.load(new ByteArrayInputStream(fragment.buildNdefMessage().getRecords()[0].getPayload()));
        assertNull(properties.getProperty(EXTRA + "WIFI_PASSWORD"));
        assertNull(properties.getProperty(EXTRA + "WIFI_SECURITY_TYPE"));
    }

    @Test
    public void tagsThatCannotTakeTheMessageAreLeftAlone() {
        activity.findViewById(R.id.start_write_tag_button).performClick();

        // A plain mock tag carries no NDEF technology.
        discover(ShadowNfcAdapter.createMockTag());
        assertEquals("Not NDEF formatted tag", ShadowToast.getTextOfLatestToast());
        discover(ndefTag(1024, Ndef.NDEF_MODE_READ_ONLY));
        assertEquals("NDEF TAG is not writable", ShadowToast.getTextOfLatestToast());
        // 10 bytes is below the message size, so the tag is refused and its capacity appears in
        // the toast.
        discover(ndefTag(10, Ndef.NDEF_MODE_READ_WRITE));
        assertEquals("NDEF tag size not sufficient, 10 bytes available", ShadowToast.getTextOfLatestToast());

        // None of the three tags got a message, and reader mode stays on so another tag can still
        // be presented.
        assertTrue(ShadowNdef.WRITTEN.isEmpty());
        assertTrue(shadowOf(adapter).isInReaderMode());
    }

    @Test
    public void stopWritingTurnsReaderModeOff() {
        activity.findViewById(R.id.start_write_tag_button).performClick();
        activity.findViewById(R.id.stop_write_nfc_button).performClick();
        assertFalse(shadowOf(adapter).isInReaderMode());
        assertEquals(View.GONE, fragment.writeNfcTagArea.getVisibility());
    }

    /**
     * MainActivity on resources whose device_owner_visible is false.
     */
    public static class OwnerHiddenActivity extends MainActivity {
        /**
         * Created on the first call and reused, so every caller sees the same wrapped Resources.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        // Reports false for device_owner_visible whatever the base value is, and
                        // the real value for every other id.
                        return id != R.bool.device_owner_visible && super.getBoolean(id);
                    }
                };
            }
            return resources;
        }
    }

    @Test
    public void componentNameHiddenWhenDeviceOwnerNotVisible() {
        // The plain activity shows the field, so the hidden case differs only by that boolean.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.component_name).getVisibility());
        OwnerHiddenActivity hidden = Robolectric.buildActivity(OwnerHiddenActivity.class).setup().get();
        assertEquals(View.GONE, hidden.findViewById(R.id.component_name).getVisibility());
    }
}

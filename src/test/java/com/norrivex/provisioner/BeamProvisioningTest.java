/*
 * Drives FullyProvisioningFragment inside a bare Activity against a loopback HTTP server that
 * serves an APK, a valid settings JSON and a malformed one. Each test types URLs into the form and
 * presses Start. It then reads the fragment's state through its views, its toasts and the NDEF
 * push callback it leaves on the NFC adapter. After a passed check the provisioning area is
 * visible and the callback returns a single managed-provisioning record. After a failed check or
 * Stop the area is gone and the callback returns null. Background work is forced to run inline, so
 * idling the main looper after a click is enough to see the outcome.
 */
package com.norrivex.provisioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The older Beam screen, hosted in a plain Activity, checking its URLs against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class BeamProvisioningTest {
    /**
     * Prefix shared by the provisioning property keys asserted below, such as WIFI_SSID.
     */
    private static final String EXTRA = "android.app.extra.PROVISIONING_";
    /**
     * Bytes of the APK the server hands out; the checksum assertion hashes this same array.
     */
    private final byte[] apk;
    private HttpServer server;
    private Activity activity;
    private NfcAdapter.CreateNdefMessageCallback beam;

    /**
     * Reads the APK from a path relative to the working directory, so a run started elsewhere
     * fails while constructing each test instance.
     */
    public BeamProvisioningTest() throws Exception {
        apk = Files.readAllBytes(Paths.get("target/tiny.apk"));
    }

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; url() reads the real one back, so no test
        // hard-codes it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/admin.apk", 200, apk);
        serve("/settings.json", 200, "{\"a\":1}".getBytes(StandardCharsets.UTF_8));
        serve("/broken.json", 200, "not JSON".getBytes(StandardCharsets.UTF_8));
        server.start();
        // Makes AsyncTask background work run on the calling thread, leaving only main-looper
        // posts for clickStart to flush.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // NFC is declared present before the activity and fragment are built, so the adapter
        // lookup at the end of this method finds an adapter.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views and push callback exist
        // before the callback is read on the next line.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, new FullyProvisioningFragment()).commitNow();
        beam = shadowOf(NfcAdapter.getDefaultAdapter(activity)).getNdefPushMessageCallback();
    }

    @After
    public void stop() {
        // Delay 0 closes the listener at once, freeing the port between tests.
        server.stop(0);
    }

    /**
     * A path that no context covers, like /missing.apk, gets HttpServer's own 404. A zero-length
     * body would be sent chunked, since this API treats length 0 as unknown; every body served
     * here is non-empty.
     */
    private void serve(String path, int status, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String field(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * Start's checks download over HTTP; with the inline executor only their result delivery is
     * queued, and idling the main looper runs it.
     */
    private void clickStart() {
        activity.findViewById(R.id.start_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private int provisioningArea() {
        return activity.findViewById(R.id.provisioningArea).getVisibility();
    }

    @Test
    public void startChecksUrlsThenBeamsProperties() throws Exception {
        type(R.id.download_url, url("/admin.apk"));
        type(R.id.settings_url, url("/settings.json"));
        type(R.id.wifi_ssid, "Lab");
        clickStart();

        assertEquals(View.VISIBLE, provisioningArea());
        assertTrue(field(R.id.component_name).startsWith("com.norrivex.sample.admin/"));
        // The checksum field must hold the SHA-1 of the downloaded APK in URL-safe Base64 without
        // padding: 20 digest bytes give 27 characters.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(apk);
        assertEquals(Base64.getUrlEncoder().withoutPadding().encodeToString(sha1), field(R.id.download_checksum));

        // Calling the registered callback directly plays the part of a Beam touch.
        NdefMessage message = beam.createNdefMessage(null);
        NdefRecord[] records = message.getRecords();
        assertEquals(1, records.length);
        assertEquals("application/com.android.managedprovisioning", records[0].toMimeType());
        Properties properties = new Properties();
        properties.load(new ByteArrayInputStream(records[0].getPayload()));
        // The SSID travels wrapped in double quotes in the payload, while the field holds it bare.
        assertEquals("\"Lab\"", properties.getProperty(EXTRA + "WIFI_SSID"));
        assertEquals("300", properties.getProperty(EXTRA + "DEVICE_ADMIN_MINIMUM_VERSION_CODE"));
        assertEquals("com.norrivex.sample.admin", properties.getProperty(EXTRA + "DEVICE_ADMIN_PACKAGE_NAME"));
        Properties adminExtras = new Properties();
        // ADMIN_EXTRAS_BUNDLE holds a second properties text, so it is parsed again to reach the
        // settings URL.
        adminExtras.load(new StringReader(properties.getProperty(EXTRA + "ADMIN_EXTRAS_BUNDLE")));
        assertEquals(url("/settings.json"), adminExtras.getProperty("FULLY_SETTINGS_DOWNLOAD_LOCATION"));

        // Stop takes effect without idling the looper.
        activity.findViewById(R.id.stop_button).performClick();
        assertEquals(View.GONE, provisioningArea());
        assertNull(beam.createNdefMessage(null));
    }

    @Test
    public void failingChecksLeaveProvisioningOff() {
        // No context matches this path, so the APK check gets a 404 and its code appears in the
        // toast.
        type(R.id.download_url, url("/missing.apk"));
        clickStart();
        assertEquals("APK file download failed with code 404", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, provisioningArea());
        assertNull(beam.createNdefMessage(null));

        // With a good APK URL it is the settings check that fails, this time on a 200 response
        // whose body is not JSON.
        type(R.id.download_url, url("/admin.apk"));
        type(R.id.settings_url, url("/broken.json"));
        clickStart();
        assertEquals("Settings JSON file damaged", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, provisioningArea());
        assertNull(beam.createNdefMessage(null));
    }

    @Test
    public void importJsonFillsFields() {
        // The fragment is the only one added in setup, so index 0 is it.
        FullyProvisioningFragment fragment = (FullyProvisioningFragment) activity.getFragmentManager().getFragments().get(0);
        // Top-level keys name provisioning extras directly, while the nested extras object carries
        // admin extras such as the settings URL.
        fragment.importJson("{\"" + EXTRA + "WIFI_SSID\":\"Lab\",\"extras\":{\"FULLY_SETTINGS_DOWNLOAD_LOCATION\":\"" + url("/settings.json") + "\"}}");
        // Idled before reading the fields, because the import's update may be queued on the main
        // looper.
        ShadowLooper.idleMainLooper();
        assertEquals("Lab", field(R.id.wifi_ssid));
        assertEquals(url("/settings.json"), field(R.id.settings_url));
    }
}

/*
 * Exercises the two import paths of MainActivity's toolbar: Import settings, which opens a JSON
 * document, and Scan QR code, which launches a scanner and reads its text. Each test triggers the
 * menu item and takes the intent the activity started for a result. It answers that intent through
 * the shadow activity and then compares the form fields with the JSON. A small content provider
 * serves files written to the cache folder, so the document path reads real bytes. An empty file
 * must raise an alert dialog, and non-JSON text must show a toast and leave the fields unchanged.
 */
package com.norrivex.provisioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Import settings from a JSON document and from a scanned QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    /**
     * Two provisioning extras at the top level plus a nested extras object carrying the settings
     * URL; assertImported checks that all three land in their fields.
     */
    private static final String JSON = "{\"android.app.extra.PROVISIONING_WIFI_SSID\":\"Lab\","
            + "\"android.app.extra.PROVISIONING_LOCALE\":\"de_DE\","
            + "\"extras\":{\"FULLY_SETTINGS_DOWNLOAD_LOCATION\":\"https://example.test/s.json\"}}";
    private MainActivity activity;

    /**
     * Serves the files of the app's cache folder, as the system's document picker would.
     */
    public static class Documents extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the cache file of that name read-only; a name with no file makes open throw
            // FileNotFoundException.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every document is reported as JSON, the same type the import request asks for.
            return "application/json";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void start() {
        // AsyncTask work runs inline, leaving only main-looper posts to flush.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers the provider under the authority used in the content URIs that pick hands
        // back.
        Robolectric.setupContentProvider(Documents.class, "test.documents");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Fires the toolbar item, requiring that it was handled, and returns the intent the activity
     * started for a result.
     */
    private Intent choose(int menuId) {
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(menuId, 0));
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private void pick(String name, String text) throws Exception {
        // The file has to exist before the result arrives, because the provider opens it by name.
        Files.write(new File(activity.getCacheDir(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
        Intent request = choose(R.id.menu_import);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        assertEquals("application/json", request.getType());
        // Hands back the chosen document the way a picker would, as the data URI of an OK result.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.documents/" + name)));
        ShadowLooper.idleMainLooper();
    }

    private String field(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private void assertImported() {
        assertEquals("Lab", field(R.id.wifi_ssid));
        assertEquals("de_DE", field(R.id.locale));
        assertEquals("https://example.test/s.json", field(R.id.settings_url));
    }

    @Test
    public void importSettingsFromFileFillsFields() throws Exception {
        pick("settings.json", JSON);
        assertImported();
    }

    @Test
    public void scanQrCodeFillsFields() {
        Intent scan = choose(R.id.menu_qr);
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // The scan prompt has to name the cloud service from the app's string resources.
        assertTrue(scan.getStringExtra("PROMPT_MESSAGE").contains(activity.getString(R.string.cloud_name)));

        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", JSON));
        ShadowLooper.idleMainLooper();
        assertImported();
        // Empty once the scan's result has been delivered, so no launch is left waiting.
        assertTrue(activity.resultRegistry.launchedKeys.isEmpty());
    }

    @Test
    public void unreadableDocumentsAreReported() throws Exception {
        // An empty document is reported in an alert dialog naming the file, unlike the toast used
        // for non-JSON text below.
        pick("empty.json", "");
        assertEquals("Failed to read file empty.json", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Captured first, so the check after the failed import shows nothing was overwritten.
        String ssid = field(R.id.wifi_ssid);
        pick("notes.json", "not JSON");
        assertEquals("Failed to read provisioning JSON", ShadowToast.getTextOfLatestToast());
        assertEquals(ssid, field(R.id.wifi_ssid));
    }
}

/*
 * Checks the app as Robolectric builds it from the manifest: MyApplication is the application
 * object and ACRA is already set up. MainActivity must show the app name, the three toolbar menu
 * items and a form whose locale and time zone fields are prefilled.
 */
package com.norrivex.provisioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import java.util.TimeZone;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would: MyApplication, then the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsToolbarMenuAndForm() {
        // Robolectric has already created the application and run its onCreate before the test
        // body starts.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(ACRA.isInitialised());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        Menu menu = toolbar.getMenu();
        assertEquals("Import settings", menu.findItem(R.id.menu_import).getTitle().toString());
        assertEquals("Scan QR code", menu.findItem(R.id.menu_qr).getTitle().toString());
        assertEquals("About", menu.findItem(R.id.menu_about).getTitle().toString());

        // Expected values come from the same sources at run time, the first configured locale and
        // the JVM's default zone, so the test does not depend on the machine's settings.
        String locale = activity.getResources().getConfiguration().getLocales().get(0).toString();
        assertEquals(locale, ((EditText) activity.findViewById(R.id.locale)).getText().toString());
        assertEquals(TimeZone.getDefault().getID(), ((EditText) activity.findViewById(R.id.timezone)).getText().toString());
    }
}

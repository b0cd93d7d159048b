/*
 * Checks MainActivity's toolbar About item and its Back handling. About must show a version toast.
 * Back ends an NFC tag write in progress and keeps the task in front; with no write running, Back
 * sends the task to the back.
 */
package com.norrivex.provisioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.NfcProvisioningFragment;

/**
 * The toolbar's menu and Back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        // NFC is declared present before the activity is built, so an adapter exists for the
        // tag-writing path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void aboutFromToolbarMenuShowsVersionToast() {
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_about, 0));
        // Idled so that any posted toast is shown before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.app_name) + " ver. 1.12\n" + activity.getString(R.string.app_url),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWhileWritingStopsWritingAndStays() {
        // The NFC fragment is found by the tag MainActivity adds it under.
        NfcProvisioningFragment fragment = (NfcProvisioningFragment) activity.fragmentManager().findFragmentByTag("fragment_provisioning");
        activity.findViewById(R.id.start_write_tag_button).performClick();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        // Starting a write puts the adapter into reader mode.
        assertTrue(shadowOf(adapter).isInReaderMode());

        // Back here only stops the write; the task must stay in front.
        activity.onBackPressed();

        assertFalse(shadowOf(adapter).isInReaderMode());
        assertEquals(View.GONE, fragment.writeNfcTagArea.getVisibility());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void backWithoutWritingMovesTaskToBack() {
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}

/*
 * Hosts the NFC provisioning screen. The constructor registers a saved-state provider, a context
 * listener and a result launcher. onCreate installs the layout's toolbar as the action bar, keeps
 * the screen on, and commits a back-stack transaction that places an NfcProvisioningFragment under
 * the tag "fragment_provisioning". The options menu opens a JSON document picker, starts a QR scan
 * through the registered launcher, or shows an about toast. A picked file's text is read in
 * onActivityResult and handed to the fragment found by that tag. Back presses find the topmost
 * visible fragment and either stop its NFC reader mode or send the task to the background.
 */
package com.norrivex.provisioner;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResultRegistry;
import androidx.appcompat.widget.Toolbar;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ActionBarDelegate;
import unnamed.BackStackTransaction;
import unnamed.BarcodeScanOptions;
import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.CharBufferPool;
import unnamed.ContractType;
import unnamed.DecorActionBar;
import unnamed.DelegateContextListener;
import unnamed.DelegateStateSaver;
import unnamed.Errors;
import unnamed.LauncherHolder;
import unnamed.MessageUtils;
import unnamed.NfcProvisioningFragment;
import unnamed.ScanResultCallback;
import unnamed.StringCollectingWriter;
import unnamed.SupportActionBar;
import unnamed.SupportFragmentManager;
import unnamed.ToolbarBackedActionBar;

public class MainActivity extends BaseActivity {

    public static final int INITIAL_STATE = 0;
    /**
     * Ties the document picker started in onOptionsItemSelected to its result, which
     * onActivityResult matches against this same value.
     */
    private static final int IMPORT_SETTINGS_REQUEST_CODE = 1024;

    /**
     * Set from the runtime class's simple name, so a subclass logs under its own name.
     */
    public final String tag;
    /**
     * Registered once in the constructor; onOptionsItemSelected reads its contract, registry and
     * key to start the QR scan.
     */
    public final LauncherHolder resultLauncher;

    /**
     * The launcher key is registered here so that the request-code lookup in onOptionsItemSelected
     * finds it; it is "activity_rq#" plus the counter's current value, so a counter at 0 gives
     * "activity_rq#0" and leaves the counter at 1.
     */
    public MainActivity() {
        savedStateController.registry.registerStateProvider("androidx:appcompat", new DelegateStateSaver(this));
        addOnContextAvailableListener(new DelegateContextListener(this));
        tag = getClass().getSimpleName();
        ContractType contract = new ContractType(3);
        ScanResultCallback callback = new ScanResultCallback(3, this);
        resultLauncher = resultRegistry.register("activity_rq#" + nextLocalRequestCode.getAndIncrement(), this, contract, callback);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Log.d(tag, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        // installs the toolbar as the action bar of this activity
        ActionBarDelegate actionBarDelegate = delegate();
        // The toolbar swap runs only when the delegate's host is an Activity; otherwise no action
        // bar is installed and the menu is not invalidated.
        if (actionBarDelegate.host instanceof Activity) {
            actionBarDelegate.initWindowDecorActionBar();
            SupportActionBar actionBar = actionBarDelegate.actionBar;
            // A decor-supplied action bar cannot be replaced, so Errors.illegalState is called and
            // onCreate returns before the screen flags are set or the fragment is added.
            if (actionBar instanceof DecorActionBar) {
                Errors.illegalState("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.");
                return;
            }
            // The old action bar is destroyed and every reference to it is dropped before a new
            // one is assigned.
            actionBarDelegate.menuInflater = null;
            if (actionBar != null) {
                actionBar.onDestroy();
            }
            actionBarDelegate.actionBar = null;
            if (toolbar != null) {
                Object host = actionBarDelegate.host;
                ToolbarBackedActionBar toolbarActionBar = new ToolbarBackedActionBar(toolbar,
                        host instanceof Activity ? ((Activity) host).getTitle() : actionBarDelegate.title,
                        actionBarDelegate.windowCallback);
                actionBarDelegate.actionBar = toolbarActionBar;
                // Menu events reaching the window callback go to the toolbar's menu callback; with
                // no toolbar, the link is cleared instead.
                actionBarDelegate.windowCallback.actionBarCallback = toolbarActionBar.menuCallback;
                toolbar.setBackInvokedCallbackEnabled(true);
            } else {
                actionBarDelegate.windowCallback.actionBarCallback = null;
            }
            // Invalidating makes the menu rebuild against the newly installed action bar.
            actionBarDelegate.invalidateOptionsMenu();
        }
        // These flags let this screen wake the display and keep it from sleeping while the window
        // is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        NfcProvisioningFragment fragment = new NfcProvisioningFragment();
        SupportFragmentManager fm = fragmentManager();
        BackStackTransaction ta = new BackStackTransaction(fm);
        // The tag given here is the one onActivityResult and onBackPressed use to look up the
        // fragment.
        ta.addOperation(R.id.provisioning_fragment_container, fragment, "fragment_provisioning", BackStackTransaction.OP_REPLACE);
        // The back-stack name is set to the fragment tag because onBackPressed reads the top
        // entry's name and looks it up as a tag; the two must match.
        if (ta.allowAddToBackStack) {
            ta.addToBackStack = true;
            ta.name = "fragment_provisioning";
            ta.commit(true);
            return;
        }
        // Reached only when the transaction forbids adding to the back stack, so nothing is
        // committed.
        Errors.illegalState("This FragmentTransaction is not allowed to be added to the back stack.");
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each handled item id returns true; any other id falls through to the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_import) {
            // The picker is limited to openable documents of type application/json, and its result
            // comes back tagged with IMPORT_SETTINGS_REQUEST_CODE.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/json");
            startActivityForResult(intent, IMPORT_SETTINGS_REQUEST_CODE);
            return true;
        }

        if (id == R.id.menu_qr) {
            BarcodeScanOptions options = new BarcodeScanOptions();
            String prompt = "Configure NFC provisioning in " + getResources().getString(R.string.cloud_name) + " and scan the QR code";
            HashMap extras = options.extras;
            extras.put("PROMPT_MESSAGE", prompt);
            extras.put("SCAN_ORIENTATION_LOCKED", Boolean.FALSE);
            extras.put("SCAN_CAMERA_ID", 0);
            extras.put("BEEP_ENABLED", Boolean.FALSE);
            extras.put("BARCODE_IMAGE_ENABLED", Boolean.TRUE);
            LauncherHolder launcher = resultLauncher;
            ContractType contract = launcher.contract;
            ActivityResultRegistry registry = launcher.registry;
            String key = launcher.key;
            // A key with no request code was never registered, so the launch fails with an
            // IllegalStateException.
            Integer requestCode = registry.keyToRequestCode.get(key);
            if (requestCode == null) {
                throw new IllegalStateException("Attempting to launch an unregistered ActivityResultLauncher with contract "
                        + contract + " and input " + options
                        + ". You must ensure the ActivityResultLauncher is registered before calling launch().");
            }
            // The key is marked as launched before onLaunch and unmarked if onLaunch throws, so a
            // failed launch leaves no stale mark; the exception is then rethrown.
            registry.launchedKeys.add(key);
            try {
                registry.onLaunch(requestCode, contract, options);
                return true;
            } catch (Exception e) {
                registry.launchedKeys.remove(key);
                throw e;
            }
        }

        if (id == R.id.menu_about) {
            String message = getResources().getString(R.string.app_name) + " ver. 1.12\n"
                    + getResources().getString(R.string.app_url);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == IMPORT_SETTINGS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri uri = resultData.getData();
                Log.d(tag, "importSettingsFromFilePicker " + uri);
                if (uri != null) {
                    String displayName = null;
                    // The display name is used only in user messages, but a URI whose name cannot
                    // be read is rejected before any content is opened.
                    Cursor returnCursor = getContentResolver().query(uri, null, null, null, null);
                    if (returnCursor != null) {
                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        // When the cursor is null or has no display-name column, displayName stays
                        // null and the import stops below.
                        if (nameIndex != -1) {
                            returnCursor.moveToFirst();
                            displayName = returnCursor.getString(nameIndex);
                            returnCursor.close();
                        } else {
                            returnCursor.close();
                        }
                    }
                    if (displayName == null) {
                        Log.e(tag, "Failed to get filename for URI " + uri);
                        MessageUtils.showMessage(MainActivity.this, "Failed to get filename for " + uri);
                        return;
                    }
                    // Both the descriptor and the stream are closed when the block ends, and an
                    // IOException from opening or reading lands in the catch below.
                    try (ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
                         FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor())) {
                        StringCollectingWriter writer = new StringCollectingWriter();
                        Reader reader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);
                        // the thread's shared buffer is taken unless it is already in use
                        Object[] threadBuffer = (Object[]) CharBufferPool.BUFFERS.get();
                        CharBufferPool pool;
                        // Slot 0 of the per-thread entry is an in-use flag; when it is set, a
                        // fresh 8192-char buffer is used instead of the shared one.
                        if ((Boolean) threadBuffer[0]) {
                            pool = new CharBufferPool(new char[8192]);
                        } else {
                            threadBuffer[0] = Boolean.TRUE;
                            pool = CharBufferPool.SHARED;
                        }
                        // The scratch holder is closed when the loop ends, including when a read
                        // throws.
                        try (CharBufferPool scratch = pool) {
                            char[] buffer = scratch.buffer;
                            // When the holder's own array is null, the array in slot 1 of the same
                            // thread's entry is used.
                            if (buffer == null) {
                                buffer = (char[]) ((Object[]) CharBufferPool.BUFFERS.get())[1];
                            }
                            // Each read adds at most one buffer's worth of text; with the
                            // 8192-char buffer, a 20000-char file arrives as 8192, 8192 and 3616
                            // chars, then -1 ends the loop.
                            while (true) {
                                int read = reader.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                writer.write(buffer, 0, read);
                            }
                        }
                        String data = writer.builder.toString();
                        // A file that decodes to no characters is reported as a read failure and
                        // is not imported.
                        if (data.isEmpty()) {
                            MessageUtils.showMessage(MainActivity.this, "Failed to read file " + displayName);
                            return;
                        }
                        BaseFragment f = fragmentManager().findFragmentByTag("fragment_provisioning");
                        // If no fragment has this tag, or it is of another type, the text is
                        // dropped without a message.
                        if (f instanceof NfcProvisioningFragment) {
                            ((NfcProvisioningFragment) f).importFromJson(data);
                        }
                    } catch (IOException e) {
                        Log.e(tag, "Error reading settings from " + displayName + " due to " + e.getMessage());
                        MessageUtils.showMessage(MainActivity.this, "Error reading settings from " + displayName);
                    }
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onBackPressed() {
        // currentFragment is replaced only by the top entry name of a back stack whose fragment is
        // visible; the legacy stack is checked second, so it wins when both qualify.
        SupportFragmentManager fm = fragmentManager();
        // tag of the topmost visible fragment; a legacy fragment wins
        String currentFragment = "";
        ArrayList backStack = fragmentManager().backStack;
        // A null support back stack is counted as empty.
        int fmStackCount = backStack != null ? backStack.size() : 0;
        if (fmStackCount > 0) {
            String fmLastToAddedTag = ((BackStackTransaction) fragmentManager().backStack.get(fmStackCount - 1)).name;
            if (isFragmentVisible(fmLastToAddedTag))
                currentFragment = fmLastToAddedTag;
        }
        int stackCount = getFragmentManager().getBackStackEntryCount();
        if (stackCount > 0) {
            String lastToAddedTag = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();
            if (isFragmentVisible(lastToAddedTag))
                currentFragment = lastToAddedTag;
        }
        Log.d(tag, "getTopFragmentTag: " + currentFragment);
        BaseFragment f = fm.findFragmentByTag(currentFragment);
        // If reader mode is on, this press only stops the scan: the write area is hidden, the flag
        // is cleared even when there is no adapter, and the method returns, so the next press
        // sends the task back.
        if (f instanceof NfcProvisioningFragment) {
            NfcProvisioningFragment provisioningFragment = (NfcProvisioningFragment) f;
            // a running NFC scan is stopped instead of leaving
            if (provisioningFragment.readerEnabled) {
                provisioningFragment.writeNfcTagArea.setVisibility(View.GONE);
                provisioningFragment.readerEnabled = false;
                NfcAdapter nfcAdapter = provisioningFragment.nfcAdapter;
                if (nfcAdapter != null) {
                    nfcAdapter.disableReaderMode(provisioningFragment.getActivity());
                }
                return;
            }
            // moveTaskToBack sends the whole task to the background; super.onBackPressed is never
            // called, so the activity is not finished here.
            moveTaskToBack(true);
        } else {
            moveTaskToBack(true);
        }
    }

    @SuppressWarnings("deprecation")
    public final boolean isFragmentVisible(String value) {
        BaseFragment supportFragment = fragmentManager().findFragmentByTag(value);
        if (supportFragment != null) {
            Log.v(tag, "Fragment " + value + " found, isVisible: " + supportFragment.isVisible());
            return supportFragment.isVisible();
        }
        Fragment f = getFragmentManager().findFragmentByTag(value);
        if (f != null) {
            Log.v(tag, "Legacy fragment " + value + " found, isVisible: " + f.isVisible());
            return f.isVisible();
        }
        Log.v(tag, "Fragment " + value + " not found");
        return false;
    }
}

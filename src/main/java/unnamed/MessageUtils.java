package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.Locale;

/**
 * Messages to the user, and the end of a tag write.
 */
public final class MessageUtils {

    /**
     * Shows a short toast from any thread.
     */
    public static void showToast(Context context, String text) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }

    public static void showMessage(Activity activity, String text) {
        new AlertDialog.Builder(activity)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static Locale getLocale(Configuration configuration) {
        return configuration.getLocales().get(0);
    }

    /**
     * Ends writing after a tag is written, on the main thread, as the Stop button does.
     */
    public static void completeWrite(Context context) {
        BaseFragment fragment = ((BaseActivity) context).fragmentManager().findFragmentByTag("fragment_provisioning");
        if (fragment instanceof NfcProvisioningFragment) {
            new Handler(Looper.getMainLooper()).post(() -> new ButtonClickListener(0, (NfcProvisioningFragment) fragment).onClick(null));
        }
    }
}

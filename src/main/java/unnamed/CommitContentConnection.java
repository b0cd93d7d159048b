/*
 * Intercepts private commit-content commands sent by an input method and unpacks the content URI,
 * description, link URI, flags and options from the command bundle. It hands them to a
 * ContentCommitCallback and reports the outcome back through the bundle's ResultReceiver as 1 or
 * 0. A command the callback does not accept falls through to the wrapped InputConnection.
 */
package unnamed;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * InputConnectionWrapper over a {@link ContentCommitCallback}
 */
public final class CommitContentConnection extends InputConnectionWrapper {

    public final ContentCommitCallback mCallback;

    public CommitContentConnection(InputConnection inputConnection,
                                   ContentCommitCallback callback) {
        // Passing false makes the wrapper immutable, so setTarget cannot later swap the wrapped
        // connection.
        super(inputConnection, /* mutable */ false);
        mCallback = callback;
    }

    @Override
    public final boolean performPrivateCommand(String action, Bundle data) {
        boolean result = false;
        if (data != null) {
            boolean catchCommand = TextUtils.equals(
                    "androidx.core.view.inputmethod.InputConnectionCompat.COMMIT_CONTENT", action);
            // The legacy support library uses its own key names
            boolean legacy = false;
            // The legacy action name is tried only when the current one does not match; legacy
            // then selects the legacy key prefix for every bundle lookup below.
            if (!catchCommand) {
                legacy = TextUtils.equals(
                        "android.support.v13.view.inputmethod.InputConnectionCompat.COMMIT_CONTENT",
                        action);
                catchCommand = legacy;
            }
            if (catchCommand) {
                // Declared outside the try so the finally block can still report a result if a
                // later lookup throws.
                ResultReceiver resultReceiver = null;
                try {
                    resultReceiver = data.getParcelable(legacy
                            ? "android.support.v13.view.inputmethod.InputConnectionCompat.CONTENT_RESULT_RECEIVER"
                            : "androidx.core.view.inputmethod.InputConnectionCompat.CONTENT_RESULT_RECEIVER");

                    final Uri contentUri = data.getParcelable(legacy
                            ? "android.support.v13.view.inputmethod.InputConnectionCompat.CONTENT_URI"
                            : "androidx.core.view.inputmethod.InputConnectionCompat.CONTENT_URI");
                    final ClipDescription description = data.getParcelable(legacy
                            ? "android.support.v13.view.inputmethod.InputConnectionCompat.CONTENT_DESCRIPTION"
                            : "androidx.core.view.inputmethod.InputConnectionCompat.CONTENT_DESCRIPTION");
                    final Uri linkUri = data.getParcelable(legacy
                            ? "android.support.v13.view.inputmethod.InputConnectionCompat.CONTENT_LINK_URI"
                            : "androidx.core.view.inputmethod.InputConnectionCompat.CONTENT_LINK_URI");
                    // getInt yields 0 when the key is absent.
                    final int flags = data.getInt(legacy
                            ? "android.support.v13.view.inputmethod.InputConnectionCompat.CONTENT_FLAGS"
                            : "androidx.core.view.inputmethod.InputConnectionCompat.CONTENT_FLAGS");
                    final Bundle opts = data.getParcelable(legacy
                            ? "android.support.v13.view.inputmethod.InputConnectionCompat.CONTENT_OPTS"
                            : "androidx.core.view.inputmethod.InputConnectionCompat.CONTENT_OPTS");

                    // Without both a URI and a description the callback is not invoked and result
                    // stays false.
                    if (contentUri != null && description != null) {
                        ContentInfoHolder contentInfoHolder = new ContentInfoHolder();
                        // On API level 25 and above InputContentInfoApi25 is used, otherwise
                        // BaseInputContentInfo; both receive the same three values.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                            contentInfoHolder.contentInfo =
                                    new InputContentInfoApi25(contentUri, description, linkUri);
                        } else {
                            contentInfoHolder.contentInfo =
                                    new BaseInputContentInfo(contentUri, description, linkUri);
                        }

                        result = mCallback.onCommitContent(contentInfoHolder, flags, opts);
                    }
                } finally {
                    // Runs even if a later lookup or the callback throws; it sends 1 for accepted
                    // and 0 otherwise, with no extras.
                    if (resultReceiver != null) {
                        resultReceiver.send(result ? 1 : 0, null);
                    }
                }
            }
        }
        // A caught command that the callback rejected is still forwarded to the wrapped
        // connection, as is any other action or a null bundle.
        return result || super.performPrivateCommand(action, data);
    }
}

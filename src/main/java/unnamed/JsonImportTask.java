package unnamed;

import android.os.AsyncTask;
import android.view.View;

import java.util.HashMap;

/**
 * Adds the default extras to imported values in the background, then shows them in the fragment's
 * fields and runs the Runnable, when there is one.
 */
public final class JsonImportTask extends AsyncTask<HashMap, Void, HashMap> {
    public final NfcProvisioningFragment fragment;
    public final Runnable runnable;

    public JsonImportTask(NfcProvisioningFragment fragment, Runnable runnable) {
        this.fragment = fragment;
        this.runnable = runnable;
    }

    @Override
    protected final void onPreExecute() {
        fragment.progressSpinnerArea.setVisibility(View.VISIBLE);
    }

    @Override
    protected final HashMap doInBackground(HashMap... params) {
        HashMap extras = params[0];
        fragment.addDefaultExtras(extras);
        return extras;
    }

    @Override
    protected final void onPostExecute(HashMap extras) {
        fragment.populateFields(extras);
        fragment.progressSpinnerArea.setVisibility(View.GONE);
        if (runnable != null) {
            runnable.run();
        }
    }
}

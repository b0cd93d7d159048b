package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment that a SupportFragmentManager adds to its activity. Its view comes from onCreateView
 * and is put into its container before onViewCreated runs.
 */
public class BaseFragment {
    public BaseActivity mHost;
    public String mTag;
    public int mContainerId;
    public View mView;
    /**
     * Set by onStart; starting fails when an override did not set it.
     */
    public boolean mCalled;

    public final Activity getActivity() {
        return mHost;
    }

    public final Context getContext() {
        return mHost;
    }

    public final Context requireContext() {
        if (mHost == null) {
            Errors.illegalState("Fragment " + this + " not attached to a context.");
        }
        return mHost;
    }

    /**
     * Visible when it is added, its view is attached to a window and shown.
     */
    public final boolean isVisible() {
        return mHost != null && mView != null && mView.getWindowToken() != null
                && mView.getVisibility() == View.VISIBLE;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void onViewCreated(View view) {
    }

    public void onStart() {
        mCalled = true;
    }
}

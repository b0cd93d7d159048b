/*
 * Records fragment operations as arrays of container id, fragment, tag and op code, then applies
 * them in order on commit. A replace first detaches every added fragment in that container; then
 * the fragment is attached, tagged, added to the manager and given its view. With addToBackStack
 * set, committing also appends the transaction to the manager's back stack, creating that list on
 * first use.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A fragment transaction. Its operations run when it is committed; with addToBackStack it then goes
 * on the manager's back stack under its name.
 */
public final class BackStackTransaction {
    /**
     * Removes what the container holds, then adds the fragment.
     */
    public static final int OP_REPLACE = 2;

    public final SupportFragmentManager fm;
    public final ArrayList<Object[]> operations = new ArrayList<>();
    public boolean allowAddToBackStack = true;
    public boolean addToBackStack;
    public String name;

    public BackStackTransaction(SupportFragmentManager fm) {
        this.fm = fm;
    }

    public final void addOperation(int containerId, BaseFragment fragment, String tag, int op) {
        operations.add(new Object[]{containerId, fragment, tag, op});
    }

    public final void commit(boolean allowStateLoss) {
        BaseActivity activity = fm.host;
        for (Object[] operation : operations) {
            // Each array is read back by position, in the order addOperation wrote it.
            int containerId = (Integer) operation[0];
            BaseFragment fragment = (BaseFragment) operation[1];
            ViewGroup container = activity.findViewById(containerId);
            if ((Integer) operation[3] == OP_REPLACE) {
                // Iterates over a copy because matching fragments are removed from fm.added inside
                // the loop.
                for (BaseFragment old : new ArrayList<>(fm.added)) {
                    if (old.mContainerId == containerId) {
                        container.removeView(old.mView);
                        fm.added.remove(old);
                        old.mHost = null;
                    }
                }
            }
            // The fragment joins the manager before onCreateView runs, so a lookup by its tag
            // finds it even when it returns no view.
            fragment.mHost = activity;
            fragment.mTag = (String) operation[2];
            fragment.mContainerId = containerId;
            fm.added.add(fragment);
            View view = fragment.onCreateView(LayoutInflater.from(activity), container);
            fragment.mView = view;
            if (view != null) {
                container.addView(view);
                fragment.onViewCreated(view);
            }
        }
        if (addToBackStack) {
            if (fm.backStack == null) {
                fm.backStack = new ArrayList();
            }
            fm.backStack.add(this);
        }
    }
}

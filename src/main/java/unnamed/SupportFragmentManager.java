package unnamed;

import java.util.ArrayList;

/**
 * The fragments an activity has added, and the transactions added to its back stack.
 */
public final class SupportFragmentManager {
    public final BaseActivity host;
    public final ArrayList<BaseFragment> added = new ArrayList<>();
    /**
     * Null until a transaction is added to the back stack.
     */
    public ArrayList backStack;

    public SupportFragmentManager(BaseActivity host) {
        this.host = host;
    }

    public final BaseFragment findFragmentByTag(String tag) {
        if (tag != null) {
            for (int i = added.size() - 1; i >= 0; i--) {
                BaseFragment fragment = added.get(i);
                if (tag.equals(fragment.mTag)) {
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * Starts every added fragment when the activity starts.
     */
    public final void dispatchStart() {
        for (BaseFragment fragment : new ArrayList<>(added)) {
            fragment.mCalled = false;
            fragment.onStart();
            if (!fragment.mCalled) {
                Errors.illegalState("Fragment " + fragment + " did not call through to super.onStart()");
            }
        }
    }
}

package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Receives scroll events of a {@link RecyclerView}.
 */
public abstract class RecyclerViewListener {
    public abstract void onScrolled(RecyclerView rv, int dx, int dy);

    /**
     * Optional hook that subclasses override only when needed.
     */
    public void onScrollStateChanged(RecyclerView rv, int newState) {
        // Do nothing.
    }
}

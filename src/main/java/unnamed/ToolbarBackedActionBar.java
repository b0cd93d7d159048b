package unnamed;

import android.view.Menu;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

/**
 * An action bar shown on a Toolbar: the toolbar shows the title and the options menu, which the
 * window callback fills, and hands a chosen item back to the window callback.
 */
public final class ToolbarBackedActionBar extends SupportActionBar {
    public final Toolbar toolbar;
    public final Window.Callback windowCallback;
    /**
     * Takes the window's options panel: the toolbar's overflow menu opens instead.
     */
    public final WindowCallbackWrapper.MenuCallback menuCallback;

    public ToolbarBackedActionBar(Toolbar toolbar, CharSequence title, Window.Callback windowCallback) {
        this.toolbar = toolbar;
        this.windowCallback = windowCallback;
        toolbar.setTitle(title);
        toolbar.setOnMenuItemClickListener(item -> windowCallback.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item));
        menuCallback = featureId -> {
            if (featureId != Window.FEATURE_OPTIONS_PANEL) {
                return null;
            }
            toolbar.showOverflowMenu();
            return new View(toolbar.getContext());
        };
    }

    @Override
    public final void invalidateOptionsMenu() {
        Menu menu = toolbar.getMenu();
        menu.clear();
        if (!windowCallback.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
                || !windowCallback.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
            menu.clear();
        }
    }

    @Override
    public final void onDestroy() {
        toolbar.setOnMenuItemClickListener(null);
    }
}
